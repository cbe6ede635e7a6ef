/*
 * Hosts a message list fragment in a plain container and gives it the launching intent's extras as
 * its arguments.
 */
package com.welmenex.service.pull.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.tdh.visor.R;

import app.message.ui.MessageListFragment;

import ir.yrajabi.BetterActivity;

public class MessagesDbActivity
        extends BetterActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Fragment f = new MessageListFragment();
        f.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // replace leaves only this fragment in the container; on recreation onCreate runs again
        // and replaces the restored fragment.
        t.replace(R.id.container, f, null);
        t.commit();
    }

}
