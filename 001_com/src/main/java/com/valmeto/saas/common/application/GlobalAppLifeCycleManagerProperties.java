/*
 * Holds the string keys for proxy and agent settings as public constants; each constant's value is
 * the same text as its name, so a key can be read straight from the identifier.
 */
package com.valmeto.saas.common.application;

/**
 * Collection point for GlobAL_APP_LCM properties
 */
public class GlobalAppLifeCycleManagerProperties {

    /**
     * Proxy-related keys; they are only names, and nothing here reads or checks their values.
     */
    public final static String PROXY_HOST = "PROXY_HOST";
    public final static String PROXY_CONFIGURATION_STORE = "PROXY_CONFIGURATION_STORE";
    public final static String PROXY_PORT = "PROXY_PORT";
    public final static String PROXY_USER = "PROXY_USER";
    public final static String PROXY_PASSWORD = "PROXY_PASSWORD";
    public final static String NON_PROXY_HOSTS = "NON_PROXY_HOSTS";

    /**
     * Keys for the agent and its endpoints, kept apart from the proxy keys only by position.
     */
    public final static String ORG_ID = "ORG_ID";
    public final static String AGENT_CREDENTIAL_STORE = "AGENT_CREDENTIAL_STORE";
    public final static String AGENT_ID = "AGENT_ID";
    public final static String AGENT_PASSWORD = "AGENT_PASSWORD";
    public final static String MASTER_URL = "MASTER_URL";
    public final static String POD_URL = "POD_URL";


}
