/*
 * Abstract base for a tunnel whose lifecycle state is open, closed or error, and whose changes can
 * be watched through Observable. A new instance starts open. Subclasses supply open, close, close
 * with a sequence number and setBroken, and the state and errMsg fields are left for them to set.
 * isOpen and isBroken read state while holding the instance lock, so writers should take the same
 * lock. The configuration is static, so one setConfig call changes it for every tunnel.
 */
package com.valmeto.cloud.common.tunnel;

import java.io.IOException;
import java.util.Observable;

import org.apache.hc.core5.http.ParseException;

public abstract class Tunnel extends Observable {

    public enum State {
        open, closed, error
    }


    protected static TunnelConfig config = null;
    protected State state;
    protected String errMsg = null;
    protected long timeout = 300000; //300 secs
    protected final TunnelContext tunnelContext;

    protected Tunnel(TunnelContext tunnelContext) {
        state = State.open;
        this.tunnelContext = tunnelContext;
    }


    public abstract void open() throws IOException, ParseException;

    public abstract void close() throws IOException;

    public abstract void close(long seq) throws IOException;

    public abstract void setBroken(String msg, long seq);

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public final boolean isOpen() {
        synchronized (this) {
            return state == State.open;
        }
    }

    public final boolean isBroken() {
        synchronized (this) {
            return state == State.error;
        }
    }

    public static TunnelConfig getConfig() {
        return config;
    }

    public static void setConfig(TunnelConfig config) {
        Tunnel.config = config;
    }

    public final String getBrokenErrMsg() {
        return errMsg;
    }



    public TunnelContext getTunnelContext() {
        return tunnelContext;
    }

}
