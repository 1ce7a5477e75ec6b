/*
 * Lifecycle states an application reports, from deployment through starting and running to the
 * stop kinds.
 */
package com.valmeto.runtime.common.application;

public enum AppLifeCycleState {

	NEED_RUNNING ,
	NEED_STOP ,
	DEPLOYING ,
	DEPLOYED ,
	UNKNOWN ,
	ERROR ,
	STARTING ,
	RUNNING ,
	RESTARTING ,
	STOPPING ,
	STOPPED ,
	USER_STOPPED ,
	SOFT_STOP ;
}
