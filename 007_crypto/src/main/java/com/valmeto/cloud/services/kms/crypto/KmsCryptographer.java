/*
 * Seals plaintext into a single record and opens such records again. To encrypt, the data is
 * AES-CBC encrypted under a fresh 256-bit key, and that key plus a SHA-256 digest of the
 * ciphertext form a seal. The seal is then encrypted through the org's master key (bulk handler)
 * or an exportable key (batch handler). To decrypt, the record's length fields are checked and the
 * seal is opened by the handler matching its type tag. The digest is verified before the payload
 * is decrypted with the recovered key. Each instance's handlers share one RestTemplate and one KMS
 * base URL, both fixed at construction.
 */
package com.valmeto.cloud.services.kms.crypto;

import com.valmeto.cloud.services.kms.crypto.batch.BatchCryptographerHandler;
import com.valmeto.cloud.services.kms.crypto.batch.ExportableKeyManager;
import com.valmeto.cloud.services.kms.crypto.bulk.BulkCryptographerHandler;
import com.valmeto.cloud.services.kms.crypto.ope.OPE;
import com.valmeto.cloud.services.kms.crypto.ope.OpeCryptographerHandler;
import com.valmeto.cloud.services.kms.crypto.ope.model.OPEAttributes;
import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeArtifactTag;
import com.valmeto.cloud.services.kms.crypto.shared.EnvelopeTypeTag;
import com.valmeto.cloud.services.kms.crypto.shared.SealManager;
import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Stores sensitive data into CYOK seal envelopes and unseals it with the orgId's master key (MK)
 * or via the orgId's exportable keys (EKs).
 *
 * The payload (plaintext) is protected by AES with an ephemeral key, the ephemeral key is protected by the MK (bulk)
 * or an EK (batch), and the integrity of the payload is protected by the SHA-256 digest present in the seal,
 * all this enclosed in a single record.
 */
public class KmsCryptographer implements IKmsCryptographer {
    /**
     * One AES generator per instance, initialised to 256 bits in the constructor; each
     * encryptInSitu call takes a new ephemeral key from it, so no payload key is reused across
     * records.
     */
    private KeyGenerator keyGen;
    /**
     * Source of the random 16-byte IV drawn for every encryption.
     */
    private SecureRandom secureRandom;
    private RestTemplate restTemplate;
    /**
     * Base API URL handed to the bulk handler and the exportable key manager; the two constructors
     * build it differently.
     */
    private String kmsUrl;
    private BatchCryptographerHandler batchCryptographerHandler;
    private BulkCryptographerHandler bulkCryptographerHandler;
    private OpeCryptographerHandler opeCryptographerHandler;
    private ExportableKeyManager exportableKeyManager;

    private static final Logger logger = LoggerFactory.getLogger(KmsCryptographer.class);

    /**
     * Builds the agent-facing or internal KMS path from one pod URL. The exportable key manager is
     * created before the batch handler because the batch handler receives it. Any exception in
     * setup, including unboxing a null flag or a null podUrl, is logged and rethrown as
     * KmsCryptographerException.
     */
    public KmsCryptographer(RestTemplate restTemplate, String podUrl, Boolean isAgentInstantiation) {
        try {
            podUrl = podUrl.endsWith("/") ? podUrl.substring(0, podUrl.length() - 1) : podUrl;
            //create uri
            if (isAgentInstantiation) {
                this.kmsUrl = podUrl + "/kms-service/api/v1";
            } else {
                this.kmsUrl = podUrl + "/kms-service/internal/api/v1";
            }
            this.restTemplate = restTemplate;
            this.exportableKeyManager = new ExportableKeyManager(
                    podUrl, isAgentInstantiation, this.restTemplate, this.kmsUrl);
            this.bulkCryptographerHandler = new BulkCryptographerHandler(
                    this.restTemplate, this.kmsUrl);
            this.batchCryptographerHandler = new BatchCryptographerHandler(
                    podUrl, isAgentInstantiation, this.restTemplate, this.exportableKeyManager);
            this.opeCryptographerHandler = new OpeCryptographerHandler();
            this.keyGen = KeyGenerator.getInstance("AES");
            this.keyGen.init(256);
            this.secureRandom = new SecureRandom();
        } catch (Exception ex) {
            logger.error("Error in initialization of common cryptographic components", ex);
            throw new KmsCryptographerException("Error in initialization of common cryptographic components", ex);
        }
    }

    /**
     * Variant with separate KMS and SMS internal URLs: "/api/v1" is appended to the KMS URL as
     * given, and the SMS URL goes to the batch handler in the pod URL position with the agent flag
     * forced to false.
     */
    public KmsCryptographer(RestTemplate restTemplate, String kmsInternalUrl, String smsInternalUrl) {
        try {
            this.kmsUrl = kmsInternalUrl + "/api/v1";
            this.restTemplate = restTemplate;
            this.exportableKeyManager = new ExportableKeyManager(
                    this.restTemplate, this.kmsUrl, smsInternalUrl);
            this.bulkCryptographerHandler = new BulkCryptographerHandler(
                    this.restTemplate, this.kmsUrl);
            this.batchCryptographerHandler = new BatchCryptographerHandler(
                    smsInternalUrl, false, this.restTemplate, this.exportableKeyManager);
            this.opeCryptographerHandler = new OpeCryptographerHandler();
            this.keyGen = KeyGenerator.getInstance("AES");
            this.keyGen.init(256);
            this.secureRandom = new SecureRandom();
        } catch (Exception ex) {
            logger.error("Error in initialization of common cryptographic components", ex);
            throw new KmsCryptographerException("Error in initialization of common cryptographic components", ex);
        }
    }


    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public String getKmsUrl() {
        return kmsUrl;
    }

    /**
     * Encodes the text as UTF-8 and returns the binary record Base64-encoded, so a caller must
     * Base64-decode the result before passing it to decryptInSitu, which parses raw record bytes.
     */
    @Override
    public String encryptInSituWithMasterKey(String pt, String orgId) {
        try {
            byte[] buffer = pt.getBytes("UTF-8");
            byte[] encryptedConfig = encryptInSitu(buffer, null, orgId, true);
            byte[] encodedEncryptedConfig = Base64.getEncoder().encode(encryptedConfig);
            return new String(encodedEncryptedConfig, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            String err = String.format("Bulk encryption failed for orgId: %s with error: %s",
                    orgId, ex.getMessage());
            logger.error(err);
            throw new KmsCryptographerException(err, ex);
        }
    }

    @Override
    public byte[] encryptInSituWithMasterKey(byte[] pt, String orgId) {
        // Bulk mode always passes a null keyId; encryptInSitu only requires a keyId in batch mode.
        return encryptInSitu(pt, null, orgId, true);
    }

    @Override
    public String encryptInSituWithExportableKey(String pt, String orgId) {
        try {
            byte[] buffer = pt.getBytes("UTF-8");
            // The fixed literal keyId satisfies the non-null keyId check that batch mode imposes,
            // and is what the batch handler receives for every call from this class.
            byte[] encryptedConfig = encryptInSitu(buffer, "UNSPECIFIED_EK_KEY_ID", orgId, false);
            byte[] encodedEncryptedConfig = Base64.getEncoder().encode(encryptedConfig);
            return new String(encodedEncryptedConfig, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            String err = String.format("Batch encryption failed for orgId: %s with error: %s",
                    orgId, ex.getMessage());
            logger.error(err);
            throw new KmsCryptographerException(err, ex);
        }
    }

    @Override
    public byte[] encryptInSituWithExportableKey(byte[] pt, String orgId) {
        return encryptInSitu(pt, "UNSPECIFIED_EK_KEY_ID", orgId, false);
    }

    /**
     * Shared encryption path for both modes. It validates the inputs, encrypts pt under a new key
     * and IV, and packs IV and ciphertext as the payload. The key and the ciphertext digest are
     * packed into a seal, which is encrypted by the mode's handler. The result joins the encrypted
     * seal and the payload into one record.
     */
    private byte[] encryptInSitu(byte[] pt, String keyId, String orgId, Boolean isBulkEncryption) {
        String encryptionMode = isBulkEncryption ? "Bulk" : "Batch";
        // A null orgId is rejected before plaintext checks, so its message carries no orgId.
        if (orgId == null) {
            String err = String.format(" %s encryption request failed with error : %s", encryptionMode,
                    "Null orgId");
            logger.error(err);
            throw new KmsCryptographerException(err);
        }
        // Empty plaintext is refused as well as null, so a record never holds a zero-length body.
        if (pt == null || pt.length == 0) {
            String err = String.format("%s encryption request failed for orgId: %s with error : %s", encryptionMode,
                    orgId, "Invalid plaintext");
            logger.error(err);
            throw new KmsCryptographerException(err);
        }
        if (encryptionMode.equals("Batch") && keyId == null) {
            String err = String.format("%s encryption request failed for orgId: %s with error : %s", encryptionMode,
                    orgId, "Null keyId");
            logger.error(err);
            throw new KmsCryptographerException(err);
        }

        logger.debug("Encryption with keyId: {} was requested by orgId: {} in: {} mode",
                keyId, orgId, encryptionMode);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            SecretKey secretKey = keyGen.generateKey();
            // 16 bytes match the AES block size that CBC requires for its IV.
            byte[] ivBytes = new byte[16];
            secureRandom.nextBytes(ivBytes);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            //encrypt payload with ivBytes & tek
            Cipher cipherCBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipherCBC.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // PKCS5 padding always adds 1 to 16 bytes, e.g. 20 plaintext bytes give 32 ciphertext
            // bytes and 32 give 48.
            byte[] ctPayload = cipherCBC.doFinal(pt);
            //create payload
            byte[] payload = null;
            try {
                payload = EnvelopeFactory.buildContent(
                        new EnvelopeArtifact(EnvelopeArtifactTag.IV, ivBytes),
                        new EnvelopeArtifact(EnvelopeArtifactTag.PAYLOAD, ctPayload));
            } catch (IOException ex) {
                String err = String.format("Payload construction failed during: %s encryption " +
                                "for orgId: %s using keyId: %s",
                        encryptionMode, orgId, keyId);
                logger.error(err);
                throw new KmsCryptographerException(err, ex);
            }
            //create seal
            byte[] env = null;
            try {
                env = EnvelopeFactory.buildContent(
                        new EnvelopeArtifact(EnvelopeArtifactTag.EPHEMERAL_KEY, secretKey.getEncoded()),
                        new EnvelopeArtifact(EnvelopeArtifactTag.DIGEST, md.digest(ctPayload)));
            } catch (IOException ex) {
                String err = String.format("Envelope construction failed during: %s encryption " +
                                "for orgId: %s using keyId: %s",
                        encryptionMode, orgId, keyId);
                logger.error(err);
                throw new KmsCryptographerException(err, ex);
            }
            // The mode is chosen by comparing the string derived from isBulkEncryption; only the
            // seal passes through the handler, never the payload.
            byte[] ctEnv = encryptionMode.equals("Bulk") ? bulkCryptographerHandler.encryptEnvelopeWithMK(env, EnvelopeTypeTag.BULK, orgId) :
                    batchCryptographerHandler.encryptEnvelopeWithEK(env, keyId, orgId);
            secretKey = keyGen.generateKey();
            // decryptInSitu expects the record to start with a 4-byte total length, followed by
            // the encrypted seal with its own length prefix and then the payload.
            return EnvelopeFactory.buildRecord(ctEnv, payload);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
                BadPaddingException | NoSuchPaddingException | NoSuchAlgorithmException ex) {
            String err = String.format("%s encryption failed for orgId: %s using keyId: %s",
                    encryptionMode, orgId, keyId);
            logger.error(err);
            throw new KmsCryptographerException(err, ex);
        }
    }


    /**
     * Reads the exportable key id embedded in a ciphertext string, but only after SealManager
     * finds the expected marker bytes for the org. A failure from the manager or a missing marker
     * is logged and rethrown as KmsCryptographerException.
     */
    private String getExportableKeyIdFromCiphertext(String cipherText, String orgId) {
        if (SealManager.containsCYOKMagicBytes(cipherText, orgId)) {
            try {
                String ekKeyId = exportableKeyManager.getExportableKeyIdFromCiphertext(cipherText, orgId);
                return ekKeyId;
            } catch (Exception ex) {
                String errMsg = String.format("Error in fetching exportable key id from passed ciphertext " +
                        "for orgId: %s. Error: %s", orgId, ex.getMessage());
                logger.error(errMsg);
                throw new KmsCryptographerException(errMsg, ex);
            }
        } else {
            String errMsg = String.format("Error in fetching exportable key id from passed ciphertext " +
                    "for orgId: %s. Invalid cipher.", orgId);
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }
    }


    ///
    // Order Preserving Encryption
    //
    @Override
    public OPE initializeOPE(OPEAttributes attr, byte[] keyBytes, String orgId) {
        // Both OPE methods delegate unchanged to the OPE handler; no argument or orgId checks
        // happen at this level.
        return opeCryptographerHandler.initializeOPE(attr, keyBytes, orgId);
    }

    @Override
    public Object encryptOPE(OPE o, Object pt) {
        return opeCryptographerHandler.encryptOPE(o, pt);
    }

    /**
     * Reverses encryptInSitu for both modes. It checks orgId, the type tag and the record length,
     * then has the matching handler decrypt the seal and checks the seal's own length. After
     * extracting key, digest, IV and body, it verifies the digest and finally runs AES-CBC. Every
     * detected failure is logged and raised as KmsCryptographerException.
     */
    @Override
    public byte[] decryptInSitu(byte[] ct, String orgId) {
        if (orgId == null) {
            String errMsg = String.format("Decryption request for orgId: %s failed with error: %s",
                    orgId, "Null orgId");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }
        if (ct == null || ct.length == 0) {
            String errMsg = String.format("Decryption request for orgId: %s failed with error: %s",
                    orgId, "Invalid ciphertext");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }
        EnvelopeTypeTag type = SealManager.getSealType(ct);
        // Only bulk and batch records are accepted; any other seal type is refused before any
        // length parsing or remote call.
        if (type != EnvelopeTypeTag.BULK && type != EnvelopeTypeTag.BATCH) {
            String errMsg = String.format("Decryption request for orgId: %s failed with error: %s %s",
                    orgId, "Unexpected record type:", type.toString());
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }
        logger.debug("{} decryption requested by orgId: {}", type.toString(), orgId);

        int offset = 0;
        // ByteBuffer reads big-endian, so the first four bytes are the total record length and
        // must equal the array length exactly; a truncated or padded record stops here.
        int totalLength = ByteBuffer.wrap(ct, offset, 4).asIntBuffer().get();
        if (totalLength != ct.length) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, "Invalid ciphertext length");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }
        offset += 4;

        // The seal length read at offset 4 counts its own 4-byte prefix. The copy starts at that
        // prefix, and the payload begins at 4 + envLength. For a 100-byte record with envLength
        // 60, the seal is bytes 4 to 63 and the payload bytes 64 to 99.
        int envLength = ByteBuffer.wrap(ct, offset, 4).asIntBuffer().get();
        byte[] ctEnv = new byte[envLength];
        System.arraycopy(ct, offset, ctEnv, 0, envLength);
        byte[] ptEnv = null;
        if (type == EnvelopeTypeTag.BULK) {
            ptEnv = bulkCryptographerHandler.decryptEnvelopeWithMK(ctEnv, orgId);
        } else {
            ptEnv = batchCryptographerHandler.decryptEnvelopeWithEK(ctEnv, orgId);
        }

        // The decrypted seal also begins with its own length, which must match the bytes the
        // handler returned.
        int sealLength = ByteBuffer.wrap(ptEnv, 0, 4).asIntBuffer().get();
        if (sealLength != ptEnv.length) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, "Invalid seal length");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, e.getMessage());
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg, e);
        }
        byte[] ephemeralKey = null;
        byte[] digest = null;
        try {
            // Any runtime failure while locating the key or digest is reported as a corrupted
            // seal, and the original exception is not attached.
            ephemeralKey = EnvelopeFactory.findArtifact(ptEnv, EnvelopeArtifactTag.EPHEMERAL_KEY);
            digest = EnvelopeFactory.findArtifact(ptEnv, EnvelopeArtifactTag.DIGEST);
        } catch (RuntimeException e) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, "Corrupted envelope seal");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }

        int ctOffset = 4 /* totalLength */ + envLength;
        byte[] payload = new byte[ct.length - ctOffset];
        // totalLength equals ct.length here, so the copy fills the payload array exactly.
        System.arraycopy(ct, ctOffset, payload, 0, totalLength - ctOffset);

        byte[] ivb = null;
        byte[] ctBody = null;
        try {
            ivb = EnvelopeFactory.findArtifact(payload, EnvelopeArtifactTag.IV);
            ctBody = EnvelopeFactory.findArtifact(payload, EnvelopeArtifactTag.PAYLOAD);
        } catch (RuntimeException e) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, "Corrupted payload");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }

        // The digest is recomputed over the encrypted body, matching what encryptInSitu stored in
        // the seal.
        byte[] digestIn = md.digest(ctBody);

        // A seal without a digest counts as an integrity failure. MessageDigest.isEqual compares
        // all bytes without returning early on the first mismatch.
        if (digest == null || !MessageDigest.isEqual(digest, digestIn)) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, "Payload integrity check failed");
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg);
        }

        IvParameterSpec iv = new IvParameterSpec(ivb);
        // The key length comes from the stored bytes, which is 32 for seals written by
        // encryptInSitu with this class's generator.
        SecretKey secretKey = new SecretKeySpec(ephemeralKey, 0, ephemeralKey.length, "AES");
        byte[] pt = null;
        try {
            Cipher cipherCBC = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipherCBC.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // A wrong key or IV usually surfaces here as BadPaddingException, which is wrapped
            // with its message like the other cipher errors.
            pt = cipherCBC.doFinal(ctBody);
            secretKey = keyGen.generateKey();
            return pt;
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
                BadPaddingException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            String errMsg = String.format("%s decryption request for orgId: %s failed with error: %s",
                    type.toString(), orgId, e.getMessage());
            logger.error(errMsg);
            throw new KmsCryptographerException(errMsg, e);
        }
    }

}
