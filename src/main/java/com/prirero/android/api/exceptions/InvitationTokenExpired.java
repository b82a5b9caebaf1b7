/*
 * Marks an expired invitation token, passing token and app id unchanged to InvitationException.
 */
package com.prirero.android.api.exceptions;

public class InvitationTokenExpired extends InvitationException {

    public InvitationTokenExpired(String invitationToken, int appId) {
        super(invitationToken, appId);
    }
}
