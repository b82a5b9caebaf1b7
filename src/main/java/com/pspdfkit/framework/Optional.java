/*
 * Wraps a possibly null value; isEmpty reports whether that value is null.
 */
package com.pspdfkit.framework;

public final class Optional<T> {

  public final T value;

  public Optional(final T value) {
    this.value = value;
  }

  public final boolean isEmpty() {
    return value == null;
  }
}
