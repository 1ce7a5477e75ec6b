/*
 * Looks up message text in the agentcore_bundle resource bundle, either for the JVM default locale
 * or fixed to English, and fills in placeholders with MessageFormat.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager {
    private static Logger _LOGGER = LoggerFactory.getLogger(ResourceManager.class);

    static final String AGENTCORE_BUNDLE = "agentcore_bundle";
    /**
     * Both are captured at class load by the static block; setLocale reloads them after the
     * default locale changes.
     */
    private static Locale _locale;
    private static ResourceBundle _bundle;


    private static final Locale _locale_en = Locale.ENGLISH;
    /**
     * Initialized before the static block because of textual order. A missing bundle makes class
     * loading fail.
     */
    private static final ResourceBundle _bundle_en = ResourceBundle.getBundle(AGENTCORE_BUNDLE, _locale_en);

    static {
        setLocale();
    }

    static void setLocale() {
        _locale = Locale.getDefault();
        _bundle = ResourceBundle.getBundle(AGENTCORE_BUNDLE, _locale);
    }

    /**
     * Unlike getLocalizedString, a missing key throws MissingResourceException to the caller.
     * Example: text Retry {0} with argument 3 gives Retry 3.
     */
    public static String getMessageEn(String msgKey, Object... args) {
        return MessageFormat.format(_bundle_en.getString(msgKey), args);
    }

    public static Locale getLocaleEn() {
        return _locale_en;
    }

    public static final String getLocalizedString(String key, Object... args) {
        String value = null;
        try {
            value = MessageFormat.format(_bundle.getString(key), args);
        } catch (MissingResourceException ex) {
            // If the key doesn't exist, return null and log a warning.
            _LOGGER.warn("Key was not found for String: " + key, ex);
        }

        return value;
    }

    /**
     * Returns the raw bundle text without MessageFormat, so braces and quotes stay as written.
     */
    static final String getLocalizedString(String key) {
        String value = null;

        try {
            value = _bundle.getString(key);
        } catch (MissingResourceException ex) {
            // If the key doesn't exist, return null and log a warning.
            _LOGGER.warn("Key was not found for String: " + key, ex);
        }

        return value;
    }
}
