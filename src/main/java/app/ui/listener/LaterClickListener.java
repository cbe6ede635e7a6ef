/*
 * Handles the "later" button of the update dialog by storing today's day of the year under
 * "LastUpdateDay" in the default shared preferences. For example, a click on February 1 stores 32.
 * The number starts again at 1 each January, and apply() writes the value asynchronously.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.GregorianCalendar;

public final class LaterClickListener implements DialogInterface.OnClickListener {

    public final RatingDialog fragment;

    public LaterClickListener(RatingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                .putInt("LastUpdateDay", GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR))
                .apply();
    }
}
