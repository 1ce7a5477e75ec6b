/*
 * Runs one named plug-in from the command line: main registers the plug-ins, then uses the first
 * argument to list the names, print a plug-in's usage, or run it. To run a plug-in, loadConfig
 * builds a Configuration from a properties file in the working directory. If encryption is on,
 * main decrypts the password through the encryptText plug-in. It then hands the configuration to
 * the plug-in and parses the remaining arguments against that plug-in's options.
 */
package com.valmeto.saas;

import com.valmeto.saas.plugins.RestClientPlugin;
import com.valmeto.saas.utilities.plugins.EncryptTextPlugin;
import com.valmeto.saas.utilities.plugins.RunAJobPlugin;
import com.valmeto.saas.utils.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

public class RestClient {
	private static final Logger LOG = Logger.getLogger(RestClient.class);

	/**
	 * Keyed by plug-in name in registration order; registering a name again replaces the earlier
	 * plug-in.
	 */
	private Map<String, RestClientPlugin> plugins = new LinkedHashMap<>();

	public RestClient() {

	}

	public void registerPlugin(String name, RestClientPlugin plugin) {
		plugins.put(name, plugin);
	}

	public RestClientPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public static void main(String[] args) throws Exception {
		RestClient application = new RestClient();

		// The decryption step below looks this entry up by name and casts it, so it must stay
		// registered here as an EncryptTextPlugin.
		application.registerPlugin("encryptText", new EncryptTextPlugin());
		application.registerPlugin("runAJobCli", new RunAJobPlugin());

		// No arguments: list the installed plug-ins
		if (args.length < 1) {
			System.out.println("Installed plug-ins:");

			application.getPluginNames().stream().sorted().forEach(name -> System.out.println("  " + name));

			return;
		}

		String pluginName = args[0];

		// The first argument names the plug-in to run
		RestClientPlugin plugin = application.getPlugin(pluginName);

		if (plugin == null) {
			System.err.println("Unsupported plug-in: '" + pluginName + "'");
			return;
		}

		Options options = plugin.getOptions();

		if (args.length == 1) {
			// Print plugin help and exit.
			PrintWriter writer = new PrintWriter(System.out);
			HelpFormatter usageFormatter = new HelpFormatter();
			usageFormatter.printHelp(pluginName, "", options, "", true);
			writer.flush();

			return;
		}

		// There are more parameters than the plug-in name. Run the plug-in command.

		// Load the application configuration
		Configuration configuration = loadConfig("restenv.properties");
		// encryptText gets the stored password unchanged; for any other plug-in, a decryption
		// failure is printed and logged and nothing runs.
		if (!pluginName.equals("encryptText") && configuration.isUseEncryption()) {
			try {
				LOG.trace("decrypting password");
				configuration.setPassword(
						((EncryptTextPlugin) application.getPlugin("encryptText"))
								.decrypt(configuration.getPassword()));
				configuration.setUseEncryption(false);
				LOG.trace("password decrypted");
			} catch (Exception e) {
				System.err.println(e.getMessage());
				LOG.error(e.getMessage());
				return;
			}
		}
		plugin.setConfiguration(configuration);

		try {
			// Parse the command line
			CommandLineParser parser = new GnuParser();
			CommandLine cmd = parser.parse(options, Arrays.copyOfRange(args, 1, args.length));

			plugin.run(cmd);
			return;
		} catch (Exception ex) {
			// Print only the error message to the console; the stack trace goes to the log.
			System.err.println(ex.getMessage());
			LOG.error(ex.getMessage(), ex);
			return;
		}
	}

	public static Configuration loadConfig(String fileName) {
		File confFile = new File(fileName);
		Properties confProps = new Properties();
		// A missing file leaves the properties empty, while a file that exists but fails to load
		// ends the process with status 1.
		if (confFile.exists()) {
			try {
				try (FileInputStream confStream = new FileInputStream(fileName)) {
					confProps.load(confStream);
				}
			} catch (Exception ex) {
				System.out.println("Cannot load: " + fileName);
				System.exit(1);
			}
		}
		//add lowercase copies of the property names
		Set<String> propertyNames = confProps.stringPropertyNames();
		// stringPropertyNames returns a snapshot not backed by the Properties, so adding keys
		// inside the loop is allowed; an existing lowercase key is kept, so with both UserName and
		// username set, username wins.
		for (String propertyName: propertyNames) {
			if (!confProps.containsKey(propertyName.toLowerCase()))
				confProps.put(propertyName.toLowerCase(), confProps.get(propertyName));
		}

		Configuration configuration = new Configuration(confProps);
		// The FlSaas URL is overwritten whatever the file says, and the Ma URL copies the base
		// URL.
		configuration.setFlSaasUrl("http://localhost:16006/saas");
		configuration.setMaUrl(configuration.getBaseUrl());
		return configuration;
	}

	public Set<String> getPluginNames() {
		return plugins.keySet();
	}
}
