/*
 * Runs an external program with optional arguments and an optional working directory, then returns
 * everything it printed together with its exit code. The three shorter overloads pass an empty
 * argument array and/or a null folder to the four-argument form. That form builds the argument
 * list, merges stderr into stdout, reads the combined stream to its end and only then waits for
 * the exit status.
 */
package com.valmeto.saas.lcm.util;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ExecUtil {
    /**
     * Holds the combined stdout/stderr text and the exit status of one finished process.
     */
    public static class ExecResult
    {
        public final String output;
        public final int exitCode;

        public ExecResult(String output, int exitCode) {
            this.output = output;
            this.exitCode = exitCode;
        }
    }
    
    /**
     * Shared zero-length array that the overloads without arguments pass in, so the argument loop
     * adds nothing.
     */
    public final static String[] EMPTY_STRING_ARRAY =
        new String[0];

    public static ExecResult execCommandAndCaptureOutputAsString(
            final String command) throws IOException, InterruptedException {
        return execCommandAndCaptureOutputAsString(command, EMPTY_STRING_ARRAY, null);
    }
    
    public static ExecResult execCommandAndCaptureOutputAsString(
            final String command, final Path rootFolder) throws IOException, InterruptedException {
        return execCommandAndCaptureOutputAsString(command, EMPTY_STRING_ARRAY, rootFolder);
    }

    public static ExecResult execCommandAndCaptureOutputAsString(
            final String command, final String[] commandArgs) throws IOException, InterruptedException {
        return execCommandAndCaptureOutputAsString(command, commandArgs, null);
    }
    
    /**
     * The command must be non-null and non-empty, and commandArgs must be non-null because it is
     * iterated directly. A null rootFolder leaves the child in the current process's working
     * directory.
     */
    public static ExecResult execCommandAndCaptureOutputAsString(
            final String command, final String[] commandArgs, final Path rootFolder) throws IOException, InterruptedException {
        Preconditions
                .checkNotNull(command);
        Preconditions
                .checkArgument(command.length() > 0);

        // The command is element zero and the arguments follow in order, so "git" with {"status",
        // "-s"} becomes [git, status, -s]. Each element reaches the program as one argument, with
        // no shell parsing.
        List<String> args = new ArrayList<>();
        args.add(command);
        for (String arg : commandArgs)
            args.add(arg);
        
        final ProcessBuilder pb =
            new ProcessBuilder(args);
        if (rootFolder != null)
            pb.directory(rootFolder.toFile());
        // With the two streams merged, reading a single pipe is enough. Without the merge, heavy
        // stderr output would fill a pipe nobody reads and could stall the child.
        pb.redirectErrorStream(true);

        Process p = null;
        p = pb.start();

        StringBuilder builder = new StringBuilder();

        // Output is read to end of stream before waitFor, so a child that prints more than the
        // pipe buffer holds is not blocked while this thread waits on it.
        try (
                Reader inputStreamReader =
                        new InputStreamReader(p.getInputStream());
                BufferedReader bufferedReader =
                        new BufferedReader(inputStreamReader);) {
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                // readLine strips "\n", "\r" or "\r\n", and every line, the last included, gets
                // the platform separator. Output "a\r\nb" therefore becomes "a" + sep + "b" + sep.
                builder.append(LINE_SEPARATOR);
            }
        }

        String result = builder.toString();

        // waitFor blocks until the child exits and supplies its exit code; an interrupt propagates
        // as InterruptedException.
        return new ExecResult(result, p.waitFor());
    }

    public final static String LINE_SEPARATOR = System
            .getProperty("line.separator");
}
