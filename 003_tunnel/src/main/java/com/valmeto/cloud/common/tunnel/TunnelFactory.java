/*
 * Builds a Tunnel from a context, a tunnel id and a sequence number.
 */
package com.valmeto.cloud.common.tunnel;

import java.io.IOException;

import org.apache.hc.core5.http.ParseException;

public interface TunnelFactory {

    Tunnel create(TunnelContext tunnelContext, String tunnelId, long seq) throws IOException, ParseException;
}
