/*
 * Defines the LCM message catalogue. Each constant pairs a code, which is the key looked up in the
 * lcm_msg resource bundle, with a key string that serves as fallback text when no bundle entry
 * exists. A text lookup picks the bundle for a locale and caches it in a shared map. It then
 * returns the raw pattern or runs it through MessageFormat, depending on whether arguments were
 * given. The instance methods required by InfaMessageEnum all forward to the static overloads, so
 * both entry points give the same results.
 */
package com.valmeto.saas.lcm;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("nls")
public enum LcmMsg implements InfaMessageEnum {
    /**
     * Text is matched to a constant only through its code, so declaration order and ordinals play
     * no part in lookup; localized text appears only when the code exists as a key in lcm_msg.
     */
    TEST1("LCM_1001", "TEST1"),
    TEST2("LCM_1002", "TEST2"),
    TEST3("LCM_1003", "TEST3"),
    ABSTRACT_ACTOR_UNHANDLED_EXCEPTION("LCM_1", "ABSTRACT_ACTOR_UNHANDLED_EXCEPTION"),
    DOWNLOAD_ERROR("LCM_2", "DOWNLOAD_ERROR"),
    UNABLE_TO_DELETE_FILE("LCM_3", "UNABLE_TO_DELETE_FILE"),
    BAD_FILE_CHECKSUM("LCM_4", "BAD_FILE_CHECKSUM"),
    UNABLE_TO_WRITE_APP("LCM_5", "UNABLE_TO_WRITE_APP"),
    UNABLE_TO_FREE_APP("LCM_6", "UNABLE_TO_FREE_APP"),
    BAD_FILE_CACHE("LCM_7", "BAD_FILE_CACHE"),
    NO_DEFAULT_PROPERTIES("LCM_8", "NO_DEFAULT_PROPERTIES"),
    FAILED_TO_LOAD_DEFAULT_PROPERTIES("LCM_9", "FAILED_TO_LOAD_DEFAULT_PROPERTIES"),
    ATTEMPTING_TO_LOAD_PROPERTIES("LCM_10", "ATTEMPTING_TO_LOAD_PROPERTIES"),
    FAILED_TO_LOAD_PROPERTIES("LCM_11", "FAILED_TO_LOAD_PROPERTIES"),
    PRINT_PROPERTY("LCM_12","PRINT_PROPERTY"),
    PROPERTY_READ_ERROR("LCM_13", "PROPERTY_READ_ERROR"),
    READ_PACKAGE_INFO_FAILED("LCM_14", "READ_PACKAGE_INFO_FAILED"),
    REMOVE_FILE("LCM_15", "REMOVE_FILE"),
    COPY_FILE("LCM_16", "COPY_FILE"),
    RUNNING_PACKAGE_SCRIPT("LCM_17", "RUNNING_PACKAGE_SCRIPT"),
    PACKAGE_SCRIPT_FAIL("LCM_18", "PACKAGE_SCRIPT_FAIL"),
    FILE_PERMISSION_TRANSFER_ERROR("LCM_19", "FILE_PERMISSION_TRANSFER_ERROR"),
    UNLISTED_TEMPLATE_FILE("LCM_20", "UNLISTED_TEMPLATE_FILE"),
    SYMLINKS_UNSUPPORTED("LCM_21", "SYMLINKS_UNSUPPORTED"),
    RESTARTING_APPS("LCM_22", "RESTARTING_APPS"),
    RESTARTING_APP("LCM_23", "RESTARTING_APP"),
    RESTARTING_APP_FAIL("LCM_24", "RESTARTING_APP_FAIL"),
    PORT_SANITY_CHECK_FAIL("LCM_25", "PORT_SANITY_CHECK_FAIL"),
    OUT_OF_PORTS("LCM_26", "OUT_OF_PORTS"),
    PORT_ALREADY_OWNED("LCM_27", "PORT_ALREADY_OWNED"),
    PORT_ASSIGN_FAIL("LCM_28", "PORT_ASSIGN_FAIL"),
    PORT_FREE_FAIL("LCM_29", "PORT_FREE_FAIL"),
    TEMP_DIR_CREATE_FAIL("LCM_30", "TEMP_DIR_CREATE_FAIL"),
    TEMP_FILE_CREATE_FAIL("LCM_31", "TEMP_FILE_CREATE_FAIL"),
    CMD_RUN_FAIL("LCM_32", "CMD_RUN_FAIL"),
    UNABLE_TO_READ_FILE("LCM_33", "UNABLE_TO_READ_FILE"),
    NO_SCRIPT_DIR("LCM_34", "NO_SCRIPT_DIR"),
    SCRIPT_DIR_NOT_A_DIR("LCM_35", "SCRIPT_DIR_NOT_A_DIR"),
    SCRIPT_TEMPLATE_NOT_FOUND("LCM_36", "SCRIPT_TEMPLATE_NOT_FOUND"),
    EXCEPTION_DURING_SCRIPT_GENERATION("LCM_37", "EXCEPTION_DURING_SCRIPT_GENERATION"),
    INVALID_COMMAND_RESULT("LCM_38", "INVALID_COMMAND_RESULT"),
    PER_APP_DIR_FAIL("LCM_39", "PER_APP_DIR_FAIL"),
    STOP_ALREADY_SENT("LCM_40",	"STOP_ALREADY_SENT"),
    STOP_IN_PROGRESS("LCM_41", "STOP_IN_PROGRESS"),
    DEPLOYMENT_STATE_WHILE_TRACKER_FAILED("LCM_42",	"DEPLOYMENT_STATE_WHILE_TRACKER_FAILED"),
    BAD_STATE("LCM_43",	"BAD_STATE"),
    LIFECYCLE_SCRIPTS_FAIL("LCM_44",	"LIFECYCLE_SCRIPTS_FAIL"),
    DEPLOY_FAILED("LCM_45",	"DEPLOY_FAILED"),
    NO_START_SCRIPT_OPTION_IN_USE("LCM_46", "NO_START_SCRIPT_OPTION_IN_USE"),
    PENDING_STOP("LCM_47", "PENDING_STOP"),
    UNEXPECTED_EXECUTION_RESULT("LCM_48", "UNEXPECTED_EXECUTION_RESULT"),
    TRANSITION_TO_ERROR("LCM_49", "TRANSITION_TO_ERROR"),
    STATUS_RC("LCM_50", "STATUS_RC"),
    RESTART_APP("LCM_51", "RESTART_APP"),
    TOO_MANY_RESTARTS("LCM_52", "TOO_MANY_RESTARTS"),
    CREATE_DIR_FAIL("LCM_53", "CREATE_DIR_FAIL"),
    SCRIPT_EXEC_FAIL("LCM_54", "SCRIPT_EXEC_FAIL"),
    DEPENDENCY_MANIFESTING("LCM_55", "DEPENDENCY_MANIFESTING"),
    MANIFEST_FAIL("LCM_56", "MANIFEST_FAIL"),
    JOB_ONLY_DONE("LCM_57", "JOB_ONLY_DONE"),
    DUPLICATE_DEPENDENCY("LCM_58", "DUPLICATE_DEPENDENCY"),
    NO_JOB("LCM_59", "NO_JOB"),
    DEP_JOB_FAILED("LCM_60", "DEP_JOB_FAILED"),
    READ_MANIFEST_MISMATCH("LCM_61", "READ_MANIFEST_MISMATCH"),
    READ_MANIFEST_FAILED("LCM_62", "READ_MANIFEST_FAILED"),
    DOWNLOAD_MANIFEST_FAILED("LCM_63", "DOWNLOAD_MANIFEST_FAILED"),
	FAILED_TO_UNDEPLOY("LCM_64","FAILED_TO_UNDEPLOY"),
	AUDIT_LOG_FAILED("LCM_65","AUDIT_LOG_FAILED"),
	UNASSIGNED_PORT_IN_USE("LCM_66","UNASSIGNED_PORT_IN_USE"),
    
    APP_DEPLOY("LCM_10001", "APP_DEPLOY"),
    DEPLOY_STOP("LCM_10003", "DEPLOY_STOP"),
    DEPLOY_ERROR("LCM_10004", "DEPLOY_ERROR"),
    RUN_STOP("LCM_10005", "RUN_STOP"),
    RUN_ERROR("LCM_10006", "RUN_ERROR"),
    LCM_STARTUP("LCM_10008", "LCM_STARTUP"),
    LCM_SHUTDOWN("LCM_10011", "LCM_SHUTDOWN"),
    PORT_ASSIGN("LCM_10009", "PORT_ASSIGN"),
    PORT_FREE("LCM_10010", "PORT_FREE"),
    RUN_RESTART("LCM_10012", "RUN_RESTART"),
    INITIAL_ERROR("LCM_10013", "INITIAL_ERROR"),
    ERROR_SHUTDOWN("LCM_10014", "ERROR_SHUTDOWN"),
    STOP_SHUTDOWN("LCM_10015", "STOP_SHUTDOWN"),
    RUNNING_SUBSTATE("LCM_10016", "RUNNING_SUBSTATE"),
    APP_CERT_GEN_REQUEST("LCM_10017", "APP_CERT_GEN_REQUEST");
    

    private final String msgCode;
    private final String msgKey;

    /**
     * Base name handed to ResourceBundle.getBundle; locale variants are resolved from it by the
     * standard ResourceBundle search.
     */
    private static final String resourceBaseName = "com.valmeto.saas.lcm.lcm_msg";

    /**
     * Per-locale cache of loaded bundles shared by all constants; entries are never removed, so it
     * holds one bundle for each distinct locale requested.
     */
    private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<>();

    /**
     * Reads Locale.getDefault() on each call, so changing the default locale later selects, and
     * caches, a different bundle.
     */
    public static ResourceBundle getResourceBundle() {
        return getResourceBundle(Locale.getDefault());
    }

    private static ResourceBundle getResourceBundle(Locale locale) {
        ResourceBundle bundle = bundleMap.get(locale);
        if (bundle == null) {
            // Loads through this enum's class loader and throws MissingResourceException when no
            // bundle exists, which getText and isAvailable turn into their fallback results.
            bundle = ResourceBundle.getBundle(resourceBaseName, locale, LcmMsg.class.getClassLoader());
            bundleMap.put(locale, bundle);
        }
        return bundle;
    }

    LcmMsg(String msgCode, String msgKey) {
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
        // Overload resolution picks the static getInfaMessage(LcmMsg), not this varargs method, so
        // there is no recursion and the message carries null arguments.
        return getInfaMessage(this);
    }

    @Override
    public InfaMessage getInfaMessage(Object... args) {
        // Passing the array itself resolves to the static two-parameter overload, forwarding the
        // caller's arguments unchanged.
        return getInfaMessage(this, args);
    }

    @Override
    public String getText(Locale locale, Object... args) {
        // Resolves to the static getText(LcmMsg, Locale, Object...), so the instance and static
        // forms return identical text.
        return getText(this, locale, args);
    }

    public static InfaMessage getInfaMessage(LcmMsg msgId) {
        return new InfaMessage(msgId, null);
    }

    public static InfaMessage getInfaMessage(LcmMsg msgId, Object... args) {
        return new InfaMessage(msgId, args);
    }

    public static String getText(LcmMsg msgId) {
        // The cast makes args null rather than an empty array, so the stored pattern is returned
        // untouched, with no MessageFormat processing of braces or quotes.
        return getText(msgId, Locale.getDefault(), (Object[]) null);
    }

    public static String getText(LcmMsg msgId, Object... args) {
        return getText(msgId, Locale.getDefault(), args);
    }

    public static String getText(LcmMsg msgId, Locale locale, Object... args) {
        try {
            String unformattedMsg = getResourceBundle(locale).getString(msgId.getMsgCode());
            // Only a null array skips formatting; an empty array still goes through MessageFormat,
            // which treats single quotes and braces as pattern syntax.
            if (args == null) {
                return unformattedMsg;
            }
            // Formats with the requested locale, so number and date arguments follow it; a
            // placeholder whose index has no matching argument is written out as {n}.
            MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
            return formatter.format(args);
        } catch (MissingResourceException e) {
            // Reached when either the bundle or the code is missing: with args {"x", 3},
            // DOWNLOAD_ERROR yields DOWNLOAD_ERROR [x, 3], and with null args just DOWNLOAD_ERROR.
            return args == null ? msgId.getMsgKey() : msgId.getMsgKey() + ' ' + Arrays.deepToString(args);
        }
    }

    /**
     * Checks only the default-locale bundle; a missing bundle and a missing code both yield false
     * rather than an exception.
     */
    public static boolean isAvailable(LcmMsg msgId) {
        try {
            String msg = getResourceBundle().getString(msgId.getMsgCode());
            return msg != null;
        } catch (MissingResourceException e) {
            return false;
        }
    }

}
