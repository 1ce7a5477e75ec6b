/*
 * Encrypts the text given with -t and prints it as a prefix, a salt and Base64 ciphertext; decrypt
 * reverses that layout. Both directions use an AES/CBC key kept in a key-store file as a one-key
 * JWK set. The inner KeyStore class encrypts that file before writing and decrypts it after
 * reading. encrypt goes through getKey, which loads the file or, if loading fails, generates and
 * saves a PBKDF2-derived key; decrypt only loads. Random 16-character strings from getRandomString
 * act as both PBKDF2 salts and CBC IVs.
 */
package com.valmeto.saas.utilities.plugins;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valmeto.saas.plugins.RestClientPlugin;
import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

public class EncryptTextPlugin extends RestClientPlugin {

	private static final Logger LOG = Logger.getLogger(EncryptTextPlugin.class);

	private static final String DEFAULT_KEYSTORE = "key-store.txt";
	/**
	 * Set once at class load by the static block below. saveKey and loadKey both read it, so a
	 * KEYSTORE environment variable redirects every key read and write.
	 */
	private static String KEYSTORE_NAME = DEFAULT_KEYSTORE;

	private static final int SALT_LENGTH = 16;
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5PADDING";
	private static final String PREFIX_ENCRYPTED_TEXT = ":1x";
	private static final String PREFIX_PASSWORD = "**";
	private static final String JWK_KID = "runAJobCliKey";

	static {
		String keystore = System.getenv("KEYSTORE");
		if (keystore != null) {
			KEYSTORE_NAME = keystore;
		}
		LOG.info("Keystore : " + KEYSTORE_NAME);
	}

	/**
	 * Wraps the key as a JWK with a fixed key ID and serializes the set with toJSONObject(false),
	 * so the secret key bytes are included. It then writes that JSON, encrypted by KeyStore, over
	 * any existing file. An IOException is printed, logged and rethrown, and the writer is closed
	 * in finally either way.
	 */
	private void saveKey(SecretKey key) throws Exception {

		String output = KEYSTORE_NAME;
		
		JWK jwk = new OctetSequenceKey.Builder(key)
				.keyID(JWK_KID)
				.algorithm(EncryptionMethod.A128GCM)
				.build();
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(output));

			JWKSet jwkSet = new JWKSet(jwk);
			JsonElement json = new JsonParser().parse(jwkSet.toJSONObject(false).toJSONString());
		    
			Gson gson = new Gson();
		    out.write(new KeyStore().encrypt(gson.toJson(json)));

			System.out.println("Keystore file created successfully:" + KEYSTORE_NAME);
			LOG.info("Keystore file created successfully:" + KEYSTORE_NAME);
		} catch (IOException e) {
			System.out.println(e.getLocalizedMessage());
			LOG.error(e.getLocalizedMessage(), e);
			throw e;
		} finally {
			if (out != null)
				out.close();
		}
	}

	String ALPHANUMERICSTRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "abcdefghijklmnopqrstuvxyz";

	private String text = null;

	@Override
	public Options getOptions() {
		Options options = new Options();
		options.addOption("t", "text", true, "Plaintext for encryption");
		return options;
	}

	@Override
	public void run(CommandLine cmd) throws Exception {
		super.run(cmd);
		// initRun returns false only when no -t value was given, so the process exits with status
		// 1 before encrypt could receive null.
		boolean success = initRun(cmd);

		if (!success) {
			System.exit(1);
		}

		String textEnc = encrypt(text);
		System.out.println("Encrypted text - ");
		System.out.println(textEnc);
		System.out.println(
				"Please copy the encrypted text to the restenv.properties password field and set use.encryption to true.");

		LOG.debug("Task run completed with status: ");
		LOG.debug("Main returning: " + textEnc);

	}

	private boolean initRun(CommandLine cmd) {
		LOG.debug("Version 053020");
		LOG.debug("Start run");
		getProperties();

		if (cmd.hasOption("t")) {
			text = cmd.getOptionValue("t");
		}

		if (text == null) {
			return false;
		}
		return true;
	}

	/**
	 * Prints a warning when log4j.properties is absent. When restenv.properties is absent it exits
	 * with EXCEPTION's return value (-1), also printing the error if log4j is unconfigured. Read
	 * failures are only logged.
	 */
	private void getProperties() {

		Properties props = new Properties();
		String restEnvFileName = "restenv.properties";

		String log4JFileName = "log4j.properties";
		try {
			boolean isLog4jConfigured = true;

			if (Files.notExists(Paths.get(log4JFileName))) {
				isLog4jConfigured = false;
				System.out.println("WARN : Please create " + log4JFileName
						+ " file using log4j_default.properties file as sample");
			}

			if (Files.notExists(Paths.get(restEnvFileName))) {
				String message = "Please create " + restEnvFileName + " file with proper values using "
						+ "restenv_default.properties file";
				LOG.error(message);
				if (!isLog4jConfigured) {
					// If log4j is not configured, print to the console as well.
					System.out.println("ERROR: " + message);
				}
				System.exit(JobCompletionStatus.EXCEPTION.getReturnValue());
			}

			try (InputStream propStream = new FileInputStream(restEnvFileName)) {
				if (propStream != null) {
					props.load(propStream);
				}
			}

		} catch (FileNotFoundException e) {
			handleExceptionLogging(e);
		} catch (IOException e) {
			handleExceptionLogging(e);
		}

	}

	private void handleExceptionLogging(Exception e) {
		LOG.error(e.getLocalizedMessage());
		LOG.debug(e.getLocalizedMessage(), e);
	}

	/**
	 * Reads the whole file, decrypts it with KeyStore, parses the JWK set and uses its first key
	 * as an AES key. A missing file, bad content or an empty set each end in an exception.
	 */
	private SecretKey loadKey() throws Exception {

		String data = new String(Files.readAllBytes(Paths.get(KEYSTORE_NAME)));
		
		JWKSet localKeys;
		
		localKeys = JWKSet.parse(new KeyStore().decrypt(data));
		
		SecretKey sk = ((OctetSequenceKey)localKeys.getKeys().get(0)).toSecretKey(ALGORITHM);

		return sk;
	}

	/**
	 * Any exception from loadKey, not only a missing file, produces a new key that overwrites the
	 * key-store file. Text encrypted under the previous key then no longer decrypts.
	 */
	private SecretKey getKey() throws Exception {
		SecretKey key = null;

		try {
			key = loadKey();
		} catch (Exception e) {

			key = generateKey();
			saveKey(key);
		}

		return key;
	}

	/**
	 * Derives a 128-bit key by PBKDF2 from 16 random bytes decoded as UTF-8 text, with a fresh
	 * 16-character random salt.
	 */
	private SecretKey generateKey() throws NoSuchAlgorithmException, Exception {
		SecureRandom secRandom = new SecureRandom();
		byte[] bytes = new byte[SALT_LENGTH];
		secRandom.nextBytes(bytes);
		String text = new String(bytes, "UTF-8");
		char[] chars = text.toCharArray();
		SecretKey key = genSecretKey(chars, getRandomString(SALT_LENGTH), 128);
		return key;

	}

	/**
	 * PBKDF2WithHmacSHA256 with 1000 iterations and keyLen output bits. The derived bytes are
	 * rewrapped as an AES SecretKeySpec so Cipher accepts them for AES.
	 */
	private SecretKey genSecretKey(char[] keyGenPassphrase, String salt, int keyLen) throws Exception {

		SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		PBEKeySpec spec = new PBEKeySpec(keyGenPassphrase, salt.getBytes(), 1000, keyLen);
		SecretKey secretKey = skf.generateSecret(spec);
		SecretKeySpec sk = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		return sk;
	}

	/**
	 * Maps each of n secure random bytes to a character of ALPHANUMERICSTRING by modulo. Because
	 * every character is ASCII, the UTF-8 form is exactly n bytes, and a 16-byte IV needs exactly
	 * that.
	 */
	protected String getRandomString(int n) throws IOException {

		StringBuilder sb = new StringBuilder(n);
		SecureRandom secRandom = new SecureRandom();
		byte[] bytes = new byte[n];
		secRandom.nextBytes(bytes);
		DataInputStream di = new DataInputStream(new ByteArrayInputStream(bytes));

		for (int i = 0; i < n; i++) {

			// ALPHANUMERICSTRING has 61 characters. For example, byte 200 gives 200 % 61 = 17,
			// which is 'R'.
			int index = di.readUnsignedByte() % ALPHANUMERICSTRING.length();

			sb.append(ALPHANUMERICSTRING.charAt(index));
		}

		return sb.toString();
	}

	/**
	 * Gets or creates the key and picks a 16-character salt that becomes the CBC IV. It prefixes
	 * the value with the password marker and returns the encrypted-text prefix, the salt and the
	 * Base64 ciphertext joined together.
	 */
	public String encrypt(String value) throws Exception {

		SecretKey key = getKey();
		String salt = getRandomString(SALT_LENGTH);
		SecretKeySpec sk = new SecretKeySpec(key.getEncoded(), ALGORITHM);

		IvParameterSpec iv = new IvParameterSpec(salt.getBytes("UTF-8"));

		Cipher c = Cipher.getInstance(TRANSFORMATION);

		c.init(Cipher.ENCRYPT_MODE, sk, iv);

		String valueToEnc = PREFIX_PASSWORD + value;

		byte[] encValue = c.doFinal(valueToEnc.getBytes());

		String eValue = Base64.getEncoder().encodeToString(encValue);

		return PREFIX_ENCRYPTED_TEXT + salt + eValue;

	}

	public String decrypt(String value) throws Exception {

		if (!value.startsWith(PREFIX_ENCRYPTED_TEXT)) {
			LOG.debug("Wrong format, it should be started with " + PREFIX_ENCRYPTED_TEXT);
			throw new Exception("Error decrypting encrypted text :" + value + " - wrong format");

		}

		// With a 3-character prefix and a 16-character salt, input of 19 characters or fewer has
		// no ciphertext and is rejected.
		if (value.length() <= (PREFIX_ENCRYPTED_TEXT.length() + SALT_LENGTH)) {
			LOG.debug("Wrong Length of the encrypted string, the length should be longer than "
					+ (PREFIX_ENCRYPTED_TEXT.length() + SALT_LENGTH));
			throw new Exception("Error decrypting encrypted text :" + value);

		}

		String salt = value.substring(PREFIX_ENCRYPTED_TEXT.length(), PREFIX_ENCRYPTED_TEXT.length() + SALT_LENGTH);

		// Uses loadKey rather than getKey, so decrypting never creates a key, and a missing
		// key-store file throws.
		SecretKey key = loadKey();

		IvParameterSpec iv = new IvParameterSpec(salt.getBytes("UTF-8"));

		Cipher c = Cipher.getInstance(TRANSFORMATION);

		c.init(Cipher.DECRYPT_MODE, key, iv);

		String valueToDecrypt = value.substring(PREFIX_ENCRYPTED_TEXT.length() + salt.length());

		byte[] decodedValue = Base64.getDecoder().decode(valueToDecrypt);

		byte[] decValue = c.doFinal(decodedValue);

		String dValue = new String(decValue);

		LOG.trace("text decrypted");

		// The marker added by encrypt catches plaintext that passed the padding check but came
		// from a different key; it is stripped before returning.
		if (!dValue.startsWith(PREFIX_PASSWORD)) {
			LOG.error("Decryption error !");
			throw new Exception("Decryption error !");
		}

		return dValue.substring(PREFIX_PASSWORD.length());

	}

	/**
	 * A non-static inner class, so it can call the outer getRandomString and genSecretKey. Each
	 * call derives its AES key from the data field and a salt.
	 */
	class KeyStore {

		private String data = String.join("", Collections.nCopies(SALT_LENGTH, "0"));

		/**
		 * Returns a new 16-character salt followed by Base64 ciphertext. The salt serves as both
		 * the PBKDF2 salt and the IV, so decrypt rebuilds the same key from the text alone.
		 */
		public String encrypt(String value) throws Exception {

			String salt = getRandomString(SALT_LENGTH);

			SecretKey secretKey = generateSecretKey(data, salt);

			SecretKeySpec sk = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);

			IvParameterSpec iv = new IvParameterSpec(salt.getBytes("UTF-8"));

			Cipher c = Cipher.getInstance(TRANSFORMATION);

			c.init(Cipher.ENCRYPT_MODE, sk, iv);

			String valueToEnc = value;

			byte[] encValue = c.doFinal(valueToEnc.getBytes());

			String eValue = Base64.getEncoder().encodeToString(encValue);

			return salt + eValue;

		}

		public String decrypt(String value) throws Exception {

			// Input shorter than 16 characters makes substring throw. loadKey passes that on, and
			// getKey then treats the key store as unreadable.
			String salt = value.substring(0, SALT_LENGTH);

			SecretKey secretKey = generateSecretKey(data, salt);

			SecretKeySpec sk = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);

			IvParameterSpec iv = new IvParameterSpec(salt.getBytes("UTF-8"));

			Cipher c = Cipher.getInstance(TRANSFORMATION);

			c.init(Cipher.DECRYPT_MODE, sk, iv);

			byte[] decodedValue = Base64.getDecoder().decode(value.substring(SALT_LENGTH));

			byte[] decValue = c.doFinal(decodedValue);

			String dValue = new String(decValue);

			LOG.trace("key store decrypted");

			return dValue;

		}

		private SecretKey generateSecretKey(String data, String salt) throws NoSuchAlgorithmException, Exception {

			char[] chars = data.toCharArray();
			SecretKey key = genSecretKey(chars, salt, 128);
			return key;
		}

	}

}
