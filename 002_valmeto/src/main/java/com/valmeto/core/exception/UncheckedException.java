/*
 * Base for unchecked exceptions built from a message enum. Each constructor stores the enum and
 * its arguments in an ExceptionDelegate, and the message, code, id and translation methods forward
 * to it. Equality and hash code rest solely on the delegate's instance id.
 */
package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.util.Locale;

public abstract class UncheckedException extends RuntimeException implements InfaException {

	private ExceptionDelegate delegator;

	protected UncheckedException(InfaException other) {
		if (other != null) {
			initCause((Throwable) other);
		}
		this.delegator = new ExceptionDelegate(other.getInfaMessageEnum(), other.getMessageArguments());
	}

	protected UncheckedException(InfaMessageEnum msgEnum, Object... arguments)
	throws IllegalArgumentException {
		this(null, msgEnum, arguments);
	}

	protected UncheckedException(InfaMessage message)
	throws IllegalArgumentException {
		this(message.getMessageEnum(), message.getArgs());
	}

	/**
	 * initCause is skipped for a null cause so that the cause stays unset and a subclass can still
	 * call initCause once, as SurrogateUncheckedException does.
	 */
	protected UncheckedException(
	Throwable cause, InfaMessageEnum msgEnum, Object... arguments)
	throws IllegalArgumentException {

		if (cause != null) {
			initCause(cause);
		}
		this.delegator = new ExceptionDelegate(msgEnum, arguments);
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

	@Override
	public String getMessage() {
		return delegator.getMessage();
	}

	@Override
	public String getLocalizedMessage() {
		return delegator.getLocalizedMessage();
	}

	public String getMessageWithoutCode() {
		return delegator.getInfaMessage().getMessage();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && obj instanceof UncheckedException) {
			return equals((UncheckedException) obj);
		}
		return false;
	}

	/**
	 * Two exceptions are equal only when their delegates report the same instance id, whatever
	 * their messages; hashCode returns that id to stay consistent with this.
	 */
	public boolean equals(UncheckedException exception) {
		return (exception != null && this.getInstanceId() == exception.getInstanceId());
	}

	@Override
	public int hashCode() {
		return getInstanceId();
	}

	public InfaMessage getInfaMessage() {
		return delegator.getInfaMessage();
	}

	public InfaMessageEnum getInfaMessageEnum() {
		return delegator.getInfaMessageEnum();
	}

	public void translate(Locale locale){
		// A cause that is itself an InfaException is switched to the locale too, before this
		// exception's own delegate.
		if(getCause() instanceof InfaException){
			((InfaException) getCause()).translate(locale);
		}
		delegator.translate(locale);
	}
}
