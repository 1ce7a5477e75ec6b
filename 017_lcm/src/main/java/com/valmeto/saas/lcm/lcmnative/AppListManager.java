/*
 * Keeps the running set of applications in step with each new desired list sent to this actor.
 * Listed apps that are not yet known get their own supervisor child and a ProcessApplication
 * message, and known apps missing from the list are sent a StopApplicationMessage. Started apps
 * stay in outstandingApps until an ApplicationRecordDeleted message reports them gone. That set
 * drives three things: active-dependency reports, the delayed restart of apps listed again while
 * still stopping, and completion of a StopAll request.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.google.common.collect.Sets;
import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationState;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationRecordDeleted;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ProcessApplication;
import com.valmeto.saas.lcm.lcmnative.actorMessages.StopApplicationMessage;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AppListManager extends AbstractLCMActor {
	private static final Logger logger = LoggerFactory.getLogger(AppListManager.class);
	@Override
	Logger getLogger() {
		return logger;
	}

	/**
	 * Per-app record keyed by qualified name, holding the supervisor child that owns the app's
	 * lifecycle.
	 */
	class ApplicationEntry {
		final String appName;
		final String appQualifiedName;
		final ActorRef appSupervisor;
		ApplicationState actualState;
		Application application;

		ActorRef getAppSupervisor() {
			return appSupervisor;
		}

		Application getApplication() {
			return application;
		}

		ApplicationEntry(String appName, String appQualifiedName, Application app, ActorRef appSupervisor) {
			this.appName = appName;
			this.appQualifiedName = appQualifiedName;
			this.application = app;
			this.appSupervisor = appSupervisor;
			this.actualState = ApplicationState.UNKNOWN;
		}
	}

	/**
	 * Counter shared by all apps, so a suffix is never reused within this actor's life.
	 */
	private long supervisorGeneration = 0;

	/**
	 * The child name comes from the qualified name. Akka rejects a duplicate child name, so when
	 * an earlier supervisor of that name is still terminating, a sequence suffix is added.
	 */
	ActorRef createAppSupervisor(Application app){
		String name = "appSupervisor-" + app.getQualifiedName();
		if (context().child(name).isDefined()) {
			// Example: with a child "appSupervisor-x" still present and the counter at 0, the new
			// child is named "appSupervisor-x-1".
			name = name + "-" + (++supervisorGeneration);
		}
		return context().actorOf(
				Props.create(ApplicationSupervisor.class, lcmComponents), name);
	}

	/**
	 * Creates the supervisor and records the app, but does not start it; callers send
	 * ProcessApplication themselves.
	 */
	ApplicationEntry addApplication(Application app) {
		ActorRef appSupervisor = createAppSupervisor(app);
		ApplicationEntry appEntry = new ApplicationEntry(app.getName(), app.getQualifiedName(), app, appSupervisor);
		// applicationMap and applicationSet share the same keys; addApplication and
		// removeApplication always change both together.
		applicationMap.put(app.getQualifiedName(), appEntry);
		applicationSet.add(app.getQualifiedName());

		// add to outstandingApps, if it isn't already there
		// remove from pending remove, if it is already there
		outstandingApps.add(app);
		// Matching is by plain name, not qualified name, and only the first match is removed: a
		// returning app name is no longer only pending removal.
		for(int i = 0; i < pendingRemoveApps.size(); i++){
			if(pendingRemoveApps.get(i).getName().equals(app.getName())){
				pendingRemoveApps.remove(i);
				break;
			}
		}
		return appEntry;
	}

	/**
	 * Only forgets the app; it stays in outstandingApps until its record-deleted message arrives,
	 * which is what isStopping relies on.
	 */
	void removeApplication(Application app) {
		LoggerUtil.debugLog(logger, "Removing Application:" + app.getQualifiedName()
				+ " from the list of applications..Already kicked off shut down of this app");
		this.applicationSet.remove(app.getQualifiedName());
		this.applicationMap.remove(app.getQualifiedName());
	}

	HashMap<String, ApplicationEntry> applicationMap = new HashMap<>();
	final HashSet<String> applicationSet = Sets.newHashSet();

	/**
	 * Once set, later application lists are ignored and each deletion checks whether the stop is
	 * complete.
	 */
	private NativeLifecycleManager.StopAll stopAll = null;

	// apps that we've told to start and not heard stopped yet
	private final Set<Application> outstandingApps = new HashSet<>();

	/**
	 * Deleted apps with no other outstanding version of the same name; still counted as in use by
	 * dependency reports.
	 */
	private final ArrayList<Application> pendingRemoveApps = new ArrayList<>();

	/**
	 * Set by the first application list, even one that is ignored during StopAll.
	 */
	private boolean appListInitialized = false;

	// apps listed again while their earlier supervisor still stops them; each starts once that
	// supervisor has freed its ports and record
	private final Map<String, Application> relistedApps = new HashMap<>();

	@Override
	void onRcv(Object message) {
		// lcmComponents is read when supervisors are created and when apps are stopped, so the
		// LCMComponents message is expected before the first list.
		if (message instanceof ApplicationList) {
			handleApplicationListMessage((ApplicationList) message);
		} else if (message instanceof LCMComponents) {
			lcmComponents = (LCMComponents) message;
		} else if(message instanceof ApplicationRecordDeleted){
			handleAppRemoved(((ApplicationRecordDeleted)message).getApplication());
		} else if(message instanceof NativeLifecycleManager.StopAll){
			handleStopAll((NativeLifecycleManager.StopAll)message);
		} else if(message instanceof NativeLifecycleManager.ActiveAppAndDependencyListRequest){
			handleDependencyListRequest((NativeLifecycleManager.ActiveAppAndDependencyListRequest)message);
		} else {
			unhandled(message);
		}
	}

	/**
	 * Answers through the request's future rather than by replying to the sender.
	 */
	private void handleDependencyListRequest(NativeLifecycleManager.ActiveAppAndDependencyListRequest request){
		// Before any list arrives the running set is unknown, so the future fails instead of
		// reporting an empty set.
		if (!appListInitialized) {
			request.future.setException(new IllegalStateException("App list not initialized"));
			return;
		}
		Set<String> activeDependencies = new HashSet<>();
		Map<String, List<String>> activeApps = new HashMap<>();
		ActiveAppsAndDependencies result = new ActiveAppsAndDependencies(activeApps, activeDependencies);

		// Outstanding apps and apps pending removal both count as active.
		processDependencies(outstandingApps.iterator(), activeDependencies, activeApps);
		processDependencies(pendingRemoveApps.iterator(), activeDependencies, activeApps);

		if(logger.isDebugEnabled()) {
			LoggerUtil.debugLog(logger,"%d outstanding apps. %d dependencies in use", outstandingApps.size(), activeDependencies.size());
			for (String s : activeDependencies) {
				LoggerUtil.debugLog(logger,"package dependency in use: %s", s);
			}
			for (Map.Entry<String, List<String>> entry : activeApps.entrySet()) {
				String name = entry.getKey();
				List<String> versions = entry.getValue();
				LoggerUtil.debugLog(logger,"application [%s] and version %s is in use", name, versions);
			}
		}

		request.future.set(result);
	}

	private void processDependencies(Iterator<Application> itr, Set<String> activeDependencies, Map<String, List<String>> activeApps){
		while (itr.hasNext()) {
			Application app = itr.next();
			activeDependencies.addAll(app.getDependencies());
			// Versions are grouped by app name; outstanding "a" 1 and 2 give {"a": ["1", "2"]}.
			if(activeApps.containsKey(app.getName())){
				activeApps.get(app.getName()).add(app.getVersion());
			} else {
				List<String> versions = new ArrayList<String>();
				versions.add(app.getVersion());
				activeApps.put(app.getName(), versions);
			}
		}
	}

	void handleApplicationListMessage(ApplicationList appList) {
		// Set before the StopAll check so that a list ignored during shutdown still counts as
		// initialization.
		this.appListInitialized = true;
		if (stopAll != null) {
			LoggerUtil.debugLog(logger, "ignoring app list because we're in the process of stopping");
			return;
		}

		if(logger.isDebugEnabled()) {
			LoggerUtil.debugLog(logger, "handling new app list: ");
			if (appList.isEmpty()) {
				LoggerUtil.debugLog(logger, "\t- {empty app list}");
			} else {
				for (Application application : appList) {
					LoggerUtil.debugLog(logger, "\t- " + application.getQualifiedName());
				}
			}
			LoggerUtil.debugLog(logger, "current app list: ");
			if (applicationSet.isEmpty()) {
				LoggerUtil.debugLog(logger, "\t- {empty app list}");
			} else {
				for (String appName : applicationSet) {
					LoggerUtil.debugLog(logger, "\t- " + appName);
				}
			}
		}

		// tmpSet collects the qualified names of the new list for the difference taken below.
		HashSet<String> tmpSet = Sets.newHashSet();
		// hitCntr counts listed apps that already had an entry before this list.
		int hitCntr = 0;
		int preProcessApplicationSetSize = applicationSet.size();

		for (Application a : appList) {
			tmpSet.add(a.getQualifiedName());
			ApplicationEntry ae = applicationMap.get(a.getQualifiedName());
			// Unknown here but still in outstandingApps means the earlier supervisor is still
			// stopping it, so the start is deferred to handleAppRemoved.
			if (ae == null && isStopping(a.getQualifiedName())) {
				relistedApps.put(a.getQualifiedName(), a);
			} else if (ae == null) {
				ApplicationEntry ane = addApplication(a);
				ane.getAppSupervisor().tell(new ProcessApplication(null, ane.application), getSelf());
			} else {
				++hitCntr;
			}
		}

		// Drops deferred starts for apps that the new list no longer names.
		relistedApps.keySet().retainAll(tmpSet);
		List<Application> removeList = null;
		// When every pre-existing app was listed again there is nothing to stop. Example: current
		// {A,B}, list {A,C}: hitCntr is 1, not 2, C is added, and the difference {A,B,C} minus
		// {A,C} stops B.
		if (hitCntr != preProcessApplicationSetSize) {
			// stop the app
			Sets.SetView<String> sv = Sets.difference(this.applicationSet, tmpSet);
			for (String appName : sv) {
				ApplicationEntry ae = applicationMap.get(appName);
				if (ae != null) {
					Application a = ae.getApplication();
					String mode = lcmComponents.getAppShutdownManager().getShutdownMode(a);
					getLogger().info("Shutdown mode [" + mode + "] will be used for " + a.getName() + " " + a.getVersion());
					ae.getAppSupervisor().tell(new StopApplicationMessage(ae.getAppSupervisor(), a, mode), getSelf());
					if (removeList == null) {
						removeList = new ArrayList<>();
					}
					removeList.add(ae.getApplication());
				}
			}
		}
		if (removeList != null) {
			for (Application app : removeList) {
				removeApplication(app);
			}
		}
		LoggerUtil.debugLog(logger, "new app list handling complete");
	}

	/**
	 * Logs a shutdown audit line for each current app before the list is cleared.
	 */
	private void handleStopAll(NativeLifecycleManager.StopAll stopAll) {
		for(String app : applicationSet) {
			LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor, self(), LcmMsg.LCM_SHUTDOWN.getInfaMessage(app));
		}
		// Runs before stopAll is assigned, because handleApplicationListMessage ignores lists once
		// stopAll is set; the empty list stops every app.
		this.handleApplicationListMessage(new ApplicationList(Collections.<Application>emptyList()));
		this.stopAll = stopAll;
		// Completes at once if nothing is outstanding; otherwise each later deletion checks again.
		checkForStopAllCompletion();
	}

	/**
	 * Handles the notice that an app's record is gone, which ends its outstanding state.
	 */
	private void handleAppRemoved(Application application) {
		outstandingApps.remove(application);

		// Another outstanding version with the same name keeps the name out of pendingRemoveApps.
		boolean liveVersion = false;
		for (Application app : outstandingApps) {
			if (app.getName().equals(application.getName())) {
				liveVersion = true;
				break;
			}
		}

		if (!liveVersion) {
			pendingRemoveApps.add(application);
		}
		// A deferred relist starts now that its previous instance is gone.
		Application relisted = relistedApps.remove(application.getQualifiedName());
		if (relisted != null) {
			ApplicationEntry ane = addApplication(relisted);
			ane.getAppSupervisor().tell(new ProcessApplication(null, ane.application), getSelf());
		}
		checkForStopAllCompletion();
	}

	/**
	 * Linear scan by qualified name over outstandingApps.
	 */
	private boolean isStopping(String qualifiedName) {
		for (Application app : outstandingApps) {
			if (app.getQualifiedName().equals(qualifiedName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called after StopAll and after each deletion. Nothing happens until stopAll is set. The
	 * dispatcher completes it, after the apps' last events that are already in its mailbox.
	 */
	private void checkForStopAllCompletion() {
		if (outstandingApps.isEmpty() && stopAll != null) {
			lcmComponents.lifeCycleEventsDispatchActor.tell(stopAll, self());
		}
	}
}
