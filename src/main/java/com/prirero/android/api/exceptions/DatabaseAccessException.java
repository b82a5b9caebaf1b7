/*
 * Checked exception carrying a message, a cause, or both, with no extra state of its own beyond
 * what Exception keeps.
 */
package com.prirero.android.api.exceptions;

public class DatabaseAccessException extends Exception {

    public DatabaseAccessException() {
    }

    public DatabaseAccessException(String detailMessage) {
        super(detailMessage);
    }

    public DatabaseAccessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DatabaseAccessException(Throwable throwable) {
        super(throwable);
    }
}
