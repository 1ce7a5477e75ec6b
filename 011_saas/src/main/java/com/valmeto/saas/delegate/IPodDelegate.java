/*
 * Contract for locating pods: one by name, the default one, and the service URL of a given pod
 * node, with BaseDelegate's HTTP helpers available to implementations.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public abstract class IPodDelegate extends BaseDelegate {

  public IPodDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
    super(configuration, om, context);
  }

  public abstract JsonNode getPod(String podName);
  public abstract JsonNode getDefaultPod();
  public abstract String getPodUrl(JsonNode pod);


}
