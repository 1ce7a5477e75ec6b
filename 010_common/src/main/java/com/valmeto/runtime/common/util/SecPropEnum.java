package com.valmeto.runtime.common.util;

/**
 * The device properties that make up the device key. UUID is always part of it.
 */
public enum SecPropEnum {
	OS_TYPE,
	OS_ARC,
	HOSTNAME,
	HWD_MAC_ADDR,
	UUID
}
