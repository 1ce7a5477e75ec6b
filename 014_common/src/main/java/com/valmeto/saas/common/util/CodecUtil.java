/*
 * Decodes encoded strings by applying a caller-chosen function. The two factories build UTF-8
 * URLDecoder functions: one falls back to only turning %2F into / when decoding throws, the other
 * rethrows as RuntimeException.
 */
package com.valmeto.saas.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public class CodecUtil {
	public static String decode(final String encodedString, final Function<String, String> decoderFunction) {
		return decoderFunction.apply(encodedString);
	}
	
	public static String decodeForwardSlashes(final String encodedString) {
		if(null != encodedString)
		{
			// Case-sensitive, so "a%2Fb" becomes "a/b" but "%2f" is left as is.
			return encodedString.replaceAll("%2F", "/");
		}
		return encodedString;
	}
	
	public static Function<String, String> urlDecodeWithReplaceForWardSlashesFallback() {
		return (encodedString) -> {
			String decodedString;
			try {
				decodedString = URLDecoder.decode(encodedString, StandardCharsets.UTF_8.name());
			} catch (final Exception e) {
				// Reached for malformed escapes such as "%zz".
				decodedString = decodeForwardSlashes(encodedString);
			}
			
			return decodedString;
		};		
	}
	
	public static Function<String, String> urlDecode() {
		return (encodedString) -> {
			try {
				return URLDecoder.decode(encodedString, StandardCharsets.UTF_8.name());
			} catch (final Exception e) {
				// Only the input text is kept in the message; the original exception is not
				// attached as the cause.
				throw new RuntimeException("Failed to decode the String: " + encodedString);
			}
		};
	}
}
