/*
 * Read-only view of an application: its name, versions, listeners, lifecycle state with sub-state,
 * and properties.
 */
package com.valmeto.runtime.common.application;

import java.util.List;
import java.util.Properties;

public interface AppContext {

	String getName();

	String getVersion();

	String getMinorVersion();

	List<Listener> getListeners();

	AppLifeCycleState getState();

	String getSubState();

	Properties getProperties();
}
