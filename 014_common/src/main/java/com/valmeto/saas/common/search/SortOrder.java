package com.valmeto.saas.common.search;

/**
 * Order of a search's sort column.
 */
public enum SortOrder {
	ASC, DESC
}
