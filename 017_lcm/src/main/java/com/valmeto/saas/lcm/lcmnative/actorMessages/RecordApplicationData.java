/*
 * Adds nothing to the base message, so receivers distinguish it only by its class.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.application.Application;

public class RecordApplicationData extends ActorApplicationMessage {
	public RecordApplicationData(ActorRef applicationSupervisor, Application application) {
        super(applicationSupervisor, application);
	}
}
