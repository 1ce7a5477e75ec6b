package com.drasaren.rt.hub.tf.paramset.cli;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*******************************************************************************
 * Localizable messages.
 *******************************************************************************/
public class AeMessages {

	private static final String BUNDLE_NAME = "com.drasaren.rt.hub.tf.paramset.cli.messages";
	/**
	 * Loaded once at class initialization; if the bundle cannot be found, getBundle throws and
	 * every use of this class fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/***************************************************************************
	 * Prevent instantiation.
	 **************************************************************************/
	private AeMessages() {
		// empty
	}

	/***************************************************************************
	 * Return a formatted string
	 * 
	 * @param aKey
	 *            the key
	 * @param aArgs
	 *            format arguments
	 * @return the formatted string
	 **************************************************************************/
	public static String format(String aKey, Object... aArgs) {
		String templateString = getString(aKey);
		// MessageFormat treats single quotes as escape characters, so templates need two quotes to
		// print one; arguments fill {0}, {1}, and so on.
		return MessageFormat.format(templateString, aArgs);
	}

	/***************************************************************************
	 * Return a localized string for a key.
	 * 
	 * @param aKey
	 *            the key
	 * @return the localized string. Will return the key surrounded by '!' characters in case the
	 *         key is not found in the bundle.
	 **************************************************************************/
	public static String getString(String aKey) {
		try {
			return RESOURCE_BUNDLE.getString(aKey);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!" instead of an exception, so format() still succeeds and
			// the marker appears in the output.
			return '!' + aKey + '!';
		}
	}

}
