/*
 * Wraps an invitation deep link and reads the invitation token and email from its query string.
 */
package com.prirero.android.intents;

import android.content.Intent;

public class InvitationIntent extends PrireRoIntent {
    public static final String INVITATION_INTENT = "invite";
    private static final String INVITATION_TOKEN_ARG = "invitationToken";
    private static final String EMAIL_ARG = "email";

    private String token = "";
    private String email = "";

    public InvitationIntent(Intent intent){
        super(intent);
        // Each value is copied only when present, so a missing parameter leaves the empty-string
        // default rather than null.
        if (intentUrl.getQueryParameter(INVITATION_TOKEN_ARG) != null)  {
            token = intentUrl.getQueryParameter(INVITATION_TOKEN_ARG);
        }

        if (intentUrl.getQueryParameter(EMAIL_ARG) != null)  {
            email = intentUrl.getQueryParameter(EMAIL_ARG);
        }
    }

    public String getEmail(){
        return email;
    }

    public String getToken(){
        return token;
    }
}
