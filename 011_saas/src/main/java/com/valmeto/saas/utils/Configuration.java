/*
 * Holds the endpoint URLs, credentials and feature flags the program reads, filled field by field
 * through setters or all at once from a Properties object. The properties constructor gives every
 * key a fallback, so no URL is left null there. The no-argument constructor leaves the three URLs
 * null and keeps the field initializers. Derived values are computed from the current fields on
 * each call, so setters take effect at once.
 */
package com.valmeto.saas.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class Configuration implements Cloneable {	
	/* pre-defined config values */
	public final static String DEFAULT_SAAS_URL = "http://localhost:16006/saas";

    public final static String DEFAULT_MA_URL = "http://localhost:16006/ma";

	
	/* property keys */	
	private static final String PROP_USER_NAME = "username";
	private static final String PROP_PASSWORD = "password";
	private static final String PROP_USE_ENCRYPTION = "use.encryption";
	private static final String INSECURE_MODE = "insecureMode";
	private static final String PROP_USE_TF_URL = "featureTaskflowUseTfUrl";

	
	/* private members */
	private String baseUrl;
	private String flSaasUrl;
    private String maUrl;
	/**
	 * These initializers matter only for the no-argument constructor; the properties constructor
	 * overwrites them, and its username fallback is "userName", not "user".
	 */
	private String username = "user";
	private String password = "password";
	private boolean useEncryption = false;
	private boolean insecureMode = false;
	private boolean useTfUrl = true;

	
	public Configuration() {
	}
	
	
	public Configuration(Properties props) {
		baseUrl = props.getProperty("baseUrl", Configuration.DEFAULT_SAAS_URL);
		flSaasUrl = props.getProperty("flSaasUrl", Configuration.DEFAULT_SAAS_URL);
        maUrl = props.getProperty("maUrl", Configuration.DEFAULT_MA_URL);
		username = props.getProperty(PROP_USER_NAME, "userName");
		password = props.getProperty(PROP_PASSWORD, "password");
		// Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
		// "yes" or "1" turns the flag off.
		useEncryption = Boolean.parseBoolean(props.getProperty(PROP_USE_ENCRYPTION, "false"));
		insecureMode = Boolean.parseBoolean(props.getProperty(INSECURE_MODE, "false"));
		useTfUrl = Boolean.parseBoolean(props.getProperty(PROP_USE_TF_URL, "true"));
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String deriveIdsUrlFromBase() {
		try {
			URL baseUrl = new URL(getBaseUrl());
			return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + "/identity-service/";
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "Configuration [baseUrl=" + baseUrl + ", username=" + username + ", password=" + password +"]";
	}


	public String getFlSaasUrl() {
		return flSaasUrl;
	}

	public void setFlSaasUrl(String flSaasUrl) {
		this.flSaasUrl = flSaasUrl;
	}

	public boolean isUseEncryption() {
		return useEncryption;
	}

	public void setUseEncryption(boolean useEncryption) {
		this.useEncryption = useEncryption;
	}

	public boolean isInsecureMode() {
		return insecureMode;
	}

	public void setInsecureMode(boolean insecureMode) {
		this.insecureMode = insecureMode;
	}
	
	/**
	 * True when the URL is non-null and non-empty; after the properties constructor this holds
	 * unless the key is set to an empty string, because the fallback is the default SAAS URL.
	 */
	public boolean isTargetEnvFlorence() {
		return !StringUtils.isEmpty(flSaasUrl);
	}

    public String getMaUrl() {
        return maUrl;
    }

    public void setMaUrl(String maUrl) {
        this.maUrl = maUrl;
    }
	
	public boolean isUseTfUrl() {
		return useTfUrl;
	}
	
	public void setUseTfUrl(boolean useTfUrl) {
		this.useTfUrl = useTfUrl;
	}

	/**
	 * Object.clone makes a shallow field copy, and every field is a string or a primitive, so the
	 * copy shares nothing mutable with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
