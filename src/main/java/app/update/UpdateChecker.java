/*
 * Sends calls to the core API over Volley and passes the results to an UpdateListener. method
 * selects the endpoint. sendRequest shows progress and queues the call with a tag, a caching flag
 * and an expiry. The callbacks hide progress before checking the reply. Each failure goes first to
 * listener.handleFailure, and the base class's generic error appears only when the listener
 * declines it.
 */
package app.update;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.R;

import network.cache.NetworkRequestHelper;
import network.cache.RequestManager;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends NetworkRequestHelper implements Response.Listener, Response.ErrorListener {

    public static final String[] endpoints = {
            "installations/add",
            "getversiondetail",
    };

    public UpdateListener listener;

    public UpdateChecker(Context context,
                         Map<String, String> requestParams,
                         int method,
                         UpdateListener listener,
                         View loadingView,
                         boolean suppressToast) {

        // Passes false to the base and then stores the caller's suppressToast itself. The view
        // reference starts empty, so no loading view is tied to this request.
        super(context, requestParams, method, false);
        viewRef = new WeakReference<>(null);
        this.suppressToast = suppressToast;
        this.listener = listener;

    }

    @Override
    public void onResponse(final Object response) {
        hideProgress();
        try {
            if (response == null) {
                showNullResponseError();
                return;
            }

            final JSONObject root = new JSONObject((String) response);

            if (!suppressToast && root.has("msg")) {
                final String msg = root.getString("msg");
                // An empty "msg" shows no toast here.
                if (!msg.isEmpty())
                    Toast.makeText(contextRef.get(), msg, Toast.LENGTH_SHORT).show();
            }

            // A missing or non-boolean "status" throws JSONException and ends in
            // showNullResponseError.
            final boolean isSucceeded = root.getBoolean("status");

            if (isSucceeded) {
                listener.onUpdateInfo(method, root);
            } else {
                listener.handleFailure(method, false);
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

        if (error instanceof TimeoutError) {
            // On a timeout, the no-internet message shows only when the listener is not ready.
            // NoOpUpdateListener always returns false, so the message always shows for the
            // installation report.
            if (!listener.isReady(method)) {
                super.showNoInternetError();
            }
        } else {
            showNullResponseError();
        }
    }

    @Override
    public String getProgressMessage() {
        return contextRef.get().getString(R.string.toast_please_wait);
    }

    @Override
    public void showNullResponseError() {
        // A true result means the listener took the failure, and the base error is skipped.
        if (!listener.handleFailure(method, true))
            super.showNullResponseError();
    }

    public void sendRequest(String tag, boolean cacheResponse, int expirationDays) {
        showProgress();

        // The tag, caching flag and expiry go straight to RequestManager; the installation report,
        // for example, passes "installation", false and 0.
        RequestManager
                .getInstance(contextRef.get())
                .addRequest("https://core.example/api/v1/%s", endpoints[method], params, tag, cacheResponse, expirationDays, this, this);
    }

    public interface UpdateListener {

        void onUpdateInfo(int method, JSONObject jsonObject);

        boolean isReady(int method);

        /**
         * Returns whether the failure was handled. payloadCheckFailed is true when called from
         * showNullResponseError and false for a reply whose status is false.
         */
        boolean handleFailure(int method, boolean payloadCheckFailed);

    }
}
