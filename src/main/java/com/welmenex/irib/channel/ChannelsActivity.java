/*
 * Bare activity that only runs the BetterActivity creation steps and sets no layout.
 */
package com.welmenex.irib.channel;

import android.os.Bundle;

import ir.yrajabi.BetterActivity;

public class ChannelsActivity extends BetterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
