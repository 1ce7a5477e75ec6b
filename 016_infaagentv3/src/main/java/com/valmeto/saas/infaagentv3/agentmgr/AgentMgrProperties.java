/*
 * Binds a properties set to one file. The constructor copies a set of defaults into the instance,
 * load merges the file's entries over them when the file exists, and store writes every current
 * entry back to that file. Building the object reads nothing from disk, so callers must call load
 * themselves.
 */
package com.valmeto.saas.infaagentv3.agentmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AgentMgrProperties extends Properties {

    public static final String PROPERTY_PID = "pid";
    private static Properties _DEFAULT_PROPERTIES = new Properties();
    private File _propertyFile;

    static {
        _DEFAULT_PROPERTIES.setProperty(PROPERTY_PID, "-1");
    }

    public AgentMgrProperties (String filepath) {
        this (filepath, _DEFAULT_PROPERTIES);
    }

    /**
     * The defaults become ordinary entries rather than a Properties fallback, so store writes them
     * to the file as well.
     */
    public AgentMgrProperties (String filepath, Properties defaultProperties) {
        for (String propName : defaultProperties.stringPropertyNames()) {
            setProperty(propName, defaultProperties.getProperty(propName));
        }
        _propertyFile = new File (filepath);
    }

    /**
     * A missing file is not an error and leaves the defaults in place; keys absent from the file
     * also keep their default values.
     */
    public void load() throws IOException {
        if (_propertyFile.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream (_propertyFile);
                super.load (inStream);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) { /* ignore */ }
                }
            }
        }
    }

    public void store() throws IOException {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream (_propertyFile);
            store (outStream, "AgentManager's properties");
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) { /* ignore */ }
            }
        }
    }
}
