/*
 * Bundles what a certificate generator needs for one application: a base name, a destination
 * directory, and the keystore and truststore passwords. All five arguments are stored unchanged in
 * final fields. The two passwords are adjacent String parameters, so swapping them at a call site
 * still compiles.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import com.valmeto.runtime.common.application.Application;

import java.nio.file.Path;

public class CertificateGenerationRequest {

    final Application application;
    final String baseName;
    final Path destDir;
    final String keystorePassword;
    final String truststorePassword;

    public CertificateGenerationRequest(Application application,
                                        String baseName,
                                        Path destDir,
                                        String keystorePassword,
                                        String truststorePassword) {
        this.application = application;
        this.baseName = baseName;
        this.destDir = destDir;
        this.keystorePassword = keystorePassword;
        this.truststorePassword = truststorePassword;
    }


    public Application getApplication() {
        return application;
    }

    public String getBaseName() {
        return baseName;
    }

    public Path getDestDir() {
        return destDir;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public String getTruststorePassword() {
        return truststorePassword;
    }
}
