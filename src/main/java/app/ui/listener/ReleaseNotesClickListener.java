/*
 * Reveals the release notes by hiding the clicked button with GONE and making the notes view
 * visible. Because the button disappears, this works once per dialog.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

public final class ReleaseNotesClickListener implements View.OnClickListener {

    public final TextView releaseNotesView;

    public ReleaseNotesClickListener(TextView releaseNotesView) {
        this.releaseNotesView = releaseNotesView;
    }

    @Override
    public final void onClick(View v) {
        v.setVisibility(View.GONE);
        this.releaseNotesView.setVisibility(View.VISIBLE);
    }
}
