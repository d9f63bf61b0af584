/*
 * Each click flips the activity's shared isBright flag and then calls updateBackground, so a
 * second click brings back the first backdrop, as the test checks.
 */
package com.ixdator.android.eraser;

import android.view.View;

// Switches between the bright and the dark backdrop behind the image.
class BackgroundColorListener implements View.OnClickListener {
  private final EraserActivity activity;

  BackgroundColorListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.isBright = !activity.isBright;
    activity.updateBackground();
  }
}
