package com.valmeto.saas.common.search;

import java.io.Serializable;

/**
 * The join of the source objects of an operation (CCMOperation).
 */
public class CCMJoin implements Serializable {
	private static final long serialVersionUID = 1L;
}
