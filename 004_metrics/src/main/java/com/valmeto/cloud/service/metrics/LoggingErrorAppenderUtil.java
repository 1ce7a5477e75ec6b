package com.valmeto.cloud.service.metrics;

import io.prometheus.client.Counter;

/**
 * Utility class to collect logging metrics.
 *
 */
public class LoggingErrorAppenderUtil {

    private static Counter svc_log4j_error_loglevel_count;
    private static Counter svc_log4j_error_loglevel_java_exception;
    /**
     * Set once by the static block. While false, both public methods do nothing.
     */
    private static boolean initialized;

    static {
        try  {

            svc_log4j_error_loglevel_count = Counter.build()
                    .name("svc_log4j_error_loglevel_count")
                    .help(String.format("Service, count of log4j logger errors"))
                    .register();

            svc_log4j_error_loglevel_java_exception = Counter.build()
                    .name("svc_log4j_error_loglevel_java_exception")
                    .labelNames("javaException")
                    .help(String.format("Service, count of log4j logger errors with Java exception"))
                    .register();

            initialized = true;
        }
        catch (Exception e) {
            // The failure is swallowed without logging. Counters stay unset, and
            // shouldCollectMetrics keeps returning false.
            initialized = false;
        }
    }

    private static boolean shouldCollectMetrics() {
        // Nothing is counted until MetricsConfig.configure has stored an enabled config.
        if(!initialized || !MetricsConfig.isMetricsEnabled()) {
            return false;
        }
        return true;
    }

    // This is invoked in ALL the logging contexts - ie log4j Error appender. Write here minimal logic.
    public static void incrementErrorCounter() {
        if(!shouldCollectMetrics()) {
            return;
        }
        svc_log4j_error_loglevel_count.inc();   // no extra metrics collection. Keeping it cheap.
    }

    // This is invoked in ALL the logging contexts - ie log4j Error appender. Write here minimal logic.
    // This should not throw any exception.
    public static void collectionExceptionMetrics(String logMessage) {
        // Every exception is swallowed here, so the caller's logging path never sees one from
        // metrics.
        try {

            if(!shouldCollectMetrics()) {
                return;
            }
            if(MetricsUtil.isNullOrEmpty(logMessage)) {
                return;
            }

            // A null or empty result means no exception name was found in the message, and nothing
            // is counted.
            String exString = MetricsUtil.extractExceptionEndingWithColonAndSpace(logMessage);
            if(MetricsUtil.isNullOrEmpty(exString)) {
                return;
            }
            // Each distinct extracted name becomes its own label series.
            svc_log4j_error_loglevel_java_exception.labels(exString).inc();
        }
        catch (Exception ignored) {
            System.currentTimeMillis();
        }
    }

}
