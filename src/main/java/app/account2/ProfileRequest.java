/*
 * Sends one account API call chosen by methodIndex and turns the reply into callback calls and
 * toasts. The index picks both the endpoint name and the loading text from two parallel arrays.
 * request() shows loading, then hands the call to ApiClient with this object as both listeners. A
 * reply is parsed as JSON: an optional msg is toasted, status picks onSuccess or onError, and
 * needlogin clears the saved user info and then calls onLoginRequired. Failed or unreadable
 * replies go through showNullResponseToast, which asks the callback before falling back to the
 * base toast.
 */
package app.account2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.yrajabi.BetterActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends BaseApiRequest implements Response.Listener, Response.ErrorListener {
    public interface ProfileCallback {

        /**
         * called when the api request completed with a successful status
         */
        void onSuccess(int methodIndex, JSONObject response);

        /**
         * called when the request has failed
         * @param isNetworkError true if there is a networkError
         * @return whether this method handles the error. if not, the request shows
         * a toast error instead
         */
        boolean onError(int methodIndex, boolean isNetworkError);

        /**
         * Called after the saved user info has been deleted, when a reply carries needlogin true;
         * it runs after onSuccess or onError for that same reply.
         */
        void onLoginRequired(int methodIndex);

        /**
         * Returning true keeps onErrorResponse from showing the no-internet toast when the device
         * is offline.
         */
        boolean canRetry();
    }

    /**
     * Indexed by methodIndex, in the same order as messages: index 0 is register and 7 is login2.
     * Any index outside 0 to 7 throws ArrayIndexOutOfBoundsException when used.
     */
    public static final String[] endpoints = {
            "register",
            "login",
            "getprofile",
            "changepass",
            "forgotpass",
            "editprofile",
            "logout",
            "login2",
    };
    /**
     * Loading text for the endpoint at the same index. A new endpoint needs an entry here too, or
     * getLoadingMessage goes out of bounds.
     */
    public static final int[] messages = {
            R.string.profile_dialog_registering,
            R.string.profile_dialog_logging_in,
            R.string.profile_dialog_getting_profile,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.toast_please_wait,
            R.string.profile_dialog_logging_out,
            R.string.profile_dialog_logging_in,
    };
    /**
     * Read on every reply path without a null check, so a callback must be supplied.
     */
    public ProfileCallback callback;

    @Override
    public String getLoadingMessage() {
        return contextRef.get().getString(messages[methodIndex]);
    }

    @Override
    public void showNullResponseToast() {
        // Every failure routed here reaches the callback with isNetworkError true, including a
        // null reply or one that is not valid JSON.
        if (!callback.onError(methodIndex, true))
            super.showNullResponseToast();
    }

    @Override
    public void onResponse(Object response) {
        hideLoading();
        try {
            if (response == null) {
                showNullResponseToast();
            } else {
                JSONObject responseJson = new JSONObject((String) response);
                // suppressToast hides the server message for every reply, successful or not.
                if (!suppressToast && responseJson.has("msg")) {
                    String message = responseJson.getString("msg");
                    BetterActivity.showCustomToast(contextRef.get(), R.layout.toast, R.id.toast_text, message, Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_INFO, 0);
                }
                // getBoolean throws JSONException when status is absent, which lands in the
                // null-response path below. The boolean returned by onError is not used here, so
                // no fallback toast follows a false status.
                if (responseJson.getBoolean("status")) {
                    callback.onSuccess(methodIndex, responseJson);
                } else
                    callback.onError(methodIndex, false);
                if (responseJson.optBoolean("needlogin")) {
                    AccountUtils.deleteUserInfo(contextRef.get());
                    callback.onLoginRequired(methodIndex);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing status field is handled the same way as a missing reply.
            showNullResponseToast();
        } catch (Exception e) {
            // Any other exception is only logged, including one thrown inside a callback or a
            // reply that is not a String.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoading();
        // Only a NetworkError while the device is offline takes the no-internet path. Its toast is
        // skipped when the callback can retry.
        if (!(error instanceof NetworkError) || VisorUtils.isNetworkConnected(contextRef.get())) {
            showNullResponseToast();
        } else if (!callback.canRetry()) {
            super.showNoInternetToast();
        }
    }

    /**
     * showProgress is passed straight to the base constructor.
     */
    public ProfileRequest(Context context, Map<String, String> params, int methodIndex, ProfileCallback callback, boolean showProgress) {
        super(context, params, methodIndex, showProgress);
        this.callback = callback;
    }

    /**
     * Passes false for showProgress and keeps loadingView in a WeakReference instead;
     * suppressSuccessToast becomes suppressToast.
     */
    public ProfileRequest(Context context, Map<String, String> params, int methodIndex, ProfileCallback callback, View loadingView, boolean suppressSuccessToast) {
        super(context, params, methodIndex, false);
        this.loadingView = new WeakReference<>(loadingView);
        this.suppressToast = suppressSuccessToast;
        this.callback = callback;
    }

    public void request(String tag) {
        showLoading();
        // The two trailing this arguments register onResponse and onErrorResponse; the tag is
        // passed through unchanged.
        ApiClient.getInstance(contextRef.get()).sendRequest(endpoints[methodIndex], params, tag, false, 0, this, this);
    }
}
