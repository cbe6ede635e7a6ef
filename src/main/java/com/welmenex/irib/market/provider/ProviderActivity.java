/*
 * Shows a provider's profile, resolving its id from extras or from a link's "id" query parameter.
 * It fetches the details through ApiResponseHandler and sets up tab pages for categories and for
 * that provider's products. The callbacks come back to this activity: onSuccess parses the
 * "provider" object into the shared provider field, fills the toolbar and images and turns the
 * floating info button into a subscription button. onError and handleOffline turn the button into
 * a retry button instead. The button leads to an info dialog, login or purchase, whose results
 * return through onActivityResult to reload the provider or recreate the screen.
 */
package com.welmenex.irib.market.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.ui.TabbedActivity;
import com.welmenex.tdh.visor.R;

import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.helpers.AppUtils;
import app.account.AccountInfo;
import app.ui.listener.VisorUtils;
import app.ui.listener.SectionResources;
import app.login.PendingAction;
import ui.category.CategoryFragment;
import ui.category.EmptyStateListener;
import app.catalog.ProfileDetail;
import app.product.ProductsFragment;
import provider.listeners.ProviderAppBarListener;
import provider.listeners.ProviderClickListener;
import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a provider's profile, with tabs for its categories and its products.
 */
public class ProviderActivity extends TabbedActivity
        implements View.OnClickListener,
        ApiResponseHandler.ApiCallback, EmptyStateListener
{
    /**
     * @see #loadProvider(int, boolean)
     */
    public ProfileDetail provider;
    /**
     * Stays 0 when no id is supplied or the link's id is not a number. It is used for the fetch,
     * the tabs, search, sharing and purchase.
     */
    public int providerId;
    public FloatingActionButton infoButton;
    public ImageView avatarImage;
    /**
     * Sent as the "ViewType" analytics value; extras without "providerRef" replace the default
     * with null.
     */
    public String providerRef;
    /**
     * Kept so setupAppBarListener can remove the previous listener before adding a new one.
     */
    public ProviderAppBarListener appBarListener;

    /**
     * Loads provider info again
     */
    public final void loadProvider(int id, boolean useCache) {

        // While loading, the button shows only indeterminate progress and ignores taps; onSuccess
        // or showRetryButton gives it an icon and handler again.
        infoButton.setImageDrawable(null);
        infoButton.setOnClickListener(null);
        infoButton.setIndeterminate(true);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        // The result arrives at this activity's onSuccess, onError or handleOffline; tagging with
        // TAG lets onStop cancel the fetch.
        new ApiResponseHandler(this, AccountUtils.getUserAndToken(this, params), 5, this, false)
                .fetch(TAG, useCache, 240);
    }

    public void initProfile(View view) {

        AccountInfo accountInfo = AccountUtils.getUserInfo(this);

        // A userId of "0" is treated as no user, so the login/register label is shown instead of a
        // name.
        if (accountInfo.userId.equals("0")) {
            VisorUtils.setTextViewById(null, R.id.navigation_profile_btn, getString(R.string.profile_navigation_reg_login));
        }
        else {
            String fullName;
            // Name falls back to the mobile number with localized digits, then to the email if
            // that is empty too; e.g. name "" and mobile "" shows the email.
            if (accountInfo.name.length() > 0)
                fullName = accountInfo.name;
            else
                fullName = VisorUtils.localizeDigits(this, accountInfo.mobile);
            if (fullName.length() < 1)
                fullName = accountInfo.email;
            VisorUtils.setTextViewById(null, R.id.navigation_profile_name, fullName);

        }
    }
    @Override
    public void onEmptyState() {
        // An empty category page sends the user to the products tab at index 1.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.provider_info_btn) {

            // Owners see the expiry date and free providers see a not-available note. Everyone
            // else goes to login (request 100) or, once logged in, to purchase (request 101), both
            // answered in onActivityResult.
            if (provider.isFree || provider.owns) {

                String bodyText;

                if (provider.owns) {
                    bodyText = getString(R.string.dialog_subscription_expire_date_info, provider.endDate);

                } else {
                    bodyText = getString(R.string.dialog_subscription_not_available);
                }

                String titleText = getString(R.string.dialog_subscription_info_title);
                View textLayout = getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_1,
                        null);
                VisorUtils.setTextViewById(textLayout, android.R.id.text1, bodyText);

                showViewDialog(
                        titleText,
                        textLayout,
                        R.string.dialog_ok,
                        0,
                        0,
                        null,
                        null,
                        null,
                        true);

            } else {


                // login if not already, and then start purchase activity
                if (! AccountUtils.isLoggedIn(this) ) {
                    AppUtils.startLoginActivityWithReason(
                            this,
                            PendingAction.POR_WATCH_PRODUCT,
                            null,
                            100);

                } else {

                    // Starting activity for result
                    AppUtils.startPurchaseActivity(
                            this,
                            providerId,
                            0,
                            101);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);

        infoButton = (FloatingActionButton) findViewById(R.id.provider_info_btn);
        avatarImage = (ImageView) findViewById(R.id.provider_avatar_image);
        // Kept only when the intent has no extras at all.
        providerRef = "ProviderApp"; // default ref name

        // Checking buddled data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            providerId = extras.getInt("providerID");
            providerRef = extras.getString("providerRef");
        }

        // or uri string data
        Uri appLinkData = getIntent().getData();
        if ( appLinkData != null ) {

            // A link id overrides the extras id; a missing or non-numeric value such as "abc"
            // makes Integer.valueOf throw, giving 0.
            String valueID = appLinkData.getQueryParameter("id");

            try {
                providerId = Integer.valueOf(valueID);
            } catch (NumberFormatException nfe) {
                providerId = 0;
            }
        }

        if (provider == null) {
            // An empty ProfileDetail is in place before the fetch, so menu actions reading
            // provider.name do not hit null before onSuccess.
            provider = new ProfileDetail();
            loadProvider(providerId, true);
        }

        setupTabs(new TabPagerAdapter(getSupportFragmentManager()), R.layout.tab_light);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_search:
                Intent intent = new Intent(this, ProductsListActivity.class);
                ListParams params = new ListParams();
                // Search is scoped to this provider. Before onSuccess the caption is whatever a
                // new ProfileDetail holds for name.
                params.provider = String.valueOf(providerId);
                intent.putExtra("productsParams", params);
                intent.putExtra("expandSearch", true);
                intent.putExtra("caption", provider.name);
                startActivity(intent);
                return true;

            case R.id.action_clear_cache:
                BaseApiRequest.clearCache(this);
                showDialog(this, 0, R.string.dialog_cache_cleared,
                        R.string.dialog_ok, 0, 0, null, null, null, true);
                return true;

            case R.id.action_share_provider:
                // The link uses providerId, while the analytics event below uses provider.id
                // parsed from the response.
                String link = getString(R.string.provider_share_text, provider.name)
                        + "https://shop.example/provider/?id=" + providerId;
                VisorUtils.shareText(this, link);

                // Tracking event
                AppUtils.logShareEvent(
                        firebaseAnalytics,
                        "PROVIDER",
                        provider.name,
                        "provider/" + provider.id);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancel the pending requests tagged for this activity
        BaseApiRequest.cancelRequests(this, TAG);
    }

    /**
     * Builds tab pages by position, taking the page count and titles from
     * SectionResources.providerSections.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter
    {
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            Fragment fragment;
            Bundle args = new Bundle();
            switch (i)
            {
                case 0 :
                    fragment = new CategoryFragment();
                    // CategoryFragment gets the id under "providerID", the same key this activity
                    // reads from its extras.
                    args.putInt("providerID", providerId);
                    break;
                case 1 :
                    fragment = new ProductsFragment();
                    ListParams params = new ListParams();
                    params.provider = String.valueOf(providerId);
                    // Uses the "productsParams" key, which ProductsListActivity also reads, to
                    // filter products by this provider.
                    args.putParcelable("productsParams", params);
                    break;
                default :
                    // Positions past 1 get a ProductsFragment with an empty argument bundle.
                    fragment = new ProductsFragment();
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return SectionResources.providerSections.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SectionResources.providerSections[position]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.provider, menu);

        return true;
    }

    public final void showRetryButton() {
        infoButton.setIndeterminate(false);
        infoButton.setImageResource(R.drawable.ic_refresh);
        // Tapping the retry button goes through ProviderClickListener, and the app bar listener is
        // rebuilt as after a success.
        infoButton.setOnClickListener(new ProviderClickListener(this));

        setupAppBarListener();
    }

    @Override
    public boolean handleOffline(int from) {

        showRetryButton();
        return false;
    }

    @Override
    public boolean onError(int from, boolean requestFailed) {

        showRetryButton();
        return false;
    }

    /**
     * @see #onError(int, boolean)
     */
    @Override
    public void onSuccess(int from, JSONObject json)
    {
        infoButton.setIndeterminate(false);

        try {
            // A response without "provider" is printed and skipped, and the UI below is still
            // filled from whatever provider already held.
            JSONObject results = json.getJSONObject("provider");
            provider.parseJson(results);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        if (collapsingToolbarLayout != null) {

            com.bumptech.glide.request.RequestOptions options = VisorUtils.defaultPlaceholderOptions;

            collapsingToolbarLayout.setCollapsedTitleTypeface(TypefaceUtils.load(getAssets(), "fonts/irsans.ttf"));
            collapsingToolbarLayout.setExpandedTitleTypeface(TypefaceUtils.load(getAssets(), "fonts/irsans.ttf"));

            collapsingToolbarLayout.setTitleEnabled(true);
            collapsingToolbarLayout.setTitle(provider.name);
        }

        ImageView headerImage = (ImageView) findViewById(R.id.provider_header_image);
        // The avatar gets the error image options; the header image is loaded without options.
        com.bumptech.glide.Glide.with(this).load(provider.avatar).apply(VisorUtils.errorImageOptions).into(avatarImage);
        com.bumptech.glide.Glide.with(this).load(provider.headerImage).into(headerImage);

        // From now on taps go to onClick (dialog or purchase) rather than retry.
        infoButton.setOnClickListener(this);

        // The icon follows the subscription state: owned shows a check, free shows info, anything
        // else shows buy. Only the owned and buy cases show a showcase hint.
        if (provider.owns) {

            infoButton.setImageResource(R.drawable.ic_checked);

            showShowcase(this,
                    infoButton,
                    R.string.showcase_provider_sub_check, "provider_check");
        }
        else if (provider.isFree) {

            infoButton.setImageResource(R.drawable.ic_info_white_24dp);
        }
        else {
            infoButton.setImageResource(R.drawable.ic_buy);

            showShowcase(this,
                    infoButton,
                    R.string.showcase_provider_sub_buy, "provider_buy");
        }

        Bundle bundle = new Bundle();
        bundle.putString("ProviderName", provider.name);
        bundle.putString("ViewType", providerRef);
        // Logged on every successful load, including reloads after a purchase.
        firebaseAnalytics.logEvent("ProviderViews", bundle);

        setupAppBarListener();
    }


    public final void setupAppBarListener() {

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        if (appBarLayout != null) {

            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // Integer half of the total range, e.g. 301 gives 150, passed to the new listener.
            int halfScrollRange = totalScrollRange / 2;

            // Each load replaces the listener of the one before instead of adding to it.
            appBarLayout.removeOnOffsetChangedListener(appBarListener);
            appBarListener = new ProviderAppBarListener(this, halfScrollRange);
            appBarLayout.addOnOffsetChangedListener(appBarListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Purchase (101) reloads bypassing the cache whatever the result. Login (100) and 102
        // recreate only when resultCode is 1, and other request codes do nothing.
        switch(requestCode) {
            case 101:
                loadProvider(providerId, false);
                return;

            case 100:
                if (resultCode != 1)
                    return;
                break;
            case 102:
                if (resultCode != 1)
                    return;
                break;
            default:
                return;
        }

        // Recreating runs onCreate again, which refetches the provider with the cache allowed and
        // rebuilds the tabs.
        recreate();
    }
}
