/*
 * Unchecked failure for user lookups; callers need not declare it, and it keeps message and cause
 * as RuntimeException does.
 */
package com.prirero.android.api.exceptions;

public class FindUserException extends RuntimeException {

    public FindUserException() {
    }

    public FindUserException(String detailMessage) {
        super(detailMessage);
    }

    public FindUserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FindUserException(Throwable throwable) {
        super(throwable);
    }
}
