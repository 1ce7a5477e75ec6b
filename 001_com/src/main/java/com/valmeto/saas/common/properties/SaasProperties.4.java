/*
 * Holds the shared saas.properties object and helpers that turn raw property values into sets, URL
 * arrays, file paths and a filtered Properties copy. Values are read through getValue and split by
 * getArray. dinit releases the reloading properties and clears the shared instance.
 */
package com.valmeto.saas.common.properties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public final class SaasProperties {
	private static final Logger LOG = Logger
			.getLogger(SaasProperties.class);
	/**
	 * Declared volatile so that other threads see the null written by dinit.
	 */
	private volatile static SaasProperties INSTANCE = null;

	private Set<String> parsePkgrEnabledOrgIds(Properties props, String pkgrEnabledOrgids,
												Set<String> defaultValue) {
		// The raw value is lowercased before splitting, so the returned IDs are all lower case.
		String[] pkgrEnabledOrgIdsArr = getArray(
				getValue(props, pkgrEnabledOrgids, "").toLowerCase());
		// A missing or empty value returns the caller's defaultValue object itself, not a copy.
		if (pkgrEnabledOrgIdsArr == null || pkgrEnabledOrgIdsArr.length == 0) {
			return defaultValue;
		}
		return new HashSet<String>(Arrays.asList(pkgrEnabledOrgIdsArr));
	}

	private static Set<String> parseExcludedProperties(Properties props, String repoAuditLogExcludedCategories,
												Set<String> defaultValue) {
		// Unlike the org ID parser, the category names keep their case.
		String[] excludedCategoriesArr = getArray(getValue(props, repoAuditLogExcludedCategories, ""));
		if (excludedCategoriesArr == null || excludedCategoriesArr.length == 0) {
			return defaultValue;
		}
		return new HashSet<String>(Arrays.asList(excludedCategoriesArr));
	}

	private Properties getLoggingClientPropertiesAsProperty(Properties props) {
		Properties loggingCP = new Properties();
		for (Map.Entry<Object, Object> i : props.entrySet()) {
			if (i.getKey() instanceof String) {
				String key = (String) i.getKey();
				if (key.startsWith("logging.client")) {
					// A key containing "password" or "ssl" in any case is masked only in the log
					// line, and the copied property keeps its real value.
					boolean isSecurity = key.toLowerCase().contains("password") ||
							key.toLowerCase().contains("ssl");
					String valLog = isSecurity ? "***" : "" + i.getValue();
					LOG.info("Logging Client Property:" + i.getKey() + "=" + valLog);
					loggingCP.setProperty((String) i.getKey(), "" + i.getValue());
				}
			}
		}
		return loggingCP;
	}

	private String[] getHostPortArray(String nodesStr, String defaultPort, String defaultProtocol) {
		// Eg: If defaultProtocol=https, defaultPort=443 then the result it will
		// looks like: {"https://hostname1:443", "https://hostname2:443"});
		String[] nodes = getArray(nodesStr);
		List<String> hostPorts = new ArrayList<String>();
		for (String node : nodes) {
			hostPorts.add(defaultProtocol + "://" + node + (!node.contains(":") ? ":" + defaultPort : ""));
		}
		return hostPorts.toArray(new String[0]);
	}

	private static String replaceParameters(String reference, String catalinaBase) {
		if (reference != null) {
			// Only the literal ${catalina.base} token is replaced, and a null reference is
			// returned unchanged.
			reference = reference.replace("${catalina.base}", catalinaBase);
		}

		return reference;
	}

	private static String convertToFile(File baseDir, String propValue) throws IOException {
		File file = new File(propValue);
		// A relative path is resolved against baseDir, and getCanonicalPath can throw IOException.
		if (baseDir != null && !file.isAbsolute()) {
			file = new File(baseDir, propValue);
		}
		return file.getCanonicalPath();
	}

	// Releases the reloading properties and drops the shared instance
	public static void dinit() {
		// This needs a live instance, because INSTANCE is dereferenced before it is cleared.
		INSTANCE.reloadingProperties.dinit();
		INSTANCE = null;
    	LOG.info("destroyed saas.properties successfully");
	}
}
