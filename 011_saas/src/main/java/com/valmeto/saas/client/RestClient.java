/*
 * Keeps named client plugins in registration order and turns a properties file into a
 * Configuration whose keys are lower-cased. Plugins are registered, looked up and listed by name
 * through one shared map. The static loadConfig is separate from the plugin map, so it can run
 * before any RestClient exists.
 */
package com.valmeto.saas.client;

import com.valmeto.saas.plugins.RestClientPlugin;
import com.valmeto.saas.utils.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RestClient {
    /**
     * LinkedHashMap keeps insertion order, so getPluginNames iterates in registration order;
     * registering an existing name replaces its plugin but keeps the name's original position.
     */
    private Map<String, RestClientPlugin> plugins = new LinkedHashMap<String, RestClientPlugin>();


    public void registerPlugin(String name, RestClientPlugin plugin) {
        this.plugins.put(name, plugin);
    }

    public RestClientPlugin getPlugin(String name) {
        return this.plugins.get(name);
    }


    /**
     * A missing file is not an error and yields a Configuration over empty properties; any failure
     * while reading an existing file prints a message and ends the JVM with status 1.
     */
    public static Configuration loadConfig(String fileName) {
        File    confFile      = new File(fileName);
        Properties confProps      = new Properties();
        Properties lowerCaseProps = new Properties();
        if(confFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(fileName);
                try {
                    confProps.load(in);
                } finally {
                    in.close();
                }
                Set<Object> keySet = confProps.keySet();
                for(Object object:keySet) {
                    // Only keys are lower-cased and values are kept as read, so "BaseUrl=x" is
                    // stored as "baseurl" -> "x"; keys that differ only by case collapse into one
                    // entry, and the one iterated last wins.
                    lowerCaseProps.put(object.toString().toLowerCase(),confProps.getProperty(object.toString()));
                }
            }
            catch (Exception ex) {
                System.out.println("Cannot load: " + fileName);
                System.exit(1);
            }
        }
        return new Configuration(lowerCaseProps);
    }

    public Set<String> getPluginNames() {
        // Returns the map's live key view, so plugins registered later also appear in it.
        return this.plugins.keySet();
    }
}
