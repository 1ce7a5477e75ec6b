package com.valmeto.runtime.common.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Settings: defaults set by loadDefaults(), overridden by user properties from files or set one
 * by one. The defaults are in place once the constructor returns, so a config can be read while
 * classes load.
 */
public class Config {

	protected final Properties defaults = new Properties();
	private final Properties user = new Properties();

	public Config() {
		loadDefaults();
	}

	/** Subclasses put their defaults into {@link #defaults}. */
	protected void loadDefaults() {
	}

	/** The user's value, else the default, else null. */
	public synchronized String getProperty(String key) {
		String value = user.getProperty(key);
		return value != null ? value : defaults.getProperty(key);
	}

	/** @throws NumberFormatException when the value is missing or not a number */
	public int getIntProperty(String key) {
		return Integer.parseInt(getProperty(key).trim());
	}

	/** Every key that has a default or a user value. */
	public synchronized Set<String> getPropertyKeys() {
		Set<String> keys = new HashSet<>(defaults.stringPropertyNames());
		keys.addAll(user.stringPropertyNames());
		return keys;
	}

	/** Replaces the user properties with those of the file; a missing file leaves none. */
	public synchronized void loadUserProperty(String path) throws IOException {
		user.clear();
		loadAdditionalUserProperty(path);
	}

	/** Adds the file's properties to the user properties; a missing file adds none. */
	public synchronized void loadAdditionalUserProperty(String path) throws IOException {
		if (!new File(path).isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(path)) {
			user.load(in);
		}
	}

	public synchronized void defineUserProperty(String key, String value) {
		user.setProperty(key, value);
	}
}
