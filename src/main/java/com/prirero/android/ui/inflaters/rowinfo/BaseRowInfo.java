/*
 * Row model holding the image, title, subtitle, badge, background image and placeholder strings
 * and the image scale mode for a list row; its debug string adds title and subtitle to the RowInfo
 * fields.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.prirero.android.ui.elements.gif.ScaleMode;

public class BaseRowInfo extends RowInfo {

  // Data holders
  public String img;
  public String title;
  public String subtitle;
  public String badge;
  public String backgroundImage;
  public String placeHolder;
  public ScaleMode imageScaleMode;

  private static final long serialVersionUID = -104890284496448811L;

  /**
   * Subclasses extend this through super, so each level appends its fields to the same helper.
   */
  @NonNull
  @Override
  protected MoreObjects.ToStringHelper getStringHelper() {
    return super.getStringHelper()
            .add("title", title)
            .add("subtitle", subtitle);
  }

  @Override
  public String toString() {
    return getStringHelper().omitNullValues().toString();
  }
}
