/*
 * Copies one JDBC driver file to a target path by handing it to a file copy handler from
 * CopyHandlerProvider. The source is the spec's file-copy source path, and the target path is
 * fixed at construction. configure() sets the copy handler's key and target path, then runs it,
 * and reports whether that copy was applied.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jdbc;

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

    ServerlessConfigSpecification.DISJdbcSection.Driver driverSpec;
    /**
     * Always present after construction; it is wrapped in Optional so configure() checks isPresent
     * before each use.
     */
    private Optional<ICopyHandler> fileCopyHandler;
    private final String targetPath;

    public DriverHandler(ServerlessConfigSpecification.DISJdbcSection.Driver driverSpec, final String targetPath) {
        this.driverSpec = driverSpec;
        this.fileCopyHandler = Optional.of(CopyHandlerProvider.createFileCopyHandler());
        this.targetPath = targetPath;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info("driverTargetPath:"+this.targetPath);

        // Stays false when the spec is null, when it has no file-copy block, or when the copy
        // throws. For example, a driver entry without a file copy returns false and copies
        // nothing.
        boolean appliedConfig = false;
        if (driverSpec != null) {
            try {
                if (driverSpec.getFileCopy() != null && fileCopyHandler.isPresent()) {
                    fileCopyHandler.get().setKey(driverSpec.getFileCopy().getSourcePath());
                    fileCopyHandler.get().setTargetPath(this.targetPath);
                    // Key and target path are set just before this call, so the copy handler works
                    // on this driver's source and this handler's target.
                    if (fileCopyHandler.get().configure())
                        appliedConfig= true;
                }
            } catch (ConfigHandlerException e) {
                // A copy failure is logged and swallowed, so configure() returns false rather than
                // passing the exception up to JDBCConfigHandler.
                logger.error(e.getMessage(), e);
            }
        }
        return appliedConfig;
    }
}
