/*
 * Persists application records through a FlatFileCache and answers cache loads, all on the actor's
 * message thread. The LCMComponents message must come first: it stores the components and builds
 * the cache from the lcm.cache path, suffix, charset and hash algorithm properties. Record and
 * free requests write or delete one file per application, and each is acknowledged to the
 * application supervisor. A SettableFuture message is completed with the stored contents, keyed by
 * filename base.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationRecordDeleted;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationRecorded;
import com.valmeto.saas.lcm.lcmnative.actorMessages.FreeApplicationData;
import com.valmeto.saas.lcm.lcmnative.actorMessages.RecordApplicationData;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FlatFileStateManager extends AbstractLCMActor {

    private static final Logger logger = LoggerFactory.getLogger(FlatFileStateManager.class);

    FlatFileCache flatFileCache;

    @Override
    Logger getLogger() {
        return logger;
    }

    void onRcv(Object message) {
        if (message instanceof LCMComponents) {
            lcmComponents = (LCMComponents) message;

            String cachePath = lcmComponents.getProperty("lcm.cache.path");
            String cacheSuffix = lcmComponents.getProperty("lcm.cache.suffix");
            String charsetName = lcmComponents.getProperty("lcm.cache.charset.name");
            String hashAlgo = lcmComponents.getProperty("lcm.cache.hash.algorithm");
            flatFileCache = new FlatFileCache(Paths.get(cachePath), cacheSuffix, charsetName, hashAlgo);
        } else if (message instanceof RecordApplicationData) {
            handleRecordApplicationData((RecordApplicationData) message);
        } else if (message instanceof FreeApplicationData) {
            handleFreeApplicationData((FreeApplicationData) message);
        } else if (message instanceof SettableFuture) {
            // The message is only known to be a SettableFuture; the map element type is assumed.
            @SuppressWarnings("unchecked")
            SettableFuture<Map<String, String>> futureMap = (SettableFuture<Map<String, String>>) message;

            // Loads the cached application data into the given future. If
            // the lcm properties were overridden to not load the cache on
            // startup, then just an empty map will be put into the future.

            if (lcmComponents.getProperty("lcm.cache.read.on.startup").equals("true")) {
                try {
                    // On success, the future gets every stored record whose checksum checks out.
                    // On IOException the error is logged and the future still gets an empty map,
                    // so the caller's future is completed either way.
                    futureMap.set(flatFileCache.readFiles());
                } catch (IOException e) {
                    LoggerUtil.warnLog(logger, e, LcmMsg.BAD_FILE_CACHE);
                    futureMap.set(new HashMap<String, String>());
                }
            } else {
                futureMap.set(new HashMap<String, String>());
            }
        } else {
            unhandled(message);
        }
    }

    /**
     * Writes the application's YAML form under its qualified name, with dots turned into hyphens.
     * The acknowledgement is sent even when the write fails and only a warning is logged, so the
     * supervisor is not left waiting.
     */
    void handleRecordApplicationData(RecordApplicationData rad) {
        Application application = rad.getApplication();
        LoggerUtil.debugLog(logger, "recording data for: " + application);
        String filenameBase = FlatFileCache.convertToValidFilenameBase(application.getQualifiedName());
        try {
            flatFileCache.writeFile(filenameBase, application.toYAML());
        } catch (IOException e) {
            LoggerUtil.warnLog(logger, e, LcmMsg.UNABLE_TO_WRITE_APP, filenameBase);
        }
        LoggerUtil.debugLog(logger, "telling app supervisor that data has been recorded for: " + application);
        // The supervisor reference is both the recipient and a field of the reply.
        rad.getApplicationSupervisor().tell(new ApplicationRecorded(rad.getApplicationSupervisor(), application), self());
    }

    /**
     * Mirrors handleRecordApplicationData. It deletes every file for the application's base and
     * acknowledges with ApplicationRecordDeleted whether or not the delete succeeded.
     */
    void handleFreeApplicationData(FreeApplicationData fad) {
        Application application = fad.getApplication();
        LoggerUtil.debugLog(logger, "freeing data for: " + application);
        String filenameBase = FlatFileCache.convertToValidFilenameBase(application.getQualifiedName());
        try {
            flatFileCache.deleteFile(filenameBase);
        } catch (IOException e) {
            LoggerUtil.warnLog(logger, e, LcmMsg.UNABLE_TO_FREE_APP, filenameBase);
        }
        LoggerUtil.debugLog(logger, "telling app supervisor that data has been freed for: " + application);
        fad.getApplicationSupervisor().tell(new ApplicationRecordDeleted(fad.getApplicationSupervisor(), application), self());
    }
}
