/*
 * Checked exception for document failures, carrying a message, a cause, or both, exactly as
 * Exception stores them.
 */
package com.prirero.android.api.exceptions;

public class DocumentException extends Exception {

    public DocumentException() {
    }

    public DocumentException(String detailMessage) {
        super(detailMessage);
    }

    public DocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DocumentException(Throwable throwable) {
        super(throwable);
    }
}
