package com.valmeto.saas.common.util;

import com.valmeto.saas.common.time.Timezone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.EmailValidator;

/**
 * Utility class to validate objects and properties of objects.
 */
public class ValidationUtil {

  /**
   * Only the "soap" path segment is matched case-insensitively. The host must end in one of the
   * two force.com domains, and the endpoint must be "u" or "c".
   */
  private static final String SF_SERVER_URL_PATTERN = "https://[^/?]+\\.(sales|visual\\.)force\\.com/services/(S|s)(O|o)(A|a)(P|p)/(u|c)/.*";
  
  /**
   * Used with find(), so only the final label is tested. Any suffix not listed fails.
   */
  private static final String EMAIL_ADDRESS_ENDINGS_PATTERN = "\\.(com|uk|in|au|ca|net|mx|edu|gov|nz|org|nl|no|us|hk|ru|za|de|il|be|biz|eu|br|pl|ie|cc|ch|la|ex|ae|ro)$";

	/**
	 * Check to see if a string is empty.
	 *
	 * @param name String to check.
	 * @return True if name is null or blank.
	 */
	public static boolean isEmpty(String name) {
		// Whitespace-only input counts as empty here, unlike cNull.
		return name == null || name.trim().length() == 0;
	}

  /**
   * Check to see if a string is null(empty).
   *
   * @param s String to check.
   * @return s if s is not null(empty), null otherwise.
   */
  public static String cNull(String s) {
    return (s == null || s.length() == 0 ? null : s);
  }

  public static String cNegNull(String s) {
    // "-1" is treated the same as unset.
    return (s == null || s.length() == 0 || ("-1".equals(s)) ? null : s);
  }

  /**
   * Check to see if a string is trimmed null(empty).
   *
   * @param s String to check.
   * @return s if s is not null(empty), null otherwise.
   */
  public static String cTNull(String s) {
    return (s == null || s.trim().length() == 0 ? null : s);
  }

  public static boolean isValidSystemName(String s) {
    if (isEmpty(s)) {
      return false;
    }
    char[] arr = s.toCharArray();
    for (char c : arr) {
      // Characters are checked one UTF-16 unit at a time, so letters outside the Basic
      // Multilingual Plane are rejected.
      if (!(StringUtil.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '+' || StringUtil.isPeriod(c) || StringUtil.isComma(c))) {
        return false;
      }
    }
    return true;
  }

	public static boolean validPCPortName(String s) {
		// name characters are not restricted
		return true;
	}

  public static boolean isValidPhone(String s) {
    if (s == null || s.length() == 0) {
      return false;
    }
    int dlen = 0;
    char[] arr = s.toCharArray();
    for (char c : arr) {
      if (c >= '0' && c <= '9') {
        dlen++;
      } else if (!(c == '(' || c == ')' || c == '-' || c == '+' || c == ' ' || c == '.')) {
        return false;
      }
    }
    // At least 10 digits are required, with no upper limit. "+1 (555) 123-4567" has 11 digits.
    return dlen >= 10;
  }

  /**
   * Check if the email is valid or not
   *
   * @param s String to check.
   * @return True if email is valid otherwise False
   */
  public static boolean isValidEmail(String s) {
    if (s == null || s.length() == 0) {
      return false;
    }
    
    return EmailValidator.getInstance().isValid(s);
  }

  public static boolean isValidACHRoutingNumber(String s) {
    // Only the length and the digits are checked.
    return (s != null && s.length() == 9 && s.matches("[0-9]*"));
  }

  /**
   * Check if it is a valid email list separated by ',' or not
   *
   * @param s String to check.
   * @return True if email is valid otherwise False
   */
  public static boolean isValidEmailList(String s) {
    if (s == null || s.length() == 0) {
      return true;
    }

    int lastIndex = -1;
    char[] chars = s.toCharArray();

    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == ',') {
        String email = s.substring(lastIndex + 1, i).trim();
        if (email.length() == 0 || !isValidEmail(email)) {
          return false;
        }
        lastIndex = i;
      }
    }

    if (lastIndex == -1) {
      return isValidEmail(s);
    }
    // the entry after the last separator must be valid too
    String lastEmail = s.substring(lastIndex + 1).trim();
    return lastEmail.length() != 0 && isValidEmail(lastEmail);
  }
  
  public static boolean isValidDbTable(String s) {
    if (s == null || s.trim().length() == 0) {
      return true;
    }

    char[] chars = s.toCharArray();

    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      // The first character must be a letter. Digits and '_' are allowed only after it, so "t_1"
      // passes and "_t" or "1t" fail. Blank input is valid.
      if (!StringUtil.isLetter(c) && (!(Character.isDigit(c) || c == '_') || (i == 0))) {
        return false;
      }
    }

    return true;
  }

  public static boolean isValidDir(String s) {
    if (s == null || s.trim().length() == 0) {
      return false;
    }
    char[] chars = s.toCharArray();

    for (char c : chars) {
      // Only ASCII letters are accepted, unlike isValidSystemName.
      if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
        (c >= '0' && c <= '9') || c == '/' || c == '\\' || c == '~' || c == '_' || c == ' ' || c == ':' || c == '-')) {
        return false;
      }
    }
    return true;
  }

  public static boolean isValidIPAddress(String s) {
    if (s == null || s.trim().length() == 0) {
      return false;
    }

    // The full pattern is tried case-insensitively first, and the IPv4 pattern is the fallback.
    // Both are compiled on every call.
    Pattern pattern = Pattern.compile(IPAddressUtil.IP_ADDRESS_PATTERN, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(s);
    boolean result = matcher.matches();

    if (!result) {

      //For IPV4
      pattern = Pattern.compile(IPAddressUtil.IP_ADDRESS_V4_PATTERN);
      matcher = pattern.matcher(s);
      result = matcher.matches();
    }

    return result;
  }
  
  public static boolean isValidIPRange(String startIP, String endIP){
	  int[] startIPValues = IPAddressUtil.convertIPAddrToIntArray(startIP);
	  int[] endIPValues = IPAddressUtil.convertIPAddrToIntArray(endIP);
	  // compare the eight address groups from the most significant one
	  for (int i = 0; i < 8; i++) {
        if (startIPValues[i] > endIPValues[i]) {
        	return false;
        } else if (startIPValues[i] < endIPValues[i]) {
        	return true;
        }
	  }
	  // Equal start and end addresses form a valid range.
	  return true;
  }
  
  public static boolean isValidFileName(String fileName) {
	if(fileName == null){
		// Null and empty names are valid.
		return true;
	}
	if(fileName.contains("<") || fileName.contains(">") || fileName.contains("\"") || 
		fileName.contains(":") || fileName.contains("/") || fileName.contains("?") ||
		fileName.contains("*") || fileName.contains("|") || fileName.contains("\\")){
			return false;
		}else{
			return true;
		}	
  }

  public static boolean isValidTimeZoneId(String timeZoneId) {
    if (timeZoneId != null) {
      String[] timeZoneIds = Timezone.getTimezoneIds();
      for (String timeZoneId1 : timeZoneIds) {
        if (timeZoneId.equals(timeZoneId1)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isValidUrl(String url) {
    // Only http and https are accepted.
    return (url != null && url.matches("^http[s]?://[-a-zA-Z0-9_.:]+[-a-zA-Z0-9_:@&?=+,.!/~*'%$]*$"));
  }

  public static boolean isValidSfServerUrl(String url) {
    return (url != null && !url.trim().isEmpty() && url.matches(SF_SERVER_URL_PATTERN));
  }
  
  public static boolean isValidEmailAddressSuffix(String emailAddress) {
	  if (emailAddress == null || emailAddress.trim().length() == 0) {
		return false;
	}
	    
	  Pattern p = Pattern.compile(EMAIL_ADDRESS_ENDINGS_PATTERN);
	  Matcher m = p.matcher(emailAddress);
	  
	  return m.find();
  }
  
  public static boolean validPositiveLong(String longValueString) {
	  try {
		  // Zero, negative values and null all return false.
		  return Long.parseLong(longValueString) > 0;
	  } catch (NumberFormatException nfe) {
		  return false;
	  }
  }
  
  public static boolean validInt(String intValueString) {
	  try {
		  // A leading '+' or '-' is accepted.
		  Integer.parseInt(intValueString);
		  return true;
	  } catch (NumberFormatException nfe) {
		  return false;
	  }
  }
  
}
