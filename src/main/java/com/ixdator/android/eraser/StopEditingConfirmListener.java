/*
 * Sets RESULT_CANCELED before finishing, so the caller gets no image even after edits; this
 * listener saves nothing.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.DialogInterface;

// Ends the screen without a result.
class StopEditingConfirmListener implements DialogInterface.OnClickListener {
  private final EraserActivity activity;

  StopEditingConfirmListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
