/*
 * Exposes the bitmap of an engine resource and turns display state into reference counts on it.
 */
package com.bumptech.glide.load.engine;

import android.graphics.Bitmap;

public final class EngineResourceWrapper {

  private final EngineResource<Bitmap> engineResource;

  public EngineResourceWrapper(EngineResource<Bitmap> toWrap) {
    this.engineResource = toWrap;
  }

  public final Bitmap getBitmap() {
    Bitmap bmp = engineResource.get();
    return bmp;
  }

  /**
   * Calls must pair: each true acquires once, and each false releases once.
   */
  public final void setIsDisplayed(boolean isDisplayed) {
    if (isDisplayed) {
      engineResource.acquire();
    } else {
      engineResource.release();
    }
  }
}
