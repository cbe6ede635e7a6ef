/*
 * Builds the update dialog from the latest version stored in App. A forced update offers to update
 * or to exit and cannot be cancelled. An optional update offers to update now or later. Each
 * button gets its own listener class, which holds this fragment and, where needed, the version
 * info.
 */
package app.ui.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welmenex.irib.App;
import com.welmenex.tdh.visor.R;

import app.update.model.AppVersion;

public class RatingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        App app = App.getApplication();
        AppVersion updateInfo = app.latestVersion;
        // An update is forced when the force threshold is at or above the installed version code.
        // For example, with version code 40, a threshold of 42 forces the update and a threshold
        // of 39 does not.
        boolean force = updateInfo.forceUpdateVersion >= App.getVersionCode();

        View view = this.requireActivity().getLayoutInflater().inflate(R.layout.update_app_dialog, null);
        Button releaseNotesBtn = view.findViewById(R.id.update_details_btn);
        TextView releaseNotes = view.findViewById(R.id.update_details);
        // The notes text is set at once, and the details button reveals it when clicked.
        releaseNotesBtn.setOnClickListener(new ReleaseNotesClickListener(releaseNotes));
        releaseNotes.setText(updateInfo.latestChanges);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity(), R.style.DialogTheme);
        builder.setView(view);
        builder.setTitle(R.string.dialog_update_title);
        DialogInterface.OnClickListener listener;
        int negativeTextRes;
        if (force) {
            builder.setMessage(R.string.dialog_update_force);
            listener = new ForceUpdateClickListener(this, updateInfo);
            builder.setPositiveButton(R.string.dialog_update_now, listener);
            negativeTextRes = R.string.dialog_update_exit;
            // The listener variable is reused: the positive button already holds its own listener,
            // and the value assigned here goes to the negative button below.
            listener = new ExitAppClickListener(this);
        } else {
            builder.setMessage(R.string.dialog_update_notify);
            listener = new UpdateNowClickListener(this, updateInfo);
            builder.setPositiveButton(R.string.dialog_update_now, listener);
            negativeTextRes = R.string.dialog_update_later;
            listener = new LaterClickListener(this);
        }

        builder.setNegativeButton(negativeTextRes, listener);

        // A forced dialog cannot be dismissed with back or by touching outside it, so only its two
        // buttons can close it.
        setCancelable(!force);

        return builder.create();
    }
}
