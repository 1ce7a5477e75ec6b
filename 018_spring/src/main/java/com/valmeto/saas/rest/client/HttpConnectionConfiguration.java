package com.valmeto.saas.rest.client;

/**
 * Timeouts (milliseconds) and pool sizes of the HTTP client behind a RestTemplate.
 * defaultConfiguration is what a builder starts with; setDefaultConnectionConfiguration replaces
 * it for the builders made afterwards.
 */
public class HttpConnectionConfiguration {

	public static HttpConnectionConfiguration defaultConfiguration = new HttpConnectionConfiguration(30000L, 60000L, true);

	private final long connectionTimeout;
	private final long socketTimeout;
	private final boolean keepAlive;

	public HttpConnectionConfiguration(long connectionTimeout, long socketTimeout, boolean keepAlive) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		this.keepAlive = keepAlive;
	}

	public static void setDefaultConnectionConfiguration(long connectionTimeout, long socketTimeout) {
		defaultConfiguration = new HttpConnectionConfiguration(connectionTimeout, socketTimeout, true);
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public long getSocketTimeout() {
		return socketTimeout;
	}

	/** How long a request waits for a pooled connection: the connection timeout. */
	public long getConnectionManagerTimeout() {
		return connectionTimeout;
	}

	public int getMaxTotalConnections() {
		return 100;
	}

	public int getMaxConnectionsPerHost() {
		return 20;
	}

	public boolean validateHostName() {
		return true;
	}

	public long getKeepAlivetimeout() {
		return 30000L;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

}
