/*
 * Builds checked exceptions whose code, arguments and text all come from one ExceptionDelegate
 * made at construction; the getters forward to it, and translate re-renders any InfaException
 * cause before its own text.
 */
package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.util.Locale;

/**
 * The checked twin of UncheckedException: code, arguments and text come from an ExceptionDelegate.
 */
public abstract class CheckedException extends Exception implements InfaException {

	private final ExceptionDelegate delegator;

	protected CheckedException(InfaMessageEnum msgEnum, Object... arguments) {
		this(null, msgEnum, arguments);
	}

	/**
	 * The cause is set only when one is given: a Throwable's cause can be set just once, so
	 * leaving it unset lets initCause still be called later.
	 */
	protected CheckedException(Throwable cause, InfaMessageEnum msgEnum, Object... arguments) {
		if (cause != null) {
			initCause(cause);
		}
		this.delegator = new ExceptionDelegate(msgEnum, arguments);
	}

	protected CheckedException(InfaMessage message) {
		this(message.getMessageEnum(), message.getArgs());
	}

	public int getInstanceId() {
		return delegator.getInstanceId();
	}

	public String getErrorCode() {
		return delegator.getErrorCode();
	}

	public Object[] getMessageArguments() {
		return delegator.getMessageArguments();
	}

	/**
	 * The implicit super() gives Throwable no detail message, so the text has to come from the
	 * delegate here.
	 */
	@Override
	public String getMessage() {
		return delegator.getMessage();
	}

	@Override
	public String getLocalizedMessage() {
		return delegator.getLocalizedMessage();
	}

	public InfaMessage getInfaMessage() {
		return delegator.getInfaMessage();
	}

	public InfaMessageEnum getInfaMessageEnum() {
		return delegator.getInfaMessageEnum();
	}

	public void translate(Locale locale) {
		if (getCause() instanceof InfaException) {
			((InfaException) getCause()).translate(locale);
		}
		delegator.translate(locale);
	}
}
