/*
 * Copies one native-library resource into the configured library target directory through a
 * file-copy handler obtained from CopyHandlerProvider. On each call configure fetches the target
 * path from the properties singleton. It passes the resource's source path as the copy handler's
 * key, sets the target, and runs the copy. It returns true only if that copy reports true; with a
 * null spec or no fileCopy entry it returns false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.nativelib;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.apache.log4j.Logger;

/**
 *  Handler class that applies for Configuration Resources. For Example, a resource could contain filecopy item
 */

public class NativeLibResourceHandler extends AbstractConfigHandler {

    private Logger logger = Logger.getLogger(getClass().getName());

    // Configuration
    ServerlessConfigSpecification.CDIElasticNativeLibSection.Resource resourceSpec;

    // Handler
    private Optional<ICopyHandler> fileCopyHandler;

    public NativeLibResourceHandler(ServerlessConfigSpecification.CDIElasticNativeLibSection.Resource resourceSpec) {
        this.resourceSpec = resourceSpec;
        // Built once in the constructor and reused whenever this resource is configured.
        fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());

    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean configApplied = false;

        // Looked up on every call, so a changed property value takes effect without rebuilding the
        // handler.
        String targetPath = ServerlessUserAgentConfigProperties.getInstance().getNativeLibResourceTargetPath();
        logger.info("Native Lib Resource TargetPath: " + targetPath);

        if (resourceSpec != null) {
            try {
                if (resourceSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    // The key and target are set immediately before the copy runs, so it uses this
                    // resource's source path and the current library target.
                    fileCopyHandler.get().setKey(resourceSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(targetPath);
                    if (fileCopyHandler.get().configure() == true) {
                        configApplied = true;
                    }
                }
            } catch (ConfigHandlerException e) {
                logger.error(e);
            }
        }

        return configApplied;
    }
}
