/*
 * Copies one keystore file to the keystore target path taken from the shared properties singleton.
 * The source path comes from the file-copy block of the keystore specification entry. The
 * constructor creates one file-copy handler. configure then sets that handler's key and target
 * path, runs it, and reports whether the copy applied.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.restv2;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeystoreHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(KeystoreHandler.class);
    ServerlessConfigSpecification.DISRestv2Section.Keystore keystore;
    /**
     * Always present, because the constructor wraps the provider result with Optional.of, which
     * throws if that result is null.
     */
    private Optional<ICopyHandler> fileCopyHandler;

    public KeystoreHandler(ServerlessConfigSpecification.DISRestv2Section.Keystore keystore) {
        this.keystore = keystore;
        fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Read on each call, so the path in the properties at configure time is the one used.
        String keystoreTargetPath = ServerlessUserAgentConfigProperties.getInstance().getKeystoreTargetPath();
        logger.info("keystoreTargetPath:" + keystoreTargetPath);
        boolean appliedConfig = false;
        // A null entry makes this a no-op that returns false, but the target path is still read
        // and logged first.
        if (keystore != null) {
            logger.info(Event.configuration_start.name());
            try {
                // Without a file-copy block nothing is copied and the result stays false.
                if (keystore.getFileCopy() != null) {
                    if (fileCopyHandler.isPresent()) {
                        // The source path is passed as the copy handler's key, and both setters
                        // run before configure so the copy uses this entry's values.
                        fileCopyHandler.get().setKey(keystore.getFileCopy().getSourcePath());
                        fileCopyHandler.get().setTargetPath(keystoreTargetPath);
                        if (fileCopyHandler.get().configure()) {
                            appliedConfig = true;
                        }
                    }
                }
            } catch (ConfigHandlerException e1) {
                // A failed copy is logged at info level and swallowed, so this method returns
                // false rather than throwing, despite its throws clause.
                logger.info(Event.configuration_error.name(), e1);
            }
        }
        return appliedConfig;
    }
}
