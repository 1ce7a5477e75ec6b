/*
 * Copies a single WSDL file from its spec's source path into the shared WSDL target directory, and
 * reports true only when the copy handler succeeds. Each instance owns its own copy handler.
 * WSConsumerHandler runs several instances concurrently, and each run sets the handler's key and
 * target, so instances must not share one.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.wsc;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsdlHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(WsdlHandler.class);
    private ServerlessConfigSpecification.WSConsumerSection.Wsdl wsdlSpec;
    private Optional<ICopyHandler> fileCopyHandler;

    public WsdlHandler(ServerlessConfigSpecification.WSConsumerSection.Wsdl wsdlSpec) {
        this.wsdlSpec = wsdlSpec;
        this.fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        String wsdlTargetPath = ServerlessUserAgentConfigProperties.getInstance().getWsdlTargetPath();
        logger.info("WSDL Target Path: " + wsdlTargetPath);
        boolean appliedConfig = false;

        // A null spec or a missing file-copy part is not an error and simply returns false.
        if (wsdlSpec != null) {
            try {
                if (wsdlSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    fileCopyHandler.get().setKey(wsdlSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(wsdlTargetPath);
                    if (fileCopyHandler.get().configure()) {
                        appliedConfig = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                // Copy failures are rethrown rather than logged, so under WSConsumerHandler they
                // surface as an ExecutionException from the task's future.
                throw e;
            }
        }
        return appliedConfig;
    }

}
