package com.valmeto.runtime.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the agent's network id, the hardware address of the network interface it reaches the
 * network through, as InfaAgent.NetworkID into agent_nwid.dat in the conf folder, where
 * DeviceEncryption reads it as part of the device key.
 */
public class AgentIdUtil {

	private static final Logger LOG = LoggerFactory.getLogger(AgentIdUtil.class);

	static final String NWID_FILE = "agent_nwid.dat";
	static final String NETWORK_ID = "InfaAgent.NetworkID";
	private static final int PROXY_CONNECT_TIMEOUT = 5000;

	private AgentIdUtil() {}

	/** Without a proxy: the interface of this host's own address, else the first one in use. */
	public static void generateAgentNetworkID(String confDir) {
		String mac = null;
		try {
			mac = macOf(NetworkInterface.getByInetAddress(InetAddress.getLocalHost()));
		} catch (IOException e) {
			LOG.warn("Cannot find the interface of the host address", e);
		}
		if (mac == null) {
			mac = firstMacInUse();
		}
		write(confDir, mac);
	}

	/**
	 * Through a proxy: the interface a connection to the proxy leaves by. The credentials are not
	 * needed to open that connection. When the proxy can't be reached, as without a proxy.
	 */
	public static void generateAgentNetworkID(String confDir, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
		String mac = null;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(proxyHost, proxyPort), PROXY_CONNECT_TIMEOUT);
			mac = macOf(NetworkInterface.getByInetAddress(socket.getLocalAddress()));
		} catch (IOException | IllegalArgumentException e) {
			LOG.warn("Cannot reach the proxy {}:{} to find the network id: {}", proxyHost, proxyPort, e.getMessage());
		}
		if (mac == null) {
			generateAgentNetworkID(confDir);
		} else {
			write(confDir, mac);
		}
	}

	private static String macOf(NetworkInterface ni) throws SocketException {
		byte[] mac = ni == null ? null : ni.getHardwareAddress();
		return mac == null || mac.length == 0 ? null : NetworkUtil.formatMacAddress(mac);
	}

	private static String firstMacInUse() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					String mac = macOf(ni);
					if (mac != null) {
						return mac;
					}
				}
			}
		} catch (SocketException e) {
			LOG.warn("Cannot list the network interfaces", e);
		}
		return null;
	}

	/** Keeps the file's other entries; writes nothing when no address was found. */
	private static void write(String confDir, String mac) {
		if (mac == null) {
			LOG.warn("No network interface with a hardware address found; network id not written");
			return;
		}
		File file = new File(confDir, NWID_FILE);
		Properties props = new Properties();
		try {
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				}
			}
			props.setProperty(NETWORK_ID, mac);
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, null);
			}
		} catch (IOException e) {
			LOG.warn("Cannot write the network id to " + file, e);
		}
	}
}
