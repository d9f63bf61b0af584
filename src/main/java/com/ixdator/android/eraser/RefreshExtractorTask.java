/*
 * applyWaterShed runs on a background thread against the activity's layers, and the view is
 * redrawn on the main thread once it returns.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

// Cuts the image out again along the current markers.
class RefreshExtractorTask extends AsyncTask<Void, Void, Void> {
  private final EraserActivity activity;

  RefreshExtractorTask(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.applyWaterShed();
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.eraserImageView.invalidate();
  }
}
