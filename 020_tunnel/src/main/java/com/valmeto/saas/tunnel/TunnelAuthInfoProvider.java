/*
 * Declares one method that supplies authentication headers as string pairs.
 */
package com.valmeto.saas.tunnel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public interface TunnelAuthInfoProvider {
    List<Pair<String,String>> getAuthHeaders();
}
