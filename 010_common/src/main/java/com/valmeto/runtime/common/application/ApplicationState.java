/*
 * Maps integer codes to application states: DEPLOYMENT is 0, RUN is 1 and UNKNOWN is -1.
 */
package com.valmeto.runtime.common.application;

public enum ApplicationState {

	DEPLOYMENT(0),
	RUN(1),
	UNKNOWN(-1);

	private ApplicationState(int aState) {
		state = aState;
	}

	int getVal() {
		return this.state;
	}

	private final static int lastValid = values().length;

	/**
	 * Looks a state up by its position, with 3 as the upper bound: 1 gives RUN, 2 gives UNKNOWN at
	 * position 2, and -1 or 3 fall back to UNKNOWN.
	 */
	static ApplicationState fromInt(int aState) {
		if (0 <= aState && aState < lastValid) {
			return values()[aState];
		} else {
			return UNKNOWN;
		}
	}

	private final int state;
}
