/*
 * Builds a banner AdView inside the frame with the given id and starts its first load. The pause,
 * resume and destroy helpers accept an AdView that is still null, so callers need no null checks
 * of their own.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class AdHelper {
  private AdHelper() {
  }

  /**
   * The view with frameId must be a FrameLayout, or the cast throws a ClassCastException.
   */
  static AdView createAdView(Activity activity, String adUnitId, int frameId) {
    AdView adView = new AdView(activity);
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId(adUnitId);
    ((FrameLayout) activity.findViewById(frameId)).addView(adView);
    adView.loadAd(new AdRequest.Builder().build());
    return adView;
  }

  static void pause(AdView adView) {
    if (adView != null) {
      adView.pause();
    }
  }

  static void resume(AdView adView) {
    if (adView != null) {
      adView.resume();
    }
  }

  static void destroy(AdView adView) {
    if (adView != null) {
      adView.destroy();
    }
  }
}
