/*
 * An IOException subtype that carries only a message and no cause.
 */
package com.valmeto.cloud.common.tunnel;

import java.io.IOException;

public class ClosedTunnelException extends IOException {

    public ClosedTunnelException(String message) {
        super(message);
    }
}
