package com.valmeto.saas.tunnel;

/**
 * Provides JWT-based auth headers.
 *
 */
public interface TunnelJwtProvider extends TunnelAuthInfoProvider {

}
