/*
 * Holds the state shared by API request handlers: a weak reference to the context, the parameter
 * map, the request code and how loading is shown. showLoading and hideLoading toggle a
 * non-cancelable progress dialog when showProgress is set, and an optional loading view, while the
 * two toast helpers stay silent when suppressToast is true. The static helpers cancel queued
 * requests by tag and clear the disk cache, both through the VolleyQueueManager.instance
 * singleton, which they create on demand.
 */
package app.account2;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.tdh.visor.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;

import ir.yrajabi.BetterActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base for API requests that show a loading state and error toasts.
 *
 */
public abstract class BaseApiRequest {

    /**
     * Held weakly so a pending request does not keep an activity alive; get() returns null once
     * the context has been collected.
     */
    public WeakReference<Context> contextRef;
    public Map<String, String> params;
    public WeakReference<View> loadingView;
    /**
     * ApiResponseHandler uses this as the index into ENDPOINTS and passes it back in every
     * callback.
     */
    public int methodIndex;
    public boolean showProgress;
    /**
     * When true, both toast helpers show nothing; nothing in this class sets it.
     */
    public boolean suppressToast = false;
    /**
     * Each showLoading creates a new dialog here, and hideLoading dismisses whichever one was
     * stored last.
     */
    public ProgressDialog progressDialog;

    public BaseApiRequest(Context context,
                          Map<String, String> params,
                          int methodIndex,
                          boolean showProgress) {
        this.contextRef = new WeakReference<>(context);
        this.params = params;
        this.methodIndex = methodIndex;
        this.showProgress = showProgress;
    }

    /**
     * Helper to cancel all HTTP requests by tags.
     * @param context The activity context.
     * @param tag The tag to look for.
     */
    public static void cancelRequests(Context context, String tag) {
        VolleyQueueManager manager;
        // Locking the class lets only one thread create the singleton; getQueue below builds and
        // starts the queue if it does not exist yet.
        synchronized (VolleyQueueManager.class) {
            if (VolleyQueueManager.instance == null)
                VolleyQueueManager.instance = new VolleyQueueManager(context, false);
            manager = VolleyQueueManager.instance;
        }
        RequestQueue requestQueue = manager.getQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * The files are deleted and the entries and size cleared, all while holding the cache's lock.
     */
    public static void clearCache(Context context) {
        VolleyQueueManager manager;
        synchronized (VolleyQueueManager.class) {
            if (VolleyQueueManager.instance == null)
                VolleyQueueManager.instance = new VolleyQueueManager(context, true);
            manager = VolleyQueueManager.instance;
        }
        DiskBasedCache cache = (DiskBasedCache) manager.getQueue().getCache();
        cache.clear();
    }

    public abstract String getLoadingMessage();

    public void showNoInternetToast() {
        if (!suppressToast)
            BetterActivity.showToast(contextRef.get(), R.string.toast_no_internet, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_WARNING);
    }

    public void showNullResponseToast() {
        if (!suppressToast)
            BetterActivity.showToast(contextRef.get(), R.string.network_null_response, Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_WARNING);
    }

    public void hideLoading() {
        if (showProgress) {
            // The catch also absorbs the NullPointerException when hideLoading runs before any
            // showLoading has created a dialog.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checks both the reference and its referent, because the view may have been collected or
        // never supplied.
        if (loadingView != null && loadingView.get() != null)
            loadingView.get().setVisibility(View.GONE);
    }

    public void showLoading() {
        if (showProgress) {
            progressDialog = new ProgressDialog(contextRef.get(), R.style.ProgressDialogTheme);
            progressDialog.setMessage(getLoadingMessage());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until hideLoading dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (loadingView != null && loadingView.get() != null)
            loadingView.get().setVisibility(View.VISIBLE);
    }

}
