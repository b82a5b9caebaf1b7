package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;

/**
 * Row data of SessionRowInflater: start time, tag with its colours, track colour and the
 * registered flag (as rendered text, "true" when registered).
 */
public class SessionRowInfo extends BaseSessionRowInfo {

  /**
   * Part of the serialized form; keep it unless older instances must stop deserializing.
   */
  private static final long serialVersionUID = -3055425617010839123L;

  public String start;
  public String tag;
  public String tagColor;
  public String tagTitleColor;
  public String tagBorderColor;
  public String trackIndicatorColor;
  /**
   * Text, not a boolean: test it against "true".
   */
  public String registered;

  @NonNull
  @Override
  protected MoreObjects.ToStringHelper getStringHelper() {
    return super.getStringHelper()
            .add("start", start)
            .add("tag", tag);
  }
}
