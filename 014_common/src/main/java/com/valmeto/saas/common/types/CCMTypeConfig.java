/*
 * Holds a named type definition as a mutable list of CCMField entries. It also pairs the logical
 * type tags ARRAY, STRUCT and MAP with Java type names, and gives the field names used for key,
 * value and element definitions.
 */
package com.valmeto.saas.common.types;

import com.valmeto.saas.common.search.CCMField;

import java.util.ArrayList;
import java.util.List;

public class CCMTypeConfig {
	public static final String ARRAY = "ARRAY";
	public static final String JAVA_ARRAY = "java.util.List";
	public static final String STRUCT = "STRUCT";
	public static final String JAVA_STRUCT = "java.lang.Object";
	public static final String MAP = "MAP";
	public static final String JAVA_MAP = "java.util.Map";
	public static final String KEY_DEFINITION_FIELD_NAME = "Key";
	public static final String VALUE_DEFINITION_FIELD_NAME = "Value";
	public static final String ARRAY_DEFINITION_FIELD_NAME = "Element";
	
	private String name;
	/**
	 * Starts empty, and getFields returns this same list, so callers that add to it change this
	 * config.
	 */
	private List<CCMField> fields = new ArrayList<CCMField>();
	
	public List<CCMField> getFields()
	{
		return fields;
	}
	
	public void setFields(List<CCMField> fields)
	{
		this.fields = fields;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}
