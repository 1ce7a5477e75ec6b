/*
 * Wraps AES keys into base64 key holders, encrypts text and bytes into self-describing AES-GCM
 * records, decrypts those records or older CBC ciphertexts, and derives keys with PBKDF2 or an
 * HMAC-SHA256 counter KDF. A key holder is a MetaHandler header of tagged values (holder version,
 * a 256-bit key and, when built from text, a 128-bit key); the string entry points parse it and
 * pass raw key bytes to the byte-level encrypt and decrypt. A record is a tagged header (record
 * version, random 12-byte nonce, optional key id), which also serves as GCM additional data,
 * followed by ciphertext and tag. The text decrypt methods use MetaHandler.matchMagic to send
 * headerless input down the CBC path with the holder's 128-bit key or a bare 16-byte key. The
 * static SecureRandom and logger are shared, and most failures are logged and rethrown as
 * RuntimeException.
 */
package com.valmeto.dsg.icp.infaCrypto;

import com.valmeto.dsg.icp.recordFrame.MetaHandler;
import com.valmeto.dsg.icp.recordFrame.TaggedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES key generation, key derivation, encryption, decryption and HMAC helpers.
 */

public class INFACrypto {

    /**
     * Used for random key generation, as the PBKDF2 output length, as the required holder key
     * length (32 bytes through getEncryptionKeySizeBytes) and as the default KBKDF output length.
     */
    private static final int KEY_SIZE = 256;
    /**
     * Only generateAESKeyLegacy reads this, turning it into a 16-character key text.
     */
    private static final int KEY_SIZE_LEGACY = 128;
    private static final String AES_ALGORITHM = "AES";
    /**
     * Mode for every record that encrypt writes and decrypt reads.
     */
    private static final String AES_ALGORITHM_MODE = "AES/GCM/NoPadding";
    /**
     * Used only when decrypting headerless input; no method here encrypts with it.
     */
    private static final String AES_ALGORITHM_MODE_LEGACY = "AES/CBC/PKCS5Padding";
    /**
     * Serves three roles: the CBC IV length, the length by which a bare legacy key is recognised,
     * and the IV prefix length in randomly seeded legacy ciphertexts.
     */
    private static final int AES_BLOCK_SIZE = 16;
    /**
     * Nonce length written into each record header and read back by decrypt.
     */
    private static final int AES_GCM_NONCE_SIZE = 12;
    /**
     * Given in bytes here; both cipher setups multiply by 8, giving a 128-bit tag.
     */
    private static final int GCM_TAG_LENGTH = 16;
    private static final String UTF_8 = "UTF-8";
    private static final String AES = "AES";
    private static final String HMAC_ALG = "HmacSHA256";
    private static final String DIGEST_ALG = "SHA-256";
    private static Logger logger = LoggerFactory.getLogger(INFACrypto.class);
    /**
     * Shared by every call that needs a fresh nonce or IV.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * The derived key length is set on the PBEKeySpec, not by this name.
     */
    private static final String PBKDF_METHOD = "PBKDF2WithHmacSHA256";
    /**
     * Default number of PBKDF2 iterations.
     */
    private static final int PBKDF_ITER_COUNT = 100000;
    /**
     * Minimum accepted number of PBKDF2 iterations.
     */
    private static final int PBKDF_MIN_ITER_COUNT = 100;
    /**
     * Each HMAC-SHA256 round adds this many bits, so generateKeyKBKDF divides the requested length
     * by it to count rounds.
     */
    private static final int H = 256; // SHA-256 output size
    private static final int DFLT_L = 256; // key size in bits
    /**
     * Upper bound on the KBKDF round count; the error message multiplies it by H to state the bit
     * limit.
     */
    private static final int MAX_COUNT = 2147483646; // (2**31 - 1) - 1

    // Ciphertext record format versions
    private static final byte[] RECORD_FORMAT_VERSION = {1};
    /**
     * decrypt accepts a record only if its version byte appears here; encrypt always writes
     * RECORD_FORMAT_VERSION.
     */
    private static final int[] supportedRecordFormatVersions = {1};
    // Key holder format versions
    private static final byte[] KEY_HOLDER_FORMAT_VERSION = {1};
    /**
     * getKeyForDecryption rejects holders whose version byte is not listed here.
     */
    private static final int[] supportedKeyHolderFormatVersions = {1};

    // Fixed PBKDF2 salt (placeholder value)
    private static final byte[] constSalt = {0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    // All-zero keys used to overwrite key references after use
    private static final String base64ZeroKey = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    private static final String base64ZeroKeyLegacy = "AAAAAAAAAAAAAAAAAAAAAA==";

    /**
     * Boxed Integer so Arrays.asList gives a List of Integer and contains works on an autoboxed
     * bit count; with int[] it would give a one-element list holding the array.
     */
    private static final Integer[] AESKeySizesBits = {128, 192, 256};

    /**
     * Every member is static; the private constructor prevents instances.
     */
    private INFACrypto() {
    }


    /**
     * @return the name of the encryption algorithm, as passed to {@link KeyGenerator}
     */
    protected static String getCryptoAlgorithm() {
        // Same text as AES_ALGORITHM; used for KeyGenerator lookup.
        return AES;
    }

    /**
     * @return the name of the message digest algorithm
     */
    protected static String getDigestAlgorithm() {
        return DIGEST_ALG;
    }

    protected static String getHmacAlgorithm() {
        return HMAC_ALG;
    }

    /**
     * @return encryption key size in bytes
     */
    protected static int getEncryptionKeySizeBytes() {
        // 256 / 8 = 32 bytes; used to validate holder keys and masking keys.
        return KEY_SIZE / 8;
    }

    /**
     * Builds a holder with only the version and AES256KEY entries, so text decryption of
     * headerless input with it finds no AES128KEY and fails with "Incompatible key format".
     */
    @Deprecated
    public static String generateAESKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Generate the key
        KeyGenerator keyGen = KeyGenerator.getInstance(getCryptoAlgorithm());
        // Fixes the generated key at 256 bits so it fits the AES256KEY tag checked by getKey.
        keyGen.init(KEY_SIZE);
        SecretKey secretKey = keyGen.generateKey();
        // Create secret key holder header
        byte[] keyHolder = MetaHandler.constructHeader(new TaggedValue[]{
                new TaggedValue(ValueTypeTag.KEY_HOLDER_VERSION.getId(), KEY_HOLDER_FORMAT_VERSION),
                new TaggedValue(ValueTypeTag.AES256KEY.getId(), secretKey.getEncoded())});
        // Base64 bytes are produced first so they can be zero-filled after being copied into the
        // String.
        byte[] base64EncodedBytes = Base64.getEncoder().encode(keyHolder);
        String b64Key = new String(base64EncodedBytes, UTF_8);
        // Invalidate the original key
        secretKey = keyGen.generateKey();
        // Invalidate the encoded key string
        Arrays.fill(base64EncodedBytes, (byte)0);

        // Standard base64, as expected by Base64.getDecoder in getKeyForEncryption and
        // getKeyForDecryption.
        return b64Key;
    }

    /**
     * Add annotation that indicates value composition, its type and representation.
     * @param aes256Key 32 bytes of a 256-bit AES key
     * @return base64-encoded key holder
     * @throws UnsupportedEncodingException
     */
    public static String annotateAESKey(byte[] aes256Key) throws UnsupportedEncodingException {
        // Only a 32-byte key is accepted; for example a 16-byte key fails here with a
        // RuntimeException before any header is built.
        if (aes256Key == null || aes256Key.length != getEncryptionKeySizeBytes()) {
            String err = String.format("Invalid key bytes passed, should be a %d bit AES key.", KEY_SIZE);
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Create secret key holder header
        byte[] keyHolder = MetaHandler.constructHeader(new TaggedValue[]{
                new TaggedValue(ValueTypeTag.KEY_HOLDER_VERSION.getId(), KEY_HOLDER_FORMAT_VERSION),
                new TaggedValue(ValueTypeTag.AES256KEY.getId(), aes256Key)});
        // The holder holds the caller's key bytes as given; no copy or check beyond length is made
        // here.
        byte[] base64EncodedBytes = Base64.getEncoder().encode(keyHolder);
        // UTF_8 is safe for base64 output, which is ASCII only.
        String b64Key = new String(base64EncodedBytes, UTF_8);

        // Invalidate the encoded key string
        Arrays.fill(base64EncodedBytes, (byte)0);

        // The result carries no AES128KEY entry, so it serves the GCM record path only.
        return b64Key;
    }

    /**
     * Generate a random 16-byte IV.
     * @return base64-encoded IV
     * @throws UnsupportedEncodingException
     */
    @Deprecated
    public static String generateRandomIV() throws UnsupportedEncodingException {
        // Random 16-byte value matching the CBC block size; the record path draws its own 12-byte
        // nonce instead.
        byte[] iv = new byte[AES_BLOCK_SIZE];
        secureRandom.nextBytes(iv);
        return Base64.getEncoder().encodeToString(iv);
    }

    /**
     * Generate a key holder deterministically from the passed text; it contains a 256-bit key derived with PBKDF2
     * and a 128-bit legacy key made from the text itself.
     *
     * @param userKey the textual value used to create key bytes
     * @return base64-encoded key holder
     * @throws UnsupportedEncodingException
     */
    @Deprecated
    public static String generateAESKey(String userKey) throws UnsupportedEncodingException {

        // Rejects null or empty text up front so neither derivation runs; generateAESKeyKDFCore
        // repeats the check for direct callers.
        if (userKey == null || userKey.isEmpty()) {
            String err = String.format("Null or empty textual key string");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Deterministic: PBKDF2 with a fixed salt and iteration count gives the same 32 bytes for
        // the same text.
        byte[] key256 = generateAESKeyKDF(userKey);
        // Also deterministic; for example "abc" becomes the text "abc0000000000000" before
        // encoding.
        byte[] key128 = generateAESKeyLegacy(userKey);

        // Three entries; the AES128KEY entry is what getKeyForDecryption returns when the text
        // decrypt methods fall back to CBC.
        byte[] keyHolder = MetaHandler.constructHeader(new TaggedValue[]{
                new TaggedValue(ValueTypeTag.KEY_HOLDER_VERSION.getId(), KEY_HOLDER_FORMAT_VERSION),
                new TaggedValue(ValueTypeTag.AES256KEY.getId(), key256),
                new TaggedValue(ValueTypeTag.AES128KEY.getId(), key128)});
        // The holder bytes are not cleared here, unlike in annotateAESKey.
        return new String(Base64.getEncoder().encode(keyHolder), UTF_8);
    }

    /**
     * Derive a 256-bit AES key deterministically from the passed text using PBKDF2 with a fixed salt.
     *
     * @param userKey the textual value used to create key bytes
     * @return the key bytes
     */
    public static byte[] generateAESKeyKDF(String userKey) {
        // Uses the default 100000 iterations.
        return generateAESKeyKDFCore(userKey, PBKDF_ITER_COUNT);
    }

    @Deprecated
    public static byte[] generateAESKeyKDF(String userKey, int iterCount) {
        // Caller-chosen iteration count; values below 100 are rejected in the core method.
        return generateAESKeyKDFCore(userKey, iterCount);
    }

    @Deprecated
    public static int getMinKDFIterCount() {
        // Returns 100, the lowest count generateAESKeyKDFCore accepts.
        return PBKDF_MIN_ITER_COUNT;
    }

    /**
     * Returns a fresh 32-byte array; inputs are validated, then PBKDF2 runs through
     * SecretKeyFactory.
     */
    private static byte[] generateAESKeyKDFCore(String text, int iterCount) {
        if (text == null || text.isEmpty()) {
            String err = String.format("Null or empty textual key string");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // The bound is inclusive: 100 passes, 99 throws.
        if (iterCount < PBKDF_MIN_ITER_COUNT) {
            String err = String.format("PBKDF2 iterations count must be greater or equal to %d", PBKDF_MIN_ITER_COUNT);
            logger.error(err);
            throw new RuntimeException(err);
        }
        SecretKeyFactory factory = null;
        try {
            // Checked lookup failure is converted to an unchecked exception so public callers
            // declare nothing.
            factory = SecretKeyFactory.getInstance(PBKDF_METHOD);
        } catch (NoSuchAlgorithmException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Password characters, constSalt, iteration count and KEY_SIZE give a 256-bit (32-byte)
        // output.
        PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), constSalt, iterCount, KEY_SIZE);
        SecretKey secret = null;
        try {
            // Wraps the derived bytes as an AES key; an invalid spec becomes a RuntimeException.
            secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(),AES);
        } catch (InvalidKeySpecException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
        // The byte array is taken before the spec's password is cleared and before secret is
        // reassigned; it is what the method returns.
        byte[] key = secret.getEncoded();
        // shred the input
        spec.clearPassword();
        // delete the secret
        SecretKeySpec maskingKey = null;
        try {
            // getMaskingKey needs its input to decode to 32 bytes or it returns null, which would
            // fail on the next line.
            maskingKey = getMaskingKey(base64ZeroKey);
        } catch (UnsupportedEncodingException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Reassigns the local; the returned array from the earlier getEncoded call is unaffected.
        secret = new SecretKeySpec(maskingKey.getEncoded(), AES);
        return key;
    }

    /**
     * Accepts only 128, 192 or 256; for example 512 is rejected before KeyGenerator is touched.
     */
    public static byte[] generateRandomAESKey(int keyBits) {
        if (!Arrays.asList(AESKeySizesBits).contains(keyBits)) {
            String err = String.format("Invalid AES key size");
            logger.error(err);
            throw new RuntimeException(err);
        }

        // Generate the key
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(getCryptoAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Reaching this line means keyBits is already one of the three AES sizes.
        keyGen.init(keyBits);

        // Raw key bytes (keyBits / 8 long) with no holder header, unlike generateAESKey.
        return keyGen.generateKey().getEncoded();
    }

    // Key-based KDF in double-pipeline iteration mode with HMAC-SHA256
    public static byte[] generateKeyKBKDF(byte[] kin, byte[] label, byte[] context, int l) {

        // Only the key is required; label and context may each be null and are then left out of
        // A0.
        if (kin == null) {
            throw new RuntimeException(String.format("Input key is null"));
        }
        // Output is whole bytes; for example l = 100 throws, l = 104 yields 13 bytes.
        if (l <= 0 || (l % 8) != 0) {
            throw new RuntimeException(String.format("Requested output length in bits "
                + "must be a positive number and a multiple of 8"));
        }
        // Ceiling of l / 256; l = 256 gives 1 round, l = 384 gives 1 + 1 = 2, l = 8 gives 1.
        int n = l / H + ((l % H) == 0 ? 0 : 1);
        // Bounds the 4-byte counter; the limit in the message is computed in long to avoid int
        // overflow.
        if (n > MAX_COUNT) {
            throw new RuntimeException(String
            .format("Requested output length exceeds max %d bits", (long) MAX_COUNT * H));
        }
        // A0 is built once and used twice: as the seed of the A chain and as the suffix of every
        // block input.
        byte[] a0 = constructA0(label, context, l);
        byte[] a_i = a0.clone();
        // Ai = HMAC(Kin, A(i-1))
        // K(i) = HMAC(Kin, [i]4 || Ai || A0), i = 4-byte big-endian counter
        // Output = first l bits of K(1) || K(2) || ...
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The counter starts at 1, matching [i]4 in the formula above.
        for (int ii = 1; ii <= n; ii++) {
            // When label and context are both null A0 is empty, so the first round uses hmac256,
            // which accepts empty input; from then on A(i) is 32 bytes and computeHMAC256's checks
            // pass.
            a_i = a_i.length == 0 ? hmac256(kin, a_i) : computeHMAC256(kin, a_i);
            // Four bytes, big-endian; ii = 1 gives 00 00 00 01.
            byte[] counterBytes  = ByteBuffer.allocate(4).putInt(ii).array();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                buffer.write(counterBytes);
                buffer.write(a_i);
                buffer.write(a0);
                byte[] input = buffer.toByteArray();
                // Input is at least 4 + 32 bytes, so computeHMAC256's empty check cannot trigger
                // here.
                byte[] hmac = computeHMAC256(kin, input);
                result.write(hmac);
                buffer.reset();
            } catch (IOException e) {
                // IOException is declared by write(byte[]) on OutputStream; it is rethrown
                // unchecked.
                throw new RuntimeException(e.getMessage());
            }
        }
        // Holds n * 32 bytes; for l = 384 that is 64.
        byte[] resultBytes = result.toByteArray();
        byte[] derivedKey = new byte[l / 8];
        // Truncates to l / 8 bytes; for l = 384 the first 48 of the 64 bytes are kept.
        System.arraycopy(resultBytes, 0, derivedKey, 0, l / 8);
        return derivedKey;
    }

    /**
     * Label, a single 0x00 byte, then context; for label "ab" and context "cd" A0 is 61 62 00 63
     * 64, with one side null it is just the other side, and with both null it is empty.
     */
    private static byte[] constructA0(byte[] label, byte[] context, int L) {
        // A0 = Label || 0x00 || Context; the separator only when both are present
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            if (label != null) {
                stream.write(label);
            }
            // The separator depends on non-null, not non-empty, so an empty label with a context
            // still yields 00 followed by the context.
            if (label != null && context != null) {
                stream.write(0);
            }
            if (context != null) {
                stream.write(context);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        return stream.toByteArray();
    }

    // HMAC-SHA256 of in, which may be empty; computeHMAC256 checks its arguments first
    private static byte[] hmac256(byte[] key, byte[] in) {
        // Builds a new Mac per call, so no Mac state is shared between calls or threads.
        try {
            Mac hmac = Mac.getInstance(HMAC_ALG);
            SecretKeySpec secret_key = new SecretKeySpec(key, HMAC_ALG);
            hmac.init(secret_key);

            // doFinal both supplies the input and returns the 32-byte tag in one call.
            return hmac.doFinal(in);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
    }

    public static byte[] generateAESKeyKBKDF(byte[] kin, byte[] label, byte[] context) {
        // Fixed 256-bit output.
        return generateKeyKBKDF(kin, label, context, KEY_SIZE);
    }

    public static byte[] generateAESKeyKBKDF(byte[] kin, String label, String context) {
        // String.getBytes() without a charset uses the platform default charset.
        byte[] labelBytes = label == null ? null : label.getBytes();
        byte[] contextBytes = context == null ? null : context.getBytes();
        return generateKeyKBKDF(kin, labelBytes, contextBytes, KEY_SIZE);
    }

    public static byte[] generateAESKeyKBKDF(String secret, String label, String context) {
        byte[] labelBytes = label == null ? null : label.getBytes();
        byte[] contextBytes = context == null ? null : context.getBytes();
        // The secret is first hashed to a 32-byte kin; a null secret gives null, which
        // generateKeyKBKDF rejects, and an empty secret is rejected by computeSHA256Digest.
        byte[] keyBytes = secret == null ? null : computeSHA256Digest(secret.getBytes());
        return generateKeyKBKDF(keyBytes, labelBytes, contextBytes, KEY_SIZE);
    }


    @Deprecated
    public static String encryptText(String base64EncodedKey, String text) throws UnsupportedEncodingException,
            NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException {
        // Produces a record without a key id, base64-encoded with the standard alphabet.
        byte[] ct = encrypt(base64EncodedKey, text);
        return Base64.getEncoder().encodeToString(ct);
    }

    /**
     * Encrypt specified plain text using base64EncodedKey, recording the key Id in the record header.
     * The encryption algorithm is AES
     *
     * @param base64EncodedKey key for encryption
     * @param keyId key id
     * @param text text to be encrypted
     * @return encrypted record
     * @throws UnsupportedEncodingException
     */
    @Deprecated
    public static byte[] encryptTextWithKeyId(String base64EncodedKey, String keyId, String text)
            throws UnsupportedEncodingException {
        // Unlike the other string entry points, a non-empty key id is mandatory here so it always
        // lands in the header.
        if (keyId == null || keyId.length() == 0) {
            String err = String.format("Invalid encrypting keyId input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Returns raw record bytes rather than base64 text.
        byte[] ct = encrypt(base64EncodedKey, keyId, text);
        return ct;
    }

    @Deprecated
    public static String encryptUrlText(String base64EncodedKey, String text) throws UnsupportedEncodingException,
    NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
    BadPaddingException, InvalidAlgorithmParameterException {
        // URL-safe alphabet; decryptUrlText must be used to read it back.
        byte[] ct = encrypt(base64EncodedKey, text);
        return new String(Base64.getUrlEncoder().encode(ct), UTF_8);
    }

    @Deprecated
    public static String encryptText(String base64EncodedKey, String base64EncodedIV, String text)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        byte[] ct = encrypt(base64EncodedKey, text);
        return Base64.getEncoder().encodeToString(ct);
    }
    @Deprecated
    public static String encryptTextWithRandomIV(String base64EncodedKey, String text)
            throws UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        byte[] ct = encrypt(base64EncodedKey, text);
        return Base64.getEncoder().encodeToString(ct);
    }

    /**
     * Passing null makes the record header omit the KEY_ID entry.
     */
    private static byte[] encrypt(String base64EncodedKey, String text) throws UnsupportedEncodingException {
        return encrypt(base64EncodedKey, null, text);
    }

    private static byte[] encrypt(String base64EncodedKey, String keyId, String text)
            throws UnsupportedEncodingException {
        // Empty key text is rejected before base64 decoding.
        if (base64EncodedKey == null || base64EncodedKey.isEmpty()) {
            String err = String.format("Null or empty key");
            logger.error(err);
            throw new RuntimeException(err);
        }
        if (text == null) {
            String err = String.format("Null input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Empty text short-cuts to an empty array with no header; decrypt and the text decrypt
        // methods return empty for empty input, so the pair round-trips.
        if (text.isEmpty()) {
            return text.getBytes();
        }
        // Pulls the AES256KEY entry from the holder; null means the holder did not parse or has no
        // such entry.
        SecretKeySpec key = getKeyForEncryption(base64EncodedKey);
        if (key == null) {
            String err = String.format("Encryption key size is not %d bit", KEY_SIZE);
            logger.error(err);
            throw new RuntimeException(err);
        }
        // The byte-level encrypt checks the key length, so a holder whose AES256KEY entry is not
        // 16, 24 or 32 bytes fails there.
        byte[] ct = encrypt(key.getEncoded(), keyId, text.getBytes());

        // Delete the key
        key = getMaskingKey(base64ZeroKey);
        key = new SecretKeySpec(key.getEncoded(), AES);
        // The record bytes are independent of the key reassignments above.
        return ct;
    }

    public static byte[] encrypt(byte[] key, byte[] pt) {
        // Convenience form whose header carries no key id.
        return encrypt(key, null, pt);
    }

    /**
     * Crypto primitive used by other INFACrypto methods; handles the following crypto parameters:
     * algorithm, key length, block mode, IV length (nonce length for mode GCM)
     * @param key AES key bytes (128, 192 or 256 bit)
     * @param keyId optional key id stored in the record header
     * @param pt plaintext
     * @return record consisting of the header followed by the ciphertext
     */
    public static byte[] encrypt(byte[] key, String keyId, byte[] pt) {
        // Key must be 16, 24 or 32 bytes; for example 20 bytes (160 bits) fails here.
        if (key == null || !Arrays.asList(AESKeySizesBits).contains(key.length * 8)) {
            String err = String.format("Invalid AES key");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Empty plaintext is allowed at this level and yields header plus a 16-byte tag.
        if (pt == null) {
            String err = String.format("Null plaintext");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Encrypt
        SecretKey keySpec = new SecretKeySpec(key, AES);

        byte[] nonce = new byte[AES_GCM_NONCE_SIZE];
        // A fresh random nonce per call, since GCM must not reuse a nonce under the same key.
        secureRandom.nextBytes(nonce);
        // 16 * 8 = 128-bit authentication tag.
        GCMParameterSpec paraSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        byte[] ct;
        byte[] aad;
        try {
            Cipher cipherGCM = Cipher.getInstance(AES_ALGORITHM_MODE);
            cipherGCM.init(Cipher.ENCRYPT_MODE, keySpec, paraSpec);
            // Update header with the key Id if provided
            if (keyId != null) {
                // The nonce goes into the header so decrypt can recover it; the key id is stored
                // as UTF-8 bytes.
                aad = MetaHandler.constructHeader(new TaggedValue[]{
                        new TaggedValue(ValueTypeTag.RECORD_VERSION.getId(), RECORD_FORMAT_VERSION),
                        new TaggedValue(ValueTypeTag.NONCE.getId(), nonce),
                        new TaggedValue(ValueTypeTag.KEY_ID.getId(), keyId.getBytes(StandardCharsets.UTF_8))});
            } else {
                aad = MetaHandler.constructHeader(new TaggedValue[]{
                        new TaggedValue(ValueTypeTag.RECORD_VERSION.getId(), RECORD_FORMAT_VERSION),
                        new TaggedValue(ValueTypeTag.NONCE.getId(), nonce)});
            }
            // The header is authenticated as additional data and must be supplied before doFinal;
            // changing any header byte later makes the tag check fail in decrypt.
            cipherGCM.updateAAD(aad);
            // Output is the ciphertext followed by the 16-byte tag, so its length is pt.length +
            // 16.
            ct = cipherGCM.doFinal(pt);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }

        // Encode header in the begin and concatenate with ciphertext
        byte[] record = new byte[aad.length + ct.length];
        System.arraycopy(aad, 0, record, 0, aad.length);
        System.arraycopy(ct, 0, record, aad.length, ct.length);

        return record;
    }

    @Deprecated
    public static String decryptText(String base64EncodedKey, String base64EncodedIV, String base64EncodedEncryptedText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // Standard alphabet; empty input decodes to an empty array and returns "".
        byte[] ct = Base64.getDecoder().decode(base64EncodedEncryptedText);
        if (ct.length == 0) {
            return "";
        }
        // Input lacking the MetaHandler magic is treated as CBC ciphertext rather than a record.
        if (!MetaHandler.matchMagic(ct)) {
            // With legacy set, a key string that decodes to 16 bytes is used as is; otherwise the
            // holder's AES128KEY entry is returned.
            String b64Key = getKeyForDecryption(base64EncodedKey, true);
            // The CBC path proceeds only with a 16-byte key that does not itself start with the
            // magic.
            if (!isLegacyFormattedKey(b64Key)) {
                String err = String.format("Incompatible key format");
                logger.error(err);
                throw new RuntimeException(err);
            }
            // The caller's IV is used only here; the record path ignores it.
            return decryptTextLegacy(b64Key, base64EncodedIV, base64EncodedEncryptedText);
        }
        // The record path takes the holder's AES256KEY entry, and getKey insists on 32 bytes.
        SecretKeySpec key = getKey(getKeyForDecryption(base64EncodedKey, false));
        if (key == null) {
            String err = String.format("Decryption key size is not %d bit", KEY_SIZE);
            logger.error(err);
            throw new RuntimeException(err);
        }
        // A wrong key or altered record surfaces from decrypt as a RuntimeException.
        byte[] pt = decrypt(key.getEncoded(), ct);
        // Delete the key
        key = getMaskingKey(base64ZeroKey);
        key = new SecretKeySpec(key.getEncoded(), AES);
        // Plaintext bytes are read as UTF-8.
        return new String(pt, UTF_8);
    }

    public static byte[] decrypt(byte[] key, byte[] ct) {
        // Same 16, 24 or 32-byte rule as encrypt.
        if (key == null || !Arrays.asList(AESKeySizesBits).contains(key.length * 8)) {
            String err = String.format("Invalid AES key");
            logger.error(err);
            throw new RuntimeException(err);
        }
        if (ct == null) {
            String err = String.format("Null ciphertext");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Returns the same empty array, mirroring the empty shortcut on the encrypt side.
        if (ct.length == 0) {
            return ct;
        }

        SecretKey keySpec = new SecretKeySpec(key, AES);

        // Decode ciphertext header
        TaggedValue[] tvl = MetaHandler.parseHeader(ct);
        if (tvl == null) {
            String err = String.format("Invalid ciphertext");
            logger.error(err);
            throw new RuntimeException(err);
        }
        byte[] nonce = null;
        int version = -1;
        // Later duplicate NONCE entries override earlier ones; tags other than NONCE and
        // RECORD_VERSION, such as KEY_ID, are skipped.
        for (TaggedValue tv : tvl) {
            if (tv.getTag() == ValueTypeTag.NONCE.getId()) {
                nonce = tv.getValue();
            } else if (tv.getTag() == ValueTypeTag.RECORD_VERSION.getId()) {
                // byte array currently with 1 element
                int v = ByteBuffer.wrap(tv.getValue()).get();
                // An unsupported version leaves version at -1, which the check below turns into an
                // error.
                if (isSupportedVersion(supportedRecordFormatVersions, v)) {
                    version = v;
                }
            }
        }
        // Both a nonce and a supported version are required before any cipher work.
        if (nonce == null) {
            String err = String.format("Missing cryptographic parameters");
            logger.error(err);
            throw new RuntimeException(err);
        }
        if (version < 0) {
            String err = String.format("Unsupported record format");
            logger.error(err);
            throw new RuntimeException(err);
        }
        // Decrypt
        GCMParameterSpec paraSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        try {
            Cipher cipherGCM = Cipher.getInstance(AES_ALGORITHM_MODE);
            cipherGCM.init(Cipher.DECRYPT_MODE, keySpec, paraSpec);
            // Header length equals the payload offset, because encrypt placed the ciphertext right
            // after the header.
            int payloadOffset = MetaHandler.getHeaderSize(ct);
            if (payloadOffset < 0) {
                String err = String.format("Corrupt ciphertext");
                logger.error(err);
                throw new RuntimeException(err);
            }
            // The exact header bytes are fed as additional data, mirroring updateAAD(aad) in
            // encrypt.
            cipherGCM.updateAAD(ct, 0, payloadOffset);
            // Ciphertext plus tag are decrypted together; a failed tag check raises
            // AEADBadTagException, a BadPaddingException subtype, which is rethrown unchecked.
            byte[] pt = cipherGCM.doFinal(ct, payloadOffset, ct.length - payloadOffset);
            return pt;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | InvalidKeyException
                | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
    }

    @Deprecated
    public static String decryptText(String base64EncodedKey, String base64EncodedEncryptedText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // INIT_VECTOR can be read here even though it is declared below, because class
        // initialisation finishes before any static method runs.
        String base64EncodedIV = new String(java.util.Base64.getEncoder().encodeToString(INIT_VECTOR));
        return decryptText(base64EncodedKey, base64EncodedIV, base64EncodedEncryptedText);
    }

    @Deprecated
    public static String decryptTextWithRandomIV(String base64EncodedKey, String base64EncodedEncryptedText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // Variant whose CBC fallback reads a per-message IV from the first 16 ciphertext bytes.
        byte[] ct = Base64.getDecoder().decode(base64EncodedEncryptedText);
        if (ct.length == 0) {
            return "";
        }
        if (!MetaHandler.matchMagic(ct)) {
            String b64Key = getKeyForDecryption(base64EncodedKey, true);
            if (!isLegacyFormattedKey(b64Key)) {
                String err = String.format("Incompatible key format");
                logger.error(err);
                throw new RuntimeException(err);
            }
            return decryptTextWithRandomIVLegacy(b64Key, base64EncodedEncryptedText);
        }
        // Record input goes through the three-argument decryptText, where a null IV is never read.
        return decryptText(base64EncodedKey, null, base64EncodedEncryptedText);
    }

    @Deprecated
    public static String decryptUrlText(String base64EncodedKey, String base64EncodedEncryptedText)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
		// URL-safe alphabet, matching encryptUrlText.
		byte[] ct = Base64.getUrlDecoder().decode(base64EncodedEncryptedText.getBytes(UTF_8));
        if (ct.length == 0) {
            return "";
        }
        if (!MetaHandler.matchMagic(ct)) {
            String b64Key = getKeyForDecryption(base64EncodedKey, true);
            if (!isLegacyFormattedKey(b64Key)) {
                String err = String.format("Incompatible key format");
                logger.error(err);
                throw new RuntimeException(err);
            }
            // Passes the original URL-safe text, which decryptUrlTextLegacy decodes again.
            return decryptUrlTextLegacy(b64Key, base64EncodedEncryptedText);
        }
        // Re-encodes with the standard alphabet because decryptText decodes with
        // Base64.getDecoder.
        return decryptText(base64EncodedKey, null, Base64.getEncoder().encodeToString(ct));
    }

    @Deprecated
    public static String computeB64HMAC256(String key, String in) throws InvalidKeyException, NoSuchAlgorithmException,
        UnsupportedEncodingException {
        // Standard base64 of the 32-byte HMAC gives 44 characters.
        return Base64.getEncoder().encodeToString(computeHMAC256(key, in));
    }

    @Deprecated
    public static String computeHexHMAC256(String key, String in) throws InvalidKeyException, NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // Lowercase hex of the 32-byte HMAC gives 64 characters.
        return encodeHexString(computeHMAC256(key, in));
    }

    private static byte[] computeHMAC256(String key, String in) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, InvalidKeyException {
        // Only null is checked here; empty input is allowed, while an empty key is rejected by
        // SecretKeySpec with IllegalArgumentException.
        if (key == null || in == null) {
            String err = String.format("Null key or input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        Mac hmac = Mac.getInstance(HMAC_ALG);
        // Both key and message are taken as UTF-8 bytes.
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(UTF_8), HMAC_ALG);
        hmac.init(secret_key);
        return hmac.doFinal(in.getBytes(UTF_8));
    }

    public static byte[] computeHMAC256(byte[] key, byte[] in) {
        // Stricter than hmac256: empty key or empty input is rejected, so generateKeyKBKDF routes
        // an empty first A value to hmac256 instead.
        if (key == null || key.length == 0) {
            String err = String.format("Null or empty key");
            logger.error(err);
            throw new RuntimeException(err);
        }
        if (in== null || in.length == 0) {
            String err = String.format("Null or empty input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        return hmac256(key, in);
    }

    /**
     * Returns 32 bytes; empty input is rejected rather than hashed.
     */
    public static byte[] computeSHA256Digest(byte[] in) {
        if (in == null || in.length == 0) {
            String err = String.format("Null or empty input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(DIGEST_ALG);
        } catch (NoSuchAlgorithmException e) {
            String err = String.format("%s", e.getMessage());
            logger.error(err);
            throw new RuntimeException(err);
        }
        return md.digest(in);
    }



    /**
     * Unlike getKeyForDecryption, no holder version is checked and no bare-key form is accepted.
     */
    private static SecretKeySpec getKeyForEncryption(String base64EncodedKey) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey);
        TaggedValue[] tvl = MetaHandler.parseHeader(bytes);
        if (tvl == null) {
            return null;
        }
        byte[] keyBytes = MetaHandler.getValueByTag(ValueTypeTag.AES256KEY.getId(), tvl);
        if (keyBytes == null) {
            return null;
        }
        return keyBytes == null ? null : new SecretKeySpec(keyBytes, AES);
    }
    private static String getKeyForDecryption(String base64EncodedKey, boolean legacy)
            throws UnsupportedEncodingException {
        // Decoding failure (bad base64) throws IllegalArgumentException from Base64.
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey);
        // A bare 16-byte key is passed through unchanged, but only when the CBC key is wanted.
        if (legacy && bytes.length == AES_BLOCK_SIZE) {
            return base64EncodedKey;
        }
        TaggedValue[] tvl = MetaHandler.parseHeader(bytes);
        if (tvl == null) {
            return null;
        }
        byte[] version = MetaHandler.getValueByTag(ValueTypeTag.KEY_HOLDER_VERSION.getId(), tvl);
        // Holder version must be listed in supportedKeyHolderFormatVersions or null is returned.
        if (!isSupportedVersion(supportedKeyHolderFormatVersions, (int) version[0])) {
            return null;
        }
        // The legacy flag picks the 128-bit entry; otherwise the 256-bit one.
        byte[] key = legacy ? MetaHandler.getValueByTag(ValueTypeTag.AES128KEY.getId(), tvl) :
                MetaHandler.getValueByTag(ValueTypeTag.AES256KEY.getId(), tvl);
        // The key is returned base64-encoded so callers can pass it to getKey,
        // isLegacyFormattedKey or getKeyLegacy.
        return key == null ? null : Base64.getEncoder().encodeToString(key);
    }

    private static SecretKeySpec getKey(String base64EncodedKey) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey);
        // Only 32-byte keys pass; a 16- or 24-byte holder key gives null and the "Decryption key
        // size" error, even though decrypt itself would accept them.
        if (bytes.length != getEncryptionKeySizeBytes()) {
            return null;
        }
        return new SecretKeySpec(bytes, AES);
    }

    private static boolean isLegacyFormattedKey(String base64EncodedKey) {
        if (base64EncodedKey == null) {
            return false;
        }
        // Null was handled above, so decoding always gets a string here.
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey.getBytes());
        // True only for exactly 16 decoded bytes without the header magic.
        return !MetaHandler.matchMagic(bytes) && bytes.length == AES_BLOCK_SIZE;
    }

    private static SecretKeySpec getMaskingKey(String base64EncodedKey) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey);
        // Same 32-byte rule as getKey; other lengths yield null.
        if (bytes.length != getEncryptionKeySizeBytes()) {
            return null;
        }
        return new SecretKeySpec(bytes, AES);
    }

    private static boolean isSupportedVersion(int[] supportedVersions, int version) {
        // Linear scan; with the current one-entry lists only version 1 matches.
        for (int ii = 0; ii < supportedVersions.length; ii++) {
            if (version == supportedVersions[ii]) {
                return true;
            }
        }
        return false;
    }

    private static String decryptTextLegacy(String base64EncodedKey, String base64EncodedIV, String
                                            base64EncodedEncryptedText) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {

        // The whole decoded text is ciphertext; no IV prefix in this layout.
        byte[] bytes = Base64.getDecoder().decode(base64EncodedEncryptedText);
        SecretKeySpec key = getKeyLegacy(base64EncodedKey);
        // The IV must decode to 16 bytes or cipher init throws InvalidAlgorithmParameterException.
        byte[] iv = getInitVectorLegacy(base64EncodedIV);
        Cipher cipher = getCipherLegacy(Cipher.DECRYPT_MODE, key, iv);
        // PKCS5 padding is stripped here; a wrong key usually shows as BadPaddingException, which
        // this path lets through as a checked exception rather than wrapping it.
        byte[] decryptedBytes = cipher.doFinal(bytes);

        // Delete the key
        key = getKeyLegacy(base64ZeroKeyLegacy);
        // Decrypted bytes are read as UTF-8, as on the record path.
        return new String(decryptedBytes, UTF_8);
    }

    /**
     * Decrypts a legacy message that was encrypted with the fixed all-zero Initialization Vector.
     *
     * @throws InvalidAlgorithmParameterException
     * @throws UnsupportedEncodingException
     */
    private static String decryptTextLegacy(String base64EncodedKey, String text) throws UnsupportedEncodingException,
            NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException {
        String base64EncodedIV = new String(java.util.Base64.getEncoder().encodeToString(INIT_VECTOR));
        return decryptTextLegacy(base64EncodedKey, base64EncodedIV, text);
    }

    private static String decryptTextWithRandomIVLegacy(String base64EncodedKey, String base64EncodedEncryptedText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedEncryptedText);
        // Base64 decoding is separated so the URL variant can reuse the byte-level method.
        return decryptTextWithRandomIVLegacy(base64EncodedKey, bytes);
    }

    private static String decryptTextWithRandomIVLegacy(String base64EncodedKey, byte[] bytes)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // Layout is IV (16 bytes) || ciphertext; for 48 input bytes the IV is bytes 0-15 and the
        // ciphertext bytes 16-47.
        byte[] iv = new byte[AES_BLOCK_SIZE];
        // Input shorter than 16 bytes makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(bytes, 0, iv, 0, AES_BLOCK_SIZE);
        byte[] encryptedBytes = new byte[bytes.length - AES_BLOCK_SIZE];
        System.arraycopy(bytes, AES_BLOCK_SIZE, encryptedBytes, 0, bytes.length - AES_BLOCK_SIZE);
        SecretKeySpec key = getKeyLegacy(base64EncodedKey);
        Cipher cipher = getCipherLegacy(Cipher.DECRYPT_MODE, key, iv);
        // Ciphertext length must be a multiple of 16 or doFinal throws IllegalBlockSizeException.
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        // Delete the key
        key = getKeyLegacy(base64ZeroKeyLegacy);

        return new String(decryptedBytes, UTF_8);
    }

    private static String decryptUrlTextLegacy(String base64EncodedKey, String base64EncodedEncryptedText)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
		// URL-safe decoding; the resulting bytes use the same IV-prefix layout.
		byte[] bytes = Base64.getUrlDecoder().decode(base64EncodedEncryptedText);
        return decryptTextWithRandomIVLegacy(base64EncodedKey, bytes);
    }

    /**
     * This method returns a 128-bit AES key from the provided user input: the first 16 UTF-8 bytes of its
     * first 16 characters, right-padded with "0"s when shorter
     *
     * @throws UnsupportedEncodingException
     */
    private static byte[] generateAESKeyLegacy(String userKey) throws UnsupportedEncodingException {
        // 128 / 8 = 16 characters and 16 bytes.
        int keyLen = KEY_SIZE_LEGACY / 8;
        String key = null;
        // Longer text is cut to 16 characters; "abcdefghijklmnopqrs" becomes "abcdefghijklmnop".
        if (userKey.length() >= keyLen) {
            key = userKey.substring(0, keyLen);
        } else {
            // Pad on the right with "0"s
            StringBuffer buf = new StringBuffer();
            buf.append(userKey);
            // Shorter text is filled with the character '0' (0x30); "abc" gets 13 of them.
            for (int i = userKey.length(); i < keyLen; i++) {
                buf.append("0");
            }
            key = buf.toString();
        }
        // Characters encoding to several UTF-8 bytes make the array longer than 16, so copyOf cuts
        // it; for example 16 two-byte characters give 32 bytes, of which the first 16 are kept.
        return Arrays.copyOf(key.getBytes("UTF-8"), keyLen);
    }

    private static SecretKeySpec getKeyLegacy(String base64EncodedKey) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getDecoder().decode(base64EncodedKey);
        // No length check; Cipher.init rejects lengths that are not valid AES sizes.
        return new SecretKeySpec(bytes, AES);
    }

    private static byte[] getInitVectorLegacy(String base64EncodedIV) throws UnsupportedEncodingException {
        return Base64.getDecoder().decode(base64EncodedIV);
    }

    private static Cipher getCipherLegacy(int cipherMode, SecretKey secretKeySpec, byte[] initVector)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException {
        IvParameterSpec ivSpec = new IvParameterSpec(initVector);
        // A new Cipher per call, so no cipher state is shared.
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM_MODE_LEGACY);
        // The IV length is validated by init against the 16-byte CBC block.
        cipher.init(cipherMode, secretKeySpec, ivSpec);
        return cipher;
    }

    /**
     * Convert a bytes array to a HEX string lower case hex digits (chars) 0-9a-f
     *
     * @param in byte array
     * @return a HEX string
     */
    private static String encodeHexString(byte[] in) {

        // Null is an error while empty input yields "".
        if (in == null) {
            String err = String.format("Null input");
            logger.error(err);
            throw new RuntimeException(err);
        }
        if (in.length == 0) {
            return "";
        }

        // '0' = 0x30; 'a' - 10 = 0x57
        StringBuilder sb = new StringBuilder();

        for (int ii = 0; ii < in.length; ii++) {
            // The 0x0F mask also removes the sign bits that the shift copies in from negative
            // bytes.
            int ch = (in[ii] >> 4) & 0x0F; //MSB
            // 0-9 map to '0'-'9' and 10-15 to 'a'-'f'; for byte 0xA3 the high nibble 10 becomes 10
            // + 0x57 = 0x61 'a'.
            ch += ch < 0x0A ? 0x30 : 0x57;
            sb.append((char) ch);

            ch = in[ii] & 0x0F; //LSB
            // The low nibble 3 becomes 3 + 0x30 = 0x33 '3', so 0xA3 prints as "a3".
            ch += ch < 0x0A ? 0x30 : 0x57;
            sb.append((char) ch);
        }

        return sb.toString();
    }

    /**
     * Fixed 16-byte IV used by the two-argument decryptText when it falls back to CBC.
     */
    private static final byte[] INIT_VECTOR = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Deprecated
    public static byte[] getFixedSalt() {
        // Returns the INIT_VECTOR array itself, not a copy, so writes into the result change the
        // IV that the two-argument decryptText uses.
        return INIT_VECTOR;
    }
}
