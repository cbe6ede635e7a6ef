/*
 * Intro screen that adds nothing to the AppIntro2 base class; its onCreate only calls the
 * superclass.
 */
package com.welmenex.irib;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
