/*
 * Person row model that adds a position string to the base row and to its debug string.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public class PersonRowInfo extends BaseRowInfo {

  // Data holders
  public String position;

  /**
   * An empty position becomes null here, so omitNullValues in toString drops it just as it drops a
   * null one.
   */
  @NonNull
  @Override
  protected MoreObjects.ToStringHelper getStringHelper() {
    return super.getStringHelper().add("position", Strings.emptyToNull(position));
  }
}
