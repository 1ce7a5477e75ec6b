/*
 * KMS area of the cloud stand-in (not the real KMS service): per-org master keys that wrap and unwrap data
 * keys, and per-org exportable keys handed out by id, under /kms-service/api/v1 (the agent's path) and
 * /kms-service/internal/api/v1. An org's keys are made on its first request and kept in memory only.
 *
 *   POST .../orgs/{orgId}/masterkey/wrap     {"plaintext": b64}  -> {"ciphertext": b64}
 *   POST .../orgs/{orgId}/masterkey/unwrap   {"ciphertext": b64} -> {"plaintext": b64}
 *   GET  .../orgs/{orgId}/exportablekeys/current                 -> {"keyId": id, "key": b64}
 *   GET  .../orgs/{orgId}/exportablekeys/{keyId}                 -> {"keyId": id, "key": b64}, 404 if unknown
 */
package cloudstub;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

final class KmsArea {

    private static final String BASE = "/kms-service(?:/internal)?/api/v1/orgs/([^/]+)";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class OrgKeys {
        final byte[] masterKey = random(32);
        final String exportableKeyId = "ek-" + UUID.randomUUID();
        final byte[] exportableKey = random(32);
    }

    private final CloudStandIn cloud;
    private final Map<String, OrgKeys> orgs = new ConcurrentHashMap<>();

    private KmsArea(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        KmsArea kms = new KmsArea(cloud);
        cloud.route("POST", BASE + "/masterkey/(wrap|unwrap)", kms::masterKey);
        cloud.route("GET", BASE + "/exportablekeys/([^/]+)", kms::exportableKey);
    }

    private OrgKeys keys(String orgId) {
        return orgs.computeIfAbsent(orgId, id -> {
            OrgKeys keys = new OrgKeys();
            cloud.event("kms: keys made for org " + id + " (exportable key " + keys.exportableKeyId + ")");
            return keys;
        });
    }

    /** Wrapped form: nonce (12) + AES-GCM of the data key under the org's master key, the org id as AAD. */
    private Response masterKey(Request r) throws Exception {
        String orgId = r.group(1);
        boolean wrap = r.group(2).equals("wrap");
        String in = r.json().path(wrap ? "plaintext" : "ciphertext").asText("");
        byte[] data = Base64.getDecoder().decode(in);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec mk = new SecretKeySpec(keys(orgId).masterKey, "AES");
        byte[] out;
        if (wrap) {
            byte[] nonce = random(12);
            cipher.init(Cipher.ENCRYPT_MODE, mk, new GCMParameterSpec(128, nonce));
            cipher.updateAAD(orgId.getBytes(StandardCharsets.UTF_8));
            out = ByteBuffer.allocate(12 + data.length + 16).put(nonce).put(cipher.doFinal(data)).array();
        } else {
            if (data.length < 12 + 16) {
                return Response.text(400, "not a wrapped key");
            }
            cipher.init(Cipher.DECRYPT_MODE, mk, new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
            cipher.updateAAD(orgId.getBytes(StandardCharsets.UTF_8));
            try {
                out = cipher.doFinal(data, 12, data.length - 12);
            } catch (AEADBadTagException e) {
                cloud.event("kms: unwrap refused for org " + orgId);
                return Response.text(400, "key was not wrapped by this org's master key");
            }
        }
        cloud.event("kms: " + r.group(2) + " for org " + orgId);
        return Response.json(200, Map.of(wrap ? "ciphertext" : "plaintext", Base64.getEncoder().encodeToString(out)));
    }

    private Response exportableKey(Request r) throws Exception {
        String orgId = r.group(1);
        String keyId = r.group(2);
        OrgKeys keys = keys(orgId);
        if (!keyId.equals("current") && !keyId.equals(keys.exportableKeyId)) {
            cloud.event("kms: unknown exportable key " + keyId + " for org " + orgId);
            return Response.text(404, "no exportable key " + keyId + " for org " + orgId);
        }
        cloud.event("kms: exportable key " + keys.exportableKeyId + " handed to org " + orgId);
        return Response.json(200, Map.of("keyId", keys.exportableKeyId,
                "key", Base64.getEncoder().encodeToString(keys.exportableKey)));
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
