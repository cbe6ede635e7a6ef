/*
 * Opens this app's store page or review page in one of six app stores. The constant arrays are
 * parallel: index i of each belongs to the store whose Store ordinal is i, so the enum order and
 * every array must change together. openReviewPage picks the action and review URL by ordinal. If
 * no activity accepts that intent, it falls back to openGooglePlay, which formats the store URL at
 * the GOOGLEPLAY index with the package name.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmenex.R;

/**
 * This class helps with launching market intents.
 */
public class MarketLauncher {

  /**
   * Package names of the store apps, one per Store constant in ordinal order.
   */
  public static final String[] MARKET_PACKAGES = new String[]{
      "com.farsitel.bazaar",     // Bazaar
      "com.ada.market",          // Cando
      "ir.mservices.market",     // Myket
      "net.jhoobin.jhub",        // Jhoobin
      "ir.tgbs.android.iranapp", // IranApps
      "com.android.vending"      // GooglePlay
  };

  /**
   * Store page URLs; %s is replaced by the app's package name.
   */
  public static final String[] MARKET_URLS = new String[]{
      "https://cafebazaar.ir/app/%s",        // Bazaar
      "cando://details?id=%s",               // Cando
      "http://myket.ir/app/%s",              // Myket
      "jhoobin://search?q=%s",               // Jhoobin
      "iranapps://app/%s",                   // IranApps
      "https://play.google.com/store/apps/details?id=%s" // GooglePlay
  };

  /**
   * Developer collection pages, which take no package name.
   */
  public static final String[] MARKET_COLLECTION_URLS = new String[]{
      "bazaar://collection?slug=by_author&aid=exampledev", // Bazaar
      "",                                    // Cando
      "myket://developer/",                  // Myket
      "charkhoneh://collection?type=APP&id=YOUR_COLLECTION_ID", // Jhoobin
      "iranapps://search/exampledev",        // IranApps
      "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
                                             // GooglePlay
  };

  /**
   * Intent action for each store: the first entry uses ACTION_EDIT and the rest use ACTION_VIEW.
   */
  public static final String[] MARKET_ACTIONS = new String[]{
      Intent.ACTION_EDIT,        // Bazaar
      Intent.ACTION_VIEW,        // Cando
      Intent.ACTION_VIEW,        // Myket
      Intent.ACTION_VIEW,        // Jhoobin
      Intent.ACTION_VIEW,        // IranApps
      Intent.ACTION_VIEW         // GooglePlay
  };

  /**
   * Review URLs formatted with the package name; Store.GOOGLEPLAY, ordinal 5, reads index 5 here
   * and in MARKET_ACTIONS.
   */
  public static final String[] MARKET_REVIEW_URLS = new String[]{
      "bazaar://details?id=%s",               // Bazaar
      "cando://leave-review?id=%s",           // Cando
      "myket://comment?id=%s",                // Myket
      "jhoobin://comment?q=%s",               // Jhoobin
      "iranapps://app/%s?a=comment&r=5",      // IranApps
      "https://play.google.com/store/apps/details?id=%s"   // GooglePlay
  };

  /**
   * String resource ids for the display names, in the same order as Store.
   */
  public static int[] MARKET_NAMES = new int[]{
      R.string.market_bazaar,
      R.string.market_cando,
      R.string.market_myket,
      R.string.market_parshub,
      R.string.market_iranapps,
      R.string.market_googleplay,
  };

  public static boolean openGooglePlay(Context context) {
    boolean success = true;
    final Store store = Store.GOOGLEPLAY;
    final String appPackageName = context.getPackageName();
    final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
    // The flag lets a non-activity context, such as the application context, start the store.
    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    final String marketURL = String.format(MARKET_URLS[store.ordinal()], appPackageName);
    marketIntent.setData(Uri.parse(marketURL));
    try {
      context.startActivity(marketIntent);
    } catch (Exception anfe) {
      // Any start failure, such as no app handling the URL, gives false rather than an exception.
      success = false;
    }
    return success;
  }

  /**
   * Open a market link with the corresponding app store.
   */
  public static void openReviewPage(Context context, Store store) {
    Intent intent = new Intent(MARKET_ACTIONS[store.ordinal()]);
    intent.setData(Uri.parse(String.format(MARKET_REVIEW_URLS[store.ordinal()], context.getPackageName())));
    try {
      context.startActivity(intent);
    } catch (Exception anfe) {
      // When the chosen store cannot open the review URL, the Store.GOOGLEPLAY page is tried
      // instead.
      openGooglePlay(context);
    }
  }

  /**
   * The order of the constants fixes each store's index into every array above, so reordering them
   * shifts all the lookups.
   */
  public enum Store {
    BAZAAR,
    CANDO,
    MYKET,
    JHUB,
    IRANAPPS,
    GOOGLEPLAY
  }
}
