package com.valmeto.saas.tunnel;

/**
 * Provides session-based auth headers.
 *
 */
public interface TunnelSessionProvider extends TunnelAuthInfoProvider {

}
