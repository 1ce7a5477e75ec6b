/*
 * Creates state-machine events, choosing the class by overload: the call with a payload argument
 * builds AgentCoreEventImpl even when that payload is null, and the call without one builds
 * AgentCoreEventNoDataImpl, whose getEventData throws.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEvent;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEventFactory;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEventType;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateMachine;

public class AgentCoreStateEventFactoryImpl implements AgentCoreStateEventFactory {
    @Override
    public AgentCoreStateEvent create(final AgentCoreStateMachine fsm, final AgentCoreStateEventType type, final Object eventData) {
        return new AgentCoreEventImpl(fsm, type, eventData);
    }

    @Override
    public AgentCoreStateEvent create(final AgentCoreStateMachine fsm, final AgentCoreStateEventType type) {
        return new AgentCoreEventNoDataImpl(fsm, type);
    }
}
