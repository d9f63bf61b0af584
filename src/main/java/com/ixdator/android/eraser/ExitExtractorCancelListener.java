/*
 * The cancel button only dismisses the dialog, so the extractor stays selected with its markers.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

class ExitExtractorCancelListener implements DialogInterface.OnClickListener {
  ExitExtractorCancelListener(EraserActivity activity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
