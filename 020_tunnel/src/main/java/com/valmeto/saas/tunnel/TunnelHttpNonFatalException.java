package com.valmeto.saas.tunnel;

/**
 * An exception signalling an http error occurred. Carries the response body.
 *
 */
public class TunnelHttpNonFatalException extends TunnelNonFatalException
{
    private final String responseBody;

    public TunnelHttpNonFatalException(int status, String statusMessage, String responseBody)
    {
        super("HTTP error occurred: " + status + " " + statusMessage + ".");
        this.responseBody = responseBody;
    }

    /**
     * The body stays out of getMessage and appears only here; a null body prints as "null".
     */
    public String getDetailedMessage() {
        return getMessage() + " Response body: " + responseBody;
    }
}
