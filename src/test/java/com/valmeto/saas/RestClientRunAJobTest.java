/*
 * Runs the RestClient and RunAJob main classes as separate java processes in a temporary folder.
 * The folder holds restenv.properties copied from the example, with the CloudStandIn port put in.
 * Each test compares the exit code with the value expected for its case, such as 5 for an unknown
 * task name and 7 for a refused password. Several tests also check the events the server recorded.
 * The server is started once for the class, and the tests read its shared event list.
 */
package com.valmeto.saas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cloudstub.CloudStandIn;

/**
 * The run-a-job tools as a user runs them: a java process in a folder holding the README example's
 * restenv.properties, against the cloud stand-in and its task catalogue.
 */
class RestClientRunAJobTest {

    @TempDir
    static Path dir;
    static CloudStandIn cloud;

    @BeforeAll
    static void start() throws Exception {
        // CloudStandIn runs in this JVM. The busy test raises this property and sets it back to 0
        // in finally, so the other tests see 0.
        System.setProperty("cloudstub.run.millis", "0");
        cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        String env = Files.readString(Paths.get("example/cli/restenv.properties"))
                .replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port());
        // A newline goes before the appended keys in case the example file does not end with one.
        Files.writeString(dir.resolve("restenv.properties"), env + "\nRETRYCOUNT=1\nACTIVITYMONITORWAIT=100\n");
    }

    @AfterAll
    static void stop() {
        cloud.stop();
    }

    static int run(String main, String... args) throws Exception {
        // The child process uses this JVM's java binary and class path, so it runs the same
        // classes as the test.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        Path out = dir.resolve("out.txt");
        // Working directory dir lets the tool find restenv.properties. Output and errors both go
        // to out.txt, which each run overwrites.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start();
        // A 60-second limit turns a hung tool into a failed test instead of a stuck build.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running: " + cmd);
        // The arguments, exit code and output are printed so a failing case can be read in the
        // test log.
        System.out.println(String.join(" ", args) + " -> " + p.exitValue() + "\n" + Files.readString(out));
        return p.exitValue();
    }

    static int restClient(String... args) throws Exception {
        // Every RestClient call here goes through its runAJobCli command.
        List<String> all = new ArrayList<>(List.of("runAJobCli"));
        all.addAll(Arrays.asList(args));
        return run("com.valmeto.saas.RestClient", all.toArray(new String[0]));
    }

    @Test
    void mappingTaskExitsWithItsRunOutcome() throws Exception {
        assertEquals(0, restClient("-t", "MTT", "-n", "LoadCustomers", "-w", "true"));
        assertEquals(3, restClient("-t", "MTT", "-n", "LoadOrders"));
        assertEquals(2, restClient("-t", "MTT", "-i", "0100000Z000000000002", "-w", "false"));
        assertEquals(2, cloud.events().stream().filter(e -> e.contains("run MTT LoadOrders")).count());
    }

    @Test
    void fileIngestionTaskFoundByItsPathRuns() throws Exception {
        assertEquals(0, restClient("-t", "MI_TASK", "-n", "CopyInvoices", "-fp", "Finance/Inbound"));
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("run MI_TASK CopyInvoices")));
    }

    @Test
    void taskflowRuns() throws Exception {
        assertEquals(0, restClient("-t", "TASKFLOW", "-un", "NightlyLoad"));
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("run TASKFLOW NightlyLoad")));
    }

    @Test
    void emptyFolderPathRunsTheTaskByName() throws Exception {
        // The empty -fp value is passed as its own argument, and with -w false the run still exits
        // 2.
        assertEquals(2, restClient("-t", "MTT", "-n", "LoadCustomers", "-fp", "", "-w", "false"));
    }

    @Test
    void unsavableKeyStoreGivesNoEncryptedText() throws Exception {
        // A directory named key-store.txt in the working folder cannot be written as a file, so
        // encryptText must not print any encrypted text. The finally block removes it for later
        // tests.
        Path keyStore = Files.createDirectory(dir.resolve("key-store.txt"));
        try {
            run("com.valmeto.saas.RestClient", "encryptText", "-t", "secret");
            assertFalse(Files.readString(dir.resolve("out.txt")).contains("Encrypted text"));
        } finally {
            Files.delete(keyStore);
        }
    }

    @Test
    void unknownTaskExitsWithTheErrorCode() throws Exception {
        assertEquals(5, restClient("-t", "MTT", "-n", "NoSuchTask"));
    }

    @Test
    void wrongPasswordIsRefusedAtLogin() throws Exception {
        assertEquals(7, restClient("-t", "MTT", "-n", "LoadCustomers", "-p", "wrong"));
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("v3 login refused for cliuser")));
    }

    @Test
    void guidRunsWhileAnotherRunIsInTheActivityMonitor() throws Exception {
        // A second server is started while the property is 60000, and -bu points the tool at that
        // server instead of the shared one.
        System.setProperty("cloudstub.run.millis", "60000");
        CloudStandIn busy = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        String bu = "http://127.0.0.1:" + busy.port() + "/ma";
        try {
            assertEquals(2, restClient("-t", "MTT", "-n", "LoadOrders", "-w", "false", "-bu", bu));
            System.setProperty("cloudstub.run.millis", "0");
            // The property is back at 0 before the guid run, which must exit 1.
            assertEquals(1, restClient("-t", "DSS", "-guid", "4RqTSmW0vY1fK2yUxaN9eZ", "-bu", bu));
        } finally {
            System.setProperty("cloudstub.run.millis", "0");
            busy.stop();
        }
    }

    @Test
    void parameterFileArrivesWithTheRun() throws Exception {
        assertEquals(0, restClient("-t", "MTT", "-n", "LoadCustomers", "-pf", "sales.param", "-pd", "/data/params"));
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("parameterFileName=sales.param parameterFileDir=/data/params")));
    }

    @Test
    void olderRunAJobWaitsForTheLoggedRun() throws Exception {
        assertEquals(1, run("com.valmeto.saas.utilities.runAJobCli.RunAJob", "0", "SyncAccounts", "DSS", "true"));
    }

    @Test
    void olderRunAJobLogsInWithANonAsciiPassword() throws Exception {
        Path env = dir.resolve("restenv.properties");
        String plain = Files.readString(env);
        Files.writeString(env, plain + "USERNAME=ren\\u00e9e\nPASSWORD=P\\u00e4sswort-1\n");
        try {
            assertEquals(2, run("com.valmeto.saas.utilities.runAJobCli.RunAJob", "0", "LoadCustomers", "MTT", "false"));
        } finally {
            // Puts the original file back so later tests log in with the example's credentials.
            Files.writeString(env, plain);
        }
    }
}
