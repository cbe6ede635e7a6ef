/*
 * Runs a one-time-code login across three pages in a view flipper: phone entry, email entry and
 * code entry. Submitting a valid phone number or email stores it in the "loginOtp" preferences,
 * along with the chosen mode and the request time, and asks AccountUtils for a code. The reply
 * arrives through onOtpSucceeded or onOtpFailed, which move between pages and log analytics
 * events. Typing four digits on the code page submits them with the stored address, and a
 * successful reply saves the user info and calls the listener. showPage records the current page
 * in the same preferences, so a recreated view reopens it, and on the code page it starts the
 * resend countdown.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.account.AccountInfo;
import app.account.AccountRequest;

import org.json.JSONObject;

/**
 * Acts as the click listener for its tabs, submit buttons and resend button, and as the callback
 * target for the account requests it starts.
 */
public class OtpLoginFragment extends BaseLoginFragment implements View.OnClickListener, AccountRequest.AccountListener {
    /**
     * Ordinal of the phone page, passed as the default when onCreateView reads the stored page
     * back.
     */
    public static final int INITIAL_PAGE = LoginPage.LOGIN_PAGE_PHONE.ordinal();
    public CircularProgressButton phoneSubmitButton;
    public CircularProgressButton emailSubmitButton;
    public TextView emailTab;
    public TextView phoneTab;
    public ViewFlipper pageFlipper;
    public EditText pinCodeEdit;
    public ProgressWheel pinCodeProgress;
    public EditText emailEdit;
    public EditText phoneEdit;
    /**
     * Which address kind the flow is using. showPage sets it for the phone and email pages, and
     * the code watcher sets it from the stored mode. Its constant name is logged as the analytics
     * method.
     */
    public LoginMode loginMode;
    /**
     * Filled from the "initialOtp" argument in onCreate. A value of four or more characters leads
     * to restoreInitialPage, where "phone" or "email" picks that entry page and anything else is
     * treated as a code to prefill.
     */
    public String initialOtp;
    /**
     * Countdown that keeps the resend button disabled; replaced each time the code page is shown
     * and cancelled on successful login and in onDestroy.
     */
    public CountDownTimer resendTimer;
    public AppCompatButton resendButton;
    /**
     * Page currently shown; stopLoading uses it to pick which submit button to revert, and a
     * failed code request returns to it.
     */
    public LoginPage loginPage;

    /**
     * Starts on the phone page in phone mode until onCreateView chooses the real page.
     */
    public OtpLoginFragment() {
        this.loginMode = LoginMode.LOGIN_MODE_PHONE;
        this.loginPage = LoginPage.LOGIN_PAGE_PHONE;
    }

    /**
     * Handles a failed account request, ignoring replies that arrive once the fragment has left
     * its activity. For code 7, the code request, it stops the button spinner and reshows the
     * current entry page. For code 8, the code submission, it shows the code page again, which
     * clears the field and restarts the countdown. Both cases log an event with success=false.
     */
    @Override
    public boolean onOtpFailed(int requestCode, boolean isNetworkError) {
        if (getActivity() != null && isAdded()) {
            if (requestCode == 7) {
                stopLoading();
                showPage(loginPage);
                FirebaseAnalytics firebaseAnalytics = getTracker();
                String method = loginMode.name();
                Bundle bundle = new Bundle();
                bundle.putString("method", method);
                bundle.putBoolean("success", false);
                firebaseAnalytics.logEvent("RequestOtp", bundle);
            } else if (requestCode == 8) {
                showPage(LoginPage.LOGIN_PAGE_PINCODE);
                FirebaseAnalytics firebaseAnalytics = getTracker();
                String method = loginMode.name();
                Bundle bundle = new Bundle();
                bundle.putString("method", method);
                bundle.putBoolean("success", false);
                firebaseAnalytics.logEvent("LoginOtp", bundle);
            }
        }
        return false;
    }

    /**
     * For code 7 a code was sent, so the code page opens with its countdown. For code 8 the login
     * is complete: the timer stops, the returned user info is saved and the listener is told. Both
     * log success=true.
     */
    @Override
    public void onOtpSucceeded(int requestCode, JSONObject userInfo) {
        // As on failure, a reply after the fragment has left its activity is dropped.
        if (getActivity() == null || !isAdded())
            return;
        if (requestCode == 7) {
            stopLoading();
            showPage(LoginPage.LOGIN_PAGE_PINCODE);
            FirebaseAnalytics firebaseAnalytics = getTracker();
            String method = loginMode.name();
            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            bundle.putBoolean("success", true);
            firebaseAnalytics.logEvent("RequestOtp", bundle);
        } else if (requestCode == 8) {
            // Stops the countdown so its ticks no longer update the resend button once the login
            // completes.
            resendTimer.cancel();
            AccountUtils.saveUserInfo(requireContext(), userInfo, false);
            FirebaseAnalytics firebaseAnalytics = getTracker();
            String method = loginMode.name();
            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            bundle.putBoolean("success", true);
            firebaseAnalytics.logEvent("LoginOtp", bundle);
            // Runs after the user info is saved, so whatever the listener does next can rely on
            // the saved account.
            listener.onLoginSucceeded();
        }
    }

    /**
     * Routes clicks by view id: the tabs switch entry pages, the resend button returns to an entry
     * page, and each submit button validates its input before requesting a code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_by_email:
                showPage(LoginPage.LOGIN_PAGE_EMAIL);
                break;
            case R.id.login_by_phone:
                showPage(LoginPage.LOGIN_PAGE_PHONE);
                break;
            // Resend does not request a code directly; it returns to the entry page of the current
            // mode, where a new request can be submitted.
            case R.id.login_pincode_resend_countdown:
                if (loginMode == LoginMode.LOGIN_MODE_PHONE) {
                    showPage(LoginPage.LOGIN_PAGE_PHONE);
                } else if (loginMode == LoginMode.LOGIN_MODE_EMAIL) {
                    showPage(LoginPage.LOGIN_PAGE_EMAIL);
                }
                break;
            case R.id.login_submit_email_btn: {
                // Spaces are stripped in the field itself, so the user sees the exact address that
                // is validated and sent.
                emailEdit.setText(emailEdit.getText().toString().replace(" ", ""));
                String emailAddress = emailEdit.getText().toString();
                // An invalid address only sets an error on the field; no animation or request
                // starts.
                if (emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    emailSubmitButton.startAnimation();
                    requestOtp("email", emailAddress, "", emailAddress);
                } else {
                    emailEdit.setError(getString(R.string.error_email_address_not_valid));
                }
                break;
            }
            case R.id.login_submit_phone_btn: {
                String phoneNumber = phoneEdit.getText().toString();
                // Only the prefix and the length are checked: exactly 11 characters starting with
                // "09" pass, while "0912" fails on length.
                if (phoneNumber.startsWith("09") && phoneNumber.length() == 11) {
                    phoneSubmitButton.startAnimation();
                    // The mode string "mobile" is also the preferences key the number is stored
                    // under; the email branch passes "email" the same way, and the code watcher
                    // reads these keys back.
                    requestOtp("mobile", phoneNumber, phoneNumber, "");
                } else {
                    phoneEdit.setError(getText(R.string.error_phone_not_valid));
                }
                break;
            }
        }
    }

    /**
     * Binds views and listeners, then chooses the first page. An initialOtp of four or more
     * characters reopens through a delayed restoreInitialPage. Otherwise the fields are prefilled
     * from stored or account values, and the stored page, or a default based on country, is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_otp, container, false);
        // Needed for onCreateOptionsMenu to be called and add the help item.
        setHasOptionsMenu(true);
        phoneSubmitButton = rootView.findViewById(R.id.login_submit_phone_btn);
        emailSubmitButton = rootView.findViewById(R.id.login_submit_email_btn);
        emailTab = rootView.findViewById(R.id.login_by_email);
        phoneTab = rootView.findViewById(R.id.login_by_phone);
        phoneSubmitButton.setOnClickListener(this);
        emailSubmitButton.setOnClickListener(this);
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        pageFlipper = rootView.findViewById(R.id.login_otp_layout_flipper);
        pageFlipper.setInAnimation(getContext(), R.anim.slide_from_left);
        pageFlipper.setOutAnimation(getContext(), R.anim.push_to_right);
        pinCodeEdit = rootView.findViewById(R.id.login_pincode_edit);
        pinCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit the code as soon as all four digits are entered.
                if (editable.length() == 4) {
                    pinCodeProgress.setVisibility(View.VISIBLE);
                    // Mode and address come from the values requestOtp saved, not from the entry
                    // fields, so the code is checked against the address it was sent to.
                    SharedPreferences preferences = requireContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                    // Removing the saved page means a view recreated after submission falls back
                    // to the default page choice, unless a later showPage writes the key again.
                    preferences.edit().remove("loginPage").apply();
                    // With no stored mode, the default "mobile" selects the phone branch.
                    if (preferences.getString("loginMode", "mobile").equals("mobile")) {
                        loginMode = LoginMode.LOGIN_MODE_PHONE;
                        // The phone branch sends the stored number with an empty email, and the
                        // email branch mirrors this; both also send the typed code and the app
                        // install id.
                        AccountUtils.submitOtp(getContext(), "streamapp.example", "اپ نمونه", "StreamApp", "acme", OtpLoginFragment.this, preferences.getString("mobile", ""), "", pinCodeEdit.getText().toString(), VisorUtils.getAppInstallId(getContext()), false);
                    } else {
                        loginMode = LoginMode.LOGIN_MODE_EMAIL;
                        AccountUtils.submitOtp(getContext(), "streamapp.example", "اپ نمونه", "StreamApp", "acme", OtpLoginFragment.this, "", preferences.getString("email", ""), pinCodeEdit.getText().toString(), VisorUtils.getAppInstallId(getContext()), false);
                    }
                }
            }
        });
        pinCodeProgress = rootView.findViewById(R.id.login_pincode_progress);
        phoneEdit = rootView.findViewById(R.id.login_phonenumber_edit);
        emailEdit = rootView.findViewById(R.id.login_email_edit);
        // Numbers and addresses are laid out left to right, even under a right-to-left locale.
        phoneEdit.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        emailEdit.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        resendButton = rootView.findViewById(R.id.login_pincode_resend_countdown);
        resendButton.setOnClickListener(this);
        // Four or more characters means a code or a "phone"/"email" choice was passed in, and the
        // page is restored 500 ms later through a posted task.
        if (initialOtp.length() >= 4) {
            new Handler().postDelayed(new InitialPageTask(this), 500);
        } else {
            SharedPreferences preferences = requireContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
            String emailAddress = preferences.getString("email", "");
            String phoneNumber = preferences.getString("mobile", "");
            AccountInfo userInfo = AccountUtils.getUserInfo(requireContext());
            // Prefill prefers the address saved by the last request, then the account's own; a
            // value of four characters or fewer counts as absent.
            if (emailAddress.length() > 4) {
                emailEdit.setText(emailAddress);
            } else if (userInfo.email.length() > 4) {
                emailEdit.setText(userInfo.email);
            }
            // A phone number is reused only at exactly 11 characters, matching the submit check;
            // otherwise the field starts with "09" and the cursor is moved to its end.
            if (phoneNumber.length() == 11) {
                phoneEdit.setText(phoneNumber);
            } else if (userInfo.mobile.length() == 11) {
                phoneEdit.setText(userInfo.mobile);
            } else {
                phoneEdit.setText("09");
            }
            phoneEdit.setSelection(phoneEdit.length());
            // A stored page ordinal reopens the page the user was on; for example, 2 reopens the
            // code page and its countdown.
            if (preferences.contains("loginPage")) {
                showPage(LoginPage.values()[preferences.getInt("loginPage", OtpLoginFragment.INITIAL_PAGE)]);
            } else {
                // Without a stored page, the country code "IR" picks the phone page and any other
                // code, including the "US" fallback, picks email. The mode is placed in initialOtp
                // so that restoreInitialPage reads it.
                String countryCode = VisorUtils.getCountryCode(getContext(), "US");
                String mode = countryCode.equals("IR") ? "phone" : "email";
                initialOtp = mode;
                restoreInitialPage();
            }
        }
        return rootView;
    }

    /**
     * Switches the flipper to a page and sets the matching mode; children 0, 1 and 2 are the
     * phone, email and code pages. The code page also clears its field, hides its spinner,
     * disables resend and counts down what remains of the 60 s window. Every call saves the page
     * ordinal, including for a page with no case here, which leaves the flipper as it was.
     */
    public final void showPage(LoginPage page) {
        loginPage = page;
        switch (page) {
            case LOGIN_PAGE_EMAIL:
                pageFlipper.setDisplayedChild(1);
                loginMode = LoginMode.LOGIN_MODE_EMAIL;
                break;
            case LOGIN_PAGE_PHONE:
                loginMode = LoginMode.LOGIN_MODE_PHONE;
                pageFlipper.setDisplayedChild(0);
                break;
            case LOGIN_PAGE_PINCODE:
                pageFlipper.setDisplayedChild(2);
                pinCodeProgress.setVisibility(View.INVISIBLE);
                resendButton.setEnabled(false);
                pinCodeEdit.setText("");
                SharedPreferences preferences = requireContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                // With no stored request time the default is now, which gives the full 60 s wait.
                long lastRequestTime = preferences.getLong("lastRequestTime", System.currentTimeMillis());
                // Resending is allowed 60 seconds after the last request.
                long remaining = 60000L - (System.currentTimeMillis() - lastRequestTime);
                // A request 20 s ago leaves 40000 ms. One made 75 s ago gives -15000, which is
                // clamped to 0, so the timer finishes at once and enables resend.
                if (remaining < 0) {
                    remaining = 0;
                }
                // Cancels the previous timer so an older countdown stops writing to the button.
                if (resendTimer != null)
                    resendTimer.cancel();
                resendTimer = new ResendCountDownTimer(this, remaining, 1000);
                resendTimer.start();
                pinCodeEdit.requestFocus();
                // Asks for the keyboard on the code field; if the service is unavailable, this
                // step is skipped.
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(pinCodeEdit, InputMethodManager.SHOW_IMPLICIT);
                }
        }
        // Written with apply, so the save is asynchronous; onCreateView reads this key to reopen
        // the page.
        requireContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE).edit().putInt("loginPage", loginPage.ordinal()).apply();
    }

    /**
     * Saves the address under the mode key and the mode under "loginMode", then asks for a code.
     * For example, mode "email" stores the address under "email" and sends it as the email
     * argument with an empty mobile.
     */
    public final void requestOtp(String mode, String address, String mobile, String email) {
        SharedPreferences preferences = requireContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mode, address).apply();
        editor.putString("loginMode", mode).apply();
        AccountUtils.requestOtp(getContext(), "streamapp.example", "اپ نمونه", "StreamApp", "acme", this, mobile, email, false);
        // Recorded after the request call; showPage measures the 60 s resend window from this
        // time.
        editor.putLong("lastRequestTime", System.currentTimeMillis()).apply();
    }

    /**
     * Leaves initialOtp as an empty string, not null, when there are no arguments or the key is
     * absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        initialOtp = "";
        if (args != null) {
            initialOtp = args.getString("initialOtp", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Also stops any running countdown, while the base class clears the listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * The help item opens a help page in WebActivity; other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_login_help) {
            WebActivity.start(getContext(), "https://streamapp.example/account_faq.html", false, false);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Reverts the spinner on the submit button of the current entry page; on the code page neither
     * button changes.
     */
    public final void stopLoading() {
        if (loginPage == LoginPage.LOGIN_PAGE_EMAIL) {
            emailSubmitButton.revertAnimation();
        } else if (loginPage == LoginPage.LOGIN_PAGE_PHONE) {
            phoneSubmitButton.revertAnimation();
        }

    }

    /**
     * Treats "phone" and "email" as page choices and any other value as a code.
     */
    public final void restoreInitialPage() {
        if (initialOtp.equals("phone")) {
            showPage(LoginPage.LOGIN_PAGE_PHONE);
        } else if (initialOtp.equals("email")) {
            showPage(LoginPage.LOGIN_PAGE_EMAIL);
        } else {
            showPage(LoginPage.LOGIN_PAGE_PINCODE);
            // Must follow showPage, which clears the field; a four-character code written here
            // triggers the watcher's automatic submission.
            pinCodeEdit.setText(initialOtp);
        }
    }

    /**
     * Ordinals are saved under "loginPage" and read back through values(), so reordering the
     * constants changes which page a saved value reopens.
     */
    public enum LoginPage {
        LOGIN_PAGE_PHONE,
        LOGIN_PAGE_EMAIL,
        LOGIN_PAGE_PINCODE,
        LOGIN_PAGE_GUEST
    }

    /**
     * The constant names are sent as the analytics "method" value.
     */
    public enum LoginMode {
        LOGIN_MODE_PHONE,
        LOGIN_MODE_EMAIL,
        LOGIN_MODE_GUEST
    }
}
