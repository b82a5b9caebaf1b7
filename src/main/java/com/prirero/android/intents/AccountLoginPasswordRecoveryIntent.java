/*
 * Wraps a password-recovery deep link and reads its reset token from the URL query.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class AccountLoginPasswordRecoveryIntent extends PrireRoIntent {
    public static final String PASSWORD_RECOVERY_INTENT = "password-reset";
    private static final String TOKEN_ARG = "resetPasswordToken";
    private String token = "";

    public AccountLoginPasswordRecoveryIntent(Intent intent){
        super(intent);
        if (intentUrl != null) {
            // Uri.getQueryParameter returns null when the parameter is absent, so the empty
            // default is then replaced by null.
            token = intentUrl.getQueryParameter(TOKEN_ARG);
        }
    }

    public String getToken(){
        return token;
    }
}
