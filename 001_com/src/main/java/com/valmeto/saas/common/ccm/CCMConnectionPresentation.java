/*
 * Holds a serializable model made of two lists, connection groups and connection attributes.
 * Callers fill the lists through the getters or replace them through the setters, and the class
 * implements ICCMModel.
 */
package com.valmeto.saas.common.ccm;

import java.util.ArrayList;
import java.util.List;

public class CCMConnectionPresentation implements ICCMModel {
	private static final long serialVersionUID = 8016331364157871756L;

	private List<CCMConnectionGroup> groups;
	private List<CCMConnectionAttribute> attributes;

	/**
	 * Both lists start empty rather than null, so a fresh instance can be iterated or added to at
	 * once. The setters store the caller's list object itself.
	 */
	public CCMConnectionPresentation() {
		groups = new ArrayList<CCMConnectionGroup>();
		attributes = new ArrayList<CCMConnectionAttribute>();
	}

	public List<CCMConnectionGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<CCMConnectionGroup> groups) {
		this.groups = groups;
	}

	public List<CCMConnectionAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<CCMConnectionAttribute> attributes) {
		this.attributes = attributes;
	}
}
