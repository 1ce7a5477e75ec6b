package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.saas.infaagent.agentcore.AuthenticationException;

import java.io.IOException;

/**
 * Interface getItem operations for get the Application/Package content based on the URL
 *
 */
public interface ItemGetter {
    public<T> T getItem(Class<T> responseType, String url) throws IOException, AuthenticationException;
    public<T> T postItem(Class<T> responseType, String url, Object body)  throws IOException, AuthenticationException;
    /**
     * Writes the content to a local destination path. Unlike the other two methods, it does not
     * declare AuthenticationException.
     */
    public void downloadFile(String url, String destinationPath) throws IOException;
}
