/*
 * Message enum for another module, built like the core one. Its single constant's code is looked
 * up in the com.valmeto.other.project.messages bundle, which is loaded once per locale and cached
 * in a shared map. Text is formatted with MessageFormat when arguments are passed; when the code
 * cannot be found, the fallback key is returned, followed by the arguments if there are any.
 */
package com.valmeto.other.project;

import com.valmeto.i18n.InfaResourceBundle;
import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public enum OtherMsg implements InfaMessageEnum {
	JUST_AN_EXCEPTION("OTHER_0001", "JUST_AN_EXCEPTION");
	
	// Base name of the resource bundle holding the message texts.
	private static final String resourceBaseName = "com.valmeto.other.project.messages";
	// Resource bundles loaded so far, by locale.
	private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();
	
	/** @return the ResourceBundle for this module for the current locale */
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(InfaMessage.getLocale());
	}
	
	private static ResourceBundle getResourceBundle(Locale locale) {
		ResourceBundle bundle = bundleMap.get(locale);
		if (bundle == null) {
			// Loaded with this enum's class loader on the first call for a locale and kept for
			// reuse afterwards.
			bundle = InfaResourceBundle.getBundle(resourceBaseName, locale, OtherMsg.class.getClassLoader());
			bundleMap.put(locale, bundle);			
		}
		return bundle;
	}
	
	private final String msgCode;
	private final String msgKey;
	
	OtherMsg(String msgCode, String msgKey) {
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
		// Goes to the static two-argument overload, so the InfaMessage keeps this array, which may
		// be empty, rather than the null that getInfaMessage() stores.
		return getInfaMessage(this, args);
	}

	public String getText(Locale locale, Object... args) {
		return getText(this, locale, args);
	}

	/** 
	 * Get InfaMessage for the specified enum and the arguments. 
	 * This function gives access to message ID as well as message.
	 */
	public static InfaMessage getInfaMessage(OtherMsg msgId) {
		return new InfaMessage(msgId, null);
	}

	public static InfaMessage getInfaMessage(OtherMsg msgId, Object... args) {
		return new InfaMessage(msgId, args);
	}

	public static String getText(OtherMsg msgId) {
		return OtherMsg.getText(msgId, InfaMessage.getLocale(), (Object[]) null);
	}
	
	public static String getText(OtherMsg msgId, Object... args) {
		return OtherMsg.getText(msgId, InfaMessage.getLocale(), args);
	}

	public static String getText(OtherMsg msgId, Locale locale, Object... args) {
		try {
			String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
			// Without arguments the raw bundle text is returned unformatted, so any '' or {0} in
			// it appears literally.
			if (args == null) {
				return unformattedMsg;
			}
			MessageFormat formatter = new MessageFormat(escapeApostrophe(unformattedMsg), locale);
			return formatter.format(args);
		} catch (MissingResourceException mre) {
			if (args == null) {
				return msgId.getMsgKey();
			}
			return (msgId.getMsgKey() + " " + Arrays.deepToString(args));
		}
	}

	/**
	 * Checks the code only against the bundle for the current thread's locale; a missing entry
	 * yields false rather than the fallback text getText would return.
	 */
	public static boolean isAvailable(OtherMsg msgId) {
		try {
			String msg = OtherMsg.getResourceBundle().getString(msgId.getMsgCode());
			return (msg != null);
		} catch (MissingResourceException mre) {
			return false;
		}
	}

	/** apos ' is the escape character, replace single quotes with two quotes for parsing.*/
	private static String escapeApostrophe(String msg) {
		// For example, it's becomes it''s, and a pre-escaped it''s becomes it''''s and then it''s
		// again, so MessageFormat prints one apostrophe either way.
		return msg.replace("'", "''").replace("''''", "''");
	}
}
