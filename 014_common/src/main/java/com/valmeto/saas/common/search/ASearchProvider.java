/*
 * Base of search providers: a subclass keeps the request and column descriptions given at
 * construction and builds its SearchResult from them, failing with SaasException.
 */
package com.valmeto.saas.common.search;

import com.valmeto.saas.common.exception.SaasException;

import java.util.List;

/**
 * Answers a search request over records described by columns.
 */
public abstract class ASearchProvider {

	protected final SearchRequest searchRequest;
	protected final List<MetadataColumn> columns;

	protected ASearchProvider(SearchRequest searchRequest, List<MetadataColumn> columns) {
		this.searchRequest = searchRequest;
		this.columns = columns;
	}

	public abstract SearchResult getSearchResult() throws SaasException;
}
