/*
 * Reads and rewrites application YAML text. The nested ApplicationScriptBase subclasses each wrap
 * one value and dump it as a one-key map, tagging the value's class as a plain map so no Java
 * class tag appears. The static helpers parse with SafeConstructor, check that the root is a map,
 * then read, remove or replace top-level keys and dump the result in block style. Null or empty
 * input, or a root that is not a map, leaves text unchanged or yields null, false or an empty
 * list; isValidYaml instead treats null or empty as valid.
 */
package com.valmeto.saas.common.application;

import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class ApplicationYamlUtil {
  public static abstract class ApplicationScriptBase {
    /**
     * Subclasses register a tag for the wrapped value's class, so that value is dumped as a plain
     * map too.
     */
    protected abstract void addMemberTags(Representer representer);
    /**
     * Builds a fresh Representer on each call: it tags this wrapper class as a map, lets the
     * subclass add its tags, then dumps. A start wrapper yields a start key followed by the nested
     * value.
     */
    public String toYaml() {
      Representer representer = new Representer();
      representer.addClassTag(getClass(), Tag.MAP);

      addMemberTags(representer);

      Yaml yaml = new Yaml(representer);
      return yaml.dumpAs(this, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
    }
  }
  public static class ApplicationStartScript extends ApplicationScriptBase {
    private Object start;

    public Object getStart() {
      return start;
    }

    public void setStart(Object start) {
      this.start = start;
    }

    @Override
    protected void addMemberTags(Representer representer) {
      // Calls getClass on the wrapped value, so start must be set before toYaml is called.
      representer.addClassTag(start.getClass(), Tag.MAP);
    }

  }

  public static class ApplicationStopScript extends ApplicationScriptBase {
    private Object stop;

    public Object getStop() {
      return stop;
    }

    public void setStop(Object stop) {
      this.stop = stop;
    }

    @Override
    protected void addMemberTags(Representer representer) {
      // As with start, stop must be non-null before toYaml is called.
      representer.addClassTag(stop.getClass(), Tag.MAP);
    }
  }

  public static class ApplicationStatusScript extends ApplicationScriptBase {
    private Object status;

    public Object getStatus() {
      return status;
    }

    public void setStatus(Object status) {
      this.status = status;
    }

    @Override
    protected void addMemberTags(Representer representer) {
      // status must be non-null before toYaml is called, since its class is read here.
      representer.addClassTag(status.getClass(), Tag.MAP);
    }
  }
  public static class ApplicationDeployScript extends ApplicationScriptBase {
    private Object deploy;

    public Object getDeploy() {
      return deploy;
    }

    public void setDeploy(Object deploy) {
      this.deploy = deploy;
    }

    @Override
    protected void addMemberTags(Representer representer) {
      // deploy must be non-null before toYaml is called, since its class is read here.
      representer.addClassTag(deploy.getClass(), Tag.MAP);
    }
  }

  public static class ApplicationAddOnPackages extends ApplicationScriptBase {
    private Object addOnPackages;

    public Object getAddOnPackages() {
      return addOnPackages;
    }

    public void setAddOnPackages(Object addOnPackages) {
      this.addOnPackages = addOnPackages;
    }

    /**
     * Adds no tag, so the wrapped value is dumped with the representer's default handling.
     */
    @Override
    protected void addMemberTags(Representer representer) {
    }
  }

  public static class ApplicationDependency extends ApplicationScriptBase {
    private Object dependencies;

    public Object getDependencies() {
      return dependencies;
    }

    public void setDependencies(Object dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    protected void addMemberTags(Representer representer) {
    }
  }
  private static boolean instanceofList(Object o) {
    return o instanceof List;
  }

  private static boolean instanceofMap(Object o) {
    return o instanceof Map;
  }

  private static boolean instanceofString(Object o) {
    return o instanceof String;
  }

  private static boolean isStructuredNode(Object o) {
    return (instanceofList(o) || instanceofMap(o));
  }

  /**
   * Null or empty text counts as valid; otherwise the text is valid only if SafeConstructor parses
   * it without throwing.
   */
  public static boolean isValidYaml(String yamlValue) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      try {
        yaml.load(yamlValue);
      } catch (Throwable th) {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when the text parses to a list or a map. "a: 1" gives true, while "42", empty input
   * and parse failures give false.
   */
  public static boolean isStructuredNode(String yamlValue) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      try {
        Object yaml_object = yaml.load(yamlValue);
        return isStructuredNode(yaml_object);
      } catch (Throwable th) {
        return false;
      }
    }
    return false;
  }

  /**
   * Lists and maps become block YAML. A string is wrapped in single quotes with each quote
   * doubled, so it's becomes 'it''s'. Other values use toString, and null stays null.
   */
  public static String convertAppPropertyToYaml(Object o) {
    if (instanceofList(o)) {
      Yaml yaml = new Yaml();
      return yaml.dumpAs(o, Tag.SEQ, DumperOptions.FlowStyle.BLOCK);
    } else if (instanceofMap(o)) {
      Yaml yaml = new Yaml();
      return yaml.dumpAs(o,Tag.MAP,DumperOptions.FlowStyle.BLOCK);
    }
    else if(instanceofString(o)) {
      return "'"+((String) o).replace("'", "''")+"'";
    }
    else {
      return (o == null) ? null: o.toString();
    }

  }

  /**
   * Returns the top-level value for the key, or null when the input is empty, the root is not a
   * map or the key is absent. Unlike the two checks above, a parse error is thrown to the caller.
   */
  public static Object getYamlProperty(String yamlValue, String property) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(yamlValue);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yamlMap = (Map<String, Object>) yaml_object;
        return yamlMap.get(property);
      }
    }
    return null;
  }

  /**
   * Rewrites a top-level replace value that matches REPLACE_VERSION, ignoring case, to REPLACE and
   * re-dumps the map. Any other input comes back as the very same string.
   */
  public static String adjustReplace(String appspecExt) {
    if (!StringUtil.isNullOrEmpty(appspecExt)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(appspecExt);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yamlMap = (Map<String, Object>) yaml_object;
        Object replaceVal = yamlMap.get("replace");
        if (replaceVal != null && replaceVal.toString().equalsIgnoreCase(ApplicationSpecification.Replace.REPLACE_VERSION.toString())) {
          yamlMap.put("replace", ApplicationSpecification.Replace.REPLACE.toString());
          return yaml.dumpAs(yaml_object,Tag.MAP, DumperOptions.FlowStyle.BLOCK);
        }
      }
    }
    return appspecExt;
  }

  /**
   * Re-dumps the map even when the key was absent, so the output can differ in layout from the
   * input.
   */
  public static String removeNode(String yamlValue, String removeNodeName) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(yamlValue);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yaml_map = (Map<String, Object>) yaml_object;
        yaml_map.remove(removeNodeName);
        return yaml.dumpAs(yaml_map,Tag.MAP, DumperOptions.FlowStyle.BLOCK);
      }
    }
    return yamlValue;
  }

  /**
   * Removes each listed top-level key before a single re-dump. A call with exactly one name binds
   * to the one-name overload above, which gives the same result.
   */
  public static String removeNode(String yamlValue, String... removeNodeNames) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(yamlValue);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yaml_map = (Map<String, Object>) yaml_object;
        for (String name: removeNodeNames) {
          yaml_map.remove(name);
        }
        return yaml.dumpAs(yaml_map,Tag.MAP, DumperOptions.FlowStyle.BLOCK);
      }
    }
    return yamlValue;
  }

  /**
   * Scans the entries because keys may not be strings, and matches addOnPackages ignoring case.
   * The value is returned through an unchecked cast, so a value that is not a list fails only
   * where the caller uses it, and a null value comes back as null.
   */
  public static List<String> getAddonPackages(String yamlValue) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(yamlValue);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yaml_map = (Map<String, Object>) yaml_object;
        for (Map.Entry<?, Object> entry:yaml_map.entrySet()) {
          if (instanceofString(entry.getKey()) && ((String) entry.getKey()).equalsIgnoreCase(Application.ADD_ON_PACKAGES)) {
            return (List<String>) entry.getValue();
          }
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Unlike getAddonPackages, this lookup matches the exact case of dependencies. A key that is
   * present with a null value returns null, not an empty list.
   */
  public static List<String> getDependencies(String yamlValue) {
    if (!StringUtil.isNullOrEmpty(yamlValue)) {
      Yaml yaml = new Yaml(new SafeConstructor());
      Object yaml_object = yaml.load(yamlValue);
      if (instanceofMap(yaml_object)) {
        Map<String, Object> yaml_map = (Map<String, Object>) yaml_object;
        if (yaml_map.containsKey(Application.DEPENDENCIES)) {
          return (List<String>) yaml_map.get(Application.DEPENDENCIES);
        }
      }
    }
    return Collections.emptyList();
  }
}
