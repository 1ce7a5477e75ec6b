package com.valmeto.saas.common.ccm;

import java.io.Serializable;

/**
 * An attribute of a connection's presentation (CCMConnectionPresentation).
 */
public class CCMConnectionAttribute implements Serializable {
	private static final long serialVersionUID = 1L;
}
