/*
 * Spring configuration holding metrics switches bound from properties, plus a static, process-wide
 * current config that the SQL and logging metric helpers read. Spring builds the bean and injects
 * the @Value fields; configure() takes such an instance, validates it, publishes it as the current
 * config and registers JVM, Tomcat, Kafka, Hystrix, connection-pool and CPU-core collectors with
 * Prometheus. Only the first successful configure takes effect and later calls get the stored
 * instance. Until then the static accessors report metrics as disabled, which keeps those helpers
 * silent.
 */
package com.valmeto.cloud.service.metrics;

import com.valmeto.cloud.service.metrics.export.C3p0MetricsCollector;
import com.valmeto.cloud.service.metrics.export.HikariMetricsCollector;
import com.valmeto.cloud.service.metrics.export.HystrixMetricsCollector;
import com.valmeto.cloud.service.metrics.export.KafkaConsumerMetrics;
import com.valmeto.cloud.service.metrics.export.KafkaProducerMetrics;
import com.valmeto.cloud.service.metrics.export.TomcatMetricsCollector;

import io.prometheus.client.Collector;
import io.prometheus.client.GaugeMetricFamily;
import io.prometheus.client.hotspot.BufferPoolsExports;
import io.prometheus.client.hotspot.ClassLoadingExports;
import io.prometheus.client.hotspot.GarbageCollectorExports;
import io.prometheus.client.hotspot.MemoryAllocationExports;
import io.prometheus.client.hotspot.MemoryPoolsExports;
import io.prometheus.client.hotspot.StandardExports;
import io.prometheus.client.hotspot.ThreadExports;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Spring creates this bean only when a listed profile is active; metrics.properties on the
 * classpath supplies property defaults.
 */
@Configuration
@PropertySource("classpath:metrics.properties") // default metrics property config
@Profile({"production", "prod", "metricstest"})
public class MetricsConfig  {

    private static final Logger logger = LoggerFactory.getLogger(MetricsConfig.class);
    // Volatile so unsynchronized readers such as isMetricsEnabled see the value published inside
    // the synchronized configure(); null means not configured.
    private volatile static MetricsConfig currentConfig = null;

    static final double latency_buckets[] = new double[]{.05, .075, .1, .25, .5, 1.0, 3.0, 5.0, 10.0, 30.0, 60.0, 120.0, 180.0, 300.0};
    // execution time buckets, in milliseconds
    static final double execution_time_latency_buckets[] = new double[] {
            0,1*250,2*250,3*250,4*250,5*250,6*250,7*250,8*250,9*250,10*250,11*250,12*250,13*250,14*250, // 250 ms steps in first 15 buckets.
            4500,
            6500,
            10500,
            18500,
            34500,
            66500,
            130500,
            258500,
            514500,
            1026500
    };

    // Used only when excludeMetricsPaths is null.
    static final String[] DEFAULT_EXCLUDE_METRICS_PATHS = new String[]{"/mgmtapi", "/healthy", "/health", "/version",
    		"/podlink/metrics", "/internal/metrics"};

    // The value after the colon applies when the property is absent; most switches default to
    // true, Kafka consumer metrics and embedded Tomcat to false.
    @Value("${metrics.enabled:true}")
    protected boolean enabled;

    // No default here, so the property must resolve from some property source or placeholder
    // resolution fails at startup; configure() also rejects an enabled config with an empty name.
    @Value("${metrics.serviceName}")
    protected String serviceName;

    // Spring splits a comma-separated property value into this array.
    @Value("${metrics.excludeMetricsPaths}")
    protected String[] excludeMetricsPaths;

    @Value("${metrics.jvmThreadMetricsEnabled:true}")
    protected boolean jvmThreadMetricsEnabled;

    @Value("${metrics.tomcatMetricsEnabled:true}")
    protected boolean tomcatMetricsEnabled;

    @Value("${metrics.kafkaProducerMetricsEnabled:true}")
    protected boolean kafkaProducerMetricsEnabled;

    @Value("${metrics.hystrixMetricsEnabled:true}")
    protected boolean hystrixMetricsEnabled;

    @Value("${metrics.hikariMetricsEnabled:true}")
    protected boolean hikariMetricsEnabled;

    @Value("${metrics.c3p0MetricsEnabled:true}")
    protected boolean c3p0MetricsEnabled;

    @Value("${metrics.collectSqlMetricsEnabled:true}")
    protected boolean collectSqlMetricsEnabled;

    @Value("${metrics.logSqlMetricsEnabled:true}")
    protected boolean logSqlMetricsEnabled;

    @Value("${metrics.sqlExecutionTimeLogMinThreshold:500}") // default to 500 millis
    protected long sqlExecutionTimeLogMinThreshold;
    
    @Value("${metrics.kafkaConsumerMetricsEnabled:false}")
    protected boolean kafkaConsumerMetricsEnabled;

    @Value("${metrics.embeddedTomcat:false}")
    protected boolean embeddedTomcat;

    // resolves the ${...} placeholders in the @Value fields above.
    @Bean
    public static PropertySourcesPlaceholderConfigurer metricsPropertySourcesConfig(){
        // Static so Spring can create this post-processor before instantiating the configuration
        // class itself.
        return new PropertySourcesPlaceholderConfigurer();
    }

    public MetricsConfig() {
        // Field injection has not run yet, so this logs Java defaults (false, null); setup() logs
        // the injected values.
        logger.info("construct invoked... config = \n{}", this.toString());
    }

    @PostConstruct
    public void setup() {
        logger.info("setup() - bean postConstruct invoked... \n{}", this.toString());
    }

    @Override
    public String toString() {
        return String.format("%s=[enable=%s, service=%s, excludeMetricsPaths={ %s }, jvmThreadMetricsEnabled=%s, tomcatMetricsEnabled=%s, kafkaProducerMetricsEnabled=%s, hystrixMetricsEnabled=%s, hikariMetricsEnabled=%s, c3p0MetricsEnabled=%s, collectSqlMetricsEnabled=%s, kafkaConsumerMetricsEnabled=%s]",
                this.getClass().getSimpleName(), enabled, serviceName,
                excludeMetricsPaths != null ? Arrays.toString(excludeMetricsPaths) : "null",
                jvmThreadMetricsEnabled, tomcatMetricsEnabled, kafkaProducerMetricsEnabled,
                hystrixMetricsEnabled, hikariMetricsEnabled, c3p0MetricsEnabled, collectSqlMetricsEnabled,
                kafkaConsumerMetricsEnabled);
    }

    // ---- GETTERS/SETTERS - metrics		----------------------------------------
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String[] getExcludeMetricsPaths() {
        // A fresh copy each time, so callers cannot alter the stored or default array.
        return excludeMetricsPaths != null ? Arrays.copyOf(excludeMetricsPaths, excludeMetricsPaths.length) :
                Arrays.copyOf(DEFAULT_EXCLUDE_METRICS_PATHS, DEFAULT_EXCLUDE_METRICS_PATHS.length);
    }

    public boolean isTomcatMetricsEnabled() {
        return tomcatMetricsEnabled;
    }

    public boolean isJvmThreadMetricsEnabled() {
        return jvmThreadMetricsEnabled;
    }

    public boolean isKafkaProducerMetricsEnabled() {
        return kafkaProducerMetricsEnabled;
    }

    public boolean isHystrixMetricsEnabled() {
        return hystrixMetricsEnabled;
    }

    public boolean isHikariMetricsEnabled() {
        return hikariMetricsEnabled;
    }

    public boolean isC3p0MetricsEnabled() {
        return c3p0MetricsEnabled;
    }

    public boolean isCollectSqlMetricsEnabled() {
        return collectSqlMetricsEnabled;
    }

    public boolean isLogSqlMetricsEnabled() {
        return logSqlMetricsEnabled;
    }
    
    public boolean isKafkaConsumerMetricsEnabled() {
        return kafkaConsumerMetricsEnabled;
    }

    public long getSqlExecutionTimeLogMinThreshold() {
        return sqlExecutionTimeLogMinThreshold;
    }
    

    // validates the config and registers the metrics collectors, only once
    public static synchronized MetricsConfig configure(MetricsConfig config) {

        // The method is synchronized so two callers cannot both pass the null check below and
        // register collectors twice.
        logger.info("configure invoked... supplied config={}", config != null ? config.toString() : "null");

        // A later call with a different config gets the stored one back; its argument is ignored.
        if(currentConfig != null) {
            logger.info("MetricsConfig.configure() - service is already configured for metrics, currentConfig={}", currentConfig.toString());
            return currentConfig;
        }

        try {
            // An invalid config is switched off and null returned without touching currentConfig,
            // so a later call can still succeed.
            boolean validConfig = validateConfig(config);
            if(!validConfig) {
                if (config != null) {
                    config.setEnabled(false);
                }
                return null;
            }

            // A valid but disabled config registers nothing and leaves currentConfig null, so the
            // method returns null and isMetricsEnabled stays false.
            if(config.isEnabled()) {
                // Published before the collectors register; the catch below clears it if any
                // registration throws, though collectors already registered are not removed.
                currentConfig = config;

                // JVM metrics
                new StandardExports().register();
                new MemoryPoolsExports().register();
                new MemoryAllocationExports().register();
                new BufferPoolsExports().register();
                new GarbageCollectorExports().register();
                // The only collector this method gates on a flag; the other per-feature flags are
                // exposed through getters.
                if(config.isJvmThreadMetricsEnabled()) {
                    new ThreadExports().register();
                }
                new ClassLoadingExports().register();

                // tomcat metrics
                new TomcatMetricsCollector().register();

                // kafka producer metrics
                new KafkaProducerMetrics().register();

                // hystrix metrics
                new HystrixMetricsCollector().register();

                // database connection pool metrics
                new C3p0MetricsCollector().register();
                new HikariMetricsCollector().register();

                // app specific metrics (like total cores)
                new AvailableCoresCollector().register();

                // kafka consumer metrics
                new KafkaConsumerMetrics().register();
            }

        }
        catch (Exception e) {
            // The method then returns null instead of throwing into application startup.
            logger.error("MetricsConfig.configure() - metrics configuration encountered error (non-blocker), " +
                    "config={}, error=\n{}", config.toString(), ExceptionUtils.getStackTrace(e));
            // config is invalid/unregistered here
            currentConfig = null;
        }
        return currentConfig;
    }

    // basic validation
    private static boolean validateConfig(MetricsConfig config) {
        // A disabled config passes without a service name; only an enabled one needs it.
        if(config == null) {
            logger.error("MetricsConfig is null");
            return false;
        }
        else if(config.isEnabled() && MetricsUtil.isNullOrEmpty(config.getServiceName())) {
            logger.error("MetricsConfig service-name is null/empty");
            return false;
        }
        return true;
    }

    public static MetricsConfig getCurrentMetricsConfig() {
        return currentConfig;
    }

    public static boolean isMetricsEnabled() {
        // Yields false before a successful configure(), which the metric helpers treat as off.
        return (getCurrentMetricsConfig() != null) ? getCurrentMetricsConfig().isEnabled() : false;
    }

    public boolean isEmbeddedTomcat() {
        return embeddedTomcat;
    }

    // app specific metrics (available CPU cores)
    private static class AvailableCoresCollector extends Collector {
        @Override
        public List<MetricFamilySamples> collect() {
            List<MetricFamilySamples> mfs = new ArrayList<>();
            try {
                GaugeMetricFamily availableCores = new GaugeMetricFamily("available_cores",
                        "Returns the number of processors available to the Java virtual machine",
                        Runtime.getRuntime().availableProcessors());
                mfs.add(availableCores);

            } catch (Exception e) {
                // No need to overload logs from metrics
                logger.trace("Error while collecting available cores metrics using JVM Runtime (non-blocker), error = \n{}",
                        ExceptionUtils.getStackTrace(e));
            }
            // On failure the list is empty and the scrape goes on without this gauge; the error is
            // logged only at trace level.
            return mfs;
        }
    }
}
