package com.valmeto.saas.infaagent.packages;

/**
 * A package could not be read or laid out into an application folder.
 */
public class AgentPackageException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgentPackageException(String message) {
        super(message);
    }

    public AgentPackageException(String message, Throwable cause) {
        super(message, cause);
    }
}
