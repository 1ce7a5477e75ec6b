package com.valmeto.cloud.common.tunnel;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream the tunnel's frame parser reads: the body of the current /receive answer, which the
 * receiver hands in with setStream before each parse. It gives -1 at the end of that body, or while
 * none is set. A read of n bytes returns n unless the body ends first, so a frame that arrives in
 * several network packets is still read whole.
 */
public class DemuxInputStream extends InputStream {

	private volatile InputStream stream;

	public DemuxInputStream() {
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public int read() throws IOException {
		InputStream in = stream;
		return in == null ? -1 : in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		InputStream in = stream;
		if (len == 0) {
			return 0;
		}
		if (in == null) {
			return -1;
		}
		int n = in.readNBytes(b, off, len);
		return n == 0 ? -1 : n;
	}

	@Override
	public int available() throws IOException {
		InputStream in = stream;
		return in == null ? 0 : in.available();
	}
}
