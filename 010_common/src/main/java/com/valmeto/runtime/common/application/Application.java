/*
 * Read-only access to a parsed application: its name, display name, version and dependencies, plus
 * YAML dumps of its specification. Any other attribute is read through getProperty with one of the
 * key constants declared here. ApplicationImpl maps each key to one stored value and returns null
 * for any key it does not recognise.
 */
package com.valmeto.runtime.common.application;

import java.util.List;

// API to provide access to the constituent properties of an
// application.

public interface Application {


	public final static String NAME = "name";
	public final static String VERSION = "version";

	public final static String PORTS_PROPERTY = "ports";
	public final static String MINOR_VERSION_PROPERTY = "minor_version_property";

	/**
	 * The four *_SCRIPT_IMPL keys return Script objects that carry timeouts. Keys such as
	 * "deploy.script" return only the script text.
	 */
	public final static String DEPLOY_SCRIPT_IMPL = "deploy_script_impl";
	public final static String START_SCRIPT_IMPL = "start_script_impl";
	public final static String STATUS_SCRIPT_IMPL = "status_script_impl";
	public final static String STOP_SCRIPT_IMPL = "stop_script_impl";

	public final static String RESTART_OBJ = "restart_obj";
	public final static String REPLACE_POLICY = "replace_policy";
	public final static String PLATFORM = "platform";
	public final static String ADD_ON_PACKAGES = "addOnPackages";
	public final static String CATEGORIES = "categories";
	public final static String SELF = "_self";
	public final static String DEPENDENCIES = "dependencies";

	public static final String SYSTEM_PROPERTY = "SYSTEM_CFG";
	public static final String APPLICATION_TYPE = "appType";
	public static final String  ROLLING_UPGRADE_ATTRIBUTES = "ROLLING_UPGRADE_ATTRIBUTES";
	public static final String  ENABLE_ROLLING_UPGRADE = "ENABLE_ROLLING_UPGRADE";
	public final static String SERVERLESS_PROPERTY_NAMES = "serverlessPropertyNames";

	public String toYAML();

	public String toYAMLForServer();

	public String getName();

	public String getDisplayName();

	public String getVersion();

	/**
	 * ApplicationImpl joins the name and version with a hyphen, so "shop" and "1.2" give
	 * "shop-1.2".
	 */
	public String getQualifiedName();

	public List<String> getDependencies();

	// returns null for no value, exact POJO for value
	// - property value -> string
	// - [port] -> list
	// - {map} -> map<string, object>
	//
	public Object getProperty(String propertyName);

}
