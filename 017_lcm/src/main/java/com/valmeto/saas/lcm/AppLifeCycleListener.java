/*
 * Callback contract for lifecycle events, with a shared no-op default listener for callers that
 * need no notifications.
 */
package com.valmeto.saas.lcm;

public interface AppLifeCycleListener  {
    
    public final AppLifeCycleListener defaultAppLifeCycleListener = new AppLifeCycleListener() {
        
        @Override
        public void stateChanged(AppLifeCycleEvent appLifeCycleEvent) {
            // do nothing
        }
    };
    
    void stateChanged(AppLifeCycleEvent appLifeCycleEvent);

}
