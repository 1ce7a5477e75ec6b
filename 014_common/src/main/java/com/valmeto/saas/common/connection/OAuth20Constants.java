/*
 * Holds shared string constants and two rule lists for OAuth 2.0 connections. These are attribute
 * keys, most prefixed "OAuth_", field names read from token and error responses, and the JWT
 * header and payload fields treated as mandatory. The nested JwtAlg enum lists the accepted JWT
 * signing algorithms and does a case-insensitive lookup against them. The only runtime logic is
 * the static initializer that fills the two lists and that lookup.
 */
package com.valmeto.saas.common.connection;

import java.util.ArrayList;
import java.util.List;

public final class OAuth20Constants {
	
	 /**
	  * Private so the class cannot be instantiated; it is used only through its static members.
	  */
	 private OAuth20Constants() { 
	 }

	/**
	 * Filled once by the static block below with four claim names. It is a plain mutable ArrayList
	 * shared by the whole JVM, so callers are expected to read it, not add to or remove from it.
	 */
	public static final List<String> JWT_PAYLOAD_MANDATORY_PARAM_LIST = new ArrayList<String>();
	/**
	 * Holds the single entry "alg" after class initialization, the same text as JWT_ALG.
	 */
	public static final List<String> JWT_HEADER_MANDATORY_PARAM_LIST = new ArrayList<String>();

	static {
		JWT_PAYLOAD_MANDATORY_PARAM_LIST.add("iss");
		JWT_PAYLOAD_MANDATORY_PARAM_LIST.add("aud");
		JWT_PAYLOAD_MANDATORY_PARAM_LIST.add("sub");
		JWT_PAYLOAD_MANDATORY_PARAM_LIST.add("exp");

		JWT_HEADER_MANDATORY_PARAM_LIST.add("alg");
	}
		
	public static enum JwtAlg
	{
		/**
		 * Each constant passes its own identifier as its name, so getName() returns the same text
		 * as name() for both values.
		 */
		RS256("RS256"), HS256("HS256");
		
		private  String name;
		
		private  JwtAlg(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		
		/**
		 * Scans the constants in declaration order and stops at the first case-insensitive match.
		 * For example, "rs256" and "HS256" return true, while "ES256" returns false. A null
		 * argument returns false, because equalsIgnoreCase(null) is false for every constant.
		 */
		public static boolean isSupportedAlg(String alg)
		{
			boolean isSupported = false;
			for(JwtAlg jwtAlg : JwtAlg.values())
			{
				if(jwtAlg.getName().equalsIgnoreCase(alg))
				{
					isSupported =true;
					break;
				}
			}
			
			return isSupported;
		}
		
	}
	public static final String JWT_ALG = "alg";
	public static final String LIST_TAG_OAUTHORIZE_URL = "OAuth_oauth_url";
	public static final String LIST_TAG_ACCESS_TOKEN_URL = "OAuth_access_token_url";
	public static final String LIST_TAG_CLIENT_ID = "OAuth_client_id";
	public static final String LIST_TAG_CLIENT_SECRET_ID = "OAuth_client_secret";
	public static final String LIST_TAG_REFRESH_TOKEN = "OAuth_refresh_token";
	public static final String LIST_TAG_ACCESS_TOKEN = "OAuth_access_token";
	public static final String LIST_TAG_ACCESS_TOKEN_EXPIRE_TIME = "OAuth_access_token_expire_in";
	public static final String LIST_TAG_REFRESH_TOKEN_EXPIRE_TIME = "OAuth_refresh_token_expire_in";
	public static final String LIST_TAG_AUTHORIZATION_CODE_PARAMETERS = "OAuth_authorization_code_parameters";
	public static final String LIST_TAG_ACCESS_TOKEN_PARAMETERS = "OAuth_access_token_parameters";
	public static final String LIST_TAG_OAUTH_TOKEN_TYPE = "OAuth_Token_type";
	public static final String LIST_TAG_OAUTH_REFRESH_URL = "OAuth_refresh_url";
	public static final String LIST_TAG_OAUTH_REFRESH_KEY = "Oauth_Refresh_key";
	public static final String LIST_TAG_OAUTH_REFRESH_TEXT = "OAuth_Refresh_Text";
	
	public static final String LIST_TAG_OAUTH_GRANT_TYPE = "OAuth_grant_type";
	public static final String LIST_TAG_OAUTH_CLIENT_AUTHENTICATION ="OAuth_Client_Authentication";
	public static final String LIST_TAG_OAUTH_CONNECTION_TYPE = "OAuth_grant_type";
	public static final String LIST_TAG_OAUTH_JWT_HEADER = "OAuth_JWT_Header";
	public static final String LIST_TAG_OAUTH_JWT_PAYLOAD="OAuth_JWT_Payload";
	public static final String LIST_TAG_OAUTH_AUTHORIZATION_SERVER ="OAuth_Authorization_Server";
	public static final String LIST_TAG_OAUTH_AUTHORIZATION_ADVANCED_PROPERTIES = "OAuth_Authorization_Advanced_Properties";
	public static final String LIST_TAG_OAUTH_PRIVATE_KEY_ALIAS ="OAuth_Private_Key_Alias";
	public static final String LIST_TAG_OAUTH_PRIVATE_KEY_PASSWORD="OAuth_Private_Key_Password";
	public static final String LIST_TAG_OAUTH_KEYSTORE_FILEPATH ="OAuth_KeyStore_FilePath";
	public static final String LIST_TAG_OAUTH_KEYSTORE_PASSWORD = "OAuth_KeyStore_Password";
	public static final String LIST_TAG_OAUTH_SIGNED_TOKEN = "OAuth_Signed_Token";
	
	public static final String CONNECTIONTYPES = "connectionTypes";
	public static final String SUPPORT_MULTI_REDIRECT_URL = "supportMultipleRedirectUrl";
	
	/**
	 * Prefix shared by most LIST_TAG_ values above; "Oauth_Refresh_key" differs in case and does
	 * not start with it.
	 */
	public static final String OAUTH_ATTR_PREFIX = "OAuth_";
	public static final String OAUTH_CALLBACK_ACTIONMETHOD = "generateAccessToken";
	public static final String OAUTH_ACCESS_TOKEN_EXPIRES_IN = "expires_in";
    public static final String OAUTH_REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
	public static final String TOKEN_TYPE = "token_type";
	
	/**
	 * Literal placeholder text, square brackets included, that is expected inside configured URLs.
	 */
	public static final String POD_URL_PLACE_HOLDER = "[POD-URL]";
	public static final String OAUTH_FRESH_TOKEN_URL_PARAM = "OAuth Refresh URL";
	
	public static final String LIST_TAG_SCOPE = "OAuth_scope";
	
	public static final String TAGLIST = "tagList";
	public static final String OAUTH_CONN_TYPE = "OAuth_Conn_Type";
	
	/**
	 * This constant and the two below it are the field names of an OAuth error response body.
	 */
	public static final String OAUTH_ERROR_TAG = "error";
	public static final String OAUTH_ERROR_DESC_TAG = "error_description";
	public static final String OAUTH_ERROR_URI_TAG = "error_uri";
	
	public static final String CLIENT_REQUEST_TYPE = "Basic Auth Header";
	/**
	 * Grant-type URN sent when a signed JWT is presented as the authorization grant.
	 */
	public static final String JWT_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	public static final String OAUTHSERVERERROR="oAuthServerError";
}
