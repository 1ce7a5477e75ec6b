/*
 * Runs the native application lifecycle: the constructor spawns a Supervisor actor whose
 * constructor creates seven child actors, shares them in one LCMComponents bundle and completes
 * two futures. The manager blocks on those futures, rebuilds the stored applications from the
 * restored map and hands that list to the app list manager. Later requests such as stop-all or
 * listing active apps are sent to the app list manager as messages carrying a future the caller
 * blocks on. Shutdown poisons the supervisor, and its postStop completes the future returned by
 * cleanShutdown.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.AppShutdownModeProvider;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;
import com.valmeto.saas.lcm.util.InternalActorCreator;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLifecycleManager implements LifecycleManager {
	private static final Logger logger = LoggerFactory.getLogger(NativeLifecycleManager.class);

	/**
	 * Used only to add a random suffix to the supervisor's actor name, so several managers in one
	 * actor system get distinct sibling names.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Assigned once in the constructor from the bundle the Supervisor publishes; every later
	 * method reads actors from it.
	 */
	private final LCMComponents lcmComponents;

	/**
	 * Inner (non-static) class, so each instance can reach this manager's shutdownFuture and pass
	 * the manager itself into LCMComponents.
	 */
	private class Supervisor extends AbstractLCMActor {

		@Override
		Logger getLogger() {
			return logger;
		}

		/**
		 * Does all its work in the constructor: creates the child actors, builds the bundle,
		 * creates the three folders, distributes the bundle, asks the state manager for the
		 * restored map and finally publishes the bundle to the waiting manager constructor.
		 */
		Supervisor(SettableFuture<LCMComponents> futureComponents, SettableFuture<Map<String, String>> futureMap,
				Properties properties, PackageDownloadManager pkgDownloadManager,
				AgentApplicationCertificateGenerator agentApplicationCertificateGenerator,
				AppLifeCycleListener appLifeCycleListener, Map<String, String> appProperties,
				AppShutdownModeProvider appShutdownManager) {

			ActorRef appListManager = context().actorOf(Props.create(AppListManager.class), "appListManager");
			ActorRef portAssignmentManager = context().actorOf(Props.create(PortAssignmentManager.class),
					"portAssignmentManager");
			ActorRef stateManager = context().actorOf(Props.create(FlatFileStateManager.class), "stateManager");
			ActorRef downloadSupervisor = context().actorOf(Props.create(DownloadSupervisor.class),
					"downloadSupervisor");
			ActorRef manifestSupervisor = context().actorOf(Props.create(ManifestSupervisor.class),
					"manifestSupervisor");
			ActorRef lifeCycleEventsDispatcher = context().actorOf(Props.create(LifecycleEventsDispatcher.class),
					"lifeCycleEventDispatcherActor");
			ActorRef processSupervisor = context().actorOf(Props.create(ProcessSupervisor.class), "processSupervisor");

			LCMComponents lcmComponents = new LCMComponents(NativeLifecycleManager.this, self(), appListManager,
					portAssignmentManager, stateManager, downloadSupervisor, manifestSupervisor,
					lifeCycleEventsDispatcher, processSupervisor, properties, pkgDownloadManager,
					agentApplicationCertificateGenerator, appLifeCycleListener, appProperties, appShutdownManager);

			// create directories
			new File(lcmComponents.getProperty("lcm.download.path")).mkdirs();
			new File(lcmComponents.getProperty("lcm.app.path")).mkdirs();
			new File(lcmComponents.getProperty("lcm.cache.path")).mkdirs();

			// Every child receives the bundle from the same sender before anything else; Akka
			// keeps per sender-receiver order, so the state manager sees the bundle before
			// futureMap.
			appListManager.tell(lcmComponents, self());
			portAssignmentManager.tell(lcmComponents, self());
			stateManager.tell(lcmComponents, self());
			downloadSupervisor.tell(lcmComponents, self());
			manifestSupervisor.tell(lcmComponents, self());
			lifeCycleEventsDispatcher.tell(lcmComponents, self());
			processSupervisor.tell(lcmComponents, self());

			// restore apps var
			stateManager.tell(futureMap, self());

			// provide components to parent
			futureComponents.set(lcmComponents);
		}

		/**
		 * Messages passed to onRcv are dropped.
		 */
		@Override
		void onRcv(Object message) {

		}

		/**
		 * Completing the future with null releases callers blocked on cleanShutdown().get() once
		 * the supervisor has stopped.
		 */
		public void postStop() {
			// signal that the shutdown is complete
			shutdownFuture.set(null);
		}

	}

	/**
	 * Blocks the caller until the supervisor has started and the restored map is available, each
	 * wait limited to 30 seconds, and then restarts the stored applications.
	 */
	public NativeLifecycleManager(LifecycleManagerFactory.Builder builder) throws Exception {

		final SettableFuture<LCMComponents> futureComponents = SettableFuture.create();
		final SettableFuture<Map<String, String>> futureMap = SettableFuture.create();

		// create actors
		builder.getActorSystem().actorOf(Props
				.create(new InternalActorCreator<Supervisor>(new Supplier<Supervisor>() {
					@Override
					public Supervisor get() {
						// Called by the actor creator to build the Supervisor from the builder's
						// settings.
						return new Supervisor(futureComponents, futureMap, builder.getProperties(),
								builder.getPackageDownloadManager(), builder.getCertificateGenerator(),
								builder.getLifecycleEventCallback(), builder.getGlobalAppEnvironmentProperties(),
								builder.getAppShutdownModeProvider());
					}
				})), "lcm-supervisor-" + random.nextLong());

		// Throws a TimeoutException out of the constructor if the Supervisor has not published its
		// components within 30 seconds.
		lcmComponents = futureComponents.get(30, TimeUnit.SECONDS);

		// The map's values are application specs as text and its keys name the entries in failure
		// logs; the log reports the full map size.
		Map<String, String> map = futureMap.get(30, TimeUnit.SECONDS);
		LoggerUtil.infoLog(logger, LcmMsg.RESTARTING_APPS, map.size());
		List<Application> appList = new ArrayList<Application>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each value is parsed on its own, so one bad spec does not stop the others.
			try (InputStream is = new ByteArrayInputStream(entry.getValue().getBytes())) {
				Application app = ApplicationFactory.readFrom(is);
				LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor, ActorRef.noSender(),
						LcmMsg.LCM_STARTUP.getInfaMessage(app.getQualifiedName()));
				LoggerUtil.infoLog(logger, LcmMsg.RESTARTING_APP, app.getQualifiedName());
				appList.add(app);
			} catch (Exception e) {
				// A failed entry is only logged and left out, so with 3 entries and 1 failure the
				// list holds 2 applications.
				LoggerUtil.warnLog(logger, e, LcmMsg.RESTARTING_APP_FAIL, entry.getKey());
			}
		}
		// Sends the rebuilt list to the app list manager without waiting for a reply.
		updateRunningApps(appList);

		// The builder may supply a future for the startup list; when it is null nobody is waiting
		// for it.
		SettableFuture<List<Application>> getAppListFuture = builder.getAppListFromFileCacheAtStartupFuture();
		if (getAppListFuture != null) {
			getAppListFuture.set(appList);
		}

	}

	/**
	 * Wraps the list in an ApplicationList message; the call returns at once and any result is
	 * handled by the app list manager.
	 */
	@Override
	public void updateRunningApps(List<Application> appList) {
		lcmComponents.appListManager.tell(new ApplicationList(appList), ActorRef.noSender());
	}

	/**
	 * Volatile so getActiveAppsAndDependencies can read it without the lock that cleanShutdown
	 * uses to write it.
	 */
	private volatile boolean shutdown = false;

	// used to wait for shutdown
	private final SettableFuture<Object> shutdownFuture = SettableFuture.create();

	// stops the supervisor once; the returned future completes when it has stopped
	@Override
	public Future<Object> cleanShutdown() {
		// The lock makes the PoisonPill go out at most once; later calls only return the same
		// shutdownFuture.
		synchronized (this) {
			if (!shutdown) {
				lcmComponents.supervisor.tell(PoisonPill.getInstance(), ActorRef.noSender());
				shutdown = true;
			}
		}
		return shutdownFuture;
	}

	/**
	 * Stop-all request whose future the receiving actor is expected to complete once the
	 * applications are stopped.
	 */
	static class StopAll {
		SettableFuture<Object> future;
	}

	/**
	 * Request whose future receives the active applications and their dependencies.
	 */
	static class ActiveAppAndDependencyListRequest {
		final SettableFuture<ActiveAppsAndDependencies> future = SettableFuture.create();
	}

	/**
	 * Waits with no time limit for the app list manager to complete the StopAll future, then stops
	 * the supervisor and waits for its postStop.
	 */
	@Override
	public void stopAllAndShutdown() throws Exception {
		// sent to appListManager
		StopAll sa = new StopAll();
		sa.future = SettableFuture.create();
		lcmComponents.appListManager.tell(sa, ActorRef.noSender());
		sa.future.get();
		cleanShutdown().get();
	}

	/**
	 * Refuses requests once cleanShutdown has been called, otherwise blocks with no time limit
	 * until the app list manager completes the request's future.
	 */
	@Override
	public ActiveAppsAndDependencies getActiveAppsAndDependencies() throws Exception {
		if (shutdown) {
			throw new IllegalStateException("lcm has been shut down");
		}
		ActiveAppAndDependencyListRequest request = new ActiveAppAndDependencyListRequest();
		lcmComponents.appListManager.tell(request, ActorRef.noSender());
		return request.future.get();
	}

}
