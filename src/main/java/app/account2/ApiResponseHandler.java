/*
 * Turns one API call into callbacks. fetch shows the loading state and sends
 * ENDPOINTS[methodIndex] with the stored params through ApiClient, registering this object as both
 * the success and the error listener. onResponse parses the body as JSON, shows any non-empty msg
 * as a toast, clears user info when needlogin is present, and calls onSuccess or onError from the
 * status field. onErrorResponse sends offline failures to handleOffline and every other error
 * through showNullResponseToast, so the callback can handle it before the default toast. Both
 * listener paths hide the loading state first.
 */
package app.account2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JSON to request responses.
 *
 */
public class ApiResponseHandler extends BaseApiRequest implements Response.Listener, Response.ErrorListener {

    /**
     * The request code is an index into this array, so inserting an entry in the middle shifts
     * every later code; 0 is getallcats, 1 getproducts, and several payment names sit at two
     * adjacent indices, so two codes reach the same endpoint.
     */
    public static final String[] ENDPOINTS = new String[]{
            "getallcats",
            "getproducts",
            "getproduct",
            "gethome",
            "getproviders",
            "getprovider",
            "getintro",
            "getiptvchannels",
            "getgenres",
            "getpersons",
            "getperson",
            "sendpersonlike",
            "getpersonphotos",
            "getcomments",
            "getrates",
            "sendcomment",
            "sendcommentrate",
            "sendcommentreport",
            "getpaymentmethods",
            "googlepay",
            "googlepay",
            "bazaarpay",
            "bazaarpay",
            "jhubpay",
            "jhubpay",
            "getconductor",
            "getsubscriptions",
            "getusersubs",
            "sendproductfavorite/add",
            "sendproductfavorite/delete",
            "getiabproducts",
            "myketpay",
            "myketpay",
            "tcipay",
            "tcipay",
            "gettransactions",
            "iranappspay",
            "iranappspay",
            "giftpay",
            "getiribarchive",
            "getadbanner",
            "getproductphotos",
            "sendproductreport",
    };

    /**
     * Every method receives the request code the handler was built with, so one callback can serve
     * several requests.
     */
    public interface ApiCallback {
        // Returns true if the offline state was handled.
        boolean handleOffline(int requestCode);

        void onSuccess(int requestCode, JSONObject response);

        /**
         * Called with requestFailed true for null, unparseable or failed responses, where
         * returning false lets the default toast appear; called with false when the server sent a
         * false status, and then the return value is not used.
         */
        boolean onError(int requestCode, boolean requestFailed);
    }

    public ApiCallback callback;

    public ApiResponseHandler(Context context,
                       Map<String, String> params,
                       int requestCode,
                       ApiCallback callback,
                       boolean showProgress) {
        super(context, params, requestCode, showProgress);
        this.callback = callback;
    }

    /**
     * Uses a loading view instead of a dialog: showProgress is forced false, so showLoading and
     * hideLoading only toggle this view's visibility.
     */
    public ApiResponseHandler(Context context,
                       Map<String, String> params,
                       int requestCode,
                       ApiCallback callback,
                       View loadingView) {
        super(context, params, requestCode, false);
        this.loadingView = new WeakReference<>(loadingView);
        this.callback = callback;
    }

    @Override
    public String getLoadingMessage() {
        return contextRef.get().getString(R.string.toast_please_wait);
    }

    @Override
    public void showNullResponseToast() {
        // Null or unparseable responses reach onError with requestFailed true.
        if (!callback.onError(methodIndex, true))
            super.showNullResponseToast();
    }

    // Response listener callback.
    @Override
    public void onResponse(Object response) {
        hideLoading();
        try {
            if (response == null) {
                showNullResponseToast();
                return;
            }
            // The body is the String produced by CachedStringRequest; text that is not a JSON
            // object throws JSONException and ends in showNullResponseToast.
            JSONObject json = new JSONObject((String) response);
            // Show some text ...
            if (json.has("msg")) {
                String msg = json.getString("msg");
                if (!msg.isEmpty())
                    BetterActivity.showCustomToast(contextRef.get(), R.layout.toast,
                            R.id.toast_text, msg, Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_INFO,
                            0);
            }
            // Delete user info if response requires it.
            if (json.has("needlogin")) {
                // needlogin is checked only for presence, so any value, even false, deletes the
                // stored user info.
                AccountUtils.deleteUserInfo(contextRef.get());
            }
            // getBoolean throws JSONException when status is absent, so a body without it also
            // takes the null-response path.
            if (json.getBoolean("status"))
                callback.onSuccess(methodIndex, json);
            else
                callback.onError(methodIndex, false);
        } catch (JSONException e) {
            e.printStackTrace();
            showNullResponseToast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetch(String tag, boolean useCache, int cacheMins) {
        showLoading();
        // sendRequest adds its version and flavor keys to this same params map, so a later fetch
        // on this handler sends them again.
        ApiClient.getInstance(contextRef.get()).sendRequest(ENDPOINTS[methodIndex], params, tag, useCache, cacheMins, this, this);
    }

    // Error listener callback.
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoading();
        if (error instanceof NetworkError) {
            // Only a NetworkError while the device reports no connection takes the offline path.
            // Everything else is reported as a null response.
            if (!VisorUtils.isNetworkConnected(contextRef.get())) {
                if (!callback.handleOffline(methodIndex))
                    super.showNoInternetToast();
                return;
            }
        }
        showNullResponseToast();
    }

}
