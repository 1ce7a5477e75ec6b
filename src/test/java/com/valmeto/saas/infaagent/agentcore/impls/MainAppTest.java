/*
 * Runs a full agent from a copy of the example install: MainApp starts as a separate java process
 * whose working folder is apps/agentcore. It registers through environment variables and runs the
 * cloud's greeter app. The test checks the registration stored in the ini, the app's process and
 * keystore, and a KMS decrypt done for the app. It then shuts the core down over RMI, checks the
 * exit code, that the app process ended and that the cloud saw the agent go offline. Progress is
 * read from the local cloud's event log, polled every 200 ms.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.copy;
import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptServiceClient;
import com.valmeto.cloud.services.kms.crypto.KmsCryptographer;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.ExternalService;

import cloudstub.CloudStandIn;

/**
 * The agent core as a user starts it: the README's example install, MainApp in a java process of its
 * own in apps/agentcore, registered through INFA_AGENT_REGISTER_WITH_ENV_VARS, against the cloud
 * stand-in and its app spec greeter (package greeter-pkg.1).
 */
class MainAppTest {

    @TempDir
    Path dir;

    @Test
    void registersRunsTheCloudsAppDecryptsForItAndStops() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        Path install = dir.resolve("agent");
        copy(Paths.get("example/agent"), install);
        Path core = install.resolve("apps/agentcore");
        Path ini = core.resolve("conf/infaagent.ini");
        // The example ini points at port 8080; only that host and port are swapped for the local
        // cloud's port.
        Files.writeString(ini, Files.readString(ini).replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port()));
        Path console = dir.resolve("core.out");
        // Same JVM and classpath as the test; the working folder is the core folder, so the
        // relative conf/ paths in the log4j options resolve there, and all console output goes to
        // core.out for failure messages.
        ProcessBuilder start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=conf/log4j2.xml", "-Dlog4j.configuration=file:conf/log4j.properties",
                "-cp", System.getProperty("java.class.path"), MainApp.class.getName())
                .directory(core.toFile()).redirectErrorStream(true).redirectOutput(console.toFile());
        // Registration comes from these variables alone; the copied ini carries no agent id.
        start.environment().putAll(Map.of("VERSION", "1.0", "INFA_AGENT_REGISTER_WITH_ENV_VARS", "true",
                "INFA_AGENT_REGISTER_USER", "agentuser", "INFA_AGENT_REGISTER_PASSWORD", "Ag3nt-Secret"));
        Process process = start.start();
        // Stays -1 until the pid file is read, so the finally block only kills an app whose pid is
        // known.
        long appPid = -1;
        try {
            waitFor(() -> cloud.events().stream().anyMatch(e -> e.contains("app greeter 1.0 is RUNNING (sub-state 0)")),
                    console, "the greeter app running");
            // Once greeter runs, the core has written the new agent id and its device-encrypted
            // password back into the ini.
            Properties registered = load(ini);
            String agentId = registered.getProperty("InfaAgent.Id");
            assertFalse(agentId.isEmpty());
            assertFalse(registered.getProperty("InfaAgent.PasswordDevice").isEmpty());
            assertTrue(cloud.events().stream().anyMatch(e -> e.contains("agent " + agentId + " is online, version 1.0")));
            assertTrue(cloud.events().stream().anyMatch(e -> e.contains("audit of agent " + agentId) && e.contains("AGENT_10024")));

            Path appDir = install.resolve("apps/greeter");
            // The greeter app writes its own pid to data/greeter.pid in its app folder.
            appPid = Long.parseLong(Files.readString(appDir.resolve("data/greeter.pid")).trim());
            assertTrue(alive(appPid), "the app's process runs");
            assertTrue(Files.exists(appDir.resolve("1.0/.lcm/app-keystore.jks")), "the app got a certificate signed by the cloud's CA");

            // an app has the core decrypt a value the cloud's KMS sealed for the agent's org
            String sealed = new KmsCryptographer(new RestTemplate(), "http://127.0.0.1:" + cloud.port(), true)
                    .encryptInSituWithMasterKey("app secret", registered.getProperty("InfaAgent.orgId"));
            assertEquals("app secret", new AgentKmsDecryptServiceClient(appDir.toString()).decryptKms(sealed));

            // The core writes its RMI port and bind name to agentcore.properties.
            Properties rmi = load(core.resolve("conf/agentcore.properties"));
            ExternalService agentCore = (ExternalService) LocateRegistry.getRegistry("127.0.0.1",
                    Integer.parseInt(rmi.getProperty("rmi_port_number"))).lookup(rmi.getProperty("rmi_bind_name"));
            assertEquals(Common.Status.READY, agentCore.getStatus().getStatus());
            agentCore.shutdown();

            // Up to 60 s for the core to exit on its own after the RMI shutdown; on timeout the
            // console output is shown.
            assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the core did not exit:\n" + Files.readString(console));
            assertEquals(0, process.exitValue());
            assertFalse(alive(appPid), "the app's process was stopped");
            assertTrue(cloud.events().stream().anyMatch(e -> e.contains("agent " + agentId + " unregistered: offline")));
        } finally {
            // Runs on success too; by then both processes have normally exited, and on failure it
            // kills whatever is left.
            process.destroyForcibly();
            if (appPid > 0) {
                ProcessHandle.of(appPid).ifPresent(ProcessHandle::destroyForcibly);
            }
            cloud.stop();
        }
    }

    /**
     * False also when no process with that pid exists any more.
     */
    private static boolean alive(long pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    private static void waitFor(BooleanSupplier condition, Path console, String what) throws Exception {
        // Checks every 200 ms for up to 90 s; the failing assertion carries core.out.
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what + ":\n" + Files.readString(console));
            Thread.sleep(200);
        }
    }
}
