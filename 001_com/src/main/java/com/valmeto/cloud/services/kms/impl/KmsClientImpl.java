package com.valmeto.cloud.services.kms.impl;

import com.valmeto.cloud.services.kms.KmsClient;

/**
 * The client of the key management service at a url.
 */
public class KmsClientImpl implements KmsClient {

    private final String kmsUrl;

    public KmsClientImpl(String kmsUrl) {
        this.kmsUrl = kmsUrl;
    }
}
