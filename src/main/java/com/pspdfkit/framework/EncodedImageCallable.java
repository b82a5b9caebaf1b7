/*
 * Wraps a context and a URI so that ImageLoader2.loadEncodedImage runs only when call() is
 * invoked.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.Callable;

public final class EncodedImageCallable implements Callable {

  final Context context;
  final Uri uri;

  public EncodedImageCallable(final Context context, final Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  @Override
  public final Object call() throws Exception {
    // Load failures such as IOException propagate out of call() unchanged.
    return ImageLoader2.loadEncodedImage(context, uri);
  }
}
