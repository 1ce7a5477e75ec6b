/*
 * Runs one parameter-set action (upload, download, list or delete), picked by the action string in
 * the task arguments, by calling the matching method on a delegate built from the configuration
 * and user context. init must run before runTask, because it stores the arguments and the shared
 * monitor and creates the delegate. runTask records its outcome on that monitor, either the
 * response with SUCCESS or a message with ERROR, and returns the same monitor. For download, the
 * JSON response's content field is written to a local file and the saved-location message becomes
 * the response.
 */
package com.drasaren.rt.hub.tf.paramset.cli.task;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.delegate.AeDelegateFactory;
import com.drasaren.rt.hub.tf.paramset.cli.delegate.AeParamSetTaskDelegate;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeActionCompletionStatus;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 
 * ParamSetTask Class to handle the commands 
 * for upload, download, listing and deleting
 * the parameter
 * 
 *
 */
public class AeParamSetTask implements IAeTask {

	private static final Logger sLogger = Logger.getLogger(AeParamSetTask.class);
	/**
	 * Encoding used when writing downloaded content to disk.
	 */
	private static final Charset PARAMSET_CONTENT_CHARSET = Charset.forName("utf-8");

	private AeConfiguration mConfiguration;
	private AeUserContext mUserContext;
	private AeTaskArgs mArgs;
	private AeMonitor mMonitor;
	/**
	 * Stays null until init runs, so calling runTask first fails on the delegate or the arguments.
	 */
	private AeParamSetTaskDelegate mTaskDelegate;

	/**
	 * Constructor
	 * 
	 * @param aConfiguration
	 * @param aUserContext
	 */
	public AeParamSetTask(AeConfiguration aConfiguration, AeUserContext aUserContext) {
		this.mConfiguration = aConfiguration;
		this.mUserContext = aUserContext;
	}

	/**
	 * Always returns true; it only stores state and builds the delegate that runTask uses.
	 */
	@Override
	public boolean init(AeTaskArgs aArgs, AeMonitor aMonitor) {
		mArgs = aArgs;
		mMonitor = aMonitor;

		AeDelegateFactory delegateFactory = new AeDelegateFactory(mConfiguration, mUserContext);
		mTaskDelegate = delegateFactory.createDelegate(AeParamSetTaskDelegate.class);
		return true;
	}

	@Override
	public AeMonitor runTask() throws Exception {

		try {
			String runResp = null;

			// Actions are matched case-sensitively. A value matching none of the four leaves
			// runResp null, which the null check below reports as an error. A null action throws
			// here and is caught below as ERROR.
			if (mArgs.getAction().equals("upload")) {
				sLogger.info(AeMessages.format("AeParamSetTask.RUNNING_THE_ACTION", new Date(), mArgs.getAction(),
						mArgs.getParamSetName()));
				runResp = mTaskDelegate.uploadParamSet(mArgs.getParamSetName(), mArgs.getParameterDir(),
						mArgs.getParameterFileName(), mArgs.getParameterFileContent(), mArgs.getParameterFileSize(),mArgs.isForceUpdate());

			} else if (mArgs.getAction().equals("download")) {
				sLogger.info(AeMessages.format("AeParamSetTask.RUNNING_THE_ACTION", new Date(), mArgs.getAction(),
						mArgs.getParamSetName()));
				runResp = mTaskDelegate.downloadParamSet(mArgs.getParamSetName(), mArgs.getParameterDir(),
						mArgs.getParameterFileName());
				// The download reply is a JSON object. Only its "parameterFileContent" entry is
				// used. A missing or null entry makes saveParamSet throw, and a non-string value
				// fails the cast; both end as ERROR.
				ObjectMapper objectMapper = new ObjectMapper();
				Map<String, Object> jsonMap = objectMapper.readValue(runResp,
						new TypeReference<LinkedHashMap<String, Object>>() {
						});

				// The raw JSON is replaced by the saved-location message, so the monitor reports
				// where the file went, not the server reply.
				runResp = saveParamSet(mArgs.getParameterFileName(), mArgs.getParameterDir(),
						(String) jsonMap.get("parameterFileContent"));
			

			} else if (mArgs.getAction().equals("list")) {
				int pageNumber = mArgs.getPage();
				int pageSize = mArgs.getPageSize();
				sLogger.info(AeMessages.format("AeParamSetTask.RUNNING_LIST_ACTION", new Date(), pageNumber, pageSize));
				runResp = mTaskDelegate.listParamSets(pageNumber, pageSize);

			} else if (mArgs.getAction().equals("delete")) {
				sLogger.info(AeMessages.format("AeParamSetTask.RUNNING_THE_ACTION", new Date(), mArgs.getAction(),
						mArgs.getParamSetName()));
				runResp = mTaskDelegate.deleteParamSet(mArgs.getParamSetName());
			}

			// Covers both an unmatched action and a delegate that returned null.
			if (null == runResp) {
				mMonitor.setError(AeMessages.getString("AeParamSetTask.EMPTY_RUN_RESPONSE"));
				mMonitor.setStatus(AeActionCompletionStatus.ERROR);
				return mMonitor;
			}
		
			mMonitor.setTaskRunResponse(runResp);
			mMonitor.setStatus(AeActionCompletionStatus.SUCCESS);

		} catch (Exception e) {
			// Exceptions raised inside the try are recorded on the monitor and not rethrown.
			mMonitor.setError(e.getLocalizedMessage());
			mMonitor.setStatus(AeActionCompletionStatus.ERROR);
			sLogger.error(AeMessages.format("AeParamSetTask.Failed_To_Run_Task", e.getMessage()));
			return mMonitor;
		}

		sLogger.info(
				AeMessages.format("AeParamSetTask.ACTION_SUCCESSFUL", mArgs.getAction(), mMonitor.getTaskRunResponse()));

		return mMonitor;
	}

	/**
	 * Save parameter set locally to given location
	 * 
	 * @param aParameterFileName           
	 * @param aParameterDir         
	 * @param aParameterFileContent         
	 * @return
	 * @throws Exception   
	 */
	private String saveParamSet(String aParameterFileName, String aParameterDir, String aParameterFileContent)
			throws Exception {

		// The path is a plain concatenation: directory "out" and file "p.json" give "out/p.json"
		// with a "/" separator.
		String fileLoc = aParameterDir + File.separator + aParameterFileName;

		try {
		
			File file = new File(fileLoc);
			// requireNonNull turns absent content into a NullPointerException. The handler below
			// replaces it with one that carries the location message. Other write failures are
			// logged and rethrown unchanged.
			FileUtils.write(file, Objects.requireNonNull(aParameterFileContent), PARAMSET_CONTENT_CHARSET);
		
			return AeMessages.format("AeParamSetTask.ParameterFile_Saved_at_location", fileLoc);

		} catch (NullPointerException e) {
			throw new NullPointerException(AeMessages.format("AeParamSetTask.Error_Saving_ParamSet_At_Location", fileLoc));
		} catch (Exception e) {
			sLogger.error(AeMessages.format("AeParamSetTask.Error_Saving_ParamSet_At_Location", fileLoc));
			throw e;
		} 

	}

}
