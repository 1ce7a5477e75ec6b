package com.valmeto.runtime.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {

	private static final Logger LOG = LoggerFactory.getLogger(NetworkUtil.class);

	private NetworkUtil() {}

	/** This machine's host name, or defaultName when it can't be found. */
	public static String getHostName(String defaultName) {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			LOG.warn("Cannot find the host name", e);
			return defaultName;
		}
	}

	/** The host name without its domain ("build7.example.com" gives "build7"). */
	public static String getHostNameWithoutRootDomain(String defaultName) {
		String name = getHostName(defaultName);
		int dot = name.indexOf('.');
		return dot > 0 && !name.matches("[0-9.]+") ? name.substring(0, dot) : name;
	}

	/** Formats a hardware address as 00-1A-2B-3C-4D-5E. */
	static String formatMacAddress(byte[] mac) {
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** True when one of this machine's network interfaces has that hardware address. */
	public static boolean checkIfMacAddressRelatedToDevice(String macAddress) {
		if (macAddress == null || macAddress.trim().isEmpty()) {
			return false;
		}
		String wanted = macAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && formatMacAddress(mac).replace("-", "").equals(wanted)) {
					return true;
				}
			}
		} catch (SocketException e) {
			LOG.warn("Cannot list the network interfaces", e);
		}
		return false;
	}
}
