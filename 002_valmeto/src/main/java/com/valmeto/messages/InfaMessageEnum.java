package com.valmeto.messages;

import java.util.Locale;

/**
 * A message of a module: its code, the key that stands in for its text when the module's bundle
 * lacks it, and its text in a locale. Each module's message enum implements it.
 */
public interface InfaMessageEnum {

	String getMsgCode();

	String getMsgKey();

	InfaMessage getInfaMessage();

	InfaMessage getInfaMessage(Object... args);

	String getText(Locale locale, Object... args);
}
