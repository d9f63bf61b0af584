/*
 * Clears the marker layer and draws the loaded markers in. It moves the current marker state from
 * index 0 of the undo list to the front of the redo list. Finally it calls refreshExtractor, so
 * the cut-out follows the older markers.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

// The extractor undo of a state that is not in the cache.
class LoadExtractorUndoTask extends LoadStateTask {
  LoadExtractorUndoTask(EraserActivity activity, String name) {
    super(activity, name);
  }

  @Override
  protected void onPostExecute(Bitmap undoExtractor) {
    activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.extractorCanvas.drawBitmap(undoExtractor, 0.0f, 0.0f, null);
    activity.eraserImageView.invalidate();
    String current = (String) activity.extractorUndoList.get(0);
    activity.extractorRedoList.add(0, current);
    activity.extractorUndoList.remove(current);
    activity.updateExtractorUndoRedo(true);
    activity.refreshExtractor();
  }
}
