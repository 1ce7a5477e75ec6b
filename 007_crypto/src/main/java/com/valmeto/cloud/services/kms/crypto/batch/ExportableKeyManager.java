/*
 * Looks up exportable keys by org and key id over REST and caches each fetched key under its org
 * and id; requests for the current key always go to the service. getExportableKeyIdFromCiphertext
 * reads the key id back out of a Base64 batch record without fetching any key.
 */
package com.valmeto.cloud.services.kms.crypto.batch;

import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeTypeTag;
import com.valmeto.cloud.services.kms.crypto.shared.SealManager;
import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches an org's exportable keys from the KMS service (GET {kmsUrl}/orgs/{orgId}/exportablekeys/current for
 * the key to encrypt with, .../exportablekeys/{keyId} for a named one; JSON {keyId, key}) and keeps those it
 * has fetched by id.
 */
public class ExportableKeyManager {

    /**
     * A sentinel key id that stands for the org's current key; the request sends the path segment
     * current in its place.
     */
    public static final String UNSPECIFIED_EK_KEY_ID = "UNSPECIFIED_EK_KEY_ID";
    private static final Logger logger = LoggerFactory.getLogger(ExportableKeyManager.class);

    private final RestTemplate restTemplate;
    private final String kmsUrl;
    /**
     * Keys are stored under orgId/keyId, for example org o1 and key k7 under o1/k7, so equal key
     * ids in different orgs are kept apart.
     */
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    public static final class ExportableKey {
        public final String keyId;
        public final byte[] key;

        ExportableKey(String keyId, byte[] key) {
            this.keyId = keyId;
            this.key = key;
        }
    }

    public ExportableKeyManager(String podUrl, Boolean isAgentInstantiation, RestTemplate restTemplate,
                                String kmsUrl) {
        this.restTemplate = restTemplate;
        this.kmsUrl = kmsUrl;
    }

    public ExportableKeyManager(RestTemplate restTemplate, String kmsUrl, String smsInternalUrl) {
        this.restTemplate = restTemplate;
        this.kmsUrl = kmsUrl;
    }

    /**
     * @param keyId a key id, or UNSPECIFIED_EK_KEY_ID for the org's current key
     */
    public ExportableKey getExportableKey(String keyId, String orgId) {
        // The current key is never served from the cache, because the id it stands for is only
        // learned from the answer.
        boolean current = UNSPECIFIED_EK_KEY_ID.equals(keyId);
        byte[] cached = current ? null : keys.get(orgId + "/" + keyId);
        if (cached != null) {
            return new ExportableKey(keyId, cached);
        }
        try {
            Map<?, ?> answer = restTemplate.getForObject(kmsUrl + "/orgs/{orgId}/exportablekeys/{keyId}", Map.class,
                    orgId, current ? "current" : keyId);
            if (answer == null || answer.get("keyId") == null || answer.get("key") == null) {
                throw new KmsCryptographerException("KMS answered without an exportable key for orgId: " + orgId);
            }
            ExportableKey ek = new ExportableKey(answer.get("keyId").toString(),
                    Base64.getDecoder().decode(answer.get("key").toString()));
            // The key is cached under the id the service returned, so a key first fetched as
            // current is later found by its own id.
            keys.put(orgId + "/" + ek.keyId, ek.key);
            return ek;
        } catch (RestClientException ex) {
            String err = String.format("Fetching exportable key: %s failed for orgId: %s with error: %s",
                    keyId, orgId, ex.getMessage());
            logger.error(err);
            throw new KmsCryptographerException(err, ex);
        }
    }

    public String getExportableKeyIdFromCiphertext(String cipherText, String orgId) {
        byte[] record = Base64.getDecoder().decode(cipherText);
        if (SealManager.getSealType(record) != EnvelopeTypeTag.BATCH) {
            throw new KmsCryptographerException("Not an exportable key record for orgId: " + orgId);
        }
        // This drops the record's 4-byte total length; the seal's first int is its own length, so
        // for example 40 means the seal is bytes 4 to 43 of the record.
        byte[] seal = Arrays.copyOfRange(record, 4, record.length);
        int sealLength = ByteBuffer.wrap(seal).getInt();
        // The length is checked before Arrays.copyOf, which would pad a too-large length with
        // zeros and throw on a negative one.
        if (sealLength < 0 || sealLength > seal.length) {
            throw new KmsCryptographerException("Invalid seal length for orgId: " + orgId);
        }
        return new String(SealManager.getKeyReference(Arrays.copyOf(seal, sealLength)), StandardCharsets.UTF_8);
    }
}
