/*
 * Computes SHA-256 hex strings of files and checks files, or the gunzipped content of gzip files,
 * against expected SHA-256 or SHA-1 values. Every digest streams the whole input through one
 * private helper.
 */
package com.valmeto.cloud.service.pkgr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.zip.GZIPInputStream;

import org.eclipse.jgit.lib.ObjectId;

public class DigestUtil {

	public static boolean isValidSha256String(String sha256) {
		// matches needs the whole string to fit, so exactly 64 hex digits of either case pass,
		// while 63 or 65 fail.
		return sha256 != null && sha256.matches("[0-9a-fA-F]{64}");
	}

	public static String getSha256HexString(Path path) throws IOException {
		try (InputStream is = Files.newInputStream(path)) {
			return HexFormat.of().formatHex(digest("SHA-256", is));
		}
	}

	public static boolean validateSha256(Path path, String sha256) throws IOException {
		// Case is ignored, so an uppercase expected value matches the lowercase hex output; a null
		// expected value gives false.
		return getSha256HexString(path).equalsIgnoreCase(sha256);
	}

	/**
	 * True when the gunzipped content of path has the given SHA-1 (40 hex digits).
	 */
	public static boolean validateGzShaOne(Path path, String sha1) throws IOException {
		return HexFormat.of().formatHex(gunzippedShaOne(path)).equalsIgnoreCase(sha1);
	}

	public static boolean validateGzShaOne(Path path, byte[] sha1) throws IOException {
		return MessageDigest.isEqual(gunzippedShaOne(path), sha1);
	}

	public static boolean validateGzShaOne(Path path, ObjectId sha1) throws IOException {
		return sha1.equals(ObjectId.fromRaw(gunzippedShaOne(path)));
	}

	private static byte[] gunzippedShaOne(Path path) throws IOException {
		// Opening raw as its own resource closes the file even when the GZIPInputStream
		// constructor fails on a bad header.
		try (InputStream raw = Files.newInputStream(path); InputStream is = new GZIPInputStream(raw)) {
			return digest("SHA-1", is);
		}
	}

	private static byte[] digest(String algorithm, InputStream is) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			is.transferTo(new DigestOutputStream(OutputStream.nullOutputStream(), md));
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
