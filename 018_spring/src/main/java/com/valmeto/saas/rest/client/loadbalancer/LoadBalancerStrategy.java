package com.valmeto.saas.rest.client.loadbalancer;

import com.valmeto.saas.discovery.Service;

/**
 * Picks the node a request goes to. The name is the logical host of the request; null asks for any
 * node.
 */
public interface LoadBalancerStrategy {

	Service select(String serviceName);

}
