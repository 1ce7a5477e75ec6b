/*
 * Probes agent endpoints over HTTP, builds their service URLs and reads package checksums.
 * pingAgent and checkAgentStatus validate host and port, build a URL from the SaasProperties
 * channel protocol with path "/services", and send HEAD requests through callAgent. Only a 200
 * response counts as up, and checkAgentStatus retries with a one-second pause between attempts.
 * The generate methods wrap SaasProperties URL builders and return null on a malformed result.
 * getPackageChecksum reads the first line of a local or remote checksum file.
 */
package com.valmeto.saas.common.agent;

import com.valmeto.saas.common.properties.SaasProperties;
import com.valmeto.saas.common.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class AgentUtil {
    private static Logger _LOGGER = Logger.getLogger(AgentUtil.class);
    private static long SLEEP_MILLIS = 1000;
    private static int DEFAULT_NUMBER_OF_ATTEMPTS = 2;

    /**
     * Makes a single attempt using SaasProperties.getPingTimeout. An empty host, a port below 1 or
     * a URL that cannot be built returns false without any network call.
     */
    public static boolean pingAgent(String agentPchHost, int agentPchPort) {
        // check if agentPchHost and agentPchPort are not empty...
        if (agentPchHost == null || agentPchHost.isEmpty() || agentPchPort < 1) {
            return false;
        }

        URL agentUrl = assembleAgentUrl(agentPchHost, agentPchPort);
        if (agentUrl == null) {
            return false;
        }

        int agentResponse = callAgent(agentUrl, SaasProperties.getPingTimeout()); 
        // Return true if the response is 200
        if (agentResponse == HttpURLConnection.HTTP_OK) {
            return true;
        }

        return false;
    }

    public static boolean checkAgentStatus(String agentPchHost, int agentPchPort, int numOfAttempts) {
        // check if agentPchHost and agentPchPort are not empty...
        if (agentPchHost == null || agentPchHost.isEmpty() || agentPchPort < 1) {
            return false;
        }

        URL agentUrl = assembleAgentUrl(agentPchHost, agentPchPort);
        if (agentUrl == null) {
            return false;
        }

        // With numOfAttempts 2 there are at most two HEAD calls and one 1000 ms sleep before the
        // second. Zero or fewer attempts makes no call, logs the warning and returns false.
        for (int numOfCalls = 0; numOfCalls < numOfAttempts; numOfCalls++) {
            if (numOfCalls > 0) {
                sleep();
            }
            // This path passes a fixed 60000 to HttpUtil.getConnection rather than the ping
            // timeout.
            int agentResponse = callAgent(agentUrl, 60000); 
            // Return true if the response is 200
            if (agentResponse == HttpURLConnection.HTTP_OK) {
                return true;
            }
        }
        _LOGGER.warn("Failed to get Agent Status from: " + agentUrl.toString()
                + " in spite of " + numOfAttempts + " retries.");
        return false;
    }

    /**
     * Returns the HTTP status code, or -1 when connecting or reading the code throws anything,
     * which callers treat as not OK. The connection is disconnected in every case.
     */
    private static int callAgent(URL agentUrl, int timeout) {
        int agentResponse = -1;
        HttpURLConnection httpConn = null;
        try {
            httpConn = HttpUtil.getConnection(agentUrl, timeout, true, false, "HEAD");
            httpConn.connect();

            agentResponse = httpConn.getResponseCode();
        } catch (Throwable e) {
            if (_LOGGER.isDebugEnabled()) {
                _LOGGER.debug(e);
            }
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return agentResponse;
    }
    
    private static void sleep() {
        try {
            Thread.sleep(SLEEP_MILLIS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Once it is set, later Thread.sleep calls throw at once,
            // so any remaining retries run back to back.
            Thread.currentThread().interrupt();
        }
    }

    private static URL assembleAgentUrl(String agentPchHost, int agentPchPort) {
        URL agentUrl = null;

        try {
            // The URL constructor throws MalformedURLException for an unknown protocol; that is
            // logged and the method returns null.
            agentUrl = new URL(SaasProperties.getAgentChannelProtocol(), agentPchHost, agentPchPort, "/services");
        } catch (Exception e) {
            _LOGGER.warn(e);
        }
        return agentUrl;
    }
    
    // agent active indicator
    public static boolean isAgentActiveCheck(String agentPchHost, int agentPchPort) {
        return checkAgentStatus(agentPchHost, agentPchPort, DEFAULT_NUMBER_OF_ATTEMPTS);
    }
        
    /**
     * Returns null when the string from SaasProperties is not a valid URL, so callers must check
     * for null. The other generate methods follow the same rule.
     */
    public static URL generateRESTEndpointURL(String agentPchHost, int agentPchPort) {    	
    	URL url = null;
    	try {
        	url = new URL(SaasProperties.getRestServiceUrl(agentPchHost, agentPchPort));
    	} catch (MalformedURLException e) {  		
    		_LOGGER.error(e);
    	}
    	
    	return url;   	
    }
    
    public static URL generateXRESTEndpointURL(String pchHost, int pchPort) {
    	URL url = null;
    	try {
    		url = new URL(SaasProperties.getXRestServiceUrl(pchHost, pchPort));
    	} catch (MalformedURLException e) {
    		_LOGGER.error(e);
    	}

    	return url;
    }

    public static URL generateUdtRestEndpointURL(String pchHost, int pchPort, String path) {    	
    	URL url = null;
    	try {
        	url = new URL(SaasProperties.getUdtRestServiceUrl(pchHost, pchPort, path));
    	} catch (MalformedURLException e) {  		
    		_LOGGER.error(e);
    	}
    	return url;   	
    }

    public static URL generateSAPMappletServiceEndpointURL(String pchHost, int pchPort, String path) {    	
    	URL url = null;
    	try {
        	url = new URL(SaasProperties.getSAPMappletServiceUrl(pchHost, pchPort, path));
    	} catch (MalformedURLException e) {  		
    		_LOGGER.error(e);
    	}
    	return url;   	
    }

    public static URL generateSwaggerServiceEndpointURL(String pchHost, int pchPort) {    	
    	URL url = null;
    	try {
        	url = new URL(SaasProperties.getSwaggerServiceUrl(pchHost, pchPort));
    	} catch (MalformedURLException e) {  		
    		_LOGGER.error(e);
    	}
    	return url;   	
    }

    public static String getBaseUrl(String pchHost, int pchPort) {
    	return SaasProperties.getBaseUrl(pchHost, pchPort);
       }
    
    public static String getWebUrl(String pchHost, int pchPort, String endPoint) {
    	// Joins with a single "/", so an endPoint that starts with "/" yields a double slash.
    	return SaasProperties.getBaseUrl(pchHost, pchPort) + "/" + endPoint;
       }
    
    /*
     * Private method used by <code>getPackageChecksum</code> to get stream of checksum file.
     * To be used with try-with-resources
     */
    private static InputStream getPackageChecksumStream(String packageName, String checksumFileLocation, boolean checksumFileLocationIsURL) throws IOException {
        // The caller owns the returned stream. A URL is opened remotely via url.openStream,
        // otherwise the path opens a local file, and either failure propagates as IOException.
        InputStream inStream = null;
        if (checksumFileLocationIsURL) {
            _LOGGER.debug("Downloading checksum file from " + checksumFileLocation);
            URL url = new URL(checksumFileLocation);
            inStream = url.openStream();
        } else {
            _LOGGER.debug("Using local checksum file for package-" + packageName);
            File checksumFile = new File(checksumFileLocation);
            inStream = new FileInputStream(checksumFile);
        }
        return inStream;
    }
    
    /*
     * Reads checksum from the specified file
     * File can be local or in a remote URL
     * 
     * @param packageName - Name of the package 
     * @param checksumFileLocation - file path or URL to checksum file
     * @param checksumFileLocationIsURL - true if checksumFileLocation is a URL
     * @param logError - If true, log error message if exception occurs.
     * @return checksum value from the file if successful; empty string if checksum file
     *         cannot be read
     */
    public static String getPackageChecksum(String packageName, String checksumFileLocation, boolean checksumFileLocationIsURL, boolean logError) {
        // Both resources are closed by try-with-resources. Only the first line is returned,
        // untrimmed. An empty file gives "" just as any read failure does, so callers cannot tell
        // the two apart.
        try (InputStream inStream = getPackageChecksumStream(packageName, checksumFileLocation, checksumFileLocationIsURL);
             Scanner input = new Scanner(inStream)) {                    
            String checksum = "";
            if (input.hasNextLine()) {
                checksum = input.nextLine();
            }
            return checksum;
        } catch (Exception e) {
            if (logError) {
                _LOGGER.error("Unable to get checksum for package-" + packageName, e);
            }
            return "";
        }
    }

}
