/*
 * Exposes closeDialog to WebView JavaScript through @JavascriptInterface; each call runs the
 * Function0 given at construction.
 */
package app.preview;

import android.webkit.JavascriptInterface;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class SelfCloseBridge {
  private Function0 callback;

  public SelfCloseBridge(Function0 objectRef) {
    Intrinsics.checkNotNullParameter(objectRef, "selfCloseDialog");
    this.callback = objectRef;
  }

  @JavascriptInterface
  public final void closeDialog() {
    this.callback.invoke();
  }
}
