/*
 * Runs the Kubernetes configurator and shutdown utility the way a pod runs them, each in its own
 * JVM. They work over a temporary copy of example/k8s/install whose agentcorelight.ini points at a
 * CloudStandIn server. The test checks the files the tools write and the agent the cloud reports
 * over HTTP. provision runs the configurator once for the whole class and keeps its exit code in
 * configured. The ordered tests then read that shared state, so the last test, which stops and
 * deletes the agent, has to stay last. run writes every child's output to the same out.txt, so
 * each call overwrites the previous one.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cloudstub.CloudStandIn;

/**
 * The Kubernetes tools as a pod runs them: java processes over a copy of the README's example install
 * (example/k8s), against the cloud stand-in. The configurator provisions the pod once; the tests read
 * what it wrote and what the cloud holds, then shut down and delete its agent.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KubernetesToolsTest {

    /**
     * Folder under the persistent volume root in which the configurator lays out the per-app,
     * per-pod folders checked at the end of the first test.
     */
    static final String RTE = "01000025000000000002";
    static final ObjectMapper JSON = new ObjectMapper();

    @TempDir
    static Path dir;
    static CloudStandIn cloud;
    static Path install, conf, creds, pv;
    /**
     * Exit code of the provisioning run, asserted in the first test so a failing configurator
     * shows up as a test failure together with its printed output.
     */
    static int configured;

    @BeforeAll
    static void provision() throws Exception {
        Path folder = Paths.get("src/test/resources/cloudstub");
        cloud = CloudStandIn.start(0, folder);
        install = dir.resolve("install");
        // The configurator writes into conf, so it works on a copy and the checked-in example
        // stays unchanged.
        FileUtils.copyDirectory(Paths.get("example/k8s/install").toFile(), install.toFile());
        conf = install.resolve("apps/agentcore/conf");
        Path ini = conf.resolve("agentcorelight.ini");
        // Points the copied install at the port the cloud server actually listens on; without this
        // the configurator would contact the port fixed in the example.
        Files.writeString(ini, Files.readString(ini).replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port()));
        creds = dir.resolve("org-creds.txt");
        Files.copy(Paths.get("example/k8s/org-creds.txt"), creds);
        pv = Files.createDirectories(dir.resolve("pv"));
        configured = configurator(conf, creds);
    }

    @AfterAll
    static void stop() {
        cloud.stop();
    }

    /**
     * Starts main in a fresh JVM built from this JVM's java binary and classpath, using the
     * example's log4j2 configuration and dir as the working directory. It merges stderr into
     * stdout and writes both to dir/out.txt. It waits up to 120 seconds, prints the output and
     * returns the exit code. A timeout fails the assertion but leaves the process running.
     */
    static int run(Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=" + Paths.get("example/k8s/log4j2.properties").toAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        Path out = dir.resolve("out.txt");
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile());
        // Every tool sees the conf folder's infaagent.ini as its credential store; the first test
        // checks that globalProperties.ini records this same path.
        pb.environment().put("AGENT_CREDENTIAL_STORE", conf.resolve("infaagent.ini").toString());
        // The image version given to the child is the one the first test expects the cloud to hold
        // as the agent's imageVersion.
        pb.environment().put("K8S_IMAGE_VERSION", "2024.1.7");
        Process p = pb.start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "still running: " + cmd);
        System.out.println(main.getSimpleName() + " -> " + p.exitValue() + "\n" + Files.readString(out));
        return p.exitValue();
    }

    /**
     * Only the output folder and the credentials file vary. The app name, version, pod id and
     * volume root are fixed to the values the first test asserts, e.g. pod-1 in the folder
     * process-engine/pod-1/logs.
     */
    static int configurator(Path outputDir, Path credsFile) throws Exception {
        return run(AgentCoreLightConfiguratorApp.class, "--agent-install-dir", install.toString(),
                "--output-dir", outputDir.toString(), "--org-creds-file", credsFile.toString(),
                "--app-name", "process-engine", "--app-version", "13311405.1.1",
                "--base-application-specification", Paths.get("example/k8s/base-appspec.yaml").toAbsolutePath().toString(),
                "--k8PodId", "pod-1", "--persistent-volume-root-directory", pv.toString());
    }

    static int shutdownUtil(Path credsFile, String action) throws Exception {
        return run(AgentShutdownUtilApp.class, "--agent-install-dir", install.toString(),
                "--org-creds-file", credsFile.toString(), "--action", action);
    }

    static Properties load(Path file) throws Exception {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            p.load(in);
        }
        return p;
    }

    /** The agent as the cloud's API shows it to the org's user, or null once it is gone. */
    static JsonNode cloudAgent(String id) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        String base = "http://127.0.0.1:" + cloud.port();
        // Splitting at the first colon only keeps any colon in the password as part of the
        // password.
        String[] user = Files.readAllLines(creds).get(0).split(":", 2);
        String login = JSON.createObjectNode().put("username", user[0]).put("password", user[1]).toString();
        JsonNode session = JSON.readTree(http.send(HttpRequest.newBuilder(URI.create(base + "/identity-service/api/v3/InternalLogin"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        HttpResponse<String> agent = http.send(HttpRequest.newBuilder(URI.create(base + "/runtime/api/v2/agent/" + id))
                .header("IDS-SESSION-ID", session.findValue("sessionId").asText()).build(), HttpResponse.BodyHandlers.ofString());
        return agent.statusCode() == 404 ? null : JSON.readTree(agent.body());
    }

    @Test
    @Order(1)
    @SuppressWarnings("unchecked")
    void configuratorRegistersThePodsAgentAndWritesItsFiles() throws Exception {
        assertEquals(0, configured);
        Properties agentIni = load(conf.resolve("infaagent.ini"));
        JsonNode agent = cloudAgent(agentIni.getProperty("InfaAgent.Id"));
        assertEquals("kubernetes", agent.path("platform").asText());
        assertEquals("k8s-runtime", agent.path("agentGroup").asText());
        assertTrue(agent.path("active").asBoolean());
        assertEquals("true", agentIni.getProperty("InfaAgent.IsKubernetesRTE"));
        // A missing key defaults to an empty string, so both an absent and an empty device value
        // fail the check.
        assertFalse(agentIni.getProperty("InfaAgent.PasswordDevice", "").isEmpty());

        // the certificate the cloud's CA signed, in the key store certificateConfig.ini opens
        Properties certs = load(conf.resolve("certificateConfig.ini"));
        // The key store password comes from certificateConfig.ini, so this also proves that file
        // and the store were written to match.
        KeyStore ks = KeyStore.getInstance("jks");
        try (InputStream in = Files.newInputStream(conf.resolve("app-keystore.jks"))) {
            ks.load(in, certs.getProperty("AgentCoreLight.cert.keystorePassword").toCharArray());
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate("app");
        KeyStore ts = KeyStore.getInstance("jks");
        try (InputStream in = Files.newInputStream(conf.resolve("app-truststore.jks"))) {
            ts.load(in, certs.getProperty("AgentCoreLight.cert.truststorePassword").toCharArray());
        }
        // verify throws when the certificate was not signed with the key of the trust store's
        // app-0 entry, which fails the test.
        cert.verify(ts.getCertificate("app-0").getPublicKey());

        Properties global = load(conf.resolve("globalProperties.ini"));
        assertEquals("http://127.0.0.1:" + cloud.port(), global.getProperty("MASTER_URL"));
        assertEquals(conf.resolve("infaagent.ini").toString(), global.getProperty("AGENT_CREDENTIAL_STORE"));

        Map<String, Object> spec = new Yaml().load(Files.readString(conf.resolve("agentcore/AppSpecForAgentCore.yaml")));
        assertEquals("process-engine", spec.get("name"));
        assertEquals("13311405.1.1", spec.get("version"));
        // The first declared port of the app spec must carry the assigned port 14530.
        assertEquals(14530, ((Map<String, Object>) ((List<Object>) spec.get("ports")).get(0)).get("assignedPort"));

        // the runtime environment's settings with its overrides, typed
        Map<String, Map<String, Object>> props = (Map<String, Map<String, Object>>) new Yaml()
                .<Map<String, Object>>load(Files.readString(conf.resolve("runtime/rte_config.yaml"))).get("properties");
        assertEquals("DEBUG", props.get("PROCESS_ENGINE").get("log.level"));
        assertEquals(8080, props.get("PROCESS_ENGINE").get("http.port"));
        assertEquals(false, props.get("PROCESS_ENGINE").get("debug"));
        assertEquals("1.5", props.get("JVM").get("gc.ratio"));

        // the hash of the settings and overrides it was sent, kept with the agent
        JsonNode rte = JSON.readTree(Paths.get("src/test/resources/cloudstub/k8s/runtimeEnvironments.json").toFile()).get(0);
        assertEquals(DigestUtils.sha256Hex(JSON.writeValueAsString(rte.path("configs").path("process-engine"))
                + JSON.writeValueAsString(rte.path("overrides").path("process-engine"))), agent.path("configHash").asText());
        assertEquals("2024.1.7", agent.path("imageVersion").asText());

        // Each app gets per-pod folders under pv/RTE, e.g. pv/RTE/process-engine/pod-1/data.
        for (String folder : new String[] {"process-engine/pod-1/logs", "process-engine/pod-1/data", "agentcore/pod-1/logs"}) {
            assertTrue(Files.isDirectory(pv.resolve(RTE).resolve(folder)), folder);
        }
    }

    @Test
    @Order(2)
    void wrongPasswordIsRefused() throws Exception {
        Path wrong = dir.resolve("wrong-creds.txt");
        Files.writeString(wrong, "k8sadmin:K8s\n");
        // A separate output folder keeps the refused run from touching the conf files the other
        // tests read, and lets the test check that nothing was written.
        Path out = Files.createDirectories(dir.resolve("refused"));
        assertEquals(1, configurator(out, wrong));
        assertFalse(Files.exists(out.resolve("infaagent.ini")));
        String id = load(conf.resolve("infaagent.ini")).getProperty("InfaAgent.Id");
        // The shutdown utility must also fail with exit code 1 and leave the agent registered, as
        // seen through the good credentials.
        assertEquals(1, shutdownUtil(wrong, "deleteagent"));
        assertNotNull(cloudAgent(id));
    }

    @Test
    @Order(3)
    void shutdownUtilStopsThenDeletesTheAgent() throws Exception {
        String id = load(conf.resolve("infaagent.ini")).getProperty("InfaAgent.Id");
        // shutdownagent only queues a StopAgent order on the agent. deleteagent then removes it,
        // so the lookup gets a 404 and returns null.
        assertEquals(0, shutdownUtil(creds, "shutdownagent"));
        assertEquals("StopAgent", cloudAgent(id).path("pendingOrder").asText());
        assertEquals(0, shutdownUtil(creds, "deleteagent"));
        assertNull(cloudAgent(id));
    }
}
