package com.prirero.android.api.exceptions;

/**
 * Thrown when the invitations of an account cannot be fetched; errorCode is the HTTP status of the
 * failed request, or a code standing for it (e.g. 503 when there is no connection).
 */
public class InvitationException extends Exception {

    /**
     * Kept apart from the message so callers can branch on the status without parsing text.
     */
    private final int errorCode;

    public InvitationException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
