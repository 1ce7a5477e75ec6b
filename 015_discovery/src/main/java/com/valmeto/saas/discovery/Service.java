package com.valmeto.saas.discovery;

/**
 * A node that offers a service: where a load balancer sends a request.
 */
public interface Service {

	String getAddress();

	int getPort();

}
