/*
 * Sends one API call through RequestManager and turns the reply into RequestCallback events. The
 * int method picks the endpoint path from ENDPOINTS and is passed back to every callback.
 * sendRequest shows progress and queues the request, with this object as both success and error
 * listener. onResponse parses the body as JSON, may toast its "msg" and routes on "status";
 * failures go through showNullResponseError or, for no connection, shouldRetry. The listener's
 * boolean returns decide whether the inherited default error messages appear.
 */
package app.message.request;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.R;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.cache.NetworkRequestHelper;
import network.cache.RequestManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResponse() and onErrorResponse() both start with hideProgress(), since sendRequest() shows progress
 * before every request.
 */
public class MessageRequest extends NetworkRequestHelper implements
    Response.Listener, Response.ErrorListener {

  /**
   * Indexed by method, which must be between 0 and 7 or sendRequest throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final String[] ENDPOINTS = new String[] {
      "message/get", "message/message-open", "message/link-open", "userfav",
      "result/survey", "result/competition", "application/latest", "voucher/check"
  };

  public RequestCallback listener;

  /**
   * For callers with no view to attach progress to: the inherited constructor gets quietMode
   * false, and viewRef is set to an empty reference.
   */
  public MessageRequest(Context context, Map<String, String> params, int method, RequestCallback listener,
      View contentView, boolean quietMode) {
    super(context, params, method, false);
    this.viewRef = new WeakReference<>(null);
    // quietMode is kept as suppressToast, which onResponse() checks before showing the server's "msg" text.
    this.suppressToast = quietMode;
    this.listener = listener;
  }

  /**
   * Unlike the six-argument form, this hands quietMode to the inherited helper and does not set
   * suppressToast or viewRef itself.
   */
  public MessageRequest(Context context, Map<String, String> params, int method, RequestCallback listener,
      boolean quietMode) {
    super(context, params, method, quietMode);
    this.listener = listener;
  }

  @Override
  public String getProgressMessage() {
    return contextRef.get().getString(R.string.toast_please_wait);
  }

  @Override
  public void showNullResponseError() {
    // A listener that returns true has handled the failure, so the default message is skipped.
    if (!listener.onError(method, true)) {
      super.showNullResponseError();
    }
  }

  public void sendRequest(String reqName, boolean useCache, int maximumCacheAge) {
    showProgress();
    // The base URL is a format string whose %s takes the endpoint path; caching follows useCache
    // and maximumCacheAge.
    RequestManager.getInstance(contextRef.get()).addRequest(
        "https://service.exampledev.example/api/%s", ENDPOINTS[method], params, reqName, useCache, maximumCacheAge,
        this, this);
  }

  @Override
  public void onResponse(Object response) {
    hideProgress();
    try {
      if (response == null) {
        showNullResponseError();
        return;
      }
      // The body is expected as a String; a body that is not valid JSON throws JSONException and
      // ends in showNullResponseError.
      JSONObject jsonResponse = new JSONObject((String) response);
      if (!suppressToast && jsonResponse.has("msg")) {
        String message = jsonResponse.getString("msg");
        if (!message.isEmpty()) {
          Toast.makeText(contextRef.get(), message, Toast.LENGTH_SHORT).show();
        }
      }

      // getBoolean throws JSONException when "status" is absent or not a boolean, so {"msg":"hi"}
      // toasts and then counts as a failed request; {"status":false} calls onError with
      // requestFailed false, and its return value is ignored.
      if (jsonResponse.getBoolean("status")) {
        listener.onSuccess(method, jsonResponse);
      } else {
        listener.onError(method, false);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      showNullResponseError();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onErrorResponse(VolleyError volleyError) {
    hideProgress();
    // For a NoConnectionError the listener decides first. The no-internet message appears only when
    // shouldRetry returns false.
    if (volleyError instanceof NoConnectionError) {
      if (!listener.shouldRetry(method)) {
        super.showNoInternetError();
      }
    } else {
      showNullResponseError();
    }
  }

  public interface RequestCallback {

    void onSuccess(int method, JSONObject response);

    /**
     * requestFailed is true when no usable reply came back and false when the server answered with
     * status false; returning true suppresses the default message only in the first case.
     */
    boolean onError(int method, boolean requestFailed);

    /**
     * Called only for NoConnectionError; returning false shows the no-internet message.
     */
    boolean shouldRetry(int method);
  }
}
