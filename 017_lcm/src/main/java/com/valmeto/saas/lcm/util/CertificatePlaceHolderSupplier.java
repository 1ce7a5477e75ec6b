/*
 * Certificate generator that produces nothing: generateKeyAndCertificate only logs the destination
 * path and ignores the base name and both passwords, so callers receive no key or certificate
 * files.
 */
package com.valmeto.saas.lcm.util;

import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificatePlaceHolderSupplier implements AgentApplicationCertificateGenerator {
    final static Logger LOG = LoggerFactory.getLogger(CertificatePlaceHolderSupplier.class);

    @Override
    public void generateKeyAndCertificate(String baseName, Path destPath, String keystorePassword, String truststorePassword) throws IOException, Exception {
        LOG.info("Certificate-Generate-Step; destPath:" + destPath);
    }
}
