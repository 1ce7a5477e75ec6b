package com.valmeto.saas.infaagent.packages;

/**
 * A package descriptor does not have the element structure it should.
 */
public class DomException extends Exception {

    private static final long serialVersionUID = 1L;

    public DomException(String message) {
        super(message);
    }
}
