/*
 * Copies one Hana source file into the Hana target path taken from the shared
 * ServerlessUserAgentConfigProperties singleton, handing the copy to a file-copy handler obtained
 * from CopyHandlerProvider. configure() reports whether that copy was applied: a null spec or a
 * spec without a fileCopy entry yields false. A ConfigHandlerException from the copy is logged at
 * error level and swallowed, so it also yields false.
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

public class HanaHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(HanaHandler.class);
    ServerlessConfigSpecification.DISSapSection.Hana hana;

    private Optional<ICopyHandler> fileCopyHandler;

    public HanaHandler(ServerlessConfigSpecification.DISSapSection.Hana hana) {
        this.hana = hana;
        // Optional.of throws NullPointerException on a null argument, so once construction
        // succeeds the isPresent check in configure always passes.
        fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.name());
        // The target path is read and logged on every call, even when hana is null and nothing is
        // copied.
        String hanaTargetPath = ServerlessUserAgentConfigProperties.getInstance().getSapHanaTargetPath();
        logger.info("hanaTargetPath:" + hanaTargetPath);
        boolean appliedConfig = false;
        if (hana != null) {
            try {
                if (hana.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    // The source path goes in as the copy handler's key, and the key and target
                    // are set on this handler's single copy-handler instance before its configure
                    // runs, so each call overwrites the previous values.
                    fileCopyHandler.get().setKey(hana.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(hanaTargetPath);
                    if (fileCopyHandler.get().configure()) {
                        appliedConfig = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                logger.error("Error in HanaHandler", e);
            }
        }
        logger.info(Event.configuration_end.name());
        return appliedConfig;
    }


}
