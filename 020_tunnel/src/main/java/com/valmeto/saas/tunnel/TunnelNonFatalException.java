package com.valmeto.saas.tunnel;

import com.valmeto.cloud.common.tunnel.TunnelIOException;

/**
 * An exception signalling a non-fatal error in the tunnel.
 *
 */
public class TunnelNonFatalException extends TunnelIOException
{
    /**
     * Shares its TunnelIOException base with TunnelFatalException; only the type differs.
     */
    public TunnelNonFatalException(String message) {
        super(message);
    }
}
