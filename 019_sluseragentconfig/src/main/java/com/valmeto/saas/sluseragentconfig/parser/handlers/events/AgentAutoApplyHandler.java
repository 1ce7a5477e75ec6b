/*
 * Builds and runs up to three sub-handlers for the agent auto-apply section: general, JDK and CDQ
 * AV licenses. The builder creates each sub-handler only when its part of the spec is present, and
 * the others stay as the empty Optionals set by the constructor. configure() runs them in a fixed
 * order, general, JDK, CDQ, each in its own try block. It returns true if at least one of them
 * reported an applied change.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.events;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.AgentGeneralHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.cdq.CDQAVLicensesHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jvm.AgentJDKHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAutoApplyHandler extends AbstractConfigHandler {

	private Logger logger = LoggerFactory.getLogger(AgentAutoApplyHandler.class);

	Optional<AgentGeneralHandler> agentGeneralHandler;
	Optional<AgentJDKHandler> agentJDKHandler;
	Optional<CDQAVLicensesHandler> cdqavLicensesHandler;
	ServerlessConfigSpecification.AgentAutoApply agentAutoApply;

	public static class Builder {

		/**
		 * Returns empty for a null spec; otherwise a handler is always returned, even one with no
		 * sub-handlers, whose configure() then returns false.
		 */
		public Optional<AgentAutoApplyHandler> build(ServerlessConfigSpecification.AgentAutoApply agentAutoApply) {
			if (agentAutoApply != null) {
				AgentAutoApplyHandler agentAutoApplyHandler = new AgentAutoApplyHandler(agentAutoApply);
				if (agentAutoApply.getGeneral() != null) {
					agentAutoApplyHandler.setAgentGeneralHandler(AgentGeneralHandler.getBuilder().build(agentAutoApply.getGeneral()));
				}
				// The JDK handler is built only when the jdk section and its security section
				// exist and the policy jar list passes ServerlessUtils.nonEmpty; an empty policy
				// jar list therefore means no JDK handler.
				if (agentAutoApply.getJdk() != null && agentAutoApply.getJdk().getSecurity() != null 
						&& ServerlessUtils.nonEmpty(agentAutoApply.getJdk().security.getPolicyJars())) {
					agentAutoApplyHandler.setAgentJDKHandler(AgentJDKHandler.getBuilder().build(agentAutoApply.getJdk()));
				}
				// Only the folder copy is checked here; a missing source path is handled later
				// inside CDQAVLicensesHandler.configure(), which then returns false.
				if (agentAutoApply.getCdq() != null && agentAutoApply.getCdq().getFolderCopy() != null) {
					agentAutoApplyHandler.setCDQAVLicensesHandler(CDQAVLicensesHandler.getBuilder().build(agentAutoApply.getCdq()));
				}
				return Optional.of(agentAutoApplyHandler);
			}
			return Optional.empty();
		}
	}

	public Optional<AgentJDKHandler> getAgentJDKHandler() {
		return agentJDKHandler;
	}

	public void setAgentJDKHandler(Optional<AgentJDKHandler> agentJDKHandler) {
		this.agentJDKHandler = agentJDKHandler;
	}

	public void setAgentGeneralHandler(Optional<AgentGeneralHandler> agentGeneralHandler) {
		this.agentGeneralHandler = agentGeneralHandler;
	}

	public Optional<CDQAVLicensesHandler> getCDQAVLicensesHandler() {
		return cdqavLicensesHandler;
	}

	public void setCDQAVLicensesHandler(Optional<CDQAVLicensesHandler> cdqavLicensesHandler) {
		this.cdqavLicensesHandler = cdqavLicensesHandler;
	}

	public static Builder getBuilder() {
		return new Builder();
	}

	/**
	 * All three Optionals start empty so configure() can call isPresent() on each when a section
	 * was absent from the spec.
	 */
	public AgentAutoApplyHandler(ServerlessConfigSpecification.AgentAutoApply agentAutoApply) {
		this.agentAutoApply = agentAutoApply;
		this.agentGeneralHandler = Optional.empty();
		this.agentJDKHandler = Optional.empty();
		this.cdqavLicensesHandler = Optional.empty();
	}

	@Override
	public boolean configure() throws ConfigHandlerException {
		boolean configApplied = false;

		if (this.agentGeneralHandler.isPresent()) {

			// Each sub-handler has its own try, so an exception in one is logged and the next
			// still runs; the flag only moves from false to true, so results true, false,
			// exception give a return of true.
			try {
				logger.info("Applying config for agentGeneralHandler");
				if(this.agentGeneralHandler.get().configure()) {
					configApplied = true;
				}
			} catch (Exception ex) {
				logger.info("Error in agentGeneralHandler",ex);
			}
		}

		if (this.agentJDKHandler.isPresent()) {
			try {
				logger.info("Apply config for agentJDKHandler");
				if(this.agentJDKHandler.get().configure()) {
					configApplied = true;
				};
			} catch (Exception ex) {
				logger.info("Error in agentJDKHandler",ex);
			}
		}

		if (this.cdqavLicensesHandler.isPresent()) {
			try {
				logger.info("Apply config for cdqavLicensesHandler");
				if(this.cdqavLicensesHandler.get().configure()) {
					configApplied = true;
				};
			} catch (Exception ex) {
				logger.info("Error in cdqavLicensesHandler",ex);
			}
		}
		return configApplied;
	}
}
