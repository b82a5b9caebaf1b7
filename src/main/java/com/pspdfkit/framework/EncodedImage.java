/*
 * Holds encoded image bytes together with their pixel width and height, all fixed once
 * constructed.
 */
package com.pspdfkit.framework;

public final class EncodedImage {

  public final byte[] data;
  public final int width;
  public final int height;

  EncodedImage(final byte[] data, final int width, final int height) {
    this.data = data;
    this.width = width;
    this.height = height;
  }
}
