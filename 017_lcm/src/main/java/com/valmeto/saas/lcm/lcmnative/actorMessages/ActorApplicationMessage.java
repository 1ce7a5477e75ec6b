/*
 * Base message that pairs an application with the actor reference of its supervisor in two final
 * public fields; subclasses that add no fields are told apart only by their class.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.application.Application;

public class ActorApplicationMessage {
    public final Application application;
    public final ActorRef applicationSupervisor;

    public ActorApplicationMessage(ActorRef applicationSupervisor, Application application) {
        this.application = application;
        this.applicationSupervisor = applicationSupervisor;
    }

    public Application getApplication()
    {
        return application;
    }

    public ActorRef getApplicationSupervisor() {
        return applicationSupervisor;
    }
}
