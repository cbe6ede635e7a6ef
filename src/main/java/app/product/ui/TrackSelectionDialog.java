package app.product.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.welmenex.tdh.visor.R;

import d.b.a.q;
import d.m.a.a0;
import d.m.a.k_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends k_2 {
    public static final int NO_VALUE = 0;

    /**
     * Pages are read with valueAt(position), which orders by ascending key, while titles use
     * trackTypes.get(position); keys must be added in the same order as trackTypes and both must
     * hold the same count, or a title lands on the wrong page or the lookup throws.
     */
    public final SparseArray<TrackSelectionFragment> trackFragments;

    public final ArrayList<Integer> trackTypes;

    public int titleRes;
    public DialogInterface.OnClickListener clickListener;
    public DialogInterface.OnDismissListener dismissListener;

    public TrackSelectionDialog() {
        this.trackFragments = new SparseArray<>();
        this.trackTypes = new ArrayList<>();
        // Retaining the instance keeps the fragments, types and listeners, none of which are saved
        // to a Bundle, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog h(Bundle savedInstanceState) {
        q dialog = new q(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleRes);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = rootView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = rootView.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton = rootView.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = rootView.findViewById(R.id.track_selection_dialog_ok_button);

        viewPager.setAdapter(new TrackSelectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With a single track type the tab strip is hidden and the one page is shown alone.
        tabLayout.setVisibility(trackFragments.size() > 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new OkClickListener(this));

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // dismissListener must be set before the dialog is dismissed; a null value throws after
        // the base dismissal has already run.
        dismissListener.onDismiss(dialog);
    }

    /** Returns whether a track can be selected. */
    public static boolean isTrackSupported(f.f.a.b.m1.d_2.a mappedTrackInfo, int groupIndex) {
        // Only show selections for tracks of supported types.
        if (mappedTrackInfo.c[groupIndex].b == 0) return false;

        // Types 1, 2 and 3 are exactly those getPageTitle can title; admitting any other type
        // would make it throw.
        int trackType = mappedTrackInfo.b[groupIndex];
        switch (trackType) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public final class TrackSelectionPagerAdapter extends a0 {

        public TrackSelectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, 1);
        }

        @Override
        public int getCount() {
            return trackFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return trackFragments.valueAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getResources();
            // 2 is titled video, 1 audio and 3 text; page order follows trackTypes, not the order
            // of these cases.
            switch (trackTypes.get(position)) {
                case 2:
                    return resources.getString(R.string.exo_track_selection_title_video);
                case 1:
                    return resources.getString(R.string.exo_track_selection_title_audio);
                case 3:
                    return resources.getString(R.string.exo_track_selection_title_text);
                default:
                    // Reached only for a type that isTrackSupported rejects.
                    throw new IllegalArgumentException();
            }
        }
    }

    /** A fragment for a single track selection. */
    public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.c_2 {
        public boolean allowAdaptive;
        public boolean allowMultipleOverrides;
        public boolean showDisableOption;
        public List<DefaultTrackSelector.SelectionOverride> overrides;
        public f.f.a.b.m1.d_2.a mappedTrackInfo;
        public int rendererIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = view.findViewById(R.id.exo_track_selection_view);
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
            // These fields are written directly, and d() is called only after every field and
            // override below is set.
            trackSelectionView.k = mappedTrackInfo;
            trackSelectionView.l = rendererIndex;
            trackSelectionView.n = showDisableOption;
            trackSelectionView.o = this;
            // Only the first override is applied unless multiple overrides are allowed.
            int maxOverrides = trackSelectionView.h ? overrides.size() : Math.min(overrides.size(), 1);
            // overrides must be non-null; entries are keyed by override.a, so a later override
            // with the same key replaces an earlier one.
            for (int i = 0; i < maxOverrides; i++) {
                DefaultTrackSelector.SelectionOverride override = overrides.get(i);
                trackSelectionView.f.put(override.a, override);
            }
            trackSelectionView.d();
            return view;
        }

        /**
         * Retained so the public configuration fields, which are not saved elsewhere, survive
         * recreation of the host.
         */
        public TrackSelectionFragment() {
            setRetainInstance(true);
        }
    }

}
