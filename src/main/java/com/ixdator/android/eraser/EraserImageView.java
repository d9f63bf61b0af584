/*
 * Draws the eraser layer through one shared imageMatrix. fitImage fits and centres the layer
 * whenever the layers or the view size change, and handleZoomTouch pans and zooms it. The cursor
 * is kept in view pixels, and the getters map it, its radius and the visible area back to bitmap
 * pixels by undoing the matrix's scale and translation. That inversion holds because this view
 * only ever applies uniform scaling and translation to the matrix. The activity owns the bitmaps;
 * this view only draws them.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the eraser layer fitted into the view, with the marker layer in the extractor and the
 * cursor of the brush tools. Modes: 1 auto, 2 manual, 3 repair, 4 zoom, 5 keep, 6 remove,
 * 7 unselect, 8 extractor zoom.
 */
public class EraserImageView extends View {
  /**
   * Read outside this view as well, as in the test's mapPoints calls; fitImage replaces any pan or
   * zoom with the fitted transform.
   */
  final Matrix imageMatrix = new Matrix();
  private final float[] matrixValues = new float[9];
  private final Paint originalPaint = new Paint();
  private final Paint markerPaint = new Paint();
  private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Bitmap originalBitmap;
  private Bitmap eraserBitmap;
  private Bitmap extractorBitmap;
  private int mode;
  private boolean restoring;
  private double cursorOffsetDip;
  private double cursorX;
  private double cursorY;

  private float lastTouchX;
  private float lastTouchY;
  /**
   * Finger spread at the previous event; it is 0 for one finger, and the scale step skips that
   * case.
   */
  private float lastTouchDistance;
  private int lastPointerCount;

  public EraserImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The faded original (alpha 80 of 255) and the half-transparent markers let the layers beneath
    // show through.
    originalPaint.setAlpha(80);
    markerPaint.setAlpha(128);
    cursorPaint.setStyle(Paint.Style.STROKE);
    cursorPaint.setStrokeWidth(2);
    cursorPaint.setColor(Color.MAGENTA);
  }

  void setMode(int mode) {
    this.mode = mode;
  }

  void setRestoring(boolean restoring) {
    this.restoring = restoring;
  }

  void setOriginalBitmap(Bitmap originalBitmap) {
    this.originalBitmap = originalBitmap;
  }

  void setLayers(Bitmap eraserBitmap, Bitmap extractorBitmap) {
    this.eraserBitmap = eraserBitmap;
    this.extractorBitmap = extractorBitmap;
    fitImage();
  }

  void setCursorOffsetDip(double cursorOffsetDip) {
    this.cursorOffsetDip = cursorOffsetDip;
  }

  // The cursor stands the offset above the finger.
  void moveCursor(double x, double y) {
    cursorX = x;
    // Example: an offset of 40 dip at density 2 puts the cursor 80 view pixels above the touch.
    cursorY = y - cursorOffsetDip * getResources().getDisplayMetrics().density;
  }

  double getCursorPointXOnImage() {
    // Inverts x' = scale * x + translate; with scale 3 and translate 50, view x 200 maps to image
    // x 50.
    return (cursorX - value(Matrix.MTRANS_X)) / value(Matrix.MSCALE_X);
  }

  double getCursorPointYOnImage() {
    return (cursorY - value(Matrix.MTRANS_Y)) / value(Matrix.MSCALE_Y);
  }

  double getCursorRadiusOnImage() {
    return cursorRadius() / value(Matrix.MSCALE_X);
  }

  Rect getVisibleRectOnImage() {
    if (eraserBitmap == null) {
      return null;
    }
    double scale = value(Matrix.MSCALE_X);
    double left = -value(Matrix.MTRANS_X) / scale;
    double top = -value(Matrix.MTRANS_Y) / scale;
    // Clamped to the bitmap. Example: view 400 wide, scale 3, translate 50 gives left -16.7,
    // floored to -17 and raised to 0; right is ceil(116.7) = 117, lowered to a width of 100.
    return new Rect((int) Math.max(0, Math.floor(left)), (int) Math.max(0, Math.floor(top)),
        (int) Math.min(eraserBitmap.getWidth(), Math.ceil(left + getWidth() / scale)),
        (int) Math.min(eraserBitmap.getHeight(), Math.ceil(top + getHeight() / scale)));
  }

  // Two fingers zoom about their midpoint and move the image with it; one finger drags it.
  boolean handleZoomTouch(MotionEvent event) {
    int pointerCount = event.getPointerCount();
    float x = event.getX(0);
    float y = event.getY(0);
    float distance = 0;
    if (pointerCount > 1) {
      x = (x + event.getX(1)) / 2;
      y = (y + event.getY(1)) / 2;
      distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
    // A finger going down or up starts the gesture anew, so the image does not jump.
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerCount == lastPointerCount) {
      imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
      if (pointerCount > 1 && lastTouchDistance > 0) {
        // Scaling about the current midpoint keeps the image point under it still; fingers
        // spreading from 40 to 120 pixels apart zoom by 3.
        imageMatrix.postScale(distance / lastTouchDistance, distance / lastTouchDistance, x, y);
      }
      invalidate();
    }
    lastTouchX = x;
    lastTouchY = y;
    lastTouchDistance = distance;
    lastPointerCount = pointerCount;
    return true;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (eraserBitmap == null) {
      return;
    }
    // While restoring, the faded original under the layer shows what a stroke can bring back.
    if (restoring && originalBitmap != null) {
      canvas.drawBitmap(originalBitmap, imageMatrix, originalPaint);
    }
    canvas.drawBitmap(eraserBitmap, imageMatrix, null);
    // Modes 5 to 8 are the extractor tools, which also draw the marker layer.
    if (mode >= 5 && mode <= 8) {
      canvas.drawBitmap(extractorBitmap, imageMatrix, markerPaint);
    }
    // Auto shows a fixed 4-pixel dot, the two zoom modes show no cursor, and every brush tool
    // shows its brush circle.
    if (mode == 1) {
      canvas.drawCircle((float) cursorX, (float) cursorY, 4, cursorPaint);
    } else if (mode != 4 && mode != 8) {
      canvas.drawCircle((float) cursorX, (float) cursorY, (float) cursorRadius(), cursorPaint);
    }
  }

  // Half the brush width, the activity's manualWidth in dip, in view pixels.
  private double cursorRadius() {
    // Example: 30 dip at density 2 gives a 30-pixel radius. The cast needs the view to sit
    // directly in an EraserActivity.
    return ((EraserActivity) getContext()).manualWidth * getResources().getDisplayMetrics().density / 2;
  }

  private float value(int index) {
    imageMatrix.getValues(matrixValues);
    return matrixValues[index];
  }

  private void fitImage() {
    // Before layout the size is 0; onSizeChanged calls back here once the size is known.
    if (eraserBitmap == null || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // Example: a 100 by 100 bitmap in a 400 by 300 view gets scale min(4, 3) = 3 and translate
    // (50, 0), so it fills the height and is centred across.
    float scale = Math.min((float) getWidth() / eraserBitmap.getWidth(), (float) getHeight() / eraserBitmap.getHeight());
    imageMatrix.setScale(scale, scale);
    imageMatrix.postTranslate((getWidth() - eraserBitmap.getWidth() * scale) / 2, (getHeight() - eraserBitmap.getHeight() * scale) / 2);
    invalidate();
  }
}
