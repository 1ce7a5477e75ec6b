package com.valmeto.saas.sluseragentconfig.parser;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every config handler. The handlers run their children's configure() on the shared
 * executorService; the start sets configevent before running a plan and shuts the executor down
 * afterwards.
 */
public abstract class AbstractConfigHandler {

	public enum Event {
		configuration_start, configuration_end, configuration_error
	}

	public static ConfigEvent configevent;

	public static final ExecutorService executorService = Executors.newCachedThreadPool();

	public abstract boolean configure() throws ConfigHandlerException;
}
