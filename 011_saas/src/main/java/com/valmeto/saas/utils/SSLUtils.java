/*
 * Switches HTTPS client checks off for the whole process: disableSSLCertificateChecks installs, as
 * JVM-wide HttpsURLConnection defaults, a TLS context whose trust manager accepts every chain and
 * a host name verifier that accepts every name.
 */
package com.valmeto.saas.utils;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the command-line tools.
 */
public class SSLUtils {

    /**
     * Insecure mode (-k): every later HttpsURLConnection of this process trusts any certificate and
     * any host name.
     */
    public static void disableSSLCertificateChecks() {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array: no issuers are named for client certificates.
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }
        } };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        } catch (GeneralSecurityException e) {
            // A missing TLS algorithm or a failed init ends up here before either default is set,
            // so the defaults stay as they were.
            throw new RuntimeException("Cannot disable TLS certificate checks", e);
        }
    }
}
