/*
 * Backs AgentProperties with an in-memory java.util.Properties plus a file path. load reads the
 * file into the set, the getters read fixed keys (mostly defaulting to an empty string), and
 * updateAndStore merges, writes the file and then refreshes the set. The Properties passed in is
 * held by reference, so its owner sees every change. version is fixed at construction, not read
 * from the file.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AgentPropertiesImpl implements AgentProperties {

    protected final Properties properties;
    protected final String propertyFilePath;
    private String version;

    public AgentPropertiesImpl(Properties properties, String propertyFilePath, String version) {
        this.properties = properties;
        this.propertyFilePath = propertyFilePath;
        this.version = version;
    }

    /**
     * Current values go in first and updates after, so updated keys win and keys missing from the
     * update are kept.
     */
    @Override public void updateAndStore(Properties updatedProperties) throws IOException {
        //To make sure we keep whatever we currently have.
        final Properties newProperties = new Properties();
        newProperties.putAll(properties);
        newProperties.putAll(updatedProperties);
        //remove any unencrypted password.
        newProperties.remove("InfaAgent.Password");

        //UpdateAndStore Agent Properties
        try(FileOutputStream fileOutputStream = new FileOutputStream(propertyFilePath);){
            newProperties.store(fileOutputStream, "");
        }

        //Replace the properties
        properties.clear();
        // The in-memory set is replaced only after store returns; if writing throws, memory keeps
        // the old values.
        properties.putAll(newProperties);
    }

    @Override public void load() throws IOException {
        // Loading adds to existing entries: keys in the file overwrite, keys only in memory stay.
        try (InputStream inStream = new FileInputStream(propertyFilePath)) {
            properties.load(inStream);
        }
    }

    public String getOrgId() {
        return properties.getProperty("InfaAgent.orgId", "");
    }

    @Override public String getId() {
        return properties.getProperty("InfaAgent.Id", "");
    }

    @Override public String getPassword() {
        return properties.getProperty("InfaAgent.PasswordDevice", "");
    }

    @Override public String getVersion() {
        return version;
    }

    @Override public String getAgentGroup() {
        return properties.getProperty("InfaAgent.GroupName", "");
    }

    @Override public boolean alwaysCreateAgent() {
        // Boolean.valueOf is true only for "true" in any case; a missing or other value gives
        // false.
        return Boolean.valueOf(properties.getProperty("InfaAgent.alwaysCreate", "false"));
    }

    @Override public String getMasterUrl() {
        return properties.getProperty("InfaAgent.MasterUrl", "");
    }

    @Override public String getProperty(String property) {
        return properties.getProperty(property);
    }

    @Override public String getProperty(String property, String defaultValue) {
        return properties.getProperty(property, defaultValue);
    }

    @Override public String getPodUrl() {
        return properties.getProperty("InfaAgent.PodUrl", "");
    }

    @Override public String getSaasUrl() {
        // With no pod URL this yields "/runtime" alone.
        return getPodUrl() + "/runtime";
    }

    @Override public void setPodUrl(String podUrl) {
        properties.setProperty("InfaAgent.PodUrl", podUrl);
    }

    public String getOrgPassword() {
        return properties.getProperty("InfaAgent.orgPassword", "");
    }

    @Override public String getAuthId() {
        return properties.getProperty("InfaAgent.authId", "");
    }

    @Override public String getInstanceId() {
        return properties.getProperty("InfaAgent.instanceId", "");
    }

    @Override public String getCloudProvider() {
        return getProperty("InfaAgent.cloudProvider", "");
    }

    @Override public String getDecryptedPassword() {
        try {
            // Decrypts the PasswordDevice value; checked failures become IllegalStateException, so
            // callers need not declare them.
            return DeviceEncryption.getInstance().decrypt(getPassword());
        } catch (SaasException | FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public void setProperty(String property, String value) {
        properties.setProperty(property, value);
    }
}
