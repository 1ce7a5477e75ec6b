/*
 * String constants naming the start, stop and soft-stop commands for application workers.
 */
package com.valmeto.saas.lcm.lcmnative;

public class ApplicationWorkerCommandTypes {
 public static final String START_COMMAND = "start";
 public static final String STOP_COMMAND = "stop";
 public static final String SOFT_STOP_COMMAND = "soft_stop";
}
