package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;

/**
 * Row data shared by the session renderers: the page (day) the session belongs to, its agenda
 * type and, for master sessions, whether its group starts expanded.
 */
public class BaseSessionRowInfo extends BaseRowInfo {

  /**
   * Part of the serialized form; changing it makes instances serialized before the change
   * unreadable.
   */
  private static final long serialVersionUID = 1496083418468331017L;

  // Key of the page (usually the day) the session is listed under
  public String pageKey;
  // The raw "agenda_type" of the session
  public String sessionRowType;
  // Only rendered for master sessions; false otherwise
  public boolean expand;

  @NonNull
  @Override
  protected MoreObjects.ToStringHelper getStringHelper() {
    // expand is not included in the description.
    return super.getStringHelper()
            .add("pageKey", pageKey)
            .add("sessionRowType", sessionRowType);
  }
}
