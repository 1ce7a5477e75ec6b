/*
 * Result of certificate generation for one application, holding either the device keystore and
 * truststore passwords or an exception. The two-argument constructor records a failure with
 * empty-string passwords. The three-argument one records a success with a null error, so callers
 * can test getError() against null.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import com.valmeto.runtime.common.application.Application;

public class CertificateGenerationResponse {
    final Application application;
    final Exception error;
    private String keyStorePasswordDevice;
    private String trustStorePasswordDevice;

    public CertificateGenerationResponse(Application application, Exception e) {
        this(application, "", "", e);
    }

    public CertificateGenerationResponse(Application app,
                                         String keyStorePasswordDevice,
                                         String trustStorePasswordDevice){
        this( app, keyStorePasswordDevice, trustStorePasswordDevice , null);
    }

    /**
     * Both shorter constructors delegate here, and it is the only place where the fields are
     * assigned.
     */
    public CertificateGenerationResponse(Application application, String keyStorePasswordDevice, String trustStorePasswordDevice,Exception e) {
        this.application = application;
        this.keyStorePasswordDevice = keyStorePasswordDevice;
        this.trustStorePasswordDevice = trustStorePasswordDevice;
        this.error = e;
    }

    public Application getApplication() {
        return application;
    }

    public Exception getError() {
        return error;
    }

    public String getKeyStorePasswordDevice() {
        return this.keyStorePasswordDevice;
    }

    public String getTrustStorePasswordDevice() {
        return this.trustStorePasswordDevice;
    }
}
