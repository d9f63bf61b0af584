/*
 * After the marker file is written, the extractor redo files are deleted, extractorRedoList is
 * emptied and the extractor undo and redo buttons are refreshed.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

// A new marker state ends the extractor redo branch.
class SaveExtractorStateTask extends SaveStateTask {
  SaveExtractorStateTask(EraserActivity activity, Bitmap bitmap, String fileName) {
    super(activity, bitmap, fileName);
  }

  @Override
  protected void onPostExecute(Void result) {
    deleteStates(activity.extractorRedoList);
    activity.updateExtractorUndoRedo(true);
  }
}
