/*
 * Serializable base for every row model; it keeps the RenderValues a row was built from and builds
 * the Guava ToStringHelper that subclasses extend.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;

public class RowInfo implements Serializable {
  // Raw data the row was built from
  public RenderValues rawData;

  private static final long serialVersionUID = -1903289689874966015L;

  /**
   * Returns a new helper named after the runtime class; each override adds its fields to this one.
   */
  @NonNull
  protected MoreObjects.ToStringHelper getStringHelper() {
    return MoreObjects.toStringHelper(this);
  }

  @Override
  public String toString() {
    return getStringHelper().omitNullValues().toString();
  }
}
