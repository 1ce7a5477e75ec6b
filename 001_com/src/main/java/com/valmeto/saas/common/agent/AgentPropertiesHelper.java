/*
 * Resolves agent settings from two properties files, which are loaded once when the class
 * initializes and held by its single private instance. Lookups through getProperty check the file
 * named by AGENT_WEBAPP_INI_FILE first and fall back to the one named by AGENT_WEBAPP_CONFIG_FILE,
 * where any default applies. The typed getters parse that string, and the named accessors pair
 * each key with its default and, for numbers, a lower bound. A file that cannot be read yields
 * empty properties, so lookups then fall through to their defaults.
 */
package com.valmeto.saas.common.agent;

import com.valmeto.saas.common.properties.AgentPropertiesConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AgentPropertiesHelper {
    /**
     * Declared before singleton so it is already set when the constructor's field initializers
     * call loadProperties, which may log a warning.
     */
    private static Logger _LOG = Logger.getLogger(AgentPropertiesHelper.class);
    
    private static AgentPropertiesHelper singleton = new AgentPropertiesHelper();
    /**
     * Each file is opened with FileInputStream on the name from the constant, so a relative name
     * resolves against the process's working directory.
     */
    private Properties agentProperties = loadProperties(AgentPropertiesConstants.AGENT_WEBAPP_INI_FILE);
    private Properties agentConfigProperties = loadProperties(AgentPropertiesConstants.AGENT_WEBAPP_CONFIG_FILE);
    
    private static final String INFA_AGENT_SERVICE_URL = "InfaAgent.ServiceUrl";
    private static final String INFA_AGENT_POD_URL = "InfaAgent.PodUrl";
    private static String INFA_AGENT_PASSWORD_PROPERTY = "InfaAgent.Password";
    private static String INFA_AGENT_ID = "InfaAgent.Id";
    private static String INFA_AGENT_AUTH_ID = "InfaAgent.authId";
    private static final String TUNNEL_TIMEOUT_PERIOD = "TunnelTimeoutPeriod";
    private static final int TUNNEL_TIMEOUT_PERIOD_DEFAULT_VALUE = 300;
    private static final String TUNNEL_RETRY_INTERVAL = "TunnelRetryInterval";
    private static final int TUNNEL_RETRY_INTERVAL_DEFAULT_VALUE = 5;
    private static final String NETWORK_TIMEOUT_PERIOD = "NetworkTimeoutPeriod";
    private static final int NETWORK_TIMEOUT_PERIOD_DEFAULT_VALUE = 300;
    private static final String NETWORK_RETRY_INTERVAL = "NetworkRetryInterval";
    private static final int NETWORK_RETRY_INTERVAL_DEFAULT_VALUE = 5;
    private static final String AUTO_ALTER_COLUMN_TYPE = "AutoAlterColumnType";
    private static final boolean AUTO_ALTER_COLUMN_TYPE_DEFAULT_VALUE = false;
    private static final String HTTP_CONNECTION_TIMEOUT_SECONDS = "HTTPConnectionTimeout";
    private static final int HTTP_CONNECTION_TIMEOUT_SECONDS_DEFAULT_VALUE = 120; // seconds
    private static final String HTTP_SOCKET_TIMEOUT_SECONDS = "HTTPSocketTimeout";
    private static final int HTTP_SOCKET_TIMEOUT_SECONDS_DEFAULT_VALUE = 120; // seconds
    private static final String DIS_CONNECTION_TIMEOUT_SECONDS = "DISConnectionTimeout";
    private static final int DIS_CONNECTION_TIMEOUT_SECONDS_DEFAULT_VALUE = 300; // seconds (5 minutes)
    private static final String DIS_SOCKET_TIMEOUT_SECONDS = "DISSocketTimeout";
    private static final int DIS_SOCKET_TIMEOUT_SECONDS_DEFAULT_VALUE = 300; // seconds (5 minutes)



    private AgentPropertiesHelper() {
        // no instantiation
    }

    public static String getProperty(String key) {
        return getProperty(key, null /*defaultValue*/);
    }

    /**
     * The default is passed only to the second file's lookup, so a key present in the ini file
     * wins over both the config file and the default. Null comes back only when the key is in
     * neither file and defaultValue is null.
     */
    public static String getProperty(String key, String defaultValue) {
        String val = getAgentProperty(key);

        if (val == null) {
            val = getAgentConfigProperty(key, defaultValue);
        }
        return val;
    }

    public static String getAgentProperty(String key) {
        return getAgentProperty(key, null /*defaultValue*/);
    }

    public static String getAgentProperty(String key, String defaultValue) {
        return singleton.agentProperties.getProperty(key, defaultValue);
    }

    public static String getAgentConfigProperty(String key) {
        return getAgentConfigProperty(key, null /*defaultValue*/);
    }

    public static String getAgentConfigProperty(String key, String defaultValue) {
        return singleton.agentConfigProperties.getProperty(key, defaultValue);
    }

    
    /**
     * Rejects values at or below lowBoundary, so a bound of 0 demands a positive number: a
     * TunnelTimeoutPeriod of 0 or -1 logs an error and yields 300. A missing or unparseable value
     * already arrives here as defaultValue and passes unless the default itself is not above the
     * bound.
     */
    public static int getPropertyIntValue(String key, int defaultValue, int lowBoundary) {
    	int value = getPropertyIntValue(key, defaultValue);
    	
        if (value <= lowBoundary) {
            _LOG.error("Value [" + value + "] for key[" + key
                    + "] should be greater than [" + lowBoundary + "]. Using default value [" + defaultValue +"].");
            value = defaultValue;
        }
    	
    	return value;	
    }    
    

    public static int getPropertyIntValue(String key, int defaultValue) {
        String valueStr = getProperty(key);
        int value = defaultValue;

        if (valueStr != null) {
            try {
                // Integer.parseInt accepts no decimals or surrounding spaces, so a value such as
                // "5.0" or one outside the int range is logged and replaced by the default.
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException ne) {
                _LOG.error("getPropertyIntValue failed for key:[" + key + "] value:[" + valueStr + "] error:["
                        + ne.getLocalizedMessage() + "]. Using default value:[" + defaultValue + "].", ne);
            }
        }
        return value;
    }

    public static long getPropertyLongValue(String key, long defaultValue) {
        String valueStr = getProperty(key);
        long value = defaultValue;

        if (valueStr != null) {
            try {
                // Same rule as the int parser, with the wider long range.
                value = Long.parseLong(valueStr);
            } catch (NumberFormatException ne) {
                _LOG.error("getPropertyLongValue failed for key:[" + key + "] value:[" + valueStr + "] error:["
                        + ne.getLocalizedMessage() + "]. Using default value:[" + defaultValue + "].", ne);
            }
        }
        return value;
    }

    public static boolean getPropertyBooleanValue(String key, boolean defaultValue) {
        String valueStr = getProperty(key);
        boolean value = defaultValue;

        if (valueStr != null) {
            // Only "yes" or "true", in any letter case, give true. Any other present value, such
            // as "1" or "on", gives false even when the default is true.
            value = ("yes".equalsIgnoreCase(valueStr)) || ("true".equalsIgnoreCase(valueStr));
        }
        return value;
    }
    
    public static String getAgentId() {
        return getProperty(INFA_AGENT_ID);
    }    

    public static String getAgentPassword() {
        return getProperty(INFA_AGENT_PASSWORD_PROPERTY);
    }

    public static String getAgentServiceUrl() {
        return getProperty(INFA_AGENT_SERVICE_URL);
    }

    public static int getTunnelTimeoutPeriod() {
        return getPropertyIntValue(TUNNEL_TIMEOUT_PERIOD, TUNNEL_TIMEOUT_PERIOD_DEFAULT_VALUE , 0);
    }

    public static int getTunnelRetryInterval() {
        return getPropertyIntValue(TUNNEL_RETRY_INTERVAL, TUNNEL_RETRY_INTERVAL_DEFAULT_VALUE, 0);
    }

    public static int getNetworkTimeoutPeriod() {
        return getPropertyIntValue(NETWORK_TIMEOUT_PERIOD, NETWORK_TIMEOUT_PERIOD_DEFAULT_VALUE, 0);
    }

    public static int getNetworkRetryInterval() {
        return getPropertyIntValue(NETWORK_RETRY_INTERVAL, NETWORK_RETRY_INTERVAL_DEFAULT_VALUE, 0);
    }
    /**
     * A bound of 5 means the DIS timeouts must exceed 5; a setting of 5 or less falls back to 300.
     */
    public static int getDISConnectionTimeout() {
        return getPropertyIntValue(DIS_CONNECTION_TIMEOUT_SECONDS, DIS_CONNECTION_TIMEOUT_SECONDS_DEFAULT_VALUE, 5);
    } 
    public static int getDISSocketTimeout() {
        return getPropertyIntValue(DIS_SOCKET_TIMEOUT_SECONDS, DIS_SOCKET_TIMEOUT_SECONDS_DEFAULT_VALUE, 5);
    } 
    
    public static boolean getAutoAlterColumnType() {
        return getPropertyBooleanValue(AUTO_ALTER_COLUMN_TYPE, AUTO_ALTER_COLUMN_TYPE_DEFAULT_VALUE);
    }
    
    /**
     * The HTTP timeouts use the same bound of 5, so a setting of "3" becomes 120.
     */
    public static int getHTTPConnectionTimeout() {
        return getPropertyIntValue(HTTP_CONNECTION_TIMEOUT_SECONDS, HTTP_CONNECTION_TIMEOUT_SECONDS_DEFAULT_VALUE, 5);
    } 
    public static int getHTTPSocketTimeout() {
        return getPropertyIntValue(HTTP_SOCKET_TIMEOUT_SECONDS, HTTP_SOCKET_TIMEOUT_SECONDS_DEFAULT_VALUE, 5);
    } 
    
    /**
     * Returns the loaded Properties object itself, so changes a caller makes to it are seen by
     * every later lookup.
     */
    public static Properties getAgentConfigProperties() {
        return singleton.agentConfigProperties;
    }
    
    public static Properties getAgentProperties() {
        return singleton.agentProperties;
    }

    /**
     * Opens, loads and closes the file. Properties.load on a byte stream reads ISO 8859-1 text. A
     * missing or unreadable file is logged as a warning and leaves the Properties empty rather
     * than failing class initialization.
     */
    private static Properties loadProperties(String fileName) {
        InputStream fileInputStream = null;
        Properties properties = new Properties();

        try {
            fileInputStream = new FileInputStream(fileName);
            properties.load(fileInputStream);
        } catch (IOException e) {
            _LOG.warn(e.getLocalizedMessage(), e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return properties;
    }

    public static String getAgentAuthId() {
        // The fallback getAgentId() is evaluated before the lookup, so the auth id equals the
        // agent id whenever InfaAgent.authId is absent from both files.
        String authId = getProperty(INFA_AGENT_AUTH_ID, AgentPropertiesHelper.getAgentId());
        return authId;
    }
   
    public static String getPodUrl() {
        return getProperty(INFA_AGENT_POD_URL, ""  /*defaultValue*/);
    }
}
