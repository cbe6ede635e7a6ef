/*
 * Base for request helpers that show a progress dialog and an optional loading view while a
 * request runs, and that show error toasts. Subclasses supply the dialog message. showProgress is
 * meant to run before hideProgress, which dismisses the same dialog. The context is held weakly,
 * so no toast is shown once it is gone.
 */
package network.cache;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.welmenex.R;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Helper class for network requests.
 * Shows a progress dialog or view while a request runs, and error toasts.
 */
public abstract class NetworkRequestHelper {

    // Parameters
    public WeakReference<Context> contextRef;
    public Map<String, String> params;
    public int method;
    /**
     * When true, showProgress opens a dialog and hideProgress dismisses it.
     */
    public boolean showDialog;

    public ProgressDialog progressDialog;

    // Optional view to show loading animation
    public WeakReference<View> viewRef;

    /**
     * When true, both error methods show nothing.
     */
    public boolean suppressToast = false;

    public NetworkRequestHelper(Context context,
                                Map<String, String> params, int method,
                                boolean showDialog) {
        this.contextRef = new WeakReference<>(context);
        this.params = params;
        this.method = method;
        this.showDialog = showDialog;
    }

    public void showNoInternetError() {
        // No toast once the context has been collected (the screen is gone).
        Context context = contextRef.get();
        if (!suppressToast && context != null) {
            Toast.makeText(context, R.string.toast_no_internet, Toast.LENGTH_LONG).show();
        }
    }

    public void showNullResponseError() {
        Context context = contextRef.get();
        if (!suppressToast && context != null) {
            Toast.makeText(context, R.string.network_null_response, Toast.LENGTH_LONG).show();
        }
    }

    public abstract String getProgressMessage();

    public void showProgress() {
        if (showDialog) {
            progressDialog = new ProgressDialog(contextRef.get());

            progressDialog.setMessage(getProgressMessage());
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog; it stays until hideProgress runs.
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        // The loading view is optional; nothing happens when it was never set or has been
        // collected.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (showDialog) {
            try {
                // If showProgress was not called first, progressDialog is null. That exception,
                // like any other from dismiss, is printed and not rethrown.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setVisibility(View.GONE);
        }
    }

}
