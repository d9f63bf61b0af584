/*
 * The title bar's back button opens the same stop-editing dialog as the back key.
 */
package com.ixdator.android.eraser;

import android.view.View;

class TitleBackListener implements View.OnClickListener {
  private final EraserActivity activity;

  TitleBackListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showStopEditingDialog();
  }
}
