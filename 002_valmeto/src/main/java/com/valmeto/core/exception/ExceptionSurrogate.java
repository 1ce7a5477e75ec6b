package com.valmeto.core.exception;

/**
 * Stands for a cause whose class the receiving side may not have: it keeps the cause's class name,
 * message and stack trace, and its own causes as surrogates.
 */
public class ExceptionSurrogate extends Exception {

	private static final long serialVersionUID = 1L;

	private final String className;

	public ExceptionSurrogate(Throwable cause) {
		super(cause.getMessage());
		this.className = cause.getClass().getName();
		setStackTrace(cause.getStackTrace());
		if (cause.getCause() != null) {
			initCause(cause.getCause() instanceof ExceptionSurrogate ? cause.getCause()
					: new ExceptionSurrogate(cause.getCause()));
		}
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		String message = getLocalizedMessage();
		return message == null ? className : className + ": " + message;
	}
}
