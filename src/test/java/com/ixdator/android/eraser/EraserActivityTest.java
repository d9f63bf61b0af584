/*
 * Robolectric tests that start EraserActivity on a 100 by 100 PNG written to a temporary folder.
 * They drive the activity through taps, strokes, slider changes and dialog buttons, then check
 * layer pixels, the undo and redo labels and the activity result. Every action is followed by
 * settle, because init, fills, saves, loads and extractor refreshes all run as AsyncTasks, and an
 * onPostExecute may start the next task. Strokes are given in image pixels and mapped through the
 * view's matrix, so they hit the same pixels whatever size the view has.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.topapp.background.eraser.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
  // The test image: colour A left of x = 50, colour B from there on; they differ by 40 in green.
  private static final int A = Color.rgb(200, 100, 100);
  private static final int B = Color.rgb(200, 140, 100);

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ActivityController<EraserActivity> controller;
  private EraserActivity activity;

  @Before
  public void startOnImage() throws Exception {
    Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    image.eraseColor(A);
    for (int y = 0; y < 100; y++) {
      for (int x = 50; x < 100; x++) {
        image.setPixel(x, y, B);
      }
    }
    File file = folder.newFile("image.png");
    assertTrue(ImageStore.savePng(image, file));
    // setup runs create, start and resume; the Intent's data URI is the image that InitTask opens.
    controller = Robolectric.buildActivity(EraserActivity.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup();
    activity = controller.get();
    settle();
  }

  // Lets the background tasks and what they post to the main thread finish.
  private void settle() throws InterruptedException {
    // Repeated rounds let a task started from another task's onPostExecute, such as the save after
    // a flood fill, finish as well.
    for (int i = 0; i < 4; i++) {
      CountDownLatch done = new CountDownLatch(1);
      // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
      // task queued before it.
      AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
      assertTrue(done.await(20, TimeUnit.SECONDS));
      // Idling the main looper then delivers the onPostExecute calls those tasks posted.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  // A touch event of as many fingers as point pairs given, in view pixels.
  private void touch(int action, float... points) {
    int count = points.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = points[2 * i];
      coords[i].y = points[2 * i + 1];
    }
    // Pointer ids run from 0 to count - 1; for POINTER_DOWN and POINTER_UP the action must carry
    // the pointer index.
    activity.eraserImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  // A one-finger stroke between two image points, with the finger placed under the cursor.
  private void stroke(float fromX, float fromY, float toX, float toY) throws InterruptedException {
    // An offset of 0 puts the cursor at the finger, so the touched image points are the erased
    // ones.
    activity.offsetSeekBar.setProgress(0);
    float[] points = {fromX, fromY, toX, toY};
    // mapPoints turns image coordinates into view pixels under the current fit or zoom.
    activity.eraserImageView.imageMatrix.mapPoints(points);
    touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
    touch(MotionEvent.ACTION_MOVE, points[2], points[3]);
    touch(MotionEvent.ACTION_UP, points[2], points[3]);
    settle();
  }

  private void click(View button) throws InterruptedException {
    assertTrue(button.performClick());
    settle();
  }

  private void clickDialogButton(int which) throws InterruptedException {
    ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    settle();
  }

  private int alpha(int x, int y) {
    return Color.alpha(activity.eraserBitmap.getPixel(x, y));
  }

  @Test
  public void opensTheLaunchingImage() {
    assertEquals(A, activity.eraserBitmap.getPixel(10, 10));
    assertEquals(B, activity.eraserBitmap.getPixel(90, 90));
    // A fresh start selects the manual tool, and the undo button stays disabled and labelled Undo
    // while there is nothing to undo.
    assertTrue(activity.manualButton.isSelected());
    assertFalse(activity.undoButton.isEnabled());
    assertEquals("Undo", activity.undoButton.getText().toString());
    assertTrue(activity.titleBackButton.isClickable());
    assertTrue(activity.doneButton.isClickable());
    FrameLayout adFrame = activity.findViewById(R.id.eraserFrameLayoutForAdView);
    // The banner was added as the first child of its frame.
    assertSame(activity.adView, adFrame.getChildAt(0));
  }

  @Test
  public void zoomToolPinchesAndDrags() throws InterruptedException {
    click(activity.zoomButton);
    Rect fitted = activity.eraserImageView.getVisibleRectOnImage();
    // Two fingers 40 pixels apart around (160, 100) spread to 120 apart around the same point,
    // which gives no translation and a zoom by 3, so fewer image pixels fit in view.
    touch(MotionEvent.ACTION_DOWN, 140, 100);
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 100, 180, 100);
    touch(MotionEvent.ACTION_MOVE, 100, 100, 220, 100);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 220, 100);
    touch(MotionEvent.ACTION_UP, 100, 100);
    Rect zoomed = activity.eraserImageView.getVisibleRectOnImage();
    assertTrue(zoomed.width() < fitted.width() && zoomed.height() < fitted.height());

    touch(MotionEvent.ACTION_DOWN, 100, 100);
    // A one-finger drag 40 pixels to the left moves the image left, so the visible rect starts
    // further right while its top stays put.
    touch(MotionEvent.ACTION_MOVE, 60, 100);
    touch(MotionEvent.ACTION_UP, 60, 100);
    Rect dragged = activity.eraserImageView.getVisibleRectOnImage();
    assertTrue(dragged.left > zoomed.left);
    assertEquals(zoomed.top, dragged.top);
  }

  @Test
  public void cursorStandsTheOffsetAboveTheFinger() throws InterruptedException {
    stroke(20, 20, 30, 20);
    // With an offset of 0, the stroke erases under the finger.
    assertEquals(0, alpha(25, 20));

    activity.offsetSeekBar.setProgress(40);
    float[] finger = {20, 80, 30, 80};
    activity.eraserImageView.imageMatrix.mapPoints(finger);
    touch(MotionEvent.ACTION_DOWN, finger[0], finger[1]);
    touch(MotionEvent.ACTION_MOVE, finger[2], finger[3]);
    touch(MotionEvent.ACTION_UP, finger[2], finger[3]);
    float[] values = new float[9];
    activity.eraserImageView.imageMatrix.getValues(values);
    // The cursor row is the finger row minus 40 dip in view pixels divided by the scale; at
    // density 1 and scale 3 that is 80 - 13.3, cut to row 66.
    int cursorRow = (int) (80 - 40 * activity.getResources().getDisplayMetrics().density / values[Matrix.MSCALE_Y]);
    assertEquals(255, alpha(25, 80));
    assertEquals(0, alpha(25, cursorRow));
  }

  @Test
  public void sizeSliderSetsBrushWidthOrThreshold() throws InterruptedException {
    // Manual is selected, so the slider sets the brush width.
    activity.seekBar.setProgress(30);
    assertEquals(30.0, activity.manualWidth, 0);
    assertEquals("30", activity.seekBarValueView.getText().toString());

    click(activity.autoButton);
    // With auto selected, the slider sets the threshold and leaves the width at 30; a one-digit
    // value is expected to be padded to two characters.
    activity.seekBar.setProgress(7);
    assertEquals(7.0, activity.autoThreshold, 0);
    assertEquals(30.0, activity.manualWidth, 0);
    assertEquals(" 7", activity.seekBarValueView.getText().toString());
  }

  @Test
  public void manualStrokeUndoesAndRedoesFromCacheAndDisk() throws InterruptedException {
    stroke(10, 30, 40, 30);
    assertEquals(0, alpha(25, 30));
    // Once there are undo steps, the undo button is expected to show their number.
    assertEquals("1", activity.undoButton.getText().toString());

    // In the first round, both states are still in bitmapCache.
    click(activity.undoButton);
    assertEquals(A, activity.eraserBitmap.getPixel(25, 30));
    click(activity.redoButton);
    assertEquals(0, alpha(25, 30));

    // Emptying the cache forces the undo and the redo through the disk-loading tasks.
    activity.bitmapCache.evictAll();
    click(activity.undoButton);
    assertEquals(A, activity.eraserBitmap.getPixel(25, 30));
    assertEquals("1", activity.redoButton.getText().toString());
    activity.bitmapCache.evictAll();
    click(activity.redoButton);
    assertEquals(0, alpha(25, 30));
    assertFalse(activity.redoButton.isEnabled());

    click(activity.undoButton);
    // A new stroke after an undo ends the redo branch: the undone stroke stays gone and redo is
    // disabled.
    stroke(10, 60, 40, 60);
    assertEquals(255, alpha(25, 30));
    assertEquals(0, alpha(25, 60));
    assertTrue(activity.redoList.isEmpty());
    assertFalse(activity.redoButton.isEnabled());
  }

  @Test
  public void autoTapClearsTheSimilarColourAndAThresholdChangeRedoesIt() throws InterruptedException {
    click(activity.autoButton);
    // A tap, as a stroke of zero length, on the A half at (20, 50).
    stroke(20, 50, 20, 50);
    // The fill spreads over the whole connected A region, including rows far from the tap, but
    // stops at x = 50, where green rises by 40.
    assertEquals(0, alpha(10, 10));
    assertEquals(0, alpha(49, 90));
    assertEquals(B, activity.eraserBitmap.getPixel(50, 50));
    assertEquals("1", activity.undoButton.getText().toString());

    activity.seekBar.setProgress(45);
    // setProgress does not fire the tracking callbacks, so onStopTrackingTouch is called by hand.
    shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
    settle();
    // At threshold 45 the refill crosses into B, and the undo count stays 1 because the earlier
    // fill was discarded.
    assertEquals(0, alpha(10, 10));
    assertEquals(0, alpha(90, 90));
    assertEquals("1", activity.undoButton.getText().toString());

    // A second tap on the cleared spot is expected to leave the count at 1.
    stroke(20, 50, 20, 50);
    assertEquals("1", activity.undoButton.getText().toString());
  }

  @Test
  public void repairStrokeBringsBackTheOriginal() throws InterruptedException {
    // A manual stroke across row 50 clears pixels on both halves.
    stroke(10, 50, 90, 50);
    assertEquals(0, alpha(30, 50));
    assertEquals(0, alpha(70, 50));

    click(activity.repairButton);
    stroke(10, 50, 90, 50);
    // The repair stroke copies the original colours back and counts as a second undo step.
    assertEquals(A, activity.eraserBitmap.getPixel(30, 50));
    assertEquals(B, activity.eraserBitmap.getPixel(70, 50));
    assertEquals("2", activity.undoButton.getText().toString());
  }

  @Test
  public void extractorCutsOutAlongTheMarkers() throws InterruptedException {
    click(activity.extractorButton);
    click(activity.extractorRemoveButton);
    stroke(70, 20, 90, 80);
    // Remove markers alone cut nothing out, so both halves keep their colours.
    assertEquals(B, activity.eraserBitmap.getPixel(90, 90));
    assertEquals(A, activity.eraserBitmap.getPixel(10, 10));

    click(activity.extractorKeepButton);
    stroke(10, 20, 30, 80);
    // With a keep marker on the A half, the cut follows the colour edge: pixels from x = 50 on are
    // cleared up to row 0, while column 49 keeps A down to row 99.
    assertEquals(0, alpha(90, 90));
    assertEquals(0, alpha(50, 0));
    assertEquals(A, activity.eraserBitmap.getPixel(49, 99));
  }

  @Test
  public void extractorUndoAndRedoRestoreMarkersAndCutOut() throws InterruptedException {
    // The default extractor tool draws blue keep markers; the remove tool draws red ones.
    click(activity.extractorButton);
    stroke(10, 20, 30, 80);
    click(activity.extractorRemoveButton);
    stroke(70, 20, 90, 80);
    assertEquals(0, alpha(90, 90));
    assertEquals("2", activity.extractorUndoButton.getText().toString());

    // The second pass runs after evictAll, so it exercises the disk-loading extractor tasks.
    for (int pass = 0; pass < 2; pass++) {
      click(activity.extractorUndoButton);
      // Undo takes away the red remove marker, and the cut-out reverts so B is back at (90, 90).
      assertEquals(0, activity.extractorBitmap.getPixel(80, 50));
      assertEquals(Color.BLUE, activity.extractorBitmap.getPixel(20, 50));
      assertEquals(B, activity.eraserBitmap.getPixel(90, 90));
      click(activity.extractorRedoButton);
      assertEquals(Color.RED, activity.extractorBitmap.getPixel(80, 50));
      assertEquals(0, alpha(90, 90));
      activity.bitmapCache.evictAll();
    }
  }

  @Test
  public void leavingTheExtractorAsksAfterEditsAndKeepsTheCutOut() throws InterruptedException {
    click(activity.extractorButton);
    click(activity.autoButton);
    // With no markers drawn, switching tools leaves the extractor without a dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(activity.autoButton.isSelected());

    click(activity.extractorButton);
    stroke(10, 20, 30, 80);
    click(activity.extractorRemoveButton);
    stroke(70, 20, 90, 80);
    click(activity.manualButton);
    // The negative button keeps the extractor open, and the cut is not yet an eraser undo step.
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.extractorButton.isSelected());
    assertFalse(activity.undoButton.isEnabled());

    click(activity.manualButton);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(activity.manualButton.isSelected());
    // Confirming turns the cut into one eraser undo step, blanks the markers and leaves only the
    // new blank marker state in the list.
    assertEquals("1", activity.undoButton.getText().toString());
    assertEquals(0, alpha(90, 90));
    assertEquals(0, activity.extractorBitmap.getPixel(20, 50));
    assertEquals(1, activity.extractorUndoList.size());
    click(activity.undoButton);
    // Undoing that step brings B back.
    assertEquals(B, activity.eraserBitmap.getPixel(90, 90));
  }

  @Test
  public void backAsksBeforeEndingTheScreen() throws InterruptedException {
    // The back key and the title bar's back button open the same dialog.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertFalse(activity.isFinishing());

    click(activity.titleBackButton);
    // Confirming finishes the screen with RESULT_CANCELED.
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  @Test
  public void doneReturnsTheCutOutAsPng() throws InterruptedException {
    stroke(10, 30, 90, 30);
    click(activity.doneButton);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
    // The PNG result keeps the transparency of the erased row and the colours of both halves below
    // it.
    assertEquals(0, Color.alpha(result.getPixel(50, 30)));
    assertEquals(A, result.getPixel(10, 80));
    assertEquals(B, result.getPixel(90, 80));
  }

  private int backdropColor() {
    // The backdrop is expected to be a BitmapDrawable, and its corner pixel is taken as its
    // colour.
    return ((BitmapDrawable) activity.imageFrame.getBackground()).getBitmap().getPixel(0, 0);
  }

  @Test
  public void backgroundButtonSwapsTheBackdrop() throws InterruptedException {
    int bright = backdropColor();
    click(activity.backgroundColorButton);
    // The dark backdrop has less red than the bright one, and a second click restores the bright
    // one exactly.
    assertTrue(Color.red(backdropColor()) < Color.red(bright));
    click(activity.backgroundColorButton);
    assertEquals(bright, backdropColor());
  }

  @Test
  public void helpExplainsTheTools() throws InterruptedException {
    click(activity.findViewById(R.id.eraserHelpButton));
    AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(help.isShowing());
    // The dialog's message must be the help string resource.
    assertEquals(activity.getText(R.string.dialog_message_help), shadowOf(help).getMessage().toString());
  }

  @Test
  public void recreationKeepsLayersListsToolAndBackdrop() throws InterruptedException {
    stroke(10, 30, 90, 30);
    click(activity.repairButton);
    click(activity.backgroundColorButton);
    int backdrop = backdropColor();

    // recreate builds a new activity instance, and settle lets its InitTask reload index 0 of the
    // saved lists from disk.
    controller.recreate();
    assertNotEquals(activity, controller.get());
    activity = controller.get();
    settle();
    assertEquals(0, alpha(50, 30));
    assertEquals(A, activity.eraserBitmap.getPixel(10, 80));
    // The undo list, the repair tool and the dark backdrop all carry over.
    assertEquals("1", activity.undoButton.getText().toString());
    assertTrue(activity.repairButton.isSelected());
    assertEquals(backdrop, backdropColor());
  }
}
