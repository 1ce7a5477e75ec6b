/*
 * Holds string constants for service endpoint, subtype and OAuth attribute keys and values; the
 * class has no methods.
 */
package com.valmeto.saas.common.util;

public class SFDCConstants {
    public static final String OAUTH_SERVICE_END_POINT = "serviceEndPoint";
    public static final String SERVICE_END_POINT = "Service Endpoint";
    public static final String SUBTYPE = "subType";
    public static final String SUBTYPE_NORMAL = "Standard";
    public static final String SUBTYPE_OAUTH = "OAuth";

    /**
     * This key is a spaced label, while the OAuth attribute names below are lowercase with
     * underscores.
     */
    public static final String OAUTH_ACCESS_TOKEN_ATTR_KEY = "OAuth Access Token";
    public static final String OAUTH_ACCESS_TOKEN_ATTR = "access_token";
    public static final String OAUTH_REFRESH_TOKEN_ATTR = "refresh_token";
    public static final String OAUTH_SUPPORT_REFRESH_ATTR = "support_refresh";
    public static final String OAUTH_CONFIG_NAME_ATTR = "config_name";
    public static final String OAUTH_REFRESH_URL_ATTR = "refresh_URL";
    public static final String OAUTH_REFRESH_KEY_ATTR = "refresh_key";
    public static final String OAUTH_REFRESH_TEXT_ATTR = "refresh_text";
}
