package com.valmeto.saas.common.util;

import java.util.Optional;

public class OsUtil {

	private OsUtil() {}

	/** True when this JVM runs as a 32-bit process. */
	public static boolean is32Bit() {
		String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return model.equals("32");
		}
		return !System.getProperty("os.arch", "").contains("64");
	}

	/** The environment variable, empty when it is not set. */
	public static Optional<String> getEnv(String name) {
		return Optional.ofNullable(System.getenv(name));
	}
}
