package com.valmeto.saas.common.exception;

import com.valmeto.messages.InfaMessage;

/**
 * Checked exception of the saas.common classes; its text is plain or comes from an InfaMessage.
 */
public class SaasException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaasException(String message) {
		this(message, null);
	}

	public SaasException(String message, Throwable cause) {
		super(message, cause);
	}

	public SaasException(InfaMessage infaMessage) {
		this(infaMessage, null);
	}

	public SaasException(InfaMessage infaMessage, Throwable cause) {
		super(infaMessage.getMessageWithCode(), cause);
	}
}
