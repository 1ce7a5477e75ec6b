package com.valmeto.saas.tunnel.client;

/**
 * Interface implemented by tunnel clients
 */
public interface TunnelClient {
    /**
     * Retrieve the tunnel timeout
     * @return timeout
     */
    long getTunnelTimeout();
}
