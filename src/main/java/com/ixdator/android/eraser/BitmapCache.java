/*
 * Each entry counts its byte count against maxBytes, so a 100 by 100 ARGB_8888 bitmap uses 40,000
 * bytes of the budget.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

// Keeps recent undo and redo states in memory, up to maxBytes of bitmap data.
class BitmapCache extends LruCache<String, Bitmap> {
  BitmapCache(Context context, int maxBytes) {
    super(maxBytes);
  }

  @Override
  protected int sizeOf(String key, Bitmap value) {
    return value.getByteCount();
  }
}
