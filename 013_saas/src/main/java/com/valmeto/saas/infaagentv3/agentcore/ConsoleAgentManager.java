/*
 * Runs one command-line operation, picked by the first argument, against a running agent core
 * service or against the agent's files on disk. The remote operations fetch the service from
 * Common.getAgentCoreService, make one call and print the result; a RemoteException is usually
 * written to the detail log and ends the process with status 1. The local operations build their
 * paths from the agent main root, which main sets to the working directory before anything else
 * runs. removeApps prunes old version directories of the installed apps, and rotateDeviceKey
 * re-encrypts the stored agent password under a new device key, putting back the old key and
 * password if any step fails. handleException appends each error to a log file in the working
 * directory.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.common.util.ExceptionUtil;
import com.valmeto.runtime.common.util.SecPropEnum;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.infaagent.agentcore.StopMode;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Every member is static, and main performs exactly one operation per process run; most failure
 * paths end the JVM with System.exit(1) rather than returning.
 */
public class ConsoleAgentManager {
   
    /**
     * The script names are used only to build the usage text in help, which picks the Windows or
     * the shell script by platform.
     */
    public static final String WIN_APP_SCRIPT = "consoleAgentManager.bat";
    public static final String LINUX_APP_SCRIPT = "consoleAgentManager.sh";
    /**
     * This is a relative file name, so handleException appends to it in the process working
     * directory, the same directory that main takes as the agent main root.
     */
    public static final String DETAIL_LOG = "consoleAgentManager.log";
    public static final String KEY_ROTATION_LOG = "keyRotation.log";
    /**
     * The *_HELP_EXAMPLE strings are printed verbatim as command syntax, while the HELP_* and
     * *_DESC strings below are resource keys that ResourceManager turns into localized text.
     */
    public static final String CONFIGURE_HELP_EXAMPLE = "configure USERNAME PASSWORD";
    public static final String CONFIGURE_TOKEN_HELP_EXAMPLE = "configureToken USERNAME TOKEN";
    public static final String CONFIGURE_GROUP_HELP_EXAMPLE = "configureWithRuntime USERNAME PASSWORD RUNTIME_NAME";
    public static final String CONFIGURE_GROUP_TOKEN_HELP_EXAMPLE = "configureTokenWithRuntime USERNAME TOKEN RUNTIME_NAME";
    public static final String SHUTDOWN_HELP_EXAMPLE = "shutdown";
    public static final String SHUTDOWNNOLOG_HELP_EXAMPLE = "shutdownNoLog";
    public static final String GET_STATUS_HELP_EXAMPLE = "getStatus";
    public static final String UPDATE_STATUS_HELP_EXAMPLE = "updateStatus";
    public static final String IS_CONFIGURED_HELP_EXAMPLE = "isConfigured";
    public static final String IS_CONFIGURATION_VALID_HELP_EXAMPLE = "isConfigurationValid";
    public static final String LOG_MESSAGE_HELP_EXAMPLE = "logMessage MSG";
    public static final String REMOVE_APPS_HELP_EXAMPLE = "removeApps";
    public static final String PROXY_HELP_EXAMPLE = "configureProxy";
    public static final String DEVICEKEY_ROTATION_HELP_EXAMPLE = "rotateDeviceKey";
    public static final String HELP_TITLE = "console.agent.manager.help.title";
    public static final String HELP_USAGE_LABEL = "console.agent.manager.help.usage.label";
    public static final String HELP_USAGE = "console.agent.manager.help.usage";
    public static final String HELP_OPERATIONS_LABEL = "console.agent.manager.help.operations.label";
    public static final String CONFIGURE_HELP_DESC = "console.agent.manager.configure.help.desc";
    public static final String CONFIGURE_TOKEN_HELP_DESC = "console.agent.manager.configure.token.help.desc";
    public static final String CONFIGURE_GROUP_HELP_DESC = "console.agent.manager.configure.agent.group.help.desc";
    public static final String CONFIGURE_GROUP_TOKEN_HELP_DESC = "console.agent.manager.configure.token.agent.group.help.desc";
    public static final String SHUTDOWN_HELP_DESC = "console.agent.manager.shutdown.help.desc";
    public static final String SHUTDOWNNOLOG_HELP_DESC = "console.agent.manager.shutdown.no.log.help.desc";
    public static final String GET_STATUS_HELP_DESC = "console.agent.manager.get.status.help.desc";
    public static final String UPDATE_STATUS_HELP_DESC = "console.agent.manager.update.status.help.desc";
    public static final String IS_CONFIGURED_HELP_DESC = "console.agent.manager.is.configured.help.desc";
    public static final String IS_CONFIGURATION_VALID_HELP_DESC = "console.agent.manager.is.configuration.valid.help.desc";
    public static final String LOG_MESSAGE_HELP_DESC = "console.agent.manager.log.messsage.help.desc";
    public static final String REMOVE_PACKAGES_HELP_DESC = "console.agent.manager.remove.packages.help.desc";
    public static final String REMOVE_APPS_HELP_DESC = "console.agent.manager.remove.apps.help.desc";
    public static final String PROXY_HELP_DESC = "console.agent.manager.proxy.help.desc";
    public static final String DEVICEKEY_ROTATION_ERROR_DESC = "console.agent.manager.devicekey.rotation.error.desc";
    public static final String DEVICEKEY_ROTATION_ERROR_PERM = "console.agent.manager.devicekey.rotation.error.perm";
    public static final String DEVICEKEY_ROTATION_ERROR_FLAG = "console.agent.manager.devicekey.rotation.error.flag";
    public static final String DEVICEKEY_ROTATION_HELP_DESC = "console.agent.manager.devicekey.rotation.help.desc";
    public static final String DEVICEKEY_ROTATION_SUCCESS_MESSAGE = "console.agent.manager.devicekey.rotation.success";
    public static final String DEVICEKEY_ROTATION_FAILURE_MESSAGE = "console.agent.manager.devicekey.rotation.failure";
    /**
     * Directory name of the agent core app. removeApp keeps its current version directory, and
     * removeLcmDir skips it entirely.
     */
    public static final String AGENT_CORE_APP = "agentcore";
    /**
     * Name of the file under the agent core's conf directory that holds the version to keep; its
     * text is trimmed before it is compared with directory names.
     */
    public static final String AGENT_CORE_APP_VERSION_FILE = "agentcoreversion";
	/**
	 * Key in infaagent.ini whose value is the device-encrypted agent password; rotateDeviceKey
	 * decrypts it with the old key and encrypts it again with the new one.
	 */
	public static final String INFA_AGENT_PASSWORD_DEVICE_PROPERTY = "InfaAgent.PasswordDevice";


    /**
     * Logs in with a password when bToken is false, otherwise with a token, passing the runtime
     * group name when one is given. podUrl is used only on the password path. A false result with
     * no exception is reported as either the agent count limit or a plain login failure; every
     * failure exits with status 1.
     */
    public static void configure(String username, String password, String podUrl, boolean bToken, String agentGroupName) {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            boolean bOK = false;
            if(!bToken) {
                // podUrl reaches the service only on this branch; the token branch ignores it.
                bOK = agentCore.configure(username, password, podUrl, agentGroupName);
            } else {
                bOK = agentCore.configureWithToken(username, password, agentGroupName);
                // This is printed in English before the result is known, so a failing token login
                // prints this line and then the failure message.
                System.out.println("Login with token");
            }
            if(bOK) {
                System.out.println(ResourceManager.getLocalizedString("console.agent.manager.login.succeeds"));
            } else {
                // A second remote call after the failure chooses the message. If that call throws
                // a RemoteException, the outer handler reports a remote error instead.
                if(agentCore.isAgentCountLimitReached()) {
                    System.out.println(ResourceManager.getLocalizedString("console.agent.count.limit.reached"));
                } else {
                    // The empty argument fills the message placeholder, because a plain false
                    // result carries no detail.
                    System.out.println(ResourceManager.getLocalizedString("console.agent.manager.login.fails", ""));
                }
                // Exit status 1 lets calling scripts detect a failed login; a successful login
                // returns normally.
                System.exit(1);
            }
        } catch (RemoteException e) {
            handleRemoteException(e);
        } catch (Throwable t) {
            // The service's exceptions may arrive wrapped, so the innermost cause supplies the
            // message. For an HTTP client error, HttpUtils pulls the most specific error out of
            // the response instead.
            Throwable rootCause = ExceptionUtil.getRootCause(t);
            String message = rootCause.getMessage();
            if (rootCause instanceof HttpClientErrorException) {
                message = HttpUtils.getMostSpecificErrorFromHttpResponse((HttpClientErrorException) rootCause);
            }
            System.out.println(ResourceManager.getLocalizedString("console.agent.manager.login.fails", message));
            System.exit(1);
        }
    }

    /**
     * Asks the agent core to shut down. With logMsg false a RemoteException is swallowed, so
     * shutdownNoLog ends quietly without an exit status of 1.
     */
    public static void shutdown(boolean logMsg) {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.shutdown();
        } catch (RemoteException e) {
            if(logMsg) {
                handleRemoteException(e);
            }
        } 
    }
    
    /**
     * Follows the same pattern as shutdown, but restarts the agent and passes
     * StopMode.CONFIG_CHANGE_RESTART as the reason.
     */
    public static void restart(boolean logMsg) {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.restartWithReason(StopMode.CONFIG_CHANGE_RESTART);
        } catch (RemoteException e) {
            if(logMsg) {
                handleRemoteException(e);
            }
        }
    }

    /**
     * Prints the status line first, then the localized detail line only when the detail text is
     * non-empty.
     */
    public static void getStatus() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            GetStatusResponse resp = agentCore.getStatus();
            System.out.println(resp.getStatus());
            if (resp.getDetail().length() > 0) {
                System.out.println(MessageFormat.format(ResourceManager.getLocalizedString("console.agent.manager.detail.status"), 
                        resp.getDetail()));
            }
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    /**
     * Liveness probe: any successful getStatus call counts as running, and only a RemoteException
     * counts as not running. Other exceptions propagate to the caller.
     */
    public static boolean isAgentRunning() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.getStatus();
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
    
    /**
     * Prints the service's answer on stdout for scripts to read; isConfigurationValid and
     * isAgentCountLimitReached below work the same way.
     */
    public static void isConfigured() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            System.out.println(agentCore.isConfigured());
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }
    
    public static void isConfigurationValid() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            System.out.println(agentCore.isConfigurationValid());
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }
    
    public static void isAgentCountLimitReached() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            System.out.println(agentCore.isAgentCountLimitReached());
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    /**
     * Sends the request and prints nothing on success; a remote failure exits with status 1.
     */
    public static void updateStatus() {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.updateStatus();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public static void logMessage(String msg) {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.logMessage(msg);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    /**
     * Treats every subdirectory of the agent main root's parent as an installed app and prunes
     * each one through removeApp. Plain files at that level are skipped by the directory filter.
     */
    public static void removeApps(boolean forUninstall) {
        // main sets the root to ".", so this resolves to the working directory's parent, for
        // example "./.." on Linux.
        String appsDirName = Common.getAgentMainRoot() + File.separator + "..";

        File[] appDirs = null;
        try {
            appDirs = (new File(appsDirName)).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                });

            // listFiles returns null when the path cannot be listed as a directory; in that case
            // nothing is removed and no error is reported.
            if (appDirs != null) {
                for (File appDir : appDirs) {
                    removeApp(appDir, forUninstall);
                }
            }
        } catch(Exception e) {
            handleException(e);
            // During uninstall a failure is only logged, so the caller can go on; otherwise the
            // tool exits with status 1.
            if(!forUninstall)
            System.exit(1);
        }
    }

    /**
     * The agent core directory is pruned by version, and any other app directory is pruned by
     * content.
     */
    private static void removeApp(File appDir, boolean forUninstall) {
        if (appDir.getName().equals(AGENT_CORE_APP)) {
            removeAgentCoreApp(appDir, forUninstall);
        } else {
            removeNormalApp(appDir);
        }
    }

    /**
     * Deletes every version-named subdirectory of the agent core except the one named in
     * conf/agentcoreversion; other entries are kept.
     */
    private static void removeAgentCoreApp(File appDir, boolean forUninstall) {
        FileFilter delDirSelector = null;

        // retain current version
        String agentcoreCurrentVersion = "";
        try {
            agentcoreCurrentVersion = FileUtil.readFile(new File(appDir.getCanonicalPath() +
                                                                     File.separator + "conf" +
                                                                     File.separator + AGENT_CORE_APP_VERSION_FILE));
        } catch(IOException e) {
            handleException(e);
            // With forUninstall true the read failure is only logged and the version stays empty.
            // No version directory matches an empty name, so all of them are deleted.
            if(!forUninstall)
            System.exit(1);
        }
        // Trimming drops surrounding whitespace such as a trailing newline, so a file containing
        // "12.3\n" matches the directory "12.3".
        agentcoreCurrentVersion = agentcoreCurrentVersion.trim();
        // The anonymous filter below can capture only an effectively final local, so the trimmed
        // value is copied here.
        final String noDelVersion = agentcoreCurrentVersion;

        delDirSelector = new FileFilter() {
            public boolean accept(File file) {
                // Only names made of dot-separated digit groups count as versions: "12" and
                // "12.3.1" match, while "12.3-rc", "conf" or any plain file do not and are kept.
                if (file.isDirectory() && file.getName().matches("\\d+(\\.\\d+)*")) {
                    return !file.getName().equals(noDelVersion);
                }
                else {
                    return false;
                }
            }
        };

        removeDir(appDir, delDirSelector);
    }

    /**
     * Deletes everything in an ordinary app directory except subdirectories named data, ext or
     * logs in any letter case. A plain file with one of those names is still deleted, because the
     * exemption applies only to directories.
     */
    private static void removeNormalApp(File appDir) {
        final String donotDelApps[] = { "data", "ext", "logs" };
        FileFilter delDirSelector = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        for (String donotDelApp : donotDelApps) {
                            if (file.getName().equalsIgnoreCase(donotDelApp)) {
                                return false;
                            }
                        }
                    }
                    
                    return true;
                }
            };

        removeDir(appDir, delDirSelector);
    }

    /**
     * Deletes the children of parentDir that the selector accepts and reports whether every
     * deletion succeeded. A null parent, or a directory that cannot be listed, returns true
     * without deleting anything.
     */
    private static boolean removeDir(File parentDir, FileFilter delDirSelector) {
        boolean deleteSuccess = true;

        if (parentDir != null) {
                File[] childDels = parentDir.listFiles(delDirSelector);
                if(childDels != null) {
                    for (File childDel : childDels) {
                        // The &= keeps a false once it is set, while still trying to delete the
                        // remaining children.
                        deleteSuccess &= FileUtil.deletePath(childDel);
                    }
                }
            }

        return deleteSuccess;
    }
    
    /**
     * Prints a title and the usage lines, then each operation's syntax followed by its localized
     * description, with a blank line after each pair.
     */
    public static void help() {
        String program = (Platform.getPlatform().isWindows() ? WIN_APP_SCRIPT : LINUX_APP_SCRIPT);
        // The relative call prefix follows the platform shell, giving for example
        // "./consoleAgentManager.sh OPERATION ARG1 ARG2..." on Linux.
        String curDir = (Platform.getPlatform().isWindows() ? ".\\" : "./");
        
        System.out.println(ResourceManager.getLocalizedString(HELP_TITLE));
        System.out.println();
        System.out.println(ResourceManager.getLocalizedString(HELP_USAGE_LABEL));
        System.out.println(MessageFormat.format(ResourceManager.getLocalizedString(HELP_USAGE), curDir+program+" help\""));
        String HELP_EXAMPLE = curDir + program + " OPERATION ARG1 ARG2...";
        System.out.println(HELP_EXAMPLE);
        System.out.println();
        System.out.println(ResourceManager.getLocalizedString(HELP_OPERATIONS_LABEL));
        System.out.println();
        System.out.println(CONFIGURE_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(CONFIGURE_HELP_DESC));
        System.out.println();
        System.out.println(CONFIGURE_TOKEN_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(CONFIGURE_TOKEN_HELP_DESC));
        System.out.println();
        System.out.println(CONFIGURE_GROUP_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(CONFIGURE_GROUP_HELP_DESC));
        System.out.println();
        System.out.println(CONFIGURE_GROUP_TOKEN_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(CONFIGURE_GROUP_TOKEN_HELP_DESC));
        System.out.println();
        System.out.println(SHUTDOWN_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(SHUTDOWN_HELP_DESC));
        System.out.println();
        System.out.println(SHUTDOWNNOLOG_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(SHUTDOWNNOLOG_HELP_DESC));
        System.out.println();
        System.out.println(GET_STATUS_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(GET_STATUS_HELP_DESC));
        System.out.println();
        System.out.println(UPDATE_STATUS_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(UPDATE_STATUS_HELP_DESC));
        System.out.println();
        System.out.println(IS_CONFIGURED_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(IS_CONFIGURED_HELP_DESC));
        System.out.println();
        System.out.println(IS_CONFIGURATION_VALID_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(IS_CONFIGURATION_VALID_HELP_DESC));
        System.out.println();
        System.out.println(LOG_MESSAGE_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(LOG_MESSAGE_HELP_DESC));
        System.out.println();
        System.out.println(REMOVE_APPS_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(REMOVE_APPS_HELP_DESC));
        System.out.println();
        System.out.println(PROXY_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(PROXY_HELP_DESC));
        System.out.println();
        System.out.println(DEVICEKEY_ROTATION_HELP_EXAMPLE);
        System.out.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_HELP_DESC));
        System.out.println();
    }
    
    /**
     * Unlike the other remote operations, this catches any exception, not just RemoteException. It
     * logs the exception, points to the detail log on stderr and exits with status 1.
     */
    public static void configureProxy(Map<String, String> proxyDetails) {
        try {
            ExternalService agentCore = Common.getAgentCoreService();
            agentCore.saveProxySettings(proxyDetails);
        } catch (Exception e) {
            handleException(e);
            System.err.println(MessageFormat.format(ResourceManager.getLocalizedString("console.agent.manager.detail.log"), DETAIL_LOG));
            System.exit(1);
        }
    }
    
    /**
     * All input to this tool, passwords included, is taken as plain text
     * from the command line.
     */
    public static void main(String[] args) {
        // Every relative path used below, including conf, the key file and the app directories,
        // resolves against the process working directory.
        Common.setAgentMainRoot(".");
        String confPath = Common.getAgentMainRoot() + File.separator + "conf";
        // The credential store location is set as a system property before dispatch, so it is in
        // place for whichever operation follows.
        System.setProperty("AGENT_CREDENTIAL_STORE", getAgentIniFile(confPath));
        // With no arguments the tool prints help and exits 0; an explicit "help" operation prints
        // the same text and returns normally.
        if(args.length < 1) {
            help();
            System.exit(0);
        }
        
        String op = args[0];

        // Operation names are matched case-insensitively, so "GETSTATUS" behaves like "getStatus".
        if(op.equalsIgnoreCase("help")) {
            help();
        } else if(op.equalsIgnoreCase("configure")) {
            // Username and password are required. The pod URL is an optional fourth argument that
            // defaults to "", so "configure USER PASS" passes an empty pod URL.
            if(args.length < 3) {
                System.err.println(CONFIGURE_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(CONFIGURE_HELP_DESC));
                System.exit(1);
            }
            String username = args[1];
            String password = args[2];
            String podUrl = (args.length > 3) ? args[3] : "";
            configure(username, password, podUrl, false, "");
        } else if (op.equalsIgnoreCase("configureToken")) {
            if(args.length < 3) {
                System.err.println(CONFIGURE_TOKEN_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(CONFIGURE_TOKEN_HELP_DESC));
                System.exit(1);
            }
            String username = args[1];
            String token = args[2];
            configure(username, token, "", true, "");
        } else if(op.equalsIgnoreCase("configureWithRuntime")) {
            // The runtime variants need the runtime name as the fourth argument; any further
            // arguments are ignored.
            if(args.length < 4) {
                System.err.println(CONFIGURE_GROUP_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(CONFIGURE_GROUP_HELP_DESC));
                System.exit(1);
            }

            String username = args[1];
            String password = args[2];
            String agentGroup = args[3];
            configure(username, password, "", false, agentGroup);
        } else if (op.equalsIgnoreCase("configureTokenWithRuntime")) {
            if(args.length < 4) {
                System.err.println(CONFIGURE_GROUP_TOKEN_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(CONFIGURE_GROUP_TOKEN_HELP_DESC));
                System.exit(1);
            }

            String username = args[1];
            String token = args[2];
            String agentGroup = args[3];
            configure(username, token, "", true, agentGroup);
        }
        else if(op.equalsIgnoreCase("shutdown")) {
            shutdown(true);
        } else if(op.equalsIgnoreCase("shutdownNoLog")) {
            shutdown(false);
        } else if(op.equalsIgnoreCase("restart")) {
            restart(true);
        } else if(op.equalsIgnoreCase("restartNoLog")) {
            restart(false);
        } else if(op.equalsIgnoreCase("getStatus")) {
            getStatus();
        } else if(op.equalsIgnoreCase("updateStatus")) {
            updateStatus();
        } else if(op.equalsIgnoreCase("logMessage")) {
            // Only args[1] is logged, so a message containing spaces must be quoted as one shell
            // argument.
            if(args.length < 2) {
                System.err.println(LOG_MESSAGE_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(LOG_MESSAGE_HELP_DESC));
                System.exit(1);
            }
            String msg = args[1];
            logMessage(msg);
        } else if(op.equalsIgnoreCase("isConfigured")) {
            isConfigured();
        } else if(op.equalsIgnoreCase("isConfigurationValid")) {
            isConfigurationValid();
        } else if(op.equalsIgnoreCase("isAgentCountLimitReached")) {
            isAgentCountLimitReached();
        } else if(op.equalsIgnoreCase("removeApps")) {
            // Any second argument other than "uninstall", in any letter case, means a normal run
            // that exits on errors.
            boolean forUninstall = false;
            if( args.length > 1 )
            {
                forUninstall = args[1].equalsIgnoreCase("uninstall");
            }
            removeApps(forUninstall);
        } else if(op.equalsIgnoreCase("configureProxy")) {
        	// Host and port are required, while user and password are optional and default to
        	// empty. The password goes into the map as typed, under the ProxyPasswordDevice key,
        	// for the service to handle.
        	if(args.length < 3) {
                System.err.println(PROXY_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(PROXY_HELP_DESC));
                System.exit(1);
            }
            Map<String, String> proxySettings = new HashMap<String, String>();
            proxySettings.put("InfaAgent.ProxyHost", args[1]);
            proxySettings.put("InfaAgent.ProxyPort", args[2]);
            String proxyUser = (args.length > 3) ? args[3] : "";
            String proxyPassword = (args.length > 4) ? args[4] : "";
            proxySettings.put("InfaAgent.ProxyUser", proxyUser);
            proxySettings.put("InfaAgent.ProxyPasswordDevice", proxyPassword);
        	configureProxy(proxySettings);
        } else if (op.equalsIgnoreCase("rotateDeviceKey")) {
            // Accepts one or two KEY=VALUE arguments. They are validated before the liveness
            // check, so a malformed call fails without contacting the service.
            if(!isValidRotateDeviceKeyParams(args)) {
                System.err.println(DEVICEKEY_ROTATION_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_HELP_DESC));
                System.exit(1);
            }

            // Rotation is refused while an agent answers getStatus: the error is printed and the
            // run ends with status 1 before any file is touched.
            if (isAgentRunning()) {
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_ERROR_DESC));
                System.exit(1);
            }

            String newInfaAgentExcludeSecProps = "";
            String newInfaAgentAdditionalSecProps = "";
            // Whichever key comes first decides which variable args[1] fills. Splitting with limit
            // 2 keeps any further '=' in the value, so "INFA_AGENT_ADDITIONAL_SEC_PROPS=a=b"
            // yields "a=b", and "INFA_AGENT_EXCLUDE_SEC_PROPS=" yields "".
            if (args[1].startsWith("INFA_AGENT_EXCLUDE_SEC_PROPS")) {
                newInfaAgentExcludeSecProps = args[1].split("=", 2)[1];
                if(args.length == 3) {
                    newInfaAgentAdditionalSecProps = args[2].split("=", 2)[1];
                }
            }else {
                newInfaAgentAdditionalSecProps = args[1].split("=", 2)[1];
                if(args.length == 3) {
                    newInfaAgentExcludeSecProps = args[2].split("=", 2)[1];
                }
            }

            // The parent of the main root holds the app directories whose .lcm folders are cleared
            // after a successful rotation.
            String appDir = Common.getAgentMainRoot() + File.separator + "..";
            File keyFile = new File(confPath + File.separator + "agent_key.dat");
            Properties keyProp = new Properties();

            // The current key settings are read first, so they can be restored on failure. If the
            // file cannot be read, nothing has changed yet and the run exits with status 1.
            try (InputStream inputStream = new FileInputStream(keyFile)) {
                keyProp.load(inputStream);
            } catch (IOException e) {
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_FAILURE_MESSAGE));
                System.err.println(DEVICEKEY_ROTATION_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_HELP_DESC));
                handleException(new Exception("Unable to read the key file"));
                handleException(e);
                System.exit(1);
            }

            // Missing entries default to empty strings, and those are the values the rollback
            // passes back to updateKey.
            String oldInfaAgentExcludeSecProps = keyProp.getProperty("INFA_AGENT_EXCLUDE_SEC_PROPS", "");
            String oldInfaAgentAdditionalSecProps = keyProp.getProperty("INFA_AGENT_ADDITIONAL_SEC_PROPS", "");;
            AgentProperties storedAgentProperties = null;
            String oldPasswordDevice = null;
            AgentProxyProperties storedProxyProperties = null;

            // The steps run in a fixed order: load both property files, decrypt the password with
            // the current key, switch the key, encrypt again, store both files, then clear the
            // .lcm directories. Decryption has to come before updateKey, because the ciphertext in
            // the file was made with the current key.
            try {
                DeviceEncryption deviceEncryption = DeviceEncryption.getInstance();		
                AgentProperties agentProperties = new AgentPropertiesImpl(new Properties(), getAgentIniFile(confPath), "");
                agentProperties.load();
                AgentProxyProperties proxyProperties = new AgentProxyProperties();
                try(Reader proxyFileReader = new FileReader(getProxyFile(confPath));){
                    proxyProperties.load(proxyFileReader);
                }
                String passwordDevice = agentProperties.getProperty(INFA_AGENT_PASSWORD_DEVICE_PROPERTY);
                // The original ciphertext is kept so the rollback can write it back unchanged.
                oldPasswordDevice = passwordDevice;
                // A missing or empty password is neither decrypted nor encrypted, and is stored
                // back as it was read.
                if (!StringUtil.isNullOrEmpty(passwordDevice)) {
                    passwordDevice = deviceEncryption.decrypt(passwordDevice);
                }

                String proxyPasswordDevice = proxyProperties.getProperty("InfaAgent.ProxyPasswordDevice");

                deviceEncryption.updateKey(newInfaAgentExcludeSecProps, newInfaAgentAdditionalSecProps);

                if (!StringUtil.isNullOrEmpty(passwordDevice)) {
                    passwordDevice = deviceEncryption.encrypt(passwordDevice);
                }

                agentProperties.setProperty(INFA_AGENT_PASSWORD_DEVICE_PROPERTY, passwordDevice);
                proxyProperties.put("InfaAgent.ProxyPasswordDevice", proxyPasswordDevice);
                // The reference is recorded before updateAndStore, so the rollback also runs when
                // storing the file itself throws.
                storedAgentProperties = agentProperties;
                agentProperties.updateAndStore(new Properties());
                storedProxyProperties = proxyProperties;
				proxyProperties.store(new File(getProxyFile(confPath)), "");

                // A failed .lcm deletion does not undo the rotation; it is reported after the
                // success message as a permission error.
                boolean lcmDeleted = removeLcmDir(new File(appDir));

                // The success message shows the values returned by validation, joined with commas.
                // For example, an additional map holding a=1 and b=2 prints "a=1,b=2", in the
                // map's iteration order.
                Set<SecPropEnum> excludeSecPropsSet = deviceEncryption.validateAndGetExcludeSecPropsMap(newInfaAgentExcludeSecProps);
                Map<String, String> additionalSecPropMap = deviceEncryption.validateAndGetAdditionalSecPropsMap(newInfaAgentAdditionalSecProps);
                String excludeSecProps = excludeSecPropsSet.stream().map(prop -> prop.toString()).collect(Collectors.joining(","));
                String additionalSecProps = additionalSecPropMap.entrySet().stream().map(entity -> entity.getKey() + "=" + entity.getValue()).collect(Collectors.joining(","));
                
                System.out.println(MessageFormat.format(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_SUCCESS_MESSAGE), excludeSecProps, additionalSecProps));
                if(!lcmDeleted) {
                    System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_ERROR_PERM));
                }
            } catch(Throwable e)  {
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_FAILURE_MESSAGE));
                System.err.println(DEVICEKEY_ROTATION_HELP_EXAMPLE);
                System.err.println(ResourceManager.getLocalizedString(DEVICEKEY_ROTATION_HELP_DESC));
                handleException(new Exception(e));
                try {
                    DeviceEncryption deviceEncryption = DeviceEncryption.getInstance();
                    deviceEncryption.updateKey(oldInfaAgentExcludeSecProps, oldInfaAgentAdditionalSecProps);
                    // A null reference means the failure happened before infaagent.ini was
                    // rewritten, so only the key is reset.
                    if (storedAgentProperties != null) {
                        try {
                            storedAgentProperties.setProperty(INFA_AGENT_PASSWORD_DEVICE_PROPERTY, oldPasswordDevice);
                            storedAgentProperties.updateAndStore(new Properties());
                        } catch (Exception restoreEx) {
                            handleException(restoreEx);
                        }
                    }
                    if (storedProxyProperties != null) {
                        try {
                            storedProxyProperties.store(new File(getProxyFile(confPath)), "");
                        } catch (Exception restoreEx) {
                            handleException(restoreEx);
                        }
                    }
                } catch (SaasException | GeneralSecurityException | IOException ex) {
                    String errorMsg = String.format("Unable to revert the key and old security properties, old INFA_AGENT_EXCLUDE_SEC_PROPS={%s} and old INFA_AGENT_ADDITIONAL_SEC_PROPS={%s}",
                           oldInfaAgentExcludeSecProps, oldInfaAgentAdditionalSecProps);
                    System.err.println(errorMsg);
                    handleException(new Exception(errorMsg));
                }
                // The run exits with status 1 after any rotation failure, whether or not the reset
                // succeeded.
                System.exit(1);
            } 
        } else {
            // An unknown operation prints an error and returns without calling System.exit(1).
            System.err.println(MessageFormat.format(ResourceManager.getLocalizedString("console.agent.manager.unrecognized.operation"), op));
        }
    }

    /**
     * Valid only with one or two arguments after the operation, each starting with one of the two
     * KEY= prefixes. "rotateDeviceKey INFA_AGENT_EXCLUDE_SEC_PROPS=" passes, while
     * "rotateDeviceKey FOO=1" and a call with no arguments fail.
     */
    private static boolean isValidRotateDeviceKeyParams(String[] args) {

        if(args.length < 2 || args.length > 3) {
           return false;
        }
        
        for (int i = 1; i < args.length; i++) {
            if (!((args[i].startsWith("INFA_AGENT_EXCLUDE_SEC_PROPS=") ||
                    args[i].startsWith("INFA_AGENT_ADDITIONAL_SEC_PROPS=")))) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Both this file and proxy.ini below are looked up directly in the conf folder that is passed
     * in.
     */
    private static String getAgentIniFile(String folder) {
        return folder + File.separator + "infaagent.ini";
    }

    private static String getProxyFile(String folder) {
        return folder + File.separator + "proxy.ini";
    }

    /**
     * This public filter is shared with removeLcmDir and uses the same version-name pattern as
     * removeAgentCoreApp, so "7.2" matches and "7.2a" does not.
     */
    public static FileFilter filterAppVersionFile = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory() && file.getName().matches("\\d+(\\.\\d+)*");
            }
        };
        
    /**
     * Removes the .lcm directory inside every version directory of each app other than agentcore.
     * It returns false if any deletion failed; the pattern "\\.lcm" matches only the exact name
     * ".lcm".
     */
    private static boolean removeLcmDir(File appDir) {
        FileFilter filterLcmDirs = new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory() && file.getName().matches("\\.lcm");
                }
            };

        FileFilter filterIsDir = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            };
        boolean deleteSuccess = true;
        
        for(File agentAppDir : appDir.listFiles(filterIsDir)) {
            if (!agentAppDir.getName().equals("agentcore")) {
                File[] appVersionDirs = agentAppDir.listFiles(filterAppVersionFile);

                for (File appVersionDir : appVersionDirs) {
                    deleteSuccess &= removeDir(appVersionDir, filterLcmDirs);
                }
            }
        }

        return deleteSuccess;
    }

    /**
     * Logs the exception, prints a pointer to the detail log on stderr and ends the process with
     * status 1, so control never returns to the caller.
     */
    private static void handleRemoteException(RemoteException e) {
        handleException(e);

        String detailLogMsg = MessageFormat.format(ResourceManager.getLocalizedString("console.agent.manager.detail.log"), DETAIL_LOG);
        System.err.println(detailLogMsg);
        System.exit(1);
    }

    /**
     * Appends one line of the form "yyyy-MM-dd HH:mm:ss message" to the detail log, using toString
     * when the exception has no message. A write failure goes to stderr and is never rethrown.
     */
    private static void handleException(Exception e) {
        FileWriter out = null;
        try {
            // The true flag opens the file in append mode, so earlier entries survive across runs.
            out = new FileWriter(DETAIL_LOG, true);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            out.write(sdf.format(cal.getTime()));
            out.write(" ");
            out.write(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
            out.write(System.lineSeparator());
        } catch (IOException e1) {
            System.err.println(e1.getLocalizedMessage());
        } finally {
            // Closing happens in finally, so the file handle is released even when a write throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    System.err.println(e1.getLocalizedMessage());
                }
            }
        }
    }
}
