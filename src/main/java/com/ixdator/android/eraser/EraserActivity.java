/*
 * Hosts an image editor that cuts a subject out of a picture by editing a transparent-capable
 * eraser layer drawn over the original bitmap. Touches on the image view are routed by whichever
 * tool button is selected: manual strokes clear pixels, repair strokes copy original pixels back,
 * auto runs a native flood fill at the cursor, and the extractor paints colored markers that feed
 * a native watershed segmentation. Each finished stroke snapshots the edited layer into a bitmap
 * cache under a new file name and pushes that name onto an undo list, with the newest entry always
 * at index 0. Undo and redo redraw a cached snapshot at once, or hand a cache miss to a background
 * task. The undo and redo lists, size values, background choice and selected buttons are saved
 * across recreation, and a one-time init task starts on the first resume.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.topapp.background.eraser.R;

import java.util.ArrayList;

public class EraserActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
  /**
   * Bundle keys for the four name lists, so eraser and extractor histories are saved and restored
   * separately.
   */
  private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
  private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
  private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
  private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";

  /**
   * Bundle keys for the two seek-bar values, written in onSaveInstanceState and read back in
   * onRestoreInstanceState.
   */
  private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
  private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
  /**
   * Brush size shown on the seek bar for the manual, repair and extractor tools; it starts at 15
   * and is replaced by the saved value when the activity is recreated.
   */
  double manualWidth;
  /**
   * Seek-bar value shown while the auto tool is selected; it starts at 25.
   */
  double autoThreshold;

  /**
   * Maps snapshot file names to bitmaps, so undo and redo can skip disk reads while an entry is
   * still cached.
   */
  LruCache bitmapCache;
  /**
   * Eraser snapshot names, newest first: index 0 is the state on screen and index 1 is the state
   * that undo returns to.
   */
  ArrayList undoList;
  /**
   * Eraser snapshot names that were undone, with the most recently undone at index 0.
   */
  ArrayList redoList;
  /**
   * Copy of the eraser layer made the first time extractor mode is entered while this is null; it
   * is the image the watershed segments.
   */
  Bitmap extractorSourceBitmap = null;
  long debounceMillis = 10;

  private final String selectedEraserButtonKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
  private final String selectedExtractorButtonKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";
  /**
   * Tool button ids restored from the bundle, or manual and keep by default.
   */
  int selectedEraserButtonId;
  int selectedExtractorButtonId;

  /**
   * Extractor marker snapshots, following the same newest-first order as the eraser lists.
   */
  ArrayList extractorUndoList;
  ArrayList extractorRedoList;

  /**
   * Cleared by every click other than the auto button and by every touch on the image view.
   */
  boolean autoTouched = false;
  boolean extractorMode = false;
  /**
   * Set when a watershed pass reports a change, so leaving the extractor knows to save the eraser
   * layer as a new undo state.
   */
  boolean waterShedDone = false;

  /**
   * Previous stroke point in image coordinates; each move draws a segment from here to the new
   * cursor point.
   */
  double lastX;
  double lastY;
  /**
   * Stroke width in image pixels, taken as twice the cursor radius when a stroke starts and kept
   * for the whole stroke.
   */
  double brushWidth;

  TextView seekBarTitleView;
  SeekBar seekBar;
  TextView seekBarValueView;
  Button titleBackButton;
  Button doneButton;
  Button undoButton;
  Button redoButton;
  Button extractorButton;
  Button autoButton;
  Button manualButton;
  Button repairButton;
  Button zoomButton;

  Paint eraserPaint;
  Paint clearPaint;
  Paint maskPaint;
  Paint repairPaint;
  Paint srcPaint;
  Paint srcInPaint;
  Rect repairRect;
  Bitmap originalBitmap;
  Bitmap extractorBitmap;
  Bitmap eraserBitmap;
  Canvas eraserCanvas;
  Bitmap eraserBackupBitmap;
  Canvas extractorCanvas;
  Canvas repairCanvas;
  /**
   * Image bounds used to clamp the repair rectangle so it never reaches past the bitmap's right or
   * bottom edge.
   */
  double imageWidth;
  double imageHeight;

  FrameLayout imageFrame;
  Button backgroundColorButton;

  EraserImageView eraserImageView;

  LinearLayout extractorPanel;

  Button extractorKeepButton;
  Button extractorRemoveButton;
  Button extractorUnselectButton;
  Button extractorZoomButton;
  Button extractorUndoButton;
  Button extractorRedoButton;

  TextView offsetSeekBarTitleView;
  SeekBar offsetSeekBar;

  AdView adView;
  /**
   * Guards onResume so the init task is started only once for each activity instance.
   */
  private boolean initialized = false;

  static {
    // Loads the native library that provides nativeWaterShed and nativeFloodFill; it runs once,
    // when the class is first initialized.
    System.loadLibrary("eraser");
  }

  /**
   * Native segmentation over ARGB pixel arrays of width × height; the returned flag is treated as
   * whether anything changed.
   */
  private native boolean nativeWaterShed(int[] pixels, int[] markers, int width, int height);

  /**
   * Picks one of the four extractor sub-tools: it marks that button as the only selected one,
   * remembers its id, sets the view mode, and sets the marker paint for the strokes drawn onto the
   * extractor canvas. An id that matches none of the four buttons changes nothing.
   */
  private void selectExtractorMode(int buttonId) {
    if (buttonId == extractorKeepButton.getId()) {
      selectedExtractorButtonId = buttonId;
      extractorKeepButton.setSelected(true);
      extractorRemoveButton.setSelected(false);
      extractorUnselectButton.setSelected(false);
      extractorZoomButton.setSelected(false);
      eraserImageView.setMode(5);
      // Keep strokes are drawn in blue and remove strokes in red; SRC replaces the pixels under
      // the stroke, so a new marker overwrites an older one instead of blending with it.
      eraserPaint.setColor(Color.BLUE);
      eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      eraserImageView.setRestoring(true);
      setExtractorControlsEnabled(true);
    } else {
      if (buttonId == extractorRemoveButton.getId()) {
        selectedExtractorButtonId = buttonId;
        extractorKeepButton.setSelected(false);
        extractorRemoveButton.setSelected(true);
        extractorUnselectButton.setSelected(false);
        extractorZoomButton.setSelected(false);
        eraserImageView.setMode(6);
        eraserPaint.setColor(Color.RED);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserImageView.setRestoring(false);
        setExtractorControlsEnabled(true);
      } else {
        if (buttonId == extractorUnselectButton.getId()) {
          selectedExtractorButtonId = buttonId;
          extractorKeepButton.setSelected(false);
          extractorRemoveButton.setSelected(false);
          extractorUnselectButton.setSelected(true);
          extractorZoomButton.setSelected(false);
          eraserImageView.setMode(7);
          // Unselect erases markers by clearing pixels, so its color is irrelevant; the restoring
          // flag is left as the previous sub-tool set it.
          eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
          setExtractorControlsEnabled(true);
        } else {
          if (buttonId == extractorZoomButton.getId()) {
            selectedExtractorButtonId = buttonId;
            extractorKeepButton.setSelected(false);
            extractorRemoveButton.setSelected(false);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(true);
            // Zoom draws nothing, so the size and offset controls are disabled while it is
            // selected.
            eraserImageView.setMode(8);
            setExtractorControlsEnabled(false);
          }
        }
      }
    }
  }

  /**
   * Turns the size seek bar, its labels and the cursor-offset seek bar on or off together; the
   * tool selectors call it as well, not just the extractor.
   */
  private void setExtractorControlsEnabled(Boolean enabled) {
    seekBarTitleView.setEnabled(enabled);
    seekBarValueView.setEnabled(enabled);
    seekBar.setEnabled(enabled);
    offsetSeekBarTitleView.setEnabled(enabled);
    offsetSeekBar.setEnabled(enabled);
  }

  /**
   * Updates the main undo and redo buttons; passing false disables both, which callers do while a
   * snapshot is still being saved or loaded. Passing true sets each button from its list.
   */
  void updateEraserUndoRedo(boolean bForUser) {
    if (!bForUser) {
      undoButton.setEnabled(false);
      redoButton.setEnabled(false);
    } else {
      // Index 0 is the current state, so undo needs at least two entries. For example, with three
      // names the button is enabled and shows 2, the number of steps back available; in extractor
      // mode both buttons stay off.
      if (undoList.size() > 1 && !extractorMode) {
        undoButton.setEnabled(true);
        undoButton.setText("" + (undoList.size() - 1));
      } else {
        undoButton.setEnabled(false);
        undoButton.setText(this.getText(R.string.undo));
      }
      // Every redo entry can be reapplied, so the full size is shown.
      if (redoList.size() > 0 && !extractorMode) {
        redoButton.setEnabled(true);
        redoButton.setText("" + redoList.size());
      } else {
        redoButton.setEnabled(false);
        redoButton.setText(this.getText(R.string.redo));
      }
    }
  }

  /**
   * Hides the extractor panel with INVISIBLE rather than GONE, so it keeps its space in the
   * layout.
   */
  private void setExtractorPanelVisible(Boolean visible) {
    if (visible) {
      extractorPanel.setVisibility(View.VISIBLE);
    } else {
      extractorPanel.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Same logic as updateEraserUndoRedo for the extractor's own buttons, except that it does not
   * check extractorMode.
   */
  void updateExtractorUndoRedo(boolean bForUser) {
    if (!bForUser) {
      extractorUndoButton.setEnabled(false);
      extractorRedoButton.setEnabled(false);
    } else {
      // At least two names are needed to step back, because the first one is the marker state on
      // screen.
      if (extractorUndoList.size() > 1) {
        extractorUndoButton.setEnabled(true);
        extractorUndoButton.setText("" + (extractorUndoList.size() - 1));
      } else {
        extractorUndoButton.setEnabled(false);
        extractorUndoButton.setText(this.getText(R.string.undo));
      }
      if (extractorRedoList.size() > 0) {
        extractorRedoButton.setEnabled(true);
        extractorRedoButton.setText("" + extractorRedoList.size());
      } else {
        extractorRedoButton.setEnabled(false);
        extractorRedoButton.setText(this.getText(R.string.redo));
      }
    }
  }

  // Drops the newest eraser state and shows the one before it, without keeping it for redo.
  static void discardLatestEraserState(EraserActivity activity) {
    if (activity.undoList.size() > 1) {
      // Index 1 is the state before the newest one; on a cache miss it is read from its file and
      // cached again.
      String previousName = (String) activity.undoList.get(1);
      Bitmap previousBitmap = (Bitmap) activity.bitmapCache.get(previousName);
      if (previousBitmap == null) {
        previousBitmap = ImageStore.loadBitmap(ImageStore.getFile(activity, previousName));
        activity.bitmapCache.put(previousName, previousBitmap);
      }
      // Clearing first matters because the stored snapshot has transparent areas; drawing it over
      // the old layer would leave erased pixels showing through.
      activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
      activity.eraserCanvas.drawBitmap(previousBitmap, 0.0f, 0.0f, null);
      // The newest name is dropped from the list right away, and its file is removed in the
      // background.
      String latestName = (String) activity.undoList.remove(0);
      new RemoveEraserStateTask(activity, latestName).execute();
    }
  }

  /**
   * Records the eraser layer as a new undo state. The copy keeps the snapshot from changing as
   * later strokes draw on eraserBitmap; it is cached and listed at index 0 at once, then written
   * to a file by a background task. The undo and redo buttons are disabled here, and this method
   * does not enable them again.
   */
  void saveEraserState() {
    updateEraserUndoRedo(false);
    Bitmap eraserCopy = eraserBitmap.copy(Bitmap.Config.ARGB_8888, true);
    String fileName = ImageStore.newFileName();
    undoList.add(0, fileName);
    bitmapCache.put(fileName, eraserCopy);
    new SaveEraserStateTask(this, eraserCopy, fileName).execute();
  }

  /**
   * Redraws the state at index 0 over the eraser layer, undoing any drawing made since that
   * snapshot was taken. It is used to drop the start of a stroke when a touch turns into a pinch.
   */
  private void restoreEraserState() {
    if (undoList.size() > 0) {
      String undoName = (String) undoList.get(0);
      Bitmap bitmapToUndo = (Bitmap) bitmapCache.get(undoName);
      if (bitmapToUndo == null) {
        bitmapToUndo = ImageStore.loadBitmap(ImageStore.getFile(this, undoName));
        bitmapCache.put(undoName, bitmapToUndo);
      }
      // Clearing before drawing is needed because the snapshot contains transparent pixels.
      eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
      eraserCanvas.drawBitmap(bitmapToUndo, 0.0f, 0.0f, null);
      eraserImageView.invalidate();
    }
  }

  /**
   * Extractor version of saveEraserState: it copies the marker layer, caches the copy, puts its
   * name first in the extractor undo list and saves it in the background, leaving the extractor
   * undo and redo buttons disabled.
   */
  void saveExtractorState() {
    updateExtractorUndoRedo(false);
    Bitmap extractorCopy = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
    String fileName = ImageStore.newFileName();
    bitmapCache.put(fileName, extractorCopy);
    extractorUndoList.add(0, fileName);
    new SaveExtractorStateTask(this, extractorCopy, fileName).execute();
  }

  /**
   * Extractor version of restoreEraserState: it puts the marker layer back to the snapshot at
   * index 0 and redraws the view.
   */
  private void restoreExtractorState() {
    if (extractorUndoList.size() > 0) {
      String undoName = (String) extractorUndoList.get(0);
      Bitmap bitmapToUndo = (Bitmap) bitmapCache.get(undoName);
      if (bitmapToUndo == null) {
        bitmapToUndo = ImageStore.loadBitmap(ImageStore.getFile(this, undoName));
        bitmapCache.put(undoName, bitmapToUndo);
      }
      extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
      extractorCanvas.drawBitmap(bitmapToUndo, 0.0f, 0.0f, null);
      eraserImageView.invalidate();
    }
  }

  /**
   * Runs the extractor update in a background task after each marker change, undo or redo.
   */
  void refreshExtractor() {
    new RefreshExtractorTask(this).execute();
  }

  /**
   * Sets the checkerboard behind the image to the bright or dark pattern. The background-color
   * button shows the opposite pattern, which is the one a tap would switch to.
   */
  void updateBackground() {
    Resources res = getResources();
    if (isBright) {
      //noinspection deprecation
      imageFrame.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_bright));
      backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
    } else {
      //noinspection deprecation
      imageFrame.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_repeat_dark));
      backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
    }
  }

  /**
   * Asks before leaving the editor; the listeners decide what confirm and cancel do. It is also
   * shown for the back key.
   */
  public void showStopEditingDialog() {
    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)).setTitle(getResources().getText(R.string.dialog_title_stop_editing)).setMessage(getResources().getText(R.string.dialog_message_stop_editing)).setPositiveButton(getResources().getText(R.string.stop_editing), new StopEditingConfirmListener(this)).setNegativeButton(getResources().getText(R.string.cancel), new StopEditingCancelListener(this)).show();
  }

  /**
   * Switches the main tool: it marks one of the five buttons as selected, puts the matching value
   * on the size seek bar, sets the view mode and restoring flag, and shows the extractor panel
   * only for the extractor. The extractor id in the second argument is used only when the first id
   * is the extractor button.
   */
  void selectTool(int toolId, int extractorModeId) {
    if (toolId == extractorButton.getId()) {
      extractorButton.setSelected(true);
      autoButton.setSelected(false);
      manualButton.setSelected(false);
      repairButton.setSelected(false);
      zoomButton.setSelected(false);
      // Entry work runs only on the switch into extractor mode, so pressing the extractor button
      // again just reselects the sub-tool.
      if (!extractorMode) {
        extractorMode = true;
        seekBarTitleView.setText(getResources().getString(R.string.marker_size));
        seekBar.setProgress((int) manualWidth);
        updateSeekBarValue();
        updateEraserUndoRedo(false);
        // The segmentation source is copied from the eraser layer only while it is null, so later
        // entries reuse that first copy.
        if (extractorSourceBitmap == null) {
          extractorSourceBitmap = eraserBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // In extractor mode the view shows the segmentation source in place of the original
        // picture.
        eraserImageView.setOriginalBitmap(extractorSourceBitmap);
      }
      setExtractorPanelVisible(true);
      selectExtractorMode(extractorModeId);
    } else {
      if (toolId == autoButton.getId()) {
        extractorButton.setSelected(false);
        autoButton.setSelected(true);
        manualButton.setSelected(false);
        repairButton.setSelected(false);
        zoomButton.setSelected(false);
        seekBarTitleView.setText(getResources().getString(R.string.auto_threshold));
        seekBar.setProgress((int) autoThreshold);
        updateSeekBarValue();
        // Auto only moves the cursor while the finger is down and fills when it lifts; the seek
        // bar shows the threshold value here instead of a width.
        eraserImageView.setMode(1);
        eraserImageView.setRestoring(false);
        setExtractorControlsEnabled(true);
        setExtractorPanelVisible(false);
      } else {
        if (toolId == manualButton.getId()) {
          extractorButton.setSelected(false);
          autoButton.setSelected(false);
          manualButton.setSelected(true);
          repairButton.setSelected(false);
          zoomButton.setSelected(false);
          seekBarTitleView.setText(getResources().getString(R.string.manual_size));
          seekBar.setProgress((int) manualWidth);
          updateSeekBarValue();
          eraserImageView.setMode(2);
          eraserImageView.setRestoring(false);
          setExtractorControlsEnabled(true);
          setExtractorPanelVisible(false);
        } else {
          if (toolId == repairButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(true);
            zoomButton.setSelected(false);
            seekBarTitleView.setText(getResources().getString(R.string.repair_size));
            seekBar.setProgress((int) manualWidth);
            updateSeekBarValue();
            eraserImageView.setMode(3);
            eraserImageView.setRestoring(true);
            setExtractorControlsEnabled(true);
            setExtractorPanelVisible(false);
          } else {
            // Zoom changes no drawing state, only the view mode and control enabling.
            if (toolId == zoomButton.getId()) {
              extractorButton.setSelected(false);
              autoButton.setSelected(false);
              manualButton.setSelected(false);
              repairButton.setSelected(false);
              zoomButton.setSelected(true);
              eraserImageView.setMode(4);
              setExtractorControlsEnabled(false);
              setExtractorPanelVisible(false);
            }
          }
        }
      }
    }
    // Invalidates in every case, including an id that matches no tool.
    eraserImageView.invalidate();
  }

  /**
   * Shows the size seek bar's progress, padding values under 10 with a space so the label keeps
   * two characters; for example, 7 is shown as " 7" and 15 as "15".
   */
  void updateSeekBarValue() {
    int value = seekBar.getProgress();
    if (value < 10) {
      seekBarValueView.setText(" " + value);
    } else {
      seekBarValueView.setText(String.valueOf(value));
    }
  }

  /**
   * Leaves extractor mode: it turns extractorMode off before the undo buttons are updated, so they
   * reflect the eraser lists again. The view goes back to the original picture, and a background
   * task finishes the exit.
   */
  void exitExtractor() {
    extractorMode = false;
    // A watershed change to eraserBitmap is saved only once, here, so the result becomes a single
    // eraser undo step; the flag is reset first so a second exit does not save again.
    if (waterShedDone) {
      waterShedDone = false;
      saveEraserState();
    }
    updateEraserUndoRedo(true);
    eraserImageView.setOriginalBitmap(originalBitmap);
    new ExitExtractorTask(this).execute();
  }

  // Segments the source image using the extractor markers and writes the result into the eraser layer.
  final boolean applyWaterShed() {
    int width = extractorSourceBitmap.getWidth();
    int height = extractorSourceBitmap.getHeight();
    int pixelCount = width * height;
    int[] pixels = new int[pixelCount];
    int[] markers = new int[pixelCount];
    extractorSourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    extractorBitmap.getPixels(markers, 0, width, 0, 0, width, height);
    boolean changed = nativeWaterShed(pixels, markers, width, height);
    eraserBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    // The flag is kept for exitExtractor, which saves a new eraser state only when the native call
    // reported a change.
    waterShedDone = changed;
    return changed;
  }

  final native void nativeFloodFill(int[] pixels, int x, int y, int width, int height);

  /**
   * Starts the native flood fill from the cursor point, limited to the part of the image that is
   * visible.
   */
  void floodFillAtCursor() {
    int originX = (int) eraserImageView.getCursorPointXOnImage();
    int originY = (int) eraserImageView.getCursorPointYOnImage();
    Rect visibleRectOnImage = eraserImageView.getVisibleRectOnImage();
    if (visibleRectOnImage != null) {
      int rectLeft = visibleRectOnImage.left;
      int rectTop = visibleRectOnImage.top;
      int rectRight = visibleRectOnImage.right;
      int rectBottom = visibleRectOnImage.bottom;
      int width = rectRight - rectLeft;
      int height = rectBottom - rectTop;
      if (width != 0 && height != 0) {
        // The fill starts only when the cursor is at least one pixel inside the visible rect and
        // the pixel under it is not fully transparent. For example, with the rect running from 0
        // to 200 horizontally, x = 0 and x = 200 are rejected, while x = 1 through x = 199 pass.
        if (originX >= 1 + rectLeft && originY >= 1 + rectTop && originX <= rectRight - 1 && originY <= rectBottom - 1 && Color.alpha(eraserBitmap.getPixel(originX, originY)) != 0) {
          // The task gets the rect's size and origin along with the cursor point, so the fill can
          // work on the visible region.
          new FloodFillTask(this, width, originY, rectTop, originX, rectLeft, height).execute();
        }
      }
    }
  }

  /**
   * Handles every button registered with this listener. Extractor sub-tools, the extractor's undo
   * and redo, the main undo and redo, and the tool buttons each take their own branch; an unknown
   * id does nothing.
   */
  @Override
  public void onClick(View v) {
    // Any click except the auto button cancels the auto flag.
    if (v.getId() != R.id.eraserAutoButton) {
      autoTouched = false;
    }
    switch (v.getId()) {
      case R.id.eraserExtractorKeepButton:
      case R.id.eraserExtractorRemoveButton:
      case R.id.eraserExtractorUnselectButton:
      case R.id.eraserExtractorZoomButton:
        selectExtractorMode(v.getId());
        eraserImageView.invalidate();
        return;
      case R.id.eraserExtractorUndoButton:
        // Undo on a cache hit: it draws the state at index 1, moves the current name to the front
        // of the redo list, and refreshes the extractor. On a miss, a task loads the file, and the
        // buttons stay disabled until that task runs.
        if (extractorUndoList.size() > 1) {
          updateExtractorUndoRedo(false);
          String top = (String) extractorUndoList.get(1);
          Bitmap undoExtractor = (Bitmap) bitmapCache.get(top);
          if (undoExtractor != null) {
            extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(undoExtractor, 0.0f, 0.0f, null);
            eraserImageView.invalidate();
            String current = (String) extractorUndoList.get(0);
            // Removing by value works because each snapshot has its own generated name.
            extractorRedoList.add(0, current);
            extractorUndoList.remove(current);
            updateExtractorUndoRedo(true);
            refreshExtractor();
            return;
          }
          // Cache miss: the load task takes over the same swap once the bitmap is read.
          new LoadExtractorUndoTask(this, top).execute();
        }
        return;
      case R.id.eraserExtractorRedoButton:
        if (extractorRedoList.size() > 0) {
          updateExtractorUndoRedo(false);
          String topRedo = (String) extractorRedoList.get(0);
          Bitmap redoExtractor = (Bitmap) bitmapCache.get(topRedo);
          if (redoExtractor != null) {
            extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(redoExtractor, 0.0f, 0.0f, null);
            eraserImageView.invalidate();
            // Redo puts the restored name back at index 0 of the undo list, so it becomes the
            // current state again.
            extractorUndoList.add(0, topRedo);
            extractorRedoList.remove(topRedo);
            updateExtractorUndoRedo(true);
            refreshExtractor();
            return;
          }
          new LoadExtractorRedoTask(this, topRedo).execute();
        }
        return;
      case R.id.eraserUndoButton:
        // Same swap as the extractor undo, for the eraser layer, without any extractor refresh.
        if (undoList.size() > 1) {
          updateEraserUndoRedo(false);
          String top = (String) undoList.get(1);
          Bitmap undoEraser = (Bitmap) bitmapCache.get(top);
          if (undoEraser != null) {
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(undoEraser, 0.0f, 0.0f, null);
            eraserImageView.invalidate();
            String current = (String) undoList.get(0);
            redoList.add(0, current);
            undoList.remove(current);
            updateEraserUndoRedo(true);
            return;
          }
          new LoadEraserUndoTask(this, top).execute();
        }
        return;
      case R.id.eraserRedoButton:
        if (redoList.size() > 0) {
          updateEraserUndoRedo(false);
          String topRedo = (String) redoList.get(0);
          Bitmap redoEraser = (Bitmap) bitmapCache.get(topRedo);
          if (redoEraser != null) {
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(redoEraser, 0.0f, 0.0f, null);
            eraserImageView.invalidate();
            // The redone name becomes the current state at the front of the undo list.
            undoList.add(0, topRedo);
            redoList.remove(topRedo);
            updateEraserUndoRedo(true);
            return;
          }
          new LoadEraserRedoTask(this, topRedo).execute();
        }
        return;
      case R.id.eraserExtractorButton:
        selectTool(v.getId(), selectedExtractorButtonId);
        return;
      case R.id.eraserAutoButton:
      case R.id.eraserManualButton:
      case R.id.eraserRepairButton:
      case R.id.eraserZoomButton:
        // Leaving the extractor for another tool: if any marker history exists, it asks first and
        // passes the clicked view to the confirm listener; otherwise it exits straight away.
        if (extractorMode) {
          // Two or more undo names, or any redo name, means the markers were edited after entering
          // the extractor.
          if (extractorUndoList.size() >= 2 || extractorRedoList.size() != 0) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)).setTitle(getResources().getText(R.string.dialog_title_exit_extractor)).setMessage(getResources().getText(R.string.dialog_message_exit_extractor)).setPositiveButton(getResources().getText(R.string.exit_extractor), new ExitExtractorConfirmListener(this, v)).setNegativeButton(getResources().getText(R.string.cancel), new ExitExtractorCancelListener(this)).show();
            return;
          }
          // Exit comes before selectTool, so extractorMode is already false when the new tool is
          // set up.
          exitExtractor();
          selectTool(v.getId(), selectedExtractorButtonId);
          return;
        }
        selectTool(v.getId(), selectedExtractorButtonId);
        return;
      default:
    }
  }

  /**
   * Finds and wires every view and creates the paints, the bitmap cache and the history lists,
   * restoring saved lists, selections and background when a bundle is given. Undo and redo start
   * disabled, and the size controls start off.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eraser);

    titleBackButton = (Button) this.findViewById(R.id.eraserTitleAndBackButton);
    offsetSeekBar = (SeekBar) this.findViewById(R.id.eraserOffsetSeekBar);
    offsetSeekBarTitleView = (TextView) this.findViewById(R.id.eraserOffsetSeekBarTitleTextView);

    Button helpButton = (Button) this.findViewById(R.id.eraserHelpButton);

    doneButton = (Button) this.findViewById(R.id.eraserDoneButton);

    titleBackButton.setOnClickListener(new TitleBackListener(this));
    // The back and done buttons are not clickable at creation; nothing in this class turns them
    // back on.
    titleBackButton.setClickable(false);
    helpButton.setOnClickListener(new HelpClickListener(this));
    doneButton.setOnClickListener(new DoneClickListener(this));
    doneButton.setClickable(false);

    this.imageFrame = (FrameLayout) this.findViewById(R.id.eraserFrameLayout);
    this.backgroundColorButton = (Button) this.findViewById(R.id.eraserBackgroundColorButton);
    this.backgroundColorButton.setOnClickListener(new BackgroundColorListener(this));

    // The bright background is the default; a saved choice replaces it before updateBackground
    // applies it.
    this.isBright = true;
    if (savedInstanceState != null) {
      this.isBright = savedInstanceState.getBoolean(EraserActivity.isBrightKey);
    }
    updateBackground();

    this.eraserImageView = (EraserImageView) this.findViewById(R.id.eraserImageView);
    this.eraserImageView.setOnTouchListener(this);

    this.extractorPanel = (LinearLayout) this.findViewById(R.id.eraserExtractorPanel);
    this.extractorKeepButton = (Button) this.findViewById(R.id.eraserExtractorKeepButton);
    this.extractorRemoveButton = (Button) this.findViewById(R.id.eraserExtractorRemoveButton);
    this.extractorUnselectButton = (Button) this.findViewById(R.id.eraserExtractorUnselectButton);
    this.extractorZoomButton = (Button) this.findViewById(R.id.eraserExtractorZoomButton);
    this.extractorUndoButton = (Button) this.findViewById(R.id.eraserExtractorUndoButton);
    this.extractorRedoButton = (Button) this.findViewById(R.id.eraserExtractorRedoButton);
    this.extractorKeepButton.setOnClickListener(this);
    this.extractorRemoveButton.setOnClickListener(this);
    this.extractorUnselectButton.setOnClickListener(this);
    this.extractorZoomButton.setOnClickListener(this);
    this.extractorUndoButton.setOnClickListener(this);
    this.extractorRedoButton.setOnClickListener(this);
    this.extractorKeepButton.setSelected(false);
    this.extractorRemoveButton.setSelected(false);
    this.extractorUnselectButton.setSelected(false);
    this.extractorZoomButton.setSelected(false);

    this.seekBarTitleView = (TextView) this.findViewById(R.id.eraserSeekBarTitleTextView);
    this.seekBar = (SeekBar) this.findViewById(R.id.eraserSeekBar);
    this.seekBarValueView = (TextView) this.findViewById(R.id.eraserSeekBarValueTextView);
    this.undoButton = (Button) this.findViewById(R.id.eraserUndoButton);
    this.redoButton = (Button) this.findViewById(R.id.eraserRedoButton);

    this.undoButton.setOnClickListener(this);
    this.redoButton.setOnClickListener(this);
    this.extractorButton = (Button) this.findViewById(R.id.eraserExtractorButton);
    this.autoButton = (Button) this.findViewById(R.id.eraserAutoButton);
    this.manualButton = (Button) this.findViewById(R.id.eraserManualButton);
    this.repairButton = (Button) this.findViewById(R.id.eraserRepairButton);
    this.zoomButton = (Button) this.findViewById(R.id.eraserZoomButton);
    this.extractorButton.setOnClickListener(this);
    this.autoButton.setOnClickListener(this);
    this.manualButton.setOnClickListener(this);
    this.repairButton.setOnClickListener(this);
    this.zoomButton.setOnClickListener(this);
    this.extractorButton.setSelected(false);
    this.autoButton.setSelected(false);
    this.manualButton.setSelected(false);
    this.repairButton.setSelected(false);
    this.zoomButton.setSelected(false);
    this.eraserPaint = new Paint();
    this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
    this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
    this.eraserPaint.setAntiAlias(false);
    this.eraserPaint.setColor(Color.BLUE);
    this.clearPaint = new Paint();
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    this.clearPaint.setStrokeCap(Paint.Cap.ROUND);
    this.clearPaint.setStrokeJoin(Paint.Join.ROUND);
    this.clearPaint.setAntiAlias(true);
    this.maskPaint = new Paint();
    // This color matrix sets red, green, blue and alpha all to 255 times the source alpha, which
    // clamps to 255. Any pixel of the eraser layer with nonzero alpha becomes opaque white, and
    // fully transparent pixels stay transparent, giving the repair mask.
    float[] cm = new float[]{0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f};
    this.maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(cm)));
    this.repairPaint = new Paint();
    this.repairPaint.setColor(Color.WHITE);
    this.repairPaint.setStrokeCap(Paint.Cap.ROUND);
    this.repairPaint.setStrokeJoin(Paint.Join.ROUND);
    this.repairPaint.setAntiAlias(true);
    this.srcInPaint = new Paint();
    this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    this.srcPaint = new Paint();
    this.srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    this.repairRect = new Rect();

    // The cursor offset runs from 0 to 90 and starts at the maximum, which is passed to the view
    // as dip.
    offsetSeekBar.setMax(90);
    offsetSeekBar.setProgress(90);
    eraserImageView.setCursorOffsetDip(offsetSeekBar.getProgress());
    offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener(this));

    // Sizes run from 0 to 50, so the padding in updateSeekBarValue only has to handle one- and
    // two-digit values.
    seekBar.setMax(50);
    seekBar.setOnSeekBarChangeListener(new SizeSeekListener(this));

    long totalMemory = Runtime.getRuntime().totalMemory();
    long maxMemory = Runtime.getRuntime().maxMemory();
    long freeMemory = Runtime.getRuntime().freeMemory();
    // The cache gets a quarter of the heap not yet in use. For example, with a 256 MB maximum, 64
    // MB total and 16 MB free, 48 MB is used, 208 MB is left, and the budget is 52 MB.
    int cacheSize = (int) ((maxMemory - (totalMemory - freeMemory)) / 4);
    this.bitmapCache = new BitmapCache(this, cacheSize);
    // Saved name lists are reused as they are, so their snapshots can be found again by file name
    // after recreation.
    if (savedInstanceState != null) {
      this.undoList = savedInstanceState.getStringArrayList(this.undoEraserKey);
      this.redoList = savedInstanceState.getStringArrayList(this.redoEraserKey);
    } else {
      this.undoList = new ArrayList();
      this.redoList = new ArrayList();
    }
    // History buttons stay disabled here, in both the new and the restored case.
    updateEraserUndoRedo(false);
    if (savedInstanceState != null) {
      this.extractorUndoList = savedInstanceState.getStringArrayList(this.undoExtractorKey);
      this.extractorRedoList = savedInstanceState.getStringArrayList(this.redoExtractorKey);
    } else {
      this.extractorUndoList = new ArrayList();
      this.extractorRedoList = new ArrayList();
    }
    updateExtractorUndoRedo(false);
    // Defaults are set on every create; onRestoreInstanceState runs later in the lifecycle and
    // overwrites them from the bundle.
    this.manualWidth = 15.0d;
    this.autoThreshold = 25.0d;
    if (savedInstanceState != null) {
      // Without a bundle, the manual tool and the keep sub-tool are the starting selections.
      this.selectedEraserButtonId = savedInstanceState.getInt(this.selectedEraserButtonKey);
      this.selectedExtractorButtonId = savedInstanceState.getInt(this.selectedExtractorButtonKey);
    } else {
      this.selectedEraserButtonId = this.manualButton.getId();
      this.selectedExtractorButtonId = this.extractorKeepButton.getId();
    }
    // Size and offset controls start disabled, with no tool chosen yet.
    setExtractorControlsEnabled(false);

    this.adView = AdHelper.createAdView(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", R.id.eraserFrameLayoutForAdView);
  }

  @Override
  protected void onDestroy() {
    AdHelper.destroy(this.adView);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and opens the confirmation dialog instead of closing the activity;
    // other keys go to the default handling.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    showStopEditingDialog();
    return true;
  }

  @Override
  protected void onPause() {
    AdHelper.pause(this.adView);
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // If either value cannot be read, the exception is ignored and the defaults from onCreate
    // remain.
    try {
      this.manualWidth = savedInstanceState.getDouble(this.eraserWidthKey);
      this.autoThreshold = savedInstanceState.getDouble(this.autoThresholdKey);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onResume() {
    AdHelper.resume(adView);
    super.onResume();
    // onResume runs on every return to the foreground, so the flag limits the init task to the
    // first one.
    if (initialized == false) {
      this.initialized = true;
      new InitTask(this).execute();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putStringArrayList(this.undoEraserKey, this.undoList);
    outState.putStringArrayList(this.redoEraserKey, this.redoList);
    outState.putStringArrayList(this.undoExtractorKey, this.extractorUndoList);
    outState.putStringArrayList(this.redoExtractorKey, this.extractorRedoList);
    outState.putDouble(this.eraserWidthKey, this.manualWidth);
    outState.putDouble(this.autoThresholdKey, this.autoThreshold);
    outState.putBoolean(EraserActivity.isBrightKey, this.isBright);

    // The selected tool is read back from the buttons' selected state, falling back to manual when
    // none is selected; the same is done for the extractor sub-tool, with keep as the fallback.
    int selectedEraserId = this.manualButton.getId();
    if (this.extractorButton.isSelected()) {
      selectedEraserId = this.extractorButton.getId();
    } else if (this.autoButton.isSelected()) {
      selectedEraserId = this.autoButton.getId();
    } else if (this.repairButton.isSelected()) {
      selectedEraserId = this.repairButton.getId();
    } else if (this.zoomButton.isSelected()) {
      selectedEraserId = this.zoomButton.getId();
    }
    outState.putInt(this.selectedEraserButtonKey, selectedEraserId);

    int selectedExtractorId = this.extractorKeepButton.getId();
    if (this.extractorRemoveButton.isSelected()) {
      selectedExtractorId = this.extractorRemoveButton.getId();
    } else if (this.extractorUnselectButton.isSelected()) {
      selectedExtractorId = this.extractorUnselectButton.getId();
    } else if (this.extractorZoomButton.isSelected()) {
      selectedExtractorId = this.extractorZoomButton.getId();
    }
    outState.putInt(this.selectedExtractorButtonKey, selectedExtractorId);

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Routes touches on the image view by the selected tool. Outside zoom mode a second finger turns
   * the gesture into a pinch zoom; otherwise the extractor draws markers, auto moves the cursor
   * and fills on release, manual clears, and repair restores. Each stroke converts the touch point
   * to image coordinates through the view's cursor.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (view.getId() != R.id.eraserImageView) {
      return false;
    }
    this.autoTouched = false;
    // Pinch handling is skipped while a zoom tool is selected, because those tools pass all events
    // to the zoom handler further down.
    if (!this.zoomButton.isSelected() && !this.extractorZoomButton.isSelected()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.touchMoveCount = 0;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        this.touchMoveCount++;
      }
      // When a second finger lands: with fewer than 5 moves since the first touch, the stroke is
      // treated as the start of a pinch and undone by restoring the last snapshot; with 5 or more,
      // the stroke so far is saved as its own state. Either way, the zoom handler gets the event.
      if (event.getPointerCount() > 1) {
        if (!this.multiTouchActive) {
          this.multiTouchActive = true;
          if (this.touchMoveCount < 5) {
            if (this.extractorButton.isSelected()) {
              restoreExtractorState();
            } else if (this.manualButton.isSelected()) {
              restoreEraserState();
            } else if (this.repairButton.isSelected()) {
              restoreEraserState();
            }
          } else if (this.extractorButton.isSelected()) {
            saveExtractorState();
          } else if (this.manualButton.isSelected()) {
            saveEraserState();
          } else if (this.repairButton.isSelected()) {
            saveEraserState();
          }
        }
        return this.eraserImageView.handleZoomTouch(event);
      }
      // After a pinch, single-finger events are ignored until the final lift, so the finger still
      // down cannot draw; the lift clears the flag and goes to the zoom handler.
      if (this.multiTouchActive) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          this.multiTouchActive = false;
          return this.eraserImageView.handleZoomTouch(event);
        }
        return true;
      }
    }
    double toX;
    double toY;
    // Extractor marker strokes go onto the extractor canvas with eraserPaint, whose color and mode
    // come from the selected sub-tool.
    if (this.extractorButton.isSelected() && !this.extractorZoomButton.isSelected()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Width is fixed at touch-down as twice the cursor radius in image pixels; for example, a
        // radius of 12 gives a 24-pixel stroke.
        this.brushWidth = this.eraserImageView.getCursorRadiusOnImage() * 2.0d;
        this.eraserPaint.setStrokeWidth((float) this.brushWidth);
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        this.lastX = toX;
        this.lastY = toY;
        // A circle at touch-down marks a tap even if the finger never moves.
        this.extractorCanvas.drawCircle((float) toX, (float) toY, ((float) this.brushWidth) / 2.0f, this.eraserPaint);
        this.eraserImageView.invalidate();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        // Segments join the previous and current points with round caps, so fast moves still leave
        // a continuous stroke.
        this.extractorCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) toX, (float) toY, this.eraserPaint);
        this.eraserImageView.invalidate();
        this.lastX = toX;
        this.lastY = toY;
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // On release the markers are saved as one undo step, and the extractor is refreshed.
        saveExtractorState();
        refreshExtractor();
        return true;
      }
    } else if (this.autoButton.isSelected()) {
      // Auto only tracks the cursor while the finger is down; nothing is drawn.
      if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        this.eraserImageView.invalidate();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        this.eraserImageView.invalidate();
        // The fill runs at the point where the finger lifted, after the cursor has been moved
        // there.
        floodFillAtCursor();
        return true;
      }
    } else if (this.manualButton.isSelected()) {
      // Manual erasing clears pixels in the eraser layer along the stroke, with clearPaint in
      // CLEAR mode.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.brushWidth = this.eraserImageView.getCursorRadiusOnImage() * 2.0d;
        this.clearPaint.setStrokeWidth((float) this.brushWidth);
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        this.lastX = toX;
        this.lastY = toY;
        // Clears a disc at touch-down, so a tap alone erases a dot.
        this.eraserCanvas.drawCircle((float) toX, (float) toY, ((float) this.brushWidth) / 2.0f, this.clearPaint);
        this.eraserImageView.invalidate();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        this.eraserCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) toX, (float) toY, this.clearPaint);
        this.eraserImageView.invalidate();
        this.lastX = toX;
        this.lastY = toY;
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // A whole stroke becomes one undo step, saved on release.
        saveEraserState();
        return true;
      }
    } else if (this.repairButton.isSelected()) {
      // Only the stroke's bounding rect is redrawn: the stroke masks the original image,
      // and the masked part is copied back into the eraser layer.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Repair redraws only the stroke's bounding area each time, which keeps each touch event
        // to a small region.
        this.brushWidth = this.eraserImageView.getCursorRadiusOnImage() * 2.0d;
        this.repairPaint.setStrokeWidth((float) this.brushWidth);
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        this.lastX = toX;
        this.lastY = toY;
        // At touch-down lastX and lastY already equal the new point, so the rect is just the brush
        // circle. For example, with x = 100 and width 30, left is 85 and right is 115, and each
        // side is clamped to the image bounds.
        this.repairRect.set((int) Math.max(0.0d, Math.min(toX, this.lastX) - this.brushWidth / 2.0d), (int) Math.max(0.0d, Math.min(toY, this.lastY) - this.brushWidth / 2.0d), (int) Math.min(this.imageWidth, Math.max(toX, this.lastX) + this.brushWidth / 2.0d), (int) Math.min(this.imageHeight, Math.max(toY, this.lastY) + this.brushWidth / 2.0d));
        this.repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        // The current eraser layer is turned into a white mask inside the rect, so pixels that are
        // still visible stay visible.
        this.repairCanvas.drawBitmap(this.eraserBitmap, this.repairRect, this.repairRect, this.maskPaint);
        // The brush area is added to the mask in opaque white.
        this.repairCanvas.drawCircle((float) toX, (float) toY, ((float) this.brushWidth) / 2.0f, this.repairPaint);
        // SRC_IN keeps original-image pixels only where the mask is opaque, giving the visible
        // pixels plus the brushed area.
        this.repairCanvas.drawBitmap(this.originalBitmap, this.repairRect, this.repairRect, this.srcInPaint);
        // SRC replaces the rect in the eraser layer with the backup bitmap's pixels, including
        // transparent ones, instead of blending them.
        this.eraserCanvas.drawBitmap(this.eraserBackupBitmap, this.repairRect, this.repairRect, this.srcPaint);
        this.eraserImageView.invalidate();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        toX = event.getX();
        toY = event.getY();
        this.eraserImageView.moveCursor(toX, toY);
        toX = this.eraserImageView.getCursorPointXOnImage();
        toY = this.eraserImageView.getCursorPointYOnImage();
        // The rect now covers both endpoints of the segment plus half the brush width on each
        // side, so the whole line fits inside it.
        this.repairRect.set((int) Math.max(0.0d, Math.min(toX, this.lastX) - this.brushWidth / 2.0d), (int) Math.max(0.0d, Math.min(toY, this.lastY) - this.brushWidth / 2.0d), (int) Math.min(this.imageWidth, Math.max(toX, this.lastX) + this.brushWidth / 2.0d), (int) Math.min(this.imageHeight, Math.max(toY, this.lastY) + this.brushWidth / 2.0d));
        this.repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        this.repairCanvas.drawBitmap(this.eraserBitmap, this.repairRect, this.repairRect, this.maskPaint);
        // The segment is added to the mask before the original image is drawn through it.
        this.repairCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) toX, (float) toY, this.repairPaint);
        this.repairCanvas.drawBitmap(this.originalBitmap, this.repairRect, this.repairRect, this.srcInPaint);
        this.eraserCanvas.drawBitmap(this.eraserBackupBitmap, this.repairRect, this.repairRect, this.srcPaint);
        this.eraserImageView.invalidate();
        this.lastX = toX;
        this.lastY = toY;
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        saveEraserState();
        return true;
      }
    } else if (this.zoomButton.isSelected() || this.extractorZoomButton.isSelected()) {
      // Zoom tools pass every event to the view's pan and zoom handling.
      return this.eraserImageView.handleZoomTouch(event);
    }
    // Actions not handled above, such as an extractor stroke while a zoom tool is also selected,
    // are not consumed.
    return false;
  }

  /**
   * Whether the bright checkerboard background is in use; it is saved across recreation under the
   * key below.
   */
  boolean isBright = true;
  private static final String isBrightKey = "KEY_OF_IS_BRIGHT";
  /**
   * True from the moment a second finger lands until the final lift, so the remaining finger does
   * not draw.
   */
  Boolean multiTouchActive = false;
  /**
   * Move events since the last touch-down, used to decide whether a pinch should undo or keep the
   * stroke so far.
   */
  int touchMoveCount = 0;
}
