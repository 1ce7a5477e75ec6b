/*
 * Copies one JCO source file into the JCO target path from the ServerlessUserAgentConfigProperties
 * singleton, using a file-copy handler from CopyHandlerProvider. configure() returns true only
 * when that copy handler reports success, and false when the spec or its fileCopy entry is null.
 * Copy failures are logged and never rethrown. Unlike the Hana and NWRFC handlers, it logs no
 * configuration start or end events.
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

public class JCOHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(JCOHandler.class);
    ServerlessConfigSpecification.DISSapSection.JCO jcoSpec;

    private Optional<ICopyHandler> fileCopyHandler;

    public JCOHandler(ServerlessConfigSpecification.DISSapSection.JCO jcoSpec) {
        this.jcoSpec = jcoSpec;
        // Optional.of rejects null, so the field is present whenever the constructor finishes and
        // the isPresent check in configure does not skip the copy.
        fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    /**
     * Copies the configured JCO file to the JCO target path.
     * @return true if the file copy was applied
     * @throws ConfigHandlerException
     */
    public boolean configure() throws ConfigHandlerException {
        String jcoTargetPath = ServerlessUserAgentConfigProperties.getInstance().getJCOTargetPath();
        logger.info("jcoTargetPath:" + jcoTargetPath);
        boolean appliedConfig = false;
        // With a null jcoSpec, or a spec whose getFileCopy() is null, no copy is attempted and
        // appliedConfig stays false.
        if (jcoSpec != null ) {
            try {
                if (jcoSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    // The copy handler receives the source path as its key and the target path
                    // from the properties singleton before configure, so both values come from
                    // this call, not an earlier one.
                    fileCopyHandler.get().setKey(jcoSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(jcoTargetPath);
                    if (fileCopyHandler.get().configure()) {
                        appliedConfig = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                logger.error("Error in jcoHandler", e);
            }
        }
        return appliedConfig;
    }



}
