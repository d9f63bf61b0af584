/*
 * Whether the slider sets the threshold or the width depends on the auto button at each change, so
 * switching tools leaves the other value as it was.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

// The size slider sets the auto tool's threshold, or the brush width that the other tools share.
class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
  private final EraserActivity activity;

  SizeSeekListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    activity.updateSeekBarValue();
    if (activity.autoButton.isSelected()) {
      activity.autoThreshold = progress;
    } else {
      activity.manualWidth = progress;
    }
    activity.eraserImageView.invalidate();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  // A new threshold after an auto tap redoes that fill with it, in place of the last undo step.
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (activity.autoButton.isSelected() && activity.autoTouched) {
      // The last auto fill's state is discarded first, so the refill takes its place and the undo
      // count stays the same, as the threshold test checks.
      EraserActivity.discardLatestEraserState(activity);
      activity.floodFillAtCursor();
    }
  }
}
