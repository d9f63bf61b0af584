// Stand-in for the ads library's banner size (see AdView); it only names the standard banner.
package com.google.android.gms.ads;

public final class AdSize {
  /**
   * Holds no width or height, unlike the library's 320x50 banner.
   */
  public static final AdSize BANNER = new AdSize();

  private AdSize() {
  }
}
