/*
 * Decodes the image and sets up the layers off the main thread, then finishes on it. The original
 * is decoded as ARGB_8888 and a mutable copy of it becomes the eraser layer. Two blank bitmaps of
 * the same size serve as the marker layer and the backup behind repairCanvas, and each layer is
 * wrapped in a Canvas the activity draws through. The back and done buttons become clickable only
 * after onPostExecute hands the layers to the view.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

// Opens the image of the launching Intent and sets up the layers; a recreated activity gets back
// its current eraser and marker states from their index-0 files.
class InitTask extends AsyncTask<Void, Void, Void> {
  private final EraserActivity activity;

  InitTask(EraserActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    try (InputStream in = activity.getContentResolver().openInputStream(activity.getIntent().getData())) {
      activity.originalBitmap = BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      // An unreadable URI makes the task fail with an IllegalArgumentException on the background
      // thread.
      throw new IllegalArgumentException("Cannot read " + activity.getIntent().getData(), e);
    }
    int width = activity.originalBitmap.getWidth();
    int height = activity.originalBitmap.getHeight();
    activity.imageWidth = width;
    activity.imageHeight = height;
    activity.eraserBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    activity.extractorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    activity.eraserBackupBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    activity.eraserCanvas = new Canvas(activity.eraserBitmap);
    activity.extractorCanvas = new Canvas(activity.extractorBitmap);
    activity.repairCanvas = new Canvas(activity.eraserBackupBitmap);
    if (activity.undoList.size() > 0) {
      // Cleared first, because drawing a saved state over the opaque copy would keep pixels that
      // the state had erased.
      activity.eraserBitmap.eraseColor(0);
      activity.eraserCanvas.drawBitmap(load((String) activity.undoList.get(0)), 0.0f, 0.0f, null);
    }
    if (activity.extractorUndoList.size() > 0) {
      activity.extractorCanvas.drawBitmap(load((String) activity.extractorUndoList.get(0)), 0.0f, 0.0f, null);
    }
    return null;
  }

  private Bitmap load(String name) {
    return ImageStore.loadBitmap(ImageStore.getFile(activity, name));
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.eraserImageView.setOriginalBitmap(activity.originalBitmap);
    activity.eraserImageView.setLayers(activity.eraserBitmap, activity.extractorBitmap);
    // Index 0 of each list is always the current state.
    if (activity.undoList.isEmpty()) {
      activity.saveEraserState();
    }
    if (activity.extractorUndoList.isEmpty()) {
      // The marker layer starts blank here, so a blank state is what gets saved as index 0.
      activity.saveExtractorState();
    }
    activity.selectTool(activity.selectedEraserButtonId, activity.selectedExtractorButtonId);
    // Made clickable only now, when the layers exist for the listeners to use.
    activity.titleBackButton.setClickable(true);
    activity.doneButton.setClickable(true);
    activity.updateEraserUndoRedo(true);
    activity.updateExtractorUndoRedo(true);
  }
}
