/*
 * Splits a written byte stream into content-defined chunks. Each byte is appended to a buffer as
 * large as the maximum chunk, and once the chunk reaches the minimum size, a rolling BuzHash over
 * the last windowSize bytes decides where to cut. A chunk ends when the low fingerprint bits are
 * all ones or the buffer is full, and the finished chunk is handed with its fingerprint to the
 * ChunkHandler. Callers use fileBoundary between input files and close at the end, so the trailing
 * partial chunk is also emitted.
 */
package com.valmeto.cloud.service.pkgr;

import com.google.common.base.Preconditions;
import com.valmeto.cloud.service.pkgr.util.BuzHash;

import java.io.IOException;
import java.io.OutputStream;

class LbfsOutputStream extends OutputStream {

	final int minChunkSize;
	final int avgChunkSize;
	final int maxChunkSize;
	/**
	 * Equal to avgChunkSize - 1. Because avgChunkSize is a power of two, this is a run of low
	 * one-bits.
	 */
	final int fingerprintMask;
	final int windowSize;
	
	private final BuzHash hash;
	private final byte[] buff;
	private int currentChunkSize;
	private int fingerprint;
	
	private final ChunkHandler chunkHandler;	
	
	LbfsOutputStream(ChunkHandler nch) {
		chunkHandler = nch;
		// Each size can be overridden by a system property. Values that break the checks below
		// make construction fail with IllegalArgumentException.
		minChunkSize = Integer.getInteger("pkgr.lbfs.minChunkSize", 2048);
		avgChunkSize = Integer.getInteger("pkgr.lbfs.avgChunkSize", 131072);
		maxChunkSize = Integer.getInteger("pkgr.lbfs.maxChunkSize", 1024*1024);
		
		if (avgChunkSize <= 0)
			throw new IllegalArgumentException(String.format("avg chunk size [%d] must be greater than 0", avgChunkSize));
		if ((avgChunkSize & (avgChunkSize-1)) != 0)
			throw new IllegalArgumentException(String.format("avg chunk size [%d] must be greater than 0 and a power of 2", avgChunkSize));

		if (minChunkSize > avgChunkSize ||
		    avgChunkSize > maxChunkSize)
			throw new IllegalArgumentException(String.format("chunk size parameters [%d, %d, %d] must be min <= avg <= max", minChunkSize, avgChunkSize, maxChunkSize));
		
		// With the default 131072, the mask has 17 one-bits, so a hashed byte ends a chunk with
		// probability 1/131072.
		this.fingerprintMask = avgChunkSize - 1;
		
		windowSize = Integer.getInteger("pkgr.lbfs.windowsSize", 48);
		if (windowSize <= 0)
			throw new IllegalArgumentException(String.format("windowSize [%d] must be greater than 0", windowSize));

		if (windowSize > maxChunkSize)
			throw new IllegalArgumentException(String.format("windowSize [%d] should be less than max chunk size [%d]", windowSize, maxChunkSize));

		hash = new BuzHash(windowSize);
		buff = new byte[maxChunkSize];
		currentChunkSize = 0;
		fingerprint = 0;
	}
	
	@Override
	public void write(int i) throws IOException {
		final byte b = (byte)i;
		buff[currentChunkSize++] = b;
		// The hash is reset for every byte below the minimum, so its window only covers bytes from
		// the minimum size onward.
		if (currentChunkSize < minChunkSize) {
			hash.reset();
			return;
		}
		hash.addByte(b);
		fingerprint = hash.getHash();
		// Cutting at maxChunkSize keeps the next write inside buff, which has exactly maxChunkSize
		// slots.
		if (currentChunkSize == maxChunkSize ||
		    (fingerprint & fingerprintMask) == fingerprintMask) {
			Preconditions.checkArgument(currentChunkSize >= minChunkSize);
			split();
		}
	}
	
	/**
	 * The buffered bytes are cut at a file end even if no hash boundary was found, and the hash
	 * restarts so no window spans two files.
	 */
	public void fileBoundary() throws IOException {
		split();
		hash.reset();
	}
	
	private void split() throws IOException {
		// An empty chunk is never emitted, so repeated boundaries or a close right after a cut add
		// nothing.
		if (currentChunkSize > 0) {
			ByteArraySlice chunk = new ByteArraySlice(buff, 0, currentChunkSize-1);
			chunkHandler.addChunk(chunk, fingerprint);
			currentChunkSize = 0;
		}
	}
	
	@Override
	public void close() throws IOException {
		split();
	}
	
	interface ChunkHandler {
		void addChunk(ByteArraySlice bytes, long fingerPrint) throws IOException;
	}
}
