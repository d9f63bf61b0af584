/*
 * After the file is written, every redo file is deleted and redoList is emptied, then the eraser
 * buttons are refreshed.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

// A new eraser state ends the redo branch.
class SaveEraserStateTask extends SaveStateTask {
  SaveEraserStateTask(EraserActivity activity, Bitmap bitmap, String fileName) {
    super(activity, bitmap, fileName);
  }

  @Override
  protected void onPostExecute(Void result) {
    deleteStates(activity.redoList);
    activity.updateEraserUndoRedo(true);
  }
}
