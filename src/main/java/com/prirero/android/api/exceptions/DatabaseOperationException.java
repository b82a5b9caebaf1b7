/*
 * IOException subtype for failed database operations, with one constructor that folds a Couchbase
 * Lite status into the message.
 */
package com.prirero.android.api.exceptions;

import com.couchbase.lite.CouchbaseLiteException;

import java.io.IOException;

public class DatabaseOperationException extends IOException {

	public DatabaseOperationException() {
	}

	public DatabaseOperationException(String detailMessage) {
		super(detailMessage);
	}

	public DatabaseOperationException(String detailMessage, CouchbaseLiteException e) {
		// The status is appended after " : ", so "save failed" with a status prints as "save
		// failed : " followed by that status, and the original exception stays as the cause.
		super(detailMessage + " : " + e.getCBLStatus(), e);
	}

	public DatabaseOperationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DatabaseOperationException(Throwable throwable) {
		super(throwable);
	}
}
