/*
 * Command-line plugin that reads restenv.properties, logs in through a UserDelegate, starts one
 * task and can poll its status until the status is final, then exits the JVM with that status's
 * return value. main registers the plugin, parses the arguments after the plugin name and calls
 * run. run calls initRun to copy properties and options into fields, then
 * UserHandler.loginWithRetries, then initTask to pick the Task subclass for the type, then runTask
 * and the polling loop. A Monitor created in run carries the job status from task start to the
 * exit code, and the fields set by initRun reach the task through createTaskArgs.
 */
package com.valmeto.saas.utilities.plugins;

import com.valmeto.saas.RestClient;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.UserDelegate;
import com.valmeto.saas.plugins.RestClientPlugin;
import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;
import com.valmeto.saas.utilities.plugin.util.WaitUtil;
import com.valmeto.saas.utilities.task.FITask;
import com.valmeto.saas.utilities.task.ICRTTask;
import com.valmeto.saas.utilities.task.ICSTask;
import com.valmeto.saas.utilities.task.Monitor;
import com.valmeto.saas.utilities.task.Task;
import com.valmeto.saas.utilities.task.TaskArgs;
import com.valmeto.saas.utilities.task.TaskType;
import com.valmeto.saas.utils.Configuration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RunAJobPlugin extends RestClientPlugin {

	private final static Logger LOG = Logger.getLogger(RunAJobPlugin.class);

	/**
	 * Raw strings from restenv.properties, filled by getProperties; initRun reads RETRYCOUNT and
	 * the proxy values afterwards.
	 */
	private String ACTIVITYMONITORWAIT = null;
	private String TOTALWAIT = null;
	private String PROXYHOST = null;
	private String PROXYPORT = null;
	private String RETRYCOUNT = null;

	/**
	 * Sleep lengths passed to WaitUtil.waitForTime: taskRunTime (from TOTALWAIT) between
	 * successful polls, waitTime (from ACTIVITYMONITORWAIT) after a failed poll or login.
	 */
	private long taskRunTime = 0;
	private long waitTime = 0;
	private boolean waitFlag = true;
	/**
	 * initRun sets this to RETRYCOUNT or 3 before any use; it bounds both login attempts and
	 * polling rounds.
	 */
	private int retryCount = 6;

	/**
	 * Task identity and parameter settings copied from the command line by initRun and handed to
	 * the task through createTaskArgs; frsId is set from -fi and then from -guid, so -guid wins
	 * when both are given.
	 */
	private String taskId = null,frsId, taskName = null, taskType = null, folderPath, taskUrl, parameterFile, parameterDir;
	/**
	 * Time of the last login or session refresh, passed to WaitUtil.handleSessionTimeOut on each
	 * poll.
	 */
	private long lastSessionTime;
	private Task task;

	private String parameterSetUniqueName;

	public RunAJobPlugin() {

	}

	@Override
	public Options getOptions() {
		Options options = new Options();
		// Copies the base options except flsaas and ma, so those two are not offered by this
		// plugin.
		ArrayList<Option> baseOptions = new ArrayList<>(super.getOptions().getOptions());
		for (Option opt : baseOptions) {
			if ("flsaas".equals(opt.getOpt()) || "ma".equals(opt.getOpt())) {

			} else {
				options.addOption(opt);
			}
		}

		options.addOption("i", "taskId", true, "Id of task");
		options.addOption("n", "taskName", true, "Name of task");
		options.addOption("t", "taskType", true,
				"Type of task, for example AVS, DMASK, DQA, DRS, DSS, MTT, PCS, Workflow, DNB_WORKFLOW or MI_TASK");
		options.addOption("w", "waitFlag", true, "True or False for waiting flag");
		options.addOption("fp", "folderPath", true,
				"Project and folder path for the object. If not specified uses Default Project and Folder");
		options.addOption("fi", "frsId", true, "Deprecated. use -guid or --guid option instead.");
		options.addOption("guid", "guid", true, "GUID of task");
		options.addOption("un", "taskflowUniqueName", true, "Unique name of taskflow. (Supported for TASKFLOW only).");
		options.addOption("pf", "parameterFile", true, "Parameter file for mapping task.");
		options.addOption("pd", "parameterDir", true,
				"Parameter file directory. Default is: <SecureAgentInstallDir>/apps/Data_Integration_Server/data/userparameters");
		options.addOption("pun", "parameterSetUniqueName", true, "Unique name of parameter set");
		return options;
	}

	@Override
	public void run(CommandLine cmd) throws Exception {
		super.run(cmd);

		boolean loginSuccessFlag = false;
		// initRun returns false only when no task type was given, and the process then exits with
		// code 1 before any login.
		boolean success = initRun(cmd);
		if (!success) {
			System.exit(1);
		}
		// SDK Delegate that is used for all API calls.
		UserDelegate userDelegate = createDelegate(UserDelegate.class);

		// The same retryCount and waitTime drive login retries, and the handler is also passed to
		// WaitUtil during polling.
		UserHandler userHandler = new UserHandler(userDelegate, retryCount, waitTime);
		
		Monitor monitor = new Monitor();
		try {
			Configuration config = getConfiguration();

			// Returns true, returns false when retryCount is zero or less, or throws after
			// retryCount failed attempts; on a throw the catches below run, loginSuccessFlag stays
			// false and logout is skipped.
			loginSuccessFlag = userHandler.loginWithRetries(config);

			lastSessionTime = System.currentTimeMillis();

			if (loginSuccessFlag) {

				initTask(taskType, monitor, config, getContext());

				// The task is started only when init left the monitor at START.
				if (monitor.getStatus() == JobCompletionStatus.START) {
					task.runTask();
				}

				if (monitor.getStatus() == JobCompletionStatus.ERROR) {
					// An error status also clears waitFlag, so the polling below is skipped.
					handleRunJobError(monitor);
				}

				// With waiting on, a non-final status is polled; with waiting off, it becomes
				// NOWAIT so the exit code shows the job was not followed.
				if (waitFlag) {
					if (!monitor.getStatus().isFinal()) {
						waitForActivityMonitor(userHandler, config);
					}
				} else if (!monitor.getStatus().isFinal()) {
					monitor.setStatus(JobCompletionStatus.NOWAIT);
				}
			}

		} catch (MalformedURLException e) {
			handleExceptionLogging(e);
		} catch (IOException e) {
			handleExceptionLogging(e);
		} catch (Exception e) {
			// Any exception is only logged; the process still logs out if logged in and exits with
			// the monitor's current status.
			handleExceptionLogging(e);
		}

		// log out of Informatica Cloud
		if (loginSuccessFlag) {
			userHandler.logout();
		}

		JobCompletionStatus runStatus = monitor.getStatus();
		LOG.debug("Task run completed with status: " + runStatus.getStatus());
		LOG.info("Main returning: " + runStatus.getReturnValue());
		// The exit code is the return value of the status held by the monitor created in this
		// method.
		System.exit(runStatus.getReturnValue());

	}

	/**
	 * Polls task.updateRunStatus until the status is final or retryCount+1 rounds have passed: the
	 * attempts check runs after each round and before the increment, so with retryCount 3 rounds
	 * run at attempts 0, 1, 2 and 3. A successful non-final poll sleeps taskRunTime and refreshes
	 * the session; a failed poll sleeps waitTime, is logged and still counts as a round.
	 */
	private void waitForActivityMonitor(UserHandler userHandler, Configuration config) {
		boolean isTaskDone = false;
		// Wait for future task status until task completes
		int attempts = 0;
		Monitor monitor=null;
		while (!isTaskDone) {
			try {
				 monitor = task.updateRunStatus();
				isTaskDone = monitor.getStatus().isFinal();
				if (isTaskDone) {
					break;
				}
				WaitUtil.waitForTime(taskRunTime);

				WaitUtil.handleSessionTimeOut(userHandler, config, lastSessionTime);
				// Reset after each refresh so the next timeout check measures from this poll.
				lastSessionTime = System.currentTimeMillis();
			} catch (Exception e) {
				WaitUtil.waitForTime(waitTime);
				handleExceptionLogging(e);
			}

			if (attempts >= retryCount) {
				LOG.debug("Exited when task was done from activity monitor -> " + isTaskDone + " with " + attempts
						+ " attempts");
				break;
			}

			attempts++;
		}

		// monitor stays null only if every updateRunStatus call threw.
		if (null != monitor) {
			LOG.info(new Date() + " Task " + monitor.getTaskId() + " with run Id " + monitor.getTaskRunId()
					+ " exited from activity monitor");
		}

	}

	/**
	 * Logs the monitor's error text, or a generic message when that text is empty, and turns off
	 * waiting so run does not poll a failed job.
	 */
	private void handleRunJobError(Monitor monitor) {
		if (monitor.getStatus() == JobCompletionStatus.ERROR) {
			String errMsg = "Running task encountered error. Please check the status on Informatica Cloud UI";
			errMsg = StringUtils.isEmpty(monitor.getError()) ? errMsg : monitor.getError();

			LOG.error(errMsg);
			waitFlag = false;
		}
	}

	/**
	 * Loads properties, applies retry and proxy settings, then fills the task fields from
	 * positional arguments and options; returns false only when no task type is known.
	 */
	private boolean initRun(CommandLine cmd) {
		LOG.debug("Version  053020");
		LOG.debug("Start run");

		getProperties();

		if (RETRYCOUNT != null && RETRYCOUNT.length() > 0) {
			retryCount = Integer.parseInt(RETRYCOUNT);
		} else {
			retryCount = 3;
		}

		LOG.debug("Wait time between monitoring attempts is (ms): " + ACTIVITYMONITORWAIT);

		if (PROXYHOST != null && PROXYHOST.length() > 0) {
			LOG.debug("Proxy settings: " + PROXYHOST + ", " + PROXYPORT);
			LOG.debug("Proxy settings: " + PROXYHOST + ", " + PROXYPORT);
			// Sets JVM-wide system properties, so HTTPS connections that honour https.proxyHost
			// and https.proxyPort use the proxy for the rest of the process.
			System.getProperties().put("https.proxyHost", PROXYHOST);
			System.getProperties().put("https.proxyPort", PROXYPORT);
		} else {
			LOG.debug("No proxy settings provided.");
		}

		// Positional arguments are used only when none of -i, -fi, -guid or -n is given and there
		// are at least two: two mean name and type, e.g. "Load1 DSS"; three or more mean id, name
		// and type, and any extras are ignored.
		if (!cmd.hasOption("i") && !cmd.hasOption("fi") && !cmd.hasOption("guid") && !cmd.hasOption("n")
				&& cmd.getArgs().length > 1) {
			if (cmd.getArgs().length == 2) {

				taskName = cmd.getArgs()[0];
				taskType = cmd.getArgs()[1];
			} else {

				taskId = cmd.getArgs()[0];
				taskName = cmd.getArgs()[1];
				taskType = cmd.getArgs()[2];
			}
		}

		// Named options are applied after the positionals, so for example -t replaces a positional
		// type.
		if (cmd.hasOption("i")) {
			taskId = cmd.getOptionValue("i");

		}
		if (cmd.hasOption("n")) {
			taskName = cmd.getOptionValue("n");

		}
		if (cmd.hasOption("t")) {
			taskType = cmd.getOptionValue("t");

		}
		if (cmd.hasOption("d")) {
			Logger.getRootLogger().setLevel(Level.DEBUG);
		}

		if (cmd.hasOption("w")) {
			try {
				// Any value other than a case-insensitive "true" yields false.
				waitFlag = Boolean.parseBoolean(cmd.getOptionValue("w"));

			} catch (Exception e) {
				LOG.error("unable to parse the value:" + cmd.getOptionValue("w"));

			}
		}
		if (cmd.hasOption("fp")) {
			this.folderPath = cmd.getOptionValue("fp");
		}
		if (cmd.hasOption("fi")) {
			this.frsId = cmd.getOptionValue("fi");
		}
		if (cmd.hasOption("guid")) {
			this.frsId = cmd.getOptionValue("guid");
		}
		if (cmd.hasOption("un")) {
			this.taskUrl = cmd.getOptionValue("un");
		}

		if (cmd.hasOption("pf")) {
			this.parameterFile = cmd.getOptionValue("pf");
		}

		if (cmd.hasOption("pd")) {
			this.parameterDir = cmd.getOptionValue("pd");
		}
		if (cmd.hasOption("pun")) {
			this.parameterSetUniqueName = cmd.getOptionValue("pun");
		}

		if (taskType == null) {
			LOG.error("Please specify taskType");
			return false;
		}

		return true;
	}

	/**
	 * Chooses ICRTTask for TASKFLOW, FITask for MI_TASK and ICSTask for every other type
	 * (case-insensitive), then initialises it with the collected arguments and the shared monitor;
	 * a failed init exits with code 1, so the method only returns true.
	 */
	@SuppressWarnings("unchecked")
	private boolean initTask(String taskType, Monitor monitor, Configuration config, UserContext context)
			throws Exception {

		if (TaskType.TASKFLOW.name().equalsIgnoreCase(taskType)) {
			task = new ICRTTask(config, context);
		} else if (TaskType.MI_TASK.name().equalsIgnoreCase(taskType)) {
			task = new FITask(config, context);
		} else {
			task = new ICSTask(config, context);
		}

		boolean success = task.init(createTaskArgs(), monitor);

		if (!success) {
			System.exit(1);
		}
		return true;
	}

	private TaskArgs createTaskArgs() {
		TaskArgs args = new TaskArgs();
		args.setFolderPath(this.folderPath);
		args.setFrsId(this.frsId);
		args.setTaskId(this.taskId);
		args.setTaskName(this.taskName);
		args.setTaskType(this.taskType);
		args.setTaskUrl(this.taskUrl);
		args.setParameterFile(this.parameterFile);
		args.setParameterDir(this.parameterDir);
		args.setParameterSetUniqueName(parameterSetUniqueName);
		return args;
	}

	/**
	 * Reads restenv.properties from the working directory into the settings fields; a missing file
	 * exits the process with the EXCEPTION return value, while a missing log4j.properties only
	 * prints a warning.
	 */
	private void getProperties() {
		Properties props = new Properties();

		String restEnvFileName = "restenv.properties";
		String log4JFileName = "log4j.properties";

		InputStream propStream = null;
		try {

			boolean isLog4jConfigured = true;
			// Since Java utilities use log4j, it looks for log4j config file
			if (Files.notExists(Paths.get(log4JFileName))) {
				isLog4jConfigured = false;
				System.out.println(
						"WARN : Please create log4j.properties file using log4j_default.properties file as sample");

			}

			if (Files.notExists(Paths.get(restEnvFileName))) {
				String message = "Please create restenv.properties file with proper values using restenv_default.properties file";
				LOG.error(message);

				// Echoed to stdout so the message is visible even without a log4j configuration.
				if (!isLog4jConfigured) {
					System.out.println("ERROR: " + message);
				}
				System.exit(JobCompletionStatus.EXCEPTION.getReturnValue());
			}

			propStream = new FileInputStream(restEnvFileName);

			if (propStream != null) {
				props.load(propStream);
				ACTIVITYMONITORWAIT = props.getProperty("ACTIVITYMONITORWAIT");
				TOTALWAIT = props.getProperty("TOTALWAIT");
				PROXYHOST = props.getProperty("PROXYHOST");
				PROXYPORT = props.getProperty("PROXYPORT");
				RETRYCOUNT = props.getProperty("RETRYCOUNT");
				// Both values must parse as int; otherwise a NumberFormatException propagates out
				// of getProperties.
				waitTime = Integer.parseInt(ACTIVITYMONITORWAIT);
				taskRunTime = Integer.parseInt(TOTALWAIT);
			}
		} catch (FileNotFoundException e) {

			handleExceptionLogging(e);
		} catch (IOException e) {

			handleExceptionLogging(e);
		} finally {
			if (propStream != null) {
				try {
					propStream.close();
				} catch (IOException e) {
					handleExceptionLogging(e);
				}
			}
		}
	}

	/**
	 * Logs the message at error level and the full stack trace only at debug level.
	 */
	private void handleExceptionLogging(Exception e) {
		LOG.error(e.getLocalizedMessage());
		LOG.debug(e.getLocalizedMessage(), e);
	}

	/**
	 * With no arguments it lists plugins, with only a plugin name it prints that plugin's usage,
	 * and otherwise it parses the remaining arguments for that plugin.
	 */
	public static void main(String args[]) throws Exception {

		RestClient application = new RestClient();
		application.registerPlugin("runAJobCli", new RunAJobPlugin());
		if (args.length < 1) {
			System.out.println("Installed plug-ins:");
			for (String pluginName : application.getPluginNames()) {
				System.out.println(pluginName);
			}
			return;
		}

		String pluginName = args[0];
		RestClientPlugin plugin = application.getPlugin(pluginName);
		if (plugin == null) {
			System.err.println("Unsupported plug-in: '" + pluginName + "'");
			return;
		}
		Options options = plugin.getOptions();
		if (args.length == 1) {
			PrintWriter writer = new PrintWriter(System.out);
			HelpFormatter usageFormatter = new HelpFormatter();
			usageFormatter.printHelp(pluginName, "", options, "", true);
			writer.flush();
			return;

		}

		// Loads restenv.properties again as the REST configuration; with encryption on, the
		// password is decrypted and the flag cleared to mark it as plain text.
		Configuration configuration = RestClient.loadConfig("restenv.properties");

		if (configuration.isUseEncryption()) {
			try {
				configuration.setPassword(new EncryptTextPlugin().decrypt(configuration.getPassword()));
				configuration.setUseEncryption(false);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				LOG.error(e.getMessage());
				return;
			}
		}

		plugin.setConfiguration(configuration);

		try {
			CommandLineParser parser = new GnuParser();
			CommandLine cmd = parser.parse(options, Arrays.copyOfRange(args, 1, args.length));

			plugin.run(cmd);

		} catch (Exception ex) {
			// Exceptions from parsing or from run are printed to stderr; a run that gets past
			// initRun ends with its own System.exit.
			System.err.println(ex.getMessage());
		}

	}

}
