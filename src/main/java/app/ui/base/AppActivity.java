/*
 * Extends TabsFragment and adds only an onCreate that calls super.
 */
package app.ui.base;

import android.os.Bundle;

import app.ui.main.TabsFragment;

public class AppActivity extends TabsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

}
