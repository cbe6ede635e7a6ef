package app.product.ui;

import android.view.View;

/**
 * A listener for the negative or neutral button being clicked.
 */
public final class DismissClickListener implements View.OnClickListener {

  public final TrackSelectionDialog dialog;

  public DismissClickListener(TrackSelectionDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Only calls dismiss(); the dialog's click listener is never told which button was
   * pressed.
   */
  @Override
  public final void onClick(View view) {
    dialog.dismiss();
  }

}
