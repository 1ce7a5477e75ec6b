/*
 * Holds a package's metadata: names, repository home, original SHA-256, CRC-32, the path prefix of
 * its objects, and the raw ids of its blobs. It is stored as JSON through a shared Jackson mapper.
 * writeTo and readFrom(Path) handle local files. readFrom(URL, HttpClient) reads file URLs
 * directly and fetches other URLs with a single GET that is never retried.
 */
package com.valmeto.cloud.service.pkgr;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

// Meta Information for a Package.

public class PackageMeta {

	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * True on platforms whose separator is not '/', such as '\\'. On those platforms
	 * setObjectsPath rewrites separators.
	 */
	static final boolean replacePathSeparator = File.separatorChar != '/';
	
	// No-arg constructor for Jackson deserialization; Jackson also relies on the bean-style
	// getters and setters below.
	PackageMeta() {}
	
	/**
	 * objectsRef goes through setObjectsPath, so the stored value is normalized just as it is
	 * after JSON reading.
	 */
	PackageMeta(String name, String fullname, String pkgrHome, String origSha256, long checksum, String objectsRef, List<byte[]> blobs) {
		this.name = name;
		this.fullname = fullname;
		this.pkgrHome = pkgrHome;
		this.origSha256 = origSha256;
		this.crc32 = checksum;
		this.blobs = blobs;
		setObjectsPath(objectsRef);
	}
	
	String name;
	String fullname; // Unambiguous Package Name - maybe fully qualified path name in a file system
	String pkgrHome;
	String origSha256;
	long crc32;
	String objectsPath; 
	/**
	 * Defaults to an empty list, so a JSON without blobs still lets callers iterate.
	 */
	List<byte[]> blobs = Collections.emptyList();
	
	/**
	 * Missing parent directories are created first, so the first meta file in a new subtree can be
	 * written.
	 */
	void writeTo(Path packageMetaJson) throws IOException {
		final Path parent = packageMetaJson.getParent();
		if (!Files.exists(parent)) {
			Files.createDirectories(parent);
		}
		mapper.writeValue(packageMetaJson.toFile(), this);
	}
	
	static PackageMeta readFrom(Path serverPackageInfoFile) throws IOException {
		return mapper.readValue(serverPackageInfoFile.toFile(), PackageMeta.class);
	}
	
	public static PackageMeta readFrom(URL url, HttpClient httpClient) throws IOException {
		if (url.getProtocol().equalsIgnoreCase("file")) {
			return mapper.readValue(url, PackageMeta.class);
		}
		
		// Repository.defaultNoRetryHandler makes a failed request fail at once instead of being
		// retried.
		final GetMethod httpget = new GetMethod(url.toString());
		httpget.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, Repository.defaultNoRetryHandler);
		try {
			final int status = httpClient.executeMethod(httpget);
			// Any status other than 200, including other 2xx codes, becomes an IOException with
			// the URL, code and status text.
			if (status != 200) {
				final IOException e = new IOException("error [" + url + "]: " + status + " " + httpget.getStatusText());
				throw e;
			}
			try (final InputStream is = httpget.getResponseBodyAsStream()) {
				return mapper.readValue(is, PackageMeta.class);
			}
		} finally {
			// The connection goes back to the connection manager on success, error or exception
			// alike.
			httpget.releaseConnection();
		}
	}

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}

	public String getPkgrHome() {
		return pkgrHome;
	}

	public String getOrigSha256() {
		return origSha256;
	}

	public long getCrc32() {
		return crc32;
	}

	public String getObjectsPath() {
		return objectsPath;
	}

	public List<byte[]> getBlobs() {
		return blobs;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setPkgrHome(String pkgrHome) {
		this.pkgrHome = pkgrHome;
	}

	public void setOrigSha256(String origSha256) {
		this.origSha256 = origSha256;
	}

	public void setCrc32(long crc32) {
		this.crc32 = crc32;
	}

	/**
	 * Separators become '/' and a trailing '/' is added. For example, "objs\\pkg" on Windows is
	 * stored as "objs/pkg/".
	 */
	public void setObjectsPath(String objectsPath) {		
		if (replacePathSeparator) {
			objectsPath = objectsPath.replace(File.separatorChar, '/');
		}		
		if (!objectsPath.endsWith("/")) {
			objectsPath += '/';
		}
		this.objectsPath = objectsPath;
	}

	public void setBlobs(List<byte[]> blobs) {
		this.blobs = blobs;
	}
	
	
}
