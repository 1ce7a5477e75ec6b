package com.valmeto.saas.common.search;

/**
 * A column of searchable records: its name (the record attribute), type and whether it is
 * searched and shown.
 */
public class MetadataColumn {

	private final String name;
	private final MetadataColumnType columnType;
	private final boolean searchable;
	private final boolean visible;

	public MetadataColumn(String name, MetadataColumnType columnType, boolean searchable, boolean visible) {
		this.name = name;
		this.columnType = columnType;
		this.searchable = searchable;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public MetadataColumnType getColumnType() {
		return columnType;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isVisible() {
		return visible;
	}
}
