/*
 * Contract for logging a user in with credentials and logging out, each returning the service's
 * JSON reply.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;

public interface IUserDelegate {

  public JsonNode login(String username, String password);

  public JsonNode logout();

}
