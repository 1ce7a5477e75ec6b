/*
 * Contract shared by the cloud copy handlers: set a key and a target path, then configure runs the
 * copy and reports success.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;

public interface ICopyHandler {
    public String getAbsKey(String key);
    public void setKey(String key);
    public String getTargetPath();
    public void setTargetPath(String targetPath);
    public boolean configure() throws ConfigHandlerException;
}
