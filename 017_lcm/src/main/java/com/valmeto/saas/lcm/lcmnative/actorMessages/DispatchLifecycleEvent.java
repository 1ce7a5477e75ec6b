/*
 * Wraps a lifecycle event together with the application name, version and event name, and stamps
 * the moment the wrapper was built.
 */
package com.valmeto.saas.lcm.lcmnative.actorMessages;

import com.valmeto.saas.lcm.AppLifeCycleEvent;

public class DispatchLifecycleEvent {
    final AppLifeCycleEvent lifeCycleEvent;
    final long eventDispatchTime;
    final String appName;
    final String appVersion;
    final String eventName;

    public DispatchLifecycleEvent(AppLifeCycleEvent lifeCycleEvent,
                                                String appName,
                                                String appVersion,
                                                String eventName) {
        this.lifeCycleEvent = lifeCycleEvent;
        // nanoTime has no fixed origin, so this value only means something when subtracted from
        // another nanoTime reading in the same JVM, for example to measure how long the event
        // waited before it was handled.
        this.eventDispatchTime = System.nanoTime();
        this.appName = appName;
        this.appVersion = appVersion;
        this.eventName = eventName;
    }

    public AppLifeCycleEvent getLifeCycleEvent() {
        return lifeCycleEvent;
    }

    public long getEventDispatchTime() {
        return eventDispatchTime;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEventName() {
        return eventName;
    }
}
