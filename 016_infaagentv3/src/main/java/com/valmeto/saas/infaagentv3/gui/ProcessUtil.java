package com.valmeto.saas.infaagentv3.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ProcessUtil {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static class ExecResult {
		public final String output;
		public final int exitCode;
		public ExecResult(String output, int exitCode) {
			this.output = output;
			this.exitCode = exitCode;
		}
	}

	/**
	 * Execute command with args and return command output as a string. 
	 * 
	 * @param command - command to execute
	 * @param commandArgs - command arguments after command name.
	 * @param startDir - directory for process to start in.
	 * @param streamReadWaitMillis - milliseconds to wait for between  reading output lines. Set to 0 to not wait.
	 * @param _log - log for reporting
	 * @return ExecResult
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static ExecResult execCommandAndCaptureOutputAsString(String command, String[] commandArgs, Path startDir, long streamReadWaitMillis, Logger _log) throws IOException, InterruptedException {
		if (command == null || command.length() == 0) {
			throw new IllegalArgumentException("Invalid argument for command");
		}
		List<String> args = new ArrayList<>();
		args.add(command);
		if(commandArgs != null) {
			for(String arg : commandArgs) {
				args.add(arg);
			}
		}

		// ---- Start process
		ProcessBuilder pb = new ProcessBuilder(args);
		if(startDir != null) {
			pb.directory(startDir.toFile());
		}
		// Merging stderr into stdout lets the single reader thread drain both; a second, unread
		// stream could fill its pipe and stall the child.
		pb.redirectErrorStream(true);

		final Process p = pb.start();
		if(_log != null && _log.isDebugEnabled())
			_log.debug(command + " process started");
		
		// ----- Collect the combined stdout/stderr of the process line by line
		StringBuilder builder = new StringBuilder();
		// The output is drained on its own thread while this thread blocks in waitFor, so a child
		// that writes more than the pipe buffer holds cannot block forever.
		Thread streamReader = new Thread(() -> {
			try (Reader inputStreamReader = new InputStreamReader(p.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
				String line;
				while (p.isAlive()) {
					// ready() keeps readLine from blocking, so the loop keeps checking isAlive
					// between bursts of output.
					for (; bufferedReader.ready() && (line = bufferedReader.readLine()) != null; ) {
						if(_log != null && _log.isDebugEnabled())
							_log.debug("process output [" + line + "]");
						builder.append(line);
						builder.append(LINE_SEPARATOR);
					}
					// With 0 the loop polls without pausing.
					if(streamReadWaitMillis > 0)
						Thread.sleep(streamReadWaitMillis);
				}
				// pick up output still buffered after the process has exited
				while (bufferedReader.ready() && (line = bufferedReader.readLine()) != null) {
					builder.append(line);
					builder.append(LINE_SEPARATOR);
				}
			} catch (IOException | InterruptedException e) {
				// A read failure is only logged; the caller still gets the exit code and whatever
				// output was gathered so far.
				if(_log != null) 
					_log.error("command stream read failed.", e);
			} 
		});
		streamReader.start();

		int exitCode = p.waitFor();
		if(_log != null && _log.isDebugEnabled())
			_log.debug("process exited with exit code " + exitCode);
		// Joining the reader before reading the builder ensures every line it appended is complete
		// and visible here.
		streamReader.join();
		String result = builder.toString();
		
		return new ExecResult(result, exitCode);
	}

	/**
	 * Values of zero or less return at once. An interrupt restores the flag, then surfaces as an
	 * unchecked exception.
	 */
	public static void Sleep(long milliseconds) {
		if(milliseconds > 0){
			try {
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException("ProcessUtil.Sleep() Interrupted", e);
			}
		}
		
	}
}
