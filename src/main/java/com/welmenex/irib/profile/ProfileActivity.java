/*
 * Hosts the account screens in one container: a one-time-code login page, a profile page and a
 * profile edit page. The start page comes from saved state, then launch extras, then a deep link's
 * host and path. A link can also prefill an OTP code, ask for the add-credit view, store a user
 * token and close, or queue a purchase task. Every page swap goes through showPage. Profile save,
 * delete and logout go out as ProfileRequest calls, and their numeric request codes are what
 * onSuccess, onError and onLoginRequired switch on to pick the next page, the result or a restart.
 */
package com.welmenex.irib.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;
import com.jakewharton.processphoenix.ProcessPhoenix;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;
import app.account2.BaseApiRequest;
import app.account2.ProfileRequest;
import app.login.BaseLoginFragment;
import app.login.LoginListener;
import app.login.OtpLoginFragment;
import app.login.PageType;
import app.login.PendingAction;
import app.login.ProfileEditFragment;
import app.login.ProfileFragment;
import app.login.OpenPurchaseTask;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts both as the callback for its own ProfileRequest calls and as the listener handed to each
 * fragment it shows.
 */
public class ProfileActivity extends BetterActivity implements ProfileRequest.ProfileCallback, LoginListener {
    /**
     * For the login page this holds the page to return to, since showLoginPage passes its
     * returnPage here; onSuccess reads it to choose between showing the profile and finishing.
     */
    public PageType currentPage = PageType.PAGE_PROFILE;

    /**
     * showPage looks tags up by PageType ordinal, so this order has to follow the enum's
     * declaration order.
     */
    public static final String[] pageKeys = { "login", "register", "profile", "forgetPass", "edit" };
    public String loginNextUri, otpCode;
    /**
     * Set by a profile/addcredit link and consumed by the next showProfilePage call, which clears
     * it after passing it to the fragment.
     */
    public boolean addCreditRequested;
    public String addCreditNext;
    /**
     * String resource shown as a toast with the login page when positive; 0, the getInt default
     * when the extra is absent, shows nothing.
     */
    public int loginReasonResId;
    /**
     * Its ordinal plus one becomes the result code when a login finishes without a next URI.
     */
    public PendingAction loginReason = PendingAction.POR_NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // On recreation only the page is restored from saved state; the intent's data is still
        // read below, so a deep link is handled again.
        if (savedInstanceState != null) {
            currentPage = (PageType) savedInstanceState.getSerializable("initialPage");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                currentPage = (PageType) extras.getSerializable("initialProfilePage");
                loginReasonResId = extras.getInt("loginReasonResId");
                loginNextUri = extras.getString("loginNextUri");
                // A deep link's extras (a browser's, say) carry no reason: the default stays.
                if (extras.containsKey("loginReason"))
                    loginReason = (PendingAction) extras.get("loginReason");
            }
        }

        // check if launched from a deep link
        Uri loginUri = getIntent().getData();
        // Labelled so the token-saving branch can leave the whole link block with break deepLink.
        deepLink:
        if (loginUri != null) {
            String host = loginUri.getHost();
            String path = loginUri.getPath();
            if (host.equals("login")) {
                currentPage = PageType.PAGE_LOGIN;
            } else if (host.equals("profile")) {
                currentPage = PageType.PAGE_PROFILE;
                if (path.contains("/addcredit")) {
                    addCreditRequested = true;
                    addCreditNext = loginUri.getQueryParameter("next");
                } else if (loginUri.getQueryParameter("id") != null) {
                    AccountUtils.saveUserToken(this, loginUri.getQueryParameter("id"),
                                               loginUri.getQueryParameter("token"));
                    // POR_SHOW_LOGIN's ordinal plus one, the same encoding onSuccess uses for
                    // loginReason.
                    setResult(PendingAction.POR_SHOW_LOGIN.ordinal() + 1);
                    finish();
                    // skip the rest of the link handling, the page below is still shown
                    break deepLink;
                }
            } else if (host.equals("otp")) {
                currentPage = PageType.PAGE_LOGIN;
                otpCode = loginUri.getLastPathSegment();
            } else if (host.equals("register")) {
                currentPage = PageType.PAGE_REGISTER;
            } else if (host.equals("player.example") && path.equals("/otp/")) {
                currentPage = PageType.PAGE_LOGIN;
                otpCode = loginUri.getQueryParameter("otp");
            }
            // Checked after the host chain, so an fsub path on any host also lands on the profile
            // page; the Handler posts OpenPurchaseTask to this thread's looper, so it runs after
            // onCreate returns.
            if (host.equals("fsub") || (path != null && path.equals("/fsub"))) {
                currentPage = PageType.PAGE_PROFILE;
                Handler handle = new Handler();
                handle.post(new OpenPurchaseTask(this));
            }
        }

        // Register links land on the login page with PAGE_LOGIN as the return page. A profile
        // request without a stored login shows login but keeps PAGE_PROFILE, so a successful login
        // goes on to the profile.
        switch (currentPage) {
        case PAGE_REGISTER:
        case PAGE_LOGIN:
            showLoginPage(PageType.PAGE_LOGIN);
            break;
        case PAGE_PROFILE:
            if (AccountUtils.isLoggedIn(this))
                showProfilePage();
            else
                showLoginPage(PageType.PAGE_PROFILE);
            break;
        }
    }

    /**
     * page becomes currentPage while pageType picks the tag. A fragment already registered under
     * that tag replaces the fresh one passed in, so any arguments set on the fresh one are
     * dropped.
     */
    public final void showPage(PageType page, PageType pageType, BaseLoginFragment fragment, String title,
            int enterAnimation, int exitAnimation) {
        currentPage = page;

        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseLoginFragment fragLogin = (BaseLoginFragment) fragmentManager.findFragmentByTag(pageKeys[pageType.ordinal()]);
        if (fragLogin != null)
            fragment = fragLogin;

        try {
            // The listener is set before the fragment is attached; any exception in the
            // transaction is only printed.
            fragment.listener = this;

            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnimation, exitAnimation, 0, 0);
            transaction.replace(R.id.container, fragment, pageKeys[pageType.ordinal()]);
            transaction.commit();

            setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putSerializable("initialPage", currentPage);
    }

    @Override
    public void removeProfile() {
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences pfs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing stored id or token is sent as "0".
        params.put("user", pfs.getString("id", "0"));
        params.put("token", pfs.getString("_token", "0"));
        params.put("delete", "1");
        // Request code 5 is shared with saveProfile, so a successful delete also leads to
        // showProfilePage in onSuccess, and onLoginRequired with code 5 finishes the activity.
        new ProfileRequest(this, params, 5, this, true).request("ProfileUtils");
    }

    @Override
    public void saveProfile(String name, int birthYear, boolean isMale) {
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences pfs = getSharedPreferences("user", Context.MODE_PRIVATE);
        params.put("user", pfs.getString("id", "0"));
        params.put("token", pfs.getString("_token", "0"));
        params.put("name", name);
        params.put("birthyear", String.valueOf(birthYear));
        // Gender is sent as 1 for male and 2 otherwise.
        params.put("gender", isMale ? "1" : "2");
        ProfileRequest req = new ProfileRequest(this, params, 5, this, true);
        req.request("ProfileUtils");
    }

    @Override
    public void onLoginSucceeded() {
        AppUtils.loadUserProfile(this, this, VisorUtils.getAppInstallId(this), null, false);
    }

    @Override
    public void showEditPage() {
        // Keeps PAGE_PROFILE as the current page, so a later login success shows the profile
        // rather than finishing.
        showPage(PageType.PAGE_PROFILE, PageType.PAGE_EDIT, new ProfileEditFragment(),
                 getString(R.string.profile_edit_title), R.anim.slide_from_right, R.anim.push_to_left);
    }

    @Override
    public void logOut() {
        // Code 6 is the one onLoginRequired answers by clearing the cache and restarting the app.
        new ProfileRequest(this, AccountUtils.getUserAndToken(this, null), 6, this, true).request("ProfileUtils");
    }

    /**
     * Shows the profile page
     */
    @Override
    public void showProfilePage() {
        // Hides the keyboard left open by the login or edit form before the swap.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        BaseLoginFragment frgProfile = new ProfileFragment();
        // Only the first profile page shown after an add-credit link gets the flag.
        if (addCreditRequested) {
            addCreditRequested = false;

            Bundle args = new Bundle();
            args.putBoolean("initialProfileAddCredit", true);
            frgProfile.setArguments(args);
        }
        showPage(PageType.PAGE_PROFILE, PageType.PAGE_PROFILE, frgProfile, getString(R.string.title_profile),
                 R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Shows the login page
     */
    @Override
    public void showLoginPage(PageType returnPage) {
        BaseLoginFragment frgLogin = new OtpLoginFragment();
        Bundle args = new Bundle();
        // otpCode may be null; the key is put either way.
        args.putString("initialOtp", otpCode);
        frgLogin.setArguments(args);
        showPage(returnPage, PageType.PAGE_LOGIN, frgLogin, getString(R.string.profile_login_title),
                 R.anim.slide_from_left, R.anim.push_to_right);
        // The toast appears each time the login page is shown, because loginReasonResId is not
        // reset here.
        if (loginReasonResId > 0) {
            showToast(loginReasonResId, 0, BetterActivity.ToastType.TOAST_INFO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case 100:
            if (resultCode == Activity.RESULT_OK) {
                addCreditRequested = false;
                Intent intent = getIntent();
                intent.putExtra("initialProfilePage", PageType.PAGE_PROFILE);
                Uri uri = null;
                if (addCreditNext != null && addCreditNext.equals("fsub"))
                    uri = Uri.parse("player://fsub");
                // A null value clears the earlier link, so the add-credit link is not handled a
                // second time.
                intent.setData(uri);
                setIntent(intent);
                // recreate supplies saved state, so onCreate takes currentPage from it rather than
                // from the new extra; the new data still drives the link handling.
                recreate();
            }
            break;
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject result) {
        // Codes 0 (sign-up), 1 and 7 (login), 4 and 5 are handled; any other code does nothing.
        switch (requestCode) {
        case 0:
            try {
                showLoginPage(PageType.PAGE_LOGIN);

                Bundle bundle = new Bundle();
                bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, true);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:
        case 7:
            // This is login request
            try {
                AccountUtils.saveUserInfo(this, result, true);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "Example_Account");
                bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, true);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                // If login was opened for the profile page, the profile is shown in place.
                // Otherwise the activity closes, either after opening loginNextUri or with
                // loginReason's ordinal plus one as the result; for example, ordinal 2 gives
                // result 3.
                if (currentPage == PageType.PAGE_PROFILE) {
                    showProfilePage();
                } else {
                    if (loginNextUri != null && !loginNextUri.isEmpty()) {
                        VisorUtils.openUrl(this, loginNextUri, null);
                    } else {
                        setResult(loginReason.ordinal() + 1);
                    }
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 4:
            try {
                showLoginPage(PageType.PAGE_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 5:
            try {
                showProfilePage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public boolean onError(int requestId, boolean liveError) {
        // Only codes 0 and 1 log a failed sign-up or login event; other codes, 7 included, log
        // nothing.
        switch (requestId) {
        case 0:
            Bundle bundle = new Bundle();
            bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, false);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            break;

        case 1:
            bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, "Example_Account");
            bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, false);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            break;
        }
        return false;
    }

    @Override
    public boolean canRetry() {
        return false;
    }

    @Override
    public void onLoginRequired(int requestCode) {
        // Code 6 comes from logOut and also clears the request cache; code 5, from a profile save
        // or delete, closes the screen; any other code returns to the login page.
        if (requestCode == 6) {
            BaseApiRequest.clearCache(this);
            // restart the app through ProcessPhoenix with the default launch activity
            ProcessPhoenix.triggerRebirth(this, getPackageManager().getLaunchIntentForPackage(getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else if (requestCode == 5)
            finish();
        else
            showLoginPage(PageType.PAGE_LOGIN);
    }

    @Override
    public void onStop() {
        // Cancels the requests tagged with BetterActivity.requestTag each time the screen stops.
        BaseApiRequest.cancelRequests(this, BetterActivity.requestTag);
        super.onStop();
    }
}
