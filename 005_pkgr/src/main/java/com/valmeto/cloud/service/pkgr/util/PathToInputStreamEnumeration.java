package com.valmeto.cloud.service.pkgr.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Opens the files one at a time, as a SequenceInputStream asks for them, so only one is open at
 * once. With gunzip set each file is read through a gzip decoder.
 */
public class PathToInputStreamEnumeration implements Enumeration<InputStream> {

	private final Iterator<Path> paths;
	private final boolean gunzip;

	public PathToInputStreamEnumeration(List<Path> paths, boolean gunzip) {
		this.paths = paths.iterator();
		this.gunzip = gunzip;
	}

	@Override
	public boolean hasMoreElements() {
		return paths.hasNext();
	}

	@Override
	public InputStream nextElement() {
		Path path = paths.next();
		try {
			InputStream is = new BufferedInputStream(Files.newInputStream(path));
			if (!gunzip) {
				return is;
			}
			try {
				return new GZIPInputStream(is);
			} catch (IOException e) {
				try {
					is.close();
				} catch (IOException closeError) {
					e.addSuppressed(closeError);
				}
				throw e;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(path.toString(), e);
		}
	}
}
