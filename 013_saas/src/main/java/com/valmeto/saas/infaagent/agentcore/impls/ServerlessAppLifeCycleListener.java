/*
 * Forwards every lifecycle event to a delegate listener and also tracks, per app name and version,
 * which apps are ready, stopped or in error. getStatus() compares those sets with the expected app
 * count to give one overall status.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.AppLifeCycleListener;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;

public class ServerlessAppLifeCycleListener implements AppLifeCycleListener, Closeable {

	private final AppLifeCycleListener delegate;
	private final IntSupplier expectedAppsSupplier;
	private Map<String, Boolean> readyApps = new ConcurrentHashMap<>();
	private Map<String, Boolean> stopped = new ConcurrentHashMap<>();
	private Map<String, Boolean> errored = new ConcurrentHashMap<>();
	
	ServerlessAppLifeCycleListener(AppLifeCycleListener delegate, IntSupplier expectedAppsSupplier) {
		super();
		this.delegate = delegate;
		this.expectedAppsSupplier = expectedAppsSupplier;
	}

	private String appKey(AppContext app) {
		return app.getName() + "_" + app.getVersion();
	}
	
	@Override
	public void stateChanged(AppLifeCycleEvent event) {
	    // The delegate is notified before local tracking is updated.
	    delegate.stateChanged(event);
	    AppContext appContext = event.getContext();
	    AppLifeCycleState state = appContext.getState();
	    switch (state) {
		case RESTARTING:
			// A restart clears readiness; a later RUNNING event with sub-state "0" sets it again.
			readyApps.remove(appKey(appContext));
			break;
		case STOPPED:
			readyApps.remove(appKey(appContext));
			stopped.put(appKey(appContext), true);
			break;
		case ERROR:
			// Errored entries are never removed, so once any app errors, getStatus() reports
			// APP_FAILURE from then on.
			errored.put(appKey(appContext), true);
			break;
		case RUNNING:
			// Only sub-state "0" counts as ready; RUNNING with any other sub-state changes
			// nothing.
			if("0".equals(appContext.getSubState())) {
				readyApps.put(appKey(appContext), true);		
			}
			break;
		default:
			break;
		}
	  }
	
	Common.Status getStatus() {
		// Checked in priority order. With 3 expected apps, any error gives APP_FAILURE, 3 stopped
		// gives DEINITIALIZING, 2 ready gives NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED, and 3 ready
		// gives READY.
		if(errored.size() > 0) {
			return Common.Status.APP_FAILURE;
		}
		else if(stopped.size() == expectedAppsSupplier.getAsInt()) {
			return Common.Status.DEINITIALIZING;
		}
		else if(readyApps.size() != expectedAppsSupplier.getAsInt()) {
			return Common.Status.NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED;
		}
		
		return Common.Status.READY;
	}
	
	@Override
	public void close() throws IOException {
		if(delegate instanceof Closeable) {
			((Closeable) delegate).close();
		}
	}
}
