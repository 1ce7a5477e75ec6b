package com.valmeto.saas.infaagent.appscommon;

import java.io.IOException;
import java.util.Properties;

/**
 * The agent's settings and identity (infaagent.ini): who it is in the cloud and where the cloud is.
 */
public interface AgentProperties {

	void load() throws IOException;

	/** Merges the given entries into the settings and writes them to the file. */
	void updateAndStore(Properties updatedProperties) throws IOException;

	String getId();

	String getOrgId();

	String getAuthId();

	/** The device-encrypted password. */
	String getPassword();

	String getDecryptedPassword();

	String getVersion();

	String getAgentGroup();

	boolean alwaysCreateAgent();

	String getMasterUrl();

	String getPodUrl();

	void setPodUrl(String podUrl);

	/** The pod URL followed by /runtime. */
	String getSaasUrl();

	String getInstanceId();

	String getCloudProvider();

	String getProperty(String property);

	String getProperty(String property, String defaultValue);

	void setProperty(String property, String value);

}
