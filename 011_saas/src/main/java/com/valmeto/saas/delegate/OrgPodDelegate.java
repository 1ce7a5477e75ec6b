package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public class OrgPodDelegate extends BaseDelegate {

    public OrgPodDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
        super(configuration, om, context);
    }

    /**
     * Returns the pod of the given org; the response carries the pod's "appUrl".
     */
    public JsonNode getPodForOrgId(String orgId) {
        // orgId goes into the path unencoded, so it must be a single plain path segment.
        return doGet("/v2/org/" + orgId + "/pod");
    }

}
