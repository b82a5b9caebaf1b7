/*
 * Wraps an app-lock reset deep link and reads its token query parameter.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class ResetAppLockIntent extends PrireRoIntent {
    public static final String RESET_APP_LOCK_INTENT = "resetAppLock";
    private static final String TOKEN_ARG = "token";
    private String token = "";

    public ResetAppLockIntent(Intent intent){
        super(intent);
        if (intentUrl != null) {
            // An absent parameter makes the token null, replacing the empty default.
            token = intentUrl.getQueryParameter(TOKEN_ARG);
        }
    }

    public String getToken(){
        return token;
    }
}
