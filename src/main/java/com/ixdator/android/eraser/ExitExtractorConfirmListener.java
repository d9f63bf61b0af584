/*
 * On confirm, the extractor is left first. Only then is the clicked button's tool selected,
 * together with the extractor tool id that was current, read after the exit.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

// Leaves the extractor for the tool whose button was clicked.
class ExitExtractorConfirmListener implements DialogInterface.OnClickListener {
  private final EraserActivity activity;
  private final View clickedButton;

  ExitExtractorConfirmListener(EraserActivity activity, View clickedButton) {
    this.activity = activity;
    this.clickedButton = clickedButton;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.exitExtractor();
    activity.selectTool(clickedButton.getId(), activity.selectedExtractorButtonId);
  }
}
