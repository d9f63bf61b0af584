/*
 * Cancel only dismisses the dialog, and the screen stays open, as the back-key test checks.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

class StopEditingCancelListener implements DialogInterface.OnClickListener {
  StopEditingCancelListener(EraserActivity activity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
