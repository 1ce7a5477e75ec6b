/*
 * Applies an SSL section in two steps: it copies a certificate file into the agent certificate
 * directory, then imports it into the JRE keystore through ImportCertHandler. The nested Builder
 * wires both sub-handlers. It yields an empty Optional when the SSL spec, its file-copy part or
 * its import part is null. configure reads the event shared through AbstractConfigHandler to
 * decide whether the copy step runs at all.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.ssl;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ICopyHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.apache.log4j.Logger;

public class SSLHandler extends AbstractConfigHandler
{
    private Logger        logger = Logger.getLogger("SSLHandler");
    private ServerlessConfigSpecification.SSL ssl;
    /**
     * Both handler fields stay null until their setters run, so the setters must be called before
     * configure, as Builder.build does.
     */
    private Optional<ICopyHandler>            fileCopyHandler;
    private Optional<ImportCertHandler> importCertHandler;

    public static class Builder
    {
        public Optional<SSLHandler> build(ServerlessConfigSpecification.SSL ssl)
        {
            if(ssl != null && ssl.getFileCopy() != null && ssl.getImportCerts() != null )
            {
                SSLHandler sslHandler = new SSLHandler(ssl);
                sslHandler.setFileCopyHandler(Optional.of(CopyHandlerProvider.createFileCopyHandler()));
                sslHandler.setImportCertHandler(Optional.of( new ImportCertHandler(ssl.getImportCerts()) ));
                return Optional.of(sslHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder()
    {
        return new Builder();
    }

    public SSLHandler(ServerlessConfigSpecification.SSL ssl)
    {
        this.ssl = ssl;
    }

    public Optional<ICopyHandler> getFileCopyHandler()
    {
        return fileCopyHandler;
    }

    public void setFileCopyHandler(Optional<ICopyHandler> fileCopyHandler)
    {
        this.fileCopyHandler = fileCopyHandler;
    }

    public Optional<ImportCertHandler> getImportCertHandler()
    {
        return importCertHandler;
    }

    public void setImportCertHandler(Optional<ImportCertHandler> importCertHandler)
    {
        this.importCertHandler = importCertHandler;
    }

    @Override
    public boolean configure() throws ConfigHandlerException
    {
        logger.info("SSL Handler executed ");

        // Under the CONFIGURE_K8 event the copy step is skipped, and only the import result is
        // returned.
        if(AbstractConfigHandler.configevent == ConfigEvent.CONFIGURE_K8)
        {
            logger.info("SSL Handler executed for CONFIGURE event");
            return executeImportCerts();
        }

        boolean isFilecopied = executeFileCopy();
        boolean isCertImported = false;
        // The import is attempted only after a successful copy, so a failed copy yields false
        // without touching the keystore.
        if(isFilecopied)
        {
            isCertImported = executeImportCerts();
        }

        // True only when both steps succeeded; for example, copy true and import false gives
        // false.
        return isFilecopied && isCertImported;

    }

    private boolean executeFileCopy()
    {
        String targetCertsPath =  ServerlessUserAgentConfigProperties.getInstance().getAgentCertificatePath();
        // A missing copy handler, or a missing or invalid file-copy spec, returns false, which
        // makes configure fail outside the CONFIGURE_K8 path.
        if(fileCopyHandler.isPresent() && ssl.getFileCopy() != null && ssl.getFileCopy().isValid())
        {
            // The copy handler gets its source key and target directory set immediately before it
            // runs.
            fileCopyHandler.get().setKey(ssl.getFileCopy().getSourcePath());
            fileCopyHandler.get().setTargetPath(targetCertsPath);
            try
            {
                logger.info("Copy cert:" + ssl.getFileCopy().getSourcePath());
                return fileCopyHandler.get().configure();
            }
            catch (ConfigHandlerException ex)
            {
                logger.error("Error in file copy:" + ssl.getFileCopy().getSourcePath());
                logger.error(ex);
                return false;
            }
        }
        return false;
    }

    private boolean executeImportCerts()
    {
        // ImportCertHandler treats missing or invalid import settings as success, but this guard
        // returns false for them before that handler is reached.
        if(importCertHandler.isPresent() && ssl.getImportCerts() != null && ssl.getImportCerts().isValid())
        {
            try
            {
                logger.info("Importing cert:" + ssl.getImportCerts().getCertName());
                // keytool rewrites the whole cacerts, so the imports into it run one at a time.
                synchronized (ImportCertHandler.class)
                {
                    // The lock is the class object, so imports started from separate SSLHandler
                    // instances in the same JVM also wait for each other.
                    return importCertHandler.get().configure();
                }
            }
            catch (ConfigHandlerException ex)
            {
                logger.error("Import cert failed" + ssl.getImportCerts().getCertName());
                logger.error(ex);
                return false;
            }
        }
        return false;
    }
}
