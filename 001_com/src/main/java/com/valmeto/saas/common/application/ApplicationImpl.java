/*
 * Adapts an ApplicationSpecification bean to the Application interface. The constructor copies
 * each bean field into a final field, wraps the four scripts in per-kind ScriptImpl subclasses and
 * wraps each spec port in a Port. getProperty maps string keys to these fields and returns Guava
 * immutable copies of collections, script text or objects, a RestartProps view of the restart
 * bean, or the bean itself for _self. Port.setAssignedPort writes to the spec port as well, so
 * toYAML, which dumps the bean, shows assigned ports.
 */
package com.valmeto.saas.common.application;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ApplicationImpl implements Application {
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

  /**
   * Holds script settings in seconds; the millis methods multiply by 1000. waitPeriod returns -1
   * here, and only StatusScript overrides it.
   */
  static class ScriptImpl implements Script {
    public final String script;
    public final int timeoutPeriod;

    ScriptImpl(ApplicationSpecification.Script scriptBean) {
      script = scriptBean.getScript();
      timeoutPeriod = scriptBean.getTimeoutPeriod();
    }

    @Override
    public String script() {
      return script;
    }

    @Override
    public int timeoutPeriod() {
      return timeoutPeriod;
    }

    @Override
    public int waitPeriod() {
      return -1;
    }

    @Override
    public int timeoutPeriodMillis() {
      // A 30-second timeout gives 30000. The arithmetic stays in int, so the result fits only for
      // timeouts up to 2147483 seconds.
      return 1000 * timeoutPeriod();
    }

    @Override
    public int waitPeriodMillis() {
      // -1 is passed through as -1 rather than scaled to -1000, so callers can still test for it.
      // A StatusScript wait of 5 gives 5000.
      if (waitPeriod() != -1) {
        return waitPeriod() * 1000;
      } else {
        return -1;
      }
    }
  }

  static class DeployScript extends ScriptImpl {
    DeployScript(ApplicationSpecification.Script scriptBean) {
      super(scriptBean);
    }
  }

  static class StartScript extends ScriptImpl {
    StartScript(ApplicationSpecification.Script scriptBean) {
      super(scriptBean);
    }
  }

  static class StatusScript extends ScriptImpl {
    public final int waitPeriod;

    /**
     * Only the status script reads getWaitPeriod from its bean; the other script kinds report -1.
     */
    StatusScript(ApplicationSpecification.Script scriptBean) {
      super(scriptBean);
      waitPeriod = scriptBean.getWaitPeriod();
    }

    @Override
    public int waitPeriod() {
      return waitPeriod;
    }
  }

  static class StopScript extends ScriptImpl {
    StopScript(ApplicationSpecification.Script scriptBean) {
      super(scriptBean);
    }
  }

  /**
   * Acts both as a Listener and as an AssignablePort. getPort returns the assigned port, while
   * getConfiguredPort returns the spec value.
   */
  public static class Port implements Listener, AssignablePort {
    public final String name;
    public final String hostName;
    public final int port;
    public final boolean tunnel;
    public int _assigned_port;
    private final ApplicationSpecification.Port portBean;

    Port(ApplicationSpecification.Port portBean) {
      this.portBean = portBean;
      name = portBean.getName();
      hostName = portBean.getHostName();
      port = portBean.getPort();
      tunnel = portBean.isTunnel();
      // A bean value of 0 becomes -1, so in this object -1 marks a port with no assignment yet.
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
     * Also writes to the spec bean, so toYAML and the _self property show the same assignment as
     * this object.
     */
    @Override
    public void setAssignedPort(int assigned_port) {
      this._assigned_port = assigned_port;
      portBean.setAssignedPort(assigned_port);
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
     * Gives -1 until a port is assigned, even when the spec configured one.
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
   * The port list is iterated directly, so a null list makes this constructor throw. Each script
   * bean is read at once by its ScriptImpl constructor.
   */
  ApplicationImpl(ApplicationSpecification bean) {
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
    // Ports are rebuilt as new Port objects, while templates, properties, dependencies, categories
    // and addOnPackages keep the bean's own references.
    ports = new ArrayList<>();
    for (final ApplicationSpecification.Port p : bean.getPorts()) {
      ports.add(new Port(p));
    }
    dependencies = bean.getDependencies();
    categories = bean.getCategories();
    addOnPackages = bean.getAddOnPackages();
  }

  @Override
  public String toString() {
    // Name web and version 1.2 print as App<web-1.2>.
    return "App<" + getQualifiedName() + ">";
  }

  @Override
  public String toYAML() {
    return ApplicationSpecificationFactory.dumpAppSpecYaml(appSpecBean);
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

  @Override
  public String getQualifiedName() {
    return name + '-' + version;
  }

  @Override
  public List<String> getDependencies() {
    // ImmutableList.copyOf throws on a null list or a null element, so dependencies must be
    // present and free of nulls.
    return ImmutableList.copyOf(dependencies);
  }

  @Override
  public Object getProperty(String propertyName) {
    // The "*.script" keys return script text, the *_SCRIPT_IMPL keys return the script objects
    // with their timeouts, and collection keys return immutable copies.
    switch(propertyName) {
      case "deploy.script":
        return deploy.script;
      case "start.script":
        return start.script;
      case "stop.script":
        return stop.script;
      case "status.script":
        return status.script;
      case "templates":
        return ImmutableList.copyOf(templates);
      case "properties":
        return ImmutableMap.copyOf(properties);
      case Application.PORTS_PROPERTY:
        return ImmutableList.copyOf(ports);
      case Application.MINOR_VERSION_PROPERTY:
        return null;
      case Application.DEPLOY_SCRIPT_IMPL:
        return deploy;
      case Application.START_SCRIPT_IMPL:
        return start;
      case Application.STATUS_SCRIPT_IMPL:
        return status;
      case Application.STOP_SCRIPT_IMPL:
        return stop;
      case Application.RESTART_OBJ:
        // A new view is built on each call and reads the restart bean when asked. The wait is in
        // seconds and the millis form multiplies by 1000, so 10 gives 10000.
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
      case Application.REPLACE_POLICY:
        return replace;
      case Application.PLATFORM:
        return platform;
      case Application.ADD_ON_PACKAGES:
        return ImmutableList.copyOf(addOnPackages);
      case Application.CATEGORIES:
        return ImmutableList.copyOf(categories);
      case Application.DEPENDENCIES:
        return ImmutableList.copyOf(dependencies);
      case Application.SELF:
        // Returns the bean itself rather than a copy, so changes made through it also appear in
        // toYAML.
        return appSpecBean;
      // Keys the switch does not list, including Application.SYSTEM_PROPERTY, return null.
      default:
        return null;
    }
  }
}
