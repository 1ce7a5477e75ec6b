/*
 * Defines the agent's catalogue of log and error messages, each constant pairing a code such as
 * AGENT_10000 with a fallback key equal to its own name. Text is found by looking the code up in a
 * per-locale resource bundle, cached in a shared static map. The text is run through MessageFormat
 * when an argument array is given. When the bundle or the entry is missing, the key (plus the
 * arguments) is returned instead, and InfaMessage wrappers carry the constant and its arguments
 * unresolved.
 */
package com.valmeto.saas.agentcore;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * getText looks up the code, not the key, so bundle entries must be keyed by the AGENT_ codes; a
 * constant without an entry still prints, as its key.
 */
public enum AgentMsg implements InfaMessageEnum {
	
	CONFIGURATION_FAILED_error("AGENT_10000", 					"CONFIGURATION_FAILED_error"),
	AGENT_ALREADY_CONFIGURED("AGENT_10001", 					"AGENT_ALREADY_CONFIGURED"),
	AUTHENTICATION_IO_ERROR_error("AGENT_10002", 				"AUTHENTICATION_IO_ERROR_error"),
	AUTHENTICATION_ERROR_error("AGENT_10003", 					"AUTHENTICATION_ERROR_error"),
	POLLING_IO_ERROR_error("AGENT_10004", 						"POLLING_IO_ERROR_error"),
	POLLING_ERROR_error("AGENT_10005", 							"POLLING_ERROR_error"),
	ILLEGAL_AUTHENTICATION_STATE_state("AGENT_10006", 			"ILLEGAL_AUTHENTICATION_STATE_state"),
	ILLEGAL_NETWORK_ERROR_state("AGENT_10007", 					"ILLEGAL_NETWORK_ERROR_state"),
	INVALID_CREDENTIALS_user("AGENT_10008", 					"INVALID_CREDENTIALS_user"),
	UNABLE_TO_RETRIEVE_POD_error("AGENT_10009", 				"UNABLE_TO_RETRIEVE_POD_error"), 
	LIFE_CYCLE_MANAGER_FAILED_TO_START_error("AGENT_10010", 	"LIFE_CYCLE_MANAGER_FAILED_TO_START_error"),
	AGENT_SHUTDOWN_reason("AGENT_10011", 						"AGENT_SHUTDOWN_reason"),
	AGENT_CORE_STARTED("AGENT_10012", 							"AGENT_CORE_STARTED"),
	AGENT_CORE_NOT_ALL_APPS_ARE_UP_AND_RUNNIG_error("AGENT_10013", 	"AGENT_CORE_NOT_ALL_APPS_ARE_UP_AND_RUNNIG_error"),
	AGENTCORE_NEW_APPSPEC_RECEIVED("AGENT_10014", 				"AGENTCORE_NEW_APPSPEC_RECEIVED"),
	AGENTCORE_SERVICE_STATUS_CHANGE("AGENT_10015", 				"AGENTCORE_SERVICE_STATUS_CHANGE"),
	AGENTCORE_UPGRADE_REQUIRED("AGENT_10016", 					"AGENTCORE_UPGRADE_REQUIRED"),
	AGENTCORE_DOWNLOAD_PACKAGE("AGENT_10017", 					"AGENTCORE_DOWNLOAD_PACKAGE"),
	AGENTCORE_STARTUP_status("AGENT_10018", 					"AGENTCORE_STARTUP_status"),
	AGENTCORE_SHUTDOWN_status("AGENT_10019", 					"AGENTCORE_SHUTDOWN_status"),
	
	AGENTCORE_DEPENDENCY_DOWNLOADING("AGENT_10020", 			"AGENTCORE_DEPENDENCY_DOWNLOADING"),
	AGENTCORE_DEPENDENCY_UNZIPPING("AGENT_10021",				"AGENTCORE_DEPENDENCY_UNZIPPING"),
	AGENTCORE_DEPENDENCY_CHECKSUM_ERROR("AGENT_10022", 			"AGENTCORE_DEPENDENCY_CHECKSUM_ERROR"),
	AGENTCORE_DEPENDENCY_DOWNLOAD_ERROR("AGENT_10023", 			"AGENTCORE_DEPENDENCY_DOWNLOAD_ERROR"),
	AGENT_CORE_STARTED_EXT("AGENT_10024", 						"AGENT_CORE_STARTED_EXT"),
	JAVA_VERSION_version("AGENT_10025", 						"JAVA_VERSION_version"),
	AUTHENTICATION_ERROR_SHUTDOWN("AGENT_10026", 				"AUTHENTICATION_ERROR_SHUTDOWN"),
	
	AGENT_UPGRADE_V4_ATTEMPT("AGENT_10027", 					"AGENT_UPGRADE_V4_ATTEMPT"),
	AGENT_UPGRADE_V4_SUCCESS("AGENT_10028", 					"AGENT_UPGRADE_V4_SUCCESS"), 

	ONLY_TOKEN_CONFIGURATION_SUPPORTED("AGENT_10029",
									   "ONLY_TOKEN_CONFIGURATION_SUPPORTED"),
	
	AGENT_CORE_DEPENDENCY_DOWNLOAD_STOPPED_DUE_TO_DISK_SPACE_ISSUE_IN_mb("AGENT_10030",
									   "AGENT_CORE_DEPENDENCY_DOWNLOAD_STOPPED_DUE_TO_DISK_SPACE_ISSUE_IN_mb")
	;
	

	
	
	/**
	 * Key used to look up the message text in the resource bundle.
	 */
	private final String msgCode;
    /**
     * Returned in place of the text when the bundle or the code's entry is missing; every constant
     * sets it to its own name.
     */
    private final String msgKey;

    /**
     * Reads the JVM default locale on each call, so a changed default takes effect on the next
     * lookup.
     */
    public static ResourceBundle getResourceBundle() {
          return getResourceBundle(Locale.getDefault());
    }
    
    private static final String resourceBaseName = "com.valmeto.saas.agentcore.agent_msg";
    /**
     * Shared by all threads; a bundle stays here once loaded and this enum never removes it.
     */
    private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();
    
    /**
     * On a miss, loads the bundle with this enum's class loader and caches it; if getBundle throws
     * MissingResourceException, nothing is cached and the next call tries again. A null locale
     * throws NullPointerException at the map lookup.
     */
    private static ResourceBundle getResourceBundle(Locale locale) {
           ResourceBundle bundle = bundleMap.get(locale);
           if (bundle == null) {
                  bundle = ResourceBundle.getBundle(resourceBaseName, locale,  AgentMsg.class.getClassLoader());
                  bundleMap.put(locale, bundle);
           }
           return bundle;
    }
    
     AgentMsg(String msgCode, String msgKey) {
          this.msgCode = msgCode;
          this.msgKey = msgKey;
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

    /**
     * Calling getInfaMessage() with no arguments binds to the no-argument overload above, which
     * passes a null array; this one is chosen only when arguments are given.
     */
    public InfaMessage getInfaMessage(Object... args) {
          return getInfaMessage(this, args);
    }

    public String getText(Locale locale, Object... args) {
          return getText(this, locale, args);
    }

    /**
     * Passes a null argument array rather than an empty one, a difference that getText acts on.
     */
    public static InfaMessage getInfaMessage(AgentMsg msgId) {
          return new InfaMessage(msgId, (Object[])null);
    }
    
    public static InfaMessage getInfaMessage(AgentMsg msgId, Object... args) {
          return new InfaMessage(msgId, args);
    }
    
	public static String getText(AgentMsg msgId) {
		return getText(msgId, Locale.getDefault(), (Object[])null);
	}
    
	public static String getText(AgentMsg msgId, Object... args) {
		return getText(msgId, Locale.getDefault(), args);
	}
	  
	/**
	 * Only a null args returns the raw pattern; any other array, even an empty one, goes through
	 * MessageFormat, which consumes single quotes and leaves unfilled placeholders such as {1} as
	 * they are. Example: pattern Java {0} with args {"17"} gives Java 17.
	 */
	public static String getText(AgentMsg msgId, Locale locale, Object... args) {
		try {
			String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
		    if (args == null) {
		          return unformattedMsg;
		    }
		    MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
		    return formatter.format(args);
		} catch (MissingResourceException e) {
			if (args == null) {
				return msgId.getMsgKey();
			}
			return msgId.getMsgKey() + " " + Arrays.deepToString(args);
		}
	}

	/**
	 * Checks only the default-locale bundle, and returns false when either the bundle or the
	 * code's entry is missing.
	 */
	public static boolean isAvailable(AgentMsg msgId) {
		try {
			String msg = getResourceBundle().getString(msgId.getMsgCode());
			return msg != null;
		} catch (MissingResourceException e) {
			return false;
		}
	}	
    
}
