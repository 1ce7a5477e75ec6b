/*
 * Reports whether a URL fixed at construction is reachable, delegating every check to
 * Utils.isURLAvailable.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.agentcore.UrlTester;
import com.valmeto.saas.infaagentv3.agentcore.Utils;

public class IcsNetworkTester implements UrlTester {
    private final String url;

    public IcsNetworkTester(String url) {
        this.url = url;
    }

    @Override
    public boolean isUrlAvailable() {
        return Utils.isURLAvailable(url);
    }
}
