/*
 * Holds the action names the parameter set command line accepts: upload, download, list and
 * delete.
 */
package com.drasaren.rt.hub.tf.paramset.cli.utils;

public class AeCliActionConstants
{
	/**
	 * Parameter Set Actions
	 */
	public static final String PARAMSET_UPLOAD = "upload";
	public static final String PARAMSET_DOWNLOAD = "download";
	public static final String PARAMSET_LIST = "list";
	public static final String PARAMSET_DELETE = "delete";	
}
