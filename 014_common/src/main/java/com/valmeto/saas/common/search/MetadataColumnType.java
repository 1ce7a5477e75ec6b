package com.valmeto.saas.common.search;

/**
 * How the values of a column compare: LONG as numbers, STRING as text ignoring case.
 */
public enum MetadataColumnType {
	LONG, STRING
}
