package com.valmeto.runtime.common.agent;

/**
 * On Kubernetes the certificates come with the pod, and so do their store passwords.
 */
public interface KubernetesAgentApplicationCertificateGenerator extends AgentApplicationCertificateGenerator {

	String provideKeyStorePassword();

	String provideTrustStorePassword();
}
