package com.valmeto.saas.common.search;

import java.util.List;

/**
 * The records that matched a search request, and whether more matched than the request's limit.
 */
public class SearchResult {

	private final SearchRequest searchRequest;
	private final List<MetadataColumn> columns;
	private final boolean truncated;
	private final List<Record> records;

	public SearchResult(SearchRequest searchRequest, List<MetadataColumn> columns, boolean truncated,
			List<Record> records) {
		this.searchRequest = searchRequest;
		this.columns = columns;
		this.truncated = truncated;
		this.records = records;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public List<Record> getRecords() {
		return records;
	}
}
