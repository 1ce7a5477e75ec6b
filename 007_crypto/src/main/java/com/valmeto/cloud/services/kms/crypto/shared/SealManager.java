/*
 * Builds and opens the AES-GCM seal laid out above. seal writes the length, magic, type, key
 * reference and a random nonce, then encrypts with that whole header as associated data.
 * getKeyReference checks the frame and returns the reference, which the caller turns into the key;
 * open rebuilds the header size from it and decrypts. getSealType and containsCYOKMagicBytes look
 * at a full record, so the magic sits 4 bytes further in.
 */
package com.valmeto.cloud.services.kms.crypto.shared;

import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out and opens the encrypted seal of a CYOK record:
 * [seal length 4][magic "CYOK"][type 1][key reference length 2][key reference][nonce 12][AES-GCM ciphertext].
 * The key reference names the key that opens the seal (the wrapped data key for BULK, the exportable key id
 * for BATCH); everything before the ciphertext is authenticated with it. In a record the seal starts at
 * offset 4, after the record's total length.
 */
public class SealManager {

    private static final Logger logger = LoggerFactory.getLogger(SealManager.class);
    private static final byte[] CYOK_MAGIC = "CYOK".getBytes(StandardCharsets.US_ASCII);
    private static final int MAGIC_OFFSET = 4;
    private static final int TYPE_OFFSET = MAGIC_OFFSET + CYOK_MAGIC.length;
    /**
     * 4 length bytes + 4 magic + 1 type + 2 reference length = 11, the offset of the key
     * reference.
     */
    private static final int KEY_REF_OFFSET = TYPE_OFFSET + 3;
    private static final int NONCE_SIZE = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final SecureRandom secureRandom = new SecureRandom();

    private SealManager() {
    }

    public static EnvelopeTypeTag getSealType(byte[] record) {
        // hasMagic also demands the type byte after the magic, so reading it at index 12 stays
        // inside the array.
        if (record == null || !hasMagic(record, 4 + MAGIC_OFFSET)) {
            return EnvelopeTypeTag.UNKNOWN;
        }
        return EnvelopeTypeTag.fromId(record[4 + TYPE_OFFSET]);
    }

    public static boolean containsCYOKMagicBytes(String cipherText, String orgId) {
        try {
            return cipherText != null && hasMagic(Base64.getDecoder().decode(cipherText), 4 + MAGIC_OFFSET);
        } catch (IllegalArgumentException ex) {
            logger.debug("Ciphertext of orgId: {} is not Base64", orgId);
            return false;
        }
    }

    public static byte[] seal(EnvelopeTypeTag type, byte[] keyRef, byte[] key, byte[] env) {
        byte[] nonce = new byte[NONCE_SIZE];
        secureRandom.nextBytes(nonce);
        // Example: a 40-byte key reference gives a 63-byte header; a 100-byte envelope then makes
        // a 179-byte seal with the 16-byte GCM tag.
        int headerSize = KEY_REF_OFFSET + keyRef.length + NONCE_SIZE;
        ByteBuffer buf = ByteBuffer.allocate(headerSize + env.length + GCM_TAG_BITS / 8);
        buf.putInt(buf.capacity()).put(CYOK_MAGIC).put((byte) type.getId()).putShort((short) keyRef.length)
                .put(keyRef).put(nonce);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, nonce));
            // The header, length and nonce included, is associated data, so a changed type, key
            // reference or length makes open fail.
            cipher.updateAAD(buf.array(), 0, headerSize);
            buf.put(cipher.doFinal(env));
        } catch (GeneralSecurityException ex) {
            throw new KmsCryptographerException("Seal encryption failed", ex);
        }
        return buf.array();
    }

    public static byte[] getKeyReference(byte[] seal) {
        // Truncated or padded seals fail the length check before any field is read.
        if (seal.length < KEY_REF_OFFSET || ByteBuffer.wrap(seal).getInt(0) != seal.length
                || !hasMagic(seal, MAGIC_OFFSET)) {
            throw new KmsCryptographerException("Invalid seal");
        }
        // Read unsigned, so lengths up to 65535 come out positive.
        int len = ByteBuffer.wrap(seal).getShort(KEY_REF_OFFSET - 2) & 0xFFFF;
        // The reference plus the nonce must fit; the ciphertext and tag are left for GCM to check.
        if (KEY_REF_OFFSET + len + NONCE_SIZE > seal.length) {
            throw new KmsCryptographerException("Invalid seal");
        }
        return Arrays.copyOfRange(seal, KEY_REF_OFFSET, KEY_REF_OFFSET + len);
    }

    public static byte[] open(byte[] seal, byte[] key) {
        int headerSize = KEY_REF_OFFSET + getKeyReference(seal).length + NONCE_SIZE;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(GCM_TAG_BITS, seal, headerSize - NONCE_SIZE, NONCE_SIZE));
            cipher.updateAAD(seal, 0, headerSize);
            // A wrong key or an altered byte fails the tag check as a GeneralSecurityException,
            // rethrown as KmsCryptographerException.
            return cipher.doFinal(seal, headerSize, seal.length - headerSize);
        } catch (GeneralSecurityException ex) {
            throw new KmsCryptographerException("Seal cannot be opened", ex);
        }
    }

    private static boolean hasMagic(byte[] bytes, int offset) {
        return bytes.length >= offset + CYOK_MAGIC.length + 1
                && Arrays.equals(bytes, offset, offset + CYOK_MAGIC.length, CYOK_MAGIC, 0, CYOK_MAGIC.length);
    }
}
