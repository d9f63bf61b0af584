/*
 * Writes the eraser layer to a new, uniquely named PNG in the cache directory and hands back its
 * file URI with RESULT_OK.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

// Returns the cut-out to the caller as a PNG file.
class DoneClickListener implements View.OnClickListener {
  private final EraserActivity activity;

  DoneClickListener(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    File file = ImageStore.getFile(activity, ImageStore.newFileName());
    if (ImageStore.savePng(activity.eraserBitmap, file)) {
      activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
    // The screen finishes even when the write fails, and in that case this method sets no result.
    activity.finish();
  }
}
