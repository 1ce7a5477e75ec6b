package com.valmeto.saas.common.ccm;

import java.io.Serializable;

/**
 * A group of a connection's presentation (CCMConnectionPresentation).
 */
public class CCMConnectionGroup implements Serializable {
	private static final long serialVersionUID = 1L;
}
