package com.valmeto.runtime.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips what is written into the wrapped stream. Closing finishes the gzip data but leaves the
 * wrapped stream open, so its owner can still read or send it.
 */
public class GZipWrapperOutputStream extends GZIPOutputStream {

	public GZipWrapperOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	@Override
	public void close() throws IOException {
		finish();
		flush();
	}
}
