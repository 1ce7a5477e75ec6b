/*
 * Tracks downloadable packages by name and cleans up their files on disk. get lazily creates one
 * PackageItem per package name and delegates to it the work of locating or downloading the
 * package. deletePackage refuses to remove a package whose item was accessed within the configured
 * period; otherwise it forgets the item and deletes the package's checksum file, zip and extracted
 * directory. Both the item map and deletions are guarded by this object's lock.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the download of ICS Packages
 */
public class ICSPackageDownloadManager implements PackageDownloadManager {
    private static Logger log = LoggerFactory.getLogger(ICSPackageDownloadManager.class);
    private AgentProperties agentProperties;
    private AgentCoreCfg agentcoreCfg;
    /**
     * Holds one item per package name. It is a plain HashMap, so every access goes through the
     * synchronized methods.
     */
    Map<String, PackageItem> packageItems;
    /**
     * Default protection window of 10 minutes, in milliseconds (600000).
     */
    private long lastAccessPeriod = 10 * 60 * 1000;
    private JwtTokenManager jwtTokenManager;

    public ICSPackageDownloadManager(JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg)
    {
        this.agentProperties = agentProperties;
        this.agentcoreCfg = agentcoreCfg;
        packageItems = new HashMap<>();
        this.jwtTokenManager = jwtTokenManager;

        // The config value is in minutes; 30 becomes 1800000 ms. Values below 1, or a null config,
        // keep the 10-minute default.
        if(agentcoreCfg != null) {
            int period = agentcoreCfg.getUnusedPackageLastAccessPeriod();
            if(period >= 1) {
                lastAccessPeriod = period * 60L * 1000;
            }
        }
    }

    /**
     * Synchronized so that two concurrent get calls for the same name share one PackageItem
     * instead of each creating their own.
     */
    private synchronized  PackageItem getPackageItem(String packageName) {
        PackageItem packageItem = packageItems.get(packageName);
        if(packageItem == null) {
            log.debug("created packageItem for [" + packageName + "]");
            packageItem = new PackageItem(packageName);
            packageItems.put(packageName, packageItem);
        }
        return packageItem;
    }

    @Override
    public synchronized void deletePackage(String packageName, String location) {
        PackageItem packageItem = packageItems.get(packageName);
        if(packageItem != null) {
            // The bound is inclusive: a package accessed exactly lastAccessPeriod ms ago is still
            // kept.
            if ((System.currentTimeMillis() - packageItem.getLastAccess()) <= lastAccessPeriod) {
                log.info("Not delete, recently accessed package [" + packageName + "]");
                return;
            }
            // A name with no tracked item skips the age check and its files are deleted directly.
            packageItems.remove(packageName);
        }

        // These three paths are the files kept for a package: its checksum, its zip and its
        // unpacked directory, all directly under the location.
        final Path[] deletePaths = { Paths.get(location, packageName + ".checksum"),
                                    Paths.get(location, packageName + ".zip"),
                                     Paths.get(location, packageName) };

        for (Path deletePath : deletePaths) {
            try {
                if (Files.exists(deletePath)) {
                    if (Files.isDirectory(deletePath)) {
                        FileUtils.deleteDirectory(deletePath.toFile());
                    } else {
                        Files.delete(deletePath);
                    }
                }
                // This line is also reached when the path did not exist, so "deleted" is logged
                // for files that were absent.
                log.info("deleted: " + deletePath);
            } catch (Exception e) {
                // A failure on one path is only logged and the loop moves on, so the remaining
                // paths are still attempted.
                log.error("Unable to delete folder/file: "   + deletePath, e);
            }
        }
    }


    @Override
    public String get(String packageName, String destinationFolder) throws IOException {
        PackageItem packageItem = getPackageItem(packageName);
        // The lookup itself is locked, but the download runs outside this manager's lock, so a
        // slow download does not block deletePackage or lookups for other packages.
        return packageItem.getPackageLocation(destinationFolder, jwtTokenManager, agentProperties, agentcoreCfg);
    }
}
