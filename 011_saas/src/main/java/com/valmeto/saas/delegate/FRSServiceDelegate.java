/*
 * Finds a document id in the FRS service by task id, task name and optional document type, using
 * the base GET path with an OData-style $filter query. The service root is the protocol and
 * authority of the configured FlSaas URL plus "/frs". appendApi adds nothing, so relative URLs
 * would also skip the "api" segment.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FRSServiceDelegate extends BaseDelegate {
  private static final String service = "/frs";


  public FRSServiceDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
    super(configuration, om, context);
  }

  private String getBaseUrlString() throws MalformedURLException {
    URL baseUrl = new URL(configuration.getFlSaasUrl());
    return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + service;
  }

  @Override
  protected void appendApi(String url, StringBuilder sb) {
  }

  public String lookupFrsId(String taskId, String taskName, String documentType) throws MalformedURLException, UnsupportedEncodingException {
    List<String> filters = new ArrayList<>();

    // Returns null without a request when both taskId and taskName are empty; a document type
    // alone is not enough.
    if (StringUtils.isEmpty(taskId) && StringUtils.isEmpty(taskName)) return null;

    // single quotes are doubled so values stay inside the filter literal
    if (!StringUtils.isEmpty(taskId)) {
      filters.add(String.format("repoInfo/repoHandle eq '%s'", taskId.replace("'", "''")));
    }
    if (!StringUtils.isEmpty(taskName)) {
      filters.add(String.format("name eq '%s'", taskName.replace("'", "''")));
    }
    if (!StringUtils.isEmpty(documentType)) {
      filters.add(String.format("documentType eq '%s'", documentType.replace("'", "''")));
    }
    // Clauses are joined with " and ", and URLEncoder turns spaces into '+', which are then
    // changed to %20. A literal '+' in a value is already %2B at that point, so only spaces
    // change; "name eq 'a'" becomes "name%20eq%20%27a%27".
    String encodedFilters = URLEncoder.encode(String.join(" and ", filters), "UTF-8");
    String filterQuery = URLEncoder.encode("$filter", "UTF-8")+ "=" + encodedFilters.replace("+","%20");
    // The URL is absolute and has no {n} placeholders, so constructUrl passes the encoded query
    // through unchanged.
    JsonNode result = doGet(getBaseUrlString() + "/api/v1/Documents?" + filterQuery);

    // parse the asset ID
    JsonNode resObjs =  result.get("value");
    // Only the first match counts; a missing array, no match or a missing or null id all give
    // null.
    if (resObjs instanceof ArrayNode) {
      JsonNode assetNode = resObjs.get(0);
      if (assetNode == null) {
        return null;
      }
      JsonNode idNode = assetNode.get("id");
      if (idNode != null && !idNode.isNull()) {
        return idNode.asText();
      }
    }
    return null;
  }
}
