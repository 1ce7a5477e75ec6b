/*
 * Runs CheckFileForString and CustomizeFileForInstalledEnv each in its own JVM, with the temp
 * folder as working directory so relative file names in the arguments resolve there, and asserts
 * on the exit code and the written file. run places JVM options before the main class name, so
 * system properties such as reg.key.base reach the child.
 */
package com.valmeto.saas.infaagentv3.agentcore.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CheckFileForString and CustomizeFileForInstalledEnv run as the installer runs them: a java process whose exit
 * code (CheckFileForString's main ends in System.exit) and output file are read.
 */
class FileUtilitiesTest {

    @TempDir
    Path dir;

    int run(List<String> jvmArgs, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(jvmArgs);
        cmd.add(main);
        cmd.addAll(Arrays.asList(args));
        // inheritIO sends the child's output to the test log; only the exit code is returned.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    void checkFileForStringExitsWithWhetherTheFileHoldsTheString() throws Exception {
        Files.writeString(dir.resolve("infaagent.ini"), "InfaAgent.MasterUrl=http://127.0.0.1:8080\nInfaAgent.Id=\n");
        String main = CheckFileForString.class.getName();
        // Exit code 0 means found. The search string matches part of a line, not a whole key. It
        // gives 1 when the string is absent and 2 when the file does not exist.
        assertEquals(0, run(List.of(), main, "infaagent.ini", "MasterUrl=http://127.0.0.1"));
        assertEquals(1, run(List.of(), main, "infaagent.ini", "InfaAgent.GroupName"));
        assertEquals(2, run(List.of(), main, "missing.ini", "InfaAgent"));
    }

    @Test
    void customizeFileFillsTheInstallDirAndRegistryKeyPlaceholders() throws Exception {
        Files.writeString(dir.resolve("in.tmpl"), "dir=$agentInstallDir$\nwin=$agentInstallDirDoubleSlash$\nkey=$regKeyBase$\n");
        assertEquals(0, run(List.of("-Dreg.key.base=SOFTWARE\\Agent"), CustomizeFileForInstalledEnv.class.getName(),
                "in.tmpl", "out.ini"));
        // $agentInstallDir$ becomes the working folder's absolute path, and the DoubleSlash form
        // turns each / into two backslashes (the literal holds two characters). Lines are joined
        // with the platform separator and the last has none, although the template ends with a
        // newline.
        String installDir = dir.toAbsolutePath().toString();
        assertEquals("dir=" + installDir + System.lineSeparator()
                + "win=" + installDir.replace("/", "\\\\") + System.lineSeparator()
                + "key=SOFTWARE\\Agent", Files.readString(dir.resolve("out.ini")));
    }
}
