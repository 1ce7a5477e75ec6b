package com.valmeto.saas.common.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Class for AES encryption and decryption
 * Also supports encryption and decryption with a static IV
 *
 */
public class AESUtils {

	public static final int KEY_SIZE = 128;
	public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";

	private static final String UTF_8 = "UTF-8";
	private static final String AES = "AES";
	private static final byte[] INIT_VECTOR = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private AESUtils() {
	}

	/**
	 * Generates a new random AES key in base 64 encoded string
	 *
	 * @return The key
	 * @throws NoSuchAlgorithmException Thrown if AES algorithm is not supported by JVM
	 */
	public static String generateAESKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		KeyGenerator keyGen = KeyGenerator.getInstance(AES);
		keyGen.init(KEY_SIZE);
		SecretKey secretKey = keyGen.generateKey();

		byte[] keyBytes = secretKey.getEncoded();
		byte[] base64EncodedBytes = Base64.encodeBase64(keyBytes);

		return new String(base64EncodedBytes, UTF_8);
	}

	/**
	 * Generates a new random IV in base 64 encoded string
	 *
	 * @return The IV
	 * @throws UnsupportedEncodingException Thrown if UTF-8 is not a valid encoding (which should never happen)
	 */
	public static String generateRandomIV() throws UnsupportedEncodingException {
		byte[] bytes = generateRandomIVBytes();
		byte[] base64EncodedBytes = Base64.encodeBase64(bytes);

		return new String(base64EncodedBytes, UTF_8);
	}

	private static byte[] generateRandomIVBytes() {
		byte[] bytes = new byte[KEY_SIZE / 8];
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Generates a new AES key from the user/agent key.
	 * Pads the key with '0' up to 16 characters, or truncates it to 16 characters if it is longer,
	 * then cuts its UTF-8 encoding to 16 bytes unless that is already a valid AES key length (16, 24 or 32 bytes).
	 *
	 * @return The key
	 * @throws UnsupportedEncodingException Thrown if UTF-8 is not a valid encoding (which should never happen)
	 */
	public static String generateAESKey(String userKey) throws UnsupportedEncodingException {
		final int keyLen = 16;
		String key = null;
		if (userKey.length() >= keyLen) {
			key = userKey.substring(0, keyLen);
		} else {
			StringBuffer buf = new StringBuffer();
			buf.append(userKey);
			for (int i = userKey.length(); i < keyLen; i++) {
				buf.append("0");
			}
			key = buf.toString();
		}
		byte[] keyBytes = key.getBytes(UTF_8);
		if (keyBytes.length != keyLen && keyBytes.length != 24 && keyBytes.length != 32) {
			keyBytes = ArrayUtils.subarray(keyBytes, 0, keyLen);
		}
		return new String(Base64.encodeBase64(keyBytes), UTF_8);
	}

	/**
	 * Encrypts text using the supplied AES key and a static IV
	 *
	 * @param base64EncodedKey       The AES key
	 * @param text                   The text to encrypt
	 * @return                       The encrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String encryptText(String base64EncodedKey, String text) throws UnsupportedEncodingException,
			NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		String base64EncodedIV = new String(Base64.encodeBase64(INIT_VECTOR), UTF_8);
		return encryptText(base64EncodedKey, base64EncodedIV, text);
	}

	/**
	 * Encrypts text using the supplied AES key and IV
	 *
	 * @param base64EncodedKey       The AES key
	 * @param base64EncodedIV		 The IV
	 * @param text                   The text to encrypt
	 * @return                       The encrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String encryptText(String base64EncodedKey, String base64EncodedIV, String text) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {
		SecretKeySpec key = getKey(base64EncodedKey);
		byte[] iv = getInitVector(base64EncodedIV);
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encryptedBytes = cipher.doFinal(text.getBytes(UTF_8));
		byte[] encodedBytes = Base64.encodeBase64(encryptedBytes);

		return new String(encodedBytes, UTF_8);
	}

	/**
	 * Encrypts text using the supplied AES key and a random IV
	 * The generated IV is returned with the encrypted text
	 *
	 * @param base64EncodedKey       The AES key
	 * @param text                   The text to encrypt
	 * @return                       The encrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String encryptTextWithRandomIV(String base64EncodedKey, String text) throws UnsupportedEncodingException,
			NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		SecretKeySpec key = getKey(base64EncodedKey);

		byte[] iv = generateRandomIVBytes();
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encryptedContentBytes = cipher.doFinal(text.getBytes(UTF_8));
		byte[] encryptedBytes = ArrayUtils.addAll(iv, encryptedContentBytes); // The IV is returned with the encrypted text
		byte[] encodedBytes = Base64.encodeBase64(encryptedBytes);

		return new String(encodedBytes, UTF_8);
	}

	/**
	 * Decrypts the text using the supplied AES key and a static IV
	 *
	 * @param base64EncodedKey       The AES key
	 * @param text                   The text to decrypt
	 * @return                       The decrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String decryptText(String base64EncodedKey, String text) throws UnsupportedEncodingException, NoSuchPaddingException,
			InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		String base64EncodedIV = new String(Base64.encodeBase64(INIT_VECTOR), UTF_8);
		return decryptText(base64EncodedKey, base64EncodedIV, text);
	}

	/**
	 * Decrypts the text using the supplied AES key and IV
	 *
	 * @param base64EncodedKey       	The AES key
	 * @param base64EncodedIV			The IV
	 * @param base64EncodedEncryptedText    The text to decrypt
	 * @return                          The decrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String decryptText(String base64EncodedKey, String base64EncodedIV, String base64EncodedEncryptedText) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {
		byte[] bytes = Base64.decodeBase64(base64EncodedEncryptedText.getBytes(UTF_8));
		SecretKeySpec key = getKey(base64EncodedKey);
		byte[] iv = getInitVector(base64EncodedIV);
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
		byte[] decryptedBytes = cipher.doFinal(bytes);

		return new String(decryptedBytes, UTF_8);
	}

	/**
	 * Decrypts the text using the supplied AES key and that was encrypted with a random IV
	 * The IV is expected at the start of the encrypted text
	 *
	 * @param base64EncodedKey       		The AES key
	 * @param base64EncodedEncryptedText    The text to decrypt
	 * @return                      		The decrypted text
	 * @throws UnsupportedEncodingException         Thrown if UTF-8 is not a valid encoding (which should never happen)
	 * @throws NoSuchPaddingException               Thrown if the padding mechanism in AES cipher is invalid (which should never
	 *                                               happen)
	 * @throws InvalidKeyException                  Same as below
	 * @throws NoSuchAlgorithmException             Same as below
	 * @throws IllegalBlockSizeException            Same as below
	 * @throws BadPaddingException                  Thrown if operation fails
	 * @throws InvalidAlgorithmParameterException   Same as below
	 */
	public static String decryptTextWithRandomIV(String base64EncodedKey, String base64EncodedEncryptedText) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException,NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {
		byte[] bytes = Base64.decodeBase64(base64EncodedEncryptedText.getBytes(UTF_8));
		byte[] iv = ArrayUtils.subarray(bytes, 0, KEY_SIZE / 8);
		byte[] encryptedContentBytes = ArrayUtils.subarray(bytes, KEY_SIZE / 8, bytes.length);
		SecretKeySpec key = getKey(base64EncodedKey);
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
		byte[] decryptedContentBytes = cipher.doFinal(encryptedContentBytes);

		return new String(decryptedContentBytes, UTF_8);
	}

	private static SecretKeySpec getKey(String base64EncodedKey) throws UnsupportedEncodingException {
		byte[] bytes = Base64.decodeBase64(base64EncodedKey.getBytes(UTF_8));
		return new SecretKeySpec(bytes, AES);
	}

	private static byte[] getInitVector(String base64EncodedIV) throws UnsupportedEncodingException {
		return Base64.decodeBase64(base64EncodedIV.getBytes(UTF_8));
	}

	private static Cipher getCipher(int cipherMode, SecretKey secretKeySpec, byte[] initVector) throws NoSuchPaddingException,
			NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
		IvParameterSpec ivspec = new IvParameterSpec(initVector);
		Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
		cipher.init(cipherMode, secretKeySpec, ivspec);

		return cipher;
	}

}
