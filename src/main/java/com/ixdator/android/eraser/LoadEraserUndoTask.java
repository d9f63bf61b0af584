/*
 * Replaces the eraser layer with the loaded state. It then moves the current name, index 0 of the
 * undo list, to the front of the redo list; removing that name leaves the next older state at
 * index 0.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

// The eraser undo of a state that is not in the cache.
class LoadEraserUndoTask extends LoadStateTask {
  LoadEraserUndoTask(EraserActivity activity, String name) {
    super(activity, name);
  }

  @Override
  protected void onPostExecute(Bitmap undoEraser) {
    activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.eraserCanvas.drawBitmap(undoEraser, 0.0f, 0.0f, null);
    activity.eraserImageView.invalidate();
    String current = (String) activity.undoList.get(0);
    activity.redoList.add(0, current);
    activity.undoList.remove(current);
    activity.updateEraserUndoRedo(true);
  }
}
