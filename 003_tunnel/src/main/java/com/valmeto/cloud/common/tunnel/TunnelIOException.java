/*
 * An IOException subtype with no-argument, message and message-with-cause constructors, each
 * passed straight to IOException.
 */
package com.valmeto.cloud.common.tunnel;

import java.io.IOException;

public class TunnelIOException extends IOException {

    public TunnelIOException() {
    }

    public TunnelIOException(String s) {
        super(s);
    }

    public TunnelIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
