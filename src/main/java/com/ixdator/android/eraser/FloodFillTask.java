/*
 * Copies the visible rect of the eraser layer into an int array and lets nativeFloodFill change it
 * in place, starting from the origin's position within the rect, then writes it back. The main
 * thread then redraws and records the result as a new eraser state.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

// The auto eraser: clears the similar-coloured area around the origin within the visible rect.
class FloodFillTask extends AsyncTask<Void, Void, Void> {
  private final EraserActivity activity;
  private final int width;
  private final int originY;
  private final int rectTop;
  private final int originX;
  private final int rectLeft;
  private final int height;

  FloodFillTask(EraserActivity activity, int width, int originY, int rectTop, int originX, int rectLeft, int height) {
    this.activity = activity;
    this.width = width;
    this.originY = originY;
    this.rectTop = rectTop;
    this.originX = originX;
    this.rectLeft = rectLeft;
    this.height = height;
  }

  @Override
  protected Void doInBackground(Void... params) {
    int[] pixels = new int[width * height];
    activity.eraserBitmap.getPixels(pixels, 0, width, rectLeft, rectTop, width, height);
    // The origin is made rect-relative: origin (30, 50) in a rect at left 10, top 20 becomes
    // column 20, row 30 of the array.
    activity.nativeFloodFill(pixels, originX - rectLeft, originY - rectTop, width, height);
    activity.eraserBitmap.setPixels(pixels, 0, width, rectLeft, rectTop, width, height);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.eraserImageView.invalidate();
    activity.saveEraserState();
    // Set after the save, so the size slider can redo this fill with a new threshold.
    activity.autoTouched = true;
  }
}
