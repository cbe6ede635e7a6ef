/*
 * Shows one catalogue product. It loads the product and its rating summary from the server, fills
 * the header, tabs and buttons, and routes the play, download, purchase, favourite, review and
 * report actions. Two ApiResponseHandler requests, id 2 for the product and id 14 for the rating,
 * report back through onSuccess, onError and handleOffline, which switch on the request id.
 * Favourite changes (ids 28 and 29) return the same way and trigger a reload. Login and purchase
 * flows run as activities started for result. A pending action from a login is read in onCreate
 * and run once by onSuccess after the product has loaded.
 */
package com.welmenex.irib.market.product;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.App;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.gallery.FullImageActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.ui.TabbedActivity;
import com.welmenex.tdh.visor.R;
import com.willy.ratingbar.ScaleRatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import android.graphics.Bitmap;

import app.ui.listener.VisorUtils;
import app.ui.listener.SectionResources;
import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;
import app.login.PendingAction;
import app.catalog.RatingSummary;
import app.catalog.StreamFile;
import app.catalog.VideoProduct;
import app.person.PersonListFragment;
import app.product.ProductChooserListener;
import app.product.ProductDismissListener;
import app.product.ProductFilesAdapter;
import app.product.PlaybackChoicesAdapter;
import app.product.ProductInfoFragment;
import app.product.ProductLoginListener;
import app.product.ProductLogoutListener;
import app.product.ProductReviewsFragment;
import app.product.ProductTitleFadeListener;
import app.product.ProductsFragment;
import app.product.PurchaseFragment;
import app.product.ReviewFragment;
import app.product.ReportFragment;
import app.product.TicketDialog;
import jp.wasabeef.glide.transformations.BlurTransformation;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for its own API requests, for the download list's file actions and
 * for the ticket dialog. Most handlers dereference product, which stays null until the first
 * product response; the bottom buttons stay invisible until then, and the thumbnail click and the
 * options menu return early while it is null.
 */
public class ProductActivity extends TabbedActivity implements View.OnClickListener, ApiResponseHandler.ApiCallback, ProductFilesAdapter.ProductFileActionListener, TicketDialog.TicketPurchaseListener {
    public static final int NONE = 0;

    /**
     * Taken from the "productID" extra or from the deep link's id query parameter. A missing or
     * unparsable link id leaves 0, which is still sent to the server.
     */
    public int productID;
    public String thumbUrl;
    /**
     * True unless the activity was opened from a link without a reload parameter; it is passed as
     * forceReload to the first product load.
     */
    public boolean reload;
    public TextView toolbarTitle;
    /**
     * Created in onSuccess on the first response and reused afterwards, so every reload re-parses
     * into the same object.
     */
    public VideoProduct product;
    public ImageView thumbView;
    /**
     * Holds the most recently built file list dialog, for playback or download, so onStop can
     * dismiss it; each new list replaces the reference.
     */
    public AlertDialog dialog;
    /**
     * Read from the "actionAfterLogin" extra. onSuccess runs it after the product response and
     * clears it, and onActivityResult clears it on every result.
     */
    public PendingAction pendingAction;
    /**
     * Mirrors the "favorit" flag from the last product response. It picks the menu icon, and its
     * opposite is sent when the favourite item is tapped.
     */
    public boolean favorite;
    /**
     * Comes from the "showAd" response flag and is only handed to the info tab as "productShowAd";
     * it is separate from shouldShowAds().
     */
    public boolean showAd;


    /**
     * Copies the product image into the file's description before handing the file to the download
     * controller; onDownloadStart below does exactly the same.
     */
    @Override
    public void onDownloadRequest(StreamFile streamFile) {
        streamFile.description = product.image;

        App.getDownloadController().startDownload(this.getSupportFragmentManager(), streamFile, null);
    }

    @Override
    public void onDownloadStart(StreamFile streamFile) {
        streamFile.description = product.image;

        App.getDownloadController().startDownload(this.getSupportFragmentManager(), streamFile, null);
    }

    /**
     * Bundles pay through a custom tab opened on payLink, and other products pay through
     * PurchaseActivity. Both use request code 101, so coming back reloads the product in
     * onActivityResult without forcing the network.
     */
    @Override
    public void onPurchase() {
        if (product.isBundle() == true) {
            VisorUtils.openCustomTab(ProductActivity.this, product.payLink, 101);
            return;
        }

        int purchaseType = 1;
        int requestCode = 101;

        Intent purchaseActivityIntent = new Intent(this, PurchaseActivity.class);
        purchaseActivityIntent.putExtra("purchaseType", purchaseType);
        purchaseActivityIntent.putExtra("productID", productID);
        purchaseActivityIntent.putExtra("canGift", false);

        this.startActivityForResult(purchaseActivityIntent, requestCode);
    }

    @Override
    public void onDownloadedFileClick(StreamFile streamFile) {

    }

    /**
     * Stops the transfer through the shared download controller; nothing on screen is changed
     * here.
     */
    @Override
    public void onDownloadCancel(StreamFile streamFile) {
        App.getDownloadController().stopDownload(streamFile);
    }

    /**
     * A single file starts playing at once, several files open a chooser dialog whose item clicks
     * go to ProductChooserListener, and an empty list does nothing. The dialog is kept in the
     * dialog field so onStop can dismiss it.
     */
    public final void showPlaybackChoices(List<StreamFile> files) {
        if (files.size() == 1) {
            startPlayback(files.get(0));
        } else if (files.size() > 1) {
            AdapterView.OnItemClickListener itemClickListener = new ProductChooserListener(this);

            View view = getLayoutInflater().inflate(R.layout.base_list, null);
            ListView listView = view.findViewById(R.id.base_list);
            TextView title = view.findViewById(R.id.list_title);

            // show list to choose file
            ListAdapter adapter = new PlaybackChoicesAdapter(this, files);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            title.setText(R.string.product_play_select);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens the player for one chosen file with that file's own duration. The last argument is
     * false here, while the trailer call in watchProduct passes true.
     */
    public final void startPlayback(StreamFile streamFile) {
        String id = String.valueOf(product.id);
        VideoProduct p = this.product;

        VisorUtils.openPlayer(this, id, p.name, streamFile.file, p.image,
                p.previewSprite, streamFile.durationMs, p.subtitle, shouldShowAds(), false);
    }

    /**
     * Ads run only when length is above 2, isFree (set from "fullChannel") is false, and the
     * product is not premium. For example, length 3, not free and not premium gives true, while
     * length 2 gives false.
     */
    public final boolean shouldShowAds() {
        return (product.length > 2 && product.isFree == false && product.isPremium() == false);
    }

    /**
     * Intent extras are read first, and then a deep link URI can override productID. The header is
     * drawn at once from the name and thumbnail passed in, before any network reply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        setTitle("");
        thumbUrl = "";

        String productName = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productID = bundle.getInt("productID");
            productName = bundle.getString("productName");
            thumbUrl = bundle.getString("productThumbImage");
            // onActivityResult puts this extra on the intent before calling recreate(), so after a
            // login the recreated screen reads the action back here.
            pendingAction = (PendingAction) bundle.get("actionAfterLogin");
        }

        reload = true;
        Uri uri = getIntent().getData();
        if (uri != null) {
            String productId = uri.getQueryParameter("id");

            // A missing id makes parseInt throw, as does non-numeric text, and both fall back to
            // productID 0.
            try {
                productID = Integer.parseInt(productId);
            } catch (Exception e) {
                productID = 0;
            }

            // A link with a reload parameter keeps reload true whatever its value, while a link
            // without one loads with forceReload false. Intents without data always force a
            // reload.
            if (uri.getQueryParameter("reload") == null) {
                reload = false;
            }
        }

        bindHeader(productName, thumbUrl);
        loadProduct(reload);

        // Starts the download service on every create, whether or not a download is requested.
        App.getDownloadController().startDownloadService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged with BetterActivity.TAG, which includes the product and
        // rating loads started by loadProduct.
        BaseApiRequest.cancelRequests(this, BetterActivity.TAG);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Load product by making request to server
     *
     * @param forceReload force reload from network
     */
    public final void loadProduct(boolean forceReload) {
        // hide buttons
        findViewById(R.id.product_buttons_layout).setVisibility(View.INVISIBLE);

        // The same map feeds both requests below. The product request (id 2) passes it through
        // AccountUtils.getUserAndToken and shows the progress view. The rating request (id 14)
        // passes the map directly and always forces a reload, whatever forceReload says.
        Map<String, String> params = new HashMap<String, String>();
        params.put("product", String.valueOf(productID));
        // The callback URL is this screen's own deep link carrying the id, which onCreate can
        // parse back into productID. It has no reload parameter, so opening it loads with
        // forceReload false.
        params.put("callbackurl", "exampleapp://product/?id=" + productID);

        // make request to get product
        new ApiResponseHandler(this, AccountUtils.getUserAndToken(this, params), 2, this, findViewById(R.id.progress_view))
                .fetch(BetterActivity.TAG, forceReload, 10);


        // make request to get rating
        new ApiResponseHandler(this, params, 14, this, false).fetch(BetterActivity.TAG, true, 360);
    }

    /**
     * Bind product info in header
     *
     * @param title     Title
     * @param thumbLink Url for thumbnail
     */
    public final void bindHeader(String title, String thumbLink) {
        // * Set view's binds, click actions
        // * Load images async

        // product name in content
        TextView titleTxtView = findViewById(R.id.product_name);
        // Called from onCreate with the intent's name and thumbnail, and again from onSuccess with
        // the loaded name and thumb after every product response.
        VisorUtils.setTextOrHide(titleTxtView, title);

        // product name in toolbar
        // toolbarTitle is set only once the product has loaded, so the first call from onCreate
        // skips the toolbar.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }

        // Load Thumbnail
        thumbView = findViewById(R.id.product_image_small);
        // set listener
        thumbView.setOnClickListener(this);

        // load image
        try {
            // The thumbnail gets a transparent placeholder and GranularRoundedCorners(0, 16, 0,
            // 0). Its arguments are the top-left, top-right, bottom-right and bottom-left radii,
            // so only the top-right corner is rounded by 16 pixels. Each image load has its own
            // try block, so a failure in one still lets the other run.
            RequestBuilder<Bitmap> thumbRequest = Glide.with(ProductActivity.this).asBitmap().load(thumbLink);
            RequestBuilder<Bitmap> placeholderOptions = thumbRequest.placeholder(R.color.transparent);
            RequestBuilder<Bitmap> scaledOptions = placeholderOptions.fitCenter();
            scaledOptions.transform(new com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners(0.0F, 16.0F, 0.0F, 0.0F)).into(thumbView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Load header background
        try {
            // The same link is loaded a second time as a separate request. It is centre-cropped
            // and then blurred with BlurTransformation(16, 2), meaning a radius of 16 after
            // downsampling by 2, to fill the header background.
            ImageView headerBgImage = findViewById(R.id.product_header_bg);
            RequestBuilder<Bitmap> headerRequest = Glide.with(ProductActivity.this).asBitmap().load(thumbLink);
            headerRequest.placeholder(R.color.transparent)
                    .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new BlurTransformation(16, 2))).into(headerBgImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This screen uses three request codes: 100 comes back from login, 101 from purchase or the
     * pay tab, and 102 calls purchaseProduct on RESULT_OK. Clearing pendingAction first drops an
     * action read in onCreate once any result returns, unless a login result supplies a new one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pendingAction = null;

        if (requestCode == 100) {
            if (resultCode >= 1) {
                // Result codes of 1 and above index PendingAction.values() from 0, so result 1
                // selects the first declared constant and result 3 the third. RESULT_OK (-1) and
                // RESULT_CANCELED (0) skip this branch, and nothing is recreated.
                PendingAction action = PendingAction.values()[resultCode - 1];

                // recreate activity to apply login state
                this.getIntent().putExtra("actionAfterLogin", action);
                // recreate() reruns onCreate with this same intent, so the action extra is read
                // back and onSuccess runs it once the product reloads.
                this.recreate();
            }

        } else if (requestCode == 101) {
            // Reloads without forcing the network after any result on this code, whatever the
            // result code.
            loadProduct(false);
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                purchaseProduct();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the first product response no items are inflated. onSuccess calls
        // invalidateOptionsMenu, which comes back here and picks the icon from favorite.
        if (product == null) {
            return true;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product, menu);

        MenuItem favItem = menu.findItem(R.id.action_favorite_product);
        if (favorite == true) {
            favItem.setIcon(R.drawable.ic_action_bookmark_filled);
        } else {
            favItem.setIcon(R.drawable.ic_action_bookmark_empty);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share_product:
                // The share text is the formatted name and provider, then a product link built
                // from the id, then the description. Html.fromHtml strips the description's HTML,
                // and it is appended as plain text.
                String link = getString(R.string.product_share_text, product.name, product.provider);
                link += "https://app.example/product/?id=" + product.id + "\n\n";
                link += Html.fromHtml(product.text);

                VisorUtils.shareText(this, link);
                app.ui.helpers.AppUtils.logShareEvent(firebaseAnalytics, "PRODUCT", product.name, "product/" + product.id);
                return true;

            case R.id.action_favorite_product:
                // Sends the opposite of the last server-reported state. The icon changes only
                // after the favourite reply reloads the product and the menu is rebuilt.
                boolean favState = !favorite;
                toggleFavorite(favState);

                return true;

            case R.id.action_report_product:
                // Reporting needs a login. That login starts with POR_NONE, which onSuccess does
                // not act on, so nothing resumes after it.
                if (AccountUtils.isLoggedIn(this) == false) {
                    app.ui.helpers.AppUtils.startLoginActivityWithReason(this, PendingAction.POR_NONE, null, 100);
                    return true;
                }

                // show report dialog
                ReportFragment reportDialog = new ReportFragment();
                reportDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);

                // delivering the id of product:
                Bundle productInfo = new Bundle();
                productInfo.putInt("productID", productID);
                // The report dialog receives only the product id.
                reportDialog.setArguments(productInfo);

                reportDialog.show(getSupportFragmentManager(), "reportDialog");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Execute watchProduct action when [play] button is pressed
     */
    public final void watchProduct() {
        // The checks run in this order: login, then bundles, then unpaid products (trailer or
        // purchase), then packs, and only then the owned files.
        if (AccountUtils.isLoggedIn(this) == false) {
            // login first
            app.ui.helpers.AppUtils.startLoginActivityWithReason(this, PendingAction.POR_WATCH_PRODUCT, null, 100);
            return;
        }

        // A bundle plays directly only when streamLink passes VisorUtils.isValidPhoneNumber.
        // Otherwise it goes to the ticket flow, which needs a stored mobile number.
        if (product.isBundle() == true) {
            if (VisorUtils.isValidPhoneNumber(product.streamLink) == true) {
                // content can be played now
                String id = String.valueOf(product.id);
                String name = product.name;
                String link = product.streamLink;
                VisorUtils.openPlayer(this, id, name, link, product.image,
                        product.previewSprite, 0, product.subtitle, shouldShowAds(), false);

                return;
            }

            // check if user has mobile recorded.
            String userMobile = AccountUtils.getUserMobile(this);
            // An empty mobile stops here with a dialog whose confirm button goes to
            // ProductLogoutListener. A stored mobile goes on to purchaseProduct, which shows the
            // ticket dialog only for premium products.
            if (userMobile.isEmpty() == true) {
                // get user's mobile by logging out user
                ProductLogoutListener logoutListener = new ProductLogoutListener(this);
                BetterActivity.showDialog(this, 0, R.string.dialog_ticket_mobile_required, R.string.dialog_cancel,
                        R.string.dialog_ticket_login_again, 0, null, logoutListener, null, true);

                return;
            }

            purchaseProduct();

            return;
        }

        // A price of 0 or below counts as paid even when owns is false. For example, price 0 with
        // owns false skips the purchase path.
        boolean hasPayed = (product.price <= 0 || product.owns == true);
        if (hasPayed == false) {
            // force user to watch trailer if can
            if (product.demo.length() > 0 && product.isPack == false) {
                String id = String.valueOf(product.id);
                VideoProduct p = this.product;
                VisorUtils.openPlayer(this, id, p.name, p.demo, p.image, p.previewSprite,
                        0, p.subtitle, shouldShowAds(), true);

                return;
            }

            // user needs to own product to watch it
            purchaseProduct();
            return;
        }

        // product is free or user has already bought it
        // for packs, show alert

        if (product.isPack == true) {
            // Packs are never played from this button, even when owned or free; the guide dialog
            // is shown instead.
            BetterActivity.showDialog(this, 0, R.string.product_pack_guide, R.string.dialog_ok, 0, 0, null, null, null, true);

            return;
        }

        // user owns product, show files
        List<StreamFile> files = product.playableFiles;
        // See showPlaybackChoices for how a count of 0, 1 or more files is handled.
        showPlaybackChoices(files);
    }

    /**
     * Open ticket purchase page or Activity to buy product
     */
    public final void purchaseProduct() {
        // Premium products are sold as tickets through TicketDialog, which gets the name,
        // priceText and pardisDuration. Other products open the purchase activity with request
        // code 101, whose result reloads the product.
        if (this.product.isPremium() == true) {
            // open ticket purchase modal
            String title = product.name;
            String price = product.priceText;
            int duration = product.pardisDuration;

            // show ticket dialog
            TicketDialog dialog = new TicketDialog();
            Bundle dialogInfo = new Bundle();
            dialogInfo.putString("productTitle", title);
            dialogInfo.putString("price", price);
            dialogInfo.putInt("duration", duration);
            dialog.setArguments(dialogInfo);

            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Gray);
            dialog.show(getSupportFragmentManager(), "ProductTicketDialog");
            return;
        }

        // buy product
        app.ui.helpers.AppUtils.startPurchaseActivity(this, 0, productID, 101);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Only the category and provider cases leave the switch and reach the shared startActivity
        // call at the end. Every other case returns, so intent is always assigned before that
        // call.
        switch (v.getId()) {
            case R.id.product_image_small:
                if (product == null) {
                    return;
                }

                intent = new Intent(this, FullImageActivity.class);
                intent.putExtra("url", product.image);
                intent.putExtra("caption", product.name);

                // The shared-element transition pairs thumbView with the transition name string,
                // so the full image screen must use the same name for the animation to match.
                Bundle transitionAnim = ActivityOptions.makeSceneTransitionAnimation(this, thumbView,
                        getString(R.string.transition_product_thumb_image)).toBundle();

                this.startActivity(intent, transitionAnim);
                return;

            case R.id.product_retry_btn:
                // reload product
                v.setVisibility(View.GONE);
                loadProduct(true);

                return;

            case R.id.product_watch_btn:
                watchProduct();
                return;

            case R.id.product_download_btn:
                // [download] is pressed
                if (AccountUtils.isLoggedIn(this) == false) {
                    // login to download
                    ProductLoginListener loginListener = new ProductLoginListener(this);
                    BetterActivity.showDialog(this, 0, R.string.dialog_login_needed_to_download, R.string.dialog_cancel,
                            R.string.dialog_login_to_download, 0, null, loginListener, null, true);
                    return;
                }

                // Downloads are allowed when the price is 0 or below, or when the server's
                // buy_type, stored in userCategoryId, equals "product". This differs from the
                // watch check, which uses owns. Anything else goes to purchase.
                boolean isFreeProduct = (product.price <= 0 || product.userCategoryId.equals("product"));
                if (isFreeProduct == false) {
                    purchaseProduct();
                    return;
                }

                // Downloads list fileList, while watchProduct plays from playableFiles.
                List<StreamFile> files = product.fileList;
                ProductFilesAdapter adapter = new ProductFilesAdapter(files, this);

                // show file list
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.list_rv_titled, null);
                RecyclerView listView = view.findViewById(R.id.base_list);
                TextView title = view.findViewById(R.id.list_title);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);

                listView.setLayoutManager(layoutManager);
                listView.setHasFixedSize(true);
                listView.setAdapter(adapter);
                title.setText(R.string.product_dl_select);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setView(view);
                dialog = builder.create();
                // The adapter is handed to the dismiss listener. The dialog is stored in the
                // dialog field, so onStop dismisses this list as well.
                dialog.setOnDismissListener(new ProductDismissListener(adapter));
                dialog.show();

                return;

            case R.id.product_category:
                intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("catID", product.categoryId);
                break;

            case R.id.product_provider:
                // go to provider info page
                intent = new Intent(this, ProviderActivity.class);
                // The provider page gets the product's userId as providerID, plus a fixed referrer
                // string.
                intent.putExtra("providerID", this.product.userId);
                intent.putExtra("providerRef", "ProductPage");
                break;

            case R.id.product_rating_layout:
                // show dialog
                showReviewDialog(0f);
                return;

            default:
                return;
        }

        this.startActivity(intent);
    }

    /**
     * A logged-out user goes to login with POR_WRITE_REVIEW. After the login result recreates the
     * screen, onSuccess reopens this dialog with an initial rate of 0.
     */
    public void showReviewDialog(float initialRate) {
        if (AccountUtils.isLoggedIn(this) == false) {
            // login first
            app.ui.helpers.AppUtils.startLoginActivityWithReason(this, PendingAction.POR_WRITE_REVIEW,
                    null, 100);
            return;
        }

        // show rating dialog
        ReviewFragment ratingDialog = new ReviewFragment();
        ratingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_NoTitle);

        Bundle dialogInfo = new Bundle();
        dialogInfo.putInt("productID", productID);
        // Every caller in this class passes 0 here.
        dialogInfo.putFloat("initialRate", initialRate);
        ratingDialog.setArguments(dialogInfo);

        ratingDialog.show(getSupportFragmentManager(), "reviewDialog");
    }

    @Override
    public boolean onError(int requestId, boolean requestFailed) {
        // Only request 2 shows the retry button, and false is returned for every request id.
        switch (requestId) {
            case 2:
                // enable product-retry btn
                findViewById(R.id.product_retry_btn).setVisibility(View.VISIBLE);
                break;
        }

        // When the server answers the rating request with a failed status, an empty summary is
        // shown so the rating layout still appears. No reply or an unreadable one shows nothing.
        if (requestId == 14 && requestFailed == false) {
            RatingSummary summary = new RatingSummary();
            showRating(summary);
        }

        return false;
    }

    @Override
    public boolean handleOffline(int requestId) {
        // Offline, the product request shows the retry button. An offline rating request shows
        // nothing for the rating.
        switch (requestId) {
            case 2:
                // enable product-retry btn
                findViewById(R.id.product_retry_btn).setVisibility(View.VISIBLE);
                break;
        }

        return false;
    }

    @Override
    public void onSuccess(int requestId, JSONObject response) {
        // Creating the product lazily means a rating reply that arrives first still finds an
        // object, and later product replies re-parse into it.
        if (product == null) {
            product = new VideoProduct(productID);
        }

        JSONObject object;
        switch (requestId) {
            case 2:
                // A JSON error is only logged. The code below still updates the views with
                // whatever parseVideo set before the failure.
                try {
                    object = response.getJSONObject("product");
                    // A missing streamPolicy defaults to "all". The four flags below come from the
                    // top level of the response, not from the "product" object.
                    product.parseVideo(this, object, response.optString("streamPolicy", "all"));

                    this.favorite = response.optBoolean("favorit");
                    this.showAd = response.optBoolean("showAd");
                    this.product.userCategoryId = response.optString("buy_type");
                    this.product.isFree = response.optBoolean("fullChannel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Update views
                View rootView = this.getWindow().getDecorView().getRootView();
                if (rootView == null) {
                    return;
                }

                // appbar
                AppBarLayout appBarLayout = findViewById(R.id.appbar);
                if (appBarLayout != null) {
                    // set reference to product title textview in toolbar
                    toolbarTitle = appBarLayout.findViewById(R.id.toolbar_product_name);

                    // Set animation
                    int appbarRange = appBarLayout.getTotalScrollRange() / 2;
                    // The title fade threshold is half of the app bar's scroll range at this
                    // moment; for example, a range of 400 gives 200.
                    appBarLayout.addOnOffsetChangedListener(new ProductTitleFadeListener(this, appbarRange));
                }

                // load header info
                bindHeader(product.name, product.thumb);

                // category
                String category = product.category;
                TextView categoryTextView = rootView.findViewById(R.id.product_category);
                VisorUtils.setTextOrHide(categoryTextView, category);
                // The category view's click opens CategoryActivity with product.categoryId in
                // onClick.
                categoryTextView.setOnClickListener(this);

                View hdBadge = findViewById(R.id.product_hd_badge);
                hdBadge.setVisibility(product.isHd ? View.VISIBLE : View.GONE);

                if (app.ui.helpers.AppUtils.hasMinimumUserLevel(this) == true) {
                    // %,d with Locale.US groups thousands with commas, so 12345 visits becomes
                    // "12,345" before localizeDigits converts the digits. The count is shown only
                    // when hasMinimumUserLevel passes.
                    String visitsCount = this.getString(R.string.product_visits_count) + " "
                            + VisorUtils.localizeDigits(this, String.format(Locale.US, "%,d", product.visits));
                    VisorUtils.setTextOrHide(rootView.findViewById(R.id.product_visits), visitsCount);
                }

                // show bottom buttons
                findViewById(R.id.product_buttons_layout).setVisibility(View.VISIBLE);


                // Two conditions relabel the watch button with the ticket text: a bundle whose
                // streamLink fails the phone-number check, and a type 2 product that is not owned.
                if (this.product.isBundle() == true && VisorUtils.isValidPhoneNumber(this.product.streamLink) == false) {
                    // bundle without stream link, show ticket button
                    TextView playButton = findViewById(R.id.product_watch_btn);
                    VisorUtils.setTextOrHide(playButton, getString(R.string.product_purchase_ticket_btn));
                }
                if (this.product.type == 2 && this.product.owns == false) {
                    // change buy button to ticket
                    TextView playButton = findViewById(R.id.product_watch_btn);
                    VisorUtils.setTextOrHide(playButton, getString(R.string.product_purchase_ticket_btn));
                }

                if (this.product.isPremium() == true) {
                    // hide download btn for premium products
                    this.findViewById(R.id.product_download_btn).setVisibility(View.GONE);
                }

                // setup tabs
                ProductPagerAdapter pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
                // The tabs are rebuilt with a fresh adapter on every product response.
                setupTabs(pagerAdapter, R.layout.tab_light);

                if (this.product.isPack == true) {
                    // Packs open on page 3, which the adapter fills with the pack's own products.
                    this.viewPager.setCurrentItem(3);
                }

                // recreate menu
                invalidateOptionsMenu();

                // perform post-login action
                if (pendingAction != null) {
                    // Other actions, including POR_NONE used by the report login, do nothing here.
                    switch (pendingAction) {
                        case POR_WATCH_PRODUCT:
                            watchProduct();
                            break;

                        case POR_FAVORITE_PRODUCT:
                            toggleFavorite(true);
                            break;

                        case POR_WRITE_REVIEW:
                            showReviewDialog(0f);
                            break;
                    }
                    // Runs once: the favourite's own reload comes back here.
                    pendingAction = null;
                }

                break;

            case 14: // get rate
                // A missing "rates" object leaves the summary as constructed, and it is still
                // shown.
                RatingSummary summary = new RatingSummary();
                try {
                    JSONObject rating = response.getJSONObject("rates");
                    summary.parseJson(rating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showRating(summary);
                break;

            case 28:
            // Both favourite replies start a non-forced reload and then fall through into default.
            // The reload's reply updates favorite and rebuilds the menu.
            case 29: // remove or add favorite
                // reload product
                loadProduct(false);

            default:
                break;
        }
    }

    /**
     * Called after the user token was deleted (ProductLogoutListener): reloads the product from
     * the network, so the screen shows the logged-out state.
     */
    public void onLoggedOut() {
        loadProduct(true);
    }

    /**
     * A logged-out user is sent to login with POR_FAVORITE_PRODUCT, and onSuccess later calls this
     * with true, so a resumed action always adds. Request id 28 adds and 29 removes, and both
     * replies are handled in onSuccess.
     */
    public final void toggleFavorite(boolean add) {
        if (AccountUtils.isLoggedIn(this) == false) {
            // login first
            app.ui.helpers.AppUtils.startLoginActivityWithReason(this, PendingAction.POR_FAVORITE_PRODUCT,
                    null, 100);
            return;
        }

        // add/remove favorite
        HashMap<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productID));

        ApiResponseHandler favoriteHandler = new ApiResponseHandler(this, AccountUtils.getUserAndToken(this, params),
                add ? 28 : 29, this, false);
        favoriteHandler.fetch(BetterActivity.TAG, false, 10);
    }

    /**
     * Called for every rating reply and for a failed-status rating error. It always makes the
     * rating layout visible and clickable, which opens the review dialog.
     */
    public final void showRating(RatingSummary summary) {
        // enable rating layout
        findViewById(R.id.product_rating_layout).setVisibility(View.VISIBLE);

        String text = "";

        // show rating bar
        ScaleRatingBar ratingView = findViewById(R.id.product_overall_rating);
        // The bar receives the average divided by 5, so an average of 4.0 sets 0.8.
        ratingView.setRating(summary.average / 5f);
        ratingView.setVisibility(View.VISIBLE);

        // open rating dialog when layout is clicked
        findViewById(R.id.product_rating_layout).setOnClickListener(this);

        // A total of 0 shows the no-rating text. Any positive total is formatted with the average
        // and count in Locale.US, and then its digits are localized.
        if (summary.total < 1) {
            text = this.getString(R.string.product_no_rating);
        } else {
            // setup rating count
            text = String.format(Locale.US, this.getString(R.string.product_rating), summary.average, summary.total);
            text = VisorUtils.localizeDigits(this, text);
        }

        TextView ratingCountView = findViewById(R.id.product_rating_count);
        VisorUtils.setTextOrHide(ratingCountView, text);

        // show showcase for rating on a third of the products
        if (summary.total == 0 && productID % 3 == 2) {
            String key = "product_rate";
            showShowcase(this, ratingView, R.string.showcase_product_rate, key);
        }
    }


    /**
     * Builds tab pages by position. Every page reads the enclosing activity's productID or
     * product, and the adapter is only created inside a product response.
     */
    public class ProductPagerAdapter extends FragmentPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Packs take their titles from productPackSections and other products from
            // productSections, indexed by the same position.
            int[] titles = product.isPack == true ? SectionResources.productPackSections : SectionResources.productSections;
            return getString(titles[position]);
        }

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count always comes from productSections, for packs too.
            return SectionResources.productSections.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment nextFragment;
            Bundle sectionInfo;

            // Positions 1 to 4 map to people, purchase, related products and reviews. Position 0
            // and any other position build the info page.
            switch (position) {
                case 1:
                    nextFragment = new PersonListFragment();
                    sectionInfo = new Bundle();
                    sectionInfo.putInt("productID", productID);
                    nextFragment.setArguments(sectionInfo);
                    break;

                case 2:
                    nextFragment = new PurchaseFragment();

                    sectionInfo = new Bundle();
                    sectionInfo.putInt("productID", productID);
                    nextFragment.setArguments(sectionInfo);
                    break;

                case 3: // related products
                    nextFragment = new ProductsFragment();

                    ListParams params = new ListParams();
                    // Packs list their own contents by id. Other products list items in random
                    // order, filtered by the first genre's id as the tag.
                    if (product.isPack == true) {
                        params.productsInPack = String.valueOf(product.id);
                    } else {
                        params.sort = "random";
                        try {
                            // An empty or null genres list throws here, and the catch falls back
                            // to the product's category.
                            params.tag = product.genres.get(0).id;
                        } catch (Exception ex) {
                            // no genre, show from same category
                            params.category = product.categoryId;
                        }
                    }

                    sectionInfo = new Bundle();
                    sectionInfo.putParcelable("productsParams", params);
                    nextFragment.setArguments(sectionInfo);
                    break;

                case 4: // reviews
                    nextFragment = new ProductReviewsFragment();

                    sectionInfo = new Bundle();
                    sectionInfo.putInt("productID", productID);
                    nextFragment.setArguments(sectionInfo);
                    break;

                default:
                    // product info
                    nextFragment = new ProductInfoFragment();
                    sectionInfo = new Bundle();
                    sectionInfo.putString("productName", product.name);
                    sectionInfo.putString("productTeaser", product.teaser);
                    sectionInfo.putInt("productLength", product.length);

                    // A year string shorter than four characters, such as an empty one, is shown
                    // as "-".
                    String productYear = (product.year.length() < 4 ? "-" : product.year);
                    sectionInfo.putString("productYear", productYear);
                    sectionInfo.putString("productDesc", product.text);
                    sectionInfo.putString("productImdbRate", product.imdbRate);
                    sectionInfo.putBoolean("productHasSub", product.hasSubtitles);
                    // showAd here is the server's flag from the last product response, not
                    // shouldShowAds().
                    sectionInfo.putBoolean("productShowAd", showAd);

                    sectionInfo.putParcelableArrayList("productGenres", product.genres);
                    sectionInfo.putParcelableArrayList("productTags", product.tags);
                    nextFragment.setArguments(sectionInfo);
                    break;
            }

            return nextFragment;

        }
    }


}
