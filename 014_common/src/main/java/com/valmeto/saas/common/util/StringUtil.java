package com.valmeto.saas.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static String EMPTY_STRING = "";
    public static String DUMMY_OBJECT = "Dummy_Object";
    
    // characters with a special meaning in XPath expressions
    private static final char[] XPATH_METACHARS = {
        '"',
        '\'',
        '/',
        '@',
        '=',
        '*',
        '[',
        ']',
        '(',
        ')',
     };
    
    public static String join(Collection<String> list, String joiner){
		StringBuilder sb = new StringBuilder();
		if(list!=null && !list.isEmpty()){
			boolean isFirst = true;
			for(String s : list){
				if(isFirst)isFirst=false;
				else sb.append(joiner);
				sb.append(s);
			}
		}
		return sb.toString();
	} 

	
	public static boolean isValueChanged(String oldValue, String newValue){
		if(oldValue == null) return newValue != null;
		else return !oldValue.equals(newValue);
	}
	
	public static String prepareSQLString(String query, int size){
		StringBuilder sb = new StringBuilder(query);
		ArrayList<String> str = new ArrayList<String>(size);
		for(int i=0; i < size; i++){
			str.add("?");
		}
		sb.append("(");
		sb.append(new StringBuilder(StringUtil.join(str, ",")));
		sb.append(")");
		return sb.toString();
	}
	
	public static String prepareSQLForInClause(String query, String token, int size){
		String marks = "?";
		for(int i=0; i < size - 1; i++){
			marks = marks + ",?";
		}
		query = query.replaceAll(token,marks);
		return query;
	}
	
	public static void substituteSQL(PreparedStatement stmt, int startIndex, List<String> list) throws SQLException{
		int i = startIndex;
		for(int j=0; j < list.size(); j++) {
			stmt.setString(i++, list.get(j));
		}
	}
	
	public static String clean (String str) {
		if (str == null){
			return null;
		}
		return str.replaceAll("\\s+", " ");
	}
	
	public static List<String> toList (String delimitedStr, String delimiter) {
		
		List<String> result = new ArrayList<String>();
		
		if (delimitedStr != null) {
			String[] valuesArr = delimitedStr.split(delimiter);
			for (String value : valuesArr){
				value = value.trim();
				if (!value.isEmpty()){
					result.add(value);
				}
			}
		}
		return result; 

	}
	
	public static String escapeSQLSpecialCharacters (String str) {
		if (str == null){
			return null;
		}
		String result = StringUtils.replace(str, "'", "''");
		//SQL Special characters % -- used to match zero or more characters, _ -- used to match one character
		result = result.replaceAll("%", "\\\\%");
		result = result.replaceAll("_", "\\\\_");
		return result;
	}
	
	public static String sanitizeJSON(String malformedString) {
		return malformedString.replaceAll("[\\p{Zl}\\p{Zp}]", "");
	}

	public static boolean isNullOrEmpty(String s){
		return s == null || s.isEmpty();
	}
	
	public static boolean isNullOrEmptyTrim(String s){
		return (s == null || s.trim().isEmpty());
	}
	
	public static int stringToInt ( String valueStr, int defaultValue) {
		
		int value = defaultValue;
		
		if (!isNullOrEmpty(valueStr)){
			try {
				value = Integer.parseInt(valueStr);
			}
			catch (NumberFormatException e) {
				
			}
		}
		
		return value;
		
	}
	public static int stringToInt ( String valueStr, String defaultValue) {
		if (!isNullOrEmpty(valueStr)){
			try {
				return Integer.parseInt(valueStr);
			}
			catch (NumberFormatException e) {
			}
		}
		
		// if stringToInt(value, default) fails, this line will fail also
		return Integer.parseInt(defaultValue);
		
	}
	
	public static long stringToLong ( String valueStr, long defaultValue) {
		
		long value = defaultValue;
		
		if (!isNullOrEmpty(valueStr)){
			try {
				value = Long.parseLong(valueStr);
			}
			catch (NumberFormatException e) {
				
			}
		}
		
		return value;
		
	}
	
	public static long stringToLong ( String valueStr, String defaultValue) {
		if (!isNullOrEmpty(valueStr)){
			try {
				return Long.parseLong(valueStr);
			}
			catch (NumberFormatException e) {
			}
		}
		
		// if stringToLong(value, default) fails, the following line will fail also
		return Long.parseLong(defaultValue);
	}
	
	public static double stringToDouble ( String valueStr, double defaultValue) {
		
		double value = defaultValue;
		
		if (!isNullOrEmpty(valueStr)){
			try {
				value = Double.parseDouble(valueStr);
			}
			catch (NumberFormatException e) {
				
			}
		}
		
		return value;
		
	}
	
	public static boolean stringToBoolean ( String valueStr, boolean defaultValue) {
		
		boolean value = defaultValue;
		
		if (!isNullOrEmpty(valueStr)){
			value = Boolean.parseBoolean(valueStr);
		}
		
		return value;
		
	}

  /**
   * Treats letters, letter numbers, other numbers and non-spacing marks as letters.
   * 
   * @param ch
   * @return true if ch is considered a letter
   */
  public static boolean isLetter(char ch) {
    return Character.isLetter(ch) || Character.getType(ch) == Character.LETTER_NUMBER || Character.getType(ch) == Character.OTHER_NUMBER
        || Character.getType(ch) == Character.NON_SPACING_MARK;
  }
  
  public static boolean isLetter(int ch) {
	    return Character.isLetter(ch) || Character.getType(ch) == Character.LETTER_NUMBER || Character.getType(ch) == Character.OTHER_NUMBER
	        || Character.getType(ch) == Character.NON_SPACING_MARK;
	  }

  public static boolean isMark(int ch) {
	  return Character.getType(ch) == Character.NON_SPACING_MARK || Character.getType(ch) == Character.COMBINING_SPACING_MARK;
  }
	
  @Deprecated
  public static boolean isLetterOrDigit(char ch) {
	return isLetter(ch) || Character.isDigit(ch);
  }
  
  public static boolean isLetterOrDigit(int ch) {
	  return isLetter(ch) || Character.isDigit(ch);
}
  
  public static boolean isPeriod(char ch) {
	  return (ch == '.' || ch == 0x3002);
  }
  
  public static boolean isComma(char ch) {
	  return (ch == ',' || ch ==  0x3001 /*ideographic comma*/);
  }
  
  public static boolean equals(String s1, String s2) {
	  
	  if (s1 == s2) {
		  return true;
	  }
	  
	  if (s1 != null && s2 != null) {
		  return s1.equals(s2);
	  }
	  
	  return false;
  }
  
  public static boolean equalsIgnoreCaseSpaces(String s1, String s2) {
	  if (s1 == null) {
	      return ((s2 == null) || (s2.trim().isEmpty()));
      }
      else if (s2 == null) {
	      return false;
      }
	  else {
		  return s1.trim().equalsIgnoreCase(s2.trim());
	  }
  }
  
  /**
   * assumes that each part of both versions are numeric
   * compares elements from left to right
   * if all compared elements are equal, then the longer version is considered dominant
   * i.e. 1.0.0 > 1.0 > 1
   * @param v1
   * @param v2
   * @return 1 if v1 > v2, 0 if v1 == v2, -1 if v1 < v2
   */
  public static int compareVersions(String v1, String v2) {
	  String[] s1 = v1.split("\\.");
	  String[] s2 = v2.split("\\.");
	  
	  int elementsToCompare = Math.min(s1.length, s2.length);
	  // for each element in v1, compare with respective element v2
	  for (int i = 0; i < elementsToCompare; i ++) {
		  int i1 = Integer.parseInt(s1[i]);
		  int i2 = Integer.parseInt(s2[i]);
		  if (i1 < i2) {
			  return -1;
		  }
		  else if (i1 > i2) {
			  return 1;
		  }
	  }
	  
	  return Integer.signum(s1.length-s2.length);
  }
  
  /**
   * @param list A list of version strings
   * @return String equal to value/term of highest version in list
   */
  public static String getHighestVersion(Collection<String> list) {
	  if (list == null ||list.size() == 0){
         throw new IllegalArgumentException("Invalid argument given for list");
      }
      return Collections.max(list, new Comparator<String>() {
          public int compare(String x, String y) {
              return StringUtil.compareVersions(x, y);
          }
      });
      
  }
  
  /**
   * @param instanceVersion - the instance version of the app, parts separated by '.'
   * @return the App Spec version, which is the instance version without its last two parts
   */ 
  public static String getAppSpecVersion(String instanceVersion) {
	  String[] splitVersion = instanceVersion.split("\\.");
	  StringBuffer s = new StringBuffer();
	  // Exclude the last two parts via -2
	  for (int i=0; i<splitVersion.length-2; i++) {
		  // Don't add a . to the end
		  if (i != 0) {
			  s.append('.');
		  }
		  s.append(splitVersion[i]);
	  }
	  return s.toString();
  }
  
  public static List<String> plainStringTokenizer(String strCsv, String token) {
  	if (strCsv == null){
  		return Collections.emptyList();
  	}
  	return Arrays.asList(strCsv.split(token));
  }
  
  /**
   * For a String csv = "a1,b1,c1,d1", it returns List {"a1","b1","c1","d1"}
   * @param strCsv
   * @return List
   */
  public static List<String> csvToList(String strCsv){
	  return plainStringTokenizer(strCsv, ",");
  }
  
  
  
  /**
   * For a String csv = "a1,b1,c1,d1", it returns Set {"a1","b1","c1","d1"}
   * @param strCsv
   * @return Set
   */
  public static Set<String> csvToSet(String strCsv){
	  if (strCsv == null){
  		return Collections.emptySet();
  	}
	  return new HashSet<String>(plainStringTokenizer(strCsv, ","));
  }
  
  /**
   * For a String csv = "a1,b1,c1,d1", it returns List {"a1","b1","c1","d1"}
   * Returns an empty list if the input is null or empty after trimming.
   * @param strCsv
   * @return List
   */
  public static List<String> csvToListCheckNullOrEmptyAndTrim(String strCsv){
	  if (strCsv == null){
  		return Collections.emptyList();
  	}
	  strCsv = strCsv.trim();
	  return strCsv.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(strCsv.split(","));
  }
  
  /**
   * This method ensures that the output String has only valid XML unicode characters as specified by the
   * XML 1.0 standard. For reference, please see
   * <a href="http://www.w3.org/TR/2000/REC-xml-20001006#charsets">the standard</a>. This method will
   * return an empty String if the input is null or empty.
   *
   * @param in The String whose non-valid characters we want to replace.
   * 
   * For example, if the input is san\u0011diego, the invalid unicode character \u0011 is replaced
   * by its hex code between markers, and we will have the valid result san?0x11?diego.
   * @return The in String, with non-valid characters replaced.
   */
	public static String stripInValidXMLCharacters(String in) {
	    StringBuilder out = new StringBuilder();
	    int current;
	
	    if (in == null || ("".equals(in))) return "";
	    for (int i = 0; i < in.length(); i += Character.charCount(current)) {
	        current = in.codePointAt(i); 
	        if ((current == 0x9) || 
	            (current == 0xA) || 
	            (current == 0xD) || 
	            ((current >= 0x20) && (current <= 0xD7FF)) || 
	            ((current >= 0xE000) && (current <= 0xFFFD)) || 
	            ((current >= 0x10000) && (current <= 0x10FFFF)))
	            out.appendCodePoint(current);
	        else
	            out.append(INVALID_XML_UNICODE_CHAR_MARKER).append("0x").append(Integer.toHexString(current)).append(INVALID_XML_UNICODE_CHAR_MARKER);
	    }
	    return out.toString();
	}

	private final static char INVALID_XML_UNICODE_CHAR_MARKER = '?';
	
	/**
	 * 
	 * This will check if the given string only has valid XML unicode characters.Please see stripInValidXMLCharacters for details
	 */
	public static boolean isValidXmlStr(String in){
	    int current;
	
	    if (in == null || ("".equals(in))) return true;
	    for (int i = 0; i < in.length(); i += Character.charCount(current)) {
	        current = in.codePointAt(i); 
	        if ((current == 0x9) || 
	            (current == 0xA) || 
	            (current == 0xD) || 
	            ((current >= 0x20) && (current <= 0xD7FF)) || 
	            ((current >= 0xE000) && (current <= 0xFFFD)) || 
	            ((current >= 0x10000) && (current <= 0x10FFFF)))
	        	continue;
	        else
	            return false;
	    }
	    //valid
	    return true;
	}
	
	public static String urlEncode(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public static String removeFirstAndLastChars(String originalString, int numOfChars) {
        String trimmedString = originalString.trim();
        if (trimmedString.length() <= (2 * numOfChars)) {
            return "";
        } else {
            return trimmedString.substring(numOfChars, trimmedString.length() - numOfChars);
        }
    }
	
	public static boolean notNullOrEmptyTrim(String str){
		return !isNullOrEmptyTrim(str);
	}
	
	public static String getEmptyIfNull(String str){
		return str == null ? "" : str;
	}
	
	public static boolean equalsIgnoreSpaces(String s1, String s2) {
		if(s1 == null || s2 == null){
			return false;
		}
		s1 = s1.replaceAll("\\s+","");
		s2 = s2.replaceAll("\\s+","");
		if(s1.equalsIgnoreCase(s2)){
			return true;
		} else {
	    	return false;
	    }
	}
	
	public static List<String> tokenize(String input) {
        return input != null && !input.trim().isEmpty()
                ? Arrays.stream(input.split(",")).map(String::trim).collect(Collectors.toList())
                : Collections.<String>emptyList();
    }
	
	/**
	 * Removes first or/and last character from given String when it matches with given character
	 * @param value
	 * 			value to be trimmed
	 * @param c
	 * 			character to be removed
	 * @return String
	 * 			String without the matching first or/and last character
	 */
	public static String trimLeadingOrEndingCharacters(String value, char c) {
        int len = value.length();
        if (len > 0){
        	int start = value.charAt(0) == c ? 1 : 0;
        	int end = len > 1 && value.charAt(len-1) == c ? len-1 : len;
        	return value.substring(start, end);
        }
        return value;
    }
	
	/**
	 * Tests a string for XPath meta characters
	 * @param text
	 * 		text to be tested against XPath metas
	 * @return
	 * 		true if supplied text contains an XPath meta character,
	 * 		false if it does not
	 */
	public static boolean containsXpathMetachars(String text) {
		for (char meta : XPATH_METACHARS ) {
			if (text.indexOf(meta) != -1)
				return true;
		}
		return false;
	}
	
	public static Stream<String> lines(String sUrl) throws Exception{
	    
	    URL url = new URL(sUrl);
	    BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()));
	    return r.lines().onClose(() -> {
	        try {
	            r.close();
	        } catch (IOException e) {
	            throw new UncheckedIOException(e);
	        }
	    });
	}
	
	public static String cleanParameterName(String paramName){
		return trimLeadingOrEndingCharacters(paramName, '$');
	}
}
