/*
 * Copies one JDBC v2 common driver file from the spec's file-copy source path to the common driver
 * target path. The copy itself is done by a file copy handler from CopyHandlerProvider. The target
 * path is read from the properties singleton on each configure() call rather than passed to the
 * constructor. The method returns whether the copy handler applied the copy.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jdbcv2;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcV2CommonDriverHandler extends AbstractConfigHandler {
   private Logger logger = LoggerFactory.getLogger(JdbcV2CommonDriverHandler.class);
    ServerlessConfigSpecification.JdbcV2Section.Driver driverSpec;
    private Optional<ICopyHandler> fileCopyHandler;
    public JdbcV2CommonDriverHandler(ServerlessConfigSpecification.JdbcV2Section.Driver driverSpec) {
        this.driverSpec = driverSpec;
        this.fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean configApplied = false;
        // Read at call time, so every common driver handler uses the same configured destination.
        String driverTargetPath= ServerlessUserAgentConfigProperties.getInstance().getJdbcV2CommonDriverTargetPath();
        logger.info("JDBC V2 Common Driver TargetPath: "+ driverTargetPath);
        if (driverSpec != null) {
            try {
                // A null file-copy block, or a null spec above, leaves the result false without
                // touching the copy handler.
                if (driverSpec.getFileCopy()!= null && fileCopyHandler.isPresent()) {
                    fileCopyHandler.get().setKey(driverSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(driverTargetPath);
                    // The key and target path set just above must come before this call so it
                    // copies this driver's source to the common path.
                    if (fileCopyHandler.get().configure())
                        configApplied=true;
                }
            } catch (ConfigHandlerException e) {
                // Copy failures are logged, not rethrown, leaving configApplied false for this
                // driver.
                logger.error(e.getMessage(), e);
            }
        }
        return configApplied;
    }
}
