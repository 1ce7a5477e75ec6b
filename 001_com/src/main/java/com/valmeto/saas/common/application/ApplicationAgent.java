/*
 * Turns application agent data into block-style YAML. ApplicationAgentBase holds five base fields
 * and dumps them through a custom Representer whose comparator puts name, displayName, version,
 * platform and dependencies first, in that order. ApplicationAgentProperties collects values
 * grouped by a type key. It parses each value string as YAML before storing it, so numbers, lists
 * and maps keep their structure, and then dumps the whole nested map.
 */
package com.valmeto.saas.common.application;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class ApplicationAgent {
  public static class ApplicationAgentBase {
    private String name;
    private String displayName;
    private String version;
    private String platform;
    private List<String> dependencies;

    private static class ApplicationAgentBaseRepresenter extends Representer {
      @Override
      protected Set<Property> getProperties(Class<?> type) throws IntrospectionException {
        // The test is type.isAssignableFrom(ApplicationAgentBase.class), so it matches
        // ApplicationAgentBase and its supertypes but not its subclasses, which keep the default
        // property order.
        if (type.isAssignableFrom(ApplicationAgentBase.class)) {
          Set<Property> standard = super.getProperties(type);
          // Copying into a TreeSet makes iteration, and so the dumped key order, follow the
          // comparator.
          Set<Property> sorted   = new TreeSet<>(new ApplicationAgentBaseDumpComparator());
          sorted.addAll(standard);
          return sorted;
        } else {
          return super.getProperties(type);
        }
      }

      private static class ApplicationAgentBaseDumpComparator implements Comparator<Property> {
        @Override
        public int compare(Property o1, Property o2) {
          // The first listed name that either property carries decides the order. Comparing
          // platform with version, the loop gets 0 for name and displayName, then reaches version
          // and returns 1, so version is dumped before platform.
          for (String name : FieldPresentationOrder) {
            int c = compareByName(o1, o2, name);
            if (c != 0) return c;
          }

          // Only reached when neither name is in the list, so two unlisted properties fall back to
          // Property's own ordering and always come after all listed ones.
          return o1.compareTo(o2);
        }

        /**
         * Returns -1 when o1 has the given name, 1 when only o2 has it, and 0 when neither does.
         */
        private static int compareByName(Property o1, Property o2, String name) {
          if (o1.getName().equals(name))
            return -1;
          else if (o2.getName().equals(name)) return 1;
          return 0;
        }
      }
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getDisplayName() {
      return displayName;
    }

    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public String getPlatform() {
      return platform;
    }

    public void setPlatform(String platform) {
      this.platform = platform;
    }

    public List<String> getDependencies() {
      return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
      this.dependencies = dependencies;
    }

    /**
     * The comparator reads this array, so reordering it changes the key order of the toYaml
     * output.
     */
    final static String[] FieldPresentationOrder = {"name", "displayName", "version", "platform",
        "dependencies"};

    /**
     * Tag.MAP makes the root a plain map with no class tag, and the representer sorts its keys.
     */
    public String toYaml() {
      Yaml yaml = new Yaml(new ApplicationAgentBaseRepresenter());
      return yaml.dumpAs(this, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
    }
  }

  // used to dump app agent properties
  public static class ApplicationAgentProperties {
    /**
     * The outer key is the property type, with the _CUSTOM suffix for custom entries. The inner
     * map goes from name to parsed value.
     */
    private Map<String, Map<String, Object>> properties = new HashMap<>();
    /**
     * SafeConstructor limits parsing to standard YAML types, so each value becomes a string,
     * number, boolean, list, map or null.
     */
    Yaml converter = new Yaml(new SafeConstructor());
    public Map<String, Map<String, Object>> getProperties() {
      return properties;
    }

    public void setProperties(Map<String, Map<String, Object>> properties) {
      this.properties = properties;
    }
    /**
     * Creates the type's inner map on first use, then stores the value parsed as YAML: "3" is
     * stored as the integer 3 and "[a, b]" as a two-element list. A repeated name replaces the
     * earlier value, and text that is not valid YAML makes load throw.
     */
    public void addProperty(String type, String name, String value) {
      Map<String, Object> typeProperties = properties.get(type);
      if (typeProperties == null) {
        typeProperties = new HashMap<>();
        properties.put(type,typeProperties);
      }
      Object propValue = converter.load(value);
      typeProperties.put(name, propValue);
    }
    /**
     * Entries go under type plus "_CUSTOM", into a list kept at key custom_props, so repeated
     * names are all kept, each as a map with a parsed name and a parsed value. The list is read
     * back with an unchecked cast, which relies on only this method writing custom_props.
     */
    public void addCustomProperty(String type, String name, String value) {
      type = type + "_CUSTOM";
      Map<String, Object> typeProperties = properties.get(type);
      if (typeProperties == null) {
        typeProperties = new HashMap<>();
        properties.put(type,typeProperties);
      }

      // get the custom list
      List<Map<String, Object>> customs = (List<Map<String, Object>>) typeProperties.get("custom_props");
      if (customs == null) {
        customs = new ArrayList<>();
        typeProperties.put("custom_props", customs);
      }

      Map<String, Object> newEntry = new HashMap<>();

      Object propValue = converter.load(name);
      newEntry.put("name", propValue);

      propValue = converter.load(value);
      newEntry.put("value",propValue);

      customs.add(newEntry);
    }


    /**
     * Only properties has a getter and setter, so the output is a single properties key that holds
     * the nested map in block style.
     */
    public String toYaml() {
      Yaml yaml = new Yaml();
      return yaml.dumpAs(this, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
    }
  }
}
