package com.valmeto.saas.common.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CodePageUtil {
	private static Map<String, String> codePageCharsetNameMap = new HashMap<String, String>();
	static {
		// MS1252 is looked up through the windows-1252 name rather than by its own name.
		codePageCharsetNameMap.put("MS1252", "windows-1252");
	}
	
	public static Charset codePageToCharset(String codePage) {
		String charsetName = codePageCharsetNameMap.get(codePage);
		if (charsetName == null) {
			// Charset.forName throws for unknown or illegal names, and for null.
			return Charset.forName(codePage);
		} else {
			return Charset.forName(charsetName);
		}
	}
}
