package com.welmenex.irib.channel;

import android.os.Bundle;

import com.welmenex.irib.ui.TabbedActivity;

/**
 * This class is not abstract and can be used directly in applications.
 */

public class ChannelActivity extends TabbedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to TabbedActivity; all setup comes from the superclass.
        super.onCreate(savedInstanceState);
    }
}
