package com.valmeto.saas.common.ccm;

/**
 * The connection an operation (CCMOperation) runs against.
 */
public class CCMConnection implements ICCMModel {
	private static final long serialVersionUID = 1L;
}
