package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.proxy.AgentProxyHandler;
import com.valmeto.saas.sluseragentconfig.specification.AgentAutoDeploy;

import java.util.Optional;

/**
 * Applies the agent auto-deploy general section: its proxy, through AgentProxyHandler. Returns
 * false when the section holds no proxy (after a diff, an unchanged proxy is gone).
 */
public class AgentADGeneralHandler extends AbstractConfigHandler {
	private AgentAutoDeploy.AgentAutoDeployGeneralSection generalSection;

	public static class Builder {
		public Optional<AgentADGeneralHandler> build(AgentAutoDeploy.AgentAutoDeployGeneralSection generalSection) {
			if (generalSection == null) {
				return Optional.empty();
			}
			return Optional.of(new AgentADGeneralHandler(generalSection));
		}
	}

	public static Builder getBuilder() {
		return new Builder();
	}

	public AgentADGeneralHandler(AgentAutoDeploy.AgentAutoDeployGeneralSection generalSection) {
		this.generalSection = generalSection;
	}

	@Override
	public boolean configure() throws ConfigHandlerException {
		if (generalSection.getProxy() == null) {
			return false;
		}
		return new AgentProxyHandler(generalSection.getProxy()).configure();
	}
}
