/*
 * Imports one certificate into the agent JRE's cacerts keystore by running keytool as a child
 * process. The constructor fixes the certificate directory from the shared agent properties.
 * configure builds the keytool argument list through getCommand, starts it in the JRE bin
 * directory, drains its merged output and maps the exit status to a boolean. Failures are logged
 * and returned as false rather than thrown.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.ssl;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCertHandler extends AbstractConfigHandler
{
    private Logger logger = LoggerFactory.getLogger(ImportCertHandler.class);
    private final String certificatePath;
    ServerlessConfigSpecification.ImportCerts importCerts;


    public ImportCertHandler(ServerlessConfigSpecification.ImportCerts importCerts)
    {
        this.importCerts = importCerts;
        certificatePath = ServerlessUserAgentConfigProperties.getInstance().getAgentCertificatePath();
    }


    @Override
    public boolean configure() throws ConfigHandlerException
    {
        try
        {

            // Having nothing to import counts as success, so a missing or invalid ImportCerts
            // section does not fail the caller.
            if (importCerts == null || !importCerts.isValid())
            {
                return true;
            }

            String processDir = ServerlessUserAgentConfigProperties.getInstance().getAgentJdkJreBin();
            logger.info("Process dir:" + processDir);
            try
            {
                ProcessBuilder processBuilder = new ProcessBuilder(getCommand(importCerts.getAlias(), importCerts.getCertName())).directory(new File(processDir));
                // Stderr is merged into stdout so that one read captures keytool's error text as
                // well and only one stream has to be drained.
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                String result;
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream())))
                {
                    // The output is read to the end before waitFor, because a child that fills its
                    // output pipe can block until that pipe is read.
                    result = IOUtils.toString(bufferedReader);
                }
                logger.info(result);
                int exitCode = process.waitFor();
                // Any non-zero status is logged with the certificate name and reported as false;
                // only zero counts as success.
                if (exitCode != 0)
                {
                    logger.error("ImportCerts keytool exited with status " + exitCode + ":" + importCerts.getCertName());
                    return false;
                }
                return true;
            } catch (Exception ex)
            {
                logger.error("ImportCerts failed:" + importCerts.getCertName(), ex);
                return false;
            }

        } catch (Exception ex)
        {

            logger.error("ImportCerts failed:" + importCerts.getCertName(), ex);
            System.out.println(ex.getMessage());
            return false;
        }
    }

    // keytool is run directly with separate arguments so config values never reach a shell
    private List<String> getCommand(String alias, String certName)
    {
        // For example, a certificate path of /opt/agent/certs and a cert name of root.pem give
        // /opt/agent/certs/root.pem where the separator is a slash.
        String certificateWithPath = certificatePath + File.separator + certName;
        String keyStore = ServerlessUserAgentConfigProperties.getInstance().getInfaAgentJdkJreLibSecurityCacertsPath();
        // String.valueOf turns a null alias or keystore path into the text null instead of failing
        // here.
        List<String> command = Arrays.asList("./keytool", "-import", "-noprompt", "-alias", String.valueOf(alias),
                "-file", certificateWithPath, "-keystore", String.valueOf(keyStore), "-storepass", "changeit");
        logger.info("ImportCert command:" + String.join(" ", command));
        return command;
    }

}
