/*
 * Derives two AES keys from properties of the device and the agent UUID, stores them
 * Base64-encoded in a key file, and uses them to encrypt and decrypt strings and byte arrays. A
 * lazily built singleton reads the token and network-id property files from the parent directory
 * of AGENT_CREDENTIAL_STORE, and reads whether the iCP format is on. getOrGenerateKey loads both
 * keys once, generating and writing any that are missing, and caches them for later calls;
 * updateKey regenerates them when the exclude or additional settings change. encrypt writes either
 * the legacy CBC format, which wraps the data in marker bytes, or the INFACrypto format with a
 * magic prefix and a content-type byte. decrypt uses the second format only when it is enabled and
 * MetaHandler.matchMagic accepts the data, and otherwise falls back to legacy.
 */
package com.valmeto.runtime.common.security;

import com.valmeto.dsg.icp.infaCrypto.INFACrypto;
import com.valmeto.dsg.icp.recordFrame.MetaHandler;
import com.valmeto.saas.common.CommonMsg;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.runtime.common.util.NetworkUtil;
import com.valmeto.runtime.common.util.SecPropEnum;
import com.valmeto.saas.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts and decrypts data with a key derived from properties of the device.
 */
public class DeviceEncryption {

    private static final String AES_NAME = "AES";
    /**
     * The legacy cipher takes its IV from getIV, and CBC with AES needs a 16-byte IV, which a UUID
     * of exactly 32 single-byte characters provides.
     */
    private static final String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA512";
    private static final int AES_256_KEY_SIZE = 256;
    /**
     * This only affects keys generated after a change: keys already in the key file are read back
     * as stored and never re-derived.
     */
    private static final int ITERATION_COUNT = 100001;
    private static final String SHA_512_ALGORITHM = "SHA-512";
    /**
     * This charset name is passed to String.getBytes(String), which is why the string overloads
     * catch UnsupportedEncodingException.
     */
    private static final String UNICODE_FORMAT = "UTF8";
    /**
     * These file names are resolved under the directory that getInstance derives from
     * AGENT_CREDENTIAL_STORE.
     */
    private static String AGENT_WEBAPP_TOKEN_FILE = "agent_token.dat";
    private static String AGENT_WEBAPP_NWID_FILE = "agent_nwid.dat";
    private static String AGENT_WEBAPP_KEY_FILE = "agent_key.dat";
    /**
     * These two names serve three purposes: the system property, the environment variable, and the
     * entry in the key file that records the settings used for the stored keys.
     */
    private static String INFA_AGENT_EXCLUDE_SEC_PROPS = "INFA_AGENT_EXCLUDE_SEC_PROPS";
    private static String INFA_AGENT_ADDITIONAL_SEC_PROPS = "INFA_AGENT_ADDITIONAL_SEC_PROPS";
    /**
     * Entry in the key file that holds the Base64 of the PBKDF2-derived key used by the legacy
     * cipher.
     */
    private static String INFA_AGENT_KEY = "InfaAgent.Key";

    /**
     * Entry in the key file that holds the Base64 of the key passed to INFACrypto for the prefix
     * format.
     */
    private static String INFA_AGENT_KEY_FIPS = "InfaAgent.KeyFIPS";

    /**
     * Read by useICP(String) to get the enable-icp-encryption setting.
     */
    public static final String AGENT_CORE_CFG = "agentcore.cfg";

    /**
     * Both property sets are loaded once in the constructor and never reloaded, so edits to the
     * files take effect only in a new instance.
     */
    private Properties agentTokenProperties;
    private Properties agentNWProperties;

    /**
     * Holds the first network ID that passes NetworkUtil.checkIfMacAddressRelatedToDevice and is
     * never cleared. Until one passes, the MAC entry of the device map stays empty.
     */
    private String macAddressCache = "";
    /**
     * The two cached keys are valid only while hasKeys is true; they are read and written inside
     * the synchronized getOrGenerateKey and updateKey.
     */
    private SecretKeySpec secretKeySpec = null;
    private SecretKeySpec secretKeySpecFIPS = null;
    private boolean hasKeys = false;


    /**
     * Static and set by getInstance before construction; the key file paths in getOrGenerateKey
     * and updateKey use this field rather than the constructor argument.
     */
    private static String confPath = null;
    /**
     * Selects the output format of encrypt, and whether decrypt tries the prefix format before
     * falling back to legacy.
     */
    private boolean useICP = false;

    // static data prefixes, no protection of confidentiality here
    private final int DATA_PREFIX_LEN = 3;
    /**
     * Written as the first three plaintext bytes inside the prefix format, and compared byte by
     * byte after decryption.
     */
    private final byte[] magic = {0x51, (byte) 0xe9, 0x75};

    /**
     * decrypt looks up the stored byte with ContentType.values(), so each code must equal the
     * constant's ordinal. encryptCore rejects null input, so it writes only EMPTY or VALUE.
     */
    enum ContentType {
        NULL(0),
        EMPTY(1),
        VALUE(2);

        private int contentType;

        public int getContentType() {
            return contentType;
        }

        ContentType(int contentType) {
            this.contentType = contentType;
        }
    }

    /**
     * Supplies the random filler that encryptCore appends after the prefix when the input is
     * empty.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * 16 is used in three places: the offset into the UUID for the IV, the length of the hash
     * salt, and the upper bound on filler length.
     */
    private final int MAX_RANDOM_BYTES = 16;

    /**
     * volatile so that the double-checked read in getInstance sees a fully constructed instance.
     */
    private static volatile DeviceEncryption deviceEncryption = null;


    /**
     * A missing token or network-id file throws FileNotFoundException, while other read errors
     * leave that property set empty (see loadProperties).
     */
    DeviceEncryption(String confPath) throws FileNotFoundException {
        this.agentTokenProperties = loadProperties(confPath + File.separator + DeviceEncryption.AGENT_WEBAPP_TOKEN_FILE);
        this.agentNWProperties = loadProperties(confPath + File.separator + DeviceEncryption.AGENT_WEBAPP_NWID_FILE);
        this.useICP = useICP(confPath);
        LOG.info("iCP encryption Enabled = {}", this.useICP);
    }

    /**
     * The system property takes precedence over the environment variable. The configuration
     * directory is the parent of the given path, so "/opt/agent/conf/cred.ini" gives
     * "/opt/agent/conf". If construction throws, the field stays null and the next call tries
     * again.
     */
    public static DeviceEncryption getInstance() throws SaasException, FileNotFoundException {
        if (deviceEncryption == null) {
            synchronized (DeviceEncryption.class) {
                if (deviceEncryption == null) {
                    String iniDir = System.getProperty("AGENT_CREDENTIAL_STORE",
                            System.getenv("AGENT_CREDENTIAL_STORE"));
                    if (StringUtil.isNullOrEmpty(iniDir)) {
                        throw new SaasException("Missing environment variable: " + "AGENT_CREDENTIAL_STORE");
                    }
                    DeviceEncryption.confPath = (Paths.get(iniDir)).getParent().toString();
                    deviceEncryption = new DeviceEncryption(confPath);
                }
            }
        }
        return deviceEncryption;
    }

    private String getAgentTokenProperty(String key, String defaultValue) {
        return this.agentTokenProperties.getProperty(key, defaultValue);
    }

    private String getAgentNWProperty(String key, String defaultValue) {
        return this.agentNWProperties.getProperty(key, defaultValue);
    }

    private static Logger LOG = LoggerFactory.getLogger(DeviceEncryption.class);

    /**
     * @return the IV derived from the agent UUID
     * @throws GeneralSecurityException
     */
    public IvParameterSpec getIV() throws GeneralSecurityException {
        // The IV is the UTF-8 bytes of the UUID after its first 16 characters. It is rebuilt on
        // each call rather than stored with the ciphertext, so decryption gets the same IV as long
        // as the UUID is unchanged.
        return new IvParameterSpec(this.getSeedString(MAX_RANDOM_BYTES).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param blockSizeInBytes cipher block size in bytes
     * @return the part of the agent UUID after the first blockSizeInBytes characters
     * @throws GeneralSecurityException
     */
    private String getSeedString(int blockSizeInBytes) throws GeneralSecurityException {
        String uuid = this.getDeviceUUID();
        // getDeviceUUID already guarantees at least 32 characters, so this check only fails for a
        // block size above the UUID length.
        if (uuid.length() < blockSizeInBytes) {
            throw new GeneralSecurityException("Cipher block size (in bytes) is greater than :" + uuid.length());
        }
        // For example, a 32-character UUID with a block size of 16 yields its last 16 characters.
        return uuid.substring(blockSizeInBytes);
    }

    /**
     * @return the agent UUID
     * @throws GeneralSecurityException if the agent UUID is missing or too short
     */
    private String getDeviceUUID() throws GeneralSecurityException {
        // Read from the token properties; a missing value or one shorter than 32 characters
        // throws.
        String uuid = getAgentTokenProperty("InfaAgent.UUID", "");

        if (!uuid.isEmpty() && uuid.length() >= 32) {
            return uuid;
        }
        throw new GeneralSecurityException("Cannot proceed, invalid Agent ID");
    }


    /**
     * @return Base64 of the salted SHA-512 hash of the device fingerprint
     * @throws GeneralSecurityException
     */
    public String getDeviceHashId() throws GeneralSecurityException {
        // Java evaluates both arguments first, so MachineIdReader.findMachineId runs even when
        // agent.fingerprint is set. A non-empty property wins.
        String device_key = StringUtils.defaultIfEmpty(System.getProperty("agent.fingerprint"),
                MachineIdReader.findMachineId());

        boolean invalidDeviceKey = StringUtil.isNullOrEmptyTrim(device_key);
        if (invalidDeviceKey) {
            LOG.warn("Defaulting to legacy fingerprint");
            // The fallback joins the values of the sorted device map in key order: HOSTNAME,
            // HWD_MAC_ADDR, OS_ARC, OS_TYPE.
            device_key = getDeviceIdMap().entrySet().stream().map(entry -> entry.getValue())
                    .collect(Collectors.joining());
        }

        final MessageDigest md = MessageDigest.getInstance(SHA_512_ALGORITHM);

        byte[] devicekeyInBytes = device_key.getBytes(StandardCharsets.UTF_8);

        // The salt starts as 16 bytes of 0x01, and then up to the first 16 bytes of the key are
        // copied over it. For example, the key "abc" gives 'a','b','c' followed by 13 bytes of
        // 0x01.
        byte[] salt = new byte[MAX_RANDOM_BYTES];
        Arrays.fill(salt, (byte) 1);

        // put salt value in byte [] of 16 byte length
        if (devicekeyInBytes.length <= MAX_RANDOM_BYTES) {
            System.arraycopy(devicekeyInBytes, 0, salt, 0, devicekeyInBytes.length);
        } else {
            System.arraycopy(devicekeyInBytes, 0, salt, 0, MAX_RANDOM_BYTES);
        }

        // pass the salt
        md.update(salt);

        final byte[] deviceHashId = md.digest(device_key.getBytes(StandardCharsets.UTF_8));

        // A 64-byte SHA-512 digest encodes to 88 Base64 characters.
        return Base64.getEncoder().encodeToString(deviceHashId);
    }

    /**
     * @return the device properties, sorted by name
     * @throws GeneralSecurityException
     */
    private Map<String, String> getDeviceIdMap() throws GeneralSecurityException {
        // A TreeMap keeps entries sorted by name, so the joined device key always concatenates
        // values in the same order.
        Map<String, String> deviceId = new TreeMap<>();

        String OS_TYPE = System.getProperty("os.name", "");
        String OS_ARC = System.getProperty("os.arch", "");
        String HOSTNAME = NetworkUtil.getHostNameWithoutRootDomain("");
        String macAddress = getAgentNWProperty("InfaAgent.NetworkID", "");

        if (this.macAddressCache.isEmpty() && NetworkUtil.checkIfMacAddressRelatedToDevice(macAddress)) {
            this.macAddressCache = macAddress;
        }

        String HWD_MAC_ADDR = this.macAddressCache;

        // The keys are SecPropEnum names, so callers can map each entry back with
        // SecPropEnum.valueOf when applying exclusions.
        deviceId.put(SecPropEnum.OS_TYPE.name(), OS_TYPE);
        deviceId.put(SecPropEnum.OS_ARC.name(), OS_ARC);
        deviceId.put(SecPropEnum.HOSTNAME.name(), HOSTNAME);
        deviceId.put(SecPropEnum.HWD_MAC_ADDR.name(), HWD_MAC_ADDR);

        return deviceId;
    }

    /**
     * @param INFA_AGENT_EXCLUDE_SEC_PROPS comma separated names of properties to exclude
     * @return the valid properties to exclude
     */
    public Set<SecPropEnum> validateAndGetExcludeSecPropsMap(String INFA_AGENT_EXCLUDE_SEC_PROPS) {
        // A null argument is treated as empty, which excludes nothing.
        INFA_AGENT_EXCLUDE_SEC_PROPS = INFA_AGENT_EXCLUDE_SEC_PROPS == null ? "" : INFA_AGENT_EXCLUDE_SEC_PROPS;

        Set<SecPropEnum> excludeSecPropMap = new HashSet<>();
        try {
            if (!INFA_AGENT_EXCLUDE_SEC_PROPS.isEmpty()) {
                // Each entry is trimmed. UUID is skipped, and unknown names are logged and
                // dropped. For example, " OS_TYPE, HOSTNAME,UUID,foo" gives {OS_TYPE, HOSTNAME},
                // and a leading empty entry is logged as invalid.
                String[] excludeSecProp = INFA_AGENT_EXCLUDE_SEC_PROPS.split(",");

                for (String prop : excludeSecProp) {
                    prop = prop.trim();
                    // UUID can never be excluded from the device key
                    if (!prop.equals(SecPropEnum.UUID.name())) {
                        try {
                            SecPropEnum secProp = SecPropEnum.valueOf(prop);
                            excludeSecPropMap.add(secProp);
                        } catch (IllegalArgumentException e) {
                            LOG.warn("Invalid property for INFA_AGENT_EXCLUDE_SEC_PROPS", e);
                        }
                    }
                }
            }
        } catch (PatternSyntaxException patternSyntaxException) {
            LOG.error(String.format("Invalid value %s for INFA_AGENT_EXCLUDE_SEC_PROPS", INFA_AGENT_EXCLUDE_SEC_PROPS));
        }
        return excludeSecPropMap;
    }

    /**
     * @param INFA_AGENT_ADDITIONAL_SEC_PROPS comma separated key=value pairs
     * @return the additional properties
     */
    public Map<String, String> validateAndGetAdditionalSecPropsMap(String INFA_AGENT_ADDITIONAL_SEC_PROPS) {
        Map<String, String> additionalPropMap = new HashMap<>();

        INFA_AGENT_ADDITIONAL_SEC_PROPS = INFA_AGENT_ADDITIONAL_SEC_PROPS == null ? ""
                : INFA_AGENT_ADDITIONAL_SEC_PROPS;

        try {
            if (!INFA_AGENT_ADDITIONAL_SEC_PROPS.isEmpty()) {
                // Entries without '=' are logged and skipped. For a duplicated key, the later pair
                // overwrites the earlier one.
                String[] additionalSeckeyVal = INFA_AGENT_ADDITIONAL_SEC_PROPS.split(",");

                for (String keyVal : additionalSeckeyVal) {
                    if (!keyVal.contains("=")) {
                        LOG.warn(
                                String.format("Invalid property %s for INFA_AGENT_ADDITIONAL_SEC_PROPS", keyVal));
                    } else {
                        // The limit of 2 keeps any further '=' in the value, so "site=a=b" maps
                        // site to "a=b". Keys are not checked against SecPropEnum names.
                        String[] parts = keyVal.split("=", 2);
                        additionalPropMap.put(parts[0].trim(), parts[1].trim());
                    }
                }
            }
        } catch (PatternSyntaxException patternSyntaxException) {
            LOG.error(String.format("Invalid value %s for INFA_AGENT_ADDITIONAL_SEC_PROPS",
                    INFA_AGENT_ADDITIONAL_SEC_PROPS));
        }

        return additionalPropMap;
    }

    /**
     * Loads the keys from the key file, generating and storing any that are missing.
     *
     * @param isLegacyContext true for the legacy key, false for the FIPS key
     * @return the requested key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private synchronized SecretKeySpec getOrGenerateKey(boolean isLegacyContext)
            throws GeneralSecurityException, IOException {
        // Once both keys are cached, later calls never touch the key file until updateKey resets
        // hasKeys.
        if (this.hasKeys) {
            return isLegacyContext ? this.secretKeySpec : this.secretKeySpecFIPS;
        }

        // This file contains the encryption key
        File keyFile = new File(confPath + File.separator + AGENT_WEBAPP_KEY_FILE);

        // true means the file did not exist and has just been created empty. An empty file has no
        // key entries, so both keys are generated below.
        boolean keyFileExists = keyFile.createNewFile();
        if (keyFileExists) {
            LOG.info("Key file required for device based encryption doesn't exists");
        }

        Properties keyProp = new Properties();
        try (InputStream inputStream = new FileInputStream(keyFile)) {

            keyProp.load(inputStream);
        }

        String infaAgentKeyStoredBase64 = keyProp.getProperty(INFA_AGENT_KEY);
        String infaAgentKeyStoredBase64FIPS = keyProp.getProperty(INFA_AGENT_KEY_FIPS);

        boolean generateLegacyKey = StringUtil.isNullOrEmpty(infaAgentKeyStoredBase64);
        boolean generateFipsKey = StringUtil.isNullOrEmpty(infaAgentKeyStoredBase64FIPS);

        // Only missing keys get new values, and an existing key is kept as stored. However, the
        // file is rewritten with the current exclude and additional settings even when just one
        // key was missing.
        if (generateLegacyKey || generateFipsKey) {
            LOG.info("Generating a new key for legacyKey={}, fipsKey={}", generateLegacyKey, generateFipsKey);
            // The settings come from the system property, or else the environment variable; a
            // missing value becomes "".
            String infaAgentExcludeSecPropsStored = System.getProperty(INFA_AGENT_EXCLUDE_SEC_PROPS,
                    System.getenv(INFA_AGENT_EXCLUDE_SEC_PROPS));
            String infaAgentAdditionalSecPropsStored = System.getProperty(INFA_AGENT_ADDITIONAL_SEC_PROPS,
                    System.getenv(INFA_AGENT_ADDITIONAL_SEC_PROPS));

            infaAgentExcludeSecPropsStored = infaAgentExcludeSecPropsStored == null ? ""
                    : infaAgentExcludeSecPropsStored;
            infaAgentAdditionalSecPropsStored = infaAgentAdditionalSecPropsStored == null ? ""
                    : infaAgentAdditionalSecPropsStored;

            Map<String, String> deviceProperties = getDeviceIdMap();
            String UUID = getDeviceUUID();
            // Only part of secrets table
            deviceProperties.put(SecPropEnum.UUID.name(), UUID);
            Set<SecPropEnum> excludeSecPropMap = validateAndGetExcludeSecPropsMap(
                    infaAgentExcludeSecPropsStored);
            // At this point every key is an enum name, so valueOf cannot fail. The additional
            // pairs are merged only after this step, so they are never removed by exclusions.
            deviceProperties.entrySet().removeIf(entry -> excludeSecPropMap.contains(SecPropEnum.valueOf(entry.getKey())));
            deviceProperties.putAll(validateAndGetAdditionalSecPropsMap(infaAgentAdditionalSecPropsStored));

            // Values are joined in TreeMap key order, not input order. For example, with no
            // exclusions and an extra pair "site=x", the order is HOSTNAME, HWD_MAC_ADDR, OS_ARC,
            // OS_TYPE, UUID, then "x", because lowercase sorts after uppercase.
            String device_key = deviceProperties.entrySet().stream().map(entry -> entry.getValue()).collect(Collectors.joining());


            // PBKDF2 takes the joined values as the password and the UUID bytes in the platform
            // default charset as the salt. It runs ITERATION_COUNT iterations and returns 256
            // bits, giving a 32-byte AES key.
            PBEKeySpec keySpec = new PBEKeySpec(new StringBuilder(device_key).append("").toString().toCharArray(), this.getDeviceUUID().getBytes(), DeviceEncryption.ITERATION_COUNT, DeviceEncryption.AES_256_KEY_SIZE);

            SecretKeyFactory factory = SecretKeyFactory.getInstance(DeviceEncryption.KEY_DERIVATION_ALGORITHM);
            SecretKey key = factory.generateSecret(keySpec);

            if (generateLegacyKey) {
                infaAgentKeyStoredBase64 = Base64.getEncoder().encodeToString((key.getEncoded()));
            }
            // Start FIPS
            byte[] keyBits = INFACrypto.computeSHA256Digest(this.getDeviceUUID().getBytes());
            byte[] keyBitsFIPS = INFACrypto.generateAESKeyKBKDF(keyBits, device_key, null);
            if (generateFipsKey) {
                infaAgentKeyStoredBase64FIPS = Base64.getEncoder().encodeToString(keyBitsFIPS);
            }
            // End FIPS

            try (OutputStream fileOutputStream = new FileOutputStream(keyFile)) {

                keyProp.setProperty(INFA_AGENT_KEY, infaAgentKeyStoredBase64);
                keyProp.setProperty(INFA_AGENT_KEY_FIPS, infaAgentKeyStoredBase64FIPS);
                keyProp.setProperty(INFA_AGENT_EXCLUDE_SEC_PROPS, infaAgentExcludeSecPropsStored);
                keyProp.setProperty(INFA_AGENT_ADDITIONAL_SEC_PROPS, infaAgentAdditionalSecPropsStored);
                keyProp.store(fileOutputStream, "");
            } catch (IOException e) {
                throw e;
            }

        }
        // Both stored values are decoded here; a value that is not valid Base64 makes the decoder
        // throw IllegalArgumentException before hasKeys is set.
        this.secretKeySpec = new SecretKeySpec(Base64.getDecoder().decode(infaAgentKeyStoredBase64), AES_NAME);
        // FIPS
        this.secretKeySpecFIPS = new SecretKeySpec(Base64.getDecoder().decode(infaAgentKeyStoredBase64FIPS), AES_NAME);
        // Set only after both keys decode, so a failed load is retried on the next call.
        this.hasKeys = true;
        return isLegacyContext ? this.secretKeySpec : this.secretKeySpecFIPS;
    }


    /**
     * Regenerates the keys when the security parameters differ from the stored ones.
     *
     * @param infaAgentExcludeSecProps
     * @param infaAgentAdditionalSecProps
     * @throws GeneralSecurityException
     * @throws IOException
     */
    @Deprecated
    public synchronized void updateKey(String infaAgentExcludeSecProps, String infaAgentAdditionalSecProps)
            throws GeneralSecurityException, IOException {
        // Cleared first, so that if the file matches or any step throws, the next getOrGenerateKey
        // reloads the keys from the file.
        this.hasKeys = false;
        // This file contains the encryption key
        File keyFile = new File(confPath + File.separator + AGENT_WEBAPP_KEY_FILE);
        keyFile.createNewFile();

        Properties keyProp = new Properties();
        try (InputStream inputStream = new FileInputStream(keyFile)) {
            keyProp.load(inputStream);
        }

        String infaAgentKeyStoredBase64 = keyProp.getProperty(INFA_AGENT_KEY);
        String infaAgentKeyStoredBase64FIPS = keyProp.getProperty(INFA_AGENT_KEY_FIPS);
        // Stored settings default to "", which matches only when the caller also passes "".
        String infaAgentExcludeSecPropsStored = keyProp.getProperty(INFA_AGENT_EXCLUDE_SEC_PROPS, "");
        String infaAgentAdditionalSecPropsStored = keyProp.getProperty(INFA_AGENT_ADDITIONAL_SEC_PROPS, "");

        // The comparison uses exact strings, so "OS_TYPE,HOSTNAME" and "OS_TYPE, HOSTNAME" count
        // as a change and trigger rotation.
        if (!StringUtil.isNullOrEmpty(infaAgentKeyStoredBase64)
                && !StringUtil.isNullOrEmpty(infaAgentKeyStoredBase64FIPS)
                && infaAgentExcludeSecPropsStored.equals(infaAgentExcludeSecProps)
                && infaAgentAdditionalSecPropsStored.equals(infaAgentAdditionalSecProps)) {
            LOG.info(String.format(
                    "No need for key rotation as there is no change in the security parameters INFA_AGENT_EXCLUDE_SEC_PROPS=%s and INFA_AGENT_ADDITIONAL_SEC_PROPS=%s",
                    infaAgentExcludeSecProps, infaAgentAdditionalSecProps));
        } else {
            LOG.info("Rotating the key, updating it for device based encryption");

            // Same derivation as getOrGenerateKey, except that both keys are always regenerated
            // from the arguments rather than from the system property or environment.
            Map<String, String> deviceProperties = this.getDeviceIdMap();
            String UUID = this.getDeviceUUID();
            // Only part of secrets table
            deviceProperties.put(SecPropEnum.UUID.name(), UUID);
            Set<SecPropEnum> excludeSecPropMap = this.validateAndGetExcludeSecPropsMap(infaAgentExcludeSecProps);
            deviceProperties.entrySet().removeIf(entry -> excludeSecPropMap.contains(SecPropEnum.valueOf(entry.getKey())));
            deviceProperties.putAll(this.validateAndGetAdditionalSecPropsMap(infaAgentAdditionalSecProps));

            String device_key = deviceProperties.entrySet().stream().map(entry -> entry.getValue())
                    .collect(Collectors.joining());

            PBEKeySpec keySpec = new PBEKeySpec(new StringBuilder(device_key).append("").toString().toCharArray(),
                    this.getDeviceUUID().getBytes(), DeviceEncryption.ITERATION_COUNT,
                    DeviceEncryption.AES_256_KEY_SIZE);

            SecretKeyFactory factory = SecretKeyFactory.getInstance(DeviceEncryption.KEY_DERIVATION_ALGORITHM);
            SecretKey key = factory.generateSecret(keySpec);

            String keyInBase64 = Base64.getEncoder().encodeToString(key.getEncoded());

            byte[] keyBits = INFACrypto.computeSHA256Digest(this.getDeviceUUID().getBytes());
            byte[] keyBitsFIPS = INFACrypto.generateAESKeyKBKDF(keyBits, device_key, null);

            String keyInBase64FIPS = Base64.getEncoder().encodeToString(keyBitsFIPS);

            // The new keys replace the old ones in the file; values encrypted under the old keys
            // are not re-encrypted here.
            try (OutputStream fileOutputStream = new FileOutputStream(keyFile)) {

                keyProp.setProperty(INFA_AGENT_KEY, keyInBase64);
                keyProp.setProperty(INFA_AGENT_KEY_FIPS, keyInBase64FIPS);
                keyProp.setProperty(INFA_AGENT_EXCLUDE_SEC_PROPS, infaAgentExcludeSecProps);
                keyProp.setProperty(INFA_AGENT_ADDITIONAL_SEC_PROPS, infaAgentAdditionalSecProps);
                keyProp.store(fileOutputStream, "");
            } catch (IOException e) {
                throw e;
            }

            // The cache is filled directly from the new key bytes, so no reload from the file is
            // needed.
            this.secretKeySpec = new SecretKeySpec(key.getEncoded(), AES_NAME);
            this.secretKeySpecFIPS = new SecretKeySpec(keyBitsFIPS, AES_NAME);
            this.hasKeys = true;

        }
    }

    /**
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return a legacy cipher initialized for the given mode
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private Cipher cipher(int mode) throws GeneralSecurityException, IOException {

        // Always the legacy key. A new Cipher is built on each call, so no cipher state is shared
        // between threads.
        SecretKeySpec secretKey = getOrGenerateKey(true);
        Cipher cipher = Cipher.getInstance(DeviceEncryption.AES_CIPHER_ALGORITHM);
        cipher.init(mode, secretKey, this.getIV());
        return cipher;

    }

    public String encrypt(String text) throws SaasException {
        try {
            // null text is passed on as null bytes. The legacy format records null with a flag,
            // while encryptCore rejects it.
            return encrypt((text == null ? null : text.getBytes(UNICODE_FORMAT)));
        } catch (UnsupportedEncodingException | SaasException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message
                    .getInfaMessage(e.getClass(), e.getLocalizedMessage()), e);
        }
    }

    public String encrypt(byte[] data) throws SaasException {
        // The returned string is the Base64 of whichever ciphertext the useICP flag selected.
        byte[] cipherText = !useICP ? encryptLegacy(data) : encryptCore(data);

        return new String(Base64.getEncoder().encode(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * The plaintext is the 3 magic bytes, then one content-type byte, then either the data or 1 to
     * 16 random bytes for empty input; decrypt discards the random bytes when it reads EMPTY.
     */
    private byte[] encryptCore(byte[] data) throws SaasException {
        if (data == null) {
            throw new SaasException("DeviceEncryption - fail to perform encryption as plaintext is null");
        }
        try {

            SecretKeySpec secretKey = getOrGenerateKey(false);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] dataPrefix = new byte[DATA_PREFIX_LEN + 1];
            System.arraycopy(magic, 0, dataPrefix, 0, magic.length);
            ContentType cType;
            if (data.length == 0) {
                cType = ContentType.EMPTY;
            } else {
                cType = ContentType.VALUE;
            }
            dataPrefix[DATA_PREFIX_LEN] = (byte) cType.getContentType();
            buffer.write(dataPrefix);

            if (cType.equals(ContentType.VALUE)) {
                buffer.write(data);
            } else {
                buffer.write(getRandomBytes(MAX_RANDOM_BYTES));
            }
            // INFACrypto.encrypt receives the raw key bytes along with the prefixed buffer.
            return INFACrypto.encrypt(secretKey.getEncoded(), buffer.toByteArray());
        } catch (IOException | GeneralSecurityException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message
                    .getInfaMessage(e.getClass(), e.getLocalizedMessage()), e);
        }
    }

    public String decrypt(String text) throws SaasException {
        // Rejected before decoding, so a null or empty string never reaches either format.
        if (StringUtil.isNullOrEmpty(text)) {
            throw new SaasException("DeviceEncryption - failed to perform decryption as cipher text is null or empty");
        }
        byte[] strInBase64 = text.getBytes(StandardCharsets.UTF_8);
        // A string that is not valid Base64 makes the decoder throw IllegalArgumentException,
        // which is not wrapped in SaasException.
        byte[] strInBytes = Base64.getDecoder().decode(strInBase64);
        byte[] decrypted = decrypt(strInBytes);
        // null is returned only when a legacy ciphertext carries the null flag.
        return (decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8));
    }


    public byte[] decrypt(byte[] data)
            throws SaasException {
        if (data == null) {
            throw new SaasException("DeviceEncryption - failed to perform decryption as cipher text is null or empty array");
        }
        // Data that MetaHandler.matchMagic does not recognize goes to the legacy path, so legacy
        // ciphertexts still decrypt after the prefix format is turned on.
        if (useICP && MetaHandler.matchMagic(data)) {
            try {

                SecretKeySpec secretKey = getOrGenerateKey(false);

                byte[] plainText = INFACrypto.decrypt(secretKey.getEncoded(), data);

                // The minimum is the 3 magic bytes plus the content-type byte.
                if (plainText.length < DATA_PREFIX_LEN + 1) {
                    throw new IllegalArgumentException("unexpected data format");
                }
                for (int i = 0; i < DATA_PREFIX_LEN; i++) {
                    if (plainText[i] != magic[i]) {
                        throw new IllegalArgumentException("unexpected data content");
                    }
                }
                ContentType cType = ContentType.values()[plainText[DATA_PREFIX_LEN]];
                byte[] result;
                switch (cType) {
                    case EMPTY:
                        return new byte[0];
                    case VALUE:
                        // For example, a 9-byte plaintext yields the 5 bytes after the 4-byte
                        // prefix.
                        result = new byte[plainText.length - (DATA_PREFIX_LEN + 1)];
                        System.arraycopy(plainText, (DATA_PREFIX_LEN + 1), result, 0, result.length);
                        break;
                    default:
                        throw new IllegalArgumentException("corrupted data content");
                }
                return result;
            } catch (IOException | GeneralSecurityException e) {
                throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message
                        .getInfaMessage(e.getClass(), e.getLocalizedMessage()), e);
            }
        }
        // Reached when the prefix format is disabled or the data is not recognized by MetaHandler.
        return decryptLegacy(data);

    }

    private byte[] decryptLegacy(byte[] data)
            throws SaasException {

        byte[] markers;
        byte[] result = null;

        try {
            Cipher cipher = this.cipher(Cipher.DECRYPT_MODE);
            if (data == null) {
                throw new SaasException("DeviceEncryption - failed to perform decryption as cipher text is null or empty array");
            }
            // The legacy plaintext layout is: 0x01, 0x02, a time byte, a null flag, the data, the
            // same time byte, 0x02, 0x01. Only the outer four marker bytes and the length are
            // checked here.
            markers = cipher.doFinal(data);
            if (markers == null || markers.length < 7 || markers[0] != 1 || markers[markers.length - 1] != 1
                    || markers[1] != 2 || markers[markers.length - 2] != 2) {
                throw new IllegalArgumentException("unknown decryption algorithm");
            }
            // A flag of 1 marks an encrypted null value; any other flag value means data follows.
            if (markers[3] == 1) {
                result = null;
            } else {
                // For example, 10 marker bytes hold 3 data bytes starting at index 4, while
                // exactly 7 means an empty value.
                if (markers.length > 7) {
                    result = new byte[markers.length - 7];
                    System.arraycopy(markers, 4, result, 0, result.length);
                } else {
                    result = new byte[0];
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
                    e.getLocalizedMessage()), e);
        }
        return result;
    }

    /**
     * A missing file is logged and rethrown. Any other read error is logged, and whatever was
     * loaded before the error is returned.
     */
    private static Properties loadProperties(String filePath) throws FileNotFoundException {
        Properties properties = new Properties();
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            properties.load(fileInputStream);
        } catch (FileNotFoundException fileNotFoundException) {
            LOG.error(String.format("Couldn't find agent configuration file: %s", filePath), fileNotFoundException);
            throw fileNotFoundException;
        }catch (IOException e) {
            LOG.warn(e.getLocalizedMessage(), e);
        } finally {
            try {
                if ((fileInputStream != null)) {
                    fileInputStream.close();
                }
            } catch (IOException ignore) {
            }
        }
        return properties;
    }

    /**
     * Only "INACTIVE", trimmed and in any case, turns the feature off; an unset variable or any
     * other value leaves it on.
     */
    public static boolean isEnabled() {
        String device_enc_feature = System.getProperty("DEVICE_ENCRYPTION_FEATURE",
                System.getenv("DEVICE_ENCRYPTION_FEATURE"));

        boolean check_device_enc_feature = device_enc_feature != null
                && device_enc_feature.trim().equalsIgnoreCase("INACTIVE");
        if (check_device_enc_feature) {
            return false;
        } else {
            return true;
        }
    }

    private byte[] getRandomBytes(int maxCount) {
        // nextInt(maxCount) yields 0 to maxCount-1, so the count is 1 to maxCount and never zero.
        int count = random.nextInt(maxCount) + 1;
        byte[] rb = new byte[count];
        random.nextBytes(rb);
        return rb;
    }

    // legacy support
    @Deprecated
    public String encryptLegacy(String text) throws SaasException {
        // Encodes the legacy ciphertext as Base64 without checking useICP.
        String result = null;
        try {
            byte[] resultBytes = encryptLegacy((text == null ? null : text.getBytes(UNICODE_FORMAT)));
            byte[] encoded = Base64.getEncoder().encode(resultBytes);
            result = new String(encoded, StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
                    e.getLocalizedMessage()), e);
        }
        return result;
    }

    @Deprecated
    public byte[] encryptLegacy(byte[] data) throws SaasException {
        byte[] result = null;
        byte[] markers;
        if (data == null) {
            // Seven bytes hold the four leading markers and the three trailing ones. For example,
            // "hi" gives 9 bytes: 01 02 t 00 'h' 'i' t 02 01.
            markers = new byte[7];
        } else {
            markers = new byte[data.length + 7];
        }
        if (data != null && data.length > 0) {
            System.arraycopy(data, 0, markers, 4, data.length);
        }
        markers[markers.length - 1] = 0x01;
        markers[0] = 0x01;
        markers[markers.length - 2] = 0x02;
        markers[1] = 0x02;
        // The low byte of the current time fills both time slots; decryptLegacy does not check
        // them.
        markers[2] = markers[markers.length - 3] = (byte) System.currentTimeMillis();
        // A flag of 1 marks null input. Empty input gets a flag of 0 with no data bytes, and it
        // decrypts to an empty array rather than null.
        markers[3] = (byte) (data == null ? 1 : 0);
        try {
            Cipher cipher = this.cipher(Cipher.ENCRYPT_MODE);
            result = cipher.doFinal(markers);
        } catch (GeneralSecurityException | IOException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
                    e.getLocalizedMessage()), e);
        }
        return result;
    }

    boolean useICP() {
        return this.useICP;
    }

    /**
     * The enable-icp-encryption entry in agentcore.cfg wins; otherwise the system property, then
     * the environment variable, is used. Boolean.parseBoolean is true only for "true" in any case.
     * A missing file or any other exception yields false.
     */
    static boolean useICP(String confPath) {
        try {
            Properties agentCoreProperties = loadProperties(confPath + File.separatorChar + AGENT_CORE_CFG);
            String useICP = agentCoreProperties.getProperty("enable-icp-encryption", System.getProperty("USE_ICP_DEVICE_ENCRYPTION", System.getenv("USE_ICP_DEVICE_ENCRYPTION")));
            return Boolean.parseBoolean(useICP);
        } catch (Exception e) {
            return false;
        }
    }
}
