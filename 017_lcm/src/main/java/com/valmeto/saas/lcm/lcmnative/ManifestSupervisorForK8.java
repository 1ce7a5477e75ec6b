/*
 * Adds a ReMustache message to ManifestSupervisor and passes every other message to it. Handling
 * that message renders every template recorded in <destination>/mustache.cache again, using the
 * application and extra properties carried by the message, through the inherited deployFileFor.
 * The work runs on the actor thread rather than the manifest executors. The result is reported by
 * completing the future inside the message.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestSupervisorForK8 extends ManifestSupervisor {
    private static final Logger logger = LoggerFactory.getLogger(ManifestSupervisorForK8.class);

    @Override
    Logger getLogger() {
        return logger;
    }

    /**
     * Request to render templates again: the caller keeps the message and waits on getResult,
     * which completes with "ReMustache Done" or exceptionally.
     */
    public static class ReMustache {
        Application application;
        Map<String, String> extraEnvProperties;
        Path destination;

        ReMustache(Application app, Map<String, String> extra, Path dest) {
            application = app;
            extraEnvProperties = extra;
            destination = dest;
        }

        /**
         * Each message gets its own future when it is constructed, so each request can be
         * completed only once.
         */
        final CompletableFuture<String> result = new CompletableFuture<>();

        public Application getApplication() {
            return application;
        }

        public void setApplication(Application application) {
            this.application = application;
        }

        public Map<String, String> getExtraEnvProperties() {
            return extraEnvProperties;
        }

        public void setExtraEnvProperties(Map<String, String> extraEnvProperties) {
            this.extraEnvProperties = extraEnvProperties;
        }

        public Path getDestination() {
            return destination;
        }

        public void setDestination(Path destination) {
            this.destination = destination;
        }

        public CompletableFuture<String> getResult() {
            return result;
        }
    }

    @Override
    void onRcv(Object msg) {
        if (msg instanceof ManifestSupervisorForK8.ReMustache) {
            handleReMustache((ManifestSupervisorForK8.ReMustache) msg);
        } else {
            super.onRcv(msg);
        }
    }

    public void handleReMustache(ReMustache re) {
        LoggerUtil.debugLog(logger, "Got - handleReMustache ");
        try {
            File rootDir = re.destination.toFile();
            File toRead = new File(rootDir, "mustache.cache");
            // A destination without a cache file is not an error; the future still completes
            // normally.
            if (toRead.exists()) {
                LoggerUtil.debugLog(logger, "mustache cache exists");
                List<String> allLines = Files.readAllLines(toRead.toPath());
                for (String line : allLines) {
                    // Each line has the "src,dest" form written by writeToCache; for example,
                    // "/pkg/a.yml.mustache,/opt/app/a.yml.mustache" gives entry[0] as the template
                    // and entry[1] as its .mustache destination.
                    String[] entry = line.split(",");
                    Path src = Paths.get(entry[0]);
                    Path dst = Paths.get(entry[1]);
                    LoggerUtil.debugLog(logger, "ReMustaching: [" + src.toString() + "] to [" + dst.toString() + "]");
                    // The destination ends in .mustache, so deployFileFor renders it again when it
                    // is still listed in the application's templates; otherwise the file is linked
                    // or copied as a plain file.
                    deployFileFor(src.toFile(), dst.toFile(), re.getDestination(), re.getApplication(), re.getExtraEnvProperties());
                }
            }
            re.getResult().complete("ReMustache Done");
        } catch (Throwable e) {
            LoggerUtil.debugLog(logger, "mustache cache error");
            e.printStackTrace();
            re.getResult().completeExceptionally(e);
        }
        LoggerUtil.debugLog(logger, "Got - handleReMustache - done - bye ");
    }
}
