/*
 * Runs LocalSearchProvider over four in-memory records described by three metadata columns, and
 * checks which records match and in what order. Matching is a case-insensitive substring test. It
 * covers the visible searchable columns, or only the one column named as criteria. Sorting follows
 * the column's type, so numbers sort numerically and text ignores case. A maximum count cuts the
 * result short and marks it truncated, and a sort column that matches a known column only when
 * case is ignored makes getSearchResult throw SaasException.
 */
package com.valmeto.saas.common.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.saas.common.exception.SaasException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LocalSearchProviderTest {

	/**
	 * owner's flags make it the hidden column the first test refers to; it still matches when
	 * named as criteria.
	 */
	private static final List<MetadataColumn> COLUMNS = Arrays.asList(
			new MetadataColumn("name", MetadataColumnType.STRING, true, true),
			new MetadataColumn("size", MetadataColumnType.LONG, false, true),
			new MetadataColumn("owner", MetadataColumnType.STRING, true, false));

	/**
	 * A new mutable list on every call, so each provider gets its own copy of the records.
	 */
	private static List<Record> records() {
		return new ArrayList<>(Arrays.asList(
				new Record(Map.of("name", "Data Agent", "size", "100", "owner", "ops")),
				new Record(Map.of("name", "metrics", "size", "20", "owner", "agent-team")),
				new Record(Map.of("name", "agentcore", "size", "3", "owner", "ops")),
				new Record(Map.of("name", "tunnel", "size", "7", "owner", "net-ops"))));
	}

	private static SearchRequest request(String pattern, String criteria, String sortColumn, SortOrder order) {
		SearchRequest request = new SearchRequest();
		request.setPattern(pattern);
		request.setCriteria(criteria);
		request.setSortColumnName(sortColumn);
		request.setSortOrder(order);
		return request;
	}

	private static List<String> names(SearchResult result) {
		// Reduces a result to its name attributes, so order can be compared as a plain list.
		return result.getRecords().stream().map(r -> r.getAttribute("name")).collect(Collectors.toList());
	}

	@Test
	void matchesVisibleSearchableColumnsOrTheCriteriaAndSortsByColumnType() throws SaasException {
		// "AGENT" in any case, in the name; the hidden owner column does not count
		SearchResult result = new LocalSearchProvider(request("AGENT", null, "size", SortOrder.ASC), records(), COLUMNS)
				.getSearchResult();
		// Only names containing agent match, sorted by size: agentcore (3) before Data Agent
		// (100); metrics is left out because only its hidden owner agent-team contains the
		// pattern.
		assertEquals(Arrays.asList("agentcore", "Data Agent"), names(result));
		// Fewer matches than any limit, so the result is not marked truncated.
		assertFalse(result.isTruncated());

		// numbers sort as numbers, descending; no pattern matches all
		assertEquals(Arrays.asList("Data Agent", "metrics", "tunnel", "agentcore"),
				names(new LocalSearchProvider(request(null, null, "size", SortOrder.DESC), records(), COLUMNS).getSearchResult()));

		// a criteria searches that attribute only; text sorts ignoring case
		assertEquals(Arrays.asList("agentcore", "Data Agent", "tunnel"),
				names(new LocalSearchProvider(request("ops", "owner", "name", SortOrder.ASC), records(), COLUMNS).getSearchResult()));
	}

	@Test
	void stopsAtTheLimitAndRejectsAnUnknownSortColumn() throws SaasException {
		SearchRequest limited = request("t", null, null, null);
		// All four names contain t, so a limit of 2 keeps the first two in record order (no sort
		// column) and flags the result truncated.
		limited.setMaxRecordsCount(2L);
		SearchResult result = new LocalSearchProvider(limited, records(), COLUMNS).getSearchResult();
		assertEquals(Arrays.asList("Data Agent", "metrics"), names(result));
		assertTrue(result.isTruncated());

		// Size differs from the column name size only in case and is rejected.
		assertThrows(SaasException.class,
				() -> new LocalSearchProvider(request(null, null, "Size", SortOrder.ASC), records(), COLUMNS).getSearchResult());
	}
}
