/*
 * The main screen: a navigation drawer, a bottom tab bar, a promotional slide pager in the app
 * bar, and a container whose fragment is swapped by showSection for each content section. Tab,
 * drawer and menu listeners call back into this activity. When showSection opens the bookmarks
 * section, it routes an empty slide list through dispatchSlides into onItemsReceived, which hides
 * the pager. The chosen section is remembered in currentSection and in the "last_section"
 * preference, and startSearch reads currentSection. On a fresh launch, onCreate queues deep-link
 * handling and may offer the update dialog; onStop cancels pending API requests tagged for this
 * activity.
 */
package com.welmenex.irib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;
import com.welmenex.tdh.visor.R;
import com.roughike.bottombar.BottomBar;
import com.tmall.ultraviewpager.UltraViewPager;

import app.ui.helpers.AppUtils;
import app.account.AccountInfo;
import app.ui.listener.VisorUtils;
import app.ui.listener.DeepLinkRunnable;
import app.ui.listener.GiftCodeFragment;
import app.ui.listener.MainDrawerToggle;
import app.ui.listener.MainTabListener;
import app.ui.listener.NavClickListener;
import app.ui.listener.NavigationItemListener;
import app.ui.listener.NoOpClickListener;
import app.ui.listener.PrimaryNavClickListener;
import app.ui.listener.RatingDialog;
import app.ui.listener.SecondaryNavClickListener;
import app.ui.listener.MainDrawerListener;
import app.core.main.channels.ChannelCategoryFragment;
import app.core.main.channels.ChannelsFragment;
import app.login.PendingAction;
import ui.category.CategoryFragment;
import app.market.home.GenresFragment;
import app.market.home.JsonItemListener;
import app.market.home.MarketHomeFragment;
import app.market.home.SlidePagerAdapter;
import app.person.PersonListFragment;
import app.product.ProductsFragment;
import app.catalog.KeyValue;
import app.account2.BaseApiRequest;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BetterActivity implements JsonItemListener, SlidePagerAdapter.SlideClickListener {

    /**
     * showSection switches on these values, and their name() is saved as the "last_section"
     * preference, so renaming a constant changes the stored string.
     */
    public enum Section {
        SECTION_MOVIES,
        SECTION_CLIPS,
        SECTION_WEBCAM,
        SECTION_TV,
        SECTION_RADIO,
        SECTION_ZIARAT,
        SECTION_GENRES,
        SECTION_CATS,
        SECTION_PERSONS,
        SECTION_MAIN,
        SECTION_BOOKMARKS,
    }
    public static final int sectionNone;

    static {
        sectionNone = 0;
    }

    public BottomBar bottomBar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public AppBarLayout appBar;
    public UltraViewPager slidesPager;
    /**
     * Created empty in onCreate and refilled in place by onItemsReceived; the same list object is
     * handed to each new SlidePagerAdapter.
     */
    public List<KeyValue> slides;
    /**
     * Interval most recently received with the slides; onItemsReceived passes it to setAutoScroll.
     */
    public int autoScrollTime;

    /**
     * Set on every showSection call; startSearch reads it to pick between the persons list and the
     * products list.
     */
    public Section currentSection;

    /**
     * Time of the last back press that showed the exit hint; stays 0 until that first hint.
     */
    public long lastBackPressTime;


    /**
     * Delivers slides only when the activity implements JsonItemListener; for any other activity
     * the call does nothing. A null array clears and hides the pager.
     */
    public static void dispatchSlides(Activity activity, JSONArray slides, int interval){
        if(activity instanceof JsonItemListener )
            ((JsonItemListener) activity).onItemsReceived(slides, interval);
    }


    /**
     * Works in two passes over the section: one picks the toolbar title, the other builds the
     * fragment and its arguments. SECTION_CLIPS, SECTION_MOVIES and any unlisted value all get a
     * MarketHomeFragment with no arguments.
     */
    public final void showSection(Section section) {
        int titleId;
        switch (section) {
            case SECTION_CATS:
                titleId = R.string.main_cats;
                break;
            case SECTION_GENRES:
                titleId = R.string.main_genres;
                break;
            case SECTION_TV:
                titleId = R.string.main_tv;
                break;
            case SECTION_RADIO:
                titleId = R.string.main_radio;
                break;
            case SECTION_CLIPS:
                titleId = R.string.main_clip;
                break;
            case SECTION_WEBCAM:
                titleId = R.string.main_cams;
                break;
            case SECTION_MOVIES:
                titleId = R.string.main_film;
                break;
            case SECTION_ZIARAT:
                titleId = R.string.main_ziarat;
                break;
            case SECTION_PERSONS:
                titleId = R.string.main_persons;
                break;
            case SECTION_BOOKMARKS:
                titleId = R.string.profile_section_favorites;
                break;
            case SECTION_MAIN:
                titleId = R.string.main_featured;
                break;
            default:
                titleId = R.string.app_name;
                break;
        }
        String title = getString(titleId);

        Fragment fragment;
        Bundle args = new Bundle();
        currentSection = section;
        switch (section) {
            case SECTION_CATS:
                fragment = new CategoryFragment();
                break;
            case SECTION_GENRES:
                fragment = new GenresFragment();
                break;
            case SECTION_TV:
                fragment = new ChannelsFragment();
                // The chType argument selects the channel kind: 0 for TV, 1 for radio, 2 for
                // webcams. SECTION_ZIARAT also uses 2 and adds chCat 1.
                args.putInt("chType", 0);
                break;
            case SECTION_RADIO:
                fragment = new ChannelsFragment();
                args.putInt("chType", 1);
                break;
            case SECTION_WEBCAM:
                fragment = new ChannelsFragment();
                args.putInt("chType", 2);
                break;
            case SECTION_CLIPS:
            case SECTION_MOVIES:
                fragment = new MarketHomeFragment();
                break;
            case SECTION_ZIARAT:
                fragment = new ChannelCategoryFragment();
                args.putInt("chType", 2);
                args.putInt("chCat", 1);
                break;
            case SECTION_PERSONS:
                fragment = new PersonListFragment();
                args.putBoolean("personFullList", true);
                break;
            case SECTION_BOOKMARKS:
                fragment = new ProductsFragment();
                ListParams listParams = new ListParams();
                listParams.favorite = "1";
                args.putParcelable("productsParams", listParams);
                // Bookmarks have no slides, so a null array is dispatched to clear the list and
                // hide the pager.
                dispatchSlides(this, null,0);
                break;
            default:
                fragment = new MarketHomeFragment();
                break;
        }
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only enter and exit animations are set; the pop animations are 0.
        transaction.setCustomAnimations(R.anim.slide_from_left, R.anim.push_to_right, 0, 0);
        // The transaction is not added to the back stack, so pressing back after switching
        // sections goes to the exit logic instead of the previous section.
        transaction.replace(R.id.container, fragment, null);
        transaction.commit();

        // The title gets a leading space before it is set on the toolbar.
        if(title != null)
            toolbar.setTitle(" "+title);

        // apply() writes the preference asynchronously, so the section switch is not delayed by
        // the disk write.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_section", currentSection.name()).apply();
    }

    /**
     * A guest is sent to login with the gift-code pending action and a return address that carries
     * the code, so the submit can resume after login. A logged-in user gets the dialog directly,
     * and the code is prefilled only when it is non-null.
     */
    public final void showGiftCodeDialog(String code) {
        String returnAddress = null;
        if(code != null)
            returnAddress = "https://app.example/giftcode/?code=" + code;

        if(!AccountUtils.isLoggedIn(this)){
            AppUtils.startLoginActivityWithReason(this, PendingAction.POR_GIFTCODE_SUBMIT, returnAddress, 0);
        }
        else {
            GiftCodeFragment dialog = new GiftCodeFragment();
            if(code != null) {
                Bundle args = new Bundle();
                args.putString("codeToSubmit", code);
                dialog.setArguments(args);
            }

            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Gray);
            dialog.show(getSupportFragmentManager(), "GiftCodeDialog");
        }
    }

    public void showProfile(){
        AppUtils.startLoginActivity(this, PendingAction.POR_SHOW_PROFILE);
        drawerLayout.closeDrawers();
    }

    /**
     * A userId of "0" is treated as a guest. Either way, the profile button's label and click
     * listener are set, and a one-time showcase prompt is pointed at that button. The showcase id
     * differs between guests and users, so each state has its own prompt.
     */
    public void initProfile(View baseView){
        AccountInfo accountInfo = AccountUtils.getUserInfo(this);

        View target; int promptTextId; String showcaseId;
        if(!accountInfo.userId.equals("0")) {
            // Display name fallback: name, then the mobile number with localized digits, then the
            // email.
            String userName = (accountInfo.name.length() > 0) ? accountInfo.name : VisorUtils.localizeDigits(this, accountInfo.mobile);
            if(userName.length() < 1) userName = accountInfo.email;
            VisorUtils.setTextViewById(navigationView, R.id.navigation_profile_name, userName);

            VisorUtils.setTextViewById(navigationView, R.id.navigation_profile_btn, getString(R.string.title_profile)).setOnClickListener(new NavClickListener(this));
            target = baseView.findViewById(R.id.navigation_profile_btn);
            promptTextId = R.string.showcase_drawer_profile_info;
            showcaseId = "profile_info";
        }
        else {
            VisorUtils.setTextViewById(navigationView, R.id.navigation_profile_btn, getString(R.string.profile_navigation_reg_login)).setOnClickListener(new PrimaryNavClickListener(this));
            target = baseView.findViewById(R.id.navigation_profile_btn);
            promptTextId = R.string.showcase_drawer_profile_login;
            showcaseId = "profile_login";
        }

        showShowcase(MainActivity.this, target, promptTextId, showcaseId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == 101){
            if(resultCode == 1)
                recreate();
        }
        else if(requestCode == 100) {
            View drawerHeader = navigationView.getHeaderView(0);
            initProfile(drawerHeader);
        }
    }

    @Override
    public void onItemsReceived(JSONArray slides, int interval) {
        this.slides.clear();

        if(slides != null)
            try {
                for (int i = 0; i < slides.length(); i++) {
                    JSONObject slideData = slides.getJSONObject(i);
                    KeyValue row = new KeyValue();
                    row.key = slideData.optString("link");
                    try {
                        row.sortOrder = Color.parseColor(slideData.optString("bgcolor"));
                    } catch (Exception e){
                        row.sortOrder = Color.TRANSPARENT;
                    }
                    row.value = slideData.optString("bg");
                    this.slides.add(row);
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop, but the slides parsed before it are kept and
                // shown.
                e.printStackTrace();
            }
        // Shuffling gives the slides a random order on each delivery.
        Collections.shuffle(this.slides);
        autoScrollTime = interval;

        if (slidesPager.getViewPager().getAdapter() != null) {
            slidesPager.getViewPager().getAdapter().notifyDataSetChanged();
        }
        // A fresh adapter is set on every delivery, so the pager starts again from the new list.
        slidesPager.setAdapter(new SlidePagerAdapter(this, this.slides, this));
        // With no slides the pager is hidden, and the indicator, auto-scroll and layout setup
        // below are skipped.
        if(this.slides.size() < 1) {
            slidesPager.setVisibility(View.GONE);
        } else {
            slidesPager.setVisibility(View.VISIBLE);

            // replace any previous indicator with a new one bound to the inner pager
            slidesPager.initIndicator();

            UltraViewPager.Orientation indicatorDirection = UltraViewPager.Orientation.HORIZONTAL;

            slidesPager.getIndicator().setOrientation(indicatorDirection).setFocusColor(Color.WHITE).setNormalColor(Color.TRANSPARENT)
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER).setStrokeColor(Color.WHITE).setStrokeWidth(1)
                    .setMargin(0, 0, 0, 4).setRadius(4).build();

            slidesPager.setAutoScroll(autoScrollTime);

            boolean isTablet = getResources().getBoolean(R.bool.slides_multiscreen);
            // On layouts where the slides_multiscreen flag is set, the pager shows two-thirds of a
            // slide width at a time, with an item ratio of 2 and an overall ratio of 3, and loops
            // without end.
            if(isTablet) {
                slidesPager.setItemRatio(2d);
                slidesPager.setRatio(3f);
                slidesPager.setMultiScreen(0.6666667f);
                slidesPager.setInfiniteLoop(true);
                slidesPager.setAutoMeasureHeight(true);
            }

            // The app bar is expanded with animation so that newly shown slides come into view.
            appBar.setExpanded(true, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        slidesPager = findViewById(R.id.slidespager);
        slides = new ArrayList<>();
        appBar = findViewById(R.id.appbar);

        navigationView = findViewById(R.id.navigation_drawer);
        View drawerHeader = navigationView.getHeaderView(0);

        navigationView.inflateMenu(R.menu.drawer);
        if(drawerHeader != null)
            drawerHeader.setOnClickListener(new SecondaryNavClickListener(this));
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle gets the drawer header view as well as the toolbar; syncState below sets its
        // icon to match the drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new MainDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close, drawerHeader);

        drawerLayout.addDrawerListener(drawerToggle);

        // sync the toggle's indicator with the current drawer state
        drawerToggle.syncState();

        bottomBar = findViewById(R.id.bottom_navigation);
        bottomBar.setOnTabSelectListener(new MainTabListener(this));
        bottomBar.setTabTitleTypeface(TypefaceUtils.load(getAssets(), getString(R.string.font_default_file)));
        bottomBar.setOnTabReselectListener(new MainDrawerListener(this));

        // savedInstanceState is null only on a fresh launch, so the deep link and the update
        // prompt are not repeated after rotation or recreate().
        if(savedInstanceState == null) {
            // Posting defers the deep link until onCreate has returned and the views are set up.
            new Handler().post(new DeepLinkRunnable(this));
            // A newer version found by the start-up check is offered here, except on the day the
            // dialog's "later" stored as LastUpdateDay.
            if (App.getApplication().updateAvailable && PreferenceManager.getDefaultSharedPreferences(this).getInt("LastUpdateDay", 0)
                    != GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR))
                new RatingDialog().show(getSupportFragmentManager(), "updateDialog");
        }

        // An indefinite snackbar stays until dismissed; its action only closes it. The light
        // background and dark text replace the default snackbar colours.
        if(VisorUtils.isVpnActive(this)){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.container), R.string.toast_turn_vpn_off_to_speedup, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.dialog_ok, NoOpClickListener.INSTANCE);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.theme_white));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.theme_fg_black));
            snackbar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.global, menu);
        getMenuInflater().inflate(R.menu.search, menu);

        return true;
    }

    /**
     * The expandSearch extra is set to true so the list screen opens with its search expanded.
     */
    public final void startSearch() {
        Intent intent = new Intent(this, (currentSection == Section.SECTION_PERSONS) ? PersonsListActivity.class : ProductsListActivity.class);
        intent.putExtra("expandSearch", true);
        startActivity(intent);
    }

    /**
     * Back handling goes in priority order: close an open drawer, then pop the fragment back
     * stack, and only then apply the double-press exit. For example, a press at t=10000 ms shows
     * the hint and stores 10000; a second press at 11500 ms passes 12000 > 11500 and exits, while
     * a press at 12500 ms only shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView, true);
        } else {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if(backStackEntryCount > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
            }
            else {
                if (lastBackPressTime + 2000 > System.currentTimeMillis())
                    super.onBackPressed();
                else {
                    showToast(R.string.main_double_back_exit_hint, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_INFO);
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_messages:
                startActivity(new Intent(this, MessagesDbActivity.class));
                break;
            case R.id.action_share_app:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.action_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.action_search:
                startSearch();
                break;
            case R.id.action_clear_cache:
                // The dialog confirms the clear right after the clear call returns.
                BaseApiRequest.clearCache(this);
                BetterActivity.showDialog(MainActivity.this, 0, R.string.dialog_cache_cleared, R.string.dialog_ok, 0, 0, null, null, null, true);
                break;
            case R.id.action_display_intro:
                startActivity(new Intent(this, IntroActivity.class));
                break;
            case R.id.action_latest_changes:
                BetterActivity.showDialog(MainActivity.this, R.string.dialog_lastchanges_title, R.string.last_changes, R.string.dialog_ok, 0, 0, null, null, null, false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStop() {
        // Pending requests carrying this activity's tag are cancelled when the screen is no longer
        // visible.
        BaseApiRequest.cancelRequests(this, BetterActivity.requestTag);
        super.onStop();
    }
}
