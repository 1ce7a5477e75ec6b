package com.valmeto.cloud.services.kms.impl;

import com.valmeto.cloud.services.kms.KmsClient;

/**
 * The client used when no key management service is set (kms url missing or "dummy").
 */
public class DummyKmsClient implements KmsClient {
}
