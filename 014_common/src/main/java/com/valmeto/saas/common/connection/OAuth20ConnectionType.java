/*
 * Pairs each of three OAuth 2.0 connection types with a name string and checks input against those
 * names.
 */
package com.valmeto.saas.common.connection;

import com.valmeto.saas.common.util.StringUtil;

public enum OAuth20ConnectionType {

  OAUTH2LEGGED("ClientCredentials"),
  OAUTH3LEGGED("AuthorizationCode"),
  JWTBEARERTOKEN("JWTBearerToken");

  private String name;

  OAuth20ConnectionType(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Compares against the name strings, ignoring case, not against the constant names:
   * "clientcredentials" is accepted, "OAUTH2LEGGED" is not.
   */
  public static boolean isValidOAuthConnType(String connType) {
    if (StringUtil.isNullOrEmptyTrim(connType)) {
      return false;
    }
    for (OAuth20ConnectionType OAuthConnType : OAuth20ConnectionType.values()) {
      if (OAuthConnType.getName().equalsIgnoreCase(connType)) {
        return true;
      }
    }
    return false;
  }

}
