/*
 * Stop request that extends the base application message with a shutdown mode string, which is
 * stored in a final field and passed on without validation.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.application.Application;

public class StopApplicationMessage extends ActorApplicationMessage {

    private final String shutdownMode;

    public String getShutdownMode() {
        return shutdownMode;
    }

    public StopApplicationMessage(ActorRef applicationSupervisor, Application application , String shutdownMode) {
        super(applicationSupervisor, application);
        this.shutdownMode = shutdownMode;
    }
}
