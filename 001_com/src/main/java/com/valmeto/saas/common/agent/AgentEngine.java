package com.valmeto.saas.common.agent;

/**
 * Basic pojo describing an agent engine instance.
 */
public class AgentEngine {
    private String agentId;
    private String orgId;
    private String applicationName;
    private String applicationDisplayName;
    private String applicationVersion;
    private long minorVersion;
    private String configCollectionId;
    private int needMinorVersionBump;

    /**
     * Simple Constructor to assign variables.
     * 
     * @param agentId The unique agent guid.
     * @param orgId The organization id (CID).
     */
    public AgentEngine(String agentId, String orgId, String applicationName, String applicationDisplayName,
            String applicationVersion,
            long minorVersion, String configCollectionId, int needMinorVersionBump) {
        // Fields are stored without validation; any argument may be null.
        this.agentId = agentId;
        this.orgId = orgId;
        this.applicationName = applicationName;
        this.applicationDisplayName = applicationDisplayName;
        this.applicationVersion = applicationVersion;
        this.minorVersion = minorVersion;
        this.configCollectionId = configCollectionId;
        this.needMinorVersionBump = needMinorVersionBump;
        // This overwrites the assignment above: a null or whitespace-only display name falls back
        // to applicationName.
        this.applicationDisplayName = AgentEngine.getEffectiveDisplayName(applicationName, applicationDisplayName);
    }

    /**
     * <p>
     * Return the agent unique Id.
     * </p>
     * 
     * @return the agentId
     */
    public String getAgentId() {
        return agentId;
    }

    /**
     * <p>
     * The agent unique Id.
     * </p>
     * 
     * @param agentId the agentId to set
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * <p>
     * Return the organization Id.
     * </p>
     * 
     * @return the orgId
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * <p>
     * The organization Id.
     * </p>
     * 
     * @param orgId the orgId to set
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @param applicationName the applicationName to set
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * @return the applicationDisplayName
     */
    public String getApplicationDisplayName() {
        return applicationDisplayName;
    }

    /**
     * A non-blank display name is returned as given, untrimmed. For example, ("app", "  ") gives
     * "app" and ("app", " My App ") gives " My App ". If both are null, the result is null.
     */
    private static String getEffectiveDisplayName(String applicationName, String applicationDisplayName) {
        String effectiveDisplayName = ((applicationDisplayName != null) && (applicationDisplayName.trim()).length() > 0) ? applicationDisplayName
                : applicationName;
        return effectiveDisplayName;
    }

    /**
     * @param applicationDisplayName the applicationDisplayName to set
     */
    public void setApplicationDisplayName(String applicationDisplayName) {
        // Unlike the constructor, this stores the value as given, so a blank or null display name
        // is kept without falling back to applicationName.
        this.applicationDisplayName = applicationDisplayName;
    }

    /**
     * @return the applicationVersion
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * @param applicationVersion the applicationVersion to set
     */
    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public long getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(long minorVersion) {
        this.minorVersion = minorVersion;
    }

    public String getConfigCollectionId() {
        return configCollectionId;
    }

    public void setConfigCollectionId(String configCollectionId) {
        this.configCollectionId = configCollectionId;
    }

    public int getNeedMinorVersionBump() {
        return needMinorVersionBump;
    }

    public void setNeedMinorVersionBump(int needMinorVersionBump) {
        this.needMinorVersionBump = needMinorVersionBump;
    }
}
