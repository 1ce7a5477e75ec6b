/*
 * Standalone entry point that stops all native lifecycle-managed apps under the agent directory
 * and then shuts the lifecycle manager factory down. Meanwhile a background timer forces the
 * process to exit after 300 seconds whatever the outcome.
 */
package com.valmeto.saas.infaagent.agentcore.upgrader;

import com.valmeto.saas.infaagentv3.agentcore.Messages;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JreRestartApp {

    private static final Logger LOG = LoggerFactory.getLogger(JreRestartApp.class);
    private static final int SHUTDOWN_WAIT_PERIOD = 300;
    
    public static void main(String[] args) throws Exception {
        
        // Runs 300 one-second sleeps, logging at 300, 270 and so on down to 30, and exits with
        // status 0 at the end or as soon as a sleep is interrupted.
        Thread shutdownThread = new Thread(() -> {
                for (int countDown = SHUTDOWN_WAIT_PERIOD; countDown > 0; countDown--) {
                    if (countDown > 0 && countDown % 30 == 0) {
                        LOG.info(Messages.getShutdownCountDownMessage(countDown));
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        System.exit(0);
                    }
                }
                
                LOG.info("Agent Core has shut down.");
                System.exit(0);
            } 
        );
        // As a daemon the timer does not keep the JVM alive, so if main returns first the process
        // can end without waiting for it.
        shutdownThread.setDaemon(true);
        shutdownThread.start();
        
        // The agent directory is two levels above the working directory; a working directory of
        // apps/agentcore under the agent gives the agent directory itself.
        Path agentDirPath = Paths.get("").resolve(".." + File.separator + "..").toAbsolutePath();
        Path agentAppsDirPath = agentDirPath.resolve("apps");
        Path agentCoreDirPath = agentAppsDirPath.resolve("agentcore");
        String agentDownloadDir = agentDirPath.resolve("downloads").toString();
        
        Properties properties = new Properties();
        properties.setProperty("lcm.app.path", agentAppsDirPath.toString());
        properties.setProperty("lcm.download.path", agentDownloadDir);
        properties.setProperty("lcm.cache.path", agentCoreDirPath.resolve("data").toString());
        
        // The download manager just returns the package name it is given, so nothing is fetched
        // while stopping.
        LifecycleManager lcm = LifecycleManagerFactory.builder()
            .setLifecycleEventCallback(e -> {})
            .setLCMProperties(properties)
            .setPackageDownloadManager((packageName, destinationDir) -> { return packageName; } )
            .build(LifecycleManager.Type.NATIVE);
        
        lcm.stopAllAndShutdown();

        LifecycleManagerFactory.shutdown();
        
    }
    
}
