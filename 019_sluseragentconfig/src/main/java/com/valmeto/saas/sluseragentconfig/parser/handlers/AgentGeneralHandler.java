/*
 * Applies the SSL stores of an agent general section: one SSLStoreHandler per store is submitted
 * to the shared executorService, and then the handler waits on all of them. The Builder gives an
 * empty Optional for a null section. A section that lists no stores gives a handler with no work,
 * whose configure() returns false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ssl.SSLStoreHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the SSL stores of the agent general section, one SSLStoreHandler each, on the inherited
 * executorService. Returns true when at least one store was copied.
 */
public class AgentGeneralHandler extends AbstractConfigHandler {
	private Logger logger = LoggerFactory.getLogger(AgentGeneralHandler.class);
	private List<SSLStoreHandler> sslStoreHandlers = new ArrayList<>();

	public static class Builder {
		public Optional<AgentGeneralHandler> build(ServerlessConfigSpecification.AgentGeneralSection agentGeneralSection) {
			if (agentGeneralSection == null) {
				return Optional.empty();
			}
			AgentGeneralHandler agentGeneralHandler = new AgentGeneralHandler();
			if (agentGeneralSection.getSslStore() != null) {
				for (ServerlessConfigSpecification.AgentGeneralSection.SSLStore sslStore : agentGeneralSection.getSslStore()) {
					agentGeneralHandler.sslStoreHandlers.add(new SSLStoreHandler(sslStore));
				}
			}
			return Optional.of(agentGeneralHandler);
		}
	}

	public static Builder getBuilder() {
		return new Builder();
	}

	@Override
	public boolean configure() {
		boolean appliedConfig = false;
		List<Future<Boolean>> futures = new ArrayList<>();
		try {
			for (SSLStoreHandler sslStoreHandler : sslStoreHandlers) {
				// All tasks are submitted before any get(), so the stores are applied
				// concurrently.
				futures.add(executorService.submit(() -> sslStoreHandler.configure()));
			}
			for (Future<Boolean> future : futures) {
				// get() blocks in submit order. An ExecutionException from one future ends the
				// loop, so later results go unread (those tasks still run), and the method returns
				// what it has seen so far.
				if (future.get()) {
					appliedConfig = true;
				}
			}
		} catch (Exception ex) {
			logger.error("Error in agent general handler", ex);
		}
		return appliedConfig;
	}
}
