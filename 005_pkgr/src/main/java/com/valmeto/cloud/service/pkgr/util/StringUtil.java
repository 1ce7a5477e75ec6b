package com.valmeto.cloud.service.pkgr.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Two nulls are equal; a null never equals a string.
	 */
	public static boolean equalsCaseInsensitive(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
