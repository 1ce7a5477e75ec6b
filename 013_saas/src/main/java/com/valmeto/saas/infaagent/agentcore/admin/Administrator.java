/*
 * Runs a background daemon thread that periodically deletes downloaded packages, application
 * version folders, older agentcore version folders and compilation output whose creation time is
 * past a retention period, keeping whatever the lifecycle manager reports as active. init must be
 * called before start: init builds the worker from configuration, and start hands it the lifecycle
 * manager and starts it, so start without init fails on a null worker. Each cycle sleeps, fetches
 * active apps and dependencies, adds names that must survive, then runs the cleanups. The static
 * cleanup methods reach the same routines without the thread.
 */
package com.valmeto.saas.infaagent.agentcore.admin;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.agent.admin.RetentionPolicy;
import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.lcm.LifecycleManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Administrator {
    private final static Logger LOG = LoggerFactory.getLogger(Administrator.class);
    private final static String AGENTCORE_APP_NAME = "agentcore";
    /**
     * Applications dropped from the candidate map before version folders are scanned; agentcore
     * folders are pruned separately by cleanupAgentCoreDir, which keeps the running version.
     */
    private static final String[] excludeApps =  { AGENTCORE_APP_NAME, "runAJobCli", "jdk", "jre" };
    private static final String DATA_INTEGRATION_APP_NAME = "Data_Integration_Server";
    /**
     * Joined with the platform separator, giving data/temp/compilation on Unix-like systems; the
     * worker resolves it under ../Data_Integration_Server.
     */
    private static final String COMPILATION_LOGS_LOCATION = Paths.get("data", "temp", "compilation").toString();

    static Administrator instance = new Administrator();

    private PurgeDownload purgeWorker = null;

    private Administrator() {
    }

    public static Administrator getInstance() {
        return instance;
    }

    /**
     * Retention and run periods are read from agentCoreCfg here, once, so later configuration
     * changes do not reach a worker already built.
     */
    public static void init(final AgentCoreCfg agentCoreCfg, final String download, final PackageDownloadManager downloadManager) {
        instance.purgeWorker = new PurgeDownload(agentCoreCfg, download, downloadManager);
    }

    /**
     * The lifecycle manager must be set before the thread starts because run reads it every cycle;
     * daemon status keeps the thread from blocking JVM exit, and a second call throws
     * IllegalThreadStateException since a Thread can start only once.
     */
    public static void start(final LifecycleManager lcm) {
        instance.purgeWorker.lcm = lcm;
        instance.purgeWorker.setDaemon(true);
        instance.purgeWorker.start();
    }

    /**
     * Runs a one-off package cleanup without the thread; the caller's dependencies are used as
     * given, without the upgrade-package, meta and objects names the thread adds.
     */
    public static void cleanupDependencies(final Collection<String> dependencies, final File download, final RetentionPolicy policy,
                                           final PackageDownloadManager downloadManager) throws IOException {
        PurgeDownload.cleanupDependencies(dependencies, download, policy, downloadManager);
    }

    /**
     * Delegates to the thread's routine, which adds and removes entries in the activeApps map
     * passed in.
     */
    public static void cleanupApplications(final String appsDir, final Map<String, List<String>> activeApps,
                                           final RetentionPolicy policy) throws IOException {
        PurgeDownload.cleanupApplications(appsDir, activeApps, policy);
    }

    static void cleanupCompilationLogs(RetentionPolicy policy, final File logDir) {
        PurgeDownload.cleanupCompilationFiles(policy, logDir);
    }

    /**
     * Worker thread holding periods and keep-names computed once from configuration; its lcm field
     * is set by Administrator.start before the thread runs.
     */
    static class PurgeDownload extends Thread {
        String downloadDir;
        long retentionPeriod;
        long runPeriod;
        LifecycleManager lcm;
        String ignoreAgentcorePackage;
        String ignoreAgentcoreFipsPackage;
        File download;
        RetentionPolicyImpl policy;
        RetentionPolicy tunnelLogRetentionPolicy;
        RetentionPolicy compilationRetentionPolicy;
        PackageDownloadManager downloadManager;

        private PurgeDownload(final AgentCoreCfg agentCoreCfg, final String downloadDir, final PackageDownloadManager downloadManager) {
            super("Administrator PurgeDownload Thread");
            // Retention is configured in days: for 7 the policy period becomes 7*24*60*60*1000 =
            // 604,800,000 ms, and 0 or less disables package and application cleanup in run.
            this.retentionPeriod = agentCoreCfg.getUnusedPackageRetention();
            this.runPeriod = agentCoreCfg.getUnusedPackageCheckPeriod();

            // The clamp applies while the value is still in minutes, before it is converted to
            // milliseconds below.
            if (this.runPeriod < 1) {
                this.runPeriod = 1; //Run check on packages at least every minute
            }
            this.policy = new RetentionPolicyImpl(this.retentionPeriod * 24 * 60 * 60 * 1000);

            //Tunnel cleanup
            this.tunnelLogRetentionPolicy = new RetentionPolicyImpl(agentCoreCfg.getTunnelLogRetentionPeriod() * 24 * 60 * 60 * 1000);
            //Compiled files cleanup
            this.compilationRetentionPolicy = new RetentionPolicyImpl(agentCoreCfg.getCompilationFilesRetentionPeriod() * 24 * 60 * 60 * 1000);
            
            // Minutes to milliseconds: a period of 5 becomes 300,000 ms, the sleep between cycles.
            this.runPeriod = this.runPeriod * 60 * 1000;

            this.downloadDir = downloadDir;
            this.download = new File(downloadDir);
            this.downloadManager = downloadManager;
            // Dots are removed from the VERSION environment variable to form the upgrade package
            // names to keep, so 1.2.3 gives package-agentcoreupgrade.123; if unset, both names end
            // in a bare dot.
            String agentCoreVersion = System.getenv("VERSION");
            if (agentCoreVersion != null) {
                agentCoreVersion = agentCoreVersion.replace(".", "");
            } else {
                LOG.warn("Empty agentcore version!!!");
                agentCoreVersion = "";
            }
            this.ignoreAgentcorePackage = "package-agentcoreupgrade." + agentCoreVersion;
            this.ignoreAgentcoreFipsPackage = "package-agentcoreupgradefips." + agentCoreVersion;
            LOG.info("Ignore agentcore packages {}, {}", this.ignoreAgentcorePackage, this.ignoreAgentcoreFipsPackage);
        }

        @Override
        public void run() {
            try {
                if (this.retentionPeriod > 0) {
                    LOG.info("Started with retention period: " + this.policy.getPeriod() / (24 * 60 * 60 * 1000) + " days, run every " + this.runPeriod / (60 * 1000) + " minutes");
                } else {
                    LOG.info("Application and package cleanup is disabled.");
                }

                File download = new File(downloadDir);
                // The loop ends on interrupt: an interrupt during or before the sleep raises
                // InterruptedException and returns.
                while (!this.isInterrupted()) {
                    try {
                        // Sleeping first means the first cleanup runs one full period after the
                        // thread starts.
                        Thread.sleep(this.runPeriod);
                        try {
                            final ActiveAppsAndDependencies active = this.lcm.getActiveAppsAndDependencies();
                            // This collection is added to in place; the added names are directory
                            // names that cleanupDependencies then leaves alone.
                            final Collection<String> dependencies = active.getDependencies();
                            // Keep the current agentcore upgrade packages
                            dependencies.add(this.ignoreAgentcorePackage);
                            dependencies.add(this.ignoreAgentcoreFipsPackage);
                            // Keep meta and objects folder
                            dependencies.add("meta");
                            dependencies.add("objects");
                            // Retention of zero or less skips packages and applications, but
                            // compilation files below are still pruned under their own policy.
                            if (this.retentionPeriod > 0) {
                                cleanupDependencies(dependencies, download, this.policy, this.downloadManager);
                                cleanupApplications("../", active.getActiveApps(), this.policy);
                            }
                            cleanupCompilationFiles(this.compilationRetentionPolicy, new File(".." + File.separatorChar
                                    + DATA_INTEGRATION_APP_NAME + File.separatorChar + COMPILATION_LOGS_LOCATION));
                        } catch (final Exception ex) {
                            //Don't report this error if we don't have an app list.
                            if ((ex.getCause() != null) && "App list not initialized".equalsIgnoreCase(ex.getCause().getMessage())) {
                                continue;
                            }
                            LOG.warn("Cannot get active dependencies: " + ex.getMessage());
                            return;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } catch (Exception ex) {
                LOG.error("Unknow exception", ex);
            }
        }

        /**
         * Scans only the top level of download: each directory not named in dependencies and older
         * than the policy is removed through downloadManager.deletePackage with its name and the
         * canonical parent path, and plain files are never touched. A failure on one entry is
         * logged and the scan goes on, but if download cannot be listed, list returns null and the
         * loop throws NullPointerException to the caller.
         */
        private static void cleanupDependencies(final Collection<String> dependencies, final File download,
                                                final RetentionPolicy policy, final PackageDownloadManager downloadManager) throws IOException {
            boolean printDependencies = false;
            String[] currentDirList = download.list();
            for (String item: currentDirList) {
                Path path = FileSystems.getDefault().getPath(download.getCanonicalPath() + File.separator + item);
                if (Files.isDirectory(path) && !dependencies.contains(item)) { //no active dependency
                    try {
                        if (!policy.isRetained(path)) {
                            // The dependency list is logged once per call, and only when something
                            // is about to be deleted.
                            if (!printDependencies) {
                                printDependencies = true;
                                LOG.debug("Active dependencies: " + dependencies.toString());
                            }
                            LOG.info("Deleting " + path.toString());
                            downloadManager.deletePackage(item, download.getCanonicalPath());
                        }
                    } catch (Exception e) {
                        LOG.error("Unable to process folder/file: " + download.getCanonicalPath() + File.separator + item, e);
                    }
                }
                if (Files.isDirectory(path) && dependencies.contains(item)) {
                    LOG.debug("Retaining: " + path.toString());
                }
            }
        }

        /**
         * Reconciles the applications directory with activeApps, which is modified: every entry on
         * disk missing from the map gets an empty version list, so all its version folders become
         * candidates, and the excluded apps are removed. For example, with {X=[v2]} and ../X
         * holding v1, v2 and conf, only v1 is checked against the policy. Ends by pruning old
         * agentcore versions.
         */
        private static void cleanupApplications(final String appsDirLocation, final Map<String, List<String>> activeApps,
                                                final RetentionPolicy policy) {
            List<String> systemDirs = new ArrayList<String>();
            systemDirs.add("conf");
            systemDirs.add("data");
            systemDirs.add("ext");
            systemDirs.add("logs");

            List<String> excludeFiles = Arrays.asList("custom_env_settings.sh", "custom_env_settings.bat");

            File appsDir = new File(appsDirLocation);
            String[] appsList = appsDir.list();
            //add apps that are in directory, but not in active apps list
            for (String app : appsList) {
                if (!activeApps.containsKey(app)) {
                    activeApps.put(app, new ArrayList<String>());
                }
            }

            //this applications are excluded from cleaning
            for (String excludeApp : excludeApps) {
                activeApps.remove(excludeApp);
            }

            //go through each application and each version and check retention policy
            for (Map.Entry<String, List<String>> entry : activeApps.entrySet()) {
                String name = entry.getKey();
                List<String> versions = entry.getValue();

                Path appDir = appsDir.toPath().resolve(name);

                String dirs[] = appDir.toFile().list();
                // list returns null when the entry is not a directory or cannot be read, such as a
                // plain file in the applications directory, so that entry is skipped.
                if (dirs == null) {
                    continue;
                }
                for (String dir : dirs) {
                    // System folders, active versions and the custom environment scripts are never
                    // deleted, whatever their age.
                    if (systemDirs.contains(dir) || versions.contains(dir) || excludeFiles.contains(dir)) {
                        continue;
                    }
                    try {
                        Path path = appDir.resolve(dir);
                        if (!policy.isRetained(path)) {
                            LOG.info("Deleting " + path.toString());
                            // Directories go through FileUtil.deletePath and plain files through
                            // Files.delete; an error on one is logged and the rest continue.
                            if (Files.isDirectory(path)) {
                                FileUtil.deletePath(path);
                            } else {
                                Files.delete(path);
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to clean application [" + name + "] version [" + dir + "] : " + e.getMessage());
                    }
                }
            }

            cleanupAgentCoreDir(policy, appsDir);
        }

        /**
         * Walks two levels: each child of filesDir is a category, and each entry inside it is
         * deleted once older than the policy. A missing filesDir does nothing; any exception, such
         * as list returning null for a category that is a plain file, aborts the rest of the pass
         * with one error log.
         */
        private static void cleanupCompilationFiles(final RetentionPolicy policy, final File filesDir) {
            if (filesDir.exists()) {
                try {
                    final Path directoryPath = filesDir.toPath();
                    final File[] categoryFiles = filesDir.listFiles();
                    for (File categoryFile : categoryFiles) {
                        final Path categoryPath = directoryPath.resolve(categoryFile.getName());
                        final String[] compilationLogsToCheck = categoryFile.list();
                        for (String dirToCheck : compilationLogsToCheck) {
                            final Path check = categoryPath.resolve(dirToCheck);
                            if (!policy.isRetained(check)) {
                                LOG.debug("Deleting " + check.toString());
                                FileUtil.deletePath(check);
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Failed to clean compilation files: " + e.getMessage());
                }
            }
        }

        /**
         * Keeps the running agentcore version and any name not starting with a digit; other
         * version folders past the policy are deleted recursively. Unlike the worker's keep-names,
         * the version is compared with its dots, taken from the VERSION environment variable or
         * else the system property.
         */
        private static void cleanupAgentCoreDir(final RetentionPolicy policy, final File appsDir) {
            Path agentcoreDir = appsDir.toPath().resolve(AGENTCORE_APP_NAME);
            // Null when the agentcore folder is absent; if a version is known, the loop below then
            // throws NullPointerException up through cleanupApplications.
            String dirs[] = agentcoreDir.toFile().list();
            String currentVersion = System.getenv("VERSION");
            if (currentVersion == null) {
                currentVersion = System.getProperty("VERSION");
            }
            if (currentVersion == null) {
                LOG.warn("Unknown agentcore version, skipping agentcore cleanup");
                return;
            }
            for (String dir : dirs) {
                if (currentVersion.equals(dir)) {
                    //skip current version
                    continue;
                }
                // Only names starting with a digit count as versions, so 2.1 is considered while
                // conf is not.
                if (Character.isDigit(dir.charAt(0))) {
                    try {
                        Path path = agentcoreDir.resolve(dir);
                        if (!policy.isRetained(path)) {
                            LOG.debug("Deleting " + path.toString());
                            FileUtil.deletePath(path);
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to clean agentcore, version [" + dir + "] : " + e.getMessage());
                    }
                }
            }
        }
    }
}
