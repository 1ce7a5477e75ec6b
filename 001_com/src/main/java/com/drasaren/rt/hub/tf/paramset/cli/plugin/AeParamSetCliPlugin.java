/*
 * Runs one param set action (upload, download, list or delete) from the command line and ends the
 * process with an exit code. run first lets the base class apply the shared options. initRun then
 * sets proxy properties, copies options into fields, reads the upload file and validates, and any
 * failure there exits with 1. After a login with retries, the fields are packed into AeTaskArgs
 * for AeParamSetTask, and its AeMonitor status decides whether the task runs and supplies the exit
 * code. Logout happens only after a successful login.
 */
package com.drasaren.rt.hub.tf.paramset.cli.plugin;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.delegate.AeUserDelegate;
import com.drasaren.rt.hub.tf.paramset.cli.task.AeMonitor;
import com.drasaren.rt.hub.tf.paramset.cli.task.AeParamSetTask;
import com.drasaren.rt.hub.tf.paramset.cli.task.AeTaskArgs;
import com.drasaren.rt.hub.tf.paramset.cli.task.IAeTask;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserHandler;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeActionCompletionStatus;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * CLI plugin class for the ParamSet management task.
 */
public class AeParamSetCliPlugin extends AeBaseCliPlugin {
	private static final Logger sLogger = Logger.getLogger(AeParamSetCliPlugin.class);
	/**
	 * Also the cap: any requested page size above this falls back to it.
	 */
	private static final int DEFAULT_PAGE_SIZE = 50;
	private static final int DEFAULT_PAGE_NUMBER = 1;
	private static final String UTF_8 = "UTF-8";
	private static final String PROXY_HOST = "https.proxyHost";
	private static final String PROXY_PORT = "https.proxyPort";
	
	
	/**
	 * Action values = [upload|delete|download|list]
	 */
	private String mAction;
	
	/**
	 * Page number
	 */
	private int mPage = DEFAULT_PAGE_NUMBER;
	
	/**
	 * Page size
	 */
	private int mPageSize = DEFAULT_PAGE_SIZE; 
	
	
	/**
	 * The name of the parameter file
	 */
	private String mParameterFileName;
	
	/**
	 * The directory of the parameter file
	 */
	private String mParameterDir;
	
	
	/**
	 * The base task interface
	 * 
	 * @see com.drasaren.rt.hub.tf.paramset.cli.task.AeParamSetTask
	 */
	private IAeTask mTask;


	/**
	 * Shadows the base class field; because the getter and setter below are overridden, super.run
	 * and createDelegate also read this instance.
	 */
	private AeConfiguration mConfiguration;

	/**
	 * Unique ParamSet Name in ParamSet repository
	 */
	private String mParamSetName;

	/**
	 * Parameter file content
	 */
	private String mParameterFileContent;
	
	/**
	 * Parameter file size
	 */
	private String mParameterFileSize;
	
	/**
	 * Force-update flag
	 */
	private boolean mForceUpdate;
	

	@Override
	public Options getOptions() {
		Options options = new Options();
		// Copies the base options except any whose short name is "flsaas" or "ma", then adds the
		// param set options.
		ArrayList<Option> baseOptions = new ArrayList<>(super.getOptions().getOptions());
		for (Option opt : baseOptions) {
			if (!"flsaas".equals(opt.getOpt()) && !"ma".equals(opt.getOpt())) {
				options.addOption(opt);
			}
		}
		options.addOption("psbu", "paramSetBaseUrl", true, "Base url of the param set service, eg.https://na1.paramset.example/active-bpel");
		options.addOption("a", "action", true, "Parameter set management action identifier like upload, download, list, delete");
		options.addOption("pf", "parameterFileName", true, "Parameter file");
		options.addOption("pd", "parameterDir", true, "Parameter file Directory.");
		options.addOption("un", "paramSetUniqueName", true, "Unique name of parameter set");
		options.addOption("page", "page", true, "Page Number");
		options.addOption("ps", "pageSize", true, "Page Size, Default and Max. page size is 50");
		options.addOption("f", "force", false, "Force update the parameter file content");
		return options;
	}
	
	@Override
	public AeConfiguration getConfiguration() {
		return mConfiguration;
	}

	@Override
	public void setConfiguration(AeConfiguration aConfiguration) {
		mConfiguration = aConfiguration;
	}

	/**
	 * Main entry of the ParamSetCliPlugin class.
	 */
	@Override
	public void run(CommandLine aCmd) throws Exception {
		// Must run first, because it applies user, password, URLs, debug and insecure mode to the
		// configuration that login and the task use.
		super.run(aCmd);

		boolean loginSuccessFlag = false;
		boolean success = initRun(aCmd);
		if (!success) {
			// Invalid arguments end the process with 1 before any login is attempted.
			System.exit(1);
		}
		AeUserDelegate userDelegate = createDelegate(AeUserDelegate.class);

		AeConfiguration config = getConfiguration();
		AeUserHandler userHandler = new AeUserHandler(userDelegate, config.getRetryCount(),
				config.getActivityMonitorWait());

		AeMonitor monitor = new AeMonitor();
		try {
			// The task is initialized only after a successful login, so it receives the logged-in
			// context.
			loginSuccessFlag = userHandler.loginWithRetries(config);

			if (loginSuccessFlag) {

				initTask(monitor, config, getContext());

				// init may leave the monitor in another state, in which case the task is skipped.
				if (monitor.getStatus() == AeActionCompletionStatus.START) {
					mTask.runTask();
				}

				if (monitor.getStatus() == AeActionCompletionStatus.ERROR) {
					handleRunJobError(monitor);
				}
			}
		} catch (MalformedURLException e) {
			// Exceptions are logged rather than rethrown, so that the logout and the exit below
			// still run.
			handleExceptionLogging(e);
		} catch (IOException e) {
			handleExceptionLogging(e);
		} catch (Exception e) {
			handleExceptionLogging(e);
		}
		if (loginSuccessFlag) {
			userHandler.logout();
		}

		// get the run status of the actual task
		AeActionCompletionStatus runStatus = monitor.getStatus();

		if (sLogger.isDebugEnabled()) {
			sLogger.debug(AeMessages.format("AeParamSetCliPlugin.TASK_RUN_COMPLETED", runStatus.getStatus())); //$NON-NLS-1$
			sLogger.debug(AeMessages.format("AeParamSetCliPlugin.MAIN_METHOD_RETURN_VALUE", runStatus.getReturnValue())); //$NON-NLS-1$
		}
		// The process exit code is the monitor status's return value.
		System.exit(runStatus.getReturnValue());
	}

	/**
	 * Initializes the proxy settings and the plugin state based on the command line arguments.
	 */
	private boolean initRun(CommandLine aCmd) {
		if (sLogger.isDebugEnabled()) {
			sLogger.debug(AeMessages.getString("AeParamSetCliPlugin.TASK_RUN_STARTED")); //$NON-NLS-1$
		}

		String proxyHost = mConfiguration.getProxyHost();
		String proxyPort = mConfiguration.getProxyPort();

		// An empty proxy host means no proxy; otherwise https.proxyHost and https.proxyPort are
		// set as system properties, which the JDK's HTTPS connections read.
		if (proxyHost.length() > 0) {
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeParamSetCliPlugin.PROXY_SETTINGS",proxyHost,proxyPort));
			}

			System.getProperties().put(PROXY_HOST, proxyHost);
			System.getProperties().put(PROXY_PORT, proxyPort);
		} else {
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.getString("AeParamSetCliPlugin.NO_PROXY_SETTING")); //$NON-NLS-1$
			}
		}
		
		// parameter file location
		if (aCmd.hasOption("pf")) {
			mParameterFileName = aCmd.getOptionValue("pf");
		}
		
		if (aCmd.hasOption("pd")) {
			mParameterDir = aCmd.getOptionValue("pd");
		}
		
		if (aCmd.hasOption("a")) {
			mAction = aCmd.getOptionValue("a");
			// Only upload reads the file here; a read failure stops the run before the remaining
			// options are parsed.
			if ("upload".equals(mAction) && !initUploadAction()) {
				return false;
			}
		}
		
		if (aCmd.hasOption("un")) {
			mParamSetName = aCmd.getOptionValue("un");
		}
		
		if (aCmd.hasOption("page")) {
			mPage = extractPageNumber(aCmd.getOptionValue("page"));
			// The page size is read only when -page is also given, so -ps on its own keeps the
			// default of 50.
			if (aCmd.hasOption("ps")) {
				mPageSize = extractPageSize(aCmd.getOptionValue("ps"));
			} else if (sLogger.isDebugEnabled()){
				sLogger.debug(AeMessages.format("AeParamSetCliPlugin.PAGESIZE_NOT_SPECIFIED_USED_DEFAULT_PAGE_SIZE", DEFAULT_PAGE_SIZE));
			}
		}
		if (aCmd.hasOption("f")) {
			mForceUpdate = true;
		}
		// An action is required; without -a, nothing else is validated.
		if (mAction == null) {
			sLogger.error(AeMessages.getString("AeParamSetCliPlugin.NO_ACTION_FOUND"));
			return false;
		}
		return validateCliArguments();
	}

	/**
	 * Reads the file now so that the task receives its content and size as strings. A read failure
	 * is logged and returns false, which ends the run.
	 */
	private boolean initUploadAction() {
		// if upload is the action request then read and get the parameter file content. 
		if(mAction.equals("upload")) {
			// extract and store the contents of the parameter file to be used in the upload action
			try {
				mParameterFileContent = readParameterFileContent(mParameterFileName, mParameterDir);
				mParameterFileSize = getParameterFileSize(mParameterFileName, mParameterDir);
			} catch (Exception e) {
				sLogger.error(e.getMessage());
				return false;
			}
		}
		return true;
	}

	private boolean validateCliArguments() {
		// delete needs only -un and list needs nothing, while download also refuses to overwrite
		// an existing local file unless -f is set.
		switch (mAction) {
		case "upload":
			return validateParameterFileNameAndDir() && validateParamSetName();
		case "download":
			return validateParameterFileNameAndDir() && validateParamSetName() && validateFileExistsAndForceUpdate();
		case "delete":
			return validateParamSetName();
		case "list":
			return true;
		default:
			sLogger.error(AeMessages.format("AeParamSetCliPlugin.Incorrect_Action", mAction));
			return false;
		}
	}

	private boolean validateFileExistsAndForceUpdate() {
		// An existing regular file at dir/name blocks the download unless force was given.
		if (fileExists() && !mForceUpdate) {
			sLogger.error(AeMessages.format("AeParamSetCliPlugin.File_Already_Exists_Use_Force_To_Override",(mParameterDir + File.separator + mParameterFileName)));
			return false;
		}
		return true;
	}

	private boolean validateParamSetName() {
		if (mParamSetName == null) {
			sLogger.error(AeMessages.format("AeParamSetPlugin.ParamSetName_Not_Specified"));
			return false;
		}
		return true;
	}

	private boolean validateParameterFileNameAndDir() {
		if (mParameterFileName == null || mParameterDir == null) {
			sLogger.error(AeMessages.getString("AeParamSetCliPlugin.SPECIFY_PARAMETERFILENAME_AND_PARAMETERDIR"));
			return false;
		}
		return true;
	}

	private boolean fileExists() {
		// Builds the path as dir + separator + name, the same way as the read and size helpers;
		// isFile is false for a directory or a missing path.
		return new File(mParameterDir + File.separator + mParameterFileName).isFile();
	}

	private int extractPageNumber(String aPageNumber) {
		int pageNumber = 0;
		try {
			pageNumber = Integer.parseInt(aPageNumber);
			// Negative numbers fall back to page 1, so "-3" gives 1, "abc" gives 1 through the
			// catch, and "0" passes through unchanged.
			pageNumber = pageNumber < 0 ? DEFAULT_PAGE_NUMBER : pageNumber; 
		} catch (NumberFormatException e) {
			pageNumber = DEFAULT_PAGE_NUMBER;
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeParamSetCliPlugin.INCORRECT_PAGE_NUMBER",aPageNumber,pageNumber),e);
			}
		}
		return pageNumber;
	}
	
	private int extractPageSize(String aPageSize) {
		int pageSize = 0;
		try {
			pageSize = Integer.parseInt(aPageSize);
			// Values above 50 or below 0 become 50, so "80" and "-2" give 50, while "20" stays 20
			// and "0" stays 0.
			pageSize = pageSize > DEFAULT_PAGE_SIZE || pageSize < 0 ? DEFAULT_PAGE_SIZE : pageSize; 
		} catch (NumberFormatException e) {
			pageSize = DEFAULT_PAGE_SIZE;
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeParamSetCliPlugin.INCORRECT_PAGE_SIZE",aPageSize,pageSize),e);
			}
		}
		return pageSize;
	}

	private String getParameterFileSize(String aParameterFileName, String aParameterDir) {
		String path    = aParameterDir + File.separator + aParameterFileName;
		String fileSize	= "0";
		
		try {
			File file = new File(path);
			// File.length gives 0 for a missing file, so a missing file yields "0" rather than an
			// error.
			fileSize = String.valueOf(file.length());
		} catch (Exception e) {
			e.getMessage();
		}
		return fileSize;
	}
	
	
	private String readParameterFileContent(String aParameterFileName, String aParameterDir) throws IOException {
		FileInputStream inputStream = null;
		Scanner sc = null;
		String fileContent = "";
		String path = aParameterDir + File.separator + aParameterFileName;
		try {
			inputStream = new FileInputStream(path);
			sc = new Scanner(inputStream, UTF_8);
			// Every line, including the last, gets the platform line separator appended, so "a\nb"
			// read on Windows becomes "a\r\nb\r\n"; the file's own line terminators are not kept.
			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				fileContent += line;
				fileContent += (System.lineSeparator());
			}
			// Scanner hides read errors, so they are checked here and rethrown; the finally block
			// closes both the stream and the scanner.
			if (sc.ioException() != null) {
				throw sc.ioException();
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (sc != null) {
				sc.close();
			}
		}
		return fileContent;
	}
	
	private void handleExceptionLogging(Exception e) {
		sLogger.error(e.getLocalizedMessage());
		if (sLogger.isDebugEnabled()) {
			sLogger.debug(e.getLocalizedMessage(), e);
		}
	}

	private void handleRunJobError(AeMonitor monitor) {
		// Checks the status again, so nothing is logged for a monitor that is not in the error
		// state.
		if (monitor.getStatus() == AeActionCompletionStatus.ERROR) {
			sLogger.error(monitor.getError());
		}
	}

	/**
	 * Creates and initializes the param set task; exits the process if initialization fails.
	 */
	private boolean initTask(AeMonitor monitor, AeConfiguration config, AeUserContext context) throws Exception {

		// Replaces any earlier task; a false init ends the process with 1, so whenever this method
		// returns, it returns true.
		mTask = new AeParamSetTask(config, context);

		boolean success = mTask.init(createTaskArgs(), monitor);
		if (!success) {
			System.exit(1);
		}
		return true;
	}

	/**
	 * @return new instance of {@link AeTaskArgs} created based on the run method arguments
	 */
	private AeTaskArgs createTaskArgs() {
		// Options that were not given pass through as null for the strings, or as the defaults of
		// page 1, size 50 and force false.
		AeTaskArgs args = new AeTaskArgs();
		args.setAction(mAction);
		args.setPage(mPage);
		args.setPageSize(mPageSize);
		args.setParameterFileName(mParameterFileName);
		args.setParameterDir(mParameterDir);
		args.setParamSetName(mParamSetName);
		args.setParameterFileContent(mParameterFileContent);
		args.setParameterFileSize(mParameterFileSize);
		args.setForceUpdate(mForceUpdate);
		return args;
	}
}
