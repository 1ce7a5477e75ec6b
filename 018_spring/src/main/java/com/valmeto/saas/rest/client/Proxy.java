package com.valmeto.saas.rest.client;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Proxy that a client's requests go through, with its credentials. The default is taken from the
 * system properties http.proxyHost, http.proxyPort (80 when missing or not a number), http.proxyUser
 * and http.proxyPassword; with no host set it is NO_PROXY.
 */
public final class Proxy {

	public static final Proxy NO_PROXY = new Proxy(null, -1, null, null);

	private final String host;
	private final int port;
	private final String userName;
	private final String password;

	public Proxy(String host, int port, String userName, String password) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public static Proxy getDefault() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.isEmpty()) {
			return NO_PROXY;
		}
		int port = NumberUtils.toInt(System.getProperty("http.proxyPort"), 80);
		return new Proxy(host, port, System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword", ""));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

}
