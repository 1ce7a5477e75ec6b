/*
 * Shared names for the GUI. AgentManagerStatus holds status codes the manager produces itself,
 * used as keys in AGENT_STATUS entries alongside the core's status names. AgentProperty holds
 * property-change names passed between workers and the window, and IOD_ICON names an image
 * resource.
 */
package com.valmeto.saas.infaagentv3.gui;

public final class GUIConstants {
    
    /**
     * These are published as name() strings, so renaming a constant changes the text that
     * listeners receive.
     */
    public enum AgentManagerStatus {
        AGENT_CORE_DOWN_MGR_STATUS,
        RESTARTING_AGENT_MGR_STATUS,
        STOPPING_AGENT_MGR_STATUS,
        NO_INTERNET_CONNECTION_MGR_STATUS,
        UNKNOWN_STATUS_MGR_STATUS,
        ERROR_GETTING_AGENT_CORE_STATUS,
        AGENT_CORE_NO_CONNECTIVITY_USING_PROXY,
        AGENT_CORE_NO_CONNECTIVITY_WITHOUT_PROXY
    };
    
    public final static String IOD_ICON = "Cloud_icon_16x16.png";
    
    public enum AgentProperty {
        AGENT_STATUS,
        PROXY_SAVE_EXCEPTION,
        LOAD_PROXY_SETTINGS_SUCCESS,
        LOAD_PROXY_SETTINGS_ERROR,
        DETECT_PROXY_SETTINGS_SUCCESS,
        DETECT_PROXY_SETTINGS_ERROR,
        AGENT_CONFIGURED,
        AGENT_CONFIGURE_EXCEPTION,
        AGENT_CONFIGURE_INVALID_CONFIG,
        AGENT_CONFIGURE_CHECK_EXCEPTION,
        AGENT_CONFIGURE_INCORRECT_CREDENTIALS,
        INIT_AGENTCORE_DOWN,
        INIT_SET_STATUS,
        INIT_ERROR_GETTING_AGENT_CORE_STATUS,
        INIT_NO_CONNECTIVITY_USING_PROXY,
        INIT_NO_CONNECTIVITY_WITHOUT_PROXY,
        INIT_NOT_CONFIGURED,
        INIT_INVALID_CONFIGURATION,
        INIT_CONFIGURED,
        STOP_BEFORE_RESTART, 
        CONTINUE_RESTART_AFTER_STOP,
        AGENT_COUNT_LIMIT_REACHED
    };

}
