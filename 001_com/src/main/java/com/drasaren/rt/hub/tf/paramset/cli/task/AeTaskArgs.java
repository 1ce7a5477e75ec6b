/*
 * Holds the command-line values for one paramset task as plain mutable fields that AeParamSetTask
 * reads. Which fields matter depends on the action. Upload uses the set name, directory, file
 * name, content, size and force flag. Download uses the set name, directory and file name. List
 * uses only page and page size, and delete only the set name.
 */
package com.drasaren.rt.hub.tf.paramset.cli.task;

/**
 * 
 * Arguments object containing the arguments sent in command 
 * line to the paramset cli tool
 * 
 *
 */
public class AeTaskArgs {

	private String mAction; // This will have upload/download/delete/list as its value based on the action 
	/**
	 * Page and page size default to 0 when unset and go unchanged to the list call.
	 */
	private int mPage;
	private int mPageSize;
	/**
	 * Not read by AeParamSetTask.
	 */
	private String mTaskName;
	private String mParameterFileName;
	private String mParameterDir;
	private String mParamSetName;
	private String mParameterFileContent;
	/**
	 * Kept as a string and passed to the upload call as given.
	 */
	private String mParameterFileSize;
	/**
	 * Defaults to false; passed only to the upload call.
	 */
	private boolean mForceUpdate;

	/**
	 * @return the mTaskName
	 */
	public String getTaskName() {
		return mTaskName;
	}

	/**
	 * @param taskName the mTaskName to set
	 */
	public void setTaskName(String taskName) {
		this.mTaskName = taskName;
	}

	/**
	 * 
	 * @return mParameterFileName
	 */
	public String getParameterFileName() {
		return mParameterFileName;
	}

	public void setParameterFileName(String aParameterFileName) {
		this.mParameterFileName = aParameterFileName;
	}

	public String getParameterDir() {
		return mParameterDir;
	}

	public void setParameterDir(String aParameterDir) {
		this.mParameterDir = aParameterDir;
	}

	public String getParamSetName() {
		return mParamSetName;
	}

	public void setParamSetName(String aParamSetName) {
		this.mParamSetName = aParamSetName;
	}

	public String getParameterFileContent() {
		return mParameterFileContent;
	}

	public void setParameterFileContent(String aParameterFileContent) {
		this.mParameterFileContent = aParameterFileContent;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String aAction) {
		this.mAction = aAction;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int aPage) {
		this.mPage = aPage;
	}

	public String getParameterFileSize() {
		return mParameterFileSize;
	}

	public void setParameterFileSize(String aParameterFileSize) {
		mParameterFileSize = aParameterFileSize;
	}

	public boolean isForceUpdate() {
		return mForceUpdate;
	}

	public void setForceUpdate(boolean aForceUpdate) {
		mForceUpdate = aForceUpdate;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int aPageSize) {
		this.mPageSize = aPageSize;
	}

}
