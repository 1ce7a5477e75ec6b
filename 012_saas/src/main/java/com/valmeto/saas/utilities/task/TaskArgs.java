/*
 * Plain mutable holder for the string settings a Task receives in init: type, ids, name, folder,
 * URL and parameter file, directory and set name. Every field starts null, and each getter returns
 * whatever its setter last stored, with no checks.
 */
package com.valmeto.saas.utilities.task;

public class TaskArgs {

	/**
	 * Held as a String rather than a TaskType, so no value check happens here.
	 */
	private String taskType;
	private String taskId;
	private String frsId;
	private String taskName;
	private String folderPath;
	private String taskUrl;
	/**
	 * Parameter file, directory and set name are three separate fields; nothing here ties them
	 * together or requires any of them.
	 */
	private String parameterFile;
	private String parameterDir;
	private String parameterSetUniqueName;
	
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getFrsId() {
		return frsId;
	}
	public void setFrsId(String frsId) {
		this.frsId = frsId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	public String getTaskUrl() {
		return taskUrl;
	}
	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}
	public String getParameterFile() {
		return parameterFile;
	}
	public void setParameterFile(String parameterFile) {
		this.parameterFile = parameterFile;
	}
	public String getParameterDir() {
		return parameterDir;
	}
	public void setParameterDir(String parameterDir) {
		this.parameterDir = parameterDir;
	}
	public String getParameterSetUniqueName() {
		return parameterSetUniqueName;
	}
	public void setParameterSetUniqueName(String parameterSetUniqueName) {
		this.parameterSetUniqueName = parameterSetUniqueName;
	}
}
