/*
 * Shows a tabbed dialog with one track-selection page per renderer, plus cancel and OK buttons.
 * The pages come from trackFragments and their tab titles from trackTypes at the same position, so
 * both must be filled in step before the view is created. Each TrackSelectionFragment is given a
 * renderer's mapped track info and keeps the user's latest choice in its own fields. The dialog
 * and its page fragments retain their instances, so this state lives only in fields and survives
 * configuration changes. Any dismissal, including cancel, ends with dismissListener being called.
 */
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

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.welmenex.tdh.visor.R;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends DialogFragment {
    public static final int NO_VALUE = 0;

    /**
     * valueAt walks a SparseArray in ascending key order, so pages follow key order: with keys 0
     * and 2, key 0 is page 0 and key 2 is page 1, and trackTypes must list their types in that
     * same order.
     */
    public final SparseArray<TrackSelectionFragment> trackFragments;

    /**
     * Each entry must be audio, video or text, or getPageTitle throws for that page.
     */
    public final ArrayList<Integer> trackTypes;

    /**
     * Read once in onCreateDialog, so it must be set before the dialog is shown.
     */
    public int titleRes;
    public DialogInterface.OnClickListener clickListener;
    public DialogInterface.OnDismissListener dismissListener;

    public TrackSelectionDialog() {
        this.trackFragments = new SparseArray<>();
        this.trackTypes = new ArrayList<>();
        // The pages and listeners are held only in fields and not in an arguments bundle, so
        // without retaining the instance a recreated dialog would start empty.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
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

        // The child fragment manager nests the page fragments inside this dialog rather than in
        // the hosting activity.
        viewPager.setAdapter(new TrackSelectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden when there is one page or none, since there is nothing to switch
        // between.
        tabLayout.setVisibility(trackFragments.size() > 1 ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new DismissClickListener(this));
        okButton.setOnClickListener(new ConfirmClickListener(this));

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass has handled the dismissal; a null dismissListener makes this
        // throw NullPointerException.
        dismissListener.onDismiss(dialog);
    }

    /** Returns whether a track can be selected. */
    public static boolean isTrackSupported(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        // Only show selections for tracks of supported types.
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) return false;

        // Audio, video and text are exactly the types getPageTitle can title; admitting any other
        // type would make it throw.
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
            case C.TRACK_TYPE_VIDEO:
            case C.TRACK_TYPE_TEXT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the dialog's lists each time it is asked, so the page count matches trackFragments
     * when the pager queries it.
     */
    public final class TrackSelectionPagerAdapter extends FragmentPagerAdapter {

        public TrackSelectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, 1);
        }

        @Override
        public int getCount() {
            return trackFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is an index into the SparseArray, not a key.
            return trackFragments.valueAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getResources();
            // Page order follows trackTypes, not the order of these cases.
            switch (trackTypes.get(position)) {
                case C.TRACK_TYPE_VIDEO:
                    return resources.getString(R.string.exo_track_selection_title_video);
                case C.TRACK_TYPE_AUDIO:
                    return resources.getString(R.string.exo_track_selection_title_audio);
                case C.TRACK_TYPE_TEXT:
                    return resources.getString(R.string.exo_track_selection_title_text);
                default:
                    // Reached only for a type outside audio, video and text, which
                    // isTrackSupported excludes.
                    throw new IllegalArgumentException();
            }
        }
    }

    /** A fragment for a single track selection. */
    public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {
        /**
         * These fields must be set before onCreateView runs; the view is initialised from them and
         * the last two are then overwritten with the user's choice.
         */
        public boolean allowAdaptive;
        public boolean allowMultipleOverrides;
        public boolean isDisabled;
        public List<DefaultTrackSelector.SelectionOverride> overrides;
        public MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
        public int rendererIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = view.findViewById(R.id.exo_track_selection_view);
            // The disable option lets the user switch the whole renderer off, which comes back as
            // isDisabled.
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
            // The selection starts from the disabled flag and overrides set by DownloadState.
            trackSelectionView.init(mappedTrackInfo, rendererIndex, isDisabled, overrides, null, this);
            return view;
        }

        /** Keeps what the user picks, which DownloadState reads when the dialog is confirmed. */
        @Override
        public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
            this.isDisabled = isDisabled;
            this.overrides = overrides;
        }

        public TrackSelectionFragment() {
            // Kept across configuration changes so the recorded selection is not lost before the
            // dialog is confirmed.
            setRetainInstance(true);
        }
    }

}
