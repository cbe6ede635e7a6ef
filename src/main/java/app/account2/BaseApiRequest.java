package app.account2;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.tdh.visor.R;

import f.a.b.n;
import f.a.b.o;
import f.a.b.u;
import f.a.b.w.d_2;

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
     * A weak reference, so pending requests do not keep the context alive; get() may return null.
     */
    public WeakReference<Context> contextRef;
    public Map<String, String> params;
    public WeakReference<View> loadingView;
    public int methodIndex;
    public boolean showProgress;
    public boolean suppressToast = false;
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
        // Creates the shared manager lazily under the class lock.
        VolleyQueueManager manager;
        synchronized (VolleyQueueManager.class) {
            if (VolleyQueueManager.instance == null)
                VolleyQueueManager.instance = new VolleyQueueManager(context, false);
            manager = VolleyQueueManager.instance;
        }
        o requestQueue = manager.getQueue();
        if (requestQueue != null) {
            if (tag == null)
                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
            synchronized (requestQueue.b) {
                for (n<?> r : requestQueue.b) {
                    // Tags are compared by reference, so pass the same String object used when
                    // sending.
                    boolean match = (r.n_2 == tag);
                    if (match)
                        r.b();
                }
            }
        }
    }

    /**
     * The files are deleted, a_4 is emptied and b_3 is zeroed, all while holding the cache's lock.
     */
    public static void clearCache(Context context) {
        VolleyQueueManager manager;
        synchronized (VolleyQueueManager.class) {
            if (VolleyQueueManager.instance == null)
                VolleyQueueManager.instance = new VolleyQueueManager(context, true);
            manager = VolleyQueueManager.instance;
        }
        d_2 cache = (d_2) manager.getQueue().e;
        synchronized (cache) {
            File[] files = cache.c.get().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            cache.a_4.clear();
            cache.b_3 = 0;
            u.a("Cache cleared.");
        }
    }

    public abstract String getLoadingMessage();

    public void showNoInternetToast() {
        // Both toasts are skipped while suppressToast is true.
        if (!suppressToast)
            BetterActivity.K(contextRef.get(), R.string.toast_no_internet, Toast.LENGTH_SHORT, BetterActivity.b.TOAST_WARNING);
    }

    public void showNullResponseToast() {
        if (!suppressToast)
            BetterActivity.K(contextRef.get(), R.string.network_null_response, Toast.LENGTH_LONG, BetterActivity.b.TOAST_WARNING);
    }

    public void hideLoading() {
        if (showProgress) {
            try {
                // Dismiss can fail if the dialog was never created or its window is gone; such
                // failures are only logged.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loadingView != null && loadingView.get() != null)
            loadingView.get().setVisibility(View.GONE);
    }

    public void showLoading() {
        if (showProgress) {
            progressDialog = new ProgressDialog(contextRef.get(), R.style.ProgressDialogTheme);
            progressDialog.setMessage(getLoadingMessage());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while the request runs. A new
            // dialog is created on each call.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (loadingView != null && loadingView.get() != null)
            loadingView.get().setVisibility(View.VISIBLE);
    }

}
