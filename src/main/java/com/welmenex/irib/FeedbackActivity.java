/*
 * Feedback screen with two button handlers: one opens an email chooser with a prefilled subject
 * and device report, and the other opens the rating screen and closes this one.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.welmenex.account.AccountUtils;
import com.welmenex.tdh.visor.R;

import com.bumptech.glide.request.RequestOptions;
import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterActivity;

public class FeedbackActivity extends BetterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    /**
     * Uses the app label as the subject and fills the body with the user id ("0" when none is
     * stored), SDK level, manufacturer, brand and model. The mailto URI supplies the recipient,
     * and the chooser title comes from resources.
     */
    public void sendEmail(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("mailto:support@feedback.example"));
        intent.putExtra("android.intent.extra.SUBJECT", App.getAppLabel(this));
        RequestOptions options = VisorUtils.defaultPlaceholderOptions;
        intent.putExtra("android.intent.extra.TEXT", getString(R.string.feedback_email_footer) + "\nuid: " + AccountUtils.getUserId(this) + "\nAppVer: 8.9.0\nOS: " + Build.VERSION.SDK_INT + "\nBrand: " + Build.MANUFACTURER + "-" + Build.BRAND + "\nModel: " + Build.MODEL);
        startActivity(Intent.createChooser(intent, getString(R.string.intent_chooser_send_email)));
    }

    /**
     * Calling finish() removes this screen from the back stack, so going back from the rating
     * screen skips it.
     */
    public void openComments(View view) {
        startActivity(new Intent(this, RateActivity.class));
        finish();
    }
}
