/*
 * Static helpers for reaching an agent by host and port. They cover liveness checks that send HTTP
 * HEAD requests to the agent's /services URL, builders for its REST and web endpoint URLs, and a
 * reader that fetches a package checksum from a file or URL. pingAgent and checkAgentStatus share
 * assembleAgentUrl and callAgent, and both count only a 200 status as success. The failure paths
 * return false, null or an empty string rather than throwing.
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

    /**
     * Pause between attempts in checkAgentStatus; it is not applied before the first attempt.
     */
    private static long SLEEP_MILLIS = 1000;
    /**
     * The attempt count that isAgentActiveCheck passes to checkAgentStatus.
     */
    private static int DEFAULT_NUMBER_OF_ATTEMPTS = 2;

    public static boolean pingAgent(String agentPchHost, int agentPchPort) {
        // A blank host or a port below 1 fails at once, without any network call.
        if (agentPchHost == null || agentPchHost.isEmpty() || agentPchPort < 1) {
            return false;
        }
        URL agentUrl = assembleAgentUrl(agentPchHost, agentPchPort);
        if (agentUrl == null) {
            return false;
        }
        // Makes a single HEAD request with the configured ping timeout. Any status other than 200,
        // including a redirect or the -1 from a failed call, counts as not reachable.
        if(callAgent(agentUrl, SaasProperties.getPingTimeout()) == 200) {
            return true;
        }
        return false;
    }

    public static boolean checkAgentStatus(String agentPchHost,
            int agentPchPort, int numOfAttempts) {
        if (agentPchHost == null || agentPchHost.isEmpty() || agentPchPort < 1) {
            return false;
        }
        URL agentUrl = assembleAgentUrl(agentPchHost, agentPchPort);
        if (agentUrl == null) {
            return false;
        }
        // With numOfAttempts 2 the sequence is call, sleep 1000 ms, call, returning true at the
        // first 200. With 0 or less the loop never runs and the warning below is logged straight
        // away.
        for (int numOfCalls = 0; numOfCalls < numOfAttempts; numOfCalls++) {
            if (numOfCalls > 0)
                sleep();
            // Each attempt gets a fixed 60000 timeout, unlike pingAgent's configured one.
            if (callAgent(agentUrl, 60000) == 200)
                return true;
        }
        _LOGGER.warn("Failed to get Agent Status from: " + agentUrl.toString() + " in spite of "
                + numOfAttempts + " retries.");
        return false;
    }

    /**
     * Returns the HTTP status of a HEAD request, or -1 when opening, connecting or reading the
     * status throws. The connection is disconnected in every case.
     */
    private static int callAgent(URL agentUrl, int timeout) {
        int agentResponse = -1;

        HttpURLConnection httpConn = null;
        try {
            httpConn = HttpUtil.getConnection(agentUrl, timeout, true, false, "HEAD");
            httpConn.connect();
            agentResponse = httpConn.getResponseCode();
        } catch (Throwable e) {
            if (_LOGGER.isDebugEnabled())
                _LOGGER.debug(e);
            return agentResponse;
        } finally{
        	if(httpConn != null){
        		httpConn.disconnect();
        	}
        }
        return agentResponse;
    }
    
    private static void sleep() {
        try {
            Thread.sleep(SLEEP_MILLIS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it, though the retry loop
            // itself does not stop early.
            Thread.currentThread().interrupt();
        }
    }

    private static URL assembleAgentUrl(String agentPchHost, int agentPchPort) {
        URL agentUrl = null;
        try {
            // The protocol comes from SaasProperties; if building the URL throws, the exception is
            // logged and null is returned.
            agentUrl = new URL(SaasProperties.getAgentChannelProtocol(), agentPchHost,
                    agentPchPort, "/services");
        } catch (Exception e) {
            _LOGGER.warn(e);
        }
        return agentUrl;
    }

    public static boolean isAgentActiveCheck(String agentPchHost,
            int agentPchPort) {
        // Two attempts, so an agent that is down costs up to two timeouts plus one 1000 ms pause.
        return checkAgentStatus(agentPchHost, agentPchPort,
                DEFAULT_NUMBER_OF_ATTEMPTS);
    }

    public static URL generateRESTEndpointURL(String agentPchHost, int agentPchPort) {
        try {
            // The URL text comes from SaasProperties. As in the sibling builders below, a
            // malformed result is logged and gives null, so callers must check for it.
            return new URL(SaasProperties.getRestServiceUrl(agentPchHost, agentPchPort));
        } catch (MalformedURLException e) {
            _LOGGER.error(e);
            return null;
        }
    }
    
    public static URL generateXRESTEndpointURL(String pchHost, int pchPort) {
        try {
            return new URL(SaasProperties.getXRestServiceUrl(pchHost, pchPort));
        } catch (MalformedURLException e) {
            _LOGGER.error(e);
            return null;
        }
    }
    
    public static URL generateUdtRestEndpointURL(String pchHost, int pchPort, String path) {
        try {
            return new URL(SaasProperties.getUdtRestServiceUrl(pchHost, pchPort, path));
        } catch (MalformedURLException e) {
            _LOGGER.error(e);
            return null;
        }
    }
    
    public static URL generateSAPMappletServiceEndpointURL(String pchHost, int pchPort, String path) {
        try {
            return new URL(SaasProperties.getSAPMappletServiceUrl(pchHost, pchPort, path));
        } catch (MalformedURLException e) {
            _LOGGER.error(e);
            return null;
        }
    }
        
    public static URL generateSwaggerServiceEndpointURL(String pchHost, int pchPort) {
        try {
            return new URL(SaasProperties.getSwaggerServiceUrl(pchHost, pchPort));
        } catch (MalformedURLException e) {
            _LOGGER.error(e);
            return null;
        }
    }

    public static String getBaseUrl(String pchHost, int pchPort) {
        return SaasProperties.getBaseUrl(pchHost, pchPort);
    }

    public static String getWebUrl(String pchHost, int pchPort, String endPoint) {
        // Joins with a single slash, so an endPoint that starts with "/" produces a double slash.
        return SaasProperties.getBaseUrl(pchHost, pchPort) + "/" + endPoint;
    }

    private static InputStream getPackageChecksumStream(String packageName, String checksumFileLocation,
    		boolean checksumFileLocationIsURL) throws IOException {
    	
        InputStream inStream = null;
        // The flag, not the form of the string, decides whether the location is opened as a URL or
        // as a local file path.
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
    
    public static String getPackageChecksum(String packageName, String checksumFileLocation,
    		boolean checksumFileLocationIsURL, boolean logError) {
    	
        // Both the Scanner and the stream are closed on exit, whether or not reading succeeds.
        try (InputStream inStream = getPackageChecksumStream(packageName, checksumFileLocation,
                checksumFileLocationIsURL); Scanner input = new Scanner(inStream)) {
            String checksum = "";
            // Only the first line is returned, exactly as read; an empty source gives an empty
            // string.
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
