/*
 * Maps each agent-core state to the one context action run when an event arrives in that state.
 * Event data is cast to what the action needs: an Exception in NOT_CONFIGURED, a BackOffPolicy in
 * NETWORK_ERROR, a List in UPDATE_STATUS and stop info in STOP. Mismatched non-null data throws
 * ClassCastException, while CONFIGURED and POLLING ignore the data.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.retry.BackOffPolicy;

import java.util.List;

public enum AgentCoreState {

	NOT_CONFIGURED {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().handleError((Exception)e.getEventData());
		}			
	},
	
	CONFIGURED {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().authenticate();
		}			
	},
	
	NETWORK_ERROR {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().isUrlAvailable((BackOffPolicy)e.getEventData());
		}			
	},
	
	POLLING {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().poll();
		}			
	},
	
	UPDATE_STATUS {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().updateLifeCycleManager((List)e.getEventData());
		}			
	},
	
	STOP {
		@Override
		public void handleEvent(AgentCoreStateEvent e) {
			e.getContext().stop((AgentCoreStopEventInfo)e.getEventData());
		}			
	};
	
	public abstract void handleEvent(AgentCoreStateEvent e);
	
}
