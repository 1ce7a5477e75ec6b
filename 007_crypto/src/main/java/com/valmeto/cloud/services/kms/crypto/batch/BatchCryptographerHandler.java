/*
 * Seals and opens envelopes with exportable keys fetched through ExportableKeyManager. The seal
 * carries the key id as its key reference, so opening needs only the org id.
 */
package com.valmeto.cloud.services.kms.crypto.batch;

import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeTypeTag;
import com.valmeto.cloud.services.kms.crypto.shared.SealManager;

import java.nio.charset.StandardCharsets;

import org.springframework.web.client.RestTemplate;

/**
 * Seals an envelope with one of the org's exportable keys; the seal names the key by its id.
 */
public class BatchCryptographerHandler {

    private final ExportableKeyManager exportableKeyManager;

    public BatchCryptographerHandler(String podUrl, Boolean isAgentInstantiation, RestTemplate restTemplate,
                                     ExportableKeyManager exportableKeyManager) {
        this.exportableKeyManager = exportableKeyManager;
    }

    public byte[] encryptEnvelopeWithEK(byte[] env, String keyId, String orgId) {
        ExportableKeyManager.ExportableKey ek = exportableKeyManager.getExportableKey(keyId, orgId);
        // For UNSPECIFIED_EK_KEY_ID the manager returns the org's current key, and ek.keyId, not
        // the passed keyId, goes into the seal, so the seal records the real id.
        return SealManager.seal(EnvelopeTypeTag.BATCH, ek.keyId.getBytes(StandardCharsets.UTF_8), ek.key, env);
    }

    public byte[] decryptEnvelopeWithEK(byte[] ctEnv, String orgId) {
        // The key id is decoded with UTF-8, the same charset used when sealing.
        String keyId = new String(SealManager.getKeyReference(ctEnv), StandardCharsets.UTF_8);
        return SealManager.open(ctEnv, exportableKeyManager.getExportableKey(keyId, orgId).key);
    }
}
