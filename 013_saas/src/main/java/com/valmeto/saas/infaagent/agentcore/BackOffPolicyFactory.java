/*
 * Package-level subtype of the runtime BackOffPolicyFactory; the state machine requests a policy
 * on each network error.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.retry.BackOffPolicy;

public interface BackOffPolicyFactory extends com.valmeto.runtime.common.retry.BackOffPolicyFactory
{
	BackOffPolicy createPolicy();

}
