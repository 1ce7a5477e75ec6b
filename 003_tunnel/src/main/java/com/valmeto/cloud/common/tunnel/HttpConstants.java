/*
 * Shared HTTP header names and values for the tunnel's HTTP exchanges: content types, user agent,
 * keep-alive, cookies, the POST method, gzip encoding and a custom data-block header. All are
 * plain string constants with no behaviour, so changing one changes what is sent or matched on the
 * wire.
 */
package com.valmeto.cloud.common.tunnel;

public class HttpConstants {

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_OCTET = "application/octetstream";
    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String USER_AGENT = "User-Agent";
    public static final String USER_AGENT_TUNNEL = "InfaTunnel/1.0";

    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String CONNECTION = "Connection";
    /**
     * Value for the Keep-Alive header in the usual form: an idle timeout in seconds and a maximum
     * request count.
     */
    public static final String KEEP_ALIVE_TIME = "timeout=30, max=90";

    public static final String SET_COOKIE = "Set-Cookie";
    public static final String COOKIE = "Cookie";
    public static final String POST = "POST";

    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String GZIP = "gzip";
    public static final String X_HEADER_DATA_BLOCK = "x-infa-cloud-data-block";
    public static final String UTF8 = "UTF-8";

}
