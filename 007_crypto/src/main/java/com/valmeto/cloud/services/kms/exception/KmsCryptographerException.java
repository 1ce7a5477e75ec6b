package com.valmeto.cloud.services.kms.exception;

/**
 * Failure of a KmsCryptographer request: bad input, a refused record or an error of the KMS service.
 */
public class KmsCryptographerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KmsCryptographerException(String message) {
        super(message);
    }

    public KmsCryptographerException(String message, Throwable cause) {
        super(message, cause);
    }
}
