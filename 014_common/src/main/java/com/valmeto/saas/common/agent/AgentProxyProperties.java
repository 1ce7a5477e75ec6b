/*
 * Keeps an agent's proxy settings as a Properties map in which both proxy passwords are held in
 * plain text. Each load variant first fills the map, either through the Properties parser or by
 * copying keys, then runs fixLoadedPassword to decrypt the passwords in place. Each store variant
 * instead writes a new copy built by createPropertiesForStorage, so encryption never touches the
 * live map. The constructor seeds defaults, so any key missing from a loaded source keeps its
 * default value.
 */
package com.valmeto.saas.common.agent;

import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.security.Cryptographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.InvalidPropertiesFormatException;
import java.util.Optional;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Proxy settings whose password is held unencrypted in memory. When
 * InfaAgent.ProxyPasswordEncrypted is "true", the password is decrypted on every load and
 * encrypted only in the copy that gets written out. InfaAgent.ProxyPasswordDevice is handled the
 * same way with the device key: plain in memory, device-encrypted in the file.
 */
public class AgentProxyProperties extends Properties {

    public static final String PROXY_HOST = "InfaAgent.ProxyHost";
    public static final String PROXY_PORT = "InfaAgent.ProxyPort";
    public static final String PROXY_USERNAME = "InfaAgent.ProxyUser";
    public static final String PROXY_PASSWORD = "InfaAgent.ProxyPassword";
    public static final String PROXY_PASSWORD_ENCRYPTED = "InfaAgent.ProxyPasswordEncrypted";
    public static final String PROXY_PASSWORD_DEVICE = "InfaAgent.ProxyPasswordDevice";
    public static final String NON_PROXY_HOSTS = "InfaAgent.NonProxyHost";
    public static final String PROXY_NTLM_DOMAIN = "InfaAgent.ProxyNtDomain";
    public static final String PROXY_AUTH_ORDER = "InfaAgent.AuthenticationOrder";
    /**
     * Pipe-separated host patterns used for InfaAgent.NonProxyHost until a loaded source supplies
     * its own value.
     */
    public static final String DEFAULT_NON_PROXY_HOST_LIST = "localhost|127.*|[::1]";

    private static final long serialVersionUID = 20110615L;

    private static Logger _LOG = Logger.getLogger(AgentProxyProperties.class);

    /**
     * Transient, so it is left out of the serialized form; when empty, deviceCrypt falls back to
     * DeviceEncryption.getInstance() on every call.
     */
    private final transient Optional<DeviceEncryption> deviceEncryption;

    public AgentProxyProperties() {
        this(Optional.empty());
    }

    /**
     * deviceEncryption handles the device password; empty means the agent's own
     * (DeviceEncryption.getInstance()), taken when a device password is first read or written.
     */
    public AgentProxyProperties(Optional<DeviceEncryption> deviceEncryption) {
        this.deviceEncryption = deviceEncryption;
        // Every key starts out present, so getProperty returns a value for each of these keys. The
        // flag defaults to "false", which leaves PROXY_PASSWORD untouched on load and store.
        setProperty(PROXY_HOST, "");
        setProperty(PROXY_PORT, "");
        setProperty(PROXY_USERNAME, "");
        setProperty(PROXY_PASSWORD, "");
        setProperty(PROXY_PASSWORD_DEVICE, "");
        setProperty(PROXY_PASSWORD_ENCRYPTED, Boolean.toString(false));
        setProperty(PROXY_NTLM_DOMAIN, "");
        setProperty(PROXY_AUTH_ORDER, "");
        setProperty(NON_PROXY_HOSTS, DEFAULT_NON_PROXY_HOST_LIST);
    }
    
    /**
     * Copies each string-valued key of prop over the current values and keeps defaults for keys
     * prop lacks. It then decrypts the passwords just as the stream loaders do; prop itself is
     * only read.
     */
    public synchronized void load(Properties prop) {
        for(String key : prop.stringPropertyNames()) {
            setProperty(key, prop.getProperty(key));
        }
        fixLoadedPassword();
    }

    /**
     * Delegates to load(InputStream), so decryption runs exactly once here; the stream is closed
     * even when parsing fails.
     */
    public synchronized void load(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            this.load(is);
        }
    }
    
    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        // The parser must finish before fixLoadedPassword runs, because that method reads the
        // encryption flag from the newly loaded values.
        super.load(inStream);
        fixLoadedPassword();
    }

    @Override
    public synchronized void load(Reader reader) throws IOException {
        super.load(reader);
        fixLoadedPassword();
    }

    @Override
    public synchronized void loadFromXML(InputStream in)
            throws IOException, InvalidPropertiesFormatException {
        super.loadFromXML(in);
        fixLoadedPassword();
    }
    
    /**
     * Errors from writing propagate to the caller, and the stream is closed in every case.
     */
    public void store(File file, String comments) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            this.store(os, comments);
        } finally {
            // failures on close are ignored
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }
    
    @Override
    public void store(OutputStream out, String comments) throws IOException {
        // Only the copy is encrypted, so this object keeps its plain passwords after writing.
        createPropertiesForStorage().store(out, comments);
    }

    @Override
    public void store(Writer writer, String comments) throws IOException {
        createPropertiesForStorage().store(writer, comments);
    }

    @Override
    public synchronized void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
        createPropertiesForStorage().storeToXML(os, comment, encoding);
    }

    @Override
    public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
        createPropertiesForStorage().storeToXML(os, comment);
    }
    
    private void fixLoadedPassword() {
        // The flag is matched case-insensitively: "TRUE" or "True" trigger decryption, while "yes"
        // or "false" leave the password as read.
        String passwordEncryptedStr = getProperty(PROXY_PASSWORD_ENCRYPTED);
        if("true".equalsIgnoreCase(passwordEncryptedStr)) {
            String proxyPassword = getProperty(PROXY_PASSWORD);
            try {
                proxyPassword = Cryptographer.decryptAgentLocalData(proxyPassword);
                setProperty(PROXY_PASSWORD, proxyPassword);
            } catch (SaasException e) {
                _LOG.error("Cann't decrypt password", e);
            }
        }
        String passwordDevice = getProperty(PROXY_PASSWORD_DEVICE);
        // An empty device password is skipped, so the default "" survives both load and store
        // without the device key being fetched.
        if (passwordDevice != null && !passwordDevice.isEmpty()) {
            setProperty(PROXY_PASSWORD_DEVICE, deviceCrypt(passwordDevice, false));
        }
    }

    /**
     * If the device key can't be had or the value can't be decrypted (one written in plain
     * text), the error is logged and the value stays as it was.
     */
    private String deviceCrypt(String value, boolean encrypt) {
        try {
            // The fallback instance is fetched on each call rather than cached in the field.
            DeviceEncryption de = deviceEncryption.isPresent() ? deviceEncryption.get() : DeviceEncryption.getInstance();
            return encrypt ? de.encrypt(value) : de.decrypt(value);
        } catch (Exception e) {
            _LOG.error(encrypt ? "Cann't encrypt device password" : "Cann't decrypt device password", e);
            return value;
        }
    }
    
    /**
     * Copies every string-valued entry into a new Properties and applies the reverse of
     * fixLoadedPassword to that copy only. Entries whose key or value is not a String are not
     * copied.
     */
    private Properties createPropertiesForStorage() {
        Properties ret = new Properties();
        for(String key : stringPropertyNames()) {
            ret.setProperty(key, getProperty(key));
        }
        String passwordEncryptedStr = ret.getProperty(PROXY_PASSWORD_ENCRYPTED);
        
        // Uses the same case-insensitive test as on load, so a file written with the flag on
        // reloads to the same plain password, provided both Cryptographer calls succeed.
        if("true".equalsIgnoreCase(passwordEncryptedStr)) {
            String proxyPassword = ret.getProperty(PROXY_PASSWORD);
            try {
                proxyPassword = Cryptographer.encryptAgentLocalData(proxyPassword);
                ret.setProperty(PROXY_PASSWORD, proxyPassword);
            } catch (SaasException e) {
                _LOG.error("Cann't encrypt password", e);
            }
        }
        String passwordDevice = ret.getProperty(PROXY_PASSWORD_DEVICE);
        if (passwordDevice != null && !passwordDevice.isEmpty()) {
            ret.setProperty(PROXY_PASSWORD_DEVICE, deviceCrypt(passwordDevice, true));
        }
        return ret;
    }
}
