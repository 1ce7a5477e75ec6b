package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the message enum and arguments of an exception, a number that tells each instance apart,
 * and the locale its text is rendered in (the thread's locale until translate is called).
 */
public class ExceptionDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final AtomicInteger instanceCounter = new AtomicInteger();

	private final int instanceId = instanceCounter.incrementAndGet();
	private final InfaMessage infaMessage;
	private Locale locale;

	public ExceptionDelegate(InfaMessageEnum msgEnum, Object[] arguments) {
		this.infaMessage = new InfaMessage(msgEnum, arguments);
	}

	public int getInstanceId() {
		return instanceId;
	}

	public String getErrorCode() {
		return infaMessage.getId();
	}

	public Object[] getMessageArguments() {
		return infaMessage.getArgs();
	}

	/** The text with its code, e.g. "[MYEX_0001] text". */
	public String getMessage() {
		return infaMessage.getMessageWithCode(locale());
	}

	public String getLocalizedMessage() {
		return infaMessage.getMessage(locale());
	}

	public InfaMessage getInfaMessage() {
		return infaMessage;
	}

	public InfaMessageEnum getInfaMessageEnum() {
		return infaMessage.getMessageEnum();
	}

	public void translate(Locale locale) {
		this.locale = locale;
	}

	private Locale locale() {
		return locale == null ? InfaMessage.getLocale() : locale;
	}
}
