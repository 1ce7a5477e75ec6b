/*
 * Copies one Python transformation resource from the source path in its spec to the target path
 * held in the shared config properties, using a file copy handler from CopyHandlerProvider. It
 * returns true only when the spec has a file copy entry and that copy handler reports success;
 * copy errors are logged and give false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.pythontx;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonTxResourceHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(PythonTxResourceHandler.class);
    ServerlessConfigSpecification.CDIElasticPythonTxSection.Resource resourceSpec;
    private Optional<ICopyHandler> fileCopyHandler;

    public PythonTxResourceHandler(ServerlessConfigSpecification.CDIElasticPythonTxSection.Resource resourceSpec) {
        this.resourceSpec = resourceSpec;
        // Optional.of rejects null, so the provider must return a handler and isPresent is then
        // always true.
        this.fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean configApplied = false;

        String targetPath = ServerlessUserAgentConfigProperties.getInstance().getPythonTxResourceTargetPath();
        logger.info("PythonTx Resource TargetPath: " + targetPath);

        if (this.resourceSpec != null) {
            try {
                if (this.resourceSpec.getFileCopy() != null && this.fileCopyHandler.isPresent()) {
                    // The source path and target path are set on the copy handler before its
                    // configure is called.
                    this.fileCopyHandler.get().setKey(this.resourceSpec.getFileCopy().getSourcePath());
                    this.fileCopyHandler.get().setTargetPath(targetPath);
                    if (this.fileCopyHandler.get().configure()) {
                        configApplied = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return configApplied;
    }
}
