/*
 * Wraps four CommonMsg lookups: each method passes one message key with the path as its argument
 * and returns the text CommonMsg builds; the private constructor keeps the class from being
 * instantiated.
 */
package com.valmeto.runtime.common.message;

import com.valmeto.saas.common.CommonMsg;

/**
 * Texts of the file errors, from the common message bundle.
 */
public class Messages {

	private Messages() {}

	public static String getFailedToRemoveFile(String path) {
		return CommonMsg.getInfaMessage(CommonMsg.ERROR_FAILED_TO_REMOVE_FILE, path).getMessage();
	}

	public static String getCannotCreateDir(String path) {
		return CommonMsg.getInfaMessage(CommonMsg.ERROR_CANNOT_CREATE_DIR, path).getMessage();
	}

	public static String getCannotFindSource(String path) {
		return CommonMsg.getInfaMessage(CommonMsg.ERROR_CANNOT_FIND_SOURCE, path).getMessage();
	}

	public static String getCannotReadSource(String path) {
		return CommonMsg.getInfaMessage(CommonMsg.ERROR_CANNOT_READ_SOURCE, path).getMessage();
	}
}
