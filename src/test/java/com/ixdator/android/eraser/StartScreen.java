/*
 * Builds EraserActivity from an edit intent for the file, drains its queued background and
 * main-thread work, then draws the decor view into a bitmap saved as PNG.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

// Starts the screen on the image given by -Dimage=<file>, the way Android does, and writes what it
// shows to target/eraser-screen.png. It asserts nothing and is left out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
  @Test
  public void start() throws Exception {
    // Without -Dimage the property is null and new File throws NullPointerException.
    Uri image = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
    EraserActivity activity = Robolectric.buildActivity(EraserActivity.class, new Intent(Intent.ACTION_EDIT, image)).setup().get();
    // The serial executor runs tasks in order, so the latch opens once earlier tasks finish;
    // idling the main looper then delivers their results, and four rounds cover work that queues
    // more.
    for (int i = 0; i < 4; i++) {
      CountDownLatch done = new CountDownLatch(1);
      AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
      done.await();
      shadowOf(Looper.getMainLooper()).idle();
    }
    View window = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    File out = new File("target/eraser-screen.png").getAbsoluteFile();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality of 100 is ignored.
      screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screen drawn to " + out);
  }
}
