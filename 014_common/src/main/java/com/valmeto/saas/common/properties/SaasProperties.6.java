package com.valmeto.saas.common.properties;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;

public final class SaasProperties {
	
	/**
	 * logger.
	 */
	private static final Logger LOG = Logger.getLogger(SaasProperties.class);
	
	
	private static volatile SaasProperties INSTANCE = null;


    private Set<String> parseCredUnsupportedCloudProviders(Properties props,
            String credsStoreUnsupportedCloudProviders, Set<String> defaultValue
    ) {
        String[] credsStoreUnsupportedCloudProvidersArr = getArray(getValue(props, credsStoreUnsupportedCloudProviders, ""));
        if (credsStoreUnsupportedCloudProvidersArr != null && credsStoreUnsupportedCloudProvidersArr.length != 0) {
            return new HashSet<String>(Arrays.asList(credsStoreUnsupportedCloudProvidersArr));
        } else {
            // The given default set is returned itself, not a copy, so callers share it.
            return defaultValue;
        }
    }
	
	
    /**
     * parse the property into a set of lower-cased org ids.
     * Examples are
     * pkgrEnabledOrgids=abc123,zxc123
     *
     * @param props
     * @param pkgrEnabledOrgids
     * @param defaultValue
     * @return the set of orgids
     */
    private Set<String> parsePkgrEnabledOrgIds(
            Properties props, String pkgrEnabledOrgids,
            Set<String> defaultValue) {
        // The value is lower-cased before splitting, so every id in the set is lower-case and
        // lookups must lower-case their input to match.
        String[] pkgrEnabledOrgIdsArr = getArray(getValue(props, pkgrEnabledOrgids, "").toLowerCase());
        if (pkgrEnabledOrgIdsArr != null && pkgrEnabledOrgIdsArr.length != 0) {
            return new HashSet<String>(Arrays.asList(pkgrEnabledOrgIdsArr));
        } else {
            return defaultValue;
        }
    }

   
    private static Set<String> parseExcludedProperties(
            Properties props, String repoAuditLogExcludedCategories, Set<String> defaultValue) {
    	
        String[] excludedCategoriesArr = getArray(getValue(props, repoAuditLogExcludedCategories, ""));
        if (excludedCategoriesArr != null && excludedCategoriesArr.length != 0) {
            return new HashSet<String>(Arrays.asList(excludedCategoriesArr));
        } else {
            return defaultValue;
        }
    }


        
    /**
     * Gets the logging client properties as property.
     *
     * @param props the props
     * @return the logging client properties as property
     */
    private Properties getLoggingClientPropertiesAsProperty(Properties props) {
    	Properties loggingCP = new Properties();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            if (entry.getKey() instanceof String) {
                String key = (String) entry.getKey();
                if (key.startsWith("logging.client")) {
            	    // Keys containing "password" or "ssl" in any case have only their value masked
            	    // in the log; the real value is still copied below.
            	    boolean isSecurity = key.toLowerCase().contains("password")|| key.toLowerCase().contains("ssl");
            	    String valLog = isSecurity?"***":""+entry.getValue();
                    LOG.info("Logging Client Property:"+entry.getKey()+"="+valLog);
                	// Non-String values are stored as their string form, because a Properties
                	// lookup by getProperty ignores values that are not Strings.
                	loggingCP.setProperty((String)entry.getKey(), ""+entry.getValue());	
                }
            }
        }
        return loggingCP;
    }
    
    
    /**
     * Replace all occurrences of ${catalina.base} with the given catalina base
     * @param reference 
     * @param catalinaBase
     *
     * @return the string
     */
    private static String replaceParameters(final String reference, final String catalinaBase) {
    	String result = reference;
        if (reference != null) {
        	// This is a literal replacement of every occurrence, not a regex. A null catalinaBase
        	// throws NullPointerException when reference is non-null.
        	result = reference.replace("${catalina.base}",catalinaBase );
        }
        return result;

    }
    
    /**
     * convert the property value, to absolute path
     * @param baseDir if property value is relative path, it is resolved against this directory
     * @param propValue the property value, an absolute or relative path
     * @return the canonical path
     * @throws IOException
     */
    private static String convertToFile(File baseDir, String propValue) throws IOException {
        File f = new File(propValue);
        // A relative value with a null baseDir resolves against the process working directory.
        if (baseDir!=null && !f.isAbsolute()) {
        	f = new File(baseDir, propValue);
        }
        // Canonicalising resolves ".." segments and symbolic links and can throw IOException.
        return f.getCanonicalPath();     
    }
    
    /**
     * destroy the properties
     */
    public static void dinit() {
    	// This must be called only while an instance exists; otherwise it throws
    	// NullPointerException.
    	INSTANCE.reloadingProperties.dinit();
    	INSTANCE = null;
    	LOG.info("destroyed saas.properties successfully");
    }
}
