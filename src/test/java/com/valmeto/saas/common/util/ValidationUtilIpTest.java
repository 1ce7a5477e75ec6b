/*
 * Checks ValidationUtil's IPv4 and IPv6 address parsing, the ordering of range bounds and the time
 * zone id check, each with accepted and refused inputs.
 */
package com.valmeto.saas.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidationUtilIpTest {

	@Test
	void ipAddressesAndRangesOfBothVersions() {
		assertTrue(ValidationUtil.isValidIPAddress("192.168.0.10"));
		assertTrue(ValidationUtil.isValidIPAddress("FE80::1:2"));
		assertTrue(ValidationUtil.isValidIPAddress("::ffff:10.0.0.1"));
		assertFalse(ValidationUtil.isValidIPAddress("256.1.1.1"));
		// Two :: compressions make the address ambiguous, so it is refused.
		assertFalse(ValidationUtil.isValidIPAddress("1::2::3"));

		assertTrue(ValidationUtil.isValidIPRange("10.0.0.9", "10.0.1.0"));
		// A start above the end is refused.
		assertFalse(ValidationUtil.isValidIPRange("10.0.1.0", "10.0.0.255"));
		// ff is below 1:0 as numbers though not as text, so bounds are compared by value after
		// expanding ::.
		assertTrue(ValidationUtil.isValidIPRange("2001:db8::ff", "2001:db8::1:0"));
		// 2001:db8:0:1:: is larger than 2001:db8::ffff, so this start lies after the end.
		assertFalse(ValidationUtil.isValidIPRange("2001:db8:0:1::", "2001:db8::ffff"));
		// an IPv4 address is the IPv4-mapped IPv6 address
		assertTrue(ValidationUtil.isValidIPRange("::ffff:10.0.0.1", "10.0.0.2"));
		assertTrue(ValidationUtil.isValidTimeZoneId("Europe/Paris"));
		assertFalse(ValidationUtil.isValidTimeZoneId("Mars/Olympus"));
	}
}
