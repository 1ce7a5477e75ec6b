/*
 * Exports HikariCP pool statistics as four Prometheus gauges by querying JMX for pool MBeans on
 * each scrape, only while the current MetricsConfig enables Hikari metrics. Each pool adds one
 * sample per gauge, labelled with a cleaned form of its type key. The families are passed to
 * addMetricToList once all pools are read; an error while reading is logged at trace level, and no
 * Hikari families are added.
 */
package com.valmeto.cloud.service.metrics.export;

import com.valmeto.cloud.service.metrics.MetricsConfig;

import io.prometheus.client.Collector;
import io.prometheus.client.GaugeMetricFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HikariMetricsCollector extends JmxMetricsCollector{

	private static final Logger logger = LoggerFactory.getLogger(HikariMetricsCollector.class);
	
	public List<Collector.MetricFamilySamples> collect() {
		List<Collector.MetricFamilySamples> mfs = new ArrayList<>();
		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
		if(config!= null && config.isHikariMetricsEnabled()) {
			collectPoolMetrics(mfs);
		}
		return mfs;
	}

	private void collectPoolMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {
			// The wildcard sits inside the type value, so the pattern matches every pool
			// registered as "Pool (<name>)".
			ObjectName on = new ObjectName("com.zaxxer.hikari:type=Pool (*)");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if(mbeans == null || mbeans.size() <=0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}
			
			List<String> labelList = Arrays.asList("type");
			GaugeMetricFamily hikari_active_connections = new GaugeMetricFamily("hikari_active_connections", "Hikari active number of connections", labelList);
			GaugeMetricFamily hikari_idle_connections = new GaugeMetricFamily("hikari_idle_connections", "Hikari idle number of connections", labelList);
			GaugeMetricFamily hikari_threads_awaiting_connection = new GaugeMetricFamily("hikari_threads_awaiting_connection", "Hikari threads awaiting connection", labelList);
			GaugeMetricFamily hikari_total_connections = new GaugeMetricFamily("hikari_total_connections", "Hikari total connections", labelList);
			
			for(ObjectInstance mBean: mbeans) {
				// Spaces and ")" are stripped, then "(" becomes "_": type "Pool (main)" turns into
				// "Pool(main" and then "Pool_main".
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("type").replaceAll("[ )]", "").replaceAll("[(]", "_"));
				// Attributes are cast to Integer; a null or non-Integer value throws and skips
				// every Hikari family for this scrape.
				hikari_active_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "ActiveConnections"));
				hikari_idle_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "IdleConnections"));
				hikari_threads_awaiting_connection.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "ThreadsAwaitingConnection"));
				hikari_total_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "TotalConnections"));
			}
			addMetricToList(mfs,
					hikari_active_connections, 
					hikari_idle_connections, 
					hikari_threads_awaiting_connection, 
					hikari_total_connections
					);
			
			
		} catch(Exception e) {
			logger.trace("Error while collecting kafka producer count metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));

		} 
	}

}
