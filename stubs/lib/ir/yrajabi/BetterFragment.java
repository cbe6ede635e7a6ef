// Stand-in for ir.yrajabi's BetterFragment (library not served): only what this app calls.
package ir.yrajabi;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base fragment giving typed access to its hosting BetterActivity and to analytics.
 */
public class BetterFragment extends Fragment {

    /** The hosting activity, or null while the fragment is not attached. */
    public BetterActivity getBetterActivity() {
        return (BetterActivity) getActivity();
    }

    /** Analytics for the hosting activity's context. */
    public FirebaseAnalytics getTracker() {
        return FirebaseAnalytics.getInstance(requireActivity());
    }
}
