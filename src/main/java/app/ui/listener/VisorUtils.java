/*
 * Static helpers for the UI: Glide request options, launching custom tabs, URLs, the player,
 * external links and share sheets, building two-part styled text, turning ASCII digits into
 * Persian or Arabic ones, and reading device state such as country code, connectivity and VPN use.
 * The methods are independent; setStyledText also resets the static TextStyle.Builder.IMAGE_RES.
 * Launch failures are handled unevenly: openUrl catches a missing activity and only prints it,
 * openExternalLink shows a dialog, while openCustomTab, openPlayer and shareText let the exception
 * reach the caller.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.irib.ui.widgets.stv.SpannableTextView;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.tdh.visor.R;

import com.bumptech.glide.request.RequestOptions;

import app.ui.style.TextStyle;
import app.support.InstallationId;

import ir.yrajabi.BetterActivity;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Visor Utilities.
 */

public class VisorUtils {
    /**
     * Shared option sets: a placeholder while loading, an error image on failure, and a
     * circular-cropped profile placeholder.
     */
    public static RequestOptions defaultPlaceholderOptions =
            new RequestOptions().placeholder(R.drawable.image_placeholder);

    public static RequestOptions errorImageOptions =
            new RequestOptions().error(R.drawable.image_placeholder);

    public static RequestOptions profileOptions = new RequestOptions()
            .placeholder(R.drawable.profile)
            .circleCrop();

    /**
     * Opens the URL in a custom tab, started for the given request code.
     */
    public static void openCustomTab(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // ORing with 0xff000000 sets the alpha byte to full, so a colour like 0x33aabbcc becomes
        // 0xffaabbcc and the toolbar is opaque.
        Integer color = activity.getResources().getColor(R.color.theme_main) | 0xff000000;

        // Set mandatory custom tab meta-data
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            // A fresh intent has no extras, so a null session binder is always put under the
            // session key here.
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
        }

        // Add Google Play instant app support
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

        // Set toolbar color
        Bundle toolbarBundle = new Bundle();
        if (color != null)
            toolbarBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color);

        intent.putExtras(toolbarBundle);

        // Use the default share state
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

        intent.setData(Uri.parse(url));
        // The result comes back to the activity's onActivityResult with requestCode; no handler
        // for the URL throws ActivityNotFoundException to the caller.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openUrl(Context context, String url, String caption) {
        Intent i = new Intent();
        // Three cases: a visor URL containing /web opens in WebActivity with the url extra,
        // another visor URL is viewed only by this app's own activities, and any other URL goes to
        // whatever app handles it.
        if (SectionResources.isVisorUrl(url) &
                (url.contains("/web"))) {
            i.setClass(context, WebActivity.class);
            i.putExtra("url", url);
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            // If url is local, it forces to open in our Actvities.
            if (SectionResources.isVisorUrl(url))
                i.setPackage(context.getPackageName());
            i.setData(Uri.parse(url));
        }
        // caption is added only when non-empty, in either branch.
        if (caption != null && caption.length() > 0)
            i.putExtra("caption", caption);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the view's text from input split on '|': the first part is drawn in a faded colour,
     * the optional second part at 1.75 times size in the full text colour; the view's spans list
     * is refilled and returned view is the same object.
     */
    public static SpannableTextView setStyledText(SpannableTextView v, String input, boolean isCaption) {
        // Empty tokens are skipped: "Live|Now" gives "Live" and "Now", "|Now" gives only "Now";
        // input with no token at all makes the first nextToken call throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(input, "|");

        if (v.spans.size() > 0) {
            for (int i = 0; i <= v.spans.size(); i++)
                v.spans.remove(0);
        }

        // First token, followed by a newline for captions or a space otherwise.
        TextStyle.Builder mainBuilder = new TextStyle.Builder(
                st.nextToken() + (isCaption ? '\n' : ' ')
        );

        // The mask keeps the colour bits and cuts the alpha: opaque 0xff202020 becomes 0x77202020,
        // so the first part is partly transparent.
        mainBuilder.color = v.getCurrentTextColor() & 0x77ffffff;

        final TextStyle mainText = new TextStyle(mainBuilder);
        v.spans.add(mainText);

        // Optional second token, shown larger.
        if (st.hasMoreTokens()) {
            TextStyle.Builder subBuilder = new TextStyle.Builder(st.nextToken());

            subBuilder.scale = 1.75f;
            subBuilder.color = v.getCurrentTextColor();

            final TextStyle subText = new TextStyle(subBuilder);
            v.spans.add(subText);
        }

        // Building the Spannable String
        StringBuilder stringBuilder = new StringBuilder();
        // The spannable text is the concatenation of every style's text in list order, so span
        // positions below follow the same order.
        for (TextStyle style: v.spans) {
            stringBuilder.append(style.text);
        }
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        // Creating Spannables for each style
        int begin = 0;
        int end = 0;
        for (TextStyle style: v.spans) {
            // Each style covers [begin, end) of the joined text: with isCaption true, "Live\n"
            // spans 0 to 5 and "Now" spans 5 to 8.
            end = begin + style.text.length() ;

            if (style.imageRes != 0) {
                ImageSpan span = new ImageSpan(v.context, style.imageRes);
                spannableString.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // IMAGE_RES is static on the Builder, so this reset affects every later
                // builder, not just this view.
                TextStyle.Builder.IMAGE_RES = 0;
            }
            // Every range gets normal weight, its absolute size, its scale and its colour;
            // exclusive flags keep text inserted at the edges outside the span.
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(style.size), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(style.scale), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(style.color), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin += style.text.length();
        }

        v.setText(spannableString);
        return v;
    }

    // Localizing strings
    public static final String[] rtlLanguages = {"fa", "ar"};
    public static final char persianDigits[] = {'\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5',
            '\u06f6', '\u06f7', '\u06f8', '\u06f9'};
    public static final char arabicDigits[] = {'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665',
            '\u0666', '\u0667', '\u0668', '\u0669'};

    /**
     * The context is not used; the digits are always converted to Persian ones.
     */
    public static String localizeDigits(Context context, String digit) {
        return convertDigits("fa", digit);
    }

    /**
     * Only "fa" and "ar" have digit tables; any other language returns digit unchanged, including
     * the same object.
     */
    public static String convertDigits(String currentLanguage, String digit) {
        char[] replacement = null;
        if (currentLanguage.equals(rtlLanguages[0]))
            replacement = persianDigits;
        else if (currentLanguage.equals(rtlLanguages[1]))
            replacement = arabicDigits;
        else
            return digit;

        StringBuilder builder = new StringBuilder();
        // Each ASCII digit's offset from '0' indexes the table: convertDigits("ar", "Ep 12") keeps
        // "Ep ", maps '1' to arabicDigits[1] and '2' to arabicDigits[2].
        for (int i = 0; i < digit.length(); i ++) {
            // Only ASCII digits have a replacement.
            builder.append(digit.charAt(i) >= '0' && digit.charAt(i) <= '9'
                    ? replacement[digit.charAt(i) - '0'] : digit.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Synchronized on VisorUtils.class, so concurrent callers read the installation id one at a
     * time.
     */
    public synchronized static String getAppInstallId(Context context) {
        return InstallationId.getInstallationId(context);
    }

    public static String getCountryCode(Context context, String defaultCountryCode) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Try Sim Country Iso first..
            final String simCountryIso = tm.getSimCountryIso();
            // A two-letter SIM country code wins and is upper-cased with Locale.US, so "de"
            // becomes "DE".
            if (simCountryIso != null && simCountryIso.length() == 2)
                return simCountryIso.toUpperCase(Locale.US);
            // On CDMA phones the network country code is skipped, so only the SIM code or the
            // default can be returned.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2)
                    return networkCountryIso.toUpperCase(Locale.US);
            }
        } catch (Exception ignore) {
        }

        // Reached when neither code is two letters long or any call above throws.
        return defaultCountryCode;

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false; ApiResponseHandler uses this result to choose
        // its offline path.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isValidPhoneNumber(String phoneNumberStr) {
        if (phoneNumberStr == null)
            return false;

        // Only the length is checked: 11 characters return false, 12 return true, whatever the
        // characters are.
        return phoneNumberStr.length() > 11;
    }

    public static void openPlayer(Activity activity,
                                  String productID,
                                  String caption,
                                  String streamLink,
                                  String streamImage,
                                  String streamPreviewSprite,
                                  long startTime,
                                  String streamSubtitleLink,
                                  boolean streamShowAds,
                                  boolean demo) {
        final Intent intent = new Intent(activity,
                PlayerActivity.class);
        intent.putExtra("caption", caption);
        intent.putExtra("streamLink", streamLink);
        intent.putExtra("streamImage", streamImage);
        intent.putExtra("streamSubtitle", streamSubtitleLink);
        intent.putExtra("streamPreviewSprite", streamPreviewSprite);
        intent.putExtra("productID", productID);
        intent.putExtra("productStartTime", startTime);
        intent.putExtra("streamShowAds", streamShowAds);
        intent.putExtra("streamIsDemo", demo);
        // Demo playback is started for a result with request code 102, so the caller's
        // onActivityResult sees it; normal playback returns nothing.
        if (demo)
            activity.startActivityForResult(intent, 102);
        else
            activity.startActivity(intent);
    }

    public static void openExternalLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the view intent, such as no app for the link, shows a dialog
            // with the intent-failed message instead of crashing.
            BetterActivity.showDialog(context, 0,
                    R.string.dialog_view_intent_failed,
                    R.string.dialog_ok,
                    0, 0, null, null, null,
                    true);
        }
    }

    public static TextView setTextViewById(View holder, int tvId, CharSequence text) {
        TextView textView = holder.findViewById(tvId);
        // Finds the view under holder and applies setTextOrHide, so empty text hides it.
        setTextOrHide(textView, text);
        return textView;
    }

    public static TextView setTextOrHide(TextView tView, CharSequence text) {
        int visibility;
        // Null or empty text hides the view without calling setText, so any earlier text stays in
        // the hidden view.
        if (text != null && text.length() >= 1) {
            tView.setText(text);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        tView.setVisibility(visibility);
        return tView;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping in a chooser makes the system ask every time instead of reusing a default share
        // app.
        activity.startActivity(Intent.createChooser(intent, activity
                .getString(R.string.intent_chooser_share)));
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                // A network counts as a VPN when it has the VPN transport and lacks the not-VPN
                // capability; the first match returns true.
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                    return true;
            }
        } catch (Exception e) {
            // Any exception during the scan is printed and the method falls through to false.
            e.printStackTrace();
        }

        return false;
    }
}
