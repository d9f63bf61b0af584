/*
 * The progress value is used directly as the offset in dip. moveCursor builds the offset into the
 * stored cursor y, so a change takes effect at the next touch; the invalidate only redraws.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

// The offset slider sets how far, in dip, the cursor stands above the finger.
class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
  private final EraserActivity activity;

  OffsetSeekListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    activity.eraserImageView.setCursorOffsetDip(progress);
    activity.eraserImageView.invalidate();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
