/*
 * Pairs a token with a user account, both checked non-null at construction, and renders them
 * through toString as token;account, e.g. token "t1" and account "acc" give "t1;acc".
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

public class MailMessage {

  private static final char SEPARATOR = ';';
  private String token;
  private String userAccount;

  public MailMessage(@NonNull String token, @NonNull String userAccount) {

    Preconditions.checkNotNull(token, "Token is NUll!");
    Preconditions.checkNotNull(userAccount, "UserAccount is NULL!");
    this.token = token;
    this.userAccount = userAccount;
  }

  public String getToken() {
    return token;
  }

  public String getUserAccount() {
    return userAccount;
  }

  @Override
  public String toString() {
    return token + SEPARATOR + userAccount;
  }
}
