/*
 * Describes how one operation is split into ranges: the key field, parallel lists of start and end
 * range values held as strings, and a condition string. It is a plain serializable holder that the
 * operation model stores through setPartitionInfo.
 */
package com.valmeto.saas.common.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Partition info
 */
public class CCMPartitionInfo implements Serializable {
	private static final long serialVersionUID = 4156308377267726097L;
	
	private CCMField keyField;
	/**
	 * Both lists start empty with the no-arg constructor; start and end entries are presumably
	 * paired by index, but no length check is made.
	 */
	private List<String> startRanges =new ArrayList<String>();
	private List<String> endRanges =new ArrayList<String>();
	private String condition;

	public CCMPartitionInfo() {
	}
	
	/**
	 * Stores the given lists and field by reference, so null arguments replace the empty defaults
	 * with null.
	 */
	public CCMPartitionInfo(CCMField keyField,List<String> startRange,List<String> endRanges,String cond) {
		this.keyField=keyField; 
		this.startRanges=startRange;
		this.endRanges=endRanges;
		this.condition=cond;
	}

	public List<String> getStartRanges() {
		return startRanges;
	}
	public void setStartRanges(List<String> startRanges) {
		this.startRanges = startRanges;
	}
	public List<String> getEndRanges() {
		return endRanges;
	}
	public void setEndRanges(List<String> endRanges) {
		this.endRanges = endRanges;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}

	public CCMField getKeyField() {
		return keyField;
	}

	public void setKeyField(CCMField keyField) {
		this.keyField = keyField;
	}
}
