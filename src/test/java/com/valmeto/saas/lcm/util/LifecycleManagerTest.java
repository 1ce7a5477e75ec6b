/*
 * Drives the native LifecycleManager from LifecycleManagerFactory with a fresh actor system per
 * build, all paths in a temp folder and a 20 ms process check timer. Apps come from YAML strings
 * whose scripts are shell lines. Lifecycle events pass from the manager to the recorder into a
 * blocking queue, and awaitEvent drains it up to an expected event so tests can assert whole state
 * sequences. Other tests run DockerLCMDeployApp in a child JVM, call ServerlessDockerLCMDeployApp
 * and MustacheApp main directly, load packageInfo.xml files, or join LCMRunnerApp's server and
 * client actors over Akka remoting. After each test every created actor system is terminated and
 * the factory shut down.
 */
package com.valmeto.saas.lcm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.ExtendedActorSystem;
import akka.actor.Props;

import com.typesafe.config.ConfigFactory;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.infaagent.packages.AgentPackageManager;
import com.valmeto.saas.infaagent.packages.DomException;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;
import com.valmeto.saas.lcm.lcmnative.MustacheApp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applications run through NativeLifecycleManager, the way LCMRunnerApp, JreRestartApp, the two
 * docker deploy apps, MustacheApp and the --be-ics/--be-agent pair join it. Scripts are shell
 * lines, timers are short.
 */
class LifecycleManagerTest {

	@TempDir
	Path dir;

	private final List<ActorSystem> systems = new ArrayList<>();

	@AfterEach
	void stopActorSystems() {
		systems.forEach(ActorSystem::terminate);
		LifecycleManagerFactory.shutdown();
	}

	/**
	 * A fresh set per call, so a test can change one key without affecting others. Apps install
	 * under apps/<name>/<version>, and the cache folder holds the records the tests count.
	 */
	private Properties lcmProperties() {
		Properties p = new Properties();
		p.setProperty("lcm.app.path", dir.resolve("apps").toString());
		p.setProperty("lcm.download.path", dir.resolve("downloads").toString());
		p.setProperty("lcm.cache.path", dir.resolve("cache").toString());
		p.setProperty("lcm.temp.dir", dir.resolve("temp").toString());
		p.setProperty("lcm.process.check.timer.msec", "20");
		return p;
	}

	/**
	 * Creates missing parent folders and returns the file's path, so callers can use it inline.
	 */
	private Path write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** A package zip: bin/ and conf/ under package/, listed in packageInfo.xml. */
	private Path packageZip(Path zip, Map<String, String> packageFiles) throws IOException {
		Files.createDirectories(zip.getParent());
		try (OutputStream os = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(os)) {
			Map<String, String> entries = new HashMap<>(packageFiles);
			entries.put("packageInfo.xml", "<packageInfo><packageIdentifier>pkg.1</packageIdentifier><fileMaps>"
					+ "<fileMap><from>bin</from><to>bin</to></fileMap><fileMap><from>conf</from><to>conf</to></fileMap>"
					+ "</fileMaps></packageInfo>");
			for (Map.Entry<String, String> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return zip;
	}

	/**
	 * dependencies is a comma-separated list placed inside brackets, empty for none. Every phase
	 * has a timeoutPeriod of 10 and status a waitPeriod of 1. The version is always 1.0, so an app
	 * installs under apps/<name>/1.0. extra is appended as further top-level keys and must end
	 * with a newline when not empty.
	 */
	private static String spec(String name, String dependencies, String deploy, String start, String status, String stop,
			String extra) {
		return "name: " + name + "\nversion: '1.0'\nplatform: linux64\ndependencies: [" + dependencies + "]\n"
				+ "deploy: {script: '" + deploy + "', timeoutPeriod: 10}\n"
				+ "start: {script: '" + start + "', timeoutPeriod: 10}\n"
				+ "status: {script: '" + status + "', timeoutPeriod: 10, waitPeriod: 1}\n"
				+ "stop: {script: '" + stop + "', timeoutPeriod: 10}\n" + extra;
	}

	/** Events "name STATE" or "name STATE/sub-state" as the lifecycle listener gets them. */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	/**
	 * A sub-state of "-1" is left out. For example, state RUNNING with sub-state 0 is recorded as
	 * "hello RUNNING/0".
	 */
	private final AppLifeCycleListener recorder = e -> {
		AppContext ctx = e.getContext();
		events.add(ctx.getName() + " " + ctx.getState() + ("-1".equals(ctx.getSubState()) ? "" : "/" + ctx.getSubState()));
	};

	/**
	 * Takes events until the latest equals last and returns all of them, last included, in order.
	 * Events after it stay queued. Each poll waits up to 30 seconds, and a timeout fails with the
	 * events seen so far.
	 */
	private List<String> awaitEvent(String last) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		while (seen.isEmpty() || !seen.get(seen.size() - 1).equals(last)) {
			String e = events.poll(30, TimeUnit.SECONDS);
			if (e == null) {
				throw new AssertionError("no " + last + " after " + seen);
			}
			seen.add(e);
		}
		return seen;
	}

	/**
	 * Every manager gets its own actor system, kept for termination, and takes packages through
	 * LocalPackageDownloadManager.
	 */
	private LifecycleManager build(Properties properties, AppLifeCycleListener listener) throws Exception {
		ActorSystem system = ActorSystem.create("lcm-test");
		systems.add(system);
		return LifecycleManagerFactory.builder().setActorSystem(system).setLCMProperties(properties)
				.setLifecycleEventCallback(listener).setPackageDownloadManager(new LocalPackageDownloadManager())
				.build(LifecycleManager.Type.NATIVE);
	}

	@Test
	void deploysAPackageRunsItAndARestartedManagerStopsIt() throws Exception {
		Path zip = packageZip(dir.resolve("src/pkg.1.zip"), Map.of(
				"package/bin/start.sh", "echo started > started.txt\n",
				"package/bin/stop.sh", "rm started.txt; echo $APP_STOP_MODE >> \"$APP_DIR/data/stops.txt\"\n",
				"package/conf/app.properties.mustache", "web={{WEB}}\nadmin={{ADMIN}}\ngreeting={{greeting}}\n"));
		LifecycleManager lcm = build(lcmProperties(), recorder);
		// The dependency is the zip's path. The deploy script passes only if conf/app.properties
		// was already rendered with the same port the environment exports as WEB. WEB's port 0
		// asks for an allocated port, while ADMIN keeps its fixed 18091.
		lcm.updateRunningApps(List.of(ApplicationFactory.readFrom(spec("hello", zip.toString(),
				"grep -q web=$WEB conf/app.properties", "sh bin/start.sh", "test -f started.txt", "sh bin/stop.sh",
				"ports:\n- {name: WEB, port: 0}\n- {name: ADMIN, port: 18091}\ntemplates: [conf/app.properties.mustache]\n"
						+ "properties: {greeting: hi}\n"))));
		// RUNNING/0 follows RUNNING once the status script finds the started.txt the start script
		// wrote.
		assertEquals(List.of("hello DEPLOYING", "hello RUNNING", "hello RUNNING/0"), awaitEvent("hello RUNNING/0"));

		Path version = dir.resolve("apps/hello/1.0");
		Properties rendered = new Properties();
		rendered.load(Files.newBufferedReader(version.resolve("conf/app.properties")));
		int web = Integer.parseInt(rendered.getProperty("web"));
		// The port allocated for WEB has to come from 15000 to 15999, and lcm-env.sh must export
		// the same number.
		assertTrue(web >= 15000 && web <= 15999, "port from the lcm.port range: " + web);
		assertEquals("18091", rendered.getProperty("admin"));
		assertEquals("hi", rendered.getProperty("greeting"));
		assertTrue(Files.readString(version.resolve(".lcm/lcm-env.sh")).contains("export WEB=\"" + web + "\""));
		assertTrue(Files.exists(version.resolve("bin/start.sh")) && Files.exists(version.resolve("started.txt")));

		// the manager goes, the application stays; a new manager (JreRestartApp's) restores it from
		// its record and stops it
		lcm.cleanShutdown().get(10, TimeUnit.SECONDS);
		// The second manager restores the app from its record in the cache and stops it. The stop
		// script sees APP_STOP_MODE STOPPED and APP_DIR apps/hello, so the mode lands in
		// apps/hello/data/stops.txt. Afterwards the cache holds no record.
		build(lcmProperties(), e -> {}).stopAllAndShutdown();
		assertEquals("STOPPED\n", Files.readString(dir.resolve("apps/hello/data/stops.txt")));
		assertFalse(Files.exists(version.resolve("started.txt")));
		try (Stream<Path> records = Files.list(dir.resolve("cache"))) {
			assertEquals(0, records.count(), "records removed with the stopped application");
		}
	}

	@Test
	void statusScriptEndsTheApplicationOrRestartsItThenReportsError() throws Exception {
		LifecycleManager lcm = build(lcmProperties(), recorder);
		// "done" has a status script that exits 1 and ends stopped after one stop. "failing" exits
		// 101 with one restart allowed, so it starts and stops twice before ending in ERROR/302.
		lcm.updateRunningApps(Arrays.asList(
				ApplicationFactory.readFrom(spec("done", "", "true", "true", "exit 1", "echo stop >> stops.txt", "")),
				ApplicationFactory.readFrom(spec("failing", "", "true", "echo start >> starts.txt", "exit 101",
						"echo stop >> stops.txt", "restart: {maxAttempts: 1, waitPeriod: 0}\n"))));
		List<String> seen = new ArrayList<>();
		// Events of both apps interleave, so the loop collects until both final events are seen
		// and then keeps only the failing app's.
		while (!seen.contains("done STOPPED") || !seen.contains("failing ERROR/302")) {
			seen.add(events.poll(30, TimeUnit.SECONDS));
		}
		seen.removeIf(e -> !e.startsWith("failing"));
		assertEquals(List.of("failing DEPLOYING", "failing RUNNING", "failing RESTARTING", "failing RUNNING",
				"failing ERROR/302"), seen);
		Path failing = dir.resolve("apps/failing/1.0");
		assertEquals("start\nstart\n", Files.readString(failing.resolve("starts.txt")));
		assertEquals("stop\nstop\n", Files.readString(failing.resolve("stops.txt")));
		assertEquals("stop\n", Files.readString(dir.resolve("apps/done/1.0/stops.txt")));
		lcm.stopAllAndShutdown();
	}

	@Test
	void anAppListedAgainWhileItStopsStartsAgainOnceStopped() throws Exception {
		LifecycleManager lcm = build(lcmProperties(), recorder);
		// The stop script sleeps 2 seconds, so the second listing arrives while the app is still
		// stopping. The app must first report STOPPED, then deploy again with a single cache
		// record and its fixed ADMIN port.
		String re = spec("re", "", "true", "true", "true", "sleep 2", "ports:\n- {name: ADMIN, port: 18092}\n");
		lcm.updateRunningApps(List.of(ApplicationFactory.readFrom(re)));
		awaitEvent("re RUNNING/0");
		lcm.updateRunningApps(List.of());
		lcm.updateRunningApps(List.of(ApplicationFactory.readFrom(re)));
		assertEquals(List.of("re STOPPED", "re DEPLOYING", "re RUNNING", "re RUNNING/0"), awaitEvent("re RUNNING/0"));
		try (Stream<Path> records = Files.list(dir.resolve("cache"))) {
			assertEquals(1, records.count(), "one record for the app started again");
		}
		assertTrue(Files.readString(dir.resolve("apps/re/1.0/.lcm/lcm-env.sh")).contains("export ADMIN=\"18092\""));
		lcm.stopAllAndShutdown();
	}

	@Test
	void aDependencyListedTwiceEndsTheDeploymentInError() throws Exception {
		Path zip = packageZip(dir.resolve("src/pkg.1.zip"), Map.of("package/bin/start.sh", "true\n"));
		LifecycleManager lcm = build(lcmProperties(), recorder);
		// The same zip listed twice ends the deployment in ERROR/202 instead of RUNNING.
		lcm.updateRunningApps(List.of(ApplicationFactory.readFrom(spec("dup", zip + ", " + zip, "true", "true", "true",
				"true", ""))));
		assertEquals(List.of("dup DEPLOYING", "dup ERROR/202"), awaitEvent("dup ERROR/202"));
		lcm.stopAllAndShutdown();
	}

	@Test
	void aMalformedPortRangeLeavesAppsToRunAndStop() throws Exception {
		Properties properties = lcmProperties();
		// "15000 x" is not a number, yet an app asking for port 0 still reaches RUNNING/0.
		// Stopping everything must also finish within 30 seconds, or it is aborted.
		properties.setProperty("lcm.port.low", "15000 x");
		LifecycleManager lcm = build(properties, recorder);
		lcm.updateRunningApps(List.of(ApplicationFactory.readFrom(spec("web", "", "true", "true", "true", "true",
				"ports:\n- {name: WEB, port: 0}\n"))));
		assertEquals(List.of("web DEPLOYING", "web RUNNING", "web RUNNING/0"), awaitEvent("web RUNNING/0"));
		assertTimeoutPreemptively(Duration.ofSeconds(30), lcm::stopAllAndShutdown);
	}

	@Test
	void stopAllAndShutdownDispatchesTheStoppedOfEveryApp() throws Exception {
		// a listener that takes a moment per event, as the core's does (it reports each to the cloud)
		LifecycleManager lcm = build(lcmProperties(), e -> {
			recorder.stateChanged(e);
			LockSupport.parkNanos(20_000_000);
		});
		List<Application> apps = new ArrayList<>();
		// Eight apps, each with scripts that succeed at once.
		for (int i = 0; i < 8; i++) {
			apps.add(ApplicationFactory.readFrom(spec("app" + i, "", "true", "true", "true", "true", "")));
		}
		lcm.updateRunningApps(apps);
		Set<String> running = new HashSet<>();
		// Other events are skipped until every app has reported RUNNING/0. The events left in the
		// queue are then only those that follow.
		while (running.size() < apps.size()) {
			String e = events.poll(30, TimeUnit.SECONDS);
			assertTrue(e != null, "all apps running: " + running);
			if (e.endsWith(" RUNNING/0")) {
				running.add(e);
			}
		}
		lcm.stopAllAndShutdown();
		// When stopAllAndShutdown returns, the queue must already hold one STOPPED per app,
		// despite the listener's 20 ms delay per event.
		assertEquals(apps.size(), events.stream().filter(e -> e.endsWith(" STOPPED")).count(), events.toString());
	}

	@Test
	void dockerDeployReachesDeployedAndMustacheAppReRendersItsTemplates() throws Exception {
		// The package sits directly in downloads as pkg.1.zip, and the spec names it by identifier
		// rather than path. Start, status and stop scripts are false, so only the deploy step has
		// to succeed.
		packageZip(dir.resolve("downloads/pkg.1.zip"), Map.of("package/bin/run.sh", "exit 0\n",
				"package/conf/app.properties.mustache", "greeting={{greeting}}\nweb={{WEB}}\n"));
		Path config = dir.resolve("lcm.properties");
		try (OutputStream os = Files.newOutputStream(config)) {
			lcmProperties().store(os, null);
		}
		Path appSpec = write(dir.resolve("specs/app.yaml"), spec("k8app", "pkg.1", "sh bin/run.sh", "false", "false",
				"false", "ports:\n- {name: WEB, port: 0}\ntemplates: [conf/app.properties.mustache]\nproperties: {greeting: hi}\n"));
		// the spec named without a folder, from its folder, as a user starts it: it ends, the spec with its ports beside it
		Process deploy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), DockerLCMDeployApp.class.getName(), "-c", config.toString(), "-l",
				"30", "-a", "app.yaml").directory(appSpec.getParent().toFile()).inheritIO().start();
		// The child is killed whether or not it ended, so a hung deploy does not outlive the test.
		// The exit code is read only after the end is asserted.
		boolean ended = deploy.waitFor(60, TimeUnit.SECONDS);
		deploy.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, deploy.exitValue());

		Path version = dir.resolve("apps/k8app/1.0");
		// The rendered WEB port is DockerLCMDeployApp.APP_START_PORT, and mustache.cache lists the
		// template it rendered.
		assertEquals("greeting=hi\nweb=" + DockerLCMDeployApp.APP_START_PORT + "\n",
				Files.readString(version.resolve("conf/app.properties")));
		assertTrue(Files.readString(version.resolve("mustache.cache")).contains("app.properties.mustache"));

		write(dir.resolve("certs/certificateConfig.ini"), "AgentCoreLight.cert.keystorePassword=k\n");
		write(dir.resolve("certs/app-cert-bundle.pem"), "cert\n");
		write(dir.resolve("global.properties"), "greeting=hola\n");
		// Re-rendering from the spec the deploy wrote beside app.yaml applies the global
		// properties, so greeting changes from hi to hola. The certificate bundle is copied into
		// .lcm, and lcm-env.sh exports the new value.
		MustacheApp.main(new String[] { "--apps-folder-path", dir.resolve("apps").toString(), "--download-folder-path",
				dir.resolve("downloads").toString(), "--certificate-directory", dir.resolve("certs").toString(),
				"--global-properties-path", dir.resolve("global.properties").toString(),
				"--max-mustache-process-time-seconds", "20", "--application-specification",
				dir.resolve("specs/AppSpec_with_ports.yaml").toString() });
		assertEquals("greeting=hola\nweb=" + DockerLCMDeployApp.APP_START_PORT + "\n",
				Files.readString(version.resolve("conf/app.properties")));
		assertTrue(Files.exists(version.resolve(".lcm/app-cert-bundle.pem")));
		assertTrue(Files.readString(version.resolve(".lcm/lcm-env.sh")).contains("export greeting=\"hola\""));
	}

	@Test
	void serverlessDeployLaysOutAMockPackageForAMissingOne() throws Exception {
		Path config = dir.resolve("lcm.properties");
		try (OutputStream os = Files.newOutputStream(config)) {
			lcmProperties().store(os, null);
		}
		Path appSpec = write(dir.resolve("app.yaml"),
				spec("slapp", "package-absent.7", "touch deployed", "false", "false", "false", ""));
		ServerlessDockerLCMDeployApp.main(new String[] { "-c", config.toString(), "-l", "30", "-a", appSpec.toString() });
		assertTrue(Files.exists(dir.resolve("downloads/package-absent.7/packageInfo.xml")));
		assertTrue(Files.exists(dir.resolve("apps/slapp/1.0/deployed")));
	}

	@Test
	void packageInfoWithoutItsParts() throws Exception {
		// Three broken files, each loaded in turn: one lacks fileMaps, one has an identifier
		// without a dot, and one has a fileMap without to. Each must throw DomException with the
		// message shown.
		Path info = write(dir.resolve("packageInfo.xml"), "<packageInfo><packageIdentifier>p.1</packageIdentifier></packageInfo>");
		assertEquals("Missing element [fileMaps] in [packageInfo].",
				assertThrows(DomException.class, () -> AgentPackageManager.loadPackageInfo(info.toString())).getMessage());
		write(info, "<packageInfo><packageIdentifier>nodot</packageIdentifier><fileMaps/></packageInfo>");
		assertTrue(assertThrows(DomException.class, () -> AgentPackageManager.loadPackageInfo(info.toString()))
				.getMessage().contains("[nodot]"));
		write(info, "<packageInfo><packageIdentifier>p.1</packageIdentifier><fileMaps><fileMap><from>a</from></fileMap>"
				+ "</fileMaps></packageInfo>");
		assertEquals("Missing element [to] in [fileMap].",
				assertThrows(DomException.class, () -> AgentPackageManager.loadPackageInfo(info.toString())).getMessage());
	}

	private ActorSystem remoting(String name) {
		Map<String, Object> map = new HashMap<>();
		map.put("akka.actor.provider", "akka.remote.RemoteActorRefProvider");
		map.put("akka.remote.enabled-transports", List.of("akka.remote.netty.tcp"));
		map.put("akka.remote.netty.tcp.hostname", "127.0.0.1");
		map.put("akka.remote.netty.tcp.port", 0);
		ActorSystem system = ActorSystem.create(name, ConfigFactory.parseMap(map).withFallback(ConfigFactory.load()));
		systems.add(system);
		return system;
	}

	@Test
	void icsConsoleHandsItsAppListToAnAgent() throws Exception {
		ActorSystem ics = remoting("ICSSystem");
		ActorRef server = ics.actorOf(Props.create(LCMRunnerApp.ServerActor.class), "server");
		// Reads back the port the server's system actually bound, for the client's address.
		int port = (Integer) ((ExtendedActorSystem) ics).provider().getDefaultAddress().port().get();
		Path config = dir.resolve("lcm.properties");
		try (OutputStream os = Files.newOutputStream(config)) {
			lcmProperties().store(os, null);
		}
		ActorSystem agent = remoting("AgentSystem");
		LCMRunner runner = new LCMRunner(agent, config.toString(), null, new LocalPackageDownloadManager());
		// The client actor connects to the server at host:port and hands what it receives to the
		// runner.
		agent.actorOf(Props.create(LCMRunnerApp.ClientActor.class, "127.0.0.1:" + port, runner), "client");
		Path appSpec = write(dir.resolve("app.yaml"), spec("remote", "", "true", "touch started", "true", "true", ""));
		command(server, "add " + appSpec);
		Path started = dir.resolve("apps/remote/1.0/started");
		// Up to 40 rounds of 500 ms (20 seconds), asking the server to flush until the app's start
		// script has created its file.
		for (int i = 0; i < 40 && !Files.exists(started); i++) {
			command(server, "flush");   // answered at once while no agent has sent a keepalive yet
			Thread.sleep(500);
		}
		assertTrue(Files.exists(started), "the agent ran the app it was sent");
		runner.close();
	}

	/**
	 * Sends the command without a sender and blocks up to 10 seconds for the server to complete
	 * the command's future, failing with an exception otherwise.
	 */
	private static void command(ActorRef server, String text) throws Exception {
		LCMRunnerApp.Command cmd = new LCMRunnerApp.Command(text);
		server.tell(cmd, ActorRef.noSender());
		cmd.future.get(10, TimeUnit.SECONDS);
	}
}
