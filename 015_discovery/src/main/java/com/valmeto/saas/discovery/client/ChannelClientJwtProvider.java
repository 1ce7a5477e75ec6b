/*
 * Supplies tunnel authentication headers: a single Authorization header whose value is the token
 * held by the JwtTokenManager.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.tunnel.TunnelJwtProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class ChannelClientJwtProvider implements TunnelJwtProvider {
  private JwtTokenManager jwtTokenManager;

  public ChannelClientJwtProvider(JwtTokenManager jwtTokenManager){
    this.jwtTokenManager = jwtTokenManager;
  }

  /**
   * Asks the manager for its token on every call and sends the token string as it is, with no
   * prefix.
   */
  @Override public List<Pair<String, String>> getAuthHeaders() {
    List<Pair<String, String>> headers = new ArrayList<>();
    headers.add(
        new ImmutablePair(
            "Authorization", jwtTokenManager.getToken().getCredentials().getToken()));
    return headers;
  }
}
