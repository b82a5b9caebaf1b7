/*
 * Serializable row model for one conversation entry: sender image, owner, body, time and status,
 * notification texts, and the conversation id with a timestamp in seconds used when loading its
 * messages.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class ConversationRowInfo extends RowInfo {

  public String id;
  public String img;
  public String fpOwner;
  public boolean sending;
  public String time;
  public String status;
  public String body;

  // for displaying notification
  public String systemNotification;
  public String dateNotification;

  // for loading messages correctly
  public String conversationId;
  public long timestampSeconds;

  private static final long serialVersionUID = -5615889567293919111L;
}
