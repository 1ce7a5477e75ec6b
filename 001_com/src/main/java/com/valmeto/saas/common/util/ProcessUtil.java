package com.valmeto.saas.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utilities for managing processes.
 * 
 */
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
	
	public static ExecResult execCommandAndCaptureOutputAsString(String command, String[] commandArgs, Path startDir, long streamReadWaitMillis, Logger logger) throws IOException, InterruptedException{
		if(command == null || command.length() == 0){
			throw new IllegalArgumentException("Invalid argument for command");
		}
		
		List<String> args = new ArrayList<>();
		args.add(command);
		
		if(commandArgs != null){
			for(String arg : commandArgs){
				args.add(arg);
			}
		}
		
		// Arguments go straight to the process without a shell, so no quoting or expansion
		// happens.
		ProcessBuilder pb = new ProcessBuilder(args);
		
		if(startDir != null){
			pb.directory(startDir.toFile());
		}
		
		pb.redirectErrorStream(true); //redirect err stream to output stream (so we do not have to read both error and output streams separately)
		Process p = pb.start();
		if(logger != null && logger.isDebugEnabled()){
			logger.debug(command + " process started");
		}
		
		StringBuilder builder = new StringBuilder();
		
		/**
		 * Start a thread that reads out the process's output to avoid blocking.
		 * 
		 * If we wait on a process without reading it's output, the exec may block indefinitely.
		 */
		Thread streamReader = new Thread(()-> {
			// Output is decoded with the platform default charset, and every line gets a trailing
			// platform line separator.
			try(InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader)){
					while (p.isAlive()) {
						String line;
						while (bufferedReader.ready() && (line = bufferedReader.readLine()) != null) {
							if(logger != null && logger.isDebugEnabled()){
								logger.debug("process output [" + line + "]");
							}
							
							builder.append(line);
							builder.append(LINE_SEPARATOR);
						}
					
						// A wait of 0 or less polls again without pausing.
						if (streamReadWaitMillis > 0) {
							Thread.sleep(streamReadWaitMillis);
						}
					}
					// read what is left after the process has exited
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						builder.append(line);
						builder.append(LINE_SEPARATOR);
					}
			} catch (IOException | InterruptedException e) {
				if(logger != null){
					logger.error("command stream read failed.", e);
				}
			}
		});
		streamReader.start();
		
		int exitCode = p.waitFor();
		
		if(logger != null && logger.isDebugEnabled()){
			logger.debug("process exited with exit code " + exitCode);
		}
		
		// Joining before reading builder ensures that all output, including the final drain, is
		// appended and visible to this thread.
		streamReader.join();
		String result = builder.toString();
		
		return new ExecResult(result, exitCode);
	}

}
