/*
 * Copies one NWRFC source file into the NWRFC target path from the
 * ServerlessUserAgentConfigProperties singleton, delegating to a file-copy handler built by
 * CopyHandlerProvider. configure() answers true only when the copy handler's own configure returns
 * true. A null spec or a null fileCopy entry means nothing is copied and false is returned. A
 * ConfigHandlerException from the copy is logged under the configuration_error event name rather
 * than propagated.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.sap;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NwrfcHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(NwrfcHandler.class);
    ServerlessConfigSpecification.DISSapSection.NWRFC nwrfc;

    private Optional<ICopyHandler> fileCopyHandler;

    public NwrfcHandler(ServerlessConfigSpecification.DISSapSection.NWRFC nwrfc) {
        this.nwrfc = nwrfc;
        // Because Optional.of throws on null, a constructed handler always holds a present copy
        // handler.
        fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    /**
     * Copies the configured NWRFC file to the NWRFC target path.
     * @return true if the file copy was applied
     * @throws ConfigHandlerException
     */
    public boolean configure() throws ConfigHandlerException {
        // The target path is fetched and logged before the null check, so it appears in the log
        // even when nwrfc is null.
        String nwrfcTargetPath = ServerlessUserAgentConfigProperties.getInstance().getNWRFCTargetPath();
        logger.info("nwrfcTargetPath:" + nwrfcTargetPath);
        boolean appliedConfig = false;
        if (nwrfc != null ) {
            // The start event is logged only when a spec exists, and no end event is logged by
            // this method.
            logger.info(Event.configuration_start.name());
            try {
                if (nwrfc.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    fileCopyHandler.get().setKey(nwrfc.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(nwrfcTargetPath);
                    if (fileCopyHandler.get().configure()) {
                        appliedConfig = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                // Copy failures are logged at info level, not error, and leave appliedConfig
                // false.
                logger.info(Event.configuration_error.name(), e);
            }
        }
        return appliedConfig;
    }



}
