/*
 * Runs the agent auto-deploy general sub-handler and restarts the agent core when that sub-handler
 * applies a change during an UPDATE event. The builder wraps a non-null AgentAutoDeploy spec and
 * attaches the sub-handler built from its general section. configure() runs that sub-handler, then
 * checks the static config event on AbstractConfigHandler to decide on the restart.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.events;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.common.RestartAgentCoreCommand;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.AgentADGeneralHandler;
import com.valmeto.saas.sluseragentconfig.specification.AgentAutoDeploy;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAutoDeployHandler extends AbstractConfigHandler {
	
	private Logger logger = LoggerFactory.getLogger(AgentAutoDeployHandler.class);
	
	Optional<AgentADGeneralHandler> agentADGeneralHandler;
	AgentAutoDeploy agentAutoDeploy;

	public static class Builder {
	    public Optional<AgentAutoDeployHandler> build(AgentAutoDeploy agentAutoDeploy) {
	    	if(agentAutoDeploy != null) {
	    		AgentAutoDeployHandler agentAutoDeployHandler = new AgentAutoDeployHandler(agentAutoDeploy);
				// The general section is passed without a null check, so whether a sub-handler is
				// present depends on what AgentADGeneralHandler's builder returns.
				agentAutoDeployHandler.setAgentADGeneralHandler(AgentADGeneralHandler.getBuilder().build(agentAutoDeploy.getGeneral()));
	
	            return Optional.of(agentAutoDeployHandler);
	    	}
	    	return Optional.empty();
	    }
	}

    public static Builder getBuilder(){
        return new Builder();
    }

	public Optional<AgentADGeneralHandler> getAgentADGeneralHandler() {
		return agentADGeneralHandler;
	}

	public AgentAutoDeployHandler(AgentAutoDeploy agentAutoDeploy) {
		this.agentAutoDeploy = agentAutoDeploy;
        this.agentADGeneralHandler = Optional.empty();
	}

	public void setAgentADGeneralHandler(Optional<AgentADGeneralHandler> agentADGeneralHandler) {
		this.agentADGeneralHandler = agentADGeneralHandler;
	}

	@Override 
	public boolean configure() throws ConfigHandlerException {
		boolean configApplied = false;
		
		if ( this.agentADGeneralHandler.isPresent() ) {
			// Any exception from the sub-handler is logged and leaves configApplied false, which
			// also prevents the restart below.
			try {
				if(this.agentADGeneralHandler.get().configure()) {
				    configApplied = true;
				};
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

		// Triggering agent-core restart (only if config applied in update workflow)
		if ((AbstractConfigHandler.configevent == ConfigEvent.UPDATE) && (configApplied)) {
		    logger.info("Calling agent core restart");
		    // An exception thrown by run() is not caught here and propagates out of configure()
		    // instead of a return value.
		    RestartAgentCoreCommand.getInstance().run();
		}

		return configApplied;
	}
}
