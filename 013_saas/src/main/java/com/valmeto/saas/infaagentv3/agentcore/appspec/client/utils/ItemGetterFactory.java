/*
 * Chooses the ItemGetter implementation from the URL scheme. Any URL starting with "http", which
 * includes https, gets an HTTP getter with an optional time-bounded back-off; any other URL gets a
 * file-based getter that ignores the retry settings.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.TimeBoundedBackOffPolicyFactory;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;

/**
 * Returns the specific ItemGetter based on the URL
 *
 */
public class ItemGetterFactory {
    public static ItemGetter newItemGetter(JwtTokenManager jwtTokenManager,
                                           AgentProperties agentProperties, String url,
                                           long retryTimeout,
                                           long retryInterval) {
        if(url.startsWith("http")) {
            BackOffPolicyFactory backoffPolicyFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;
            // A timeout of zero or less keeps the no-back-off factory. Otherwise seconds are
            // converted to milliseconds, for example 30 and 5 become 30000 and 5000.
            if (retryTimeout > 0) {
                backoffPolicyFactory = new TimeBoundedBackOffPolicyFactory(retryTimeout * 1000, retryInterval * 1000);
            }
            return new HttpItemGetter(jwtTokenManager, backoffPolicyFactory, retryTimeout, retryInterval);
        } else {
            return new FileItemGetter();
        }
    }
}
