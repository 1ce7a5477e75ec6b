/*
 * Envelope encryption under an org's master key. Encryption draws a random data key, has the KMS
 * service wrap it, and seals the envelope with SealManager, storing the wrapped key as the seal's
 * key reference. Decryption reads that reference back out of the seal, has the service unwrap it,
 * and opens the seal. Both directions go through callKms, which posts one Base64 field and reads
 * one Base64 field from the JSON answer.
 */
package com.valmeto.cloud.services.kms.crypto.bulk;

import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeTypeTag;
import com.valmeto.cloud.services.kms.crypto.shared.SealManager;
import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Seals an envelope with a fresh data key that the KMS service wraps with the org's master key
 * (POST {kmsUrl}/orgs/{orgId}/masterkey/wrap and .../unwrap, Base64 keys in JSON).
 */
public class BulkCryptographerHandler {

    private static final Logger logger = LoggerFactory.getLogger(BulkCryptographerHandler.class);
    private static final SecureRandom secureRandom = new SecureRandom();

    private final RestTemplate restTemplate;
    private final String kmsUrl;

    public BulkCryptographerHandler(RestTemplate restTemplate, String kmsUrl) {
        this.restTemplate = restTemplate;
        this.kmsUrl = kmsUrl;
    }

    public byte[] encryptEnvelopeWithMK(byte[] env, EnvelopeTypeTag type, String orgId) {
        // 32 random bytes give an AES-256 key; the seal keeps only the wrapped form the service
        // returns, as its key reference.
        byte[] dataKey = new byte[32];
        secureRandom.nextBytes(dataKey);
        byte[] wrapped = callKms("wrap", "plaintext", dataKey, "ciphertext", orgId);
        return SealManager.seal(type, wrapped, dataKey, env);
    }

    public byte[] decryptEnvelopeWithMK(byte[] ctEnv, String orgId) {
        byte[] dataKey = callKms("unwrap", "ciphertext", SealManager.getKeyReference(ctEnv), "plaintext", orgId);
        return SealManager.open(ctEnv, dataKey);
    }

    private byte[] callKms(String op, String inField, byte[] in, String outField, String orgId) {
        try {
            // RestTemplate fills {orgId} from the last argument; the body is a one-entry map, for
            // example plaintext mapped to the Base64 key.
            Map<?, ?> answer = restTemplate.postForObject(kmsUrl + "/orgs/{orgId}/masterkey/" + op,
                    Collections.singletonMap(inField, Base64.getEncoder().encodeToString(in)), Map.class, orgId);
            Object out = answer == null ? null : answer.get(outField);
            // A null answer or a missing field throws here; that exception isn't a
            // RestClientException, so it skips the error log below.
            if (out == null) {
                throw new KmsCryptographerException("KMS " + op + " answered without " + outField);
            }
            return Base64.getDecoder().decode(out.toString());
        } catch (RestClientException ex) {
            String err = String.format("KMS master key %s failed for orgId: %s with error: %s", op, orgId,
                    ex.getMessage());
            logger.error(err);
            throw new KmsCryptographerException(err, ex);
        }
    }
}
