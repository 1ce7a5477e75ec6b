/*
 * Lifecycle event contract whose only member returns the event's AppContext.
 */
package com.valmeto.saas.lcm;

import com.valmeto.runtime.common.application.AppContext;

public interface AppLifeCycleEvent {

    public AppContext getContext();
}
