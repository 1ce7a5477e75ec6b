/*
 * Finds pods through the v3 Pod API at the configured MA URL. getPod lists all pods, matches
 * podName exactly and then fetches the matching pod by id. The pod's service URL is its "saasUrl"
 * field.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public class FlorencePodDelegate extends IPodDelegate {

  public FlorencePodDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
    super(configuration, om, context);
  }

  @Override
  public JsonNode getPod(String podName) {
    JsonNode pod = null;
    String podId  = null;
    JsonNode pods = doGet(configuration.getMaUrl() + "/api/v3/Pod");
    // The first pod whose podName matches exactly, case included, wins; with no match the method
    // returns null without a second request.
    for(JsonNode p  : pods) {
      if(p.get("podName").asText().equals(podName)) {
        podId = p.get("id").asText();
        break;
      }
    }

    if(podId != null) {
      // Uses OData key syntax, so id 42 becomes ".../api/v3/Pod(42)".
      pod = doGet(configuration.getMaUrl() + "/api/v3/Pod(" + podId +")");
    }

    return pod;
  }

  @Override
  public JsonNode getDefaultPod() {
    return doGet(configuration.getMaUrl() + "/api/v3/Pod/Defaultpod");
  }

  @Override
  public String getPodUrl(JsonNode pod) {
    return pod.get("saasUrl").asText();
  }

}
