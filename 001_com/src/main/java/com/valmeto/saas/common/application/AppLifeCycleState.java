/*
 * Lists eleven named lifecycle states as constants in fixed declaration order.
 */
package com.valmeto.saas.common.application;

public enum AppLifeCycleState {
  NEED_RUNNING, NEED_STOP, DEPLOYING, DEPLOYED, UNKNOWN, ERROR, STARTING, RUNNING,
  RESTARTING, STOPPING, STOPPED
}
