/*
 * Drives one application through download, deployment, start, periodic status checks, automatic
 * restarts and stop, as an actor that hands work to download, manifest, process and certificate
 * actors and reacts to their replies. A start command creates the per-app directories and then
 * takes one of two paths. If an earlier deployment marker exists, it runs the status script.
 * Otherwise it builds a TrackDeployment, whose DependencyJobs send every download at once and then
 * read manifests one at a time in declared order. Once the tracker is done, wrapper scripts are
 * rendered from Mustache templates, and the deploy, start, status and stop scripts run through the
 * process supervisor, with each result matched by reference to the ProcessSpec the worker
 * recorded. State lives in WorkerStateTracker as a top-level State plus per-phase sub-states and
 * checklists, and transitions are reported as lifecycle events through notify_state_change.
 */
package com.valmeto.saas.lcm.lcmnative;

import static com.valmeto.saas.lcm.util.LoggerUtil.debugLog;
import static com.valmeto.saas.lcm.util.LoggerUtil.errorLog;
import static com.valmeto.saas.lcm.util.LoggerUtil.infoAuditLogAsync;
import static com.valmeto.saas.lcm.util.LoggerUtil.infoLog;

import akka.actor.ActorRef;
import akka.actor.Cancellable;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.common.application.ApplicationYamlUtil;
import com.valmeto.runtime.common.application.Listener;
import com.valmeto.runtime.common.application.RestartProps;
import com.valmeto.runtime.common.application.Script;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.DownloadSupervisor.CommandResult;
import com.valmeto.saas.lcm.lcmnative.DownloadSupervisor.DownloadFile;
import com.valmeto.saas.lcm.lcmnative.ManifestSupervisor.ReadManifest;
import com.valmeto.saas.lcm.lcmnative.ManifestSupervisor.ReadManifestResult;
import com.valmeto.saas.lcm.lcmnative.ProcessSupervisor.ProcessResult;
import com.valmeto.saas.lcm.lcmnative.ProcessSupervisor.ProcessResult.ProcessResultEnum;
import com.valmeto.saas.lcm.lcmnative.ProcessSupervisor.ProcessSpec;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationSupervisorCommand;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationSupervisorCommandResponse;
import com.valmeto.saas.lcm.lcmnative.actorMessages.CertificateGenerationRequest;
import com.valmeto.saas.lcm.lcmnative.actorMessages.CertificateGenerationResponse;
import com.valmeto.saas.lcm.lcmnative.actorMessages.DispatchLifecycleEvent;
import com.valmeto.saas.lcm.util.LoggerUtil;
import com.valmeto.saas.lcm.util.LoggerUtil.Loggable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import scala.concurrent.duration.Duration;

/**
 * Actor that owns a single application; its state changes happen inside onRcv's handlers, which
 * Akka runs one message at a time, so the plain mutable fields need no locking.
 */
class ApplicationWorker extends AbstractLCMActor implements Loggable {
	protected final static Logger _logger = LoggerFactory.getLogger(ApplicationWorker.class);
	/**
	 * Platform-specific script names set in the constructor: the base names below plus .bat on
	 * Windows or .sh elsewhere, e.g. start-wrapper.sh.
	 */
	final String  envScriptFilename;
	final String  deployScriptFilename;
	final String  startScriptFilename;
	final String  stopScriptFilename;
	final String  statusScriptFilename;
	/**
	 * Name of the rendered SSL properties file written into the .lcm directory; its template name
	 * differs per platform and is chosen in the constructor.
	 */
	final String  appSSLPropertiesFileName = "app_ssl.properties";
	final String  appSSLPropertiesTemplateFileName;
	final static String DEPLOY_SCRIPT_WITHOUT_EXTENSION="deploy-wrapper";
	final static String START_SCRIPT_WITHOUT_EXTENSION="start-wrapper";
	final static String STATUS_SCRIPT_WITHOUT_EXTENSION="status-wrapper";
	final static String STOP_SCRIPT_WITHOUT_EXTENSION="stop-wrapper";
	final static String ENV_SCRIPT_WITHOUT_EXTENSION="lcm-env";

	// default deploy_script attributes values which should be used if the
	// application did not specify
	static final long DEPLOY_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS = 15 * 1000L;
	/**
	 * Fallback timeouts in milliseconds, used when the application supplies no script object: 150
	 * * 1000L is 150000 ms for start, status and stop, against 15000 ms for deploy.
	 */
	static final long START_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS  = 150 * 1000L;
	static final long STATUS_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS = 150 * 1000L;
	static final long STOP_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS   = 150 * 1000L;

	// default unit test retries.
	static final long DEPLOY_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK = 5L;
	/**
	 * Fallback retry limits; the start value of 5 is what RunningCheckList.getMaxAttempts returns
	 * without restart properties, capping automatic restarts at five.
	 */
	static final long START_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK  = 5L;
	static final long STATUS_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK = 5L;
	static final long STOP_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK   = 1L;
	
	/**
	 * Fallback intervals of 15000 ms; the start one is the restart wait that
	 * getWaitPeriodMilliSecond returns when the application has no restart properties.
	 */
	static final long DEPLOY_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS = 15 * 1000L;
	static final long START_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS  = 15 * 1000L;
	static final long STATUS_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS = 15 * 1000L;
	static final long STOP_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS   = 15 * 1000L;

    /**
     * Instance copies of the fallback values above, one set per script kind.
     */
    long deployScriptTimerTimeout   =  DEPLOY_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
    long startScriptTimerTimeout    =  START_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
    long statusScriptTimerTimeout   =  STATUS_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
    long stopScriptTimerTimeout     =  STOP_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;

	long deployScriptRetryMax        = DEPLOY_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK;
	long startScriptRetryMax         = START_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK;
	long statusScriptRetryMax        = STATUS_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK;
	long stopScriptRetryMax          = STOP_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK;

	long deployRetryInterval = DEPLOY_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
	long startRetryInterval  = START_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
	long statusRetryInterval = STATUS_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
	long stopRetryInterval   = STOP_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
	
	/**
	 * Both intervals are seeded from the deploy retry interval constant, 15000 ms.
	 */
	long statusScriptInterval = DEPLOY_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
	long restartInterval = DEPLOY_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;

	long deployScriptRetryCnt      = 0;
	long startScriptRetryCnt      = 0;
	long statusScriptRetryCnt     = 0;
	long stopScriptRetryCnt       = 0;

	long deployScriptRunTime = 0;
	long startScriptRunTime  = 0;
	long statusScriptRunTime = 0;
	long stopScriptRunTime   = 0;

	long deployScriptFailureTime = 0;
	long startScriptFailureTime  = 0;
	long statusScriptFailureTime = 0;
	long stopScriptFailureTime   = 0;

	/**
	 * Handle of the single pending status-check timer, or null; when it fires, STATUS_TIMER_MSG
	 * arrives back as a plain string.
	 */
	Cancellable statusTimer;
	final String STATUS_TIMER_MSG ="worker-status-timer";

	/**
	 * Handle of the pending restart delay, or null; when it fires, RESTART_TIMER_MSG arrives.
	 */
	Cancellable restartTimer;
	final String RESTART_TIMER_MSG ="restart-timer";

	/**
	 * Set by a soft_stop command; runStopScript passes it to setWaitForever, so the stop script is
	 * not cut off by its timeout.
	 */
	private boolean gracefulShutdown = false;
	/**
	 * Number of consecutive status-script timeouts tolerated before the app is treated as failed.
	 * It is read once in the constructor and is 0 when unset or unparsable.
	 */
	private final int maxStatusTimeoutErrorAttempts;

	/**
	 * 62-character alphabet for generated passwords; rnd.nextInt(62) picks each character
	 * uniformly.
	 */
	private static final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom rnd = new SecureRandom();

	/**
	 * Parent that sent the commands; stop responses go back to it.
	 */
	final ActorRef supervisor;
	/**
	 * Set by the start command; it is null before that, which getPrefix reports as [null].
	 */
	Application currentApplication;
	/**
	 * Created by beginTrackDeployment; update_state does nothing while it is null.
	 */
	TrackDeployment tracker;
	/**
	 * Cached absolute <lcm.app.path>/<name>/<version> path, filled lazily once that directory
	 * exists.
	 */
	Path applicationVersionDirectory;

	/**
	 * Builds a random string of len characters from ALPHANUM using SecureRandom. setupCertificates
	 * calls it with 20 for each store password, and len 0 yields an empty string.
	 */
	static String randomAlphanumericString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(ALPHANUM.charAt(rnd.nextInt(ALPHANUM.length())));
		}
		return sb.toString();
	}
	
	/**
	 * Schedules a one-shot delivery of the MSG string to this actor after the delay, on the
	 * actor's dispatcher and with no sender; the returned handle lets the caller cancel it.
	 */
	Cancellable startTimer(long timeInMilliseconds, String MSG) {
		Cancellable tmr = getContext().system().scheduler().scheduleOnce(Duration.create(timeInMilliseconds, TimeUnit.MILLISECONDS), getSelf(), MSG, getContext().dispatcher(), null);
		return tmr;
	}
	/**
	 * Cancels and forgets the status timer; it is a no-op when none is pending.
	 */
	void stopStatusTimer() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}
	
	void stopRestartTimer() {
		if (restartTimer != null) {
			restartTimer.cancel();
			restartTimer = null;
		}
	}

	/**
	 * Cancels any existing status timer before scheduling, so this leaves at most one status check
	 * queued.
	 */
	void startStatusTimer(long timeInMilliseconds) {
		stopStatusTimer();
		statusTimer = startTimer(timeInMilliseconds, STATUS_TIMER_MSG);
	}

	/**
	 * Applies the same single-timer rule to the restart delay.
	 */
	void startRestartTimer(long timeInMilliseconds) {
		stopRestartTimer();
		restartTimer = startTimer(timeInMilliseconds, RESTART_TIMER_MSG);
	}
	
	@Override
	public Logger getLogger() {
		return _logger;
	}

	/**
	 * Log prefix built from the qualified application name in brackets, or [null] before a start
	 * command arrives.
	 */
	@Override
	public String getPrefix() {
		if (currentApplication == null) {
			return "[null] ";
		}

		return "[" + currentApplication.getQualifiedName() + "] ";  
	}

	Map<String, String> downloadJobs = new HashMap<>();
	/**
	 * Current state and checklists of this worker. lastNotifiedState is the state of the last
	 * event sent, which notify_state_change uses to pick audit messages.
	 */
	WorkerStateTracker workerState = new WorkerStateTracker();
	private State lastNotifiedState = State.INITIAL;
	/**
	 * Certificate paths and password-device values added after certificate generation. They are
	 * merged into the wrapper-script templates and passed to each dependency's manifest reading.
	 */
	protected Map<String,String> extraEnvProperties = new HashMap<>();
	/**
	 * Random store passwords generated for each certificate request.
	 */
	protected String keystorePassword;
	protected String truststorePassword;

	/**
	 * Chooses script file names and the SSL template by operating system, then reads
	 * lcm.max.status.timeout.attempts. An empty or missing value gives 0, and a non-numeric value
	 * such as "abc" is logged and also gives 0.
	 */
	ApplicationWorker(ActorRef supervisor, LCMComponents lcmComponents) {
		this.supervisor = supervisor;
		this.lcmComponents = lcmComponents;
		if (SystemUtils.IS_OS_WINDOWS) {
			this.envScriptFilename = ENV_SCRIPT_WITHOUT_EXTENSION + ".bat";
			this.deployScriptFilename = DEPLOY_SCRIPT_WITHOUT_EXTENSION + ".bat";
			this.startScriptFilename = START_SCRIPT_WITHOUT_EXTENSION + ".bat";
			this.stopScriptFilename = STOP_SCRIPT_WITHOUT_EXTENSION + ".bat";
			this.statusScriptFilename = STATUS_SCRIPT_WITHOUT_EXTENSION
					+ ".bat";
			this.appSSLPropertiesTemplateFileName = "app_ssl_win.properties.mustache";
		} else {
			this.envScriptFilename = ENV_SCRIPT_WITHOUT_EXTENSION + ".sh";
			this.deployScriptFilename = DEPLOY_SCRIPT_WITHOUT_EXTENSION + ".sh";
			this.startScriptFilename = START_SCRIPT_WITHOUT_EXTENSION + ".sh";
			this.stopScriptFilename = STOP_SCRIPT_WITHOUT_EXTENSION + ".sh";
			this.statusScriptFilename = STATUS_SCRIPT_WITHOUT_EXTENSION + ".sh";
			this.appSSLPropertiesTemplateFileName = "app_ssl_linux.properties.mustache";
		}
		String val = lcmComponents.getProperty("lcm.max.status.timeout.attempts");
		int mv=0;
		try {
			mv=StringUtil.isNullOrEmpty(val) ? 0 : Integer.parseInt(val);
		}
		catch(Exception e) {
			e.printStackTrace();
			getLogger().error("lcm.max.status.timeout.attempts" + "=" + val + " falling back to 0", e);
		}
		maxStatusTimeoutErrorAttempts = mv;
	}

	/**
	 * Returns the version directory, resolving it on first use. It returns null while
	 * <lcm.app.path>/<name>/<version> does not exist, so script paths can only be built after the
	 * start command's directory setup has succeeded.
	 */
	Path getApplicationVersionDirectory() {
		if (applicationVersionDirectory == null && !updateApplicationVersionDirectory()) {
			return null;
		}
		return applicationVersionDirectory;
	}


    /**
     * Dispatches by message type; the two timers arrive as plain strings compared with equals. Any
     * other message falls through every branch and is ignored.
     */
    @Override
    void onRcv(Object message) {
    	if (message instanceof ApplicationSupervisorCommand) {      	 
    		handleApplicationSupervisorCommand((ApplicationSupervisorCommand) message);
    	}
        else if (message instanceof CertificateGenerationResponse) {      	 
    		handleCertificateGenerationResponse((CertificateGenerationResponse) message);
    	}
    	else if (message instanceof DownloadSupervisor.CommandResult) {
    		handleCommandResult((DownloadSupervisor.CommandResult)message);
    	}
    	else if (message instanceof ManifestSupervisor.ReadManifestResult) {
    		handleReadManifestResult((ManifestSupervisor.ReadManifestResult)message);
    	}
    	else if (message instanceof ProcessSupervisor.ProcessResult) {
    		handleProcessSupervisorResult((ProcessSupervisor.ProcessResult) message);
    	}
    	else if (STATUS_TIMER_MSG.equals(message)) {
    		handleStatusTimer();
    	}
    	else if (RESTART_TIMER_MSG.equals(message)) {
    		handleRestartTimer();
    	}
    }
    
    /**
     * Hook consulted for each directory in setupDirectoryStructure; returning true for a path
     * skips createDirectories for it. Here it returns false, so every directory is created.
     */
    boolean allowExistingSymlinks(Path p) {
    	return false;
    }
    
    /**
     * Creates <lcm.app.path>/<name> and its conf, logs, data, ext, <version> and <version>/.lcm
     * subdirectories. A failure on one directory is logged and the loop continues, so the result
     * is false if any one failed; directories that already exist count as success.
     */
    boolean setupDirectoryStructure(Application app) {
		List<File> listOfFiles = new ArrayList<>();
		String directories[] = new String[] { "conf", "logs", "data", "ext", app.getVersion(), (app.getVersion() + "/.lcm")};
		File f= FileSystems.getDefault().getPath(lcmComponents.getProperty("lcm.app.path"),
    			app.getName()).toFile();
		listOfFiles.add(f);
		for (String dir : directories) {
			listOfFiles.add(new File(f + "/" + dir));
		}
		boolean retVal=true;
		for (File ff : listOfFiles) {
			try {
				if (!allowExistingSymlinks(ff.toPath())) {
					Files.createDirectories(ff.toPath());
				}
			} catch (IOException e) {
				retVal = false;
				LoggerUtil.log(_logger, Level.WARN, e, "Error creating directory %s: %s", ff.getAbsolutePath(), e.getMessage());
			}
		}
		return retVal;
	}
    
    /**
     * Classifies a status-script ProcessResult by its status and exit code. The categories
     * overlap: EXITED_NONZERO with code 5 is both running-with-substate and failed-to-complete, so
     * callers decide by the order in which they test them.
     */
    static class ScriptResultInterpreter {
    	public final ProcessResult result;
    	ScriptResultInterpreter(ProcessResult res) {
    		result = res;
    	}
    	
    	/**
    	 * Exit code 1 means the application finished normally; codes 2 to 100 inclusive mean it is
    	 * running, with that code as its sub-state.
    	 */
    	static final int COMPLETED_OK=1;
    	static final int FAILED_TO_RUN_AS_EXPECTED=2;
    	//
    	// use anything in range 2:100 for running substate
    	//
    	static final int RUNNING_OK_WITH_SUBSTATE_LOWER_BOUND=2;
    	static final int RUNNING_OK_WITH_SUBSTATE_UPPER_BOUND=100;
    	
    	/**
    	 * A clean exit (EXITED_OK) means the application is running with no substate code.
    	 */
    	boolean isProcessRunningOk() {
    		if (result.getStatus() == ProcessResultEnum.EXITED_OK) {
    			return true;
    		}
    		return false;
    	}
    	/**
    	 * True only for EXITED_NONZERO with a return code in [2, 100]; e.g. 100 gives true and 101
    	 * gives false.
    	 */
    	boolean isProcessRunningOkWithSubState() {
    		if (result.getStatus() == ProcessResultEnum.EXITED_NONZERO) {
    			if (result.getReturnCode() >=RUNNING_OK_WITH_SUBSTATE_LOWER_BOUND
    			   && result.getReturnCode() <= RUNNING_OK_WITH_SUBSTATE_UPPER_BOUND) {
    				return true;
    			}
    		}
    		return false;
    	}
    	/**
    	 * True only for EXITED_NONZERO with a return code of exactly 1.
    	 */
    	boolean isProcessCompletedOk() {
    		if (result.getStatus() ==  ProcessResultEnum.EXITED_NONZERO) {
    		    if(result.getReturnCode() == COMPLETED_OK ) {
    		    	return true;
    		    }
    		}
    		return false;
    	}
    	/**
    	 * True for any nonzero exit other than 1, including the 2 to 100 substate range, and for
    	 * FAILURE or TIMEOUT; false for EXITED_OK.
    	 */
    	boolean isProcessFailedToCompleteAsExpected() {
    		if (result.getStatus() == ProcessResultEnum.EXITED_NONZERO) {
    			if (result.getReturnCode() != COMPLETED_OK) {
    				return true;
    			}
    		}
    		else if (result.getStatus() == ProcessResultEnum.FAILURE ||
    				 result.getStatus( ) == ProcessResultEnum.TIMEOUT ) {
    			return true;
    		}
    		return false;
    	}
    	boolean processTimedOut() {
    		return result.getStatus() == ProcessResultEnum.TIMEOUT;
    	}
    }
    /**
     * Single place where the interpreter used by handleRunningState and handleUnknownState is
     * created.
     */
    ScriptResultInterpreter getScriptInterpreter(ProcessResult res) {
    	return new ScriptResultInterpreter(res);
    }
      
    //
    // state machine supported by ApplicationWorker
    //  
    //  original state would be State.INITIAL once constructed.
    //
	public static enum DeploymentState {
		INITIAL,
		DEPLOYING,
		REDEPLOYING,
		DEPLOYED
	}
	/**
	 * STARTING, STOPPING and CHECK_STATUS mean a script result is awaited; RUNNING and RESTARTING
	 * mean only a timer is pending. processApplicationSupervisorStopCommand relies on this split.
	 */
	public static enum RunningState {
		INITIAL,
		STARTING,
		STOPPING,
		RESTARTING,
		RUNNING, 
		CHECK_STATUS
	}
	public static enum StopState {
		INITIAL,
		STOPPING,
		STOPPED
	}
	
    /**
     * Top-level worker state, on which handleProcessSupervisorResult dispatches; DEPLOYMENT,
     * RUNNING and STOP each have a sub-state enum above.
     */
    public static enum State {
    	INITIAL,
    	DEPLOYMENT,
    	RUNNING,
    	ERROR,
    	STOP,
    	UNKNOWN
    }
    
    /**
     * Deployment bookkeeping; cmd holds the deploy ProcessSpec so its result can be matched by
     * reference.
     */
    public static class DeployCheckList {
    	public boolean packageDownloadAndManifestComplete = false;
		public boolean setupScriptsCalled = false;
		public long    deployScriptTimeStamp = -1;
		public volatile ProcessSpec cmd = null;
		public long    cmdReTryCnt = 0;
		public Script  deployScript;
		/**
		 * Deploy timeout from the application's script object, or 15000 ms when none was supplied.
		 */
		public long getDeployTimeOutMilliSecond() {
			if (deployScript != null) {
				return deployScript.timeoutPeriodMillis();
			}
			return DEPLOY_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}   
    }
    /**
     * Bookkeeping for the UNKNOWN state, entered when a start finds an existing deployment marker;
     * cmd is the status script spec awaited there, or null when none is in flight.
     */
    public static class UnknownCheckList {
		public volatile ProcessSpec cmd = null;
		public long                 statusScriptTimeStamp = -1;
		public Script               statusScript;
    }
    /**
     * Bookkeeping while RUNNING: cmd is whichever start, status or stop script is awaited.
     * restartCnt counts completed stop-before-restart cycles, and statusReTryCnt counts
     * consecutive status timeouts.
     */
    public static class RunningCheckList {
    	public long startScriptTimeStamp = -1;
    	public long statusScriptTimeStamp = -1;
    	public long stopScriptTimeStamp   = -1;
    	public volatile ProcessSpec cmd = null;
		public ScriptResultInterpreter interpreter = null;
		public long    startReTryCnt  = 0;
		public long    statusReTryCnt = 0;
		public Script  startScript;
		public Script  statusScript;
		public Script  stopScript;
		public String  subState;
		public RestartProps restart;
		public int restartCnt=0;
		
		public long getStopTimeOutMilliSecond() {
			if (stopScript != null) {
				return stopScript.timeoutPeriodMillis();
			}
			return STOP_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}
		public long getStartTimeOutMilliSecond() {
			if (startScript != null) {
				return startScript.timeoutPeriodMillis();
			}
			return START_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}
		public long getStatusTimeOutMilliSecond() {
			if (statusScript != null) {
				return statusScript.timeoutPeriodMillis();
			}
			return STATUS_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}
		/**
		 * Delay between status checks; without a status script object it falls back to the 150000
		 * ms timeout constant.
		 */
		public long getStatusWaitPeriodMilliSecond() {
			if (statusScript != null) {
				return statusScript.waitPeriodMillis();
			}
			
			return STATUS_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}
		/**
		 * Restart budget from the restart properties, or 5 without them.
		 */
		public long getMaxAttempts() {
			if (restart != null) {
				return restart.getMaxAttempts();
			}
			return START_SCRIPT_RETRY_MAX_UNIT_TEST_FALLBACK;
		}
		public long getWaitPeriodMilliSecond() {
			if (restart != null) {
				return restart.getWaitPeriodMillis();
			}
			return START_SCRIPT_RETRY_INTERVAL_UNIT_TEST_FALLBACK_MS;
		}
		public ScriptResultInterpreter getInterpreter() {
			return interpreter;
		}
		public void setInterpreter(ScriptResultInterpreter interpreter) {
			this.interpreter = interpreter;
		}
		/**
		 * Allows another restart while restartCnt is below the budget; with the fallback of 5,
		 * counts 0 to 4 allow one and 5 refuses.
		 */
		boolean canRestart() {
			if (restartCnt < getMaxAttempts()) {
				return true;
			}
			return false;
		}
    }
    /**
     * Stop bookkeeping shared by the stop-command path and the script-result handlers.
     */
    public static class StopCheckList {
    	public long stopScriptTimeStamp = -1;
    	public volatile ProcessSpec cmd = null;
    	public Script stopScript;
    	public String stopErrorCode;
    	/**
    	 * Guards processApplicationSupervisorStopCommand against a second stop or soft_stop;
    	 * nothing in this class resets it, so only the first stop command is processed.
    	 */
    	public boolean isProcessingApplicationSupervisorCommand = false;
    	/**
    	 * Set when a stop command arrives; each result handler checks it after a script completes
    	 * and finishes the stop instead of continuing the normal flow.
    	 */
    	public boolean isReceivedSupervisorStopCommand = false;
    	/**
    	 * Ensures the supervisor receives a single stop response.
    	 */
    	public boolean isSentStopResponseToSupervisor = false;
    	/**
    	 * Set when the app is stopped because restarts ran out; together with stopErrorCode, it
    	 * makes a successful stop end in ERROR instead of STOPPED.
    	 */
    	public boolean isTransitionToErrorStateAfterStopScriptCompletes = false;
    	public ScriptResultInterpreter interpreter = null;
    	  
    	public ScriptResultInterpreter getInterpreter() {
			return interpreter;
		}
		public void setInterpreter(ScriptResultInterpreter interpreter) {
			this.interpreter = interpreter;
		}
		public long getStopTimeOutMilliSecond() {
			if (stopScript != null ) {
				return stopScript.timeoutPeriodMillis();
			}
			return STOP_SCRIPT_TIMER_TIMEOUT_UNIT_TEST_FALLBACK_MS;
		}
    }
    
    /**
     * Holds the top-level state, the three sub-states and one checklist per phase; only the
     * sub-state that matches state is meaningful.
     */
    public static class WorkerStateTracker {
    	public State state;
		public DeploymentState dState;
		public RunningState rState;
		public StopState sState;
		public DeployCheckList deployCheck = new DeployCheckList();
		public RunningCheckList runningCheck = new RunningCheckList();
		public StopCheckList stopCheck = new StopCheckList();
		public UnknownCheckList unknownCheck = new UnknownCheckList();
		
    	public WorkerStateTracker() {
    		state= State.INITIAL;
    		dState=DeploymentState.INITIAL;
    		rState=RunningState.INITIAL;
    		sState=StopState.INITIAL;
    	}
    	
    	/**
    	 * Readable form for logs, e.g. [RUNNING - CHECK_STATUS] or [DEPLOYMENT - DEPLOYING];
    	 * INITIAL, UNKNOWN and ERROR show no sub-state.
    	 */
    	String getState() {
    		String retStr;
    		if (state == State.INITIAL) {
    			retStr = state.toString();
    		}
    		else if (state == State.DEPLOYMENT) {
    			retStr = state.toString() + " - " + dState.toString();
    		}
    		else if (state == State.RUNNING) {
    			retStr = state.toString() + " - " + rState.toString();
    		}
    		else if (state == State.STOP) {
    			retStr = state.toString() + " - " + sState.toString();
    		}
    		else if (state == State.UNKNOWN) {
    			retStr = state.toString();
    		}
    		else {
    			retStr = state.toString();
    		}
    		return "[" + retStr + "]";
    	}
    	
    		/**
    		 * Copies the parsed script and restart objects from application properties into the
    		 * checklists. The stop script object is shared by runningCheck and stopCheck, and the
    		 * status script by runningCheck and unknownCheck, so both read the same timeouts. A
    		 * null property leaves the field null, which makes the getters use the fallback
    		 * constants.
    		 */
    		void initializeScriptVariables(Application app) {
    		       deployCheck.deployScript = (Script) app.getProperty("deploy_script_impl");
    		       runningCheck.startScript = (Script) app.getProperty("start_script_impl"); 
    		       runningCheck.statusScript = (Script) app.getProperty("status_script_impl"); 
    		       runningCheck.stopScript = (Script) app.getProperty("stop_script_impl"); 
    		       runningCheck.restart = (RestartProps) app.getProperty("restart_obj");
    		       stopCheck.stopScript = (Script) app.getProperty("stop_script_impl");
    		       unknownCheck.statusScript = (Script) app.getProperty("status_script_impl");
    		}
    }
    
    /**
     * Creates the marker directory inside the version directory after a successful deploy script.
     * It returns false when the version directory is missing or mkdir fails, and File.mkdir also
     * returns false if the marker already exists.
     */
    boolean markAsDeployedApplication(Application app) {
    	Path appDir = Paths.get(lcmComponents.getProperty("lcm.app.path"), app.getName(), app.getVersion());
    	if (!Files.exists(appDir)) {
    		return false;
    	}
    	
    	Path markdir = Paths.get(appDir.toAbsolutePath().toString(), ApplicationWorker.SUCCESSFUL_DEPLOYMENT_MARKER_DIRECTORY);
    	File markdirF = markdir.toFile();
    	if (markdirF.mkdir()) {
    		debugLog(this, "Created:" + markdirF.toPath().toAbsolutePath().toString());
    		return true;
    	}
    	
    	return false;
    }
   
    /**
     * True when the marker directory exists, meaning a deploy script already succeeded for this
     * name and version; start then skips deployment and runs the status script instead.
     */
    boolean isPreviouslyDeployedApplication(Application app) {
    	Path appDir = Paths.get(lcmComponents.getProperty("lcm.app.path"), app.getName(), app.getVersion());
    	if (!Files.exists(appDir)) {
    		return false;
    	}
    	
    	Path markdir = Paths.get(appDir.toAbsolutePath().toString(), ApplicationWorker.SUCCESSFUL_DEPLOYMENT_MARKER_DIRECTORY);
    	File markdirF = markdir.toFile();
    	if (markdirF.exists()) {
    		return true;
    	}
    	
    	return false;
    }


    /**
     * Renders the lcm-env, deploy, start, stop and status wrappers plus the SSL properties file
     * into <version>/.lcm, stopping at the first template that fails. It needs the .lcm directory
     * from setupDirectoryStructure. It must run after certificate generation, because the
     * certificate paths in extraEnvProperties are part of the template data.
     */
    boolean setupWrapperScripts(Application app) {
	    String[] scriptFilenames= new String[] { envScriptFilename, deployScriptFilename, startScriptFilename, stopScriptFilename, statusScriptFilename };
		Path scriptDir = Paths.get(lcmComponents.getProperty("lcm.app.path"), app.getName(), app.getVersion(), ".lcm");
		if (! Files.exists(scriptDir)) {
			LoggerUtil.errorLog(this, LcmMsg.NO_SCRIPT_DIR, scriptDir);
			return false;
		} else if (! Files.isDirectory(scriptDir)) {
			LoggerUtil.errorLog(this, LcmMsg.SCRIPT_DIR_NOT_A_DIR, scriptDir);
			return false;
		}
		
		MustacheFactory mf = new DefaultMustacheFactory();
		Map<String, Object> properties = new HashMap<String, Object>();
		Map<String, String> defaultProperties = lcmComponents.generateDefaultAppProperties(app);
		properties.putAll(defaultProperties);
		properties.put("APP_DEPLOY_SCRIPT", app.getProperty("deploy.script"));
		properties.put("APP_START_SCRIPT", app.getProperty("start.script"));
		properties.put("APP_STOP_SCRIPT", app.getProperty("stop.script"));
		properties.put("APP_STATUS_SCRIPT", app.getProperty("status.script"));
		properties.put("APP_PORTS", app.getProperty("ports"));
		// Templates get the extra properties twice: as a set of entries for iteration and as a map
		// for lookup by key. In the map, extraEnvProperties are applied last and win on a shared
		// key, while the set keeps both entries when their values differ.
		Set<Map.Entry<String, String>> extraAppProperties = new HashSet<>();
		Map<String,String> extraAppPropertiesMap =  new HashMap<>();
		extraAppProperties.addAll(lcmComponents.getAppProperties().entrySet());
		extraAppPropertiesMap.putAll(lcmComponents.getAppProperties());
		extraAppProperties.addAll(extraEnvProperties.entrySet());
		extraAppPropertiesMap.putAll(extraEnvProperties);
		properties.put("APP_PROPERTIES", extraAppProperties);
		properties.put("APP_PROPERTIES_MAP", extraAppPropertiesMap);
		
		// Wrapper scripts are marked executable; the SSL properties file below is not.
		ClassLoader classLoader = getClass().getClassLoader();
		for (String scriptFilename: scriptFilenames) {
			String scriptTemplateFilename = scriptFilename + ".mustache";
			if (!compileMustache(classLoader, mf, properties, scriptDir, scriptFilename, scriptTemplateFilename, /* executable= */true)) {
				return false;
			}
		}
		
		if(!compileMustache(classLoader, mf, properties, scriptDir, appSSLPropertiesFileName, appSSLPropertiesTemplateFileName, /* executable= */false)) {
				return false;
		}

		return true;
    }

	private boolean compileMustache(ClassLoader classLoader, MustacheFactory mf, Map<String, Object> properties,
			Path scriptDir, String scriptFilename, String scriptTemplateFilename, boolean makeExecutable) {
		URL url = classLoader.getResource("script-templates/" + scriptTemplateFilename);
		
		if (url == null) {
			LoggerUtil.errorLog(this, LcmMsg.SCRIPT_TEMPLATE_NOT_FOUND, scriptTemplateFilename);
			return false;
		}

		Path outputScriptFile = scriptDir.resolve(scriptFilename);
		try (
			Reader reader = Resources.asCharSource(url, Charsets.UTF_8).openStream();
			Writer writer = Files.newBufferedWriter(outputScriptFile, Charsets.UTF_8);
		) {
			Mustache mustache = mf.compile(reader, scriptFilename);
			mustache.execute(writer, properties);
		} catch (IOException e) {
			LoggerUtil.errorLog(this, e, LcmMsg.EXCEPTION_DURING_SCRIPT_GENERATION, outputScriptFile.toAbsolutePath());
			return false;
		}
		if(makeExecutable)
		{
			outputScriptFile.toFile().setExecutable(true);
		}
		return true;
    }
  

	/*
	 * Top level basics of flow:
	 * 
	 * Handle Application Supervisor Start command. Start the downloads.
	 *   handle command results
	 *     if all packages are downloaded - generate scripts, deploy, start, call status script, etc.
	 */

    protected static class DependencyJob {

		 /**
		  * One dependency's progress. It moves INITIAL, then DOWNLOADING once its download is
		  * sent, DOWNLOAD_DONE on a successful result, MANIFESTING once its ReadManifest is
		  * created, and DONE on a successful manifest; any failure gives ERROR. Each transition
		  * checks the current state first, so an out-of-order result either leaves the state
		  * unchanged or fails the job.
		  */
		 public final Map<String,String> extraEnvProperties;
		public final Path downloadPath;
		public final Path appsPath;
		public final String dependency;
		public DownloadFile downloadFile;
		public CommandResult downloadResult;
		public Path downloadedLocation;
		public ReadManifest readManifest;
		public ReadManifestResult readManifestResult;
		
		/**
		 * Numeric codes in declaration order; fromInt indexes values() directly.
		 */
		public static enum DependencyJobState {
			INITIAL(0),
			DOWNLOADING(1),
			DOWNLOAD_DONE(2),
			MANIFESTING(3),
			DONE(4),
			ERROR(5),
			UNKNOWN(-1); 
			
			private final int state;
			/**
			 * Count of constants, UNKNOWN included (7), so fromInt accepts 0 to 6. fromInt(4)
			 * gives DONE, fromInt(6) gives the last constant UNKNOWN, and 7 or -1 fall back to
			 * UNKNOWN.
			 */
			private static final int lastValid;
			static {
				lastValid=DependencyJobState.values().length;
			}
			private DependencyJobState(int aState) {
				state = aState;
			}
			int getVal() {
				return state;
			}
			static DependencyJobState fromInt(int aState) {
				if (0<= aState && aState < lastValid) {
					return DependencyJobState.values()[aState];
				}
				return DependencyJobState.UNKNOWN;
			}
		}
		
		DependencyJobState state = DependencyJobState.INITIAL;
	    private final static Logger _logger = LoggerFactory.getLogger(DependencyJob.class);
	    
		/**
		 * Prepares the DownloadFile command at construction; the dependency string is also the key
		 * TrackDeployment matches against a result's DownloadFile url to find this job.
		 */
		DependencyJob(String dependency, Path appsPath, Path downloadPath, Map<String,String> extraEnvProperties)
		{
			super();
			this.dependency = dependency;
			this.downloadPath = downloadPath;
			this.appsPath = appsPath;
			this.downloadFile = new DownloadFile(dependency, downloadPath.toString());
			this.extraEnvProperties = extraEnvProperties;
		}
		
		/**
		 * Accepts a download result only while DOWNLOADING; a late or repeated result returns
		 * false without touching state. On success, the file location is downloadPath joined with
		 * the result string, so /d and pkg.zip give /d/pkg.zip.
		 */
		boolean handleCommandResult(CommandResult res) {
			boolean retVal=true;
			if (state != DependencyJobState.DOWNLOADING) {
				return false;
			}
			if (!res.isSucceeded()) {
				jobFailed();
				retVal= false;
			}
			if (retVal) {
				state = DependencyJobState.DOWNLOAD_DONE;
				downloadResult = res;
				downloadedLocation = new File(downloadPath + "/" + res.getResult()).toPath();
				debugLog(_logger, "Completed Downloading the dependency:"
						+ getDependency());
				debugLog(_logger, "Downloaded Location:"
						+ downloadedLocation.toAbsolutePath().toString());
			}
			return retVal;
		}
		
		/**
		 * A manifest result is valid only while MANIFESTING; otherwise, or when the result reports
		 * failure, the job moves to ERROR and false is returned.
		 */
		boolean handleReadManifestResult(ReadManifestResult rmr) {
			boolean retVal=true;
			if (!isManifesting()) {
				errorLog(_logger, LcmMsg.DEPENDENCY_MANIFESTING);
				retVal = false;
				jobFailed();
			}
			else  {
				if (rmr.isSucceeded()) {
					jobDone();
					retVal=true;
				}
				else {
					errorLog(_logger, LcmMsg.MANIFEST_FAIL, rmr.getError(), dependency, rmr.getError().getMessage());
					retVal=false;
					jobFailed();
				}
			}
			return retVal;
		}
		
        public String getDependency() {
			return dependency;
		}
		/**
		 * Returns null unless the download is done; otherwise it builds the ReadManifest from
		 * absolute paths and moves to MANIFESTING, so a second call returns null.
		 */
		ReadManifest createManifestCommand(Application app) {
			if (isJobFailed()) {
				return null;
			}
			if (state != DependencyJobState.DOWNLOAD_DONE) {
				return null;
			}
			readManifest = new ReadManifest(app, downloadedLocation.toAbsolutePath(), appsPath.toAbsolutePath(), extraEnvProperties);
			state = DependencyJobState.MANIFESTING;
			return readManifest;
		}
		ReadManifest getManifest() {
			return readManifest;
		}
		boolean isReadyForManifest() {
			if (state == DependencyJobState.DOWNLOAD_DONE) {
				return true;
			}
			return false;
		}
		boolean isJobFailed() {
			return state == DependencyJobState.ERROR;
		}
		boolean isManifesting() {
			return state == DependencyJobState.MANIFESTING;
		}
		
		boolean isJobDone() {
			return state == DependencyJobState.DONE;
		}
		boolean canDownload() {
			return state == DependencyJobState.INITIAL;
		}
		
		/**
		 * Performs the INITIAL to DOWNLOADING transition and returns false from any other state.
		 */
		boolean jobDownloading()	{
			boolean retVal=true;
			if (state == DependencyJobState.INITIAL ) {
				state = DependencyJobState.DOWNLOADING;
			}
			else {
				retVal=false;
			}
			return retVal;
		}
		/**
		 * DONE can only follow MANIFESTING; from any other state this logs and returns false.
		 */
		boolean jobDone() {
			if (state != DependencyJobState.MANIFESTING) {
				errorLog(_logger, LcmMsg.JOB_ONLY_DONE);
				return false;
			}
			state = DependencyJobState.DONE;
			return true;
		}
		protected void jobFailed() {
			state = DependencyJobState.ERROR;
		}
		DownloadFile getDownloadFileCommand() {
			return this.downloadFile;
		}
    }


    /**
     * Coordinates all DependencyJobs of one application: every download is sent at once, but
     * manifests are read strictly one at a time in declaration order. The job whose manifest is in
     * flight is held in currentlyManifestedJob. The tracker moves INITIAL, then WORKING, then DONE
     * or ERROR, and why keeps the error code that handle_deployment reports.
     */
    protected static class TrackDeployment implements Loggable {
	    final Application application;
		final Path downloadPath;
		final Path appsPath;
		/**
		 * Jobs not yet sent for manifest reading, in declaration order; the head is removed when
		 * its manifest is submitted.
		 */
		LinkedList<DependencyJob> dependencyList = new LinkedList<>();
		DependencyJob currentlyManifestedJob=null;
		/**
		 * The same jobs keyed by dependency string, used to find which job a download result
		 * belongs to.
		 */
		HashMap<String, DependencyJob> dependencyJobs = new HashMap<>();
		private final static Logger td_logger = LoggerFactory.getLogger(TrackDeployment.class);
		
		private String why;
		public String getWhy() {
			return why;
		}
		public static enum TrackerState {
			INITIAL(0),
			WORKING(1),
			DONE(2),
			ERROR(3),
			UNKNOWN(-1)
			;
			
			final private int state;
			static final private int lastValid;
			static {
				lastValid=TrackerState.values().length;
			}
			private TrackerState(int aState) {
				state = aState;
			}
			
			int getVal() {
				return state;
			}
			/**
			 * Same scheme as DependencyJobState: values() has 5 entries, so fromInt(2) is DONE and
			 * fromInt(5) is UNKNOWN.
			 */
			static TrackerState fromInt(int aState) {
				if (0<= aState && aState < lastValid) {
					return TrackerState.values()[aState];
				}
				return TrackerState.UNKNOWN;
			}
		}
		
        protected TrackerState state=TrackerState.INITIAL;
        /**
         * A dependency listed twice collapses into one map entry, so the sizes differ and the
         * tracker fails at once with the duplicate code; [a, b, a] gives a list of 3 and a map of
         * 2. This happens before any download, and work() then does nothing.
         */
        TrackDeployment(Application app, Path appsPath, Path downloadPath, Map<String,String> extraEnvProperties) {
			application = app;
			this.downloadPath = downloadPath;
			this.appsPath = appsPath;
			for(String dep : app.getDependencies())	 {
				DependencyJob job = new DependencyJob(dep, appsPath, downloadPath,extraEnvProperties);
				dependencyList.add(job);
				dependencyJobs.put(dep, job);
			}
			td_logger.info("{} depends on packages {} that will be downloaded to {}", app.getQualifiedName(), app.getDependencies(), downloadPath);
			if (dependencyList.size() != dependencyJobs.size())	{
				this.TrackerFailed(ERROR_CODES.DUPLICATE_DEPENDENCY);
				errorLog(this, LcmMsg.DUPLICATE_DEPENDENCY);
				for(String s: app.getDependencies())	{
					LoggerUtil.log(td_logger, Level.ERROR, null, "%s", s);
				}
			}
		}
		@Override
		public Logger getLogger() {
			return td_logger;
		}

		@Override
		public String getPrefix() {
			return "[" + application.getQualifiedName() + "]";
		}

		public DependencyJob getCurrentlyManifestedJob() {
			return currentlyManifestedJob;
		}
		
		public void TrackerFailed() {
			TrackerFailed(null);
		}
		/**
		 * Marks the tracker failed and records the error code. The no-argument form leaves why
		 * null, which handle_deployment replaces with INTERNAL_DEPLOYING.
		 */
		public void TrackerFailed(String why) {
			this.state = TrackerState.ERROR;
			this.why = why;
		}
		public void TrackerDone() {
			debugLog(td_logger, "Marking Tracker as DONE");
			this.state = TrackerState.DONE;
		}
		
		public boolean isFailed() {
			return state == TrackerState.ERROR;
		}
		public boolean isDone()   {
			return state == TrackerState.DONE;
		}
		public boolean isWorking() {
			return state == TrackerState.WORKING;
		}
		public boolean isInitial() {
			return state == TrackerState.INITIAL;
		}
		
		protected TrackerState getState() {
			return state;
		}
		protected List<DependencyJob> getDependencyList() {
			return dependencyList;
		}
		protected HashMap<String,DependencyJob> getDependencyMap() {
			return dependencyJobs;
		}
		
		/**
		 * Moves to WORKING and sends each still-INITIAL job's DownloadFile to the download
		 * supervisor. The worker is named as sender, so each CommandResult comes back through
		 * onRcv.
		 */
		protected void startDownload(ActorRef downloadSupervisor, ActorRef appWorker)	{
			//just start downloading all the dependencies.
			state = TrackerState.WORKING;
			for (DependencyJob job : dependencyList) {
				debugLog(td_logger, "StartDownload: job: %s canDownload: %s", job.getDependency(), job.canDownload());
				if (job.canDownload()) {
					job.jobDownloading();
					downloadSupervisor.tell(job.getDownloadFileCommand(), appWorker);
				}
			}
		}
		
		/**
		 * Finds the job by the url of the original DownloadFile; an unknown url or a rejected
		 * result fails the whole tracker with the download-failure code.
		 */
		protected boolean handleCommandResult(CommandResult cr) {
			DownloadFile df = ((DownloadFile) cr.getOriginalCommand());
			DependencyJob job = dependencyJobs.get(df.url);
			boolean retVal=true;
			if (job == null) {
				errorLog(this, LcmMsg.NO_JOB, df.url);
				infoLog(this, LcmMsg.DOWNLOAD_MANIFEST_FAILED, application.getQualifiedName());
				TrackerFailed(ERROR_CODES.DEPENDENCY_DOWNLOAD_FAILURE);
				retVal = false;
			} else if (!job.handleCommandResult(cr)) {
				errorLog(this, LcmMsg.DEP_JOB_FAILED, df.url);
				infoLog(this, LcmMsg.DOWNLOAD_MANIFEST_FAILED, application.getQualifiedName());
				TrackerFailed(ERROR_CODES.DEPENDENCY_DOWNLOAD_FAILURE);
				retVal=false;
			}
			else {
				debugLog(td_logger, "DependencyJob: %s has successfully downloaded", df.url);
			}
			return retVal;
		}
		
		/**
		 * Accepts the manifest result only if its ReadManifest hash matches the one sent for
		 * currentlyManifestedJob; a mismatch or a failed result fails the tracker. In each branch
		 * the in-flight slot is cleared, so the next work() call may submit the next job.
		 */
		protected boolean handleReadManifestResult(ReadManifestResult rmr)	{
			boolean retVal=true;
			if (currentlyManifestedJob.getManifest().hashCode() 
			 != rmr.getReadManifest().hashCode()) {
				// just TrackerFailed() instead of playing games ...it may lead to live locks...
				errorLog(this, LcmMsg.READ_MANIFEST_MISMATCH);
				infoLog(this, LcmMsg.DOWNLOAD_MANIFEST_FAILED, application.getQualifiedName());
				
				retVal=false;
				currentlyManifestedJob = null;
				TrackerFailed(ERROR_CODES.MANIFEST_PROCESS_FAILURE);
			}
			else {
				
				if (currentlyManifestedJob.handleReadManifestResult(rmr)) {
					debugLog(td_logger, "ReadManifest for the dependency: %s has succeeded", currentlyManifestedJob.getDependency());
					currentlyManifestedJob = null;
					retVal = true;
				}
				else {
					errorLog(this, LcmMsg.READ_MANIFEST_FAILED, currentlyManifestedJob.dependency);
					currentlyManifestedJob = null;
					TrackerFailed(ERROR_CODES.MANIFEST_PROCESS_FAILURE);
					retVal=false;
				}
			}
			return retVal;
		}
		
		/**
		 * Submits the head job's manifest only when the tracker has not failed, nothing else is
		 * being manifested, and the head's download is done. Only the head is examined, so a
		 * second dependency that finishes downloading first waits until the first has been
		 * submitted. Returns whether a job was submitted.
		 */
		protected boolean checkManifestableJobsAndSubmit(ActorRef manifestSupervisor, ActorRef appWorker) {
			boolean retVal=false;
			DependencyJob job = dependencyList.peek();
			debugLog(td_logger, "dependencyList size: %s CurrentlyManifestedJob(): %s", dependencyList.size(),getCurrentlyManifestedJob());
			if (!isFailed() && job != null && job.isReadyForManifest() && getCurrentlyManifestedJob() == null) {
				debugLog(td_logger, "Submitting Dependency for Manifest: %s state: %s", job.dependency, state);
				ReadManifest rm = job.createManifestCommand(application);
				currentlyManifestedJob = job;
				manifestSupervisor.tell(rm, appWorker);
				dependencyList.remove();
				retVal = true;
			}
			
			debugLog(td_logger, "checkManifestableJobsAndSubmit returning: %s", retVal);
			return retVal;
		}
		
		/**
		 * Called after each download or manifest result. In INITIAL it starts all downloads; with
		 * no dependencies the list is already empty, so the tracker becomes DONE immediately. In
		 * WORKING it submits the next manifest, or marks DONE when the list is empty and nothing
		 * is in flight. DONE and ERROR are final.
		 */
		protected void work(ActorRef manifestSupervisor, ActorRef downloadSupervisor, ActorRef appWorker) {
			//this is idempotent function which should
		    //be mostly stateless and keep executing again and again... upon any state change..
			if (isInitial()) {
             	startDownload(downloadSupervisor, appWorker);
			    if (dependencyList.isEmpty() && this.getCurrentlyManifestedJob() == null) {
			    	this.TrackerDone();
			    }
			}
			else {
				if (isDone() || isFailed()) {
					return;
				}
				if (isWorking()) {
					//if the current job is manifesting
					//don't submit new job if isManifestable -fails
					//and there is nothing more to submit and manifest..
					if (checkManifestableJobsAndSubmit(manifestSupervisor, appWorker)) {
					}
					else if (dependencyList.isEmpty() && this.getCurrentlyManifestedJob() == null) {
				        this.TrackerDone();
					}
				}
			}
		}
	}
    

	/**
	 * Download results only count for DownloadFile commands; anything else is logged and dropped.
	 * After the tracker absorbs the result, update_state lets the deployment advance.
	 */
	void handleCommandResult(CommandResult cr) {
		if (!(cr.getOriginalCommand() instanceof DownloadFile)) 
		{
			LoggerUtil.errorLog(this, LcmMsg.INVALID_COMMAND_RESULT, cr.getClass(), DownloadFile.class);
			return;
		}
		tracker.handleCommandResult(cr);
		update_state();
	}
	
	/**
	 * Manifest results go to the tracker, then to update_state, which may submit the next manifest
	 * or finish deployment.
	 */
	void handleReadManifestResult(ReadManifestResult rmr) {
		tracker.handleReadManifestResult(rmr);
		update_state();
	}
    

	/**
	 * Caches the absolute version directory when it exists and returns false otherwise.
	 */
	boolean updateApplicationVersionDirectory() {
        File f= FileSystems.getDefault().getPath(lcmComponents.getProperty("lcm.app.path"),
    			currentApplication.getName(), currentApplication.getVersion()).toFile();
		if (!f.exists()) {
			return false;
		}
		applicationVersionDirectory = f.toPath().toAbsolutePath();
		return true;
	}
	/**
	 * Advances the tracker with the manifest and download supervisors, naming this actor as the
	 * reply target; it does nothing before a tracker exists.
	 */
	void WorkTracker() {
		if (tracker != null) {
			tracker.work(lcmComponents.getManifestSupervisor(), lcmComponents.getDownloadSupervisor(), getSelf());
		}
	}
	
    /**
     * Requests certificates for the app, written into <version>/.lcm, with two fresh 20-character
     * store passwords. The request goes to the lifecycle events dispatch actor with this actor as
     * sender, and deployment resumes in handleCertificateGenerationResponse.
     */
    void setupCertificates()
    {
		LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor, self(), LcmMsg.APP_CERT_GEN_REQUEST.getInfaMessage(currentApplication.getQualifiedName()));
		Path destDir = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm");
		keystorePassword = randomAlphanumericString(20);
		truststorePassword = randomAlphanumericString(20);
    	lcmComponents.lifeCycleEventsDispatchActor.tell(new CertificateGenerationRequest(currentApplication, "app", destDir, keystorePassword, truststorePassword), self());
	}
	
    /**
     * start initializes the application. stop and soft_stop both go through
     * processApplicationSupervisorStopCommand; soft_stop first sets gracefulShutdown so the stop
     * script waits for completion instead of its timeout.
     */
    void handleApplicationSupervisorCommand(ApplicationSupervisorCommand command)
    {
		if ("start".equals(command.getCommand())) {
			currentApplication = command.getApplication();
			// A directory failure ends the start here in ERROR; no tracker is created, so later
			// update_state calls do nothing.
			if (!setupDirectoryStructure(command.getApplication())) {
				LoggerUtil.errorLog(this, LcmMsg.PER_APP_DIR_FAIL);
				workerState.state = State.ERROR;
				notify_state_change(State.ERROR, null, ERROR_CODES.CAN_NOT_CREATE_STANDARD_SUBDIRS);
				return;
			}
			
			workerState.initializeScriptVariables(command.getApplication());		
			this.updateApplicationVersionDirectory();
			
			// A marker from an earlier successful deploy means the application may already be
			// running, so deployment is skipped, the worker enters UNKNOWN, and the status
			// script's exit code decides what happens next.
			if (isPreviouslyDeployedApplication(currentApplication)) {
				//call status script
				workerState.state=State.UNKNOWN;				
				runStatusScript();
			}
			else {
				infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor, self(), LcmMsg.APP_DEPLOY.getInfaMessage(currentApplication.getQualifiedName()));
				// Certificates are generated only when a generator is configured and the
				// application declares at least one port; in that case deployment waits for the
				// generation response.
				if (lcmComponents.getCertificateGenerator() != null) {
					@SuppressWarnings("unchecked")
					List<Object> ports = (List<Object>) currentApplication.getProperty("ports");
					if (!ports.isEmpty()) {
						setupCertificates();
						return;
					}
				}
				
				beginTrackDeployment();
			}
		}
		else if (command.getCommand().equals("stop")) {
			processApplicationSupervisorStopCommand();
		}
		else if (command.getCommand().equals("soft_stop")) {
			gracefulShutdown = true;		
			processApplicationSupervisorStopCommand();
		}
    }
    
    /**
     * Creates the tracker with the version directory as apps path and the configured download
     * path; update_state then moves INITIAL into DEPLOYMENT and starts the downloads.
     */
    void beginTrackDeployment() {
		tracker = new TrackDeployment(currentApplication, getApplicationVersionDirectory(), FileSystems.getDefault().getPath(lcmComponents.getProperty("lcm.download.path")), extraEnvProperties);
	    update_state();
    }
    
    /**
     * On success, publishes the keystore, truststore, key, certificate and CA paths plus the
     * password-device values into extraEnvProperties, then begins deployment so the rendered
     * scripts can see them. On failure, it notifies ERROR with the certificate code and deployment
     * does not start.
     */
    void handleCertificateGenerationResponse(CertificateGenerationResponse response) {
			Path keystorePath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-keystore.jks");
			Path emptyKeystorePath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-empty-keystore.jks");
			Path truststorePath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-truststore.jks");
			Path keyPath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-key.pem");
			Path certPath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-cert-bundle.pem");
			Path cacertPath = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", "app-ca-bundle.pem");
			Path appSSLProperties = Paths.get(lcmComponents.getProperty("lcm.app.path"), currentApplication.getName(), currentApplication.getVersion(), ".lcm", appSSLPropertiesFileName);
			if (response.getError() == null) {
			    debugLog(this, "certificate generation succeeded");
			    extraEnvProperties.put("APP_KEYSTORE_PATH", keystorePath.toString());
                // Each path is also published in POSIX form with backslashes turned into slashes,
                // e.g. C:\a\b.jks becomes C:/a/b.jks.
                extraEnvProperties.put("APP_KEYSTORE_PATH_POSIX", keystorePath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_EMPTY_KEYSTORE_PATH", emptyKeystorePath.toString());
			    extraEnvProperties.put("APP_EMPTY_KEYSTORE_PATH_POSIX", emptyKeystorePath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_TRUSTSTORE_PATH", truststorePath.toString());
			    extraEnvProperties.put("APP_TRUSTSTORE_PATH_POSIX", truststorePath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_KEY_PATH", keyPath.toString());
			    extraEnvProperties.put("APP_KEY_PATH_POSIX", keyPath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_CERT_PATH", certPath.toString());
			    extraEnvProperties.put("APP_CERT_PATH_POSIX", certPath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_CACERT_PATH", cacertPath.toString());
			    extraEnvProperties.put("APP_CACERT_PATH_POSIX", cacertPath.toString().replace("\\", "/"));
			    extraEnvProperties.put("APP_SSL_KEY_TRUST_STORE_PROPS", appSSLProperties.toString());
			    extraEnvProperties.put("APP_KEYSTORE_ENCRYPTED_PASS_DEVICE", response.getKeyStorePasswordDevice());
			    extraEnvProperties.put("APP_TRUSTSTORE_ENCRYPTED_PASS_DEVICE", response.getTrustStorePasswordDevice());
			    beginTrackDeployment();
			} else {
			    errorLog(this, response.getError(), LcmMsg.EXCEPTION_DURING_SCRIPT_GENERATION, keystorePath);
				notify_state_change(State.ERROR, null,
						ERROR_CODES.CERTIFICATE_GENERATION_FAILED);
			}
    
    }
    
    /**
     * Deletes the deployment marker so a later start redeploys instead of checking status, then
     * sends the stop response with the current state name. The deletion runs on every call, but
     * the response is sent at most once.
     */
    void sendResponseToApplicationSupervisorStopCommand(String response) 
    {    	
    	//Clean up the deployment marker directory when the application is undeployed
    	if(getApplicationVersionDirectory()!=null) {
	    	Path markdir = getApplicationVersionDirectory().resolve(SUCCESSFUL_DEPLOYMENT_MARKER_DIRECTORY);
	    	
	    	try {
	    		FileUtils.deleteDirectory(markdir.toFile());
	    	} catch (IOException exception) {
	    		errorLog(this, LcmMsg.FAILED_TO_UNDEPLOY, markdir.toAbsolutePath().toString());	    		
			}
    	}
    	
		if (workerState.stopCheck.isSentStopResponseToSupervisor) {
			errorLog(this, LcmMsg.STOP_ALREADY_SENT);
			return;
		}
		debugLog(this, "sending:" + response + " to ApplicationSupervisor");
		workerState.stopCheck.isSentStopResponseToSupervisor=true;
		ApplicationSupervisorCommandResponse ascr = new ApplicationSupervisorCommandResponse("stop", response, currentApplication, workerState.state.toString());
	    supervisor.tell(ascr, getSelf());
	}
    
	/**
	 * Records the stop, then acts by state. If a script is in flight (STARTING, STOPPING,
	 * CHECK_STATUS, the deploy phase after downloads, or a status check in UNKNOWN), nothing more
	 * happens now, and the result handler finishes the stop when it sees
	 * isReceivedSupervisorStopCommand. Otherwise it runs the stop script, answers at once, or
	 * reports failure from ERROR.
	 */
	void processApplicationSupervisorStopCommand() {
		if (workerState.stopCheck.isProcessingApplicationSupervisorCommand) {
			errorLog(this, LcmMsg.STOP_IN_PROGRESS);
			return;
		}
		workerState.stopCheck.isProcessingApplicationSupervisorCommand=true;
		workerState.stopCheck.isReceivedSupervisorStopCommand=true;
		debugLog(this, " processApplicationSupervisorStopCommand(): states:" + workerState.getState());
		if (workerState.state == State.RUNNING) {
			if (workerState.rState == RunningState.STOPPING ||
				workerState.rState == RunningState.STARTING ||
				workerState.rState == RunningState.CHECK_STATUS
					)	{
				debugLog(this, "ApplicationWorker received request to stop");
				debugLog(this, "ApplicationWorker is in the middle of runnig a script, running state:" + workerState.rState.toString());
				debugLog(this, "ApplicationWorker will process stop command after it gets pending command");
			}
			else if (workerState.rState == RunningState.RUNNING || workerState.rState == RunningState.RESTARTING) {
				//cancel all timers..
				stopStatusTimer();
				// Pending status and restart timers are cancelled before the stop script starts; a
				// firing that slips through is ignored because the state is no longer RUNNING.
				stopRestartTimer();
				changeStateToStopStoppingState();
			}
		}
		else if (workerState.state == State.DEPLOYMENT) {
			// tracker.isDone while still in DEPLOYMENT means script generation and the deploy
			// script are under way; the deploy result handler completes the stop.
			if (tracker.isDone()) {
				debugLog(this, "ApplicationWorker is in the middle of running deploy script, it will process stop command after deploy script completes");
			}
			else if (tracker.isFailed()) {
				errorLog(this, LcmMsg.DEPLOYMENT_STATE_WHILE_TRACKER_FAILED);
			}
			else {
				debugLog(this, "ApplicationWorker Received Stop command while it has been download/manifesting dependency packages");
				debugLog(this, "Calling Stop Script");
			    // Downloads or manifests are still in progress, so the worker reports STOP and
			    // answers OK at once; the deploy script has not run, and no stop script is
			    // started.
			    notify_state_change(State.STOP);
		    	changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
			}
		}
		else if (workerState.state == State.ERROR) {
			debugLog(this, "ApplicationWorker is ERROR state, can not run stop script in this state");
			sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
		}
		else if (workerState.state == State.STOP) {
			if (workerState.sState == StopState.STOPPING) {
				debugLog(this, "ApplicationWorker is already running stop script");
			}
			else if (workerState.sState == StopState.STOPPED) {
				sendResponseToApplicationSupervisorStopCommand(STOP_RESPONSE_OK);
			}
		}
		else if (workerState.state == State.UNKNOWN) {
			debugLog(this, "ApplicationWorker is in unknown state--");
			//status script is not currently running in unknown state..
			if (workerState.unknownCheck.cmd == null) {
				// In UNKNOWN with no status script in flight, the app stops without running the
				// stop script.
				errorLog(this, LcmMsg.BAD_STATE);
				this.notify_state_change(State.STOP);
				changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
			}
		}
	}		

	/**
	 * Advances deployment after each download or manifest result. While the tracker works, nothing
	 * else happens. Once it is DONE, the wrapper scripts are generated and the deploy script
	 * starts; once it has FAILED, the worker goes to ERROR with the tracker's code.
	 */
	void handle_deployment() {
		if (workerState.state  != State.DEPLOYMENT ) {
			return;
		}
		if (tracker.isWorking()) {
			WorkTracker();
			if (tracker.isWorking()) {
				//keep the state as work in Deployment
				return;
			}
		}
		
		
		// This guard stops later update_state calls from regenerating the scripts or starting a
		// second deploy script.
		if (!workerState.deployCheck.setupScriptsCalled) {
			if (tracker.isDone()) {
				boolean retVal =true;
				debugLog(this, "Calling setupWrapperScripts");
				retVal = setupWrapperScripts(currentApplication);
				workerState.deployCheck.setupScriptsCalled = true;
				if (retVal) {
					runDeployScript();
					debugLog(this, "All the dependencies are downloaded, and scripts are generated. Going to call deploy script");
				}
				else {
					errorLog(this, LcmMsg.LIFECYCLE_SCRIPTS_FAIL);
					debugLog(this, "setupWrapperScripts returned false");
					this.workerState.state = State.ERROR;
				    notify_state_change(State.ERROR, null, ERROR_CODES.DEPLOY_SCRIPT_FAILURE);
				}
			}
			
			else if (tracker.isFailed()) {
				workerState.state = State.ERROR;
				String code=tracker.getWhy();
				code = (code==null)?ERROR_CODES.INTERNAL_DEPLOYING:code;
				errorLog(this, LcmMsg.DEPLOY_FAILED);
				notify_state_change(State.ERROR, null, code);
				debugLog(this, "update_state() has been called however tracker has failed");
			}
		} 
	}
	/**
	 * Runs a script with no previous exit code; the ProcessSupervisor replies to this actor with a
	 * ProcessResult.
	 */
	ProcessSpec runScript(String scriptName, long timeOut) {
		return runScript(scriptName, timeOut, null);
	}
	
	ProcessSpec runScript(String scriptName, long timeOut, Integer lastExitCode ) {
		ProcessSpec cmd = scriptSpec(scriptName, timeOut, lastExitCode);
		lcmComponents.getProcessSupervisor().tell(cmd, getSelf());
		return cmd;
	}

	/**
	 * Builds a ProcessSpec for a script path relative to the version directory, e.g.
	 * .lcm/deploy-wrapper.sh under <lcm.app.path>/<name>/<version>. It has no arguments, that
	 * directory as working directory, the given timeout, and the previous status exit code when
	 * one is supplied.
	 */
	ProcessSpec scriptSpec(String scriptName, long timeOut, Integer lastExitCode ) {
		debugLog(this, "runScript:" + scriptName +  " timeOut:" + timeOut);
		File f = getApplicationVersionDirectory().toFile();
		File f2 = new File(this.getApplicationVersionDirectory().toAbsolutePath().toString() + File.separator + scriptName);
		return new ProcessSpec(f2.getAbsolutePath().toString(),/*args= */ null, f.toPath(), timeOut, lastExitCode);
	}
	
	/**
	 * Starts the deploy script and records its spec in deployCheck, so
	 * handleProcessSupervisorResult can match the result by reference.
	 */
	boolean runDeployScript() {
		boolean retVal=true;
		ProcessSpec cmd = runScript(".lcm" + File.separator + deployScriptFilename, workerState.deployCheck.getDeployTimeOutMilliSecond());
		if (cmd == null) {
			retVal=false;
		}
		else {
			workerState.deployCheck.deployScriptTimeStamp = System.currentTimeMillis();
			workerState.deployCheck.cmd = cmd;
		}
		return retVal;
	}
	
	/**
	 * When lcm.stop.after.deploy.script is set to any value, the start script is skipped and true
	 * is returned with no spec recorded, so the worker stays RUNNING/STARTING with no result on
	 * the way.
	 */
	boolean runStartScript() {
		if (lcmComponents != null && lcmComponents.getProperty("lcm.stop.after.deploy.script") != null) {
    		LoggerUtil.infoLog(this, LcmMsg.NO_START_SCRIPT_OPTION_IN_USE, "lcm.stop.after.deploy.script");
			return true;
		}
		boolean retVal=true;
		ProcessSpec cmd = runScript(".lcm" + File.separator + startScriptFilename, workerState.runningCheck.getStartTimeOutMilliSecond());
		if (cmd == null) {
			retVal=false;
		}
		else {
			workerState.runningCheck.startScriptTimeStamp = System.currentTimeMillis();
			workerState.runningCheck.cmd = cmd;
		}
		return retVal;
	}
	
	/**
	 * Spec of the last status script sent, used to capture its exit code when its result arrives,
	 * whatever the state.
	 */
	ProcessSpec pendingStatusCmd = null;
	/**
	 * Exit code of the previous status run, handed to the next status script; it is null after a
	 * stop spec is built or when the last status run did not exit normally.
	 */
	Integer lastStatusExitCode = null;
	/**
	 * Starts the status script with the previous exit code. In RUNNING it records the spec in
	 * runningCheck and enters CHECK_STATUS; in UNKNOWN it records it in unknownCheck. Both use
	 * runningCheck's status timeout, which reads the same script object that unknownCheck holds.
	 */
	boolean runStatusScript() {
		boolean retVal=true;
		pendingStatusCmd = runScript(".lcm" + File.separator + statusScriptFilename, workerState.runningCheck.getStatusTimeOutMilliSecond(), lastStatusExitCode);		
		if (pendingStatusCmd == null) {
			retVal=false;
		}
		else {  
			
				if (workerState.state == State.RUNNING) { 
					workerState.runningCheck.statusScriptTimeStamp = System.currentTimeMillis();
					workerState.rState = RunningState.CHECK_STATUS;
					workerState.runningCheck.cmd = pendingStatusCmd;
				}
				else if (workerState.state == State.UNKNOWN) { 
					workerState.unknownCheck.statusScriptTimeStamp = System.currentTimeMillis();
					workerState.unknownCheck.cmd = pendingStatusCmd;
				}			
		}
		return retVal;
	}
	
	/**
	 * Builds the stop spec itself instead of using runScript, so the flag below is applied before
	 * sending. Where the spec is recorded depends on the state at call time: STOP records it in
	 * stopCheck, and any other state (the restart path in RUNNING) in runningCheck, so callers set
	 * the state first.
	 */
	boolean runStopScript() {
		lastStatusExitCode = null;
		boolean retVal=true;
		ProcessSpec cmd = scriptSpec(".lcm" + File.separator + stopScriptFilename, workerState.stopCheck.getStopTimeOutMilliSecond(), null);
		if (cmd == null) {
			retVal =false;
		}
		else {
            // For soft_stop, the stop script is marked to wait forever instead of being bound by
            // its timeout; the mark (and APP_STOP_MODE) is set before the spec is sent.
            cmd.setWaitForever(gracefulShutdown);			
            lcmComponents.getProcessSupervisor().tell(cmd, getSelf());
			if (workerState.state == State.STOP) {
				workerState.stopCheck.stopScriptTimeStamp = System.currentTimeMillis();
				workerState.stopCheck.cmd = cmd;
			}
			else {
				workerState.runningCheck.stopScriptTimeStamp = System.currentTimeMillis();
				workerState.runningCheck.cmd = cmd;
			}
		}
		return retVal;
	}
	/**
	 * Fires after the status wait period and runs the status script only while RUNNING/RUNNING, so
	 * a timer left over from a stop or restart is ignored.
	 */
	void handleStatusTimer() {
		debugLog(this, "handleStatusTimer: " + statusTimer);
		if (workerState.state == State.RUNNING && workerState.rState == RunningState.RUNNING) {
			stopStatusTimer();
			runStatusScript();
		}
	}
	/**
	 * After the restart wait, runs the start script and moves to STARTING; handleRunningState then
	 * treats its result like a first start.
	 */
	void handleRestartTimer() {
		if (workerState.state == State.RUNNING && workerState.rState == RunningState.RESTARTING) {
			runStartScript();
			workerState.rState = RunningState.STARTING;
			stopRestartTimer();
		}
	}
	/**
	 * State is set to STOP before runStopScript, so the spec is recorded in stopCheck and its
	 * result goes to the STOP branch of handleProcessSupervisorResult.
	 */
	void changeStateToStopStoppingState() {
		workerState.sState = StopState.STOPPING;
		workerState.state = State.STOP;
		runStopScript();
	}
	/**
	 * Restart path: the worker stays RUNNING with STOPPING, so the stop result reaches
	 * handleRunningState, which schedules the restart.
	 */
	void changeStateToRunningStoppingState() {
		workerState.state = State.RUNNING;
		workerState.rState = RunningState.STOPPING;
		runStopScript();
	}
	void changeStateToStopStoppedStateAndNotifySupervisor(String resp) {
		changeStateToStopStoppedState();
		sendResponseToApplicationSupervisorStopCommand(resp);
	}
	
	void changeStateToStopStoppedState() {
		workerState.state = State.STOP;
		workerState.sState = StopState.STOPPED;
	}
	
	void processPendingStopCommand() {
		processPendingStopCommand(/* shouldRunStopScript= */false);
	}
	
	/**
	 * Finishes a pending stop either by running the stop script or by going straight to STOPPED
	 * and answering OK.
	 */
	void processPendingStopCommand(boolean shouldRunStopScript) {
		LoggerUtil.infoLog(this, LcmMsg.PENDING_STOP, shouldRunStopScript);
		if (shouldRunStopScript) {
			changeStateToStopStoppingState();
		}
		else {
			changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
		}
	}
	
	/**
	 * Delay before the first status check after a successful start. It is the status script's wait
	 * period, or the 150000 ms fallback; the 60000 ms default applies only if the tracker or
	 * checklist is null.
	 */
	long STARTING_TO_RUNNING_CHECK_INTERVAL_DEFAULT_MILLI=60000L;
	long getStartingToRunningCheckIntervalMilliSecond() {
		return (workerState !=null && workerState.runningCheck !=null) ?  workerState.runningCheck.getStatusWaitPeriodMilliSecond() : STARTING_TO_RUNNING_CHECK_INTERVAL_DEFAULT_MILLI;
	}
	/**
	 * Handles script results while RUNNING. The result must belong to runningCheck.cmd, compared
	 * by reference, or the worker goes to ERROR. The sub-state then decides: STARTING handles the
	 * start script, CHECK_STATUS the status script, and STOPPING the stop script of a restart
	 * cycle. In each case, a stop command received meanwhile takes precedence.
	 */
	void handleRunningState(ProcessResult cmdResult) {
		ProcessResult.ProcessResultEnum status = cmdResult.getStatus();

		if (workerState.runningCheck.cmd != cmdResult.getOrigCommand()) {
			errorLog(this, LcmMsg.UNEXPECTED_EXECUTION_RESULT, cmdResult.getOrigCommand(), workerState.runningCheck.cmd);
			infoLog(this, LcmMsg.TRANSITION_TO_ERROR, workerState.getState());
			
			workerState.state = State.ERROR;
		    notify_state_change(State.ERROR, null, ERROR_CODES.INTERNAL_RUNNING);
		    if (workerState.stopCheck.isReceivedSupervisorStopCommand) {  
		    	sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
		    }
			
			return;
		}
		// Cleared once matched; each branch below records the next spec when it starts another
		// script.
		workerState.runningCheck.cmd = null;
		if (workerState.rState == RunningState.STARTING) {
			if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
				changeStateToStopStoppingState(); 
				return;
			} //since starting script is asynchronous.
			
			if (status == ProcessResult.ProcessResultEnum.EXITED_OK) {
				workerState.rState = RunningState.RUNNING;
				notify_state_change(State.RUNNING);
				startStatusTimer(this.getStartingToRunningCheckIntervalMilliSecond());
			}
			else if (status == ProcessResult.ProcessResultEnum.EXITED_NONZERO ||
					 status == ProcessResult.ProcessResultEnum.TIMEOUT        ||    	
					 status == ProcessResult.ProcessResultEnum.FAILURE) {
				 // A failed start with restart budget left runs the stop script while still
				 // RUNNING, so its result returns here in STOPPING; on success it counts a restart
				 // and schedules the start again. Without budget, the app is stopped and ends in
				 // ERROR with the start-failure code.
				 if (workerState.runningCheck.canRestart()) {     
					//start script failed, stop first
					runStopScript();
					workerState.rState = RunningState.STOPPING;
				}
				else {
					changeStateToStopStoppingState();
					workerState.stopCheck.isTransitionToErrorStateAfterStopScriptCompletes = true;
					workerState.stopCheck.stopErrorCode = ERROR_CODES.START_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED;
				} 
			}
		}
		else if (workerState.rState == RunningState.CHECK_STATUS) {
			if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
				changeStateToStopStoppingState();  
				return;
			}
		
			// Order matters because the categories overlap. Running or running-with-substate is
			// tested first, then exit code 1, then a tolerated timeout, and everything else counts
			// as a failure.
			ScriptResultInterpreter interpreter = getScriptInterpreter(cmdResult);
			debugLog(_logger, String.format("handleRunningState: cmdResult: %s isProcessCompletedOK() %b isProcessRunningOK():%b isProcessRunningOkWithSubState() %b",  
					cmdResult.getReturnCode(),
					interpreter.isProcessCompletedOk(), 
					interpreter.isProcessRunningOk(),
					interpreter.isProcessRunningOkWithSubState()));
			if (  interpreter.isProcessRunningOk() || 
				  interpreter.isProcessRunningOkWithSubState()  
				) 
			{
				workerState.rState = RunningState.RUNNING; 
				workerState.runningCheck.statusReTryCnt = 0;
				// The sub-state is the exit code as text, e.g. "7" for code 7. An event is sent
				// only when it differs from the last one, so repeated identical checks send
				// nothing.
				String subState = "" + cmdResult.getReturnCode();
				if (!StringUtils.equalsIgnoreCase(workerState.runningCheck.subState,subState)) {
					workerState.runningCheck.subState = subState;
					notify_state_change(State.RUNNING, RunningState.RUNNING, subState);
				}
				startStatusTimer(workerState.runningCheck.getStatusWaitPeriodMilliSecond());
			}
			else if (interpreter.isProcessCompletedOk()) {
				// Exit code 1 means the app has finished by itself, so the worker stops it and,
				// with no error flag set, ends in STOPPED.
				changeStateToStopStoppingState();
			} 
			else if(interpreter.processTimedOut() && workerState.runningCheck.statusReTryCnt < maxStatusTimeoutErrorAttempts) {	
			    // With maxStatusTimeoutErrorAttempts = 2, the first two consecutive timeouts only
			    // reschedule (count 1, then 2), and the third falls to the failure branch. A
			    // successful check resets the count, and with the default of 0 the first timeout
			    // is a failure.
			    workerState.runningCheck.statusReTryCnt++;
			    _logger.warn("Status script for " + currentApplication.getQualifiedName() + " has timed out " + workerState.runningCheck.statusReTryCnt + " times.");
			    _logger.warn("Re-attempt status check in [" + workerState.runningCheck.getStatusWaitPeriodMilliSecond() + "]");
			    workerState.rState = RunningState.RUNNING;
				startStatusTimer(workerState.runningCheck.getStatusWaitPeriodMilliSecond());
			}
			else {
				errorLog(this, LcmMsg.STATUS_RC, status);
				// With restart budget left, the app is stopped while staying RUNNING and
				// RESTARTING is reported, and the stop result then schedules the start. Otherwise
				// the app is stopped and ends in ERROR with the status-failure code.
				if (workerState.runningCheck.canRestart()) {
					infoLog(this, LcmMsg.RESTART_APP);
					this.changeStateToRunningStoppingState();
					this.notify_state_change(State.RUNNING, RunningState.RESTARTING);
				}
				else {
					changeStateToStopStoppingState();
					workerState.stopCheck.isTransitionToErrorStateAfterStopScriptCompletes = true;
					workerState.stopCheck.stopErrorCode = ERROR_CODES.STATUS_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED;
					errorLog(this, LcmMsg.TOO_MANY_RESTARTS, workerState.runningCheck.restartCnt, workerState.runningCheck.getMaxAttempts());
					infoLog(this, LcmMsg.TRANSITION_TO_ERROR, workerState.getState());
				}
			}	
		}
		else if (workerState.rState == RunningState.STOPPING) {
			if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
				if (status == ProcessResult.ProcessResultEnum.EXITED_OK) {
					notify_state_change(State.STOP);
					changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
				}
				else {
					workerState.state = State.ERROR;
					sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
					errorLog(this, LcmMsg.SCRIPT_EXEC_FAIL,"","",cmdResult);
					notify_state_change(State.ERROR, null, ERROR_CODES.STOP_SCRIPT_FAILURE_WHEN_SHUTDOWN);
				}
				return;
			}
			// Restart cycle: a successful stop increments restartCnt, clears the sub-state so the
			// next status result is reported again, and waits the restart period before
			// handleRestartTimer runs start. Nothing in this class resets restartCnt, so the
			// budget covers the worker's lifetime.
			if (status == ProcessResult.ProcessResultEnum.EXITED_OK) {
				workerState.runningCheck.restartCnt++;
				workerState.rState = RunningState.RESTARTING;
				workerState.runningCheck.subState=null;
				startRestartTimer(workerState.runningCheck.getWaitPeriodMilliSecond());
			}
			else {
				workerState.state =State.ERROR;
				errorLog(this, LcmMsg.SCRIPT_EXEC_FAIL, "","",cmdResult);
				notify_state_change(State.ERROR, null, ERROR_CODES.STOP_SCRIPT_FAILURE_WHEN_RESTART);
			}
		}
	}
	
	/*   This is the main function which receives notifications from ProcessSupervisor
	 *   about result of commands 
	 */
	void handleProcessSupervisorResult(ProcessResult cmdResult) {
		// Entry point for each script result. The status exit code is captured first, in any
		// state, so the next status run receives it; the result is then routed by the top-level
		// state.
		debugLog(this, "Received Execution Result:" + toString(cmdResult));
		if (pendingStatusCmd == cmdResult.getOrigCommand()) {
			switch(cmdResult.getStatus()) {
			case EXITED_NONZERO:
			case EXITED_OK:
				lastStatusExitCode = cmdResult.getReturnCode();
				break;
			default:
				lastStatusExitCode = null;
				break;
			}
			pendingStatusCmd = null;
		}
		ProcessResult.ProcessResultEnum status = cmdResult.getStatus();
		//based on the current state, the status and the return code below code decides what to do next
		if (workerState.state == State.DEPLOYMENT) {
			// running deployment
			if (workerState.deployCheck.cmd != cmdResult.getOrigCommand()) {
				// A result for any spec other than the recorded deploy spec drives the worker to
				// ERROR and fails a pending stop.
				errorLog(this, LcmMsg.UNEXPECTED_EXECUTION_RESULT, cmdResult.getOrigCommand(), workerState.deployCheck.cmd);
				workerState.state = State.ERROR;
			    notify_state_change(State.ERROR, null, ERROR_CODES.INTERNAL_DEPLOYING);
			    if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
			    	sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
			    }
				return;
			}
						
			// A stop arrived during the deploy script. Whatever its outcome, the worker reports
			// STOP and answers OK without running the stop script or marking the deployment.
			if (workerState.stopCheck.isReceivedSupervisorStopCommand) { 
				notify_state_change(State.STOP); 
				changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
				return;
			}
			
			workerState.deployCheck.cmd =null;// reset cmd; deploy script completed.
			if (status == ProcessResult.ProcessResultEnum.EXITED_OK) {
			    // The marker is written before starting, so a later start command finds it and
			    // goes through the status check instead of redeploying; failing to write it is an
			    // error.
			    boolean markDeploymentRetVal=markAsDeployedApplication(currentApplication); 
			    if (!markDeploymentRetVal) {    
			    	errorLog(this, LcmMsg.CREATE_DIR_FAIL, ApplicationWorker.SUCCESSFUL_DEPLOYMENT_MARKER_DIRECTORY);
			    	infoLog(this, LcmMsg.TRANSITION_TO_ERROR, workerState.getState());
			    	debugLog(this, "markAsDeployedApplication returned false");
					workerState.state = State.ERROR;
					notify_state_change(State.ERROR, null, ERROR_CODES.CAN_NOT_MARK_DEPLOYED_APP_AS_DEPLOYED);
					return;
				}
			    this.workerState.state = State.RUNNING;
			    this.workerState.rState= RunningState.STARTING;
			    runStartScript(); 
			} 		
			else if (   status == ProcessResult.ProcessResultEnum.TIMEOUT
					 || status == ProcessResult.ProcessResultEnum.EXITED_NONZERO
					 || status == ProcessResult.ProcessResultEnum.FAILURE	) {
				errorLog(this, LcmMsg.SCRIPT_EXEC_FAIL, "Deploy",deployScriptFilename, cmdResult);
				this.workerState.state = State.ERROR;
				notify_state_change(State.ERROR, null, ERROR_CODES.DEPLOY_SCRIPT_FAILURE);
			}	
		}
		else if (workerState.state == State.RUNNING) {
			handleRunningState(cmdResult);
		}
		else if (workerState.state == State.STOP) {
			// Results in STOP must match the stop spec. A successful stop ends in STOPPED with an
			// OK response when a stop command is pending. It ends in ERROR with the stored code
			// when restarts ran out, and in plain STOPPED otherwise, e.g. after a status exit code
			// of 1. Any other outcome is ERROR.
			if (workerState.stopCheck.cmd != cmdResult.getOrigCommand()) {
				errorLog(this, LcmMsg.UNEXPECTED_EXECUTION_RESULT, cmdResult.getOrigCommand(), workerState.stopCheck.cmd);
				workerState.state = State.ERROR;
			    notify_state_change(State.ERROR, null, ERROR_CODES.INTERNAL_STOP);
			    if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
			    	sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
			    }
				return;
			}
			workerState.stopCheck.cmd = null;
			if (status == ProcessResult.ProcessResultEnum.EXITED_OK) {
				if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
					notify_state_change(State.STOP);
					changeStateToStopStoppedStateAndNotifySupervisor(STOP_RESPONSE_OK);
				}
				else if (workerState.stopCheck.isTransitionToErrorStateAfterStopScriptCompletes) {
					String code = workerState.stopCheck.stopErrorCode;
					code= (code ==null) ? ERROR_CODES.STATUS_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED : code;
					workerState.state = State.ERROR;
					errorLog(this, LcmMsg.SCRIPT_EXEC_FAIL,"","",cmdResult);
					notify_state_change(State.ERROR,null,code);
				}
				else {
					changeStateToStopStoppedState();
					notify_state_change(State.STOP);
				}
			}			
			else {
				errorLog(this, LcmMsg.SCRIPT_EXEC_FAIL, "Stop",stopScriptFilename, cmdResult);
				workerState.state = State.ERROR;
				notify_state_change(State.ERROR, null, ERROR_CODES.STOP_SCRIPT_FAILURE_WHEN_SHUTDOWN);
				if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
					sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
				}
			}
		}
		else if (workerState.state == State.UNKNOWN) {
			handleUnknownState(cmdResult);
		}
	}
	
	/**
	 * Decides the real state after a start found an existing deployment. A clean status exit
	 * resumes RUNNING with periodic checks, and exit code 1 stops the app. Other failures restart
	 * it through RUNNING/STOPPING, or without budget stop it and end in ERROR. Exit codes 2 to 100
	 * are not tested as running here, so they fall into the failure branch.
	 */
	void handleUnknownState(ProcessResult cmdResult) {
		if (workerState.unknownCheck.cmd != cmdResult.getOrigCommand()) {
			errorLog(this, LcmMsg.UNEXPECTED_EXECUTION_RESULT, cmdResult.getOrigCommand(), workerState.unknownCheck.cmd);
			workerState.state = State.ERROR;
		    notify_state_change(State.ERROR, null, ERROR_CODES.INTERNAL_UNKNOWN);
		    if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
				sendResponseToApplicationSupervisorStopCommand(STOP_FAILED);
			}
			return;
		}

		// pending stop processing..
    	ScriptResultInterpreter interpreter = getScriptInterpreter(cmdResult);
		// A pending stop runs the stop script regardless of the status result; that result is then
		// handled in the STOP branch.
		if (workerState.stopCheck.isReceivedSupervisorStopCommand) {
			changeStateToStopStoppingState();
			return;
		}
		if (interpreter.isProcessRunningOk()) {
			workerState.state = State.RUNNING;
			workerState.rState = RunningState.RUNNING;
			workerState.runningCheck.subState=String.valueOf(cmdResult.getReturnCode());
			startStatusTimer(workerState.runningCheck.getStatusWaitPeriodMilliSecond());
			notify_state_change(State.RUNNING, RunningState.RUNNING,"" + cmdResult.getReturnCode());
		}
		else if (interpreter.isProcessCompletedOk()) {
			changeStateToStopStoppingState();
		}
		else if (interpreter.isProcessFailedToCompleteAsExpected()) {
			 if (workerState.runningCheck.canRestart()) {
				changeStateToRunningStoppingState();
			}
			else {
				workerState.stopCheck.isTransitionToErrorStateAfterStopScriptCompletes = true;
				workerState.stopCheck.stopErrorCode = ERROR_CODES.UNKNOWN_STATE_STATUS_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED;
				changeStateToStopStoppingState();
			} 
		}
	}
	
	/**
	 * Multi-line diagnostic text for logs: the result's hash, status, return code and start error,
	 * followed by the command.
	 */
	static String toString(ProcessResult cmdResult) {
		if (cmdResult ==  null) {
			return "[ ProcessSupervisor.ProcessResult  cmdResult: null ]";
		}
		String origCommand = toString(cmdResult.getOrigCommand());
		return cmdResult.hashCode() + " status:" +  (cmdResult.getStatus() != null ? cmdResult.getStatus().toString() : "null") + "" + " returnCode:" + cmdResult.getReturnCode() + " startError:" + cmdResult.getStartError() +  " \n" + origCommand;
	}
	
	/**
	 * Joins the command and its arguments with spaces and appends the working directory and
	 * timeout; a null spec gives a fixed placeholder.
	 */
	static String toString(ProcessSpec cmd) {
		if (cmd == null) {
			return "[ProcessSupervisor.ProcessSpec  cmd: null ]";
		}
		String cmdS = "[ProcessSupervisor.ProcessSpec cmd: ]";
		for (String s : cmd.getCommandAndArgs()) {
			cmdS += " " + s;
		}
		
		String absPath = cmd != null ? 
		                    (cmd.getStartDir() != null ? 
						       (cmd.getStartDir().toAbsolutePath() != null ? 
						    		cmd.getStartDir().toAbsolutePath().toString() : "nULL")
					           : "nuLL")
			            : "nulL";
		return cmdS + " StartDir:" + absPath + " timeoutMilliSeconds:" + cmd.getTimeoutMsec();
	}

	/**
	 * Directory created inside the version directory after a successful deploy script; its
	 * presence makes a later start skip deployment.
	 */
	final static String  SUCCESSFUL_DEPLOYMENT_MARKER_DIRECTORY = ".ares4";
	/**
	 * Response strings sent to the supervisor in ApplicationSupervisorCommandResponse.
	 */
	public final static String STOP_RESPONSE_OK = "STOP_OK";
	public final static String STOP_FAILED = "STOP_FAILED";
	public final static String STOP_OK_PROCESS_FAILED = "STOP_OK_PROCESS_FAILED";
	
	/**
	 * Error codes sent as the sub-state of ERROR events, grouped by the phase that raises them.
	 */
	public static class ERROR_CODES {

		// deployment begins	
		
		//deployment error codes
		public final static String CAN_NOT_CREATE_STANDARD_SUBDIRS = "200";
		public final static String DEPENDENCY_DOWNLOAD_FAILURE = "201";
		public final static String DUPLICATE_DEPENDENCY = "202";
		public final static String MANIFEST_PROCESS_FAILURE = "203";
		public final static String WRAPPER_SCRIPT_CREATION_FAILURE = "204";
		public final static String INTERNAL_DEPLOYING = "205";
		public final static String DEPLOY_SCRIPT_FAILURE = "206";
		public final static String CAN_NOT_MARK_DEPLOYED_APP_AS_DEPLOYED = "207";
		public final static String CERTIFICATE_GENERATION_FAILED = "208";

		
		//deployment end, running begin
		//running error codes
		public final static String START_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED = "300";
		public final static String INTERNAL_RUNNING = "301";
		public final static String STATUS_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED = "302";
		public final static String STOP_SCRIPT_FAILURE_WHEN_RESTART= "303";
		//running end
		
		// stop begin
		//stop error codes
		public final static String INTERNAL_STOP = "400";
		public final static String STOP_SCRIPT_FAILURE_WHEN_SHUTDOWN = "401";
		// stop end
		
		// unknown begin
		//unknown error codes
		public final static String INTERNAL_UNKNOWN = "500";
		public final static String UNKNOWN_STATE_STATUS_SCRIPT_FAILURE_RETRY_LIMIT_EXCEEDED = "501";
		// unknown end
	}
	
	/**
	 * AppContext snapshot built from the application for each lifecycle event. The event sets
	 * state and sub-state before dispatch, and the sub-state defaults to -1.
	 */
	protected static class AppContextImpl implements AppContext {
		public final Application  app;

		AppLifeCycleState appLifeCycleState;
		List<Listener> ports;
		//we reuse - runningSubState
		String subState = "-1";
		private final static Logger logger = LoggerFactory.getLogger(AppContextImpl.class);
		public void setAppLifeCycleState(AppLifeCycleState appLifeCycleState) {
			this.appLifeCycleState = appLifeCycleState;
		}

		@SuppressWarnings("unchecked")
		public AppContextImpl(Application app) {
			super();
			this.app = app;
			ports = (List<Listener>) app.getProperty("ports");
		}
		@Override
		public String getName() {
			return app.getName();
		}
		@Override
		public String getVersion() {
			return app.getVersion();
		}
		
		/**
		 * Returns the minor_version_property value when it is a String; any other non-null type is
		 * logged and null is returned.
		 */
		public String getMinorVersion() {
			Object o = app.getProperty("minor_version_property");
	
			if (o instanceof String) {
				return (String)o;
			}
			else if (o != null) {
				logger.error("Application Minor property is not string, its class is:" + o.getClass());
			}
			return null;
		}

		
		public List<Listener> getListeners() {		
			return ports;
		}
		@Override
		public AppLifeCycleState getState() {
			return appLifeCycleState;
		}
		public String getSubState() {
			return subState;
		}
		
		/**
		 * Collects the entries of the SYSTEM_CFG map inside the application's properties map, with
		 * each value converted to YAML text. If either level is absent or not a Map, the result is
		 * empty.
		 */
		public Properties getProperties() {
			Properties properties = new Properties();
			Object o = app.getProperty("properties");

			if (o instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>) o;
				o = map.get("SYSTEM_CFG");
				if (o instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String,Object> sysProps = (Map<String,Object>) o;
					Iterator <Entry <String, Object>> itr = sysProps.entrySet().iterator();
					while(itr.hasNext()) {
						Entry <String, Object> conf = itr.next();
						//converts the value to yaml according to its type
						properties.put(conf.getKey(), ApplicationYamlUtil.convertAppPropertyToYaml(conf.getValue()));
					}
				}
			}
			return properties;
		}

		public void setSubState(String subState) {
			this.subState = subState;
		}
		
		/**
		 * Listeners are joined with commas, and null fields print as NULL through formatNull.
		 */
		@Override
		public String toString() {
			String listenerStr = null;
			if (ports != null && !ports.isEmpty())	{
				for (Listener l: ports) {
					listenerStr = (listenerStr == null ? "" : listenerStr + ",") + formatNull("{ name=: [%s] host =: [%s] port:= [%d] } ", l.getName(), l.getHost(), l.getPort());
				}
			}
			return formatNull(
			"AppContextImpl={ "
			+ " name: [%s] "
			+ " version: [%s] "
			+ " state: [%s] "
			+ " sub-state: [%s] "
			+ " listeners = [%s] "
			+ "} ",
			getName(),
			getVersion(),
			getState().toString(),
			getSubState(),
			listenerStr);
		}
		
	}
	/**
	 * Lifecycle event wrapping a context; its setters write through to that context.
	 */
	static class AppLifeCycleEventImpl implements AppLifeCycleEvent {
		public final AppContextImpl appContext; 
		
		public AppLifeCycleEventImpl(AppContextImpl context) {
			super();
			appContext=context;
		}
			
		@Override
		public AppContext getContext() {
			return appContext;
		}
		
		void setAppLifeCycleState(AppLifeCycleState st) {
			appContext.setAppLifeCycleState(st);
		}
		void setAppLifeCycleSubState(String subState) {
			appContext.setSubState(subState);
		}
		
		@Override
		public String toString() {
			return String.format("AppLifeCycleEventImpl appContext={ %s }", appContext == null ? "NULL" : appContext.toString());
		}
	}
	
	/**
	 * Builds a fresh context and event for the current application on each call, so events never
	 * share state.
	 */
	AppLifeCycleEventImpl getAppLifeCycleEvent() {
		AppContextImpl appContextImpl = new AppContextImpl(currentApplication);
		AppLifeCycleEventImpl event = new AppLifeCycleEventImpl(appContextImpl);
		return event;
	}
	
	private static String NULL_STRING="NULL";
	
	/**
	 * Replaces null arguments with "NULL" in the caller's array, then formats; formatNull("%s-%s",
	 * "a", null) gives "a-NULL".
	 */
	private static String formatNull(String str, Object...args) {
		for (int i=0; i < args.length; i++) {
			if (args[i] == null) {
			   args[i]=NULL_STRING;
			}
		}
		return String.format(str, args);
	}
	
	void notify_state_change(State state) {
		notify_state_change(state, /*rState=*/null);
	}
	/**
	 * Maps the worker state to a lifecycle state, writes an audit message chosen from the previous
	 * notified state, and dispatches the event. For ERROR, the first argument becomes the
	 * sub-state (the error code), and the audit message names the interrupted phase, e.g.
	 * DEPLOY_ERROR after DEPLOYMENT. For RUNNING, the first argument is the sub-state, or -1 when
	 * absent. lastNotifiedState is updated only at the end, so the branches read the previous
	 * state.
	 */
	void notify_state_change(State state, RunningState rState,  String... arguments) { 
		if (this.getLogger().isDebugEnabled()) {
			LoggerUtil.debugLog(this, formatNull(" State: %s RunningState: %s , Arguments = { %s } ", state, rState , StringUtil.join(Arrays.asList(arguments), " ")));
		}
		
		AppLifeCycleEventImpl event = getAppLifeCycleEvent();
		
		if (state == State.ERROR) {
			event.setAppLifeCycleState(AppLifeCycleState.ERROR);
			if (arguments != null && arguments.length > 0) {
				event.setAppLifeCycleSubState(arguments[0]);
			}
			switch(lastNotifiedState) {
				case DEPLOYMENT:
					infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(),
						LcmMsg.DEPLOY_ERROR.getInfaMessage(currentApplication.getQualifiedName(),
						LoggerUtil.getLastErrorMessage()));
					break;
				case RUNNING:
					infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
					self(),
					LcmMsg.RUN_ERROR.getInfaMessage(currentApplication.getQualifiedName(),
					LoggerUtil.getLastErrorMessage()));
					break;
				case INITIAL:
				case UNKNOWN:
					infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(),
						LcmMsg.INITIAL_ERROR.getInfaMessage(currentApplication.getQualifiedName(),
						LoggerUtil.getLastErrorMessage()));
					break;
				default:
					break;
			}
			
		}
		else if (state == State.DEPLOYMENT) {
			event.setAppLifeCycleState(AppLifeCycleState.DEPLOYING);
		}
		else if (state == State.RUNNING && (rState==null || rState != RunningState.RESTARTING)) {
			String substate="-1";
			event.setAppLifeCycleState(AppLifeCycleState.RUNNING);
			if (arguments != null && arguments.length > 0) {
				substate = arguments[0];
			    event.setAppLifeCycleSubState(arguments[0]);
			}
			infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
					self(),
					LcmMsg.RUNNING_SUBSTATE.getInfaMessage(currentApplication.getQualifiedName(),
					substate ));
		}
		else if (state == State.RUNNING && rState==RunningState.RESTARTING) {
			event.setAppLifeCycleState(AppLifeCycleState.RESTARTING);
			infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
					self(),
					LcmMsg.RUN_RESTART.getInfaMessage(currentApplication.getQualifiedName(),
					LoggerUtil.getLastErrorMessage()));
		}		
		else if (state == State.STOP) {
			// STOP sends a STOPPED event, with the audit message naming the phase that was
			// stopped. For INITIAL and UNKNOWN, no branch sets a lifecycle state.
			event.setAppLifeCycleState(AppLifeCycleState.STOPPED);
			if (lastNotifiedState == State.DEPLOYMENT) {
				infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(),
						LcmMsg.DEPLOY_STOP.getInfaMessage(currentApplication.getQualifiedName()));
		    }
			else if (lastNotifiedState == State.RUNNING) {
				infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(),
						LcmMsg.RUN_STOP.getInfaMessage(currentApplication.getQualifiedName()));
			}
		}
		
		// send notification of state change
		if (this.getLogger().isDebugEnabled()) {
			LoggerUtil.debugLog(this, formatNull(" Dispatching Event: %s", event.toString()));
		}
		// The event goes to the lifecycle dispatch actor with the application name, version and
		// worker state name.
		lcmComponents.getLifeCycleEventsDispatchActor().tell( 
				new DispatchLifecycleEvent( event, currentApplication.getName(), currentApplication.getVersion(), state.toString()),
			    self());
		lastNotifiedState = state;
	}
	
	
    /**
     * Drives deployment from tracker changes and does nothing before beginTrackDeployment. The
     * first call moves INITIAL to DEPLOYMENT, notifies, and starts the tracker. If the tracker is
     * then already DONE (no dependencies) or FAILED (duplicates), handle_deployment runs
     * immediately, because no download or manifest result will arrive later to call it.
     */
    void update_state() {
    	if (tracker == null) {
    		//no effect
    		return;
    	}
    	if (workerState.state == State.INITIAL) {
    		workerState.state = State.DEPLOYMENT;
    		workerState.dState = DeploymentState.DEPLOYING;
    		notify_state_change(State.DEPLOYMENT);
    		WorkTracker();
    		if (tracker.isDone() || tracker.isFailed()) {
    			handle_deployment();
    		}
    	}
    	else if (workerState.state == State.DEPLOYMENT) {
    		handle_deployment();
    	}
    }
}
