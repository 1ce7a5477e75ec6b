package com.valmeto.saas.common.search;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One searchable row: attribute name to value. (Not java.lang.Record: import it by its full name
 * outside this package.)
 */
public class Record implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes;

	public Record(Map<String, String> attributes) {
		this.attributes = attributes == null ? new HashMap<String, String>() : attributes;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
