/*
 * The PNG is written in doInBackground, so the subclass's onPostExecute runs only after the file
 * exists. The bitmap is compressed in whatever state it is in when the background thread reaches
 * it.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

// Writes a new eraser or marker state to disk; the subclass then ends its redo branch.
abstract class SaveStateTask extends AsyncTask<Void, Void, Void> {
  final EraserActivity activity;
  private final Bitmap bitmap;
  private final String fileName;

  SaveStateTask(EraserActivity activity, Bitmap bitmap, String fileName) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.fileName = fileName;
  }

  @Override
  protected Void doInBackground(Void... params) {
    ImageStore.savePng(bitmap, ImageStore.getFile(activity, fileName));
    return null;
  }

  // Deletes the files of the states that a new state takes the place of, and empties their list.
  void deleteStates(List<?> names) {
    // Each entry is cast to String, so the list must hold only file names.
    for (Object name : names) {
      ImageStore.getFile(activity, (String) name).delete();
    }
    names.clear();
  }
}
