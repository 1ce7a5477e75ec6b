package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessageEnum;

import java.util.Locale;

/**
 * An exception whose text comes from a message enum and its arguments.
 */
public interface InfaException {

	InfaMessageEnum getInfaMessageEnum();

	Object[] getMessageArguments();

	/** Renders the text again in the given locale; causes that are InfaExceptions follow. */
	void translate(Locale locale);
}
