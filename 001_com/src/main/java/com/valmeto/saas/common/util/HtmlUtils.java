/*
 * Escapes, strips and trims strings for HTML, JavaScript, XML and JSON text, joins and splits
 * comma-separated lists, and builds unique names and table prefixes. Every method is static and
 * keeps no state between calls; the constant arrays are only read. Most methods hand a null or
 * empty input straight back. The escape routines that take a StringBuilder append to the caller's
 * buffer, so toJsArray can build its output with escapeJavaScript. getUniqueNameWithLimit starts
 * from getUniqueName's result and falls back to the recursive shrinkName when cutting the head is
 * not enough.
 */
package com.valmeto.saas.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HtmlUtils {

    private static final String DEFAULT_TABLE_PREFIX = "SF_";
    private static final String DEFAULT_TASK_NAME = "";

    /**
     * Read in step with HTML_ENCODED_STR: the character at index j is replaced by the string at
     * the same index, so both arrays must keep the same length and order.
     */
    private static final char[] HTML_ENCODE_CHARS = new char[] {
        '<', '>', '&', '\"', '\'' 
    };

    private static final String[] HTML_ENCODED_STR = new String[] {
        "&lt;", "&gt;", "&amp;", "&quot;", "&#39;" 
    };

    private static final char[] HTML_REMOVE_CHARS = new char[] {
        '<', '>', '&', '\"', '\'' 
    }; 

    /**
     * Character sets for htmlRemove2 and htmlRemoveToolkitChars; every character listed in a set
     * is deleted outright rather than encoded.
     */
    private static final char[] HTML_REMOVE_CHARS2 = new char[] {
        '<', '>', '\"' 
    };

    private static final char[] HTML_REMOVE_CHARS_TOOLKITATTRS = new char[] {
        '<', '>'
    };

    /*
     * Convert ' to \', " to &#34;, \ to \\ and line breaks to spaces
     */
    public static String jsEscapeInHtml(String str) {
        // A string that is empty or only whitespace is returned as given, so its line breaks are
        // not turned into spaces.
        if (str == null || str.trim().length() == 0) {
            return str;
        }

        char[] chars = str.toCharArray();
        StringBuilder b = new StringBuilder();
        for (char ch : chars) {
            if (ch == '\'') {
                // Example: it's becomes it\'s, and a double quote becomes the entity &#34; rather
                // than a backslash escape.
                b.append("\\\'");
            }
            else if (ch == '\"') {
                b.append("&#34;");
            }
            else if (ch == '\\') {
                b.append("\\\\");
            }
            else if (ch == '\n' || ch == '\r') {
                b.append(" ");
            }
            else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    /*
     * Convert " to \", \ to \\ and drop line breaks and tabs
     */
    public static void escapeJavaScript(StringBuilder buf, String str) {
        // Appends into the caller's buffer; a null buffer or an empty string appends nothing, and
        // single quotes pass through unescaped.
        if (buf == null || str == null || str.length() == 0) {
            return;
        }

        char[] chars = str.toCharArray();

        for (char ch : chars) {
            if (ch == '\n' || ch == '\t' || ch == '\r') {
                continue;
            }
            else if (ch == '\"') {
                buf.append("\\\"");
            }
            else if (ch == '\\') {
                buf.append("\\\\");
            }
            else {
                buf.append(ch);
            }
        }
    }
    
    public static String escapeJsonNodeValue(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        StringBuilder buf = new StringBuilder();
        char[] chars = str.toCharArray();

        // Only line feeds, carriage returns and tabs are removed; every other character, quotes
        // and backslashes included, is copied as it is.
        for (char ch : chars) {
            if (ch == '\n' || ch == '\t' || ch == '\r') {
                continue;
            }
            else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Returns the same buffer it was given, so calls can be chained; ampersands and backslashes
     * are copied without change.
     */
    public static StringBuilder htmlEscapeInJS(StringBuilder buf, String str) {
        if (buf == null || str == null || str.length() == 0) {
            return buf;
        }
        char[] chars = str.toCharArray();

        for (char ch : chars) {
            if (ch == '\n' || ch == '\t' || ch == '\r') {
                continue;
            }
            else if (ch == '\"') {
                buf.append("&quot;");
            }
            else if (ch == '\'') {
                buf.append("&#39;");
            }
            else if (ch == '<') {
                buf.append("&#60;");
            }
            else if (ch == '>') {
                buf.append("&#62;");
            }
            else {
                buf.append(ch);
            }
        }
        return buf;
    }

    public static void escapeForXml(StringBuilder buf, String str) {
        if (buf == null || str == null || str.length() == 0) {
            return;
        }

        char[] chars = str.toCharArray();

        for (char ch : chars) {
            switch (ch) {
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '&':
                buf.append("&amp;");
                break;
            case '\"':
                buf.append("&quot;");
                break;
            case '\'':
                // Writes "&#039;" where htmlEncode writes "&#39;"; both stand for the same
                // character.
                buf.append("&#039;");
                break;
            default:
                buf.append(ch);
                break;
            }
        }
    }

    public static String getAlphaNumeric(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        char[] chars = str.toCharArray();

        for (char ch : chars) {
            // Keeps only ASCII letters, digits, underscore, space and hyphen, so "a.b-c!" becomes
            // "ab-c"; accented letters are dropped.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_' || ch == ' ' || ch == '-') {
                b.append(ch);
            }
        }
        return b.toString();
    }

    public static String processUsername(String uname) {
        // Trims first, so a blank name becomes null before lowercasing, which uses the default
        // locale.
        uname = nullTrim(uname);
        return uname == null ? null : uname.toLowerCase();
    }

    public static String nullTrim(String str) {
        if (str == null) {
            return null;
        }

        str = str.trim();
        return str.length() == 0 ? null : str;
    }

    public static String trim(String str) {
        if (str == null) {
            return null;
        }

        return str.trim();
    }

    public static String nulled(String str) {
        return (str == null || str.length() == 0) ? null : str;
    }

    public static String shrink(String str, int maxLength) {
        // Takes three off the limit so the added "..." still fits: shrink("abcdefgh", 6) gives
        // "abc...", six characters; a limit below 3 gives a negative length and the string comes
        // back whole.
        return getShortStr(str, maxLength - 3);	// "..." 3 characters
    }

    public static String getShortStr(String str, int maxLength) {
        // A negative maxLength turns truncation off and returns the string unchanged.
        if (str == null || str.length() <= maxLength || maxLength < 0) {
            return str;
        }

        return str.substring(0, maxLength) + "...";
    }

    public static String cut(String str, int len) {
        if (str == null || len >= str.length()) {
            return str;
        }

        return str.substring(0, len);
    }

    public static String toCSL(String[] array) {
        return toCSL(array, -1);
    }

    public static String toCSL(String[] array, int max) {
        StringBuilder b = new StringBuilder();

        if (array != null) {
            // count holds how many non-null entries have been written, so null entries are skipped
            // without using up the max.
            for (int i = 0, count = 0; i < array.length; i++) {
                if (array[i] == null) {
                    continue;
                }

                // With max > 0, the ",..." marker is added only when a further non-null entry
                // exists: ["a", null, "b", "c"] with max 2 gives "a, b,...". A max of zero or less
                // joins every entry.
                if (max > 0 && count >= max) {
                    if (count >= max) {
                        b.append(",...");
                    }
                    break;
                }

                if (count > 0) {
                    b.append(", ");
                }

                b.append(array[i]);
                count++;
            }
        }

        return b.toString();
    }

    public static String toCSL(List<String> list) {
        return toCSL(list, -1);
    }

    public static String toCSL(List<String> list, int max) {
        StringBuilder b = new StringBuilder();

        if (list != null) {
            for (int i = 0, count = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    continue;
                }

                if (max > 0 && count >= max) {
                    if (count >= max) {
                        b.append(",...");
                    }
                    break;
                }

                if (count > 0) {
                    b.append(", ");
                }

                b.append(list.get(i));
                count++;
            }
        }

        return b.toString();
    }

    public static String[] toArray(String str) {
        if (str == null) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        // Splits on commas, trims each piece and drops empty ones, so "a, ,b" gives ["a", "b"]; a
        // null input gives null, an empty input an empty array.
        StringTokenizer st = new StringTokenizer(str, ",");

        while (st.hasMoreElements()) {
            String s = st.nextToken().trim();

            if (s.length() > 0) {
                list.add(s);
            }
        }
        String[] arr = new String[list.size()];

        for (int i = 0; i < arr.length; i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    public static String toJsArray(String[] arr) {
        StringBuilder b = new StringBuilder("[");

        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append('\"');
                // A null element adds nothing here, so it becomes an empty pair of quotes in the
                // output.
                HtmlUtils.escapeJavaScript(b, arr[i]);
                b.append('\"');
            }
        }
        b.append("]");
        return b.toString();
    }

    /**
     * objArrayList holds Object[] rows whose index 0 is a String id and index 1 a String name;
     * when ids repeat, the later row wins. The result follows the order of ids, with null where no
     * row matches; ids must be non-null.
     */
    public static String[] getNameArray(List objArrayList, List<String> ids) {
        Map<String, Object[]> idMap = new HashMap<String, Object[]>();

        if (objArrayList != null && !objArrayList.isEmpty()) {
            for (Object obj : objArrayList) {
                Object[] pair = (Object[]) obj;
                idMap.put((String) pair[0], pair);
            }
        }
        List<String> names = new ArrayList<String>();

        for (String id : ids) {
            String name = null;
            Object[] pair = idMap.get(id);
            if (pair != null) {
                name = (String) pair[1];
            }
            names.add(name);
        }
        return names.toArray(new String[names.size()]);
    }
    
    public static String getUniqueName(String baseName, List<String> names) {
        if (baseName == null || baseName.trim().length() == 0) {
            baseName = DEFAULT_TASK_NAME;
        }
        // Names are compared in upper case, so taken names are matched regardless of case, but the
        // returned name keeps baseName's own case.
        String name = baseName.toUpperCase();
        Map<String, Boolean> nameMap = new HashMap<String, Boolean>();
        for( String n : names){
            nameMap.put(n.toUpperCase(), true);
        }
        // Suffixes start at 2 and climb until free: base "Task" with names ["task_2", "TASK_3"]
        // tries TASK_2 and TASK_3, then returns "Task_4".
        int index = 2;
        String candidate = name + "_" + index;
        while (nameMap.get(candidate) != null) {
            index++;
            candidate = name + "_" + index;
        }
        return baseName + "_" + index;
    }
    
    /**
     * Get the unique name within a given length. If the unique name is <= the
     * length, it is returned as it is. Otherwise the part before the last
     * underscore is stripped so that the name fits the length.
     * 
     * @param baseName
     * @param names
     * @param maxLength
     * @return
     */
    public static String getUniqueNameWithLimit(String baseName, List<String> names, int maxLength) {
        String uniqueName = getUniqueName(baseName, names);
        if (uniqueName.length() <= maxLength) {
            return uniqueName;
        }

        // getUniqueName always appends "_" and a number, so the last underscore separates the head
        // from the numeric suffix.
        int index = uniqueName.lastIndexOf('_');
        String head = uniqueName.substring(0, index);
        String tail = uniqueName.substring(index);
        // Only the head is cut, so the numeric suffix survives: "Task_4" with maxLength 5 strips
        // one character and gives "Tas_4".
        int charsToStrip = uniqueName.length() - maxLength;

        String strippedStr = head.substring(0, head.length() - charsToStrip);

        uniqueName = strippedStr + tail;
        // This check compares names exactly, with case, unlike the upper-case matching in
        // getUniqueName.
        if (uniqueName.length() <= maxLength && !names.contains(uniqueName)) {
            return uniqueName;
        }

        return shrinkName(uniqueName, names, maxLength);
    }

    /**
     * Recursively increase the numeric tail and shorten the head until the
     * name is unused and within the length limit
     * 
     * @param name
     * @param names
     * @param maxLength
     * @return
     */
    private static String shrinkName(String name, List<String> names, int maxLength) {
        if (name == null || name.isEmpty()) {
            return name;
        }

        int index = name.lastIndexOf('_');
        String head = name.substring(0, index);
        String tail = name.substring(index + 1);
        
        // When the head has been cut down to nothing, "_" plus the number is returned whether or
        // not it is taken or fits.
        if (head.isEmpty()) {
            return "_" + tail;
        }

        int currentIndex = Integer.parseInt(tail);
        String currentName;

        // Bumps the number until the name is unused or grows past maxLength. Example, limit 5:
        // "ABC_2" with "ABC_3" taken returns "ABC_4"; if "ABC_9" is taken, "ABC_10" is six
        // characters, so the head loses a character and "AB_10" recurses.
        do {
            currentName = head + "_" + (currentIndex + 1);
            currentIndex++;
        } while (names.contains(currentName) && currentName.length() <= maxLength);

        if (!names.contains(currentName) && currentName.length() <= maxLength) {
            return currentName;
        }

        // Reuses the last number tried, which the next call increments, so the number never goes
        // back down as the head shrinks.
        currentName = head.substring(0, head.length() - 1) + "_" + currentIndex;
        return shrinkName(currentName, names, maxLength);
    }

    public static String getUniqueTablePrefix(String basePrefix, String[] prefixes) {
        boolean hasUnderscore = false;
        if (basePrefix == null || basePrefix.trim().length() == 0) {
            basePrefix = DEFAULT_TABLE_PREFIX;
        }
        // A trailing underscore is taken off before the number is added and put back after it:
        // "SF_" becomes "SF2_", not "SF_2".
        if (basePrefix.endsWith("_")) {
            hasUnderscore = true;
            basePrefix = basePrefix.substring(0, basePrefix.length() - 1);
        }
        String prefix = basePrefix.toUpperCase();
        Map<String, Boolean> pfxMap = new HashMap<String, Boolean>();
        // Prefixes are matched in upper case, so "sf2_" in the list blocks "SF2_" and the result
        // would be "SF3_"; the array and its entries must be non-null.
        for (String p : prefixes) {
            pfxMap.put(p.toUpperCase(), Boolean.TRUE);
        }
        int index = 2;
        String prefix3 = prefix + index;
        if (hasUnderscore) {
            prefix3 += "_";
        }
        while (pfxMap.get(prefix3) != null) {
            index++;
            prefix3 = prefix + index;
            if (hasUnderscore) {
                prefix3 += "_";
            }
        }
        prefix = basePrefix + index;
        if (hasUnderscore) {
            prefix += "_";
        }
        return prefix;
    }

    public static String getShortenedString(String str) {

        if (str == null || str.isEmpty()) {
            return str;
        }
        // Keeps the text after the last slash, so "a/b/c.txt" gives "c.txt" and "abc/" gives an
        // empty string; a lone "/" is left as it is.
        if (str.lastIndexOf('/') >= 0 && str.length() > 1) {
            str = str.substring(str.lastIndexOf('/') + 1);
        }

        // Strings over 100 characters are cut to their first 95, while strings of 96 to 100 are
        // kept whole.
        if (str.length() > 100) {
            str = str.substring(0, 95);
        }

        return str;
    }

    public static String stripCommas(String str) {
        // str must be non-null; there is no null check before toCharArray.
        char[] chars = str.toCharArray();
        StringBuilder b = new StringBuilder();
        for (char ch : chars) {
            if (ch != ',') {
                b.append(ch);
            }
        }
        return b.toString();
    }

    public static String htmlEncode(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();

        // Each input character is encoded once, so existing entities are encoded again: "&lt;"
        // becomes "&amp;lt;".
        for (char aChar : chars) {
            boolean encoded = false;

            for (int j = 0; j < HTML_ENCODE_CHARS.length; j++) {
                if (aChar == HTML_ENCODE_CHARS[j]) {
                    result.append(HTML_ENCODED_STR[j]);
                    encoded = true;
                    break;
                }
            }
            if (!encoded) {
                result.append(aChar);
            }
        }
        return result.toString();
    }

    public static String htmlRemove(String str) {
        return htmlRemoveChars(str, HTML_REMOVE_CHARS);
    }

    public static String htmlRemove2(String str) {
        return htmlRemoveChars(str, HTML_REMOVE_CHARS2);
    }
        
    public static String htmlRemoveToolkitChars(String str) {
        return htmlRemoveChars(str, HTML_REMOVE_CHARS_TOOLKITATTRS);
    }
    
    /**
     * Deletes every character found in charList and keeps the rest in order; a null or empty
     * string is returned as given.
     */
    private static String htmlRemoveChars(String str, char[] charList) {
        if (str == null || str.length() == 0) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();

        for (char ch : chars) {
            boolean special = false;

            for (char sp : charList) {
                if (ch == sp) {
                    special = true;
                    break;
                }
            }

            if (!special) {
                result.append(ch);
            }
        }
        return result.toString();
    }

}
