package com.valmeto.saas.sluseragentconfig.exceptions;

/**
 * Raised by a config handler when a configuration step cannot be applied.
 */
public class ConfigHandlerException extends Exception {

	public ConfigHandlerException(String message) {
		super(message);
	}
}
