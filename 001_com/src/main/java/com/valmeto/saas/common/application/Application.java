/*
 * Declares a read-only view of an application definition: name, display name, version, qualified
 * name, dependencies, a YAML dump and a generic getProperty lookup keyed by string. The constants
 * are the keys that ApplicationImpl's getProperty switches on, each mapped to a field, a script
 * object or a copied collection. A key that switch does not list, such as SYSTEM_CFG, yields null
 * there.
 */
package com.valmeto.saas.common.application;

import java.util.List;

public interface Application {
  public static final String PORTS_PROPERTY = "ports";
  /**
   * ApplicationImpl recognizes this key but always answers it with null.
   */
  public static final String MINOR_VERSION_PROPERTY = "minor_version_property";
  public static final String DEPLOY_SCRIPT_IMPL = "deploy_script_impl";
  public static final String START_SCRIPT_IMPL = "start_script_impl";
  public static final String STATUS_SCRIPT_IMPL = "status_script_impl";
  public static final String STOP_SCRIPT_IMPL = "stop_script_impl";
  public static final String RESTART_OBJ = "restart_obj";
  public static final String REPLACE_POLICY = "replace_policy";
  public static final String PLATFORM = "platform";
  public static final String ADD_ON_PACKAGES = "addOnPackages";
  public static final String CATEGORIES = "categories";
  public static final String SELF = "_self";
  public static final String DEPENDENCIES = "dependencies";
  public static final String SYSTEM_PROPERTY = "SYSTEM_CFG";
  
  String toYAML();
  String getName();
  String getDisplayName();
  String getVersion();
  /**
   * In ApplicationImpl this is name, a dash, then version: name web and version 1.2 give web-1.2.
   */
  String getQualifiedName();
  List<String> getDependencies();

  /*
   YAML structured java object
   */
  Object getProperty(String key);


}
