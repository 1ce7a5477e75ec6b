/*
 * Calls file-record endpoints under the relative path v2/fileRecord, which resolves to the server
 * or base URL plus "api/". Garbage collection is a bodyless POST. Upload sends a multipart form
 * with the stream as a zip "file" part and a "type" text field. Download streams an absolute URL
 * into a local file.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileRecordDelegate extends BaseDelegate {

  public FileRecordDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
    super(configuration, om, context);
  }

  public void garbageCollect() {
    doPost("v2/fileRecord/garbageCollect");
  }

  public void download(String targetURL, String targetFile) {
    doDownloadFile(targetURL, targetFile);
  }

  /**
   * The stream is read to its end during the request but not closed here, and the zip content type
   * is fixed whatever the name.
   */
  public JsonNode upload(String name, String type, InputStream is) {
    Map<String, Object> parameters = new HashMap<String, Object>();
    BinaryResource bin = new BinaryResource();
    bin.setContentType("application/zip");
    bin.setInputStream(is);
    bin.setName(name);
    parameters.put("file", bin);
    parameters.put("type", type);
    return doUploadFile("v2/fileRecord/", parameters);
  }

}
