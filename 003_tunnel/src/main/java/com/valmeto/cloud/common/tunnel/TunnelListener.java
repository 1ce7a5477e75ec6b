/*
 * Supplies the listener's name, host and port; tunnels send host and port as a "host:port" string
 * in OPEN messages.
 */
package com.valmeto.cloud.common.tunnel;

public interface TunnelListener {

	public abstract String getName();
	public abstract String getHost();
	public abstract int getPort();
}
