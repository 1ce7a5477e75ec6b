/*
 * State-machine event carrying the machine it belongs to, its type and an arbitrary payload, all
 * fixed at construction; the payload may be null and getEventData returns it as given, unlike the
 * no-data event, which throws.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEvent;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateEventType;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateMachine;

public class AgentCoreEventImpl implements AgentCoreStateEvent {
    private final AgentCoreStateMachine fsm;
    private final AgentCoreStateEventType type;
    private final Object eventData;


    public AgentCoreEventImpl(final AgentCoreStateMachine fsm, final AgentCoreStateEventType type, final Object eventData) {
        this.fsm = fsm;
        this.type = type;
        this.eventData = eventData;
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
        return this.eventData;
    }
}
