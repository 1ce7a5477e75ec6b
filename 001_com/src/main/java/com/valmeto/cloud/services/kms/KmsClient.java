package com.valmeto.cloud.services.kms;

/**
 * A client of the key management service, as KmsCryptographer (saas.common.kms) creates one.
 */
public interface KmsClient {
}
