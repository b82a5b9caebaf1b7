/*
 * Message row model adding body, level, time, status and two int colors to the base row fields.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class MessageRowInfo extends BaseRowInfo {

  // Data holders
  public int levelColor;
  public String body;
  public String level;
  public String time;
  public String status;
  public int textColor;
}
