package com.valmeto.runtime.common.agent;

import java.nio.file.Path;

/**
 * Makes an application's key and certificate and writes its key store and trust store into the
 * given folder.
 */
public interface AgentApplicationCertificateGenerator {

	void generateKeyAndCertificate(String baseName, Path destPath, String keystorePassword, String truststorePassword) throws Exception;
}
