/*
 * Picks the KMS client implementation from the configured KMS URL and builds a new client on each
 * call.
 */
package com.valmeto.saas.common.kms;

import com.valmeto.cloud.services.kms.KmsClient;
import com.valmeto.cloud.services.kms.impl.DummyKmsClient;
import com.valmeto.cloud.services.kms.impl.KmsClientImpl;
import com.valmeto.saas.common.properties.SaasProperties;

public class KmsCryptographer {

    public synchronized static KmsClient createKmsClient() {
        // Null or the exact text dummy selects the dummy client.
        if (SaasProperties.getKmsUrl() == null || SaasProperties.getKmsUrl().equals("dummy")) {
            return new DummyKmsClient();
        }
        return new KmsClientImpl(SaasProperties.getKmsUrl());
    }

}
