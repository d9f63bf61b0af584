/*
 * Decodes the named PNG on a background thread and puts it in bitmapCache before passing it to
 * onPostExecute, so a later undo or redo of the same state can skip the disk.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

// Undo or redo of a state that is not in the cache: the state is loaded from disk and cached, and
// the subclass then shows it as the cache-hit branch of EraserActivity.onClick does.
abstract class LoadStateTask extends AsyncTask<Void, Void, Bitmap> {
  final EraserActivity activity;
  final String name;

  LoadStateTask(EraserActivity activity, String name) {
    this.activity = activity;
    this.name = name;
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap bitmap = ImageStore.loadBitmap(ImageStore.getFile(activity, name));
    activity.bitmapCache.put(name, bitmap);
    return bitmap;
  }
}
