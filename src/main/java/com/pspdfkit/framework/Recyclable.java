package com.pspdfkit.framework;

/**
 * Objects kept by ObjectPool must reset their state in recycle.
 */
public interface Recyclable {

  /**
   * Called when this object is returned to the object pool so that implementations can tidy up their state.
   */
  void recycle();
}
