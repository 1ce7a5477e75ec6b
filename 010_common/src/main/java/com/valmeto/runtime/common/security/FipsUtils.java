package com.valmeto.runtime.common.security;

import java.security.Provider;
import java.security.Security;

public class FipsUtils {

	private FipsUtils() {}

	/** True when the JVM's first security provider is a FIPS one (its name says FIPS). */
	public static boolean isFips() {
		Provider[] providers = Security.getProviders();
		return providers.length > 0 && providers[0].getName().toUpperCase().contains("FIPS");
	}
}
