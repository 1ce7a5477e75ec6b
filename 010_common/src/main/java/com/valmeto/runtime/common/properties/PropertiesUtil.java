package com.valmeto.runtime.common.properties;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class PropertiesUtil {

	private PropertiesUtil() {}

	/**
	 * Loads a properties file whose values may hold Windows paths: each backslash is read as
	 * itself, not as an escape, so C:\dir\new stays C:\dir\new.
	 */
	public static void loadPropertiesWithBackslash(String path, Properties properties) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
		properties.load(new StringReader(text.replace("\\", "\\\\")));
	}
}
