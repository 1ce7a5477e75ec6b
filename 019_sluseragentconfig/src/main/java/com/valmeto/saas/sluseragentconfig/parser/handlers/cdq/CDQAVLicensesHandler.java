/*
 * Copies a folder named in a CDQ AV licenses spec section to a target path read from
 * ServerlessUserAgentConfigProperties. It does the copy through a folder copy handler obtained
 * from CopyHandlerProvider. The builder returns a handler only for a non-null section. configure()
 * sets the spec's source path as the copy key and the configured path as the target on that copy
 * handler, then reports whether the copy ran and returned true.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.cdq;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDQAVLicensesHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(CDQAVLicensesHandler.class);
    ServerlessConfigSpecification.CDQAVLicensesSection cdqavSpec;
    /**
     * Created once in the constructor, so each configure() call reuses the same copy handler and
     * overwrites its key and target path before running it.
     */
    private Optional<ICopyHandler> folderCopyHandler;

    public CDQAVLicensesHandler(ServerlessConfigSpecification.CDQAVLicensesSection cdqavSpec) {
        this.cdqavSpec = cdqavSpec;
        this.folderCopyHandler = Optional.of(CopyHandlerProvider.createFolderCopyHandler());
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean configApplied = false;
        // Read at configure time rather than at construction, so the target reflects the
        // properties instance when the copy runs.
        String targetPath = ServerlessUserAgentConfigProperties.getInstance().getCDQAVLicensesTargetPath();
        logger.info("CDQAVLicenses TargetPath: " + targetPath);
        ServerlessConfigSpecification.FolderCopy folderCopy = cdqavSpec.getFolderCopy();
        try {
            // With no folder copy or no source path the copy is skipped and false is returned;
            // otherwise the key and target are set before the copy handler's configure() runs.
            if (folderCopy != null && folderCopy.getSourcePath() != null && folderCopyHandler.isPresent()) {
                folderCopyHandler.get().setKey(folderCopy.getSourcePath());
                folderCopyHandler.get().setTargetPath(targetPath);
                if (folderCopyHandler.get().configure()) {
                    configApplied = true;
                }
            }
        } catch (ConfigHandlerException ex) {
            // Only ConfigHandlerException is caught here; it is logged and false is returned,
            // while any other exception propagates to the caller.
            logger.error(ex.getLocalizedMessage(), ex);
        }
        logger.info(Event.configuration_end.toString());
        return configApplied;
    }

    public static class Builder {
        public Optional<CDQAVLicensesHandler> build(ServerlessConfigSpecification.CDQAVLicensesSection cdqavSpec) {
            if (cdqavSpec != null) {
                CDQAVLicensesHandler cdqavLicensesHandler = new CDQAVLicensesHandler(cdqavSpec);
                return Optional.of(cdqavLicensesHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.CDQAVLicensesSection getCDQAVLicensesSpec() {
        return cdqavSpec;
    }

    public void setCDQAVLicensesSpec(ServerlessConfigSpecification.CDQAVLicensesSection cdqavLicensesSpec) {
        this.cdqavSpec = cdqavLicensesSpec;
    }
}
