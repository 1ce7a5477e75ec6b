/*
 * Runnable that ends the JVM after a countdown. It logs and sleeps one second for each remaining
 * second, then calls System.exit(0). With Common.SECONDS_TO_SHUT_DOWN of 2 it logs 2 and then 1. A
 * zero or negative count exits at once, and an interrupted sleep exits immediately.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownJob implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ShutdownJob.class);

    private final int secondsToShutdown;

    public ShutdownJob(int secondsToShutdown) {
        this.secondsToShutdown = secondsToShutdown;
    }

    @Override
    public void run() {
        int countDown = secondsToShutdown;
        for (; countDown > 0; countDown--) {
            LOG.debug(Messages.getShutdownCountDownMessage(countDown));
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                System.exit(0);
            }
        }
        LOG.info("Agent Core has shut down.");
        System.exit(0);
    }

}
