/*
 * Checked exception for a failed decryption, declared by the remote decrypt method and passed
 * through by the client.
 */
package com.valmeto.cloud.services.kms.agent.api;

public class AgentKmsDecryptionException extends Exception {
    private static final long serialVersionUID = -4314423102073456750L;

    public AgentKmsDecryptionException(String message) {
        super(message);
    }

    public AgentKmsDecryptionException(String message, Throwable th) {
        super(message, th);
    }
}
