/*
 * Unchecked exception with the usual four constructors, taking a message, a cause, both, or
 * neither; callers need not declare it.
 */
package de.pelrator.reflect;

public class SuperReflectException extends RuntimeException {

	private static final long serialVersionUID = -6213149635297151442L;

	public SuperReflectException(String msg) {
		super(msg);
	}

	public SuperReflectException(String msg, Throwable e) {
		super(msg, e);
	}

	public SuperReflectException() {
	}

	public SuperReflectException(Throwable e) {
		super(e);
	}

}
