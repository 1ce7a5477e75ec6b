package com.valmeto.saas.tunnel;

import com.valmeto.cloud.common.tunnel.TunnelIOException;

/**
 * An exception signalling a fatal error in the tunnel.
 *
 */
public class TunnelFatalException extends TunnelIOException {
    /**
     * Only a message is carried; no cause or status is attached here.
     */
    public TunnelFatalException(String message) {
        super(message);
    }
}
