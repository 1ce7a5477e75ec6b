/*
 * Instance wrapper over the static SaasProperties getters, so code that works with bean properties
 * rather than static calls can read the same settings; each getter forwards directly and this
 * class holds no state of its own.
 */
package com.valmeto.saas.common.properties;

/**
 * Bean exposing SaaS properties through getters.
 */
public class SaasPropertiesBean {

    public String getSaasUrl() {
        // Nothing is cached here, so each call reads SaasProperties again.
        return SaasProperties.getSaasUrl();
    }

    public String getValidatorUrl() {
        return SaasProperties.getValidatorUrl();
    }

    public String getI18nDir() {
        return SaasProperties.getI18nDir();
    }

    public boolean isEnableMySQLConnector() {
        return SaasProperties.isEnableMySQLConnector();
    }

    public boolean getPCSSystemAgent() {
        return SaasProperties.getPCSSystemAgent();
    }

    public int getOutboundMsgUrlVersion() {
        return SaasProperties.getOutboundMsgUrlVersion();
    }

    public String getCloudUIDevCookieDomain() {
        return SaasProperties.getCloudUIDevCookieDomain();
    }

    /**
     * @return the content storage type for images
     */
    public String getContentStorageTypeImage() {
        return SaasProperties.getContentStorageTypeImage();
    }

    /**
     * @return the content storage type for mav templates
     */
    public String getContentStorageTypeMavTemplate() {
        return SaasProperties.getContentStorageTypeMavTemplate();
    }

    /**
     * @return the AgentGroupNameForCloudRuntime
     */
    public String getAgentGroupNameForCloudRuntime() {
        // Returns whatever SaasProperties holds, null included, since no default is applied here.
        return SaasProperties.getAgentGroupNameForCloudRuntime();
    }

    /**
     * @return the AgentGroupNameDataWizard
     */
    public String getAgentGroupNameDataWizard() {
        return SaasProperties.getAgentGroupNameDataWizard();
    }
}
