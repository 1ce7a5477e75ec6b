/*
 * Defines the core exception module's message identifiers and turns each into localized text. Each
 * constant pairs a code, used as the resource bundle key, with a fallback key returned when the
 * code has no entry. Bundles are cached per locale in a shared map, and the locale defaults to the
 * calling thread's one from InfaMessage. getInfaMessage wraps a constant and its arguments in an
 * InfaMessage, which calls back into getText when its text is needed.
 */
package com.valmeto.core.exception;

import com.valmeto.i18n.InfaResourceBundle;
import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public enum MyexMsg implements InfaMessageEnum {
	SOME_MESSAGE_WITH_AN_ARGUMENT_argument("MYEX_0001", "SOME_MESSAGE_WITH_AN_ARGUMENT_argument"),
	MESSAGE_WITH_ARGUMENT_argument_AS_TIME("MYEX_0002", "MESSAGE_WITH_ARGUMENT_argument_AS_TIME"),
	MESSAGE_WITH_A_CAUSE_AND_ACTION("MYEX_0003", "MESSAGE_WITH_A_CAUSE_AND_ACTION")
	;
	
	// Base name of the resource bundle holding the message texts.
	private static final String resourceBaseName = "com.valmeto.core.exception.my-message";
	// Resource bundles loaded so far, by locale.
	private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();
	
	/** @return the ResourceBundle for this module for the current locale */
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(InfaMessage.getLocale());
	}
	
	private static ResourceBundle getResourceBundle(Locale locale) {
		ResourceBundle bundle = bundleMap.get(locale);
		if (bundle == null) {
			// The first call for a locale loads the bundle with this enum's class loader and
			// stores it, so later calls for that locale reuse the map entry.
			bundle = InfaResourceBundle.getBundle(resourceBaseName, locale, MyexMsg.class.getClassLoader());
			bundleMap.put(locale, bundle);			
		}
		return bundle;
	}
	
	private final String msgCode;
	private final String msgKey;
	
	MyexMsg(String msgCode, String msgKey) {
		this.msgCode = msgCode;
		this.msgKey  = msgKey;
	}

	public String getMsgCode() {
		return msgCode;
	}
	
	public String getMsgKey() {
		return msgKey;
	}
	public InfaMessage getInfaMessage() {
		return getInfaMessage(this);
	}

	public InfaMessage getInfaMessage(Object... args) {
		return getInfaMessage(this, args);
	}

	public String getText(Locale locale, Object... args) {
		return getText(this, locale, args);
	}

	/** 
	 * Get InfaMessage for the specified enum and the arguments. 
	 * This function gives access to message ID as well as message.
	 */
	public static InfaMessage getInfaMessage(MyexMsg msgId) {
		return new InfaMessage(msgId, null);
	}

	public static InfaMessage getInfaMessage(MyexMsg msgId, Object... args) {
		return new InfaMessage(msgId, args);
	}

	public static String getText(MyexMsg msgId) {
		// The null array, unlike an empty varargs call, makes getText return the bundle text as it
		// stands, without MessageFormat, so quotes and braces stay literal.
		return MyexMsg.getText(msgId, InfaMessage.getLocale(), (Object[]) null);
	}
	
	public static String getText(MyexMsg msgId, Object... args) {
		return MyexMsg.getText(msgId, InfaMessage.getLocale(), args);
	}

	public static String getText(MyexMsg msgId, Locale locale, Object... args) {
		try {
			String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
			if (args == null) {
				return unformattedMsg;
			}
			// An apostrophe is MessageFormat's quote character, so it is escaped first to keep
			// text such as it's from turning the placeholders after it into literal text.
			MessageFormat formatter = new MessageFormat(escapeApostrophe(unformattedMsg), locale);
			return formatter.format(args);
		} catch (MissingResourceException mre) {
			// When the code has no entry, the key is returned instead; with args {"x"} the first
			// constant yields SOME_MESSAGE_WITH_AN_ARGUMENT_argument [x].
			if (args == null) {
				return msgId.getMsgKey();
			}
			return (msgId.getMsgKey() + " " + Arrays.deepToString(args));
		}
	}

	public static boolean isAvailable(MyexMsg msgId) {
		try {
			String msg = MyexMsg.getResourceBundle().getString(msgId.getMsgCode());
			return (msg != null);
		} catch (MissingResourceException mre) {
			return false;
		}
	}

	/** apos ' is the escape character, replace single quotes with two quotes for parsing.*/
	private static String escapeApostrophe(String msg) {
		// Doubles every apostrophe, then collapses quadruples back to two. For example, don't
		// becomes don''t, while an already doubled '' stays '' and still renders as one
		// apostrophe.
		return msg.replace("'", "''").replace("''''", "''");
	}
}
