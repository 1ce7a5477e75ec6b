/*
 * Checks the back-off policies. doBackOff waits and returns true while attempts or time remain,
 * and false once they run out. getNumberOfAttempts counts only the calls that returned true. An
 * interrupted thread ends the retries and keeps its interrupt flag.
 */
package com.valmeto.runtime.common.retry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BackOffPolicyTest {

	@Test
	void constantPolicyWaitsAndStopsAfterMaxAttempts() {
		// Three attempts of 20 ms each, so the three successful calls together must take at least
		// 60 ms.
		BackOffPolicy p = new ConstantBackOffPolicyFactory(3, 20).createPolicy();
		long start = System.nanoTime();
		assertTrue(p.doBackOff());
		assertTrue(p.doBackOff());
		assertTrue(p.doBackOff());
		assertTrue((System.nanoTime() - start) / 1_000_000 >= 60);
		assertFalse(p.doBackOff());
		assertEquals(3, p.getNumberOfAttempts());
	}

	@Test
	void noBackOffRefusesAtOnce() {
		BackOffPolicy p = BackOffPolicyFactory.NO_BACKOFF_FACTORY.createPolicy();
		assertFalse(p.doBackOff());
		assertEquals(0, p.getNumberOfAttempts());
	}

	@Test
	void exponentialPolicyDoublesUpToItsBound() {
		// Starting at 5 ms and doubling with a cap of 15 gives 5, 10, then 20 cut to 15, then 15
		// again, and the fifth call is refused because 4 attempts are allowed.
		BoundedExponentialBackOffPolicy p = new BoundedExponentialBackOffPolicy(4, 5, 15);
		long[] waits = new long[4];
		for (int i = 0; i < 4; i++) {
			waits[i] = p.getBackOffTime();
			assertTrue(p.doBackOff());
		}
		assertArrayEquals(new long[] {5, 10, 15, 15}, waits);
		assertFalse(p.doBackOff());
		assertEquals(4, p.getNumberOfAttempts());
	}

	@Test
	void timeBoundedPoliciesEndByCountOrTime() {
		TimeBoundedConstantBackOffPolicy byCount = new TimeBoundedConstantBackOffPolicy(2, 300);
		assertTrue(byCount.doBackOff());
		assertTrue(byCount.doBackOff());
		assertFalse(byCount.doBackOff());

		// With 700 ms in all and 400 ms waits, time is under the limit at about 0 and about 400
		// ms, but over it at about 800, so exactly two calls succeed.
		BackOffPolicy byTime = new TimeBoundedBackOffPolicyFactory(700, 400).createPolicy();
		int n = 0;
		while (byTime.doBackOff()) {
			n++;
		}
		assertEquals(2, n);
		assertEquals(2, byTime.getNumberOfAttempts());
	}

	@Test
	void interruptEndsTheRetries() {
		Thread.currentThread().interrupt();
		try {
			// With -1 attempts and a 1000 ms wait, the pending interrupt must make the call return
			// false at once without clearing the flag.
			assertFalse(new ConstantBackOffPolicy(-1, 1000).doBackOff());
			assertTrue(Thread.currentThread().isInterrupted());
		} finally {
			// Thread.interrupted clears the flag so later tests on this thread are not
			// interrupted.
			Thread.interrupted();
		}
	}
}
