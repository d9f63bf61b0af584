/*
 * Every state gets a fresh random UUID name, so file names do not clash, and every path resolves
 * under getCacheDir.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

// The undo and redo states and the finished cut-out, kept as PNG files in the app's cache directory.
final class ImageStore {
  private ImageStore() {
  }

  static String newFileName() {
    return UUID.randomUUID() + ".png";
  }

  static File getFile(Context context, String name) {
    return new File(context.getCacheDir(), name);
  }

  static Bitmap loadBitmap(File file) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // ARGB_8888 keeps the alpha channel in the format the layers use; decodeFile returns null when
    // the file cannot be decoded.
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    return BitmapFactory.decodeFile(file.getPath(), options);
  }

  // Writes the bitmap with its transparency; false when the file could not be written.
  static boolean savePng(Bitmap bitmap, File file) {
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value 100 has no effect.
      return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      return false;
    }
  }
}
