package com.valmeto.runtime.common.application;

/**
 * A port of an application spec: the port it asks for and the one the lifecycle manager gave
 * it (-1 until assigned).
 */
public interface AssignablePort {

	String getName();

	int getConfiguredPort();

	int getAssignedPort();

	void setAssignedPort(int assignedPort);
}
