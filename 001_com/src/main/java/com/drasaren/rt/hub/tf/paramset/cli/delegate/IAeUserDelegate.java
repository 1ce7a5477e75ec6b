package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Interface definition for a user delegate implementation for a specific product
 * family, e.g. Florence, ICS 
 */
public interface IAeUserDelegate
{

  /**
   * Both calls return the service response as a JSON node.
   */
  JsonNode login(String aLogin, String aPassword);

  JsonNode logout();

}
