/*
 * On a background thread, removes both the file in the cache directory and the bitmapCache entry
 * for the name. It then refreshes the eraser undo and redo buttons on the main thread.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

// Deletes a discarded eraser state from disk and from the cache.
class RemoveEraserStateTask extends AsyncTask<Void, Void, Void> {
  private final EraserActivity activity;
  private final String fileName;

  RemoveEraserStateTask(EraserActivity activity, String fileName) {
    this.activity = activity;
    this.fileName = fileName;
  }

  @Override
  protected Void doInBackground(Void... params) {
    ImageStore.getFile(activity, fileName).delete();
    activity.bitmapCache.remove(fileName);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.updateEraserUndoRedo(true);
  }
}
