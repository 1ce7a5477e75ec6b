/*
 * Starts the parameter set command-line tool. It configures log4j from log4j.properties in the
 * working directory, then builds the plugin and its options. With fewer than two arguments it
 * prints usage, and with the encryptText command it prints the encrypted text. Otherwise it loads
 * restenv.properties from the same directory, decrypts the password when encryption is enabled,
 * parses every argument after the first, and runs the plugin. A parse or run failure is logged and
 * exits with status 1.
 */
package com.drasaren.rt.hub.tf.paramset.cli;

import com.drasaren.rt.hub.tf.paramset.cli.plugin.AeParamSetCliPlugin;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeCliCryptographerUtil;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/***************************************************************************
 * Main app for the parameter set CLI plugin
 ***************************************************************************/
public class AeParamSetCliApp {
	
	/** Class level sLogger */
	private static final Logger sLogger = Logger.getLogger(AeParamSetCliApp.class);
	private static final String LOG4J_PROP_FILE = "log4j.properties";
	private static final String RESTENV_PROP = "restenv.properties"; 
	private static final String ENCRYPTION_HELP = "encryptText -t <data>";
	
	
	public static void main(String[] args) throws Exception {
		
		// initial setup of the logger 
		initializeLogger();
		
		AeParamSetCliPlugin paramSetCliplugin = new AeParamSetCliPlugin(); // Create instance of Plugin
		Options options = paramSetCliplugin.getOptions();
		
		// If there are not enough arguments, print help on screen and quit.
		if (args.length <= 1) {
			// Zero or one argument both land here, so a lone "encryptText" prints usage instead of
			// reaching the encryption branch.
			HelpFormatter usageFormatter = new HelpFormatter();
			usageFormatter.printHelp(AeMessages.getString("AeParamSetCliApp.PARAMSET_CLI"), "", options, "", true); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		// encrypt text with encryption util
		if(args[0].equals("encryptText")) {
			// The text to encrypt is read only from args[2], and args[1] is never checked. For
			// example, "encryptText -t secret" encrypts "secret", and any other count of arguments
			// throws.
			if(args.length!=3) {
				throw new IllegalArgumentException(AeMessages.format("AeParamSetCliApp.Encryption_Help", ENCRYPTION_HELP)); //$NON-NLS-1$ 
			}
			System.out.println(AeMessages.format("AeParamSetCliApp.Encrypted_Password", AeCliCryptographerUtil.encrypt(args[2]))); //$NON-NLS-1$ 
			return;
		}
		
		AeConfiguration configuration = loadConfigurations();
		// Decryption must happen before setConfiguration so the plugin only receives the plain
		// password.
		if(configuration.isUseEncryption()) {
			configuration.setPassword(AeCliCryptographerUtil.decrypt(configuration.getPassword()));
		}
		
		paramSetCliplugin.setConfiguration(configuration);
		
		try {
			DefaultParser parser = new DefaultParser();
			// args[0] is dropped before parsing, so {"x", "-a", "b"} is parsed as {"-a", "b"}.
			CommandLine cmd = parser.parse(options, Arrays.copyOfRange(args, 1, args.length));
			paramSetCliplugin.run(cmd);
		} catch (Exception e) {
			// Parse and run failures are logged, and the process exits with status 1.
			sLogger.error(AeMessages.format("AeParamSetCliApp.ERROR_DETAIL_FAILED_TO_PARSE", e.getMessage()), e); //$NON-NLS-1$
			System.exit(1);
		}
	}
	
	/***************************************************************************
	 * Initialize Log4j Logger
	 ***************************************************************************/
	private static void initializeLogger() {
		String log4jConfigPath = System.getProperty("user.dir") + File.separator + LOG4J_PROP_FILE;
		try {
			// A configuration failure is only logged, and the tool carries on.
			PropertyConfigurator.configure(log4jConfigPath);
		} catch (Exception e) {
			sLogger.error(AeMessages.format("AeParamSetCliApp.ERROR_DETAIL_ERROR_INITIALIZING_LOG4J", e.getMessage()),e); //$NON-NLS-1$
		}	
	}
	
	/***************************************************************************
	 * Load Configuration from property file
	 * @throws FileNotFoundException 
	 ***************************************************************************/
	public static AeConfiguration loadConfigurations() throws FileNotFoundException {
		String restenvPropFilePath = System.getProperty("user.dir") + File.separator + RESTENV_PROP;
		// A missing file throws FileNotFoundException out of main before the try block, so the
		// exit-1 handling does not apply.
		InputStream is = new FileInputStream(restenvPropFilePath);
		Properties confProps = new Properties();
		try (is) {
			confProps.load(is);
		} catch (Exception e) {
			sLogger.error(AeMessages.format("AeParamSetCliApp.ERROR_DETAIL_FAILED_TO_LOAD_CONFIGURATION", RESTENV_PROP, e.getMessage()), e); //$NON-NLS-1$
			System.exit(1);
		}
		
		//set all key in lower case
		Set<String> propertyNames = confProps.stringPropertyNames();
		// stringPropertyNames returns a set that is not backed by the properties, so adding keys
		// inside this loop is allowed.
		for (String propertyName : propertyNames) {
			// Original keys are kept and a lower-case copy is added, so "BaseUrl" also becomes
			// "baseurl". If "baseurl" already exists, its value is left as it is.
			if(!confProps.containsKey(propertyName.toLowerCase())) {
				confProps.put(propertyName.toLowerCase(), confProps.get(propertyName));
			}
		}

		final AeConfiguration configuration = new AeConfiguration(confProps);
		return configuration;
	}
}
