/*
 * Runs AeParamSetCliApp as a separate JVM for each call, in a temporary working directory. The
 * directory holds the example restenv.properties, rewritten to point at a CloudStandIn started for
 * the class, and the example log4j.properties. The directory and the CloudStandIn are shared by
 * all tests, so files written by one test remain for the others; each test uses its own set name
 * (sales, ops, nosuch). Tests check the process exit code and compare downloaded files with what
 * was uploaded.
 */
package com.drasaren.rt.hub.tf.paramset.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The parameter set CLI as a user runs it: a java process in a folder holding the README example's
 * restenv.properties and log4j.properties, against the cloud stand-in.
 */
class AeParamSetCliAppTest {

    @TempDir
    static Path dir;
    static CloudStandIn cloud;

    @BeforeAll
    static void start() throws Exception {
        cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        String env = Files.readString(Paths.get("example/cli/restenv.properties"))
                .replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port());
        Files.writeString(dir.resolve("restenv.properties"), env);
        Files.copy(Paths.get("example/cli/log4j.properties"), dir.resolve("log4j.properties"));
        // back is the download target, kept apart so a download cannot overwrite the uploaded
        // source file of the same name.
        Files.createDirectories(dir.resolve("back"));
    }

    @AfterAll
    static void stop() {
        cloud.stop();
    }

    static int cli(String... args) throws Exception {
        // Uses the same java binary and class path as the test JVM; the fixed argument "x" comes
        // before the options each test passes.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), AeParamSetCliApp.class.getName(), "x"));
        cmd.addAll(Arrays.asList(args));
        Path out = dir.resolve("out.txt");
        // Relative names such as sales.param and "-pd ." resolve in dir, beside the copied
        // properties; the output of each call overwrites out.txt.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start();
        // A CLI that hangs fails the test after 60 seconds instead of blocking the run.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running: " + cmd);
        // Prints the arguments, exit code and output, so a failed assertion can be read against
        // what the CLI printed.
        System.out.println(String.join(" ", args) + " -> " + p.exitValue() + "\n" + Files.readString(out));
        return p.exitValue();
    }

    @Test
    void uploadedParameterFileDownloadsUnchanged() throws Exception {
        Files.writeString(dir.resolve("sales.param"), "region=emea\nbatch.size=500\n");
        assertEquals(0, cli("-a", "upload", "-pf", "sales.param", "-pd", ".", "-un", "sales"));
        assertEquals(0, cli("-a", "download", "-pf", "sales.param", "-pd", "back", "-un", "sales"));
        assertEquals(Files.readString(dir.resolve("sales.param")), Files.readString(dir.resolve("back/sales.param")));
    }

    @Test
    void uploadOverAnExistingSetIsRefusedWithoutForce() throws Exception {
        Files.writeString(dir.resolve("a.param"), "mode=a\n");
        Files.writeString(dir.resolve("b.param"), "mode=b\n");
        // The first upload creates set ops; the second, without -f, must exit 5, and the download
        // that follows shows the first content stayed.
        assertEquals(0, cli("-a", "upload", "-pf", "a.param", "-pd", ".", "-un", "ops"));
        assertEquals(5, cli("-a", "upload", "-pf", "b.param", "-pd", ".", "-un", "ops"));
        assertEquals(0, cli("-a", "download", "-pf", "ops.param", "-pd", "back", "-un", "ops"));
        assertEquals("mode=a\n", Files.readString(dir.resolve("back/ops.param")));
        // -f is needed for both steps: for the upload to replace the set, and for the download to
        // write over back/ops.param left by the earlier download.
        assertEquals(0, cli("-a", "upload", "-pf", "b.param", "-pd", ".", "-un", "ops", "-f"));
        assertEquals(0, cli("-a", "download", "-pf", "ops.param", "-pd", "back", "-un", "ops", "-f"));
        assertEquals("mode=b\n", Files.readString(dir.resolve("back/ops.param")));
    }

    @Test
    void uploadOfAMissingFileStoresNothing() throws Exception {
        // Exit 1 for the missing local file, and no recorded cloud.events() string may contain the
        // set name.
        assertEquals(1, cli("-a", "upload", "-pf", "nosuch.param", "-pd", ".", "-un", "nosuch"));
        assertTrue(cloud.events().stream().noneMatch(e -> e.contains("nosuch")));
    }

    @Test
    void invalidOptionExitsWithAnError() throws Exception {
        // -zz is not a known option, so the CLI must exit 1.
        assertEquals(1, cli("-a", "list", "-zz"));
    }
}
