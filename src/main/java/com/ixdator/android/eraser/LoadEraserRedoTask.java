/*
 * Shows the loaded state by clearing the eraser layer and drawing the state in. It then moves the
 * state's name from the redo list to the front of the undo list, where index 0 marks the current
 * state.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

// The eraser redo of a state that is not in the cache.
class LoadEraserRedoTask extends LoadStateTask {
  LoadEraserRedoTask(EraserActivity activity, String name) {
    super(activity, name);
  }

  @Override
  protected void onPostExecute(Bitmap redoEraser) {
    activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.eraserCanvas.drawBitmap(redoEraser, 0.0f, 0.0f, null);
    activity.eraserImageView.invalidate();
    activity.undoList.add(0, name);
    activity.redoList.remove(name);
    activity.updateEraserUndoRedo(true);
  }
}
