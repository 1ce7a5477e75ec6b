/*
 * Mutable parameters for one search: pattern, optional criteria attribute, sort column and order,
 * record limit, locale, a string context map and an xpath. LocalSearchProvider reads the pattern,
 * criteria, sort settings and limit.
 */
package com.valmeto.saas.common.search;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Search request
 * 
 */
public class SearchRequest {

	/**
	 * Each new request is limited to 200 records; setting null removes the limit, since
	 * LocalSearchProvider then returns every match.
	 */
	private static final Long DEFAULT_MAX_COUNT = 200L;
	private Long maxRecordsCount = DEFAULT_MAX_COUNT;
	private String pattern;
	private String criteria;
	private String sortColumnName;
	private SortOrder sortOrder;
	@Deprecated
	private boolean returnTablesOnly;
	@Deprecated
	private boolean replication = false;
	/**
	 * Starts empty; setContext keeps the caller's map by reference.
	 */
	private Map<String, String> context = new HashMap<String, String>();
	private Locale locale;
	private String xpath;

	/**
	 * Only pattern, criteria, sort column and sort order count, so a request with the limit
	 * changed to 50, a locale or an xpath still reports true.
	 */
	public boolean isDefault() {
		return pattern == null && criteria == null && sortColumnName == null
				&& sortOrder == null;
	}

	public Long getMaxRecordsCount() {
		return maxRecordsCount;
	}

	public void setMaxRecordsCount(Long maxRecordsCount) {
		this.maxRecordsCount = maxRecordsCount;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isReturnTablesOnly() {
		return returnTablesOnly;
	}

	public void setReturnTablesOnly(boolean returnTablesOnly) {
		this.returnTablesOnly = returnTablesOnly;
	}

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public boolean isReplication() {
		return replication;
	}

	public void setReplication(boolean replication) {
		this.replication = replication;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	/**
	 * Shallow copy; the context map is shared with the copy.
	 */
	@Override
	public SearchRequest clone() {
		// A new instance is filled through the setters instead of calling super.clone, so the
		// class needs no Cloneable; the deprecated flags are copied too.
		SearchRequest request = new SearchRequest();
		request.setCriteria(criteria);
		request.setMaxRecordsCount(maxRecordsCount);
		request.setPattern(pattern);
		request.setReplication(replication);
		request.setReturnTablesOnly(returnTablesOnly);
		request.setSortColumnName(sortColumnName);
		request.setSortOrder(sortOrder);
		request.setLocale(locale);
		request.setContext(context);
		request.setXpath(xpath);
		return request;
	}

	/**
	 * @return the xpath
	 */
	public String getXpath() {
		return xpath;
	}

	/**
	 * @param xpath the xpath to set
	 */
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
}
