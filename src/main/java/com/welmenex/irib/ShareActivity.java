/*
 * Offers two ways to share the app: sending its own installed APK, or sending a text message with
 * a download link. shareApk copies the package file into a folder under the cache directory and
 * exposes the copy through a FileProvider URI with temporary read permission. Both share paths log
 * a share event first.
 */
package com.welmenex.irib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.welmenex.tdh.visor.R;

import com.bumptech.glide.request.RequestOptions;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;

import ir.yrajabi.BetterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareActivity extends BetterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    /**
     * Any I/O or provider failure is caught and printed, so nothing is shown to the user. Failing
     * to create the folder or the file returns silently.
     */
    public void shareApk(View view) {
        AppUtils.logShareEvent(firebaseAnalytics, "APP", "APP_FILE", "0");
        RequestOptions defaultOptions = VisorUtils.defaultPlaceholderOptions;
        try {
            Context context = ShareActivity.this;

            String exportFolderName = "ExtractedApk";
            int bufferSize = 1024;

            ApplicationInfo app = context.getApplicationInfo();
            // sourceDir is the path of the installed base APK, which is readable by the app
            // itself.
            String rawFilePath = app.sourceDir;
            File apkFile = new File(rawFilePath);

            File outputPath = new File(context.getCacheDir() + "/"+ exportFolderName);
            if (!outputPath.isDirectory())
                if (!outputPath.mkdirs()) return;

            String fileName = "Visor";
            // Spaces are removed and the name is lower-cased, giving "visor.apk".
            fileName = fileName.replace(" ", "").toLowerCase()+".apk";
            File outputFile = new File(outputPath.getPath() + "/"+ fileName);
            if (!outputFile.exists())
                if (!outputFile.createNewFile()) return;

            // FileOutputStream truncates, so an existing copy is overwritten rather than appended
            // to. Both streams are closed also when the copy fails (storage full, say).
            try (InputStream inputStream = new FileInputStream(apkFile);
                 OutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[bufferSize];
                int length;

                // read returns -1 at end of stream, so the loop ends there; each pass writes only
                // the bytes actually read.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }

            // The authority must match the FileProvider declared for this package, and the cache
            // folder must be one of its shared paths, or getUriForFile throws.
            String authority = app.packageName + ".provider";
            Uri uri = FileProvider.getUriForFile(this, authority, outputFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/zip");

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.intent_chooser_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareLink(View view) {
        AppUtils.logShareEvent(firebaseAnalytics, "APP", "APP_LINK", "0");
        RequestOptions defaultOptions = VisorUtils.defaultPlaceholderOptions;
        String link = "https://dl.app.example";
        // The link is formatted into the share_message string resource before sending.
        VisorUtils.shareText(this, getString(R.string.share_message, link));
    }
}
