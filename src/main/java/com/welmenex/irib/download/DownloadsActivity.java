/*
 * Screen that lists downloads. It starts the download service through App's DownloadController,
 * then, on first creation only, adds a DownloadsFragment into the container layout and passes it
 * the launching Intent's extras.
 */
package com.welmenex.irib.download;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.irib.App;
import com.welmenex.tdh.visor.R;

import app.product.ui.DownloadsFragment;

import ir.yrajabi.BetterActivity;

public class DownloadsActivity
        extends BetterActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Called on every creation, recreated instances included, before the saved-state check.
        App.getDownloadController().startDownloadService(this);
        // A recreated activity (after rotation, say) gets its list back from the framework.
        if (savedInstanceState != null)
            return;
        Fragment fragment = new DownloadsFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction globalTransaction = fragmentManager.beginTransaction();
        globalTransaction.add(R.id.container, fragment);
        globalTransaction.commit();
    }
}
