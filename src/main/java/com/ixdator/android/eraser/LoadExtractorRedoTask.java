/*
 * Follows the same steps as the eraser redo, on the marker layer and the extractor lists. It then
 * calls refreshExtractor, so the cut-out is recomputed from the restored markers, as the test
 * checks at pixel (90, 90).
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

// The extractor redo of a state that is not in the cache.
class LoadExtractorRedoTask extends LoadStateTask {
  LoadExtractorRedoTask(EraserActivity activity, String name) {
    super(activity, name);
  }

  @Override
  protected void onPostExecute(Bitmap redoExtractor) {
    activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.extractorCanvas.drawBitmap(redoExtractor, 0.0f, 0.0f, null);
    activity.eraserImageView.invalidate();
    activity.extractorUndoList.add(0, name);
    activity.extractorRedoList.remove(name);
    activity.updateExtractorUndoRedo(true);
    activity.refreshExtractor();
  }
}
