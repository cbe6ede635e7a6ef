/*
 * Hosts a web page in a fragment under an address header that can be hidden. start packs the url
 * and two flags into intent extras; onCreate reads the flags, hides the header in full-screen mode
 * and passes the same extras bundle to the fragment as its arguments. The fragment reports load
 * starts and close requests through the listener methods: onLoadStarted styles the address bar,
 * and onCloseRequested ends the activity unless back-exit is disabled. A new intent can also close
 * it, through an activityKill flag or a uri whose host is web-close.
 */
package com.welmenex.irib.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.welmenex.tdh.visor.R;

import app.web.WebFragment;
import app.web.WebFragmentListener;

import ir.yrajabi.BetterActivity;

public class WebActivity
        extends BetterActivity
        implements
                View.OnClickListener,
                WebFragmentListener
{

    /**
     * The extra keys must match those read in onCreate; the url is not read here but reaches the
     * fragment inside the forwarded bundle.
     */
    public static void start(Context context, String url, boolean noBackExit,
            boolean fullScreen) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("webNoBackExit", noBackExit);
        intent.putExtra("webFullScreen", fullScreen);
        context.startActivity(intent);
    }

    public TextView addressView;
    public boolean fullScreen;
    public boolean noBackExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both flags default to false when missing, and stay false when the intent has no
            // extras at all.
            fullScreen = bundle.getBoolean("webFullScreen", false);
            noBackExit = bundle.getBoolean("webNoBackExit", false);
            if (fullScreen) {
                findViewById(R.id.web_header).setVisibility(View.GONE);
            }
        }

        WebFragment fragment = new WebFragment();
        // The whole extras bundle, url included, becomes the fragment's arguments; with no extras
        // the fragment gets null.
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction trans = supportFragmentManager.beginTransaction();
        trans.replace(R.id.web_browser, fragment, null);
        trans.commit();

        addressView = findViewById(R.id.web_address);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checked before the data uri, so a kill request wins even if a close uri is also present.
        if (intent.getBooleanExtra("activityKill", false)) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            if (host != null)
            {
                if (host.equals("web-close"))
                    finish();
            }
        }
    }

    @Override
    public void onCloseRequested() {
        // With noBackExit set, close requests from the fragment are ignored and the activity stays
        // open.
        if (!noBackExit) {
            finish();
        }
    }

    @Override
    public void onLoadStarted(String url) {
        // In full-screen mode the header is hidden, so the address text and icon are left
        // untouched.
        if (fullScreen) {
            return;
        }

        boolean isHTTPS = url.startsWith("https");

        SpannableString ss = new SpannableString(url);

        int index = url.indexOf("://");
        // A url with no scheme separator leaves the previous address text and icon in place.
        if (index < 0) {
            return;
        }

        if (isHTTPS) {
            ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, index,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addressView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lock, 0, 0, 0);
        } else {
            addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        index += "://".length();
        // Looks for the first slash after the separator; in the example the search starts at 8 and
        // finds 13, so "/p/q" gets dimmed while "a.com" keeps the default color.
        index = url.indexOf("/", index);
        // A url with no path is shown as it is, with no dimmed path.
        if (index < 0) {
            addressView.setText(ss, TextView.BufferType.SPANNABLE);
            return;
        }

        // The dimmed span runs to the end of the url, so any query or fragment part is dimmed with
        // the path.
        ss.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.secondary_text_trans)),
                index, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        addressView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.web_close_btn:
                finish();
                break;
        }
    }

}
