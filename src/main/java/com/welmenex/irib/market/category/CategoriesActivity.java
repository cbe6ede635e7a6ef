package com.welmenex.irib.market.category;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.tdh.visor.R;

import ui.category.CategoryFragment;

import ir.yrajabi.BetterActivity;

/**
 * Hosts one CategoryFragment in the shared container layout. The fragment gets the activity's
 * intent extras unchanged as its arguments.
 */
public class CategoriesActivity extends BetterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        // Create the fragment
        CategoryFragment fragment = new CategoryFragment();
        // Pass the arguments from the activity's intent extras to fragment
        fragment.setArguments(getIntent().getExtras());

        // Show it in the container
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // replace removes any fragment the framework restored into the container after recreation,
        // so only one copy is ever shown.
        transaction.replace(R.id.container, fragment, null);
        transaction.commit();
    }
}
