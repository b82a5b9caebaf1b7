/*
 * Wraps a pre-draw listener so that it runs on the first pre-draw pass only, then detaches itself.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OnPreDrawOnce implements ViewTreeObserver.OnPreDrawListener {

  final View view;
  final ViewTreeObserver.OnPreDrawListener listener;

  public OnPreDrawOnce(final View view, final ViewTreeObserver.OnPreDrawListener listener) {
    this.view = view;
    this.listener = listener;
  }

  @Override
  public final boolean onPreDraw() {
    view.getViewTreeObserver().removeOnPreDrawListener(this);
    // The wrapped listener's result still decides whether the current frame is drawn.
    return listener.onPreDraw();
  }
}
