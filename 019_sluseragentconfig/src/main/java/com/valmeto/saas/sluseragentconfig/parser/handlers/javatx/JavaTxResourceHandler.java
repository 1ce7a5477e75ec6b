/*
 * Copies one Java transaction resource file into the target path given by the properties
 * singleton. The constructor creates a file copy handler from CopyHandlerProvider. configure()
 * points that handler at the resource's fileCopy source path and at the target, runs it, and
 * returns its result.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.javatx;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaTxResourceHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(JavaTxResourceHandler.class);
    ServerlessConfigSpecification.CDIElasticJavaTxSection.Resource resourceSpec;
    private Optional<ICopyHandler> fileCopyHandler;

    public JavaTxResourceHandler(ServerlessConfigSpecification.CDIElasticJavaTxSection.Resource resourceSpec) {
        this.resourceSpec = resourceSpec;
        // Optional.of throws NullPointerException if the provider returns null, so after
        // construction the copy handler is always present.
        this.fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {

        boolean configApplied = false;

        // The target path is read from the properties singleton on every call and is logged before
        // any null check.
        String targetPath = ServerlessUserAgentConfigProperties.getInstance().getJavaTxResourceTargetPath();
        logger.info("JavaTx Resource TargetPath: "+targetPath);

        // A null resource spec, or a resource without fileCopy, returns false without copying.
        if(resourceSpec != null) {
            try {
                if (resourceSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    // The source path becomes the copy handler's key and the target path its
                    // destination. Both are set before the copy handler's configure() runs.
                    fileCopyHandler.get().setKey(resourceSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(targetPath);

                    if (fileCopyHandler.get().configure()) {
                        configApplied = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                // A failed copy is logged and reported as false rather than rethrown, so the
                // caller's future completes normally.
                logger.error(e.getMessage(), e);
            }
        }
        return configApplied;
    }
}
