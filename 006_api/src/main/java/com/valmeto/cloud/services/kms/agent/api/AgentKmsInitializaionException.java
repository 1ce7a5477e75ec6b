/*
 * Unchecked exception thrown while the client builds its RMI connection, so constructors can fail
 * without declaring it.
 */
package com.valmeto.cloud.services.kms.agent.api;

public class AgentKmsInitializaionException extends RuntimeException {
    private static final long serialVersionUID = -2242801399034648216L;

    public AgentKmsInitializaionException(String message) {
        super(message);
    }

    public AgentKmsInitializaionException(String message, Throwable th) {
        super(message, th);
    }
}
