package com.valmeto.saas.common.agent.autoscale;

import java.util.List;

/**
 * Scale-down reply for one agent group. agentIds is kept by reference, not copied, so later
 * changes to the caller's list show up here.
 */
public class AgentGroupScaleDownResponse {

  /**
   * The identifier used on the server side for this scale release request
   */
  long sqn;
  /**
   * The ID of the agent group
   */
  String agentGroupId;
  /**
   * The agent id list
   */
  List<String> agentIds;

  /**
   * The actual desired number of running agent
   */
  int numberOfDesiredRunningAgents;

  public long getSqn() {
    return sqn;
  }

  public void setSqn(long sqn) {
    this.sqn = sqn;
  }

  public String getAgentGroupId() {
    return agentGroupId;
  }

  public void setAgentGroupId(String agentGroupId) {
    this.agentGroupId = agentGroupId;
  }

  public List<String> getAgentIds() {
    return agentIds;
  }

  public void setAgentIds(List<String> agentIds) {
    this.agentIds = agentIds;
  }

  @Override
  public String toString() {
    // agentIds is printed with List.toString, for example "[a1, a2]", or "null" when it is unset.
    return String.format("AgentGroupScaleDownResponse={ sqn: %s, " +
        "agentGroupId: %s, agentIds: %s, numberOfDesiredRunningAgents: %s}",
        sqn, agentGroupId, agentIds, numberOfDesiredRunningAgents);
  }

  public int getNumberOfDesiredRunningAgents() {
    return numberOfDesiredRunningAgents;
  }

  public void setNumberOfDesiredRunningAgents(int numberOfDesiredRunningAgents) {
    this.numberOfDesiredRunningAgents = numberOfDesiredRunningAgents;
  }
}
