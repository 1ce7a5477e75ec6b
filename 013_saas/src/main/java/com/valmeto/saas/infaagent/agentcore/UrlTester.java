package com.valmeto.saas.infaagent.agentcore;

/**
 * A simple interface to test if a URL is currently available.
 */
public interface UrlTester {
    /**
     *
     * @return true if the URL being tested is available
     */
    boolean isUrlAvailable();
}
