/*
 * Sends account API calls over Volley and turns each JSON reply into a success or failure
 * callback. The method index, kept by the base helper, picks both the endpoint and the progress
 * message, so the two arrays must stay in the same order. sendRequest shows progress and queues
 * the call with this object as both listener and error listener. The callbacks hide progress, then
 * read the "status" flag or sort the error, and report through the listener cast to
 * OtpLoginFragment.
 */
package app.account;

import android.content.Context;
import android.widget.Toast;

import com.welmenex.R;
import com.welmenex.account.AccountUtils;

import network.cache.NetworkRequestHelper;
import network.cache.RequestManager;
import app.login.OtpLoginFragment;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest extends NetworkRequestHelper implements Response.Listener, Response.ErrorListener {

    /**
     * Indexed by method, so method 1 calls login.php; a method outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException in sendRequest.
     */
    public static final String[] endpoints = {
            "register.php",
            "login.php",
            "getprofile.php",
            "changepass.php",
            "forgotpass.php",
            "editprofile.php",
            "logout.php",
            "requestotp.php",
            "submitotp.php",
    };

    /**
     * Parallel to endpoints with one entry per method; all nine entries are the same please-wait
     * string.
     */
    public static final int[] messageIds = {
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
    };

    public AccountListener listener;

    public AccountRequest(Context context,
                          Map<String, String> requestParams,
                          int method,
                          AccountListener listener,
                          boolean suppressToast) {

        super(context, requestParams, method, suppressToast);
        this.listener = listener;
    }

    @Override
    public String getProgressMessage() {
        return contextRef.get().getString(messageIds[method]);
    }

    @Override
    public void showNullResponseError() {
        ((OtpLoginFragment) listener).onOtpFailed(method, true);
        super.showNullResponseError();
    }

    @Override
    public void onResponse(final Object response) {
        hideProgress();
        try {
            if (response == null) {
                showNullResponseError();
                return;
            }

            // A response that is not a String throws ClassCastException, which the generic catch
            // only logs, so the listener gets no callback.
            final JSONObject root = new JSONObject((String) response);

            // The toast shows whenever "msg" is present, even when it is empty, unless
            // suppressToast is set.
            if (!suppressToast && root.has("msg")) {
                final String msg = root.getString("msg");
                Toast.makeText(contextRef.get(), msg, Toast.LENGTH_LONG).show();
            }

            // A missing or non-boolean "status" throws JSONException, which leads to
            // showNullResponseError and so to onOtpFailed with isNetworkError true.
            final boolean isSucceeded = root.getBoolean("status");

            if (isSucceeded) {
                ((OtpLoginFragment) listener).onOtpSucceeded(method, root);
            } else {
                // A failed reply flagged "needlogin" clears the stored user before the failure
                // callback runs.
                if (root.optBoolean("needlogin")) {
                    AccountUtils.deleteUserInfo(contextRef.get());
                }

                ((OtpLoginFragment) listener).onOtpFailed(method, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNullResponseError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();

        // A timeout sends the fragment back to its login page and shows the no-internet message;
        // any other Volley error is handled like an unusable reply.
        if (error instanceof TimeoutError) {
            OtpLoginFragment fragment = (OtpLoginFragment) listener;
            fragment.showPage(fragment.loginPage);
            super.showNoInternetError();
        } else {
            showNullResponseError();
        }
    }

    public void sendRequest(String body) {
        showProgress();

        // The endpoint name is placed into the base URL's %s, and the body is passed with caching
        // off and zero expiry.
        RequestManager
                .getInstance(contextRef.get())
                .addRequest("https://account.example/api/%s", endpoints[method], params, body, false, 0, this, this);
    }

    /**
     * Callbacks reach the listener through the OtpLoginFragment cast.
     */
    public interface AccountListener {
        boolean onOtpFailed(int method, boolean isNetworkError);

        void onOtpSucceeded(int method, JSONObject response);
    }
}
