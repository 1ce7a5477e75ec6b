/*
 * Loads a properties file and copies a folder tree; the tests use these to read the agent's ini
 * and to copy the example install into a temp folder.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

/** For the tests that run a core from a copy of the README's example install. */
public final class ExampleInstall {

    private ExampleInstall() {
    }

    public static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    /**
     * Files.walk yields each folder before its entries, so the target folder exists before its
     * files are copied. The root maps to an empty relative path, i.e. to itself. Files.copy
     * without options fails on a file that already exists, so the target tree must be new.
     */
    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
