package com.valmeto.saas.lcm.lcmnative;

import akka.actor.UntypedActor;

import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.LoggerUtil;

import org.slf4j.Logger;

abstract class AbstractLCMActor extends UntypedActor {
	LCMComponents lcmComponents;

	abstract Logger getLogger();

	/**
	 * Implementors implement this method. Exceptions thrown here are logged
	 * by onReceive.
	 * @param message the received message
	 */
	abstract void onRcv(Object message);

	/**
	 * Final so that every message is trace-logged, and any Exception from onRcv is logged and
	 * swallowed here instead of reaching the Akka supervisor. Errors still propagate.
	 */
	@Override
	public final void onReceive(Object message) throws Exception {
		LoggerUtil.traceLog(getLogger(), "%s onReceive msg={%s} sender={%s}", this, message, getSender());
		try {
			onRcv(message);
		} catch (Exception e) {
			LoggerUtil.errorLog(getLogger(), e, LcmMsg.ABSTRACT_ACTOR_UNHANDLED_EXCEPTION, self().path().name(), message);
		}
	}

}
