/*
 * Base for collectors that turn JMX MBean attributes from the platform MBean server into
 * Prometheus metric families. Subclasses call extractMetricsByJmxObjectInstance to run a pattern
 * query and visit each match. Inside the visitor they pass a supplier to addMetricNonBlocking,
 * which builds the family and appends it to a list owned by the caller. Both add helpers use the
 * same filter: counters and summaries are kept, gauges only when they hold samples, and any other
 * result is dropped.
 */
package com.valmeto.cloud.service.metrics.export;

import com.valmeto.cloud.service.metrics.CheckedSupplier;

import io.prometheus.client.Collector;
import io.prometheus.client.CounterMetricFamily;
import io.prometheus.client.GaugeMetricFamily;
import io.prometheus.client.SummaryMetricFamily;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JmxMetricsCollector extends Collector {
	private static final Logger logger = LoggerFactory.getLogger(JmxMetricsCollector.class);

	/**
	 * Obtained once per collector instance and read by subclass suppliers through getAttribute.
	 */
	protected MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	protected void addMetricNonBlocking(List<MetricFamilySamples> mfs, CheckedSupplier<MetricFamilySamples> metricSupplier){
		if(mfs == null || metricSupplier == null){
			return;
		}
		try {
			// Any exception from the supplier, such as a failed attribute read or cast, is caught
			// below and logged at trace level, so one bad metric does not stop the others.
			MetricFamilySamples metricFamily = metricSupplier.get();

			// gauges are only added when they carry samples
			if(metricFamily instanceof CounterMetricFamily || metricFamily instanceof SummaryMetricFamily){
				mfs.add(metricFamily);
			}else if(metricFamily instanceof GaugeMetricFamily){
				if(metricFamily.samples != null && metricFamily.samples.size() > 0){
					mfs.add(metricFamily);
				}
			}
		}catch(Exception e){
			logger.trace("Error while collecting kafka producer count metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

	protected void addMetricToList(List<MetricFamilySamples> mfs, MetricFamilySamples ... metrics){
		if(mfs == null || metrics == null){
			return;
		}
		// Null entries in the varargs array fail every instanceof test and are skipped.
		for(MetricFamilySamples metric:metrics){
			try {
				// gauges are only added when they carry samples
				if(metric instanceof CounterMetricFamily || metric instanceof SummaryMetricFamily){
					mfs.add(metric);
				}else if(metric instanceof GaugeMetricFamily){
					if(metric.samples != null && metric.samples.size() > 0){
						mfs.add(metric);
					}
				}
			}catch(Exception e){
				logger.debug("Error while collecting metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
			}
		}
	}

	protected void extractMetricsByJmxObjectInstance(String jmxObjectName, Consumer<ObjectInstance> extractFunction){
		try{
			// A malformed name throws here and is caught below, so the call only logs and visits
			// nothing.
			ObjectName on = new ObjectName(jmxObjectName);


			// A null query expression keeps every MBean the pattern matches. Set order is
			// unspecified, so visit order is not fixed.
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);

			if(mbeans == null || mbeans.size() <= 0){
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// An exception escaping extractFunction ends this loop, so later MBeans in the set are
			// not visited.
			for(ObjectInstance mBean:mbeans){
				extractFunction.accept(mBean);
			}
		}catch(Exception e){
			logger.trace("Error while collecting metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}



}
