/*
 * Catalog of common messages, where each constant pairs a code, used as the key in a locale
 * resource bundle, with fallback text. getText looks up the code in the bundle for the given or
 * default locale. It formats the result with MessageFormat when arguments are passed, and returns
 * the fallback text plus arguments when the bundle or entry is missing. Bundles are cached per
 * locale in one map shared by all constants, and getInfaMessage wraps a constant and its arguments
 * in an InfaMessage.
 */
package com.valmeto.saas.common;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public enum CommonMsg	implements InfaMessageEnum 
{
	// COMMON 10000 - 10999
	PROPERTIES_FILE_file_IS_NOT_FOUND ("COMMON_10000", "PROPERTIES_FILE_file_IS_NOT_FOUND"),
	/**
	 * The first value is the bundle key that getText looks up, so two constants with the same code
	 * would show the same text.
	 */
	FAILED_TO_LOAD_PROPERTIES_FILE_filename ("COMMON_10001", "FAILED_TO_LOAD_PROPERTIES_FILE_filename"),
	EXCEPTION_exception_IS_CAUGHT_WITH_message ("COMMON_10002", "EXCEPTION_exception_IS_CAUGHT_WITH_message"),
	PROPERTY_key_SET_TO_value_IS_NOT_A_VALID_INTEGER ("COMMON_10003", "PROPERTY_key_SET_TO_value_IS_NOT_A_VALID_INTEGER"),
	CREDENTIAL_credential_IS_INVALID ("COMMON_10004", "CREDENTIAL_credential_IS_INVALID"),
	METHOD_method_TOOK_millisecond_MILLISECONDS_TO_COMPLETE ("COMMON_10005", "METHOD_method_TOOK_millisecond_MILLISECONDS_TO_COMPLETE"),
	TRUNCATE_TABLE_table ("COMMON_10006", "TRUNCATE_TABLE_table"),
	
	AUTHENTICATION_TOKEN_NOT_AVAILABLE("COMMON_10007","AUTHENTICATION_TOKEN_NOT_AVAILABLE"),
	INVALID_AUTHENTICATION_token("COMMON_10008", "INVALID_AUTHENTICATION_token"),
	SAML_USER_TOKEN_NOT_AVAILABLE("COMMON_10009","SAML_USER_TOKEN_NOT_AVAILABLE"),
	INVALID_SAML_USER_token("COMMON_10010", "INVALID_SAML_USER_token"),

	// Various command exceptions
	ERROR_CANNOT_FIND_SOURCE("COMMON_10011", "ERROR_CANNOT_FIND_SOURCE"),
	ERROR_CANNOT_READ_SOURCE("COMMON_10012", "ERROR_CANNOT_READ_SOURCE"),
	ERROR_CANNOT_CREATE_DIR ("COMMON_10013", "ERROR_CANNOT_CREATE_DIR"),
	ERROR_UNABLE_COPY_FILE("COMMON_10014", "ERROR_UNABLE_COPY_FILE"),
	ERROR_FAILED_TO_REMOVE_FILE("COMMON_10015", "ERROR_FAILED_TO_REMOVE_FILE"),
	ERROR_FAILED_TO_MOVE_FILE("COMMON_10016", "ERROR_FAILED_TO_MOVE_FILE"),
	// Arguments: Script ID, line number.
	ERROR_CONFIGURATION_MANAGER_SCRIPT_LINE_UNEXPECTED("COMMON_10017", "ERROR_CONFIGURATION_MANAGER_SCRIPT_LINE_UNEXPECTED"),
	// Arguments: SourceConfiguration(1), name(2), value(3), SourceConfiguration(2), name(4), value(5)
	ERROR_CONFIGURATION_VALUE_NOT_EQUAL ("COMMON_10018", "ERROR_CONFIGURATION_VALUE_NOT_EQUAL"),
	// Arguments: SourceConfiguration(1), type(2), defaultService(3), SourceConfiguration(2), type(4), defaultService(5)
	ERROR_CONFIGURATION_NOT_EQUALS_IN_TYPE ("COMMON_10019", "ERROR_CONFIGURATION_NOT_EQUALS_IN_TYPE"),
	
	// COMMON 11000 - 11499
	OBJECT_type_NOT_QUALIFIED_FOR_FIRST_CLASS_ID_GENERATION ("COMMON_11000", "OBJECT_type_NOT_QUALIFIED_FOR_FIRST_CLASS_ID_GENERATION"),
	ORG_ID_NOT_SET ("COMMON_11001", "ORG_ID_NOT_SET"),
	FIRST_CLASS_OBJECT_type_NOT_REGISTERED ("COMMON_11002", "FIRST_CLASS_OBJECT_type_NOT_REGISTERED"),
	INVALID_ID ("COMMON_11003", "INVALID_ID"),
	INVALID_ID_id ("COMMON_11004", "INVALID_ID_id"),
	FIRST_CLASS_OBJECT_type_ID_GEN_CONNECTION_NOT_FOUND ("COMMON_11005", "FIRST_CLASS_OBJECT_type_ID_GEN_CONNECTION_NOT_FOUND"),
	// Forgot password
	FORGOT_PASSWORD_TOKEN_NOT_AVAILABLE("COMMON_11100","FORGOT_PASSWORD_TOKEN_NOT_AVAILABLE"),
	INVALID_FORGOT_PASSWORD_token("COMMON_11101", "INVALID_FORGOT_PASSWORD_token"),
	
		
	// COMMON 11200->11999 Log4J related
	LOG4J_INIT_ERROR ("COMMON_11200", "LOG4J_INIT_ERROR"),
	;

	/**
	 * Bundle key looked up by getText and isAvailable.
	 */
	private final String msgCode;
	/**
	 * Text that getText returns in place of the bundle entry when the lookup fails.
	 */
	private final String msgKey;

	private static final String resourceBaseName = "com.valmeto.saas.common.common_msg";
	/**
	 * Filled lazily and never cleared; two threads missing the same locale may both load it, and
	 * the later put is the one left cached.
	 */
	private static ConcurrentHashMap<Locale,ResourceBundle> bundleMap = new ConcurrentHashMap<Locale,ResourceBundle>();
	
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(Locale.getDefault());
	}

	private static ResourceBundle getResourceBundle(Locale locale) {
		ResourceBundle bundle = bundleMap.get(locale);
		if (bundle == null) {
			// getBundle throws MissingResourceException when no bundle exists for the base name,
			// which getText and isAvailable catch like a missing entry.
			bundle = ResourceBundle.getBundle(resourceBaseName, locale, CommonMsg.class.getClassLoader());
			bundleMap.put(locale, bundle);
		}
		return bundle;
	}
	
	CommonMsg(String msgCode, String msgKey) {
		this.msgCode = msgCode;
		this.msgKey = msgKey;
	}

	@Override
	public String getMsgCode() {
		return msgCode;
	}
	
	@Override
	public String getMsgKey() {
		return msgKey;
	}
	
	@Override
	public InfaMessage getInfaMessage() {
		// Resolves to the static single-argument overload, so the InfaMessage is built with null
		// arguments.
		return getInfaMessage(this);
	}
	
	@Override
	public InfaMessage getInfaMessage(Object...args) {
		return getInfaMessage(this, args);
	}
	
	@Override
	public String getText(Locale locale, Object...args) {
		return getText(this, locale, args);
	}
	
	public static InfaMessage getInfaMessage(CommonMsg msgId) {
		return new InfaMessage(msgId, null);
	}
	
	public static InfaMessage getInfaMessage(CommonMsg msgId, Object...args) {
		return new InfaMessage(msgId, args);
	}
	
	public static String getText(CommonMsg msgId) {
		// The cast passes a null array instead of a one-element array holding null, so getText
		// takes the unformatted branch.
		return getText(msgId, Locale.getDefault(), (Object[])null);
	}

	public static String getText(CommonMsg msgId, Object...args) {
		return getText(msgId, Locale.getDefault(), args);
	}
	
	public static String getText(CommonMsg msgId, Locale locale, Object...args) {
		try {
			String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
			// Only a null array skips formatting; a zero-length array still goes through
			// MessageFormat, where its quote and brace rules apply to the text.
			if (args == null) {
				return unformattedMsg;
			}
			// The locale also shapes formatted arguments, e.g. a {0,number} pattern given 1234
			// prints 1,234 in an English locale.
			MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
			return formatter.format(args);
		} catch (MissingResourceException e) {
			if (args == null) {
				return msgId.getMsgKey();
			}
			// For example, if ORG_ID_NOT_SET has no entry and args is {"x"}, the result is
			// "ORG_ID_NOT_SET [x]".
			return msgId.getMsgKey() + " " + Arrays.deepToString(args);
		}
	}

	public static boolean isAvailable(CommonMsg msgId) {
		try {
			// getString throws rather than returning null when the code is absent, so this returns
			// true exactly when the default locale bundle has the entry.
			String msg = getResourceBundle().getString(msgId.getMsgCode());
			return (msg!=null);
		} catch (MissingResourceException e) {
			return false;
		}
	}
}
