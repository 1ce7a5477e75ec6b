/*
 * Process entry point of the agent manager GUI. If an upgrade marker is found, it hands the abort
 * or start request to a batch script instead of running itself. Otherwise it sets the agent main
 * root, takes a single-instance lock, records its pid in the properties file and loads the GUI
 * through reflection. An abort argument instead stops the instance whose pid an earlier start
 * recorded.
 */
package com.valmeto.saas.infaagentv3.gui;

import com.valmeto.saas.infaagentv3.agentcore.AgentV3Exception;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.SingularApplicationLock;
import com.valmeto.saas.infaagentv3.agentcore.Utils;
import com.valmeto.saas.infaagentv3.agentmgr.AgentMgrProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    private static Logger _LOGGER = LoggerFactory.getLogger(Main.class);

    private static SingularApplicationLock APP_LOCK = null;

    public static void main(String[] args) {

        if (args.length > 0) {
            // Abort always ends the process with status 0, and only after it are the remaining
            // argument forms considered.
            if (args[0].equalsIgnoreCase("abort")) {
                if (redirectToAAAP()) {  // for Upgraded v3 Agent to AAAP Agent
                	redirectAbort();
                } else {
                    Common.setAgentMainRoot("..");
                    abortCurrentInstance ();
                }
                System.exit (0);
            }
            if (redirectToAAAP()) {  // for Upgraded v3 Agent to AAAP Agent
                redirectRunAgentMgr();
                return;
            }
            // The directory form takes the main root from the second argument, so it needs one;
            // any other first argument falls back to the parent directory.
            if (args[0].equalsIgnoreCase ("directory")) {
                Common.setAgentMainRoot(args[1]);
            } else {
                Common.setAgentMainRoot("..");
            }
        } else {
            if (redirectToAAAP()) {  // for Upgraded v3 Agent to AAAP Agent
                redirectRunAgentMgr();
                return;
            }
            Common.setAgentMainRoot("..");
        }
        // Initialization runs before the GUI, so the pid that a later abort reads is stored before
        // any window appears.
        try {
            initialize();
        } catch (AgentV3Exception ex) {
            _LOGGER.error("AgentMgr cannot start.", ex);
            System.exit(1);
        }

        try {
            // Any Throwable from loading or running GUILoader, including one its load method
            // throws, ends the process with status 1.
            Class<?> clazz = Class.forName("com.valmeto.saas.infaagentv3.gui.GUILoader");
            Method loadMethod = clazz.getMethod("load", String[].class);
            loadMethod.invoke(null, new Object[] { args });
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void initialize() throws AgentV3Exception {

        // In the flat layout the lock path depends on the agent main root, which main sets before
        // calling this; a failure to lock exits with status 2.
        APP_LOCK = new SingularApplicationLock(com.valmeto.saas.infaagentv3.agentmgr.Common.getLockFile());
        APP_LOCK.setExitCode(2);
        try {
            APP_LOCK.lock();
        } catch (IOException e1) {
            _LOGGER.error(e1.getMessage(), e1);
            System.exit(2);
        }

        // Missing files keep their defaults and read errors are only logged, so start-up continues
        // with the defaults.
        try {
            com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_PROPERTIES.load();
            com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_CONFIG.load();
        } catch (IOException ex) {
            _LOGGER.warn("Cannot load AgentManager's properties.", ex);
        }

        // Records this process's pid and writes it out, so that abortCurrentInstance in a later
        // process can find and kill this one.
        com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_PROPERTIES.setProperty(AgentMgrProperties.PROPERTY_PID, Utils.getPID());
        try {
            com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_PROPERTIES.store();
        } catch (Exception ex) {
            _LOGGER.error("Cannot store AgentManager's properties.", ex);
        }

    }

    private static void abortCurrentInstance () {
        try {
            com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_PROPERTIES.load();
        } catch (IOException ex) {
            _LOGGER.warn("Cannot abort current instance of AgentManager.", ex);
        }

        String pidString = com.valmeto.saas.infaagentv3.agentmgr.Common.AGENTMGR_PROPERTIES.getProperty(AgentMgrProperties.PROPERTY_PID);
        // With no properties file the default -1 remains and nothing is killed; the stored value
        // must be an integer for parsing to succeed.
        int pid = Integer.parseInt(pidString);

        if (pid > 0) {
            if (!Utils.killProcess(pidString)) {
                _LOGGER.warn("Cannot kill process with pid: " + pidString);
            }
        } else {
            _LOGGER.info("Cannot find pid for an instance of AgentManager.");
        }
    }

    private static void redirectCmd(String runcmd) {
    	
        if (_LOGGER.isDebugEnabled ()) {
            _LOGGER.debug ("redirectRunAgentMgr cwd " + System.getProperty("user.dir") + " runcmd [" + runcmd + "]");
        }

        try {
            // Runs the script, passing a limit value of 10 to ProcessUtil. A non-zero exit code is
            // logged with the captured output but nothing else is done about it.
            ProcessUtil.ExecResult res = ProcessUtil.execCommandAndCaptureOutputAsString (runcmd, null, null, 10L, _LOGGER);
            if (res.exitCode != 0) {
                _LOGGER.error(runcmd + " failed with exitcode=" + res.exitCode + " error [" + res.output + "]");
            }
            if (_LOGGER.isDebugEnabled ()) {
                _LOGGER.debug ("exitCode [" + res.exitCode + "] output [" + res.output + "]");
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            _LOGGER.error("runcmd failed.", e);
        }
    }

    private static void redirectRunAgentMgr () {
        // The path is relative to the working directory: two levels up, then under apps/agentcore.
        String runcmd = ".." + File.separator + ".." + File.separator + "apps" + File.separator + "agentcore" + File.separator + "runAgentMgr.bat";
        redirectCmd(runcmd);
    }

    private static void redirectAbort () {
        String abortcmd = ".." + File.separator + ".." + File.separator + "apps" + File.separator + "agentcore" + File.separator + "abortAgentMgr.bat";
        redirectCmd(abortcmd);
    }
    
    private static boolean redirectToAAAP() {
        boolean ret = agentIsUpgradedToAAAP();
        if (_LOGGER.isDebugEnabled ()) {
            _LOGGER.debug ("redirectToAAAP ret=" + ret);
        }
        return ret;
    }

    private static boolean agentIsUpgradedToAAAP() {
        // The marker is looked up in the parent of the working directory, not under the configured
        // main root.
        File upgraded_to_v4_marker = new File (".." + File.separator + "upgraded_to_v4_marker");
        boolean ret = upgraded_to_v4_marker.exists ();
        if (_LOGGER.isDebugEnabled ()) {
            _LOGGER.debug ("agentIsUpgradedToAAAP ret=" + ret);
        }
        return ret;
    }
}
