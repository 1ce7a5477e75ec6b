/*
 * Serializable message holding either a fixed text or a message enum with arguments. For the enum
 * form, each getMessage call resolves the text anew through the enum's getText in the requested
 * locale. That locale defaults to a per-thread locale kept here.
 */
package com.valmeto.messages;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class InfaMessage implements Serializable {

	private static final long serialVersionUID = -8482053824020021963L;
	
	private final InfaMessageEnum msgEnum;
	private final Object[] args;
	private final String msgCode;
	private final String message;

    /**
     * Inheritable, so threads created after setLocale start with the parent's locale; threads with
     * no value set fall back to Locale.getDefault().
     */
    private static final ThreadLocal<Locale> threadLocale = new InheritableThreadLocal<Locale>();

	@Deprecated
	public InfaMessage(String msgCode, String message) {
		this.msgCode = msgCode;
		this.message = message;
		this.msgEnum = null;
		this.args    = null;
	}

	public InfaMessage(InfaMessageEnum msgEnum, Object[] args) {
		this.msgEnum = msgEnum;
		this.args    = args;
		this.msgCode = msgEnum.getMsgCode();
		this.message = null;
	}
	
	/** Return the text of message without message code. */
	public final String getMessage() {
		return getMessage(getLocale());
	}

	public final String getMessage(Locale locale) {
		if (message != null) {
			return message;
		}
		try {
			return msgEnum.getText(locale, args);
		} catch(IllegalArgumentException iae) {
			// Rewraps formatting failures, such as a malformed pattern rejected by MessageFormat,
			// adding the code and arguments to the message while keeping the original as cause.
			throw new IllegalArgumentException(
					"Exception while preparing text for msg '" + msgCode + "'"
					+ (args == null ? "" : (" using args '" + Arrays.deepToString(args) + "'")),
					iae);
		}

	}

	/** Return the text of message prefixed with the message code. */
	public final String getMessageWithCode() {
		return getMessageWithCode(getLocale());
	}

	public final String getMessageWithCode(Locale locale) {
		// Produces, for example, [MYEX_0001] followed by a space and the resolved text.
		return '[' + msgCode + "] " + getMessage(locale);
	}

	public final String getId() {
		return msgCode;
	}

	public final Object[] getArgs() {
		return args;
	}

	public final InfaMessageEnum getMessageEnum() {
		return msgEnum;
	}

	/** Sets the locale of the current thread; threads started from it inherit it. */
	public static void setLocale(Locale locale) {
		threadLocale.set(locale);
	}

	public static Locale getLocale() {
		Locale locale = threadLocale.get();
		return (locale == null ? Locale.getDefault() : locale);
	}
	
	public static void clearLocale() {
		// Removing the value makes getLocale return the JVM default again on this thread.
		threadLocale.remove();
	}

	@Override
	public String toString() {
		return getMessageWithCode();
	}
}
