/*
 * Checked IOException subtype wrapping RMI transport failures from client decrypt calls, so
 * IOException handlers also catch it.
 */
package com.valmeto.cloud.services.kms.agent.api;

import java.io.IOException;

public class AgentKmsNetworkException extends IOException {
    private static final long serialVersionUID = 1733517479883022662L;

    public AgentKmsNetworkException(String message) {
        super(message);
    }

    public AgentKmsNetworkException(String message, Throwable th) {
        super(message, th);
    }
}
