/*
 * Runs external commands on request, polls them on a timer and sends each requester a
 * ProcessResult describing how its command ended. Each ProcessSpec message becomes a
 * ProcessMonitor, which merges the process's stdout and stderr into a temp file and starts the
 * process. Started monitors join runningCommands, which a one-shot timer polls; the timer is
 * re-armed after each handled message while that list is non-empty. When a monitor reaches a
 * terminal state it logs the captured output, deletes its temp file and replies to the original
 * sender. Files not yet deleted stay in a static shared set that a JVM shutdown hook tries to
 * delete. An LCMComponents message sets the poll duration and temp directory that later
 * ProcessSpec handling and timer scheduling use.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Scheduler;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.thread.ThreadUtil;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.ExecUtil;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import scala.concurrent.ExecutionContextExecutor;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

class ProcessSupervisor extends AbstractLCMActor {
	final static String STATUS_CHECK_TIMER_MSG = "status-timer";
	/**
	 * Used when the configured interval cannot be parsed; postStop always sleeps this default,
	 * since statusCheckTimerIntervalMillis is never reassigned.
	 */
	final static long STATUS_CHECK_TIMER_INTERVAL_DEFAULT_MS=50;
	/**
	 * With the 50 ms default, postStop waits at most 10 polls, about 500 ms, for commands to
	 * finish.
	 */
	final static int SHUTDOWN_CLEANUP_DELAY_INTERVALS = 10;
	private long statusCheckTimerIntervalMillis = STATUS_CHECK_TIMER_INTERVAL_DEFAULT_MS;
	private int shutdownStatusCheckCount = SHUTDOWN_CLEANUP_DELAY_INTERVALS;
	private Path tmpDir = Paths.get(System.getProperty("java.io.tmpdir"));
	private final static Logger logger = LoggerFactory.getLogger(ProcessSupervisor.class);

	private final List<ProcessMonitor> runningCommands;
	private FiniteDuration statusCheckTimerDuration;
	private final Scheduler scheduler;
	private final ExecutionContextExecutor dispatcher;
	private Cancellable statusCheckTimer;
	private final Set<Path> deleteOnExit;
	/**
	 * Shared by every supervisor and monitor and also read by the shutdown hook and the cleaner
	 * thread, so it uses a concurrent set.
	 */
	private final static Set<Path> DELETE_ON_EXIT_SHARED = new ConcurrentSkipListSet<>();

	static {
		// Registered once, when the class loads, so any temp file still listed at JVM exit gets
		// one last delete attempt.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				for (Path toDelete : DELETE_ON_EXIT_SHARED) {
					try {
						Files.delete(toDelete);
					} catch (Exception e) {
						LoggerUtil.debugLog(logger, String.format("last attempt to delete %s failed: %s",toDelete, e.getMessage()), e);
					}
				}
			}
		}));
	}
	
	ProcessSupervisor() {
		super();
		runningCommands = new ArrayList<>();
		scheduler = getContext().system().scheduler();
		dispatcher = getContext().dispatcher();
		deleteOnExit = DELETE_ON_EXIT_SHARED;
	}

	void startStatusTimerIfNeeded() {
		// A non-null timer means a poll is already pending, so at most one status message is
		// queued at a time.
		if (!runningCommands.isEmpty() && null == statusCheckTimer) {
			statusCheckTimer = scheduler.scheduleOnce(statusCheckTimerDuration, getSelf(), STATUS_CHECK_TIMER_MSG, dispatcher, null);
		}
	}
	
	@Override
	void onRcv(Object message) {
		if (message instanceof LCMComponents) {
			this.lcmComponents = (LCMComponents)message;
			long checkTimer;
			try {
				// Long.parseLong(null) also throws NumberFormatException, so a missing property
				// falls back to the current interval as well.
				checkTimer = Long.parseLong(lcmComponents.getProperty("lcm.process.check.timer.msec"));
			} catch (NumberFormatException e) {
				LoggerUtil.warnLog(logger, e, LcmMsg.PROPERTY_READ_ERROR, "lcm.process.check.timer.msec");
				checkTimer = this.statusCheckTimerIntervalMillis;
			}
			statusCheckTimerDuration = Duration.create(checkTimer, TimeUnit.MILLISECONDS); 
			String configuredLogDir = lcmComponents.getProperty("lcm.temp.dir");
			// A missing or blank lcm.temp.dir keeps the JVM temp directory.
			if (null != configuredLogDir && !configuredLogDir.trim().isEmpty()) {
				tmpDir = Paths.get(configuredLogDir);
			}
			if (!Files.isDirectory(tmpDir)) {
				try {
					Files.createDirectories(tmpDir);
				} catch (IOException e) {
					// Only logged; monitors created later then fail at temp file creation and
					// report FAILURE to their senders.
					LoggerUtil.log(logger, Level.ERROR, e, "Failed to create directory %s: %s", tmpDir, e.getMessage());
				}
			}
		} else if (STATUS_CHECK_TIMER_MSG.equals(message)) {
			// Cleared before polling so that startStatusTimerIfNeeded below can schedule the next
			// poll.
			statusCheckTimer = null;
			performStatusCheck();
		} else if (message instanceof ProcessSpec) {
			handleCommandToExecute((ProcessSpec)message);
		} else {
			unhandled(message);
			// Returning here keeps unhandled messages from re-arming the timer.
			return;
		}
		startStatusTimerIfNeeded();
	}

	void handleCommandToExecute(ProcessSpec spec) {
		// The sender is captured now because the reply is sent later, from a timer message, when
		// getSender() no longer refers to the requester.
		ProcessMonitor command = new ProcessMonitor(getSender(), spec, deleteOnExit, tmpDir);
		// A monitor whose start fails has already replied to the sender, so it is not tracked.
		if (command.start()) {
			runningCommands.add(command);
		}
	}

	/**
	 * Finished monitors are collected here and removed after the loop, because removing from
	 * runningCommands while iterating over it would throw.
	 */
	private final List<ProcessMonitor> statusCheckRemoveList = new ArrayList<>();
	void performStatusCheck() {
		for (ProcessMonitor cmd : runningCommands) {
			if (!cmd.checkStatus()) {
				statusCheckRemoveList.add(cmd);
			}
		}
		if (!statusCheckRemoveList.isEmpty()) {
			runningCommands.removeAll(statusCheckRemoveList);
			statusCheckRemoveList.clear();
		}
	}
	@Override
	Logger getLogger() {
		return logger;
	}

	static class ProcessMonitor {
		private ProcessState state;
		private final ActorRef sender;
		private final ProcessSpec command;
		private final Path logFile;
		private long startMsecTsp;
		private long deadlineMsecTsp;
		private int exitValue;
		private Throwable startupException;
		private final ProcessBuilder pb;
		private Process processHandle;
		/**
		 * Transitions are INITIAL to RUNNING to EXITED or TIMEOUT, or straight to FAILED from the
		 * constructor or start().
		 */
		enum ProcessState {INITIAL, FAILED, RUNNING, TIMEOUT, EXITED};
		/**
		 * Daemon thread shared by all monitors; it only runs delayed retries of temp file deletion
		 * and does not keep the JVM alive.
		 */
		private static final ScheduledExecutorService scheduler =
				Executors.newSingleThreadScheduledExecutor
		(ThreadUtil.createDaemonThreadFactory("TmpFileCleaner"));
		private final Set<Path> deleteOnExit;

		ProcessMonitor(ActorRef sender, ProcessSpec cmd, Set<Path> deleteOnExit, Path tmpDir) {
			this.sender = sender;
			this.command = cmd;
			this.deleteOnExit = deleteOnExit;
			// Placeholder until the process is seen to exit.
			exitValue = Integer.MIN_VALUE;
			startupException = null;
			Path tmpFile = null;
			try {
				tmpFile = Files.createTempFile(tmpDir, ProcessSupervisor.class.getSimpleName(), null);
			} catch (Exception e) {
				LoggerUtil.errorLog(logger, e, LcmMsg.TEMP_FILE_CREATE_FAIL);
				startupException = e;
				pb = null;
				logFile = null;
				state = ProcessState.FAILED;
				// A monitor that fails here replies at once; start() then returns false without
				// replying a second time.
				notifySender();
				return;
			}
			logFile = tmpFile;
			// Registered before the process starts so that the shutdown hook can still delete the
			// file if cleanup never runs.
			deleteOnExit.add(logFile);
			pb = ProcessBuilderFactory.ProcessBuilderNew(command.getCommandAndArgs());
			pb.directory(command.getStartDir().toFile());
			pb.redirectErrorStream(true);
			// Together with the merged error stream, all process output goes to the temp file,
			// which cleanup later reads back into the log.
			pb.redirectOutput(logFile.toFile());
			// The spec's variables are added to the environment the builder inherits, replacing
			// same-named entries.
			pb.environment().putAll(command.getEnvVars());
			state = ProcessState.INITIAL;
		}

		@Override
		public String toString() {
			return String.format("ProcessMonitor [%s] state[%s] tmpFile[%s]", command, state, logFile);
		}
		boolean start() {
			LoggerUtil.traceLog(logger, "this[%s]: start()", this);
			if (state == ProcessState.FAILED) {
				return false;
			}
			// A monitor can be started only once.
			Preconditions.checkArgument(state == ProcessState.INITIAL);
			startMsecTsp = System.currentTimeMillis();
			// For example, a start at 1000 ms with a 30000 ms timeout gives a deadline of 31000
			// ms.
			deadlineMsecTsp = startMsecTsp + command.getTimeoutMsec();
			try {
				processHandle = pb.start();
				state = ProcessState.RUNNING;
				return true;
			} catch (Exception e) {
				LoggerUtil.errorLog(logger, e, LcmMsg.CMD_RUN_FAIL, command.getCommand());
				startupException = e;
				state = ProcessState.FAILED;
				cleanup();
				notifySender();
				return false;
			}
		}
		boolean checkStatus() {
			LoggerUtil.traceLog(logger, "this[%s]: checkStatus()", this);
			Preconditions.checkArgument(state == ProcessState.RUNNING);
			try {
				// exitValue() does not block; it throws IllegalThreadStateException while the
				// process is still running, which the catch treats as still running.
				exitValue = processHandle.exitValue();
				state = ProcessState.EXITED;
				cleanup();
				notifySender();
				return false;
			} catch (IllegalThreadStateException e) {  // still running
				// Wait-forever commands skip the deadline check and are polled until they exit.
				if (command.isWaitForever()) {
					LoggerUtil.traceLog(logger, "waiting forever for this[%s] to complete.", this);
					return true;
				}
				// The deadline is checked only when a poll runs, so a timeout can be detected up
				// to one interval late.
				if (System.currentTimeMillis() > deadlineMsecTsp) {
					// try to kill it
					processHandle.destroy();
					state = ProcessState.TIMEOUT;
					cleanup();
					notifySender();
					return false;
				}
				return true;
			}
		}

		void cleanup() {
			boolean failed = false;
			LoggerUtil.traceLog(logger, "this[%s]: cleanup()", this);
			// FAILED and TIMEOUT set failed and fall through into the EXITED branch, which does
			// the logging and deletion.
			switch (state) {
			case INITIAL:
			case RUNNING:
				Preconditions.checkState(false, "invalid state %s for cleanup", state);
				break;
			case FAILED:
			case TIMEOUT:
				failed = true;
			case EXITED:
				// Failures log at ERROR; otherwise DEBUG only when the exit code equals
				// debugLogExitCode, else INFO. For example, with debugLogExitCode 3, exit 3 gives
				// DEBUG and exit 0 gives INFO.
				Level summaryLogLevel = failed? Level.ERROR : 	
						(null == command.debugLogExitCode) ? Level.INFO :
							(command.debugLogExitCode.intValue() == exitValue) ? Level.DEBUG : Level.INFO;
				Level outputLogLevel = failed? Level.INFO : 
					(null == command.debugLogExitCode) ? Level.INFO :
						(command.debugLogExitCode.intValue() == exitValue) ? Level.DEBUG : Level.INFO;
				// The " output:" suffix is appended only when the output lines below will actually
				// be logged.
				LoggerUtil.log(logger, summaryLogLevel, null, "%s completed%s%s", this,
						(state == ProcessState.EXITED)? " exit code: " + exitValue : "",
							LoggerUtil.isEnabledFor(logger, outputLogLevel) ? " output:" : "");
				if(LoggerUtil.isEnabledFor(logger, outputLogLevel)) {
					try (BufferedReader in = Files.newBufferedReader(logFile, Charsets.UTF_8)) {
						String line = null;
						while ((line = in.readLine()) != null) {
							// Blank output lines are skipped.
							if (!line.trim().isEmpty()) {
								LoggerUtil.log(logger, outputLogLevel, null, ">>> %s", line);
							}

						}
					} catch (IOException e1) {
						LoggerUtil.errorLog(logger, e1, LcmMsg.UNABLE_TO_READ_FILE, logFile);
					}
				}
				try {
					Files.delete(logFile);
					// Removed from the shared set only after a successful delete, so a file that
					// could not be deleted remains for the retry or the shutdown hook.
					deleteOnExit.remove(logFile);
				} catch (IOException e) {
					LoggerUtil.debugLog(logger,
							"first attempt to delete %s failed: %s",
							logFile, e.getMessage());
					// retry the delete later
					scheduler.schedule(new Runnable() {
						@Override
						public void run() {
							try {
								Files.delete(logFile);
								deleteOnExit.remove(logFile);
							} catch (IOException e) {
								LoggerUtil.debugLog(logger,
										"second attempt to delete %s failed: %s",
										logFile, e.getMessage());
							} catch (Exception e) {
								LoggerUtil.warnLog(logger, LcmMsg.UNABLE_TO_DELETE_FILE,
										logFile, e.getMessage());
							}
						}
					}, 10L, TimeUnit.SECONDS);
				} catch (Exception e) {
					LoggerUtil.warnLog(logger, LcmMsg.UNABLE_TO_DELETE_FILE,
							logFile, e.getMessage());
				}
				break;
			}
		}
		void notifySender() {
			LoggerUtil.traceLog(logger, "this[%s]: notifySender()", this);
			ProcessResult exRes = null;
			switch (state) {
			case INITIAL:
			case RUNNING:
				Preconditions.checkState(false, "invalid state %s for notifySender", state);
				break;
			case FAILED:
				exRes = new ProcessResult(ProcessResult.ProcessResultEnum.FAILURE, startupException, command);
				break;
			case TIMEOUT:
				exRes = new ProcessResult(ProcessResult.ProcessResultEnum.TIMEOUT, 0, command);
				break;
			case EXITED:
				// Only exit code 0 counts as EXITED_OK; any other code, negative included, is
				// EXITED_NONZERO.
				exRes = new ProcessResult((exitValue == 0) ? ProcessResult.ProcessResultEnum.EXITED_OK : ProcessResult.ProcessResultEnum.EXITED_NONZERO, exitValue, command);
				break;
			}
			// The reply goes to the sender captured at construction, with no sender of its own.
			getSender().tell(exRes, ActorRef.noSender());
		}
		ActorRef getSender() {
			return sender;
		}
		ProcessSpec getCommandSpec() {
			return command;
		}

	}
	static class ProcessSpec {
		private final String command;
		private final String[] commandArgs;
		/**
		 * Starts empty; in the code shown only setWaitForever adds an entry.
		 */
		private final Map<String, String> envVars = new HashMap<>();
		private final Path startDir;
		private final long timeoutMsec;
		private boolean waitForever = false;
		private final Integer debugLogExitCode;
		ProcessSpec(String command, String[] commandArgs, Path startDir,
				long timeoutMsec) {
			this(command, commandArgs, startDir, timeoutMsec, null);
		}
		ProcessSpec(String command, String[] commandArgs, Path startDir,
				long timeoutMsec, Integer debugLogExitCode) {
			super();
			this.command = command;
			// A null argument array becomes an empty one, so getCommandAndArgs() can always
			// iterate it.
			this.commandArgs = (commandArgs == null) ? ExecUtil.EMPTY_STRING_ARRAY : commandArgs ;
			this.startDir = startDir;
			this.timeoutMsec = timeoutMsec;
			this.debugLogExitCode = debugLogExitCode;
		}

		List<String> getCommandAndArgs() {
			List<String> args = new ArrayList<>();
			args.add(getCommand());
			for(String arg : getCommandArgs()) {
				args.add(arg);
			}
			return args;
		}
		String getCommand() {
			return command;
		}
		String[] getCommandArgs() {
			return commandArgs;
		}
		Map<String, String> getEnvVars() {
			return envVars;
		}
		Path getStartDir() {
			return startDir;
		}
		long getTimeoutMsec() {
			return timeoutMsec;
		}
		public boolean isWaitForever() {
			return waitForever;
		}

		public void setWaitForever(boolean waitForever) {
			this.waitForever = waitForever;
			// Each call overwrites APP_STOP_MODE, SOFT_STOP when waiting forever and STOPPED
			// otherwise, so the last call decides what the process sees.
			envVars.put("APP_STOP_MODE", waitForever ? AppLifeCycleState.SOFT_STOP.name() : AppLifeCycleState.STOPPED.name());
		}
		@Override
		public String toString() {
			return String
					.format(
					"CommandSpec command[%s] args%s dir[%s] timeout[%d] waitForever[%b]",
					command, Arrays.toString(commandArgs), startDir, timeoutMsec, waitForever);
		}
	}
	static class ProcessResult {
		enum ProcessResultEnum {EXITED_OK, EXITED_NONZERO,TIMEOUT,FAILURE};
		private final ProcessResultEnum status;
		private final int returnCode;
		private final Throwable startError;
		private final ProcessSpec origCommand;

		ProcessResult(ProcessResultEnum status, int returnCode, ProcessSpec origCommand) {
			this(status,returnCode, null, origCommand);
		}
		ProcessResult(ProcessResultEnum status, Throwable startError, ProcessSpec origCommand) {
			// Start failures have no exit code, so -1 is recorded.
			this(status,-1, startError, origCommand);
		}
		ProcessResult(ProcessResultEnum status, int returnCode, Throwable startError, ProcessSpec origCommand) {
			super();
			this.status = status;
			this.returnCode = returnCode;
			this.origCommand = origCommand;
			this.startError = startError;
		}
		ProcessResultEnum getStatus() {
			return status;
		}
		int getReturnCode() {
			return returnCode;
		}

		Throwable getStartError() {
			return startError;
		}

		ProcessSpec getOrigCommand() {
			return origCommand;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ProcessResult [");
			builder.append(status);
			// Only nonzero exits show the code, and only failures show the start error's message.
			if (status ==  ProcessResultEnum.EXITED_NONZERO) {
				builder.append(", exit code=").append(returnCode);
			}
			if (status ==  ProcessResultEnum.FAILURE) {
				builder.append(": ").append(startError.getMessage());
			}
			builder.append(", command=").append(origCommand.getCommand());
			builder.append("]");
			return builder.toString();
		}
	}
	/**
	 * Polls synchronously on the stopping actor's thread, sleeping between polls, until all
	 * commands finish or the count runs out.
	 */
	public void postStop() throws Exception {
		// The post-decrement tests the old value, so a count of 10 allows exactly 10 polls; the
		// count is not reset afterwards.
		while (!runningCommands.isEmpty() && shutdownStatusCheckCount-- > 0) {
			performStatusCheck();
			Thread.sleep(statusCheckTimerIntervalMillis);
		}
	}
}
