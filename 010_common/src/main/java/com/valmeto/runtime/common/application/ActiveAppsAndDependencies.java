/*
 * Carries two values together: a map from active application names to lists of strings, and a
 * collection of dependency names.
 */
package com.valmeto.runtime.common.application;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ActiveAppsAndDependencies {
	Collection<String> dependencies;
	/**
	 * The constructor and setters store the given references as they are, without copying, and the
	 * getters return those same references.
	 */
	Map<String, List<String>> activeApps;

	public ActiveAppsAndDependencies(Map<String, List<String>> activeApps, Collection<String> dependencies) {
		this.activeApps = activeApps;
		this.dependencies = dependencies;
	}

	public Collection<String> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Collection<String> dependencies) {
		this.dependencies = dependencies;
	}

	public Map<String, List<String>> getActiveApps() {
		return activeApps;
	}

	public void setActiveApps(Map<String, List<String>> activeApps) {
		this.activeApps = activeApps;
	}

}
