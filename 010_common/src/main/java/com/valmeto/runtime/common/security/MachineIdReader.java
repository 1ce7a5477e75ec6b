/*
 * findMachineId chooses the Windows branch by the os.name property; on any other system it tries
 * the two Linux files in order and takes the first that gives a non-blank id. Read errors and a
 * failed registry query are logged rather than thrown, so a caller only ever sees an id or the
 * empty result.
 */
package com.valmeto.runtime.common.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the id the operating system gives this machine at install: /etc/machine-id (or D-Bus's
 * copy) on Linux, the MachineGuid registry value on Windows.
 */
class MachineIdReader {

	private static final Logger LOG = LoggerFactory.getLogger(MachineIdReader.class);

	private static final String[] LINUX_FILES = {"/etc/machine-id", "/var/lib/dbus/machine-id"};

	private MachineIdReader() {}

	/** The machine id, or "" when there is none. */
	static String findMachineId() {
		// Any os.name starting with "windows", in any case, goes to the registry query; a missing
		// property counts as not Windows.
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			return readWindowsMachineGuid();
		}
		for (String name : LINUX_FILES) {
			Path p = Paths.get(name);
			try {
				if (Files.isReadable(p)) {
					// Trimming drops the file's trailing newline; a file holding only whitespace
					// is skipped, so the D-Bus copy is tried next.
					String id = new String(Files.readAllBytes(p), StandardCharsets.US_ASCII).trim();
					if (!id.isEmpty()) {
						return id;
					}
				}
			} catch (IOException e) {
				// An unreadable file is logged and the loop moves on to the next path.
				LOG.warn("Cannot read {}", p, e);
			}
		}
		return "";
	}

	private static String readWindowsMachineGuid() {
		try {
			// stderr is merged into stdout, so error text is read from the same stream and just
			// fails to match.
			Process p = new ProcessBuilder("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid")
					.redirectErrorStream(true).start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					// Only a line of exactly three whitespace-separated tokens starting with
					// MachineGuid counts; "MachineGuid REG_SZ <guid>" gives its third token.
					if (parts.length == 3 && parts[0].equals("MachineGuid")) {
						return parts[2];
					}
				}
			}
		} catch (IOException e) {
			LOG.warn("Cannot read MachineGuid", e);
		}
		// Reached when no output line matched or the command could not be started.
		return "";
	}
}
