/*
 * Drives WebActivity under Robolectric: it opens the activity with a url extra, takes the
 * WebFragment it hosts and the shadow of that fragment's WebView, and then calls the fragment's
 * WebViewClient by hand in place of real page events. It checks the address bar and its start
 * icon, and that only a main-frame error shows the retry button. It checks that an allowed host
 * loads in place while another host leaves as an ACTION_VIEW intent, and that the back key walks
 * history before finishing. It also checks the two ways of closing: the close link coming back
 * through onNewIntent, and the close button.
 */
package com.welmenex.irib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import app.web.BackKeyListener;
import app.web.WebFragment;
import testsupport.Phone;

/** The in-app browser: address bar, allowed hosts, back through history, and the ways it closes. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        // Phone.boot starts StandInServer, resets its data and nulls the cached Volley queue,
        // ApiClient, download controller and installation id, so each test builds them fresh.
        Phone.boot();
    }

    @After
    public void tearDown() {
        // Phone.shutdown idles, cancels every request left on the three Volley queues and tears
        // Glide down, so no reply for this test's screens lands in the next test.
        Phone.shutdown();
    }

    @Test
    public void pagesOpenInsideOnlyForAllowedHostsAndTheScreenCloses() {
        WebActivity web = (WebActivity) Phone.open(new Intent(Phone.context(), WebActivity.class)
                .putExtra("url", "https://media.example/web/giftcode.html"));
        // Runs the main-looper tasks queued while the activity was set up, before the fragment is
        // looked up.
        Phone.idle();
        WebFragment page = (WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.web_browser);
        // ShadowWebView records loads, the installed client and goBack calls instead of rendering,
        // and the assertions below read those records.
        ShadowWebView browser = shadowOf(page.webView);
        assertEquals("https://media.example/web/giftcode.html", browser.getLastLoadedUrl());
        WebViewClient client = browser.getWebViewClient();
        client.onPageStarted(page.webView, "https://media.example/web/giftcode.html", null); // as the engine does
        assertEquals("https://media.example/web/giftcode.html", web.addressView.getText().toString());
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the icon before the
        // address text.
        assertNotNull(web.addressView.getCompoundDrawables()[0]); // the lock

        // an image of the page that fails to load leaves the page; the page itself failing shows the error page
        client.onReceivedError(page.webView, request(false), hostLookupError());
        // A request whose isForMainFrame is false is a subresource, and its error leaves the retry
        // button hidden.
        assertEquals(View.GONE, page.retryButton.getVisibility());
        client.onReceivedError(page.webView, request(true), hostLookupError());
        assertEquals(View.VISIBLE, page.retryButton.getVisibility());

        // True means the client handled the URL itself; for this host it loads the URL into the
        // same WebView, which moves the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://pay.shaparak.ir/gate"));
        assertEquals("https://pay.shaparak.ir/gate", browser.getLastLoadedUrl());
        // Also returns true for a host outside the allowed set, but here nothing loads; an
        // activity is started instead and Phone.nextStarted reads it.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://elsewhere.example/"));
        Intent outside = Phone.nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/", outside.getDataString());

        // the back key as the focused WebView hands it to its key listener
        View.OnKeyListener keys = new BackKeyListener(page);
        // Only an ACTION_UP event is sent; with canGoBack true the listener calls goBack once and
        // the activity stays open.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        browser.setCanGoBack(true);
        keys.onKey(page.webView, KeyEvent.KEYCODE_BACK, up);
        assertEquals(1, browser.getGoBackInvocations());
        assertFalse(web.isFinishing());
        browser.setCanGoBack(false);
        keys.onKey(page.webView, KeyEvent.KEYCODE_BACK, up);
        // With no history left, the same key event finishes the activity.
        assertTrue(web.isFinishing());

        web = (WebActivity) Phone.open(new Intent(Phone.context(), WebActivity.class).putExtra("url", "http://apphome.example/"));
        page = (WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.web_browser);
        // The app's own close scheme does not finish the activity directly; it starts an intent
        // that is checked next.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "visorkid://web-close");
        Intent close = Phone.nextStarted(web);
        // The intent is limited to the app's own package, so it cannot resolve to another app.
        assertEquals(web.getPackageName(), close.getPackage());
        web.onNewIntent(close); // the single-top screen gets the link back
        assertTrue(web.isFinishing());
        web = (WebActivity) Phone.open(new Intent(Phone.context(), WebActivity.class).putExtra("url", "http://apphome.example/"));
        // A fresh instance, so finishing can only come from the close button.
        web.findViewById(R.id.web_close_btn).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * The URL and every other getter are fixed, so only the main-frame flag differs between the
     * two onReceivedError calls.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://media.example/web/giftcode.html"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Both error calls use the same host-lookup error, so the main-frame flag alone decides
     * whether the retry button shows.
     */
    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
    }
}
