/*
 * Configures log4j once from a properties file, then watches the same file through a reloading
 * configuration builder and hands each reloaded set of properties to a caller-supplied listener.
 * The constructor wires a reset listener that converts the new configuration, a periodic trigger
 * that drives the builder's reloading controller, and then requests the configuration.
 * getProperties reads the current configuration on demand, checkForReloading forces a check, and
 * dinit stops the trigger.
 */
package com.valmeto.saas.common.properties;

import com.valmeto.saas.common.CommonMsg;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.f.Consumer;
import com.valmeto.saas.common.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.ConfigurationConverter;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ConfigurationBuilderEvent;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DisabledListDelimiterHandler;
import org.apache.commons.configuration2.convert.ValueTransformer;
import org.apache.commons.configuration2.reloading.PeriodicReloadingTrigger;
import org.apache.commons.configuration2.reloading.ReloadingController;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class uses Apache commons configuration for reading property files.<br/>
 * It uses set of classes like {@link ReloadingFileBasedConfigurationBuilder}
 * to implement this.
 */
public class ReloadingProperties {
  private static final Logger LOG = Logger.getLogger(ReloadingProperties.class);
  private PeriodicReloadingTrigger trigger;
  private FileBasedConfigurationBuilder<PropertiesConfiguration> builder;

  public ReloadingProperties(String filename, long pollingInterval, Consumer<Properties> eventListener)
      throws SaasException {
    File propertiesFile = new File(filename);
    try (FileInputStream fis = new FileInputStream(propertiesFile.getCanonicalPath())) {
      try (Reader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
        Properties props = new Properties();
        props.load(reader);
        // log4j is configured from the file's contents straight away, before any reloading is set
        // up.
        PropertyConfigurator.configure(props);
        ReloadingFileBasedConfigurationBuilder.setDefaultEncoding(PropertiesConfiguration.class, HttpUtil.DEFAULT_ENCODING);
        builder = new ReloadingFileBasedConfigurationBuilder<>(PropertiesConfiguration.class)
            .configure(new Parameters().fileBased().setFile(propertiesFile)
                .setReloadingRefreshDelay(pollingInterval));
        // Fires when the builder resets its configuration, as on a reload; the fresh configuration
        // is fetched, converted and passed to the caller's listener, and any failure surfaces as a
        // RuntimeException.
        builder.addEventListener(ConfigurationBuilderEvent.RESET, event -> {
          try {
            PropertiesConfiguration configuration = (PropertiesConfiguration) event.getSource().getConfiguration();
            // With list splitting disabled, commas stay inside values; when a key occurs several
            // times the converter asks escapeList for one string, and this returns the last value,
            // so a=1 then a=2 gives 2.
            configuration.setListDelimiterHandler(new DisabledListDelimiterHandler() {
              public Object escapeList(List<?> values, ValueTransformer transformer) {
                return String.valueOf(values.get(values.size()-1)); // Take last value
              }
            });
            Properties properties = ConfigurationConverter.getProperties(configuration);
            eventListener.accept(properties);
          } catch (Exception ex) {
            throw new RuntimeException("Failed to get configuration properties for reloading event", ex);
          }
        });
        // The trigger asks the controller every 5 seconds regardless of pollingInterval, which
        // only limits how often the file itself is checked.
        trigger =
            new PeriodicReloadingTrigger(getController(), null, 5, TimeUnit.SECONDS);
        trigger.start();
        builder.getConfiguration(); // Force load and event listener to be trigged for properties.
      }
    } catch (Exception ex) {
      // Any failure during setup, including a missing file, is logged with the file name and
      // rethrown as SaasException.
      LOG.error("Error initializing .properties file: " + propertiesFile.getName(), ex);
      throw new SaasException(CommonMsg.FAILED_TO_LOAD_PROPERTIES_FILE_filename.getInfaMessage(),
          ex);
    }
  }

  public Properties getProperties() throws Exception {
    PropertiesConfiguration configuration = builder.getConfiguration();
    // Same last-value handling as the reload listener, so both paths give the same Properties for
    // the same file.
    configuration.setListDelimiterHandler(new DisabledListDelimiterHandler() {
      public Object escapeList(List<?> values, ValueTransformer transformer) {
        return String.valueOf(values.get(values.size()-1)); // Take last value
      }
    });
    return ConfigurationConverter.getProperties(configuration);
  }

  /**
   * The properties whose key starts with prefix and a dot, keyed by the rest of the key, as
   * SaasProperties builds its domain properties.
   */
  public Properties getProperties(String prefix) throws Exception {
    Properties domainProperties = new Properties();
    getProperties().forEach((k, v) -> {
      String key = k.toString();
      // For prefix db, key db.url becomes url, while db. alone and dbx.url are skipped.
      if (key.startsWith(prefix + ".") && key.length() > prefix.length() + 1) {
        domainProperties.put(key.substring(prefix.length() + 1), v);
      }
    });
    return domainProperties;
  }

  public PeriodicReloadingTrigger getTrigger() {
    return trigger;
  }

  public void checkForReloading() {
    // Runs one reload check at once instead of waiting for the trigger.
    getController().checkForReloading(null);
  }

  protected ReloadingController getController() {
    // The cast holds because the constructor always builds a
    // ReloadingFileBasedConfigurationBuilder.
    return ((ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>) builder).getReloadingController();
  }

  public void dinit() {
    // Stops the periodic trigger; reloads then only happen through checkForReloading.
    trigger.shutdown();
  }
}
