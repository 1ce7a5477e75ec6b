/*
 * Merges new applications into the running set by name, so a running app whose name is absent from
 * newApps is dropped from the result. A new app with no running match is kept, and one whose
 * version equals the running app's, ignoring case, keeps the running app. Any other match goes to
 * the replace-policy switch.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reconciles newly received applications with the running ones by name, version and replace policy.
 */
public class AppspecReconcile {

	/**
	 * With duplicate names the later app in the list wins.
	 */
	private static Map<String, Application> buildNameToApplicationMap(List<Application> apps ) {
		Map<String, Application> appsMap = new HashMap<>();
		for(Application app: apps) {
			appsMap.put(app.getName(), app);
		}
		return appsMap;
	}
	
	private static void reconcile(Application newApp, Application runningApp,
									List<Application> reconciledApps) {
		ApplicationSpecification.Replace newAppReplace = (ApplicationSpecification.Replace) newApp.getProperty("replace_policy");
		// COPY keeps both apps, new first; a policy outside these four cases adds neither app.
		switch(newAppReplace) {
		case REPLACE_VERSION:
		case REPLACE:
			reconciledApps.add(newApp);
			break;
		case COPY:
			reconciledApps.add(newApp);
			reconciledApps.add(runningApp);
			break;
		case SKIP:
			reconciledApps.add(runningApp);
			break;				
		}
	}
	
	public static List<Application> reconcile(List<Application> newApps, List<Application> runningApps){
		List<Application> reconciledApps = new ArrayList<>();
		Map<String, Application> runningAppsMap = buildNameToApplicationMap(runningApps);
		for(Application newApp: newApps) {
			Application runningApp = runningAppsMap.get(newApp.getName());
			if (runningApp == null) {
				reconciledApps.add(newApp);
				continue;
			}
			// Versions are compared ignoring case, so "1.0A" and "1.0a" count as the same and keep
			// the running app.
			if (newApp.getVersion().equalsIgnoreCase(runningApp.getVersion())) {
				reconciledApps.add(runningApp);
				continue; 
			}
			reconcile(newApp, runningApp, reconciledApps);
		}
		return reconciledApps;		
	}	

}
