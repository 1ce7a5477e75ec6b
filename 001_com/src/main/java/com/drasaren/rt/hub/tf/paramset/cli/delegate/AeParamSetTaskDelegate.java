/*
 * Builds REST calls against the param set service and returns each JSON response as a
 * pretty-printed string. Every URL starts from the configured param set base URL plus
 * "/paramset/", followed by an action segment: upload, download, list or delete. The HTTP
 * transport comes from the inherited doPost, doGet and doDelete. Upload sends the file data in a
 * JSON body, while download and delete put the URL-encoded set name in the path and list adds a
 * page query string.
 */
package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AeParamSetTaskDelegate extends AeBaseDelegate
{
  
  private static final String PARAMSET_API_PATH = "/paramset/";
  private static final String FORWARD_SLASH = "/";
  private static final String IDS_SESSION_ID = "IDS-SESSION-ID";
  private static final String QUERYSTRING = "?";
  private static final String PAGE_ATTRIBUTE = "page";
  private static final String PAGE_SIZE_ATTRIBUTE = "pagesize";

  public AeParamSetTaskDelegate(AeConfiguration aConfiguration, ObjectMapper aOm, AeUserContext aContext)
  {
    super(aConfiguration, aOm, aContext);
  }

  private String getParamSetUrlString() throws MalformedURLException 
  {
    URL baseUrl = new URL(mConfiguration.getParamSetBaseUrl());
    return baseUrl + PARAMSET_API_PATH;
  }
  
  /**
   * For page 2 and size 50 this returns "?page=2&pagesize=50", which listParamSets appends after
   * "list/".
   */
  private String createListAPIQuery(int aPageNumber, int aPageSize) 
  {
    String listApiQuery = String.format("%s%s=%s&%s=%s", QUERYSTRING, PAGE_ATTRIBUTE, aPageNumber, PAGE_SIZE_ATTRIBUTE, aPageSize);
    return listApiQuery;
  }
  
  /**
   * All fields travel in one JSON body; "force" is written as a JSON boolean, while the file size
   * stays the string it was given.
   */
  public String uploadParamSet(String aParamSetName, String aParameterDir, String aParameterFileName, String aParameterFileContent, String aParameterFileSize, Boolean isForceUpdate) throws IOException {
    
    ObjectNode node = mObjectMapper.createObjectNode();
    node.put("paramSetName", aParamSetName);
    node.put("parameterDir", aParameterDir);
    node.put("parameterFileName", aParameterFileName);
    node.put("parameterFileContent", aParameterFileContent);
    node.put("parameterFileSize", aParameterFileSize);
    node.put("force", isForceUpdate);
    JsonNode result = doPost(getParamSetUrlString() + "upload", node);
    return result.toPrettyString();
  }
  

  public String downloadParamSet(String aParamSetName, String aParameterDir, String aParameterFileName) throws IOException
  {
    // Encoding keeps a set name with spaces or slashes inside one path segment, so "my set"
    // becomes "my+set".
    JsonNode result = doGet(getParamSetUrlString() + "download" + FORWARD_SLASH + URLEncoder.encode(aParamSetName, "UTF-8"));
    return result.toPrettyString();
  }
  
  public String listParamSets(int aPageNumber, int aPageSize) throws IOException
  {
    JsonNode result = doGet(getParamSetUrlString() + "list" + FORWARD_SLASH + createListAPIQuery(aPageNumber, aPageSize), aPageNumber, aPageSize);
    return result.toPrettyString();
  }
  
  public String deleteParamSet(String aParamSetName) throws IOException {
    JsonNode result = doDelete(getParamSetUrlString() + "delete" + FORWARD_SLASH + URLEncoder.encode(aParamSetName, "UTF-8"));
    return result.toPrettyString();
  }
  

  /**
   * Overrides the base delegate hook so that the session id token is named IDS-SESSION-ID.
   */
  @Override
  protected String getSessionIdToken()
  {
    return IDS_SESSION_ID;
  }
}
