/*
 * Parses delimited key=value strings, opens preconfigured HttpURLConnection objects, extracts a
 * URL's scheme and authority, and sets the proxy authentication order in the commons-httpclient
 * default parameters. The getConnection overloads chain down to the six-argument form, which
 * configures the connection without connecting it. setDefaultProxyAuthOrder changes process-wide
 * defaults, so it affects every later client that reads them.
 */
package com.valmeto.saas.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.params.DefaultHttpParams;

public class HttpUtil {
    static public String DEFAULT_ENCODING = "UTF-8";

    public static final int HTTP_SOCKET_TIMEOUT = 60000;

    /*
     * key1=value1& key2=value2&key3=value3
     */
    public static Map<String, String> getProperties(String s, String token) {
        Map<String, String> map = new HashMap<String, String>();

        // The token string is a set of single delimiter characters, not one delimiter: "&;" splits
        // on either. Keys are not trimmed, so "a=1& b=2" gives keys "a" and " b".
        StringTokenizer st = new StringTokenizer(s, token);

        while (st.hasMoreTokens()) {
            String keyVal = st.nextToken();
            int index = keyVal.indexOf('=');

            // Splits at the first '=', so values may contain '='; pieces with no '=' or starting
            // with '=' are dropped, and a repeated key keeps its last value.
            if (index > 0) {
                map.put(keyVal.substring(0, index), keyVal.substring(index + 1));
            }
        }
        return map;
    }

    public static HttpURLConnection getConnection(String reqURLStr, int timeout, boolean doInput, boolean doOutput, String requestMethod)
            throws MalformedURLException, IOException {
        URL reqURL = new URL(reqURLStr);
        return HttpUtil.getConnection(reqURL, timeout, doInput, doOutput, requestMethod);
    }

    public static HttpURLConnection getConnection(URL reqURL, int timeout, boolean doInput, boolean doOutput, String requestMethod)
            throws MalformedURLException, IOException {
    	return HttpUtil.getConnection(reqURL, timeout, doInput, doOutput, requestMethod, null);
    }

    public static HttpURLConnection getConnection(URL reqURL, int timeout, boolean doInput, boolean doOutput, String requestMethod, Map<String, String> requestProperties)
            throws MalformedURLException, IOException {
        HttpURLConnection urlConn = (HttpURLConnection) reqURL.openConnection();
        // Only the read timeout is set from the timeout argument; the connect timeout is left at
        // its default.
        urlConn.setReadTimeout(timeout);
        urlConn.setDoInput(doInput);

        urlConn.setDoOutput(doOutput);
        urlConn.setUseCaches(false);

        urlConn.setRequestMethod(requestMethod);
        // Caller properties are applied after this header, so a "Connection" entry in
        // requestProperties replaces "close".
        urlConn.setRequestProperty("Connection", "close");

        if (requestProperties != null) {
        	requestProperties.forEach((k, v) -> {
        		urlConn.setRequestProperty(k, v);
        	});
        }

        return urlConn;
    }

    public static String getBaseURL(String reqURLStr) {
        try {
            URI uri = new URI(reqURLStr.trim());
            return uri.getScheme() + "://" + uri.getAuthority();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The order in which proxy authentication schemes (BASIC, DIGEST, NTLM) are tried by the
     * HTTP clients that take the default parameters.
     */
    public static void setDefaultProxyAuthOrder(String[] order) {
        // The list is built from the caller's array, and every later client that reads the default
        // parameters uses it.
        DefaultHttpParams.getDefaultParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, Arrays.asList(order));
    }
}
