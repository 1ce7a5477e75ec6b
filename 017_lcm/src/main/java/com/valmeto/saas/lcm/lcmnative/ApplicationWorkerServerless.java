/*
 * Extends the application worker for serverless applications. The first supervisor command that
 * names an application loads that application's settings from the shared components. Those
 * settings then tune the starting-to-running check interval. The loading step in onRcv runs before
 * the base class handles the message, so the settings are already in place when the interval is
 * later read. Symbolic links that already exist at a path are accepted.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationSupervisorCommand;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class ApplicationWorkerServerless extends ApplicationWorker {

    protected static final Logger _logger = LoggerFactory.getLogger(ApplicationWorkerServerless.class);

    ApplicationWorkerServerless(
            ActorRef supervisor,
            LCMComponents lcmComponents) {
        super(supervisor, lcmComponents);
    }

    /**
     * Settings are loaded at most once. prop stays set after the first command whose application
     * has a non-empty name, so later commands skip the lookup. Any failure in this block is
     * printed and does not stop the delegation below.
     */
    void onRcv(Object message) {

        try {
            if (message instanceof ApplicationSupervisorCommand) {
                ApplicationSupervisorCommand cmd = (ApplicationSupervisorCommand) message;
                if (prop == null && lcmComponents != null) {
                    if (cmd.getApplication() != null && !StringUtil.isNullOrEmpty(cmd.getApplication().getName())) {
                        String appName = cmd.getApplication().getName();
                        prop = lcmComponents.getServerlessProperties(appName);
                        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                            LoggerUtil.log(_logger, Level.INFO, null, "%s: %s = %s", appName, entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Runs for every message, including messages that are not supervisor commands.
        super.onRcv(message);
    }

    /**
     * Null until the first named command arrives. It holds keys that getServerlessProperties has
     * already stripped of their per-application prefix and lowercased.
     */
    Properties prop = null;

    /**
     * Serverless property key for the time between checks when
     * moving from starting to running.
     */
    final static String STARTING_TO_RUNNING_CHECK_INTERVAL_MILLI = "starting_to_running_check_interval_milli";

    /**
     * Minimum time between checks when moving from starting to running.
     */
    final static long STARTING_TO_RUNNING_CHECK_INTERVAL_MIN_VALUE_MILLI = 1000;

    /**
     * Starts from the base class value and replaces it only when the key is present and parses as
     * a long, clamped from below. For example "250" gives 1000 and "5000" gives 5000, while text
     * that does not parse leaves the base value in place.
     */
    long getStartingToRunningCheckIntervalMilliSecond() {

        long retVal = super.getStartingToRunningCheckIntervalMilliSecond();

        do {
            if (prop == null) {
                break;
            }
            Object val = prop.get(STARTING_TO_RUNNING_CHECK_INTERVAL_MILLI);
            if (val == null) {
                break;
            }
            try {
                long v = Long.parseLong(val.toString());
                retVal = Math.max(v, STARTING_TO_RUNNING_CHECK_INTERVAL_MIN_VALUE_MILLI);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } while (false);

        LoggerUtil.log(_logger, Level.INFO, null, "getStartingToRunningCheckIntervalMilliSecond(): retVal" + retVal);

        return retVal;
    }

    /**
     * Returns true only when p itself is a symbolic link; any error while checking reads as false.
     */
    boolean allowExistingSymlinks(Path p) {

        boolean symlink = false;

        try {
            symlink = Files.isSymbolicLink(p);
        } catch (Throwable e) {

        }

        return symlink;
    }
}
