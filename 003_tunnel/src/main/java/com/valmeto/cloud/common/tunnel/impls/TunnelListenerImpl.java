package com.valmeto.cloud.common.tunnel.impls;

import com.valmeto.cloud.common.tunnel.TunnelListener;

/**
 * An application listener reached through a tunnel: its name, and the host and port the agent
 * connects to for each channel the cloud opens.
 */
public class TunnelListenerImpl implements TunnelListener {
    private final String name;
    private final String host;
    private final int port;

    public TunnelListenerImpl(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "TunnelListenerImpl [name=" + name + ", host=" + host + ", port=" + port + "]";
    }
}
