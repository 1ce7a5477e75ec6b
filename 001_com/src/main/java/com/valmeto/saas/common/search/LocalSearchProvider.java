/*
 * Filters and sorts an in-memory list of records for a search request. The constructor gathers the
 * upper-cased names of searchable, visible columns; getSearchResult then optionally sorts the
 * records by the requested column and walks them, keeping those that match the request pattern
 * until the maximum count is reached. matches, compare and the inner comparator are used only from
 * that call.
 */
package com.valmeto.saas.common.search;

import com.valmeto.saas.common.exception.SaasException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Searches results on the Java side, matching rows to the regular expression
 * and sorting them by requested column.
 * 
 */
public class LocalSearchProvider extends ASearchProvider {

	private final List<Record> originalRecords;
	/**
	 * Upper-cased so the non-criteria match in matches ignores the case of attribute keys.
	 */
	private Set<String> searchableColumnNames = new HashSet<String>();

	public LocalSearchProvider(SearchRequest searchRequest,
			List<Record> originalRecords, List<MetadataColumn> columns) {
		super(searchRequest, columns);
		this.originalRecords = originalRecords;
		populateSearchableColumnNames();
	}

	private void populateSearchableColumnNames() {
		for (MetadataColumn column : columns) {
			if (column.isSearchable() && column.isVisible()) {
				searchableColumnNames.add(column.getName().toUpperCase());
			}
		}

	}

	@Override
	public SearchResult getSearchResult() throws SaasException {
		// sort.
		String sortColumnName = searchRequest.getSortColumnName();
		// The column lookup is exact and case-sensitive, and the last column with that name wins;
		// a missing column throws, while a null or other sort order leaves the order unchanged.
		if (sortColumnName != null) {
			MetadataColumn sortColumn = null;
			for (MetadataColumn column : columns) {
				if (column.getName().equals(sortColumnName)) {
					sortColumn = column;
				}
			}
			if (sortColumn == null) {
				throw new SaasException("Sort column not found: "
						+ sortColumnName);
			}
			if (searchRequest.getSortOrder() == SortOrder.ASC
					|| searchRequest.getSortOrder() == SortOrder.DESC) {
				Comparator<Record> comparator = new ColumnValueComparator(
						sortColumn);
				if (searchRequest.getSortOrder() == SortOrder.DESC) {
					comparator = Collections.reverseOrder(comparator);
				}
				// Sorts the list passed to the constructor in place, so the caller sees the new
				// order.
				Collections.sort(originalRecords, comparator);
			}
		}

		// find results
		List<Record> matchedRecords = new ArrayList<Record>();
		Long maxRecordsCount = searchRequest.getMaxRecordsCount();
		boolean truncated = false;

		// The limit is checked only after a record matches, so truncated means at least one more
		// match existed: with a limit of 2, three matches return two with truncated true, while
		// exactly two matches return two with truncated false. A null limit returns every match.
		for (Record record : originalRecords) {
			if (!matches(record)) {
				continue;
			}
			if (maxRecordsCount != null
					&& matchedRecords.size() >= maxRecordsCount) {
				truncated = true;
				break;
			}
			matchedRecords.add(record);
		}
		return new SearchResult(searchRequest, columns, truncated,
				matchedRecords);
	}

	/**
	 * LONG values are parsed, so a null or non-numeric value throws NumberFormatException; other
	 * types compare lower-cased text with null as empty, so null sorts before "a" and "B" sorts
	 * after "a".
	 */
	private int compare(String o1, String o2, MetadataColumnType columnType) {
		switch (columnType) {
		case LONG:
			return Long.valueOf(o1).compareTo(Long.valueOf(o2));
		default:
			if (o1 == null) {
				o1 = "";
			}
			if (o2 == null) {
				o2 = "";
			}
			return o1.toLowerCase().compareTo(o2.toLowerCase());
		}
	}

	/**
	 * With a criteria set, only that attribute is matched; otherwise any
	 * searchable attribute may match.
	 */
	private boolean matches(Record record) {
		// Pattern.matches requires the whole value to match; with a criteria the attribute is used
		// even if its column is not searchable or visible, and a missing value is tested as an
		// empty string.
		String pattern = ObjectSearchHelper
				.getCaseInsensitiveRegexFromString(searchRequest.getPattern());
		String criteria = searchRequest.getCriteria();
		if (criteria != null) {
			String attrValue = record.getAttributes().get(criteria) != null ? record
					.getAttributes().get(criteria) : "";
			return Pattern.matches(pattern, attrValue);
		} else {
			for (Map.Entry<String, String> attribute : record.getAttributes()
					.entrySet()) {
				if (searchableColumnNames.contains(attribute.getKey()
						.toUpperCase())
						&& Pattern
								.matches(
										pattern,
										attribute.getValue() == null ? ""
												: attribute.getValue())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Compares by the sort column's value and type; for DESC it is wrapped with
	 * Collections.reverseOrder.
	 */
	private class ColumnValueComparator implements Comparator<Record> {

		private final MetadataColumn sortColumn;

		public ColumnValueComparator(MetadataColumn sortColumn) {
			this.sortColumn = sortColumn;
		}

		@Override
		public int compare(Record o1, Record o2) {
			int result = LocalSearchProvider.this.compare(
					o1.getAttribute(sortColumn.getName()),
					o2.getAttribute(sortColumn.getName()),
					sortColumn.getColumnType());
			return result;
		}

	}
}
