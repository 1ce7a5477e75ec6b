package com.valmeto.saas.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	
	private static final char INVALID_XML_UNICODE_CHAR_MARKER = '?';

	/**
	 * Returns "" for a null or empty collection. The joiner goes only between elements, so [a, b,
	 * c] with "," gives "a,b,c". A null element is appended as "null".
	 */
	public static String join(Collection<String> list, String joiner) {
		StringBuilder sb = new StringBuilder();
		if(list != null && !list.isEmpty()) {
			boolean isFirst = true;
			for (String s : list) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(joiner);
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Two nulls count as unchanged, but null against "" counts as a change.
	 */
	public static boolean isValueChanged(String oldValue, String newValue) {
		if (oldValue == null) {
			return newValue != null;
		}
		return !oldValue.equals(newValue);
	}

	/**
	 * Appends one placeholder per value, e.g. size 3 gives query + "(?,?,?)". Size 0 gives "()".
	 * Bind the values with substituteSQL, starting at the index of the first placeholder.
	 */
	public static String prepareSQLString(String query, int size) {
		StringBuilder sb = new StringBuilder(query);
		ArrayList<String> prepareSQLString = new ArrayList<String>(size);
		for(int i=0;i<size;i++) {
			prepareSQLString.add("?");
		}
		sb.append("(");
		sb.append(new StringBuilder(join(prepareSQLString, ",")));
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * JDBC parameter indexes start at 1. list element j is bound to startIndex + j.
	 */
	public static void substituteSQL(PreparedStatement stmt, int startIndex,
			List<String> list) throws SQLException {
		for (int i = startIndex, j = 0; j < list.size(); j++, i++) {
			stmt.setString(i, list.get(j));
		}
	}
	
	public static String clean(String str) {
	    // Each run of whitespace, including tabs and newlines, becomes one space. Leading and
	    // trailing runs are collapsed but not trimmed.
	    return str == null ? null : str.replaceAll("\\s+", " ");
	}
	
	public static List<String> toList(String delimitedStr, String delimiter) {
		List<String> result = new ArrayList<String>();
		if (delimitedStr != null) {
			// delimiter is a regular expression, so "." or "|" must be escaped. Entries are
			// trimmed and blank ones dropped: "a, ,b" gives [a, b].
			String[] valuesArr = delimitedStr.split(delimiter);
			for (String value : valuesArr) {
				value = value.trim();
				if (!value.isEmpty()) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * The method escapes special characters in SQL string.
	 * @param str String with special characters to be escaped
	 * @return String with special characters escaped
	 */
	public static String escapeSQLSpecialCharacters(String str) {
		if( str == null ) {
			return null;
		}

		// Quotes are doubled first. Then % and _ get a backslash so a LIKE pattern matches them
		// literally. In the regex replacement "\\\\%" yields one backslash followed by %.
		String result = StringUtils.replace(str, "'", "''");
		result = result.replaceAll("%", "\\\\%");
		result = result.replaceAll("_", "\\\\_");

		return result;
	}

	public static String sanitizeJSON(String malformedString) {
		/**
		 * "\p{Zl}" denotes char category "line separator" <br>
		 * "\p{Zp}" denotes char category "paragraph separator"
		 * All line and paragraph separators are removed
		 */
		return malformedString.replaceAll("[\\p{Zl}\\p{Zp}]", "");
	}

	/**
	 * 
	 * @param s input string
	 * @return true if s is null or empty ""
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Null, empty or unparsable input returns defaultValue. Surrounding spaces count as
	 * unparsable, because parseInt does not trim.
	 */
	public static int stringToInt(String valueStr, int defaultValue) {

		int value = defaultValue;

		if ( !isNullOrEmpty(valueStr) ) {
			try {
				value = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				// we do nothing and use default value
			}
		}

		return value;
	}
	
	public static int stringToInt(String valueStr, String defaultValue) {
		
		if ( !isNullOrEmpty(valueStr) ) {
			try {
				return Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				// we do nothing and use default value
			}
		}
		// The default is parsed too. An unparsable default throws NumberFormatException.
		return Integer.parseInt(defaultValue);
	}
	public static long stringToLong(String valueStr, long defaultValue) {
		long value = defaultValue;

		if ( !isNullOrEmpty(valueStr) ) {
			try {
				value = Long.parseLong(valueStr);
			} catch (NumberFormatException e) {
				// we do nothing and use default value
			}
		}
		return value;
	}
	
	public static long stringToLong(String valueStr, String defaultValue) {
		
		if ( !isNullOrEmpty(valueStr) ) {
			try {
				return Long.parseLong(valueStr);
			} catch (NumberFormatException e) {
				// we do nothing and use default value
			}
		}
		// As with stringToInt, an unparsable default throws NumberFormatException.
		return Long.parseLong(defaultValue);
	}

	public static boolean isLetter( char ch ) {
		// letter numbers, other numbers and non-spacing marks also count as letters
		return Character.isLetter( ch ) ||  
				Character.getType(ch) == Character.LETTER_NUMBER || Character.getType(ch) == Character.OTHER_NUMBER || Character.getType(ch) == Character.NON_SPACING_MARK;
	}

	/**
	 * Use this overload for code points. The char overload cannot see characters outside the Basic
	 * Multilingual Plane.
	 */
	public static boolean isLetter( int ch ) {
		// letter numbers, other numbers and non-spacing marks also count as letters
		return Character.isLetter( ch ) ||  
				Character.getType(ch) == Character.LETTER_NUMBER || Character.getType(ch) == Character.OTHER_NUMBER || Character.getType(ch) == Character.NON_SPACING_MARK;
	}
	
	@Deprecated
	public static boolean isLetterOrDigit( char ch ) {
		return isLetter(ch) || Character.isDigit( ch );
	}

	public static boolean isLetterOrDigit( int ch ) {
		return isLetter(ch) || Character.isDigit( ch );
	}

	public static boolean isPeriod( char ch ) {
		// U+3002 is the ideographic full stop. U+3001 below is the ideographic comma.
		return (ch == '.' || ch == '\u3002');
	}

	public static boolean isComma( char ch ) {
		return (ch == ',' || ch == '\u3001');
	}
	
	/**
	 * compare two String, null safe
	 */
	public static boolean equals(String s1, String s2) {
		if(s1 == s2) {
			return true;
		}
		if(s1 == null || s2 == null) {
			return false;
		}
		return s1.equals(s2);
	}
	
	/**
	 * compare two simple version number
	 */
	public static int compareVersions(String v1, String v2){
		// Components compare numerically, so "1.10" > "1.2". When the shared prefix is equal, the
		// longer version is higher, so "1.2.0" > "1.2". A non-numeric component throws
		// NumberFormatException.
		String[] parts1=v1.split("\\.");
		String[] parts2=v2.split("\\.");
		int elementsToCompare =Math.min(parts1.length,parts2.length);
		for(int i=0; i<elementsToCompare; i++){
			int value1=Integer.parseInt(parts1[i]);
			int value2=Integer.parseInt(parts2[i]);
			if(value1 < value2){
				return -1;
			}
			if(value1 > value2){
				return 1;
			}
		}
		return Integer.signum(parts1.length - parts2.length);
	}
	
	/**
	 * return highest simple version in the list. **assume v1.2.3 <v1.10.3 < v2.1.0.0
	 */
	public static String getHighestVersion(Collection<String> list){
		// A null or empty list throws. For equal maxima, any one of them may be returned.
		if(list==null || list.size()==0){
			throw new IllegalArgumentException("Invalid argument given for list");
		}
		return Collections.max(list, new Comparator<String>(){
			public int compare(String x,String y){
				return compareVersions(x,y);
			}
		});
	}
	
	public static List<String> plainStringTokenizer(String strCsv, String token) {
		
		if (strCsv == null) {
			return Collections.emptyList();
		}
		// token is a regular expression. String.split drops trailing empty strings but keeps inner
		// ones: "a,,b," gives [a, "", b]. The returned lists cannot grow.
		return Arrays.asList(strCsv.split(token));
		
	}
	
	public static List<String> csvToList(String strCsv) {
		
		return plainStringTokenizer(strCsv, ",");
		
	}
	
	/**
	 * Replaces each invalid XML character with a "?0x..?" marker holding its hex code.
	 */
	public static String stripInValidXMLCharacters(String in) {
		StringBuilder out = new StringBuilder();
		int current;
		// Null and empty input both give "".
		if (in == null || ("".equals(in))) return ""; 

		for (int i = 0; i < in.length(); i += Character.charCount(current)) {

			current = in.codePointAt(i); 
			if ((current == 0x9) ||
					(current == 0xA) ||
					(current == 0xD) ||
					((current >= 0x20) && (current <= 0xD7FF)) ||
					((current >= 0xE000) && (current <= 0xFFFD)) ||
					((current >= 0x10000) && (current <= 0x10FFFF))) {
				out.appendCodePoint(current);
			} 
			else {
				// For example, char 0x1 becomes "?0x1?". Valid characters are copied unchanged.
				out.append(INVALID_XML_UNICODE_CHAR_MARKER).append("0x").append(Integer.toHexString(current)).append(INVALID_XML_UNICODE_CHAR_MARKER);
			}
		}
		
		return out.toString();
	}
	
	public static boolean isValidXmlStr(String in) {
		int current;
		// Null and empty count as valid. The ranges here must stay the complement of those in
		// stripInValidXMLCharacters.
		if (in == null || ("".equals(in))) return true; 

		for (int i = 0; i < in.length(); i += Character.charCount(current)) {

			current = in.codePointAt(i); 
			if ((current != 0x9) &&
					(current != 0xA) &&
					(current != 0xD) &&
					((current < 0x20) || (current > 0xD7FF)) &&
					((current < 0xE000) || (current > 0xFFFD)) &&
					((current < 0x10000) || (current > 0x10FFFF))) {
				return false;
			} 
		}
		
		return true;
	}

	/**
	 * URL encode the given string using UTF-8 encoding
	 *
	 * @param value to be encoded
	 * @return encoded value
	 */
	public static String urlEncode(String value) {
		try {
			// Uses form encoding, so a space becomes "+".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 encoding is supported by all JREs
			throw new IllegalArgumentException(ex);
		}
	}
	
}
