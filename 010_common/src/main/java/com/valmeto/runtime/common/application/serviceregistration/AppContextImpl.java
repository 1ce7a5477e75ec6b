/*
 * Snapshot of an AppContext: the constructor copies the scalar fields and builds a new list and a
 * new Properties, turning a null list or null properties into empty ones. The listener objects
 * stay shared with the source, and the getters hand out the snapshot's own mutable list and
 * Properties.
 */
package com.valmeto.runtime.common.application.serviceregistration;

import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A copy of an application's context taken when its state changes: the body sent to service
 * discovery, so later changes to the live context don't alter it.
 */
public class AppContextImpl implements AppContext {

	private final String name;
	private final String version;
	private final String minorVersion;
	private final List<Listener> listeners;
	private final AppLifeCycleState state;
	private final String subState;
	private final Properties properties;

	public AppContextImpl(AppContext context) {
		name = context.getName();
		version = context.getVersion();
		minorVersion = context.getMinorVersion();
		// Only the list is new; its elements are the source's Listener objects.
		listeners = context.getListeners() == null ? new ArrayList<>() : new ArrayList<>(context.getListeners());
		state = context.getState();
		subState = context.getSubState();
		properties = new Properties();
		if (context.getProperties() != null) {
			// putAll copies only the entries the source holds directly; values the source would
			// resolve through its own defaults aren't carried over.
			properties.putAll(context.getProperties());
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getMinorVersion() {
		return minorVersion;
	}

	@Override
	public List<Listener> getListeners() {
		return listeners;
	}

	@Override
	public AppLifeCycleState getState() {
		return state;
	}

	@Override
	public String getSubState() {
		return subState;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		// Leaves out minor version, listeners and properties.
		return "AppContextImpl[" + name + " " + version + " " + state + " " + subState + "]";
	}
}
