package app.product.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * A listener for the positive button being clicked.
 */
public final class ConfirmClickListener implements View.OnClickListener {

  public final TrackSelectionDialog dialog;

  public ConfirmClickListener(TrackSelectionDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Passes BUTTON_POSITIVE to the dialog's own click listener before calling dismiss(); the
   * other buttons only call dismiss().
   */
  @Override
  public final void onClick(View view) {
    dialog.clickListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
    dialog.dismiss();
  }
}
