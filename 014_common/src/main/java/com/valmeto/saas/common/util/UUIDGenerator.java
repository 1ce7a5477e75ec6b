package com.valmeto.saas.common.util;

import java.util.UUID;

/**
 * Generates random ids, such as correlation ids.
 */
public class UUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
