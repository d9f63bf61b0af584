/*
 * Takes a snapshot of the marker state names when built and deletes those files on a background
 * thread. Then, on the main thread, it blanks the marker layer, empties both lists and saves the
 * blank layer as the one remaining marker state.
 */
package com.ixdator.android.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;

// Leaving the extractor: its marker states are deleted and it starts empty next time.
class ExitExtractorTask extends AsyncTask<Void, Void, Void> {
  private final EraserActivity activity;
  private final ArrayList<Object> markerStates = new ArrayList<>();

  ExitExtractorTask(EraserActivity activity) {
    this.activity = activity;
    // The names are copied here, on the calling thread, so the background loop works on its own
    // list while onPostExecute clears the activity's lists.
    markerStates.addAll(activity.extractorUndoList);
    markerStates.addAll(activity.extractorRedoList);
  }

  @Override
  protected Void doInBackground(Void... params) {
    for (Object name : markerStates) {
      ImageStore.getFile(activity, (String) name).delete();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.extractorUndoList.clear();
    activity.extractorRedoList.clear();
    // The next entry copies the eraser layer as it is then.
    activity.extractorSourceBitmap = null;
    // Its save task updates the extractor undo/redo row when the state is written.
    activity.saveExtractorState();
  }
}
