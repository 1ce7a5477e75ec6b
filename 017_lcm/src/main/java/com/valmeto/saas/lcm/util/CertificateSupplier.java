/*
 * Supplies certificates by copying prepared keystore and PEM files from a fixed source directory
 * instead of generating them. It reads the keystore and truststore passwords from a properties
 * object. The directory and the properties are fixed at construction and shared by every call.
 */
package com.valmeto.saas.lcm.util;

import com.valmeto.runtime.common.agent.KubernetesAgentApplicationCertificateGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateSupplier implements KubernetesAgentApplicationCertificateGenerator {
    public CertificateSupplier(String certSourceDirectory,Properties prop)
    {
        certDir = certSourceDirectory;
        certificateProp = prop;
    }

    final static Logger LOG = LoggerFactory.getLogger(CertificateSupplier.class);
    String certDir;
    Properties certificateProp;
    @Override
    public void generateKeyAndCertificate(String baseName, Path destPath, String keystorePassword, String truststorePassword) throws IOException, Exception {
        LOG.info(String.format("generateKeyAndCertificate: baseName: %s ", baseName));
        // Copies each regular file whose name ends in jks or pem into destPath, overwriting files
        // of the same name. The test has no dot, so only the suffix matters, and subdirectories
        // are not searched. The base name and passwords are not used in the copy.
        File[] files = new File(certDir).listFiles();
        for(File f:files)
        {
            LOG.info(String.format("Processing File: %s ",f.getName()));
            if (f.isFile() && (f.getName().endsWith("jks") || f.getName().endsWith("pem") ) ) {
                LOG.info(String.format("Copy File: %s to destPath: %s ",f.getName(),destPath.toString()));
                try {
                    Path dp =  new File(destPath.toFile(), f.getName()).toPath();
                    Files.copy(f.toPath(), dp, StandardCopyOption.REPLACE_EXISTING);
                }
                catch (IOException ioex)
                {
                    LOG.error(String.format("Error while copying File: %s to destination: %s",f.getName(),destPath.toString()),ioex);
                    // Rethrowing ends the loop, so files copied before the failure stay in
                    // destPath and later files are skipped.
                    throw ioex;
                }
            }
        }
    }

    @Override
    public String provideKeyStorePassword() {
        // Properties.getProperty returns null when this key is absent; the same applies to the
        // truststore key below.
        return certificateProp.getProperty("AgentCoreLight.cert.keystorePassword");
    }

    @Override
    public String provideTrustStorePassword() {
        return certificateProp.getProperty("AgentCoreLight.cert.truststorePassword");
    }
}
