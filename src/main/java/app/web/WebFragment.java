/*
 * Shows a URL, passed in the fragment arguments under "url", in a WebView with a progress bar and
 * a retry screen for network errors. onAttach takes the host as a WebFragmentListener if it
 * implements one, onCreate reads the URL, and onCreateView wires the views, installs PageClient
 * and BackKeyListener, then starts the load. PageClient keeps http(s) links to three listed
 * domains inside the WebView and sends other links out as VIEW intents. Its pageReady and
 * redirected flags keep the progress bar visible across redirects. Connection and timeout failures
 * load a local error page and reveal a retry button, which reloads the argument URL.
 */
package app.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import ir.yrajabi.BetterFragment;

import java.util.Locale;

public class WebFragment extends BetterFragment implements View.OnClickListener {
    public String url;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView errorMessage;
    public Button retryButton;
    public static final int NO_ERROR = 0;

    public WebFragmentListener listener;

    @Override
    public void onClick(View view) {
        // Hides the error views before reloading, and onPageStarted then shows the progress bar
        // again. Retry always reloads the argument URL, not the page that failed.
        errorMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public class PageClient extends WebViewClient {
        /**
         * pageReady is false while a page load is in flight. redirected marks that a new in-app
         * load began before the previous one finished.
         */
        public boolean pageReady = true;
        public boolean redirected = false;

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleUrl(webView, Uri.parse(url));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the load fail rather than proceed past a certificate error.
            handler.cancel();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(webView, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrlUri) {
            handleError(webView, errorCode);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // A failed image or script of a page that loaded leaves the page as it is.
            if (request.isForMainFrame())
                handleError(webView, error.getErrorCode());
        }

        public final void handleError(WebView webView, int errorCode) {
            boolean handleError = true;
            // Host lookup and connect failures share one message, and timeout has its own. Any
            // other code leaves the page as it is.
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_CONNECT:
                    errorMessage.setText(R.string.web_connection_error);
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    errorMessage.setText(R.string.web_timeout_error);
                    break;
                default: // ignore other errors
                    handleError = false;
            }
            if (handleError) {
                // Loading the local asset replaces whatever the failed load left in the WebView.
                webView.loadUrl("file:///android_asset/errorpage.html");
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                // Focus moves to retry so key or D-pad input reaches it directly.
                retryButton.requestFocus();
            }
        }

        // Trusted hosts load inside the WebView; everything else goes to an external VIEW intent.
        public final boolean handleUrl(WebView webView, Uri uri) {
            Context context = webView.getContext();
            String host = uri.getHost();
            String scheme = uri.getScheme();
            // A URI with no host or scheme, such as about:blank, returns false and is left for the
            // WebView to load itself.
            if (host != null && scheme != null) {
                // startsWith("http") accepts both http and https.
                if (scheme.startsWith("http") &&
                        (
                                isHostOf(host, "apphome.example") ||
                                        isHostOf(host, "shaparak.ir") ||
                                        isHostOf(host, "zarinpal.com")
                        )) {
                    // Trace: page A starts (pageReady false) and redirects to in-app page B.
                    // redirected becomes true, so onPageFinished for A keeps the progress bar and
                    // only clears the flag. onPageFinished for B then hides the bar.
                    if (!pageReady) {
                        redirected = true;
                    }
                    pageReady = false;
                    // A load started from code does not pass through shouldOverrideUrlLoading
                    // again, so this cannot loop.
                    webView.loadUrl(uri.toString());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // Links with this scheme are limited to this app's own components. If nothing
                    // handles the intent, startActivity throws.
                    if (scheme.startsWith("visorkid")) {
                        intent.setPackage(context.getPackageName());
                    }
                    startActivity(intent);
                }
                return true;
            } else {
                return false;
            }
        }

        private boolean isHostOf(String host, String domain) {
            String h = host.toLowerCase(Locale.ROOT);
            // The leading dot matters: for domain apphome.example, host pay.apphome.example
            // matches but xapphome.example does not. Lowercasing with Locale.ROOT makes the match
            // ignore case whatever the device locale.
            return h.equals(domain) || h.endsWith("." + domain);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            pageReady = false;
            progressBar.setVisibility(View.VISIBLE);

            // Reads the outer field, which stays null when the host does not implement
            // WebFragmentListener.
            WebFragmentListener listener = WebFragment.this.listener;
            if (listener != null) {
                listener.onLoadStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!redirected) {
                pageReady = true;
            }
            // A set redirected flag means this finish belongs to the superseded page, so the bar
            // stays and the flag resets for the next finish.
            if (pageReady && !redirected) {
                progressBar.setVisibility(View.GONE);
            } else {
                redirected = false;
            }
        }
    }

    public WebFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws here, and listener stays null.
            listener = (WebFragmentListener) context;
        } catch (ClassCastException ex) {
            // We are ignoring this, WebFragmentListener
            // implementation is optional.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no "url" key, url stays null, so nothing loads and retry does
            // nothing.
            url = bundle.getString("url");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_web, container, false);
        webView = v.findViewById(R.id.webView);
        progressBar = v.findViewById(R.id.web_progress);
        errorMessage = v.findViewById(R.id.web_error_message);
        retryButton = v.findViewById(R.id.web_retry_btn);
        retryButton.setOnClickListener(this);

        // The client is set before the first loadUrl so that this load's callbacks reach
        // PageClient. PageClient uses progressBar, errorMessage and retryButton, so they must be
        // assigned first.
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        // Key events reach this listener only while the WebView has focus, hence the focus calls
        // above.
        webView.setOnKeyListener(new BackKeyListener(this));

        // The error views start hidden and appear only through handleError.
        errorMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        if (url != null) {
            webView.loadUrl(url);
        }
        return v;
    }

}
