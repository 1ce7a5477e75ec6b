package com.valmeto.saas.common.time;

import java.util.TimeZone;

/**
 * The time zones the product accepts: the ids the Java runtime knows.
 */
public class Timezone {

	public static String[] getTimezoneIds() {
		return TimeZone.getAvailableIDs();
	}
}
