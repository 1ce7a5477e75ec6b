/*
 * Starts one application from the command line inside a single Akka actor system and waits a
 * bounded time for the result. MustacheAppArguments parses and checks the flags. main then loads
 * the global properties, the application spec and the certificate settings and packs them into an
 * LCMComponents bundle. It sends that bundle to the manifest supervisor and an AppProvision
 * request to an ApplicationWorkerForK8 actor. It then blocks on the provision's result future and
 * shuts the actor system down however that wait ends.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.AppShutdownModeProvider;
import com.valmeto.saas.lcm.util.AkkaUtil;
import com.valmeto.saas.lcm.util.CertificateSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MustacheApp {
	static final Logger LOG = LoggerFactory.getLogger(MustacheApp.class);

	/**
	 * Holds the raw flag values: every path stays null unless its flag is given, and the
	 * process-time limit keeps 300 seconds unless overridden.
	 */
	public static class MustacheAppArguments {
		String appsFolderPath = null;
		String downloadFolderPath = null;
		String cacheFolderPath = null;
		String certSourceDirectory = null;
		String appSpec = null;
		String globalProperties = null;
		int maxMustacheTimeSeconds = 300;

		static final Logger LOG = LoggerFactory.getLogger(MustacheAppArguments.class);

		@Override
		public String toString() {
			return String.format(
					"[appsFolderPath=%s, downloadFolderPath=%s, cacheFolderPath=%s, certSourceDirectory=%s, appSpec=%s, globalProperties=%s, maxMustacheTimeSeconds=%s]",
					appsFolderPath, downloadFolderPath, cacheFolderPath, certSourceDirectory, appSpec, globalProperties,
					maxMustacheTimeSeconds);
		}

		/**
		 * Each valued flag reads the following argument and ends with continue, which skips the
		 * usage block below the switch; only "-h" leaves the switch by break and so reaches the
		 * usage output and exit(0). With no arguments nothing is set, so validate later fails on
		 * the null paths.
		 */
		MustacheAppArguments(String[] args) {
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					switch (args[i]) {
					case "-h":
						// print usage and exit
						break;
					// A value that does not parse as an int keeps the current limit; for example
					// "--max-mustache-process-time-seconds abc" logs the error and leaves 300.
					case "--max-mustache-process-time-seconds":
						String val = args[++i];
						try {
							maxMustacheTimeSeconds = Integer.parseInt(val);
						} catch (Exception ex) {
							ex.printStackTrace();
							LOG.error("Error Parsing:" + val + " falling back to default value of:"
									+ maxMustacheTimeSeconds, ex);
						}
						continue;
					case "--global-properties-path":
						// take the next arg
						globalProperties = args[++i];
						continue;
					// Both spellings store the same appSpec field.
					case "--aplication-specification":
					case "--application-specification":
						// take the next arg
						appSpec = args[++i];
						continue;
					case "--certificate-directory":
						certSourceDirectory = args[++i];
						continue;
					case "--apps-folder-path":
						appsFolderPath = args[++i];
						continue;
					case "--download-folder-path":
						downloadFolderPath = args[++i];
						continue;
					case "--cache-folder-path":
						cacheFolderPath = args[++i];
						continue;
					default:
						// a trailing unnamed argument is taken as the application specification
						if (i == args.length - 1) {
							appSpec = args[i];
						} else {
							// Only an unrecognised argument in the last position is accepted, so
							// "foo spec.json" exits with -1 on "foo" before spec.json is reached.
							System.out.println("unknown command line argument: " + args[i]);
							System.exit(-1);

						}
						continue;
					}

					// Runs only after "-h", since every other case continues the loop or exits.
					LOG.info("Arguments:");
					LOG.info("--apps-folder-path   Path to Agent's apps folder (required)");
					LOG.info("--download-folder-path   Path to Agent's downloads folder (required)");
					LOG.info("--cache-folder-path   Path to Agent's cache folder");
					LOG.info("--application_specification :  Path to application specification file (required)");
					LOG.info(
							"--global-properties-path   Path to Global application properties file path( file produced by agentcore light provision app )(required)");
					LOG.info(
							"--certificate-directory    The directory where provision app saved the certificates (required)");
					System.exit(0);
				}
			}
			LOG.info(toString());
		}

		/**
		 * Returns false at the first path that is null or does not exist, in the order listed;
		 * cacheFolderPath is not checked because main treats it as optional.
		 */
		boolean validate() {
			String[] files = { appsFolderPath, downloadFolderPath, certSourceDirectory, appSpec, globalProperties };
			for (String f : files) {
				File fi = f == null ? null : new File(f);
				if (fi == null || !(fi.exists())) {
					LOG.error(String.format("Error: File: f: %s does not exists", f));
					return false;
				}
			}
			// The certificate directory must also contain certificateConfig.ini, the file main
			// later loads into the certificate properties.
			File certConfig = new File(certSourceDirectory, "certificateConfig.ini");
			if (!(certConfig.exists())) {
				LOG.error(String.format("Error: File: f: %s does not exists", certConfig.toString()));
				return false;
			}
			return true;
		}
	}

	public static void main(String[] args) throws InterruptedException, ExecutionException, TimeoutException, IOException {
		final MustacheAppArguments mArgs = new MustacheAppArguments(args);
		if (!mArgs.validate()) {
			LOG.error("Validation Failed");
			System.exit(-1);
		}
		// Copies the loaded Properties into a String map; INFA_KUBERNETES is put after the load,
		// so it replaces any value the file gives for that key.
		Map<String, String> globalProperties = new HashMap<String, String>();
		{

			File globF = new File(mArgs.globalProperties);

			try(FileInputStream fis =new FileInputStream(globF)){
				Properties prop = new Properties();
				prop.load(fis);
				for (Map.Entry<Object, Object> s : prop.entrySet()) {
						globalProperties.put((String) s.getKey(), (String) s.getValue());
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
			globalProperties.put("INFA_KUBERNETES", "true");
		}
		// Keys the LCM components read for their folders; lcm.cache.path is only present when
		// --cache-folder-path was passed.
		Properties lcmProperties = new Properties();
		lcmProperties.setProperty("lcm.app.path", mArgs.appsFolderPath);
		lcmProperties.setProperty("lcm.download.path", mArgs.downloadFolderPath);
		if (mArgs.cacheFolderPath != null) {
			lcmProperties.setProperty("lcm.cache.path", mArgs.cacheFolderPath);
		}

		final Application app;
		// The spec is parsed before the actor system exists, so a read or parse error leaves main
		// with no actors to shut down.
		try (FileInputStream appIn = new FileInputStream(new File(mArgs.appSpec))) {
			app = ApplicationFactory.readFrom(appIn);
		}
		// Only the manifest supervisor, the events dispatcher and the worker are created as
		// actors; the other actor slots of LCMComponents are passed as null.
		ActorSystem system = ActorSystem.create("LifecycleManagerFactoryDefault");
		ActorRef manifestSupervisor = system.actorOf(Props.create(ManifestSupervisorForK8.class),
				"manifestSupervisor");
		ActorRef lifeCycleEventsDispatchActor = system.actorOf(Props.create(LifecycleEventsDispatcher.class),
				"lifeCycleEventsDispatchActor");
		Properties certProp = null;
		// validate has already rejected a null or missing directory, so this branch loads
		// certificateConfig.ini and any IOException is rethrown out of main.
		if (mArgs.certSourceDirectory != null) {
			File pf = new File(mArgs.certSourceDirectory, "certificateConfig.ini");
			certProp = new Properties();
			try (FileInputStream certIn = new FileInputStream(pf)) {
				certProp.load(certIn);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		CertificateSupplier cSup = new CertificateSupplier(mArgs.certSourceDirectory, certProp);
		ActorRef supervisor = null;
		ActorRef appListManager = null;
		ActorRef portAssignmentManager = null;
		ActorRef stateManager = null;
		ActorRef downloadSupervisor = null;
		ActorRef processSupervisor = null;
		PackageDownloadManager pkgDownloadManager = null;

		AppLifeCycleListener appLifeCycleListener = new AppLifeCycleListener() {
			@Override
			public void stateChanged(AppLifeCycleEvent event) {
				AppContext ctx = event.getContext();
				System.out.println(ctx.getName() + "-" + ctx.getVersion() + " -> " + ctx.getState());
			}
		};
		AppShutdownModeProvider appShutdownManager = null;

		// The first argument, the owning lifecycle manager, is null here, and so is the supervisor
		// that is also passed to the worker.
		LCMComponents comp = new LCMComponents(null, supervisor, appListManager, portAssignmentManager, stateManager,
				downloadSupervisor, manifestSupervisor, lifeCycleEventsDispatchActor, processSupervisor, lcmProperties,
				pkgDownloadManager, cSup, appLifeCycleListener, globalProperties, appShutdownManager);

		ActorRef worker = system.actorOf(Props.create(ApplicationWorkerForK8.class, supervisor, comp),
				"applicationWorkerForK8");
		// The provision request carries the parsed application and the manifest supervisor; its
		// result future is what main waits on below.
		ApplicationWorkerForK8.AppProvision provision = new ApplicationWorkerForK8.AppProvision(app, manifestSupervisor);

		// The component bundle goes to the manifest supervisor before the provision request goes
		// to the worker; both are sent without a sender.
		manifestSupervisor.tell(comp, ActorRef.noSender());
		worker.tell(provision, ActorRef.noSender());
		try {
			// Waits up to --max-mustache-process-time-seconds (300 by default). A timeout or failure
			// is logged and main returns. The finally block shuts the actor system down on every
			// path through this try.
			provision.getResult().get(mArgs.maxMustacheTimeSeconds, TimeUnit.SECONDS);
		} catch (Exception ex) {
			LOG.error("Error on provision.getResult():",ex);
			return;
		} finally {
			AkkaUtil.shutdown(system);
		}
	}
}
