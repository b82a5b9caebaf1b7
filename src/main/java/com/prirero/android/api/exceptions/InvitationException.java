package com.prirero.android.api.exceptions;

/**
 * A failure while loading invitations; the error code is the HTTP status (or the code chosen by
 * the caller for connection problems) that the UI reports.
 */
public class InvitationException extends Exception {

    private final int errorCode;

    public InvitationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
