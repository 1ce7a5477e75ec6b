package com.valmeto.cloud.service.pkgr.util;

import java.util.Random;

/**
 * Rolling hash over the last window bytes (cyclic polynomial). The table is drawn from a fixed
 * seed, so the same bytes give the same hashes, and so the same chunk cuts, in every run.
 */
public class BuzHash {

	private static final int[] TABLE = new int[256];
	static {
		Random random = new Random(0x5eed_b0a5L);
		for (int i = 0; i < TABLE.length; i++) {
			TABLE[i] = random.nextInt();
		}
	}

	private final byte[] window;
	private final int outShift;
	private int pos;
	private boolean full;
	private int hash;

	public BuzHash(int windowSize) {
		window = new byte[windowSize];
		outShift = windowSize % 32;
	}

	public void addByte(byte b) {
		hash = Integer.rotateLeft(hash, 1);
		if (full) {
			// The byte leaving the window has been rotated windowSize times since it came in.
			hash ^= Integer.rotateLeft(TABLE[window[pos] & 0xff], outShift);
		}
		hash ^= TABLE[b & 0xff];
		window[pos] = b;
		if (++pos == window.length) {
			pos = 0;
			full = true;
		}
	}

	public int getHash() {
		return hash;
	}

	public void reset() {
		hash = 0;
		pos = 0;
		full = false;
	}
}
