/*
 * Supplies tunnel authentication headers: a single IDS-SESSION-ID header taken from the current
 * SessionManager session.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.infaagent.commons.impls.IdentitySessionCredentials;
import com.valmeto.saas.tunnel.TunnelSessionProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class ChannelClientSessionProvider implements TunnelSessionProvider {
  private SessionManager sessionManager;

  public ChannelClientSessionProvider(SessionManager sessionManager){
    this.sessionManager = sessionManager;
  }

  /**
   * Reads the session on every call. The credentials must be IdentitySessionCredentials or the
   * cast throws ClassCastException, and the intermediate cast to Object lets the compiler accept a
   * cast between otherwise unrelated types.
   */
  @Override public List<Pair<String, String>> getAuthHeaders() {
    List<Pair<String, String>> headers = new ArrayList<>();
    headers.add(
        new ImmutablePair(
            "IDS-SESSION-ID",
            ((IdentitySessionCredentials) (Object) sessionManager.getSession().getCredentials()).getSessionId()));
    return headers;
  }
}
