/*
 * Singleton that keeps log4j configured from the servlet container's conf/log4j.properties and
 * reconfigures it whenever ReloadingProperties reports the file reloaded. init has to run before
 * dinit, checkForReloading or getTrigger, since each of these goes through the ReloadingProperties
 * that load creates.
 */
package com.valmeto.saas.common.properties;

import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.f.Consumer;

import java.io.File;
import java.util.Properties;

import org.apache.commons.configuration2.reloading.PeriodicReloadingTrigger;
import org.apache.commons.configuration2.reloading.ReloadingController;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SaasLog4j {
  private static final Logger LOG = Logger.getLogger(SaasLog4j.class);

  protected static SaasLog4j INSTANCE = new SaasLog4j();
  /**
   * Passed as the reload refresh delay in milliseconds.
   */
  static final int POLLING_INTERVAL = 5000;// 5 Seconds poll
  protected ReloadingProperties properties;

  public static SaasLog4j getInstance() {
    return INSTANCE;
  }

  public void init() throws SaasException {
    load();
    LOG.info("Custom log4j initialization complete");
  }

  /**
   * Not needed any more, called continuously
   */
  @Deprecated
  public void refresh() {
  }

  protected void load() throws SaasException {
    String logConfigFile = System.getProperty("catalina.base") + File.separator + "conf"
        + File.separator + "log4j.properties";

    // On each reload the old log4j setup is cleared before the new properties are applied, so
    // removed loggers and appenders do not linger; failures are logged and kept from reaching the
    // reloading trigger.
    load(logConfigFile, POLLING_INTERVAL, p -> {
      try {
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(p);
        LOG.info("Custom log4j refresh complete");
      } catch (Exception ex) {
        LOG.error("Error refreshing log4j", ex);
      }
    });
  }

  protected void load(String filename, long pollingInterval,
      Consumer<Properties> eventListener) throws SaasException {
    properties = new ReloadingProperties(filename, pollingInterval, eventListener);
  }

  public void dinit() {
    properties.dinit();
  }

  protected PeriodicReloadingTrigger getTrigger() {
    return properties.getTrigger();
  }

  public void checkForReloading() {
    getController().checkForReloading(null);
  }

  private ReloadingController getController() {
    return properties.getController();
  }
}
