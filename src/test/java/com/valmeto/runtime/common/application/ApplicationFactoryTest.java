/*
 * Checks ApplicationFactory.readFrom on the sample-app.yaml resource. The parsed Application
 * exposes its qualified name, dependencies, enum properties, scripts with their timings, restart
 * settings and listener ports. toYAML and toYAMLForServer must write text that reads back as the
 * same application. Specs missing the stop script, with a space in the name or with port 70000 are
 * refused with ConstraintViolationException.
 */
package com.valmeto.runtime.common.application;

import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;

class ApplicationFactoryTest {

	/**
	 * Reads the resource anew on each call so every test edits its own copy of the text.
	 */
	private static String sample() throws Exception {
		try (InputStream in = ApplicationFactoryTest.class.getResourceAsStream("/appspec/sample-app.yaml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void readsASpecAndWritesItBack() throws Exception {
		Application app = ApplicationFactory.readFrom(sample());
		assertEquals("sample-app-1.2", app.getQualifiedName());
		assertEquals(List.of("base-runtime"), app.getDependencies());
		assertEquals(ApplicationSpecification.Platform.linux64, app.getProperty(Application.PLATFORM));
		assertEquals(ApplicationSpecification.Replace.REPLACE_VERSION, app.getProperty(Application.REPLACE_POLICY));

		Script status = (Script) app.getProperty(Application.STATUS_SCRIPT_IMPL);
		assertEquals("./status.sh", status.script());
		assertEquals(10_000, status.timeoutPeriodMillis());
		assertEquals(5_000, status.waitPeriodMillis());
		// The start script's wait period reads as -1, unlike the status script's 5,000.
		assertEquals(-1, ((Script) app.getProperty(Application.START_SCRIPT_IMPL)).waitPeriodMillis());
		RestartProps restart = (RestartProps) app.getProperty(Application.RESTART_OBJ);
		assertEquals(3, restart.getMaxAttempts());
		assertEquals(7_000, restart.getWaitPeriodMillis());

		List<AssignablePort> ports = (List<AssignablePort>) app.getProperty(Application.PORTS_PROPERTY);
		// The port starts unassigned at -1, and setting it on the object in the property list
		// changes the application itself, as the YAML read back below shows.
		assertEquals(-1, ports.get(0).getAssignedPort());
		ports.get(0).setAssignedPort(40001);
		Listener listener = (Listener) ports.get(0);
		assertEquals("localhost", listener.getHost());
		assertTrue(listener.usesTunnel());

		// What toYAML writes reads back as the same application, with the port it was given.
		Application again = ApplicationFactory.readFrom(app.toYAML());
		assertEquals(app.getQualifiedName(), again.getQualifiedName());
		assertEquals(40001, ((List<AssignablePort>) again.getProperty(Application.PORTS_PROPERTY)).get(0).getAssignedPort());
		// The generic properties map must come back equal as a whole, not only the fields checked
		// one by one.
		assertEquals(app.getProperty("properties"), again.getProperty("properties"));
		// The server form must contain no "null" text at all, yet still read back to the same
		// qualified name.
		assertFalse(app.toYAMLForServer().contains("null"));
		assertEquals(app.getQualifiedName(), ApplicationFactory.readFrom(app.toYAMLForServer()).getQualifiedName());
	}

	@Test
	void refusesAnInvalidSpec() throws Exception {
		// Each variant changes a single line of the sample, so only one rule can be the reason for
		// the refusal.
		String noStop = sample().replace("stop: {script: ./stop.sh}\n", "");
		assertThrows(ConstraintViolationException.class, () -> ApplicationFactory.readFrom(noStop));
		String badName = sample().replace("name: sample-app", "name: sample app");
		assertThrows(ConstraintViolationException.class, () -> ApplicationFactory.readFrom(badName));
		String badPort = sample().replace("port: 8080", "port: 70000");
		assertThrows(ConstraintViolationException.class, () -> ApplicationFactory.readFrom(badPort));
	}
}
