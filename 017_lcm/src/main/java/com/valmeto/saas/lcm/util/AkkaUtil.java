/*
 * Asks the actor system to terminate and returns without waiting for termination to finish.
 */
package com.valmeto.saas.lcm.util;

import akka.actor.ActorSystem;

public class AkkaUtil {
	public static void shutdown(ActorSystem actorSystem) {
		actorSystem.terminate();
	}
}
