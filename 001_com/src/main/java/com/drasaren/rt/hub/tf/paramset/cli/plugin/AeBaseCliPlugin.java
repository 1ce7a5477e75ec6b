/*
 * Holds state shared by CLI plugins and applies the common command-line options. Callers must set
 * the configuration before calling run, which copies user, password and URLs into it and can turn
 * on debug logging or trust-all TLS. Subclasses then call createDelegate, which builds delegates
 * reflectively from this same configuration, the object mapper and the per-thread user context.
 */
package com.drasaren.rt.hub.tf.paramset.cli.plugin;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeCliCryptographerUtil;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.utils.SSLUtils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base CLI plugin class for reusing the common plugin related logic like instantiating delegates.
 */
public class AeBaseCliPlugin {
	private static final Logger sLogger = Logger.getLogger(AeBaseCliPlugin.class);

	/**
	 * Each thread lazily gets its own AeUserContext, and setContext replaces only the current
	 * thread's value.
	 */
	private ThreadLocal<AeUserContext> mLocalContext = ThreadLocal.withInitial(AeUserContext::new);

	private ObjectMapper mObjectMapper = new ObjectMapper();

	private boolean mUseDebug;

	private AeConfiguration mConfiguration;

	public boolean isUseDebug() {
		return mUseDebug;
	}

	public void setUseDebug(boolean aUseDebug) {
		mUseDebug = aUseDebug;
	}

	public AeConfiguration getConfiguration() {
		return mConfiguration;
	}

	public void setConfiguration(AeConfiguration aConfiguration) {
		mConfiguration = aConfiguration;
	}

	public AeUserContext getContext() {
		return mLocalContext.get();
	}

	public void setContext(AeUserContext aContext) {
		mLocalContext.set(aContext);
	}

	public Options getOptions() {
		Options options = new Options();

		options.addOption("u", "user", true, "Username");
		options.addOption("p", "password", true, "Password");
		options.addOption("bu", "baseUrl", true, "Base url of MA service, eg. https://ma.service.example/ma");
		options.addOption("d", "debug", false, "Display debug output");
		options.addOption("k", "insecure", false, "Insecure mode, i.e. trust all TLS certificates");

		return options;
	}

	public void run(CommandLine aCmd) throws Exception {
		sLogger.info(AeMessages.getString("AeBaseCliPlugin.WELCOME_MESSAGE"));

		AeConfiguration config = getConfiguration();

		if (aCmd.hasOption("u")) {
			config.setUsername(aCmd.getOptionValue("u"));
		}

		if (aCmd.hasOption("p")) {
			// With encryption enabled, the -p value is treated as ciphertext and decrypted before
			// it is stored.
			if (config.isUseEncryption()) {
				config.setPassword(AeCliCryptographerUtil.decrypt(aCmd.getOptionValue("p")));
			} else {
				config.setPassword(aCmd.getOptionValue("p"));
			}
		}

		if (aCmd.hasOption("bu")) {
			config.setBaseUrl(aCmd.getOptionValue("bu"));
			// The one -bu value sets both the base URL and the MA URL.
			config.setMaUrl(aCmd.getOptionValue("bu"));
		}

		// "psbu" is not among this class's options; AeParamSetCliPlugin.getOptions adds it, so
		// this branch only matters for such subclasses.
		if (aCmd.hasOption("psbu")) {
			config.setParamSetBaseUrl(aCmd.getOptionValue("psbu"));
		}

		if (aCmd.hasOption("d")) {
			setUseDebug(true);

			// Raises the root logger, so debug output appears for every logger and not just this
			// class.
			Logger.getRootLogger().setLevel(Level.DEBUG);

			sLogger.info(AeMessages.getString("AeBaseCliPlugin.DEBUG_MODE_ENABLED"));
		}

		if (aCmd.hasOption("k")) {
			config.setInsecureMode(true);

			// Turns off certificate checks for the whole process, not only for this plugin's
			// calls.
			SSLUtils.disableSSLCertificateChecks();
		}
	}

	/**
	 * The delegate class needs a public constructor taking (AeConfiguration, ObjectMapper,
	 * AeUserContext); any reflection or constructor failure is rethrown as a RuntimeException with
	 * the original as its cause.
	 */
	public <T> T createDelegate(Class<T> aDelegateClass) {
		try {
			T delegate = aDelegateClass.getConstructor(AeConfiguration.class, ObjectMapper.class, AeUserContext.class)
					.newInstance(getConfiguration(), getObjectMapper(), getContext());

			return delegate;
		} catch (Throwable e) {
			throw new RuntimeException(AeMessages.getString("AeBaseCliPlugin.ERROR_CANNOT_INTANTIATE_DELEGATE"), e);
		}
	}

	public ObjectMapper getObjectMapper() {
		return mObjectMapper;
	}

	public void setObjectMapper(ObjectMapper aObjectMapper) {
		mObjectMapper = aObjectMapper;
	}

}
