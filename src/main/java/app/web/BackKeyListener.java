/*
 * Handles the back key for a WebFragment's WebView. It steps back through the WebView's history
 * while it can, then asks the host listener to close.
 */
package app.web;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {

    public final WebFragment fragment;

    public BackKeyListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release acts, so one press steps back once, and the down event is never
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (fragment.webView.canGoBack()) {
                fragment.webView.goBack();
            } else if (fragment.listener != null) {
                fragment.listener.onCloseRequested();
            } else {
                // Without a listener the host handles back itself.
                return false;
            }
            return true;
        }
        return false;
    }
}
