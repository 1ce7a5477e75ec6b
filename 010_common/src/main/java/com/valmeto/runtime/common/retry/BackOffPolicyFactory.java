package com.valmeto.runtime.common.retry;

public interface BackOffPolicyFactory {

	/** Its policies refuse every retry at once. */
	BackOffPolicyFactory NO_BACKOFF_FACTORY = () -> new ConstantBackOffPolicy(0, 0L);

	/** A fresh policy for each retry sequence. */
	BackOffPolicy createPolicy();
}
