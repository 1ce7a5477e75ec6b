package com.valmeto.saas.common.log;

/**
 * Reads the tags that a log event carries in its MDC "tags" entry: a comma separated list.
 */
public class LogHelper {

	/** Whether the comma separated list tags holds tag (each compared without surrounding blanks). */
	public static boolean hasTag(String tags, String tag) {
		if (tags == null || tag == null) {
			return false;
		}
		for (String t : tags.split(",")) {
			if (t.trim().equals(tag.trim())) {
				return true;
			}
		}
		return false;
	}
}
