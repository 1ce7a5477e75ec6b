package com.valmeto.runtime.common.application;

/**
 * A port an application listens on, and whether the cloud reaches it through a tunnel.
 */
public interface Listener {

	String getName();

	String getHost();

	int getPort();

	boolean usesTunnel();
}
