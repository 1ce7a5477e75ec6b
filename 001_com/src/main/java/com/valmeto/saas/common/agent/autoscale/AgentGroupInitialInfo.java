package com.valmeto.saas.common.agent.autoscale;

import java.util.Date;

/**
 * Plain holder for an agent group's starting state in autoscaling. The fields are package-private,
 * so classes in this package can set them without the setters. scaleDownSqn stays -1 until it is
 * set.
 */
public class AgentGroupInitialInfo {
  /**
   * The ID of the agent group
   */
  String agentGroupId;

  /**
   * The name of agent group
   */
  String agentGroupName;

  /**
   * The maximum number of DTM processes that can run simultaneously.
   */
  int maxDTMProcesses;

  /**
   * The running instance count
   */
  int runningCnt;

  /**
   * ID of the most recently started job
   */
  String lastRunningTaskId;

  /**
   * Time at which a job most recently started on the scale group
   */
  Date lastRunningTaskStartTime;

  /**
   * scale down identifier
   */
  long scaleDownSqn = -1;

  /**
   * Stays 0 unless it is set.
   */
  int agentMinCount = 0;

  @Override
  public String toString() {
    // agentGroupName and scaleDownSqn are not printed. A null Date or id prints as "null".
    return String.format("AgentGroupInitialInfo: { agentGroupId: %s," +
        "  maxDTMProcesses: %s, runningCnt: %s, lastRunningTaskId: %s, " +
        "lastRunningTaskStartTime: %s, agentMinCount: %d }",
        agentGroupId, maxDTMProcesses, runningCnt, lastRunningTaskId, lastRunningTaskStartTime, agentMinCount);
  }

  public String getAgentGroupId() {
    return agentGroupId;
  }

  public void setAgentGroupId(String agentGroupId) {
    this.agentGroupId = agentGroupId;
  }

  public int getMaxDTMProcesses() {
    return maxDTMProcesses;
  }

  public void setMaxDTMProcesses(int maxDTMProcesses) {
    this.maxDTMProcesses = maxDTMProcesses;
  }

  public int getRunningCnt() {
    return runningCnt;
  }

  public void setRunningCnt(int runningCnt) {
    this.runningCnt = runningCnt;
  }

  public String getLastRunningTaskId() {
    return lastRunningTaskId;
  }

  public void setLastRunningTaskId(String lastRunningTaskId) {
    this.lastRunningTaskId = lastRunningTaskId;
  }

  public Date getLastRunningTaskStartTime() {
    return lastRunningTaskStartTime;
  }

  public void setLastRunningTaskStartTime(Date lastRunningTaskStartTime) {
    this.lastRunningTaskStartTime = lastRunningTaskStartTime;
  }

  public long getScaleDownSqn() {
    return scaleDownSqn;
  }

  public void setScaleDownSqn(long scaleDownSqn) {
    this.scaleDownSqn = scaleDownSqn;
  }

  public int getAgentMinCount() {
    return agentMinCount;
  }

  public void setAgentMinCount(int agentMinCount) {
    this.agentMinCount = agentMinCount;
  }
}
