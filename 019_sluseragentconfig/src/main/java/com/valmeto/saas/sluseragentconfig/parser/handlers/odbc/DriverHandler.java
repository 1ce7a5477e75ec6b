/*
 * Copies one ODBC driver into the configured driver directory. The Builder only creates a handler
 * when the driver spec has a file-copy section, and gives it a copy handler from
 * CopyHandlerProvider. configure points that copy handler at the spec's source path and the driver
 * target path, runs it, and returns whether it reported success.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.odbc;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(DriverHandler.class);

    ServerlessConfigSpecification.Driver driverSpec;

    /**
     * Set only by the Builder; a handler made with the constructor alone leaves this null, and
     * configure calls isPresent on it.
     */
    private Optional<ICopyHandler> fileCopyHandler;

    public static class Builder {

        public Optional<DriverHandler> build(ServerlessConfigSpecification.Driver driverSpec) {
            if (driverSpec != null &&
                    ( driverSpec.getFileCopy() != null )
                   ) {
                DriverHandler driverHandler = new DriverHandler(driverSpec);
                driverHandler.setFileCopyHandler(Optional.of(CopyHandlerProvider.createFileCopyHandler()));
                return Optional.of(driverHandler);
            }
            return Optional.empty();
        }

    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public DriverHandler(ServerlessConfigSpecification.Driver driverSpec) {
        this.driverSpec = driverSpec;
    }

    public Optional<ICopyHandler> getFileCopyHandler() {
        return fileCopyHandler;
    }

    public void setFileCopyHandler(Optional<ICopyHandler> fileCopyHandler) {
        this.fileCopyHandler = fileCopyHandler;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Read on every call, so the currently configured driver directory is used.
        String driverTargetPath = ServerlessUserAgentConfigProperties.getInstance().getOdbcDriverTargetPath();
        logger.info("driverTargetPath:" + driverTargetPath);
        boolean appliedConfig = false;
        if (driverSpec != null) {
            try {
                // The spec's source path is given to the copy handler as its key, and the driver
                // directory as its target path, before the copy handler's configure runs.
                if (driverSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    fileCopyHandler.get().setKey(driverSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(driverTargetPath);
                    if(fileCopyHandler.get().configure()) {
                        appliedConfig = true;
                    }
                }
            } catch(ConfigHandlerException e) {
                logger.error("Error in ODBC DriverHandler.java", e);
            }
        }
        return appliedConfig;
    }
}
