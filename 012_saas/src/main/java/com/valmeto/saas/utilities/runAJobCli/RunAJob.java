/*
 * Command-line tool that logs in to a REST service, starts one task as a job, can wait for it to
 * finish, and turns the outcome into a process exit code. main reads four arguments and
 * restenv.properties into static fields, logs in for a session id and server URL, then calls
 * runJob. runJob and its helpers share static state (icSessionId, serverUrl, retryCount,
 * amWaitTime, lastSessionTime) instead of passing it as arguments. When waiting, runJob polls the
 * activity monitor and activity log in three phases, then reads the final state from the log. A
 * login must succeed before any other request, since every later call sends the session id, and
 * logout is sent only after a successful login.
 */
package com.valmeto.saas.utilities.runAJobCli;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;


public class RunAJob {

	/**
	 * Replaced by getProperties when the properties file loads; used only to build the login URL,
	 * while every later request goes to serverUrl.
	 */
	static String BASEURL = "https://app.informaticaondemand.com";
	/**
	 * Raw settings from restenv.properties, filled by getProperties; each stays null if the file
	 * cannot be read, and main or runJob parses the numeric ones.
	 */
	static String USERNAME = null;
	static String PASSWORD = null;
	static String ACTIVITYMONITORWAIT = null;
	static String TOTALWAIT = null;
	static String PROXYHOST = null;
	static String PROXYPORT = null;
	static String RETRYCOUNT = null;
	static String DEBUGFLAG = null;
	static String INCLUDEFAILEDCOUNT = null;

	/**
	 * Session token from the login response, sent as the icSessionId header on every later request
	 * and replaced when login() renews the session.
	 */
	static String icSessionId = "";
	/**
	 * Base URL for job, activity and logout calls, taken from the first login response; login()
	 * does not update it.
	 */
	static String serverUrl = "https://app.informaticaondemand.com";
	/**
	 * Defaults that main always overwrites from the four command-line arguments.
	 */
	static String firstTaskId = "1";
	static String firstTaskName = "MyTask";
	static String firstTaskType = "MTT";
	static String firstTaskWaitFlag = "false";

	/**
	 * Milliseconds slept between polls and retries; it stays 0 until runJob parses
	 * ACTIVITYMONITORWAIT, so login retries in main do not pause.
	 */
	static int amWaitTime = 0;
	/**
	 * Limit, in milliseconds, that waitTimeSoFar is compared against; waitTimeSoFar is reset to 0
	 * before the second and third wait phases.
	 */
	static int totalWaitTime = 0;
	static int waitTimeSoFar = 0;

	static ObjectMapper objectMapper;
	/**
	 * Used by main, login and the read loops; the read loops in runJob and
	 * getLatestActivityLogEntry allow retryCount + 1 attempts.
	 */
	static int retryCount = 3;
	/**
	 * Epoch milliseconds of the last successful login; runJob renews the session once this is more
	 * than 110 minutes old.
	 */
	static long lastSessionTime = 0;

	/**
	 * runId1 is the latest activity-log id for the task before the job starts, and runId2 is the
	 * latest id seen while polling; a difference means a new run has been logged.
	 */
	static String runId1 = null;
	static String runId2 = null;

	static String currentRunId = null;
	/**
	 * True when the task id argument is "0", so runJob sends taskName instead of taskId in the job
	 * request.
	 */
	static Boolean runByNameFlag = false;

	static Boolean debugFlag = false;

	static String logDebug = "debug";
	static String logInfo = "info";
	
	/**
	 * Read timeout for every request, in milliseconds: 300000 ms is five minutes.
	 */
	static int READ_TIMEOUT = 300000;



	/**
	 * Exit codes come from runJob's status: Success 0, Warning 1, NoWait 2, Timeout 4, Error 5,
	 * Exception -1, and any other status, such as Failure, 3. Bad arguments, a failed login or any
	 * uncaught exception also give -1.
	 */
	public static void main(String[] args) {

		int returnValue = 0;

		String newUserName = "";
		boolean flagLogin = true;
		boolean loginSuccessFlag = false;

		String body = "";

		String firstJobStatus = null;


		// Checked before the properties are read, so a short argument list exits with -1 without
		// any network call.
		if (args.length < 4) {				
			debug(logInfo,"Usage: RunAJob <TaskID> <TaskName> <TaskType> <WaitFlag: true/false>");
			returnValue = -1;
			debug(logInfo,"Main Returning: " + returnValue);
			System.exit(returnValue);
		}


		firstTaskId = args[0];
		firstTaskName = args[1];
		firstTaskType = args[2];
		firstTaskWaitFlag = args[3];		

		debug(logDebug,"Start run");

		// A task id of "0" selects run-by-name mode, which needs a non-empty task name.
		if (firstTaskId.equalsIgnoreCase("0")) {
			runByNameFlag = true;
			if ( (firstTaskName.length() <= 0 ) || ( firstTaskName == null ) ) {
				debug(logInfo,"Please provide a valid task name");				
				returnValue = -1;
				debug(logInfo,"Main Returning: " + returnValue);
				System.exit(returnValue);
			} else {
				debug(logInfo,"Run task by name: " + firstTaskName);
			}
		} else {
			runByNameFlag = false;
		}

		//Read all the environment parameters from the property file
		getProperties();

		// The debug flag is applied only after the properties load, so DEBUG messages logged
		// before this point, such as "Start run", are never printed.
		if ((DEBUGFLAG != null) && (DEBUGFLAG.equalsIgnoreCase("true")) ) {
			debugFlag = true;
			debug(logDebug,"Running in debug mode");
		} else {
			debugFlag = false;
		}
		

		// A non-numeric RETRYCOUNT throws NumberFormatException here, outside the try block, so
		// main ends without reaching logout.
		if ((RETRYCOUNT != null) && (RETRYCOUNT.length() > 0) ) {
			retryCount = Integer.parseInt(RETRYCOUNT);
		} else {
			retryCount = 3;
		}
		

		debug(logInfo,"Version: 20160304");
		debug(logInfo,"Wait time between monitoring attempts is (ms): " + ACTIVITYMONITORWAIT);

		// The https.proxyHost and https.proxyPort system properties apply to every later HTTPS
		// connection that HttpURLConnection opens in this process.
		if ((PROXYHOST != null) && (PROXYHOST.length() > 0)) {
			debug(logInfo,"Proxy settings: "+ PROXYHOST +", "	
					+ PROXYPORT);
			debug(logInfo,"Proxy settings: "+ PROXYHOST +", "	
					+ PROXYPORT);

			System.getProperties().put("https.proxyHost", PROXYHOST);
			System.getProperties().put("https.proxyPort", PROXYPORT);

		} else {
			debug(logInfo,"No proxy settings provided.");
		}


		// The credentials are escaped, so a quote or backslash in them cannot break the JSON body.
		body = "{\"@type\" : \"login\", \"username\": \"" + jsonEscape(USERNAME) + "\", \"password\":\""
				+ jsonEscape(PASSWORD) + "\"}";

		// Only the masked form is logged, so the password is never printed.
		debug(logDebug,"Body: "+ maskedLoginBody());

		// runJob, login and getLatestActivityLogEntry all read through this shared mapper, so it
		// must be created before any of them runs.
		objectMapper = new ObjectMapper();


		String jobStatus = "";

		try{
			//Initial login
			if (flagLogin) {
				// Stops at the first success or after retryCount attempts; with retryCount 3,
				// attempts 0, 1 and 2 are made.
				for (int loginCount = 0; (loginCount < retryCount && ( !loginSuccessFlag ) ) ; loginCount++ ) {

					try{
						newUserName = USERNAME;

						// The login endpoint is on BASEURL, and its JSON response supplies both
						// the session id and the serverUrl that every later call uses.
						URL url = new URL(BASEURL + "/ma/api/v2/user/login/");
						URLConnection uConn = (HttpURLConnection) url
								.openConnection();
						((HttpURLConnection) uConn).setRequestMethod("POST");

						uConn.setDoInput(true);
						uConn.setDoOutput(true);
						uConn.setUseCaches(false);
						uConn.setRequestProperty("Accept-Charset", "UTF-8");
						uConn.setRequestProperty("Content-Type",
								"application/json;charset=UTF-8");
						uConn.setRequestProperty("Accept", "application/json");
						// The body is sent as UTF-8 bytes, so the byte count is used as the
						// length.
						byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
						uConn.setRequestProperty("Content-Length", ""
								+ bodyBytes.length);
						uConn.setReadTimeout(READ_TIMEOUT);
						uConn.connect();

						DataOutputStream outStream = new DataOutputStream(
								uConn.getOutputStream());

						debug(logDebug,"Login Body: " + maskedLoginBody());
						outStream.write(bodyBytes);
						outStream.flush();
						outStream.close();

						InputStream inStream = new DataInputStream(
								uConn.getInputStream());
						JsonNode node = objectMapper.readTree(inStream);
						// If the response lacks icSessionId or serverUrl, get returns null and
						// asText throws; the catch below counts that as a failed attempt.
						icSessionId = node.get("icSessionId").asText();
						debug(logDebug,"Session ID: " + icSessionId);
						serverUrl = node.get("serverUrl").asText();
						debug(logDebug,"Server URL: " + serverUrl);
						inStream.close();
						outStream.close();
						loginSuccessFlag = true;

						// Starts the 110-minute session clock that runJob checks in its second
						// wait phase.
						lastSessionTime = System.currentTimeMillis();
					} catch(Exception e){
						debug(logInfo,"Error while trying to log in. Attempt: " + loginCount);
						loginSuccessFlag = false;
						try {
							Thread.sleep(amWaitTime);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						// On the last allowed attempt the error is rethrown as a plain Exception,
						// so the outer catch sets -1. With retryCount 3, the failure at loginCount
						// 2 gives 3 >= 3.
						if (loginCount + 1 >= retryCount) {
							debug(logInfo,"Login failed after multiple retries.");
							throw new Exception();
						}

						e.printStackTrace();
					}
				}
			}
			// Any value other than "true", in any case, submits the job without waiting and
			// normally ends with NoWait.
			boolean wFlag = false;
			if (firstTaskWaitFlag.equalsIgnoreCase("true")) {
				wFlag = true;
			} 

			debug(logDebug,"Invoking runjob");
			jobStatus = runJob(firstTaskId, firstTaskName, firstTaskType,
					wFlag);
			
			// The status string is compared without case; unlisted values such as Failure or NA
			// fall through to 3.
			if (jobStatus.equalsIgnoreCase("Success")) {
				returnValue = 0;
			} else {
				if (jobStatus.equalsIgnoreCase("Warning")) {
					returnValue = 1;
				} else {
					if (jobStatus.equalsIgnoreCase("NoWait")) {
						returnValue = 2;
					} else {
						if (jobStatus.equalsIgnoreCase("Timeout")) {
							returnValue = 4;
						} else {
							if (jobStatus.equalsIgnoreCase("Error")) {
								returnValue = 5;
							} else {
								if (jobStatus.equalsIgnoreCase("Exception")) {
									returnValue = -1;
								} else {								
									returnValue = 3;
								}
							}
						}
					}
				}
			}			
			
			debug(logDebug,"Return value here: " + returnValue);


		} catch (MalformedURLException e) {
			e.printStackTrace();
			returnValue = -1;
		} catch (IOException e) {
			e.printStackTrace();
			returnValue = -1;
		}catch (Exception e) {
			returnValue = -1;
			e.printStackTrace();
		}

		// Runs after every outcome once the login has succeeded, because all exceptions are caught
		// above.
		if (loginSuccessFlag) {
			logout();
		}

		debug(logInfo,"Main Returning: " + returnValue);
		System.exit(returnValue);
	}

	/**
	 * Copies in 8 KB chunks until read returns 0 or -1, and leaves both streams open for the
	 * caller.
	 */
	public static void copyStreamNotClose(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Submits the job and returns NoWait, or, when waiting, a final status: Success, Warning,
	 * Failure, Error, Timeout or Exception. The log snapshot taken first is what later polls
	 * compare against to detect a new run.
	 */
	public static String runJob(String taskId, String taskName,
			String taskType, boolean waitFlag) throws IOException {
		InputStream inStream = null;
		String keyword = "";
		String keyval = "";
		String jsonLine = "";

		boolean status1 = false;
		boolean status2 = false;
		boolean status3 = false;
		boolean status4 = false;

		String returnStatus = "NA";
		// The snapshot must be taken before the job is submitted; a null result becomes "0" so the
		// equalsIgnoreCase comparisons later never see null.
		runId1 = getLatestActivityLogEntry(taskName, taskType);

		if (runId1 == null) {
			runId1 = "0";
		}

		debug(logDebug,"Prior latest run ID: " + runId1);

		// Jobs are posted to serverUrl from the login response, not to BASEURL, and the session id
		// goes in a header.
		URL url = new URL(serverUrl + "/api/v2/job/");
		URLConnection uConn = (HttpURLConnection) url.openConnection();

		((HttpURLConnection) uConn).setRequestMethod("POST");

		uConn.setDoInput(true);
		uConn.setDoOutput(true);
		uConn.setUseCaches(false);
		uConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		uConn.setRequestProperty("icSessionId", icSessionId);
		uConn.setReadTimeout(READ_TIMEOUT);
		uConn.connect();

		DataOutputStream outStream = new DataOutputStream(uConn.getOutputStream());

		String body = "";

		keyword = "";
		keyval = "";
		// The body is built by hand. With id 42 and type MTT it becomes
		// {"@type":"job","taskId":"42","taskType":"MTT" } and only the values are escaped.
		jsonLine = "{";

		keyword = "@type";
		keyval = "job";
		jsonLine = jsonLine + "\"" + keyword + "\":\"" + keyval + "\",";

		if (!runByNameFlag) {
			keyword = "taskId";
			keyval = taskId;
			jsonLine = jsonLine + "\"" + keyword + "\":\"" + jsonEscape(keyval) + "\",";
		} else {
			keyword = "taskName";
			keyval = taskName;
			jsonLine = jsonLine + "\"" + keyword + "\":\"" + jsonEscape(keyval) + "\",";
		}

		keyword = "taskType";
		keyval = taskType;
		jsonLine = jsonLine + "\"" + keyword + "\":\"" + jsonEscape(keyval) + "\" } ";

		body = jsonLine;

		debug(logDebug,"Running job, Job Body: " + body);

		outStream.write(body.getBytes(StandardCharsets.UTF_8));
		outStream.flush();
		outStream.close();

		// getResponseCode sends the request and waits for the status. Integer division keeps the
		// 2xx check simple: 201 / 100 is 2, while 400 / 100 is 4.
		int respCode = ((HttpURLConnection) uConn).getResponseCode();

		boolean rFlag = (respCode / 100 == 2);
		debug(logDebug,"Task ID: " + taskId + ": Job Flag:" + rFlag);
		debug(logDebug,"Current Run ID: " + currentRunId );

		// This stays the result when the job is accepted and waitFlag is false.
		returnStatus = "NoWait";


		// On a non-2xx status the error body's description field decides the result. Invalid id,
		// type or name gives Error (exit 5), other messages give Failure (exit 3), and an
		// unreadable body gives Error. All three clear waitFlag, so no polling follows.
		if (!rFlag) {
			String respMsg = ((HttpURLConnection) uConn).getResponseMessage();

			InputStream errStream = ((HttpURLConnection) uConn).getErrorStream();
			debug(logInfo,"Error: " + respCode + " : " + respMsg);

			debug(logInfo,"Error header map: " + ((HttpURLConnection) uConn).getHeaderFields().toString());

			try {
				JsonNode errorNode = objectMapper.readTree(errStream);

				String errMsg = errorNode.get("description").textValue();
				if ( (errMsg.contains("Invalid taskType") ) ||
						(errMsg.contains("Invalid taskId") ) ||
						(errMsg.contains("Invalid task name") ) ){
					debug(logInfo,"Could not start the job. Please check the ID/Name and the Type.");
					returnStatus = "Error";
					waitFlag = false;
					
				} else {
					debug(logInfo,"Task definition not valid. Returning failure");
					debug(logInfo,"Error message: " + errMsg);
					returnStatus = "Failure";
					waitFlag = false;					
				}
			} catch (Exception eof) {
				debug(logInfo,"Internal error. Could not start task");
				debug(logInfo,"Detail: " );
				eof.printStackTrace();
				returnStatus = "Error";
				waitFlag = false;
			}
		}      

		String jobId = null;
		if (waitFlag) {
			/* Active Monitor Code */
			url = new URL(serverUrl + "/api/v2/activity/activityMonitor");

			// Parsed only when waiting; a missing or non-numeric value throws
			// NumberFormatException, which main's generic catch turns into -1.
			amWaitTime = Integer.parseInt(ACTIVITYMONITORWAIT);
			totalWaitTime = Integer.parseInt(TOTALWAIT);

			boolean taskFoundFlagAM = false;
			// Phase one: wait until the task shows up in the activity monitor, or until the
			// activity log already has a newer run for it.
			while (!status1) {
				try {
					// Pausing before the first poll gives the service time to list the newly
					// submitted job.
					Thread.sleep(amWaitTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				//Retry loop for reading the Activity Monitor
				int currTryCount = 0;

				// currTryCount runs from 1 up to retryCount + 1, and only a failure on the last
				// attempt returns Exception. With retryCount 3 that is four attempts, with a sleep
				// after each of the first three failures.
				while (currTryCount <= retryCount) {
					currTryCount++;

					try {
						uConn = (HttpURLConnection) url.openConnection();

						((HttpURLConnection) uConn).setRequestMethod("GET");

						uConn.setDoInput(true);
						uConn.setUseCaches(false);
						uConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
						uConn.setRequestProperty("icSessionId", icSessionId);
						uConn.setReadTimeout(READ_TIMEOUT);
						uConn.connect();

						inStream = new DataInputStream(uConn.getInputStream());
						break;
					} catch (IOException ioe) {
						if (currTryCount <= retryCount) {
							debug(logInfo,"Exception in reading Activity Monitor. Will retry... " + currTryCount);
							try {
								Thread.sleep(amWaitTime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						} else {
							debug(logInfo,"Exception in reading Activity Monitor. Exceeded the retry count");

							ioe.printStackTrace();
							returnStatus = "Exception";
							debug(logInfo,"RunJob Returning: " + returnStatus);
							return returnStatus;
						}						
					}					
				}

				// The monitor returns an array of running jobs. Entries are matched on type and
				// name without case, never on task id, and a later match overwrites jobId.
				JsonNode activityMonitorEntry = objectMapper
						.readTree(inStream);
				String amJobId;
				String amTaskType;
				String amTaskName;

				for (int i = 0; i < activityMonitorEntry.size(); i++) {
					amJobId = activityMonitorEntry.get(i).get("id").asText();
					amTaskType = activityMonitorEntry.get(i).get("type").asText();
					amTaskName = activityMonitorEntry.get(i).get("taskName").asText();

					debug(logInfo,"Job: " + amJobId + amTaskType + amTaskName);

					if (amTaskType.equalsIgnoreCase(taskType)
							&& amTaskName.equalsIgnoreCase(taskName)) {
						status1 = true;
						debug(logInfo,"Task found in Activity Monitor: " + taskFoundFlagAM);
						jobId = amJobId;
					}
				}

				if (!status1) {
					// Need to check in the Activity Log

					// Get the latest log entry for the task
					runId2 = getLatestActivityLogEntry(taskName, taskType);

					if (runId2 == null) {
						runId2 = "0";
					}

					debug(logDebug,"Latest run Id: " + runId2);

					// An unchanged log id means the job is neither listed nor logged yet. Only
					// this extra sleep is added to waitTimeSoFar; with a 10000 ms wait and a 60000
					// ms total, the sixth unchanged check hits 60000 and returns Timeout.
					if (runId1.equalsIgnoreCase(runId2)) {

						try {
							Thread.sleep(amWaitTime);

							waitTimeSoFar += amWaitTime;

							if (waitTimeSoFar < totalWaitTime) {
								// Go back to monitor the Activity Monitor
								// again
							} else {

								debug(logInfo,"Task search is taking too long. Please check on the UI");

								returnStatus = "Timeout";

								debug(logInfo,"Task: " + taskName + ", Type: " + taskType);
								debug(logInfo,"Run ID: " + runId1);
								debug(logInfo,"AM Wait: " + amWaitTime);
								debug(logInfo,"Total wait: " + totalWaitTime);
								debug(logInfo,"Waited so far: " + waitTimeSoFar);

								debug(logInfo,"RunJob Returning: " + returnStatus);
								return returnStatus;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
							e.printStackTrace();
						}
					} else {
						// There is an update
						status1 = true;
						status2 = true;
					}

				}
			} 

			// Now wait for the job to get removed from the Active Monitor list

			boolean jobInAM = false;
			// Phase two: wait for the task to leave the activity monitor, which marks the end of
			// the run.
			waitTimeSoFar = 0;
			while (!status2) {

				long currTime = System.currentTimeMillis();

				// Elapsed minutes come from integer division: 111 minutes gives 111 > 110, so the
				// session is replaced by logout then login before the next poll. login ends the
				// process if it cannot log in again.
				if ((currTime - lastSessionTime) / (1000 * 60) > 110) {
					debug(logInfo,"Long running job. Obtaining the new session id");
					logout();
					login();
				}

				jobInAM = false;
				url = new URL(serverUrl + "/api/v2/activity/activityMonitor");

				// Re-parsed on each pass with the same values as before.
				amWaitTime = Integer.parseInt(ACTIVITYMONITORWAIT);
				totalWaitTime = Integer.parseInt(TOTALWAIT);

				int currTryCount = 0;
				while (currTryCount <= retryCount) {
					currTryCount++;
					try {
						uConn = (HttpURLConnection) url.openConnection();

						((HttpURLConnection) uConn).setRequestMethod("GET");

						uConn.setDoInput(true);
						uConn.setUseCaches(false);
						uConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
						uConn.setRequestProperty("icSessionId", icSessionId);
						uConn.setReadTimeout(READ_TIMEOUT);
						uConn.connect();

						inStream = new DataInputStream(uConn.getInputStream());
						break;
					} catch (IOException ioe) {
						//Re-try some number of times
						if (currTryCount <= retryCount) {
							debug(logInfo,"Exception in reading Activity Monitor. Will retry... " + currTryCount);

							try {
								Thread.sleep(amWaitTime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						} else {
							debug(logInfo,"Exception in reading Activity Monitor. Exceeded the retry count");
							//Exceeded the retry count, so ...
							ioe.printStackTrace();
							returnStatus = "Exception";
							debug(logInfo,"RunJob Returning: " + returnStatus);
							return returnStatus;
						}						
					}					
				}

				JsonNode activityMonitorEntry = objectMapper
						.readTree(inStream);

				String amJobId;
				String amTaskType;
				String amTaskName;

				for (int i = 0; i < activityMonitorEntry.size(); i++) {
					amJobId = activityMonitorEntry.get(i).get("id").asText();
					amTaskType = activityMonitorEntry.get(i).get("type").asText();
					amTaskName = activityMonitorEntry.get(i).get("taskName").asText();

					if (amTaskType.equalsIgnoreCase(taskType) && amTaskName.equalsIgnoreCase(taskName)) {
						jobInAM = true;
						jobId = amJobId;
					}
				}

				// This phase has no time limit: it ends only when the task is no longer listed, or
				// when the monitor reads exceed the retries.
				if (jobInAM) {
					debug(logInfo,"Task still running... ");

					try {
						Thread.sleep(amWaitTime);
						waitTimeSoFar += amWaitTime;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}	
				} else {					
					status2 = true;
				}

			}

			//Job request was successfully submitted. Now we need to check the status 
			waitTimeSoFar = 0;
			// Phase three: wait until the activity log holds a run id different from the
			// pre-submit snapshot, with the same Timeout rule as phase one.
			while (!status4 ) {
				//We will check periodically 
				runId2 = getLatestActivityLogEntry(taskName, taskType);

				if (runId2 == null) {
					runId2 = "0";
				}

				debug(logDebug,"Latest run Id: " + runId2);

				if (runId1.equalsIgnoreCase(runId2)) {
					try {
						Thread.sleep(amWaitTime);
						waitTimeSoFar += amWaitTime;

						if (waitTimeSoFar < totalWaitTime) {
							// Go back to monitor the Activity Log again
						} else {
							debug(logInfo,"Task search is taking too long. Please check the status on Informatica Cloud UI.");
							debug(logInfo,"Task search is taking too long. Please check the status on Informatica Cloud UI.");
							returnStatus = "Timeout";
							debug(logInfo,"Task: " + taskName + ", Type: " + taskType);
							debug(logInfo,"Run ID: " + runId1);
							debug(logInfo,"AM Wait: " + amWaitTime);
							debug(logInfo,"Total wait: " + totalWaitTime);
							debug(logInfo,"Waited so far: " + waitTimeSoFar);

							debug(logInfo,"RunJob Returning: " + returnStatus);
							return returnStatus;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
						e.printStackTrace();
					}
				} else {
					// There is an update
					status4 = true;
				}
			}

			debug(logInfo,"Task completed, waiting for Activity Log refresh...");

			inStream.close();   

			boolean taskFoundFlagAL = false;    	
			// Only the five rows this request returns are searched. The first row whose objectName
			// matches the task name, compared without case and without checking type, decides the
			// status, and the loop then breaks.
			url = new URL(serverUrl + "/api/v2/activity/activityLog?rowLimit=5");
			uConn = (HttpURLConnection) url.openConnection();

			((HttpURLConnection) uConn).setRequestMethod("GET");

			uConn.setDoInput(true);
			uConn.setUseCaches(false);
			uConn.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			uConn.setRequestProperty("icSessionId", icSessionId);
			uConn.setReadTimeout(READ_TIMEOUT);
			uConn.connect();

			debug(logDebug,"Looking for jobid: " + jobId);

			inStream = new DataInputStream(uConn.getInputStream());

			JsonNode activityLogEntry = objectMapper.readTree(inStream);

			String alJobId;
			String alTaskName;
			String alTaskType;
			String alJobState;
			String alSourceRows;
			String alTargetRows;
			String alStartTime;
			String alEndTime;
			String alErrorMsg;
			String alFailedTargetRows;


			for (int i = 0; i < activityLogEntry.size(); i++) {

				alJobId = null;

				// get returns null for an absent field, so each field is read only when present
				// and is otherwise left null for the log lines.
				if ( activityLogEntry.get(i).get("id") != null ) {
					alJobId = activityLogEntry.get(i).get("id").asText();
				}

				alTaskName = null;
				if ( activityLogEntry.get(i).get("objectName") != null ) {
					alTaskName = activityLogEntry.get(i).get("objectName").asText();
				}

				alJobState = null;
				if ( activityLogEntry.get(i).get("state") != null ) {
					alJobState = activityLogEntry.get(i).get("state").asText();
				}

				alTaskType = null;
				if ( activityLogEntry.get(i).get("type") != null ) {
					alTaskType = activityLogEntry.get(i).get("type").asText();
				}

				alSourceRows = null;
				if ( activityLogEntry.get(i).get("successSourceRows") != null ) {
					alSourceRows = activityLogEntry.get(i).get("successSourceRows").asText();
				}

				alTargetRows = null;
				if ( activityLogEntry.get(i).get("successTargetRows") != null ) {
					alTargetRows = activityLogEntry.get(i).get("successTargetRows").asText();
				}

				alFailedTargetRows = null;
				if ( activityLogEntry.get(i).get("failedTargetRows") != null ) {
					alFailedTargetRows = activityLogEntry.get(i).get("failedTargetRows").asText();
				}

				alStartTime = null;
				if ( activityLogEntry.get(i).get("startTime") != null ) {
					alStartTime = activityLogEntry.get(i).get("startTime").asText();
				}

				alEndTime = null;
				if ( activityLogEntry.get(i).get("endTime") != null ) {
					alEndTime = activityLogEntry.get(i).get("endTime").asText();
				}

				alErrorMsg = null;
				if ( activityLogEntry.get(i).get("errorMsg") != null ) {
					alErrorMsg = activityLogEntry.get(i).get("errorMsg").asText();
				}

				if (alTaskName.equalsIgnoreCase(taskName) ) {
					taskFoundFlagAL = true;


					// Log state "1" means Success and "2" means Warning; any other state is
					// reported as Failure.
					if (alJobState.equalsIgnoreCase("1")) {
						returnStatus = "Success";
					} else {
						if (alJobState.equalsIgnoreCase("2")) {
							returnStatus = "Warning";
						} else {
							returnStatus = "Failure";
						}
					}


					debug(logInfo,"Job Status: " + returnStatus);

					// INCLUDEFAILEDCOUNT adds the failed target row count, and any non-success
					// result also logs the error or warning message.
					if ( (INCLUDEFAILEDCOUNT != null) && (INCLUDEFAILEDCOUNT.equalsIgnoreCase("true")) ) {
						if (returnStatus.equalsIgnoreCase("Success")) {
							debug(logInfo,"Details: ID: "  + alJobId + " Start Time: " + alStartTime + " End Time: " + alEndTime +
									" Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows + " Failed Rows: " + alFailedTargetRows);
						} else {
							debug(logInfo,"Details: ID: "  + alJobId + " Start Time: " + alStartTime + " End Time: " + alEndTime +
									" Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows + " Failed Rows: " + alFailedTargetRows + " Error/Warning Message: " + alErrorMsg);
						}
					} else {
						if (returnStatus.equalsIgnoreCase("Success")) {
							debug(logInfo,"Details: ID: "  + alJobId + " Start Time: " + alStartTime + " End Time: " + alEndTime +
									" Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows );
						} else {
							debug(logInfo,"Details: ID: "  + alJobId + " Start Time: " + alStartTime + " End Time: " + alEndTime +
									" Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows + " Error/Warning Message: " + alErrorMsg);
						}
					}

					break;

				}
			}

			// With no matching row, returnStatus keeps its earlier value of NoWait, so main exits
			// with 2.
			if (!taskFoundFlagAL) {
				debug(logInfo,"Error: Task not found in Activity Log. Please check the status on Informatica Cloud UI.");
			}
		}

		debug(logInfo,"RunJob Returning: " + returnStatus);

		return returnStatus;
	}

	//Read all the environment variables from the property file
	private static void getProperties(){
		// Reads restenv.properties from the working directory. If the file is missing, a stack
		// trace is printed and the fields keep their defaults. A key absent from the file sets its
		// field to null, because getProperty returns null; this includes BASEURL.
		Properties props = new Properties();
		String fileName = "restenv.properties";

		try (InputStream propStream = new FileInputStream(fileName)) {
			if (propStream != null) {
				props.load(propStream);
				BASEURL = props.getProperty("BASEURL");
				USERNAME = props.getProperty("USERNAME");
				PASSWORD = props.getProperty("PASSWORD");
				ACTIVITYMONITORWAIT = props.getProperty("ACTIVITYMONITORWAIT");
				TOTALWAIT = props.getProperty("TOTALWAIT");
				PROXYHOST = props.getProperty("PROXYHOST");
				PROXYPORT = props.getProperty("PROXYPORT");
				RETRYCOUNT = props.getProperty("RETRYCOUNT");
				DEBUGFLAG = props.getProperty("DEBUGFLAG");
				INCLUDEFAILEDCOUNT = props.getProperty("INCLUDEFAILEDCOUNT");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 

	/**
	 * Returns the id of the first of up to five activity-log rows whose name and type both match,
	 * or null when nothing matches or every read fails. An IOException is retried up to retryCount
	 * + 1 times with an amWaitTime sleep after each failure except the last.
	 */
	private static String getLatestActivityLogEntry(String taskName, String taskType) {
		String currentId = null;
		boolean taskFoundFlag = true;

		int currTryCount = 0;
		while (currTryCount <= retryCount) {
			currTryCount++;

			try	{			
				URL url = new URL(serverUrl + "/api/v2/activity/activityLog?rowLimit=5");
				URLConnection uConn = (HttpURLConnection) url.openConnection();

				((HttpURLConnection) uConn).setRequestMethod("GET");

				uConn.setDoInput(true);
				uConn.setUseCaches(false);
				uConn.setRequestProperty("Content-Type",
						"application/json;charset=UTF-8");
				uConn.setRequestProperty("icSessionId", icSessionId);
				uConn.setReadTimeout(READ_TIMEOUT);
				uConn.connect();

				InputStream alInStream = new DataInputStream(uConn.getInputStream());

				JsonNode activityLogEntry = objectMapper.readTree(alInStream);

				String alJobId;
				String alTaskName;
				String alTaskType;

				for (int i = 0; i < activityLogEntry.size(); i++) {
					alJobId = activityLogEntry.get(i).get("id").asText();
					alTaskName = activityLogEntry.get(i).get("objectName").asText();
					alTaskType = activityLogEntry.get(i).get("type").asText();

					if (alTaskName.equalsIgnoreCase(taskName) && alTaskType.equalsIgnoreCase(taskType)) {
						taskFoundFlag = true;
						currentId = alJobId;
						break;
					}
				}

				if (!taskFoundFlag) {
					debug(logInfo,"Task running for the first time");
					currentId = "NA";
				}
				// Returns right after the first successful read, whether or not a row matched, so
				// the retry loop repeats only after exceptions.
				return currentId;
			} catch	(MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				if (currTryCount <= retryCount) {
					debug(logInfo,"Exception in reading Activity Log. Will retry... " + currTryCount);
					try {
						Thread.sleep(amWaitTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					debug(logInfo,"Exception in reading Activity Log. Exceeded the retry count");

					ioe.printStackTrace();
				}						
			}
		}
		return currentId;
	}    

	/**
	 * Sends an empty POST with the current session id to end the session. Failures are only
	 * printed, so callers always continue, including runJob's logout-then-login renewal.
	 */
	public static void logout() {
		try {
			URL url = new URL(serverUrl + "/api/v2/user/logout");
			String body = "";

			URLConnection uConn = (HttpURLConnection) url.openConnection();
			((HttpURLConnection) uConn).setRequestMethod("POST");

			uConn.setDoInput(true);
			uConn.setDoOutput(true);
			uConn.setUseCaches(false);
			uConn.setRequestProperty("Accept-Charset", "UTF-8");
			uConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			uConn.setRequestProperty("Accept", "application/json");
			// The body is empty, so the declared length is 0.
			uConn.setRequestProperty("Content-Length", "" + body.length());
			uConn.setRequestProperty("icSessionId", icSessionId);
			uConn.setReadTimeout(READ_TIMEOUT);
			uConn.connect();

			DataOutputStream outStream = new DataOutputStream(uConn.getOutputStream());
			outStream.writeBytes(body);
			outStream.flush();
			outStream.close();

			// For HttpURLConnection, getInputStream waits for the response and throws IOException
			// on an error status, which the catch below prints.
			InputStream inStream = new DataInputStream(uConn.getInputStream());

			inStream.close();
			outStream.close();

			debug(logInfo,"Session logout done");

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renews the session for long-running jobs. It builds the same login request as main but
	 * updates only icSessionId and lastSessionTime, leaving serverUrl as it was. After retryCount
	 * failures it exits the process with -1 instead of throwing.
	 */
	public static void login() {
		int returnValue = 0;
		String newUserName = "";
		boolean flagLogin = true;
		boolean loginSuccessFlag = false;

		String body = "";

		body = "{\"@type\" : \"login\", \"username\": \"" + jsonEscape(USERNAME) + "\", \"password\":\""
				+ jsonEscape(PASSWORD) + "\"}";

		for (int loginCount = 0; (loginCount < retryCount && ( !loginSuccessFlag ) ) ; loginCount++ ) {

			try{
				newUserName = USERNAME;

				URL url = new URL(BASEURL + "/ma/api/v2/user/login/");
				URLConnection uConn = (HttpURLConnection) url
						.openConnection();
				((HttpURLConnection) uConn).setRequestMethod("POST");

				uConn.setDoInput(true);
				uConn.setDoOutput(true);
				uConn.setUseCaches(false);
				uConn.setRequestProperty("Accept-Charset", "UTF-8");
				uConn.setRequestProperty("Content-Type",
						"application/json;charset=UTF-8");
				uConn.setRequestProperty("Accept", "application/json");
				// The body is sent as UTF-8 bytes, so Content-Length is the byte count, not the
				// character count.
				byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
				uConn.setRequestProperty("Content-Length", ""
						+ bodyBytes.length);
				uConn.setReadTimeout(READ_TIMEOUT);
				uConn.connect();

				DataOutputStream outStream = new DataOutputStream(
						uConn.getOutputStream());

				debug(logDebug,"Login Body: " + maskedLoginBody());
				outStream.write(bodyBytes);
				outStream.flush();
				outStream.close();

				InputStream inStream = new DataInputStream(
						uConn.getInputStream());
				JsonNode node = objectMapper.readTree(inStream);
				icSessionId = node.get("icSessionId").asText();
				debug(logDebug,"New Session ID: " + icSessionId);
				inStream.close();
				outStream.close();
				loginSuccessFlag = true;

				//Record the session start time
				Date date1 = new Date();
				// Resetting this restarts the 110-minute renewal window that runJob checks.
				lastSessionTime = date1.getTime();
			} catch(Exception e){
				debug(logInfo,"Error while trying to log in. Attempt: " + loginCount);
				e.printStackTrace();
				loginSuccessFlag = false;

				try {
					Thread.sleep(amWaitTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// With retryCount 3, the failure on loginCount 2 ends the whole process, skipping
				// logout and main's status mapping.
				if (loginCount + 1 >= retryCount) {
					debug(logInfo,"Login failed after multiple retries.");
					System.exit(-1);
				}
			}
		}
	}

	// Escapes a value for use inside a JSON string literal
	private static String jsonEscape(String value) {
		// A null value stays null, which string concatenation in the callers writes as the text
		// null. Otherwise quotes and backslashes are escaped, so a"b becomes a\"b.
		if (value == null) {
			return null;
		}
		return new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}

	// Login request body for logging, with the password hidden
	private static String maskedLoginBody() {
		// Same shape as the real login body, with the password replaced by a fixed mask, so debug
		// output shows the username but not the password.
		return "{\"@type\" : \"login\", \"username\": \"" + jsonEscape(USERNAME) + "\", \"password\":\"********\"}";
	}

	/**
	 * Prints an INFO line always, and a DEBUG line only when debug mode is on
	 */
	private static void debug(String mode, String message) {

		// Timestamps use local time. A mode of logInfo always prints to standard output, logDebug
		// prints only when debugFlag is set, and any other mode prints nothing.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date currentDate = new Date();

		if (mode.equalsIgnoreCase(logInfo) ) {
			System.out.println("INFO: " +  dateFormat.format(currentDate) + " : " + message);
		} else {
			if ( (mode.equalsIgnoreCase(logDebug) ) && (debugFlag)) {
				System.out.println("DEBUG: " +  dateFormat.format(currentDate) + " : " + message);
			}
		}

	}

}
