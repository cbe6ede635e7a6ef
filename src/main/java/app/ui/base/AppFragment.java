/*
 * A plain Fragment subclass whose onCreate only forwards to the superclass.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class AppFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

}
