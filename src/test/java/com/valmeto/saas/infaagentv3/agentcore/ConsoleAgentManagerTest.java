/*
 * Runs ConsoleAgentManager as a separate java process for each command, against an agent core that
 * MainApp runs in another process, both with the copied install's apps/agentcore as working
 * folder. Each console() call returns the exit code and leaves the printed text in output, so
 * every step checks both. The first test takes a fresh core from NOT_CONFIGURED through a refused
 * and an accepted registration to READY. It then shows that rotateDeviceKey is refused while the
 * core runs and succeeds once it is down, after which the restarted core comes online again. The
 * second test runs configureProxy with no core running.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.copy;
import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.saas.infaagent.agentcore.impls.MainApp;

import cloudstub.CloudStandIn;

/**
 * The console manager as a user runs it: a java process in apps/agentcore of the README's example install, talking
 * over RMI to an agent core started there (MainApp in a process of its own), against the cloud stand-in.
 */
class ConsoleAgentManagerTest {

    @TempDir
    Path dir;
    Path core;
    CloudStandIn cloud;
    /**
     * Null in a test that starts no core, which stop() checks before killing anything.
     */
    Process agentCore;
    /**
     * The combined output of the last console() run.
     */
    String output;

    @AfterEach
    void stop() {
        if (agentCore != null) {
            // Processes the core started, such as the greeter app, are killed first, while the
            // core is still there to list them.
            agentCore.descendants().forEach(ProcessHandle::destroyForcibly);
            agentCore.destroyForcibly();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    void configuresAFreshCoreReportsItsStatusAndRotatesTheKeyOnlyWhileItIsDown() throws Exception {
        cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        copy(Paths.get("example/agent"), dir.resolve("agent"));
        core = dir.resolve("agent/apps/agentcore");
        Path ini = core.resolve("conf/infaagent.ini");
        Files.writeString(ini, Files.readString(ini).replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port()));
        startCore();

        // Exit code 0 and NOT_CONFIGURED before registration.
        assertEquals(0, console("getStatus"));
        assertEquals("NOT_CONFIGURED", output.trim());

        // A wrong password gives exit code 1 and leaves the core unconfigured.
        assertEquals(1, console("configure", "agentuser", "wrong"));
        assertTrue(output.contains("Invalid user name or password"), output);
        assertEquals(0, console("isConfigured"));
        assertEquals("false", output.trim());

        assertEquals(0, console("configure", "agentuser", "Ag3nt-Secret"));
        assertTrue(output.contains("The agent is registered."), output);
        String agentId = load(ini).getProperty("InfaAgent.Id");
        assertFalse(agentId.isEmpty());
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("agent " + agentId) && e.contains("registered by agentuser")));
        // READY is only checked once the cloud reports greeter running.
        waitFor(() -> cloud.events().stream().anyMatch(e -> e.contains("app greeter 1.0 is RUNNING (sub-state 0)")),
                "the greeter app running");
        assertEquals(0, console("getStatus"));
        assertEquals("READY", output.trim());

        Path keyFile = core.resolve("conf/agent_key.dat");
        String key = Files.readString(keyFile);
        // Refused with exit code 1 while the core runs; the key file stays byte for byte the same.
        assertEquals(1, console("rotateDeviceKey", "INFA_AGENT_EXCLUDE_SEC_PROPS=HOSTNAME"));
        assertTrue(output.contains("only be rotated while the agent core is down"), output);
        assertEquals(key, Files.readString(keyFile));

        assertEquals(0, console("shutdown"));
        assertTrue(agentCore.waitFor(60, TimeUnit.SECONDS), "the core did not stop");
        assertEquals(0, agentCore.exitValue());

        // Read while the core is down, just before rotating, to compare with after.
        String password = load(ini).getProperty("InfaAgent.PasswordDevice");
        // With the core down, rotation writes a new key and re-encrypts the stored password.
        assertEquals(0, console("rotateDeviceKey", "INFA_AGENT_EXCLUDE_SEC_PROPS=HOSTNAME"));
        assertNotEquals(key, Files.readString(keyFile));
        assertNotEquals(password, load(ini).getProperty("InfaAgent.PasswordDevice"));
        // the core authenticates again with the password encrypted under the new key
        long online = cloud.events().stream().filter(e -> e.contains("agent " + agentId + " is online")).count();
        startCore();
        waitFor(() -> cloud.events().stream().filter(e -> e.contains("agent " + agentId + " is online")).count() > online,
                "the core online again");
        assertEquals(0, console("shutdown"));
        assertTrue(agentCore.waitFor(60, TimeUnit.SECONDS), "the core did not stop");
    }

    @Test
    void aProxyThatCannotReachTheCoreFails() throws Exception {
        // No cloud and no core are started, so the proxy setting cannot reach a core.
        copy(Paths.get("example/agent"), dir.resolve("agent"));
        core = dir.resolve("agent/apps/agentcore");
        assertEquals(1, console("configureProxy", "proxy.example", "3128"));
        assertTrue(output.contains("See consoleAgentManager.log for details."), output);
    }

    /**
     * Deletes agentcore.properties before starting, so the wait passes only when this core has
     * written it, not on the file of a previous run.
     */
    void startCore() throws Exception {
        ProcessBuilder start = new ProcessBuilder(java(), "-Dlog4j2.configurationFile=conf/log4j2.xml",
                "-Dlog4j.configuration=file:conf/log4j.properties", "-cp", System.getProperty("java.class.path"),
                MainApp.class.getName()).directory(core.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("core.out").toFile());
        start.environment().put("VERSION", "1.0");
        Path rmi = core.resolve("conf/agentcore.properties");
        Files.deleteIfExists(rmi);
        agentCore = start.start();
        waitFor(() -> Files.exists(rmi), "the core's RMI service");
    }

    /**
     * Runs ConsoleAgentManager with the given arguments in the core folder; console.out is
     * overwritten on each run, and a run longer than 60 s fails the test.
     */
    int console(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java(), "-cp", System.getProperty("java.class.path"),
                ConsoleAgentManager.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Path out = dir.resolve("console.out");
        Process p = new ProcessBuilder(cmd).directory(core.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running: " + cmd);
        output = Files.readString(out);
        return p.exitValue();
    }

    static String java() {
        return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    }

    /**
     * Checks every 200 ms for up to 90 s; the failure shows core.out.
     */
    void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what + ":\n"
                    + Files.readString(dir.resolve("core.out")));
            Thread.sleep(200);
        }
    }
}
