/*
 * Adapts a parsed ApplicationSpecification to the Application interface. The constructor reads
 * each spec value once into a final field, wrapping the four scripts and every port in small
 * nested classes. Reads then come either from the getters or from getProperty, which maps a string
 * key to one of those fields; several lists and the properties map are returned as immutable
 * copies. The spec object itself is kept so toYAML and toYAMLForServer can serialize it.
 */
package com.valmeto.runtime.common.application;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ApplicationImpl implements Application {

    /**
     * Held so that the YAML dumps and the SELF property can work from the original spec rather
     * than the copied fields.
     */
    private final ApplicationSpecification appSpecBean;
    
    public final String name;
    public final String displayName;
    public final String version;
    public final ApplicationSpecification.Platform platform;
    public final List<String> dependencies;
    public final List<String> categories;
    public final List<String> addOnPackages;
    
    public final DeployScript deploy;
    public final StartScript start;
	public final StatusScript status;
    public final StopScript stop;    
    public final ApplicationSpecification.Restart restart;
    public final ApplicationSpecification.Replace replace;

    public final List<Port> ports;
    public final List<String> templates;
    public final Map<String, Object> properties;
    public final ApplicationSpecification.AppType appType; 
    public final RollingUpgradeAttributes rollingUpgradeAttributes;
    public final boolean enableRollingUpgrade;
    public final Map<String, Object> serverlessPropertyNames;

    /**
     * Base adapter for a spec script: it stores the script text and the timeout in seconds, and
     * derives millisecond values from them.
     */
    static class ScriptImpl implements Script {
        public final String script;
        public final int timeoutPeriod;

        ScriptImpl(final ApplicationSpecification.Script scriptBean) {
            script = scriptBean.getScript();
            timeoutPeriod = scriptBean.getTimeoutPeriod();
            
        }

        @Override
        public String script() { return script; }

        @Override
        public int timeoutPeriod() { return timeoutPeriod; }

        /**
         * -1 means "no wait period". Only StatusScript overrides this with a value from the spec.
         */
        @Override
        public int waitPeriod() { return -1; }

        @Override
        public int timeoutPeriodMillis() { return timeoutPeriod() * 1000; }

		/**
		 * Keeps -1 as the "none" marker rather than scaling it. Any other value is converted from
		 * seconds, so a wait period of 5 gives 5000.
		 */
		@Override
		public int waitPeriodMillis() {
			if(waitPeriod() != -1) {
				return waitPeriod() * 1000;	
			}
			return -1;
		}

    }

    static class DeployScript extends ScriptImpl {
        DeployScript(final ApplicationSpecification.Script scriptBean) {
            super(scriptBean);
        }
    }

    static class StartScript extends ScriptImpl {
        StartScript(final ApplicationSpecification.Script scriptBean) {
            super(scriptBean);
        }
    }

    /**
     * The only script kind whose wait period comes from the spec, which feeds into
     * waitPeriodMillis in the base class.
     */
    static class StatusScript extends ScriptImpl implements
			Script {
        public final int waitPeriod;

        StatusScript(final ApplicationSpecification.Script scriptBean) {
            super(scriptBean);
            waitPeriod = scriptBean.getWaitPeriod();
        }


		@Override
		public int waitPeriod() {
			return waitPeriod;
		}
    }

    static class StopScript extends ScriptImpl {
        StopScript(final ApplicationSpecification.Script scriptBean) {
            super(scriptBean);
        }
    }

    public static class Port implements Listener, AssignablePort {
        public final String name;
        public final String hostName;
        public final int port;
        public final boolean tunnel;
        public int _assigned_port;
        private final ApplicationSpecification.Port portBean;

        Port(final ApplicationSpecification.Port portBean) {
            this.portBean = portBean;
            name = portBean.getName();
            hostName = portBean.getHostName();
            port = portBean.getPort();
            tunnel = portBean.isTunnel();
            // The spec uses 0 for "not assigned"; that value is stored here as -1, and any other
            // value is kept as it is.
            if (portBean.getAssignedPort() == 0) {
                _assigned_port = -1;
            } else {
                _assigned_port = portBean.getAssignedPort();
            }
        }

        @Override
        public int getConfiguredPort() {
            return port;
        }

        @Override
        public int getAssignedPort() {
            return _assigned_port;
        }

        /**
         * Updates both this field and the spec port object passed to the constructor, so the two
         * stay in step.
         */
        @Override
        public void setAssignedPort(int _assigned_port) {
            this._assigned_port = _assigned_port;
            portBean.setAssignedPort(_assigned_port);
        }

		@Override
		public String getName() {
			return name;
		}


		@Override
		public String getHost() {
			return hostName;
		}


		/**
		 * Returns the assigned port, not the configured one: a port configured as 8080 but never
		 * assigned reports -1 here.
		 */
		@Override
		public int getPort() {
			return _assigned_port;
		}


		@Override
		public boolean usesTunnel() {
			return tunnel;
		}
    }

    /**
     * Reads scripts, restart, replace, ports and the other values from the spec once. Any later
     * change to the spec is seen here only through the list and map references that were stored
     * directly.
     */
    ApplicationImpl(final ApplicationSpecification bean) {
        appSpecBean = bean;
        name = bean.getName();
        displayName = bean.getDisplayName();
        version = bean.getVersion();
        platform = bean.getPlatform();
        
        deploy = new DeployScript(bean.getDeploy());
        start = new StartScript(bean.getStart());
        status = new StatusScript(bean.getStatus());
        stop = new StopScript(bean.getStop());

        templates = bean.getTemplates();
        
        restart = bean.getRestart();
        replace = bean.getReplace();

        properties = bean.getProperties();

        ports = new ArrayList<>();
        for (final ApplicationSpecification.Port p : bean.getPorts()) {
            ports.add(new Port(p));
        }
        
        dependencies = bean.getDependencies();
        categories = bean.getCategories();
        addOnPackages = bean.getAddOnPackages();
        appType = bean.getAppType();
        rollingUpgradeAttributes = bean.getRollingUpgradeAttributes();
        enableRollingUpgrade = bean.getEnableRollingUpgrade();
        serverlessPropertyNames = bean.getServerlessPropertyNames();
        
    }

    @Override
    public String toString() {
        return "App<" + getQualifiedName() + ">";
    }

    @Override
    public String toYAML() {
        return ApplicationSpecificationFactory.dumpAppSpecYaml(appSpecBean);
    }
    
    @Override
	public String toYAMLForServer() {
		return ApplicationSpecificationFactory.dumpAppSpecYamlForServer(appSpecBean);
	}

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getDisplayName() {
    	return displayName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Also used by toString, so a spec named "shop" at version "1.2" prints as "App<shop-1.2>".
     */
    @Override
    public String getQualifiedName() {
        return name + "-" + version;
    }
    
    @Override
    public List<String> getDependencies() {
        // Guava's ImmutableList.copyOf throws NullPointerException on a null list or a null
        // element, so dependencies must contain real strings.
        return ImmutableList.copyOf(dependencies);
    }

    @Override
    public Object getProperty(String propertyName) {
    	
		// Switching on a String throws NullPointerException when propertyName is null, and any
		// unknown key reaches the default and gives null.
		switch(propertyName) {
		case "deploy.script":
			return this.deploy.script;
		case "start.script":
			return this.start.script;
		case "stop.script":
			return this.stop.script;
		case "status.script":
			return this.status.script;
		case "templates":
			return ImmutableList.copyOf(this.templates);
		case "properties":
			return ImmutableMap.copyOf(this.properties);
		case PORTS_PROPERTY:
			return ImmutableList.copyOf(this.ports);
		// Always null, whatever the spec contains.
		case MINOR_VERSION_PROPERTY:
			return null;
		case DEPLOY_SCRIPT_IMPL:
			return this.deploy;
		case START_SCRIPT_IMPL:
			return this.start;
		case STATUS_SCRIPT_IMPL:
			return this.status;
		case STOP_SCRIPT_IMPL:
			return this.stop;
		case RESTART_OBJ:
			// Each call builds a new view that reads restart on every use. A wait period of 10
			// gives getWaitPeriodMillis() of 10000.
			return new RestartProps() {
				@Override
				public long getWaitPeriodMillis() {
					return restart.getWaitPeriod() * 1000;
				}
				@Override
				public long getWaitPeriod() {
					return restart.getWaitPeriod();
				}
				@Override
				public long getMaxAttempts() {
					return restart.getMaxAttempts();
				}
			};
		case REPLACE_POLICY:
			return replace;
		case PLATFORM:
			return this.platform;
		case ADD_ON_PACKAGES:
			return ImmutableList.copyOf(this.addOnPackages);
		case CATEGORIES:
			return ImmutableList.copyOf(this.categories);
		case DEPENDENCIES:
			return ImmutableList.copyOf(this.dependencies);
		case SELF:
			return this.appSpecBean;
		case APPLICATION_TYPE:
			return this.appType;
		case ROLLING_UPGRADE_ATTRIBUTES:
			return this.rollingUpgradeAttributes;
		case ENABLE_ROLLING_UPGRADE:
			// Autoboxed to a Boolean because getProperty returns Object.
			return this.enableRollingUpgrade;
		case SERVERLESS_PROPERTY_NAMES:
			return this.serverlessPropertyNames;
		default:
			return null;
		}
    }

}
