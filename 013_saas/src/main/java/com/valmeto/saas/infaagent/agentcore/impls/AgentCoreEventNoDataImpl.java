/*
 * State-machine event for types without a payload: it holds only the owning machine and type, and
 * getEventData throws IllegalStateException naming the type, so a handler reading data from such
 * an event fails at once instead of getting null.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEvent;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEventType;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateMachine;

public class AgentCoreEventNoDataImpl implements AgentCoreStateEvent {
    private final AgentCoreStateMachine fsm;
    private final AgentCoreStateEventType type;


    public AgentCoreEventNoDataImpl(final AgentCoreStateMachine fsm, final AgentCoreStateEventType type) {
        this.fsm = fsm;
        this.type = type;
    }

    @Override
    public AgentCoreStateMachine getContext() {
        return this.fsm;
    }

    @Override
    public AgentCoreStateEventType getEventType() {
        return this.type;
    }

    @Override
    public Object getEventData() {
        throw new IllegalStateException("Event [" + this.type + "] cannot have data");
    }
}
