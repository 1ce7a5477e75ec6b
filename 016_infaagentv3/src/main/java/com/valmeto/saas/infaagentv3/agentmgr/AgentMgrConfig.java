/*
 * Agent manager configuration: a properties set preloaded with defaults for starting as a Windows
 * service, the agent-core restart wait, the service-shutdown wait, and the language and locale. It
 * is bound to the file given at construction, and values from that file override these defaults
 * once load is called.
 */
package com.valmeto.saas.infaagentv3.agentmgr;

import java.util.Properties;

public class AgentMgrConfig extends AgentMgrProperties {

    public static final String PROPERTY_START_AS_WIN_SERVICE = "start_as_windows_service";
    public static final String PROPERTY_RESTART_AGENTCORE_WAIT_TIME = "restart_agentcore_wait_time";
    public static final String PROPERTY_SHUTDOWN_INFA_AGENT_SERVICE_WAIT_TIME = "shutdown_infa_agent_service_wait_time";
    public static final String PROPERTY_LANGUAGE = "infa_agent_language";
    public static final String PROPERTY_LOCALE = "infa_agent_locale";
    private static Properties _DEFAULT_PROPERTIES = new Properties();

    static {
        _DEFAULT_PROPERTIES.setProperty (PROPERTY_START_AS_WIN_SERVICE, "true");
        _DEFAULT_PROPERTIES.setProperty (PROPERTY_RESTART_AGENTCORE_WAIT_TIME, "10");
        _DEFAULT_PROPERTIES.setProperty (PROPERTY_SHUTDOWN_INFA_AGENT_SERVICE_WAIT_TIME, "5");

        _DEFAULT_PROPERTIES.setProperty (PROPERTY_LANGUAGE, "en");
        _DEFAULT_PROPERTIES.setProperty (PROPERTY_LOCALE, "US");
    }

    /**
     * Only these five defaults are copied in, so the pid default of the parent class is absent
     * here.
     */
    public AgentMgrConfig(String filepath) {
        super(filepath, _DEFAULT_PROPERTIES);
    }
}
