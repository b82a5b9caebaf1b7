package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;

/**
 * Row data of Session2RowInflater: start and end times, a full-line title, tag with its colours,
 * the registered flag and whether the end date is hidden (null when the row does not say).
 */
public class Session2RowInfo extends BaseSessionRowInfo {

  /**
   * Part of the serialized form; changing it makes instances serialized before the change
   * unreadable.
   */
  private static final long serialVersionUID = 6112593408512375571L;

  public String start;
  public String end;
  public String fullLineTitle;
  public String tag;
  public String registered;
  public String tagColor;
  public String tagFontColor;
  /**
   * Boxed, so a row that says nothing stays apart from an explicit false.
   */
  public Boolean endDateHidden;

  @NonNull
  @Override
  protected MoreObjects.ToStringHelper getStringHelper() {
    return super.getStringHelper()
            .add("start", start)
            .add("end", end)
            .add("tag", tag);
  }
}
