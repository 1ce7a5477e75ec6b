package com.valmeto.saas.infaagent.appscommon;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.common.agent.AgentProxyProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * HTTP helpers of the agent: the process-wide proxy, error texts of cloud answers, and plain URL
 * checks and downloads.
 */
public final class HttpUtils {

	private static final Logger LOG = LoggerFactory.getLogger(HttpUtils.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private HttpUtils() {
	}

	/**
	 * Makes the proxy of proxy.ini the one of every connection of this process, through the
	 * http(s).proxyHost/proxyPort/nonProxyHosts system properties (which the REST clients and
	 * URL connections follow); a user and password go to http.proxyUser/http.proxyPassword and to
	 * the default Authenticator. Without host or port no proxy is used.
	 */
	public static void setProxy(AgentProxyProperties proxyProperties) {
		final String host = proxyProperties.getProperty(AgentProxyProperties.PROXY_HOST, "").trim();
		final String port = proxyProperties.getProperty(AgentProxyProperties.PROXY_PORT, "").trim();
		final String user = proxyProperties.getProperty(AgentProxyProperties.PROXY_USERNAME, "");
		final String password = proxyProperties.getProperty(AgentProxyProperties.PROXY_PASSWORD, "");
		for (String key : new String[] { "http.proxyHost", "https.proxyHost", "http.proxyPort", "https.proxyPort",
				"http.nonProxyHosts", "http.proxyUser", "http.proxyPassword" }) {
			System.clearProperty(key);
		}
		if (host.isEmpty() || port.isEmpty()) {
			return;
		}
		LOG.info("Using proxy {}:{}", host, port);
		System.setProperty("http.proxyHost", host);
		System.setProperty("https.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", proxyProperties.getProperty(AgentProxyProperties.NON_PROXY_HOSTS,
				AgentProxyProperties.DEFAULT_NON_PROXY_HOST_LIST));
		if (!user.isEmpty()) {
			System.setProperty("http.proxyUser", user);
			System.setProperty("http.proxyPassword", password);
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
				}
			});
		}
	}

	/** The "message" of a JSON error body, else the exception's own message. */
	public static String getMessageFromHttpResponse(HttpStatusCodeException e) {
		final List<String> messages = messagesOf(e);
		return messages.isEmpty() ? e.getMessage() : messages.get(0);
	}

	/** The innermost "message" of a JSON error body (e.g. of a detail), else the exception's own message. */
	public static String getMostSpecificErrorFromHttpResponse(HttpClientErrorException e) {
		final List<String> messages = messagesOf(e);
		return messages.isEmpty() ? e.getMessage() : messages.get(messages.size() - 1);
	}

	private static List<String> messagesOf(HttpStatusCodeException e) {
		try {
			final JsonNode body = MAPPER.readTree(e.getResponseBodyAsString());
			return body == null ? List.of() : body.findValuesAsText("message");
		} catch (IOException notJson) {
			return List.of();
		}
	}

	/** Whether the URL answers below 400 within timeout ms, to a HEAD request when headerOnly, else a GET. */
	public static boolean isURLAvailable(String url, boolean headerOnly, int timeout) {
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(headerOnly ? "HEAD" : "GET");
			final int status = connection.getResponseCode();
			connection.disconnect();
			return status < 400;
		} catch (IOException e) {
			LOG.debug("{} is not available: {}", url, e.getMessage());
			return false;
		}
	}

	/** Saves what the URL answers to destFilePath, replacing the file; an error status is an IOException. */
	public static void downloadFile(String url, String destFilePath) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			final int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Download of " + url + " failed with HTTP status " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, Paths.get(destFilePath), StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			connection.disconnect();
		}
	}

}
