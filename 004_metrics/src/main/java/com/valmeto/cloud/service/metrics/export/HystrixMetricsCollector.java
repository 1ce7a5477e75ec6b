/*
 * Exports Hystrix command and thread-pool values from the platform MBean server as Prometheus
 * gauge families. collect builds a fresh list on each call and fills it only when a current
 * MetricsConfig exists and enables Hystrix metrics; otherwise it returns an empty list. Each of
 * the two private methods runs one wildcard JMX query per metric name. For every matching MBean it
 * appends one gauge family holding a single sample, labelled by that MBean's instance key. The
 * list is passed down and mutated in place, so families are added in query order.
 */
package com.valmeto.cloud.service.metrics.export;

import com.valmeto.cloud.service.metrics.MetricsConfig;

import io.prometheus.client.GaugeMetricFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HystrixMetricsCollector extends JmxMetricsCollector{
	private static final Logger logger = LoggerFactory.getLogger(HystrixMetricsCollector.class);

	@Override
	public List<MetricFamilySamples> collect() {
		// A new list on every scrape, so nothing carries over from earlier calls.
		List<MetricFamilySamples> mfs = new ArrayList<>();

		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();

		// With no current config, or with Hystrix metrics disabled, both query groups are skipped
		// and the scrape reports no Hystrix families.
		if(config != null && config.isHystrixMetricsEnabled()){
			collectHystrixCommandMetrics(mfs);
			collectHystrixThreadpoolMetrics(mfs);
		}
		
		return mfs;
	}

	private void collectHystrixCommandMetrics(List<MetricFamilySamples> mfs){
		try{
			// One label name shared by every family below; each sample's value for it is the
			// instance key of the matched ObjectName.
			final List<String> labels = Arrays.asList("hystrix_instance");

			// The instance=* pattern matches every command MBean for this counter.
			// extractMetricsByJmxObjectInstance calls the lambda once per match, synchronously, so
			// mfs has grown before the next query starts.
			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countExceptionsThrown,instance=*,type=HystrixCommand", oi -> {
				// For an MBean named
				// com.netflix.servo:name=countExceptionsThrown,instance=GetUser,type=HystrixCommand
				// the label value is GetUser.
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_count_exceptions_thrown", "Hystrix command count of exceptions thrown", labels);
					// The attribute is read inside the supplier, so a failing read or a value that
					// is not a Long throws there. addMetricNonBlocking catches it and drops only
					// this family. The Long is widened to double for the sample.
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countFailure,instance=*,type=HystrixCommand", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_count_failure", "Hystrix command count of failures", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countThreadPoolRejected,instance=*,type=HystrixCommand", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_threadpool_rejected", "Hystrix command threadpool rejection count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countTimeout,instance=*,type=HystrixCommand", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_timeout_count", "Hystrix command timeout count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});


			extractMetricsByJmxObjectInstance("com.netflix.servo:name=errorPercentage,instance=*,type=HystrixCommand", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_error_percentage", "Hystrix command timeout count", labels);
					// Unlike the counts above, this attribute is cast to Integer; a Long value
					// here would throw ClassCastException and only this family would be skipped.
					metric.addMetric(labelValues, (double) ((Integer) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=isCircuitBreakerOpen,instance=*,type=HystrixCommand", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					// Unboxing happens inside the supplier, so a non-Boolean or null value is
					// caught by addMetricNonBlocking rather than escaping.
					boolean cbOpen = (Boolean)server.getAttribute(oi.getObjectName(), "value");
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_command_circuit_breaker_open", "Hystrix command circuit breaker open", labels);
					// Gauge samples must be numeric, so an open breaker becomes 1 and a closed one
					// 0.
					metric.addMetric(labelValues, cbOpen?1:0);
					return metric;
				});
			});

		}catch(Exception e){
			// Failures are logged only at trace level and not rethrown. Because mfs is mutated in
			// place, families added before the failure are still returned by collect.
			logger.trace("Error while collecting hystrix command metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}
	
	private void collectHystrixThreadpoolMetrics(List<MetricFamilySamples> mfs){
		try{
			// Same single-label scheme as the command metrics, keyed by the thread pool's instance
			// name.
			final List<String> labels = Arrays.asList("hystrix_instance");

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=completedTaskCount,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_completed_task_count", "Hystrix threadpool completed task count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=totalTaskCount,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_total_task_count", "Hystrix threadpool total task count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countThreadsExecuted,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_count_threads_executed", "Hystrix threadpool executed thread count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=countThreadsRejected,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_count_threads_rejected", "Hystrix threadpool rejected thread count", labels);
					metric.addMetric(labelValues, (double) ((Long) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=queueSize,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_queue_size", "Hystrix threadpool queue size", labels);
					// Queue size and active thread count (next block) are read as Integer; the
					// other pool values are read as Long.
					metric.addMetric(labelValues, (double) ((Integer) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});

			extractMetricsByJmxObjectInstance("com.netflix.servo:name=threadActiveCount,instance=*,type=HystrixThreadPool", oi -> {
				final List<String> labelValues = Arrays.asList(oi.getObjectName().getKeyProperty("instance"));
				addMetricNonBlocking(mfs, () -> {
					GaugeMetricFamily metric = new GaugeMetricFamily("hystrix_threadpool_active_thread_count", "Hystrix threadpool active thread count", labels);
					metric.addMetric(labelValues, (double) ((Integer) server.getAttribute(oi.getObjectName(), "value")));
					return metric;
				});
			});
		}catch(Exception e){
			// Logged at trace level and swallowed, so a thread-pool failure leaves the command
			// families already in mfs intact.
			logger.trace("Error while collecting hystrix command metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

}
