package com.valmeto.saas.common.util;

/**
 * Patterns of IPv4 and IPv6 addresses, and the eight 16-bit groups of an address, which order
 * addresses of either kind (an IPv4 address counts as the IPv4-mapped IPv6 address ::ffff:a.b.c.d).
 */
public class IPAddressUtil {

	private static final String V4_OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
	private static final String V4 = "(" + V4_OCTET + "\\.){3}" + V4_OCTET;
	private static final String G = "[0-9a-f]{1,4}";

	/** An IPv4 address in dotted decimal form. */
	public static final String IP_ADDRESS_V4_PATTERN = "^" + V4 + "$";

	/** An IPv6 address, full or with "::", possibly ending in an IPv4 address; match it ignoring case. */
	public static final String IP_ADDRESS_PATTERN = "^("
			+ "(" + G + ":){7}" + G
			+ "|(" + G + ":){1,7}:"
			+ "|(" + G + ":){1,6}:" + G
			+ "|(" + G + ":){1,5}(:" + G + "){1,2}"
			+ "|(" + G + ":){1,4}(:" + G + "){1,3}"
			+ "|(" + G + ":){1,3}(:" + G + "){1,4}"
			+ "|(" + G + ":){1,2}(:" + G + "){1,5}"
			+ "|" + G + ":(:" + G + "){1,6}"
			+ "|:((:" + G + "){1,7}|:)"
			+ "|(" + G + ":){6}" + V4
			+ "|(" + G + "(:" + G + "){0,4})?::(" + G + ":){0,4}" + V4
			+ ")$";

	/**
	 * The eight 16-bit groups of an IPv6 address, or of the IPv4-mapped form of an IPv4 address,
	 * most significant first.
	 */
	public static int[] convertIPAddrToIntArray(String ipAddress) {
		String s = ipAddress.trim();
		if (s.indexOf(':') < 0) {
			s = "::ffff:" + s;
		}
		int last = s.lastIndexOf(':');
		String tail = s.substring(last + 1);
		if (tail.indexOf('.') >= 0) {
			String[] o = tail.split("\\.");
			s = s.substring(0, last + 1)
					+ Integer.toHexString(Integer.parseInt(o[0]) * 256 + Integer.parseInt(o[1])) + ":"
					+ Integer.toHexString(Integer.parseInt(o[2]) * 256 + Integer.parseInt(o[3]));
		}
		int[] groups = new int[8];
		int gap = s.indexOf("::");
		String[] head = groups(gap < 0 ? s : s.substring(0, gap));
		String[] rest = gap < 0 ? new String[0] : groups(s.substring(gap + 2));
		for (int i = 0; i < head.length; i++) {
			groups[i] = Integer.parseInt(head[i], 16);
		}
		for (int i = 0; i < rest.length; i++) {
			groups[8 - rest.length + i] = Integer.parseInt(rest[i], 16);
		}
		return groups;
	}

	private static String[] groups(String part) {
		return part.isEmpty() ? new String[0] : part.split(":");
	}
}
