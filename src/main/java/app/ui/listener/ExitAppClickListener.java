/*
 * Dialog button handler that ends the app by killing its own process; the click never reads the
 * stored fragment.
 */
package app.ui.listener;

import android.content.DialogInterface;

public final class ExitAppClickListener implements DialogInterface.OnClickListener {

    public final RatingDialog dialogFragment;

    public ExitAppClickListener(RatingDialog dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
