package com.valmeto.saas.common.search;

import java.util.regex.Pattern;

/**
 * Turns the text a user searches for into a regular expression that a whole value must match.
 */
public class ObjectSearchHelper {

	/**
	 * A value matches when it contains the text, ignoring case; no text (null or blank) matches
	 * every value.
	 */
	public static String getCaseInsensitiveRegexFromString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return "(?s).*";
		}
		return "(?isu).*" + Pattern.quote(text.trim()) + ".*";
	}
}
