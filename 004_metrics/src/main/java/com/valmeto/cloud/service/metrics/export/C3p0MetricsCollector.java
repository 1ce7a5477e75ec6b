/*
 * Exports c3p0 connection-pool statistics as Prometheus gauges by querying JMX for pooled data
 * source MBeans on each scrape. collect checks the current MetricsConfig on every call, so turning
 * c3p0 metrics on or off takes effect at the next scrape. For each matched MBean it reads
 * seventeen Integer attributes through the inherited server and adds one sample per gauge family,
 * labelled with the MBean's name key. The families are handed to the inherited addMetricToList
 * only after every MBean has been read. A failure while reading is logged at trace level, and no
 * c3p0 families are added for that scrape.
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

public class C3p0MetricsCollector extends JmxMetricsCollector{

	private static final Logger logger = LoggerFactory.getLogger(C3p0MetricsCollector.class);
	
	/**
	 * Returns a fresh list on each call; it stays empty when there is no current config, when c3p0
	 * metrics are disabled, or when nothing could be collected.
	 */
	public List<Collector.MetricFamilySamples> collect() {
		List<Collector.MetricFamilySamples> mfs = new ArrayList<>();
		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
		if(config!= null && config.isC3p0MetricsEnabled()) {
			collectPooledDataSourceMetrics(mfs);
		}
		return mfs;
	}

	/**
	 * Fills the caller's list in place rather than returning a new one.
	 */
	private void collectPooledDataSourceMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {
			// The wildcards on identityToken and name match every c3p0 pooled data source,
			// whatever its token or name. Because the pattern requires a name key, each matched
			// bean has a value for the dataSourceName label.
			ObjectName on = new ObjectName("com.mchange.v2.c3p0:type=PooledDataSource,identityToken=*,name=*");
			// A null query argument applies no further filter, so the name pattern alone decides
			// which beans come back.
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			// With no pools registered, the method returns before building any families, so no
			// empty c3p0 families are exported.
			if(mbeans == null || mbeans.size() <=0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}
			
			// Every family shares this single label, so the samples within a family are told apart
			// only by data source name.
			List<String> labelList = Arrays.asList("dataSourceName");
			// There are seventeen families, one per attribute read in the loop. Each is created
			// fresh every scrape, so no values carry over between scrapes.
			GaugeMetricFamily c3p0_pooled_datasource_num_busy_connections = new GaugeMetricFamily("c3p0_pooled_datasource_num_busy_connections", "C3p0 pooled datasource num of busy connections", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_busy_connections_all_users = new GaugeMetricFamily("c3p0_pooled_datasource_num_busy_connections_all_users", "C3p0 pooled datasource num of busy connections for all users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_busy_connections_default_user = new GaugeMetricFamily("c3p0_pooled_datasource_num_busy_connections_default_user", "C3p0 pooled datasource num of busy connections for default user", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_connections = new GaugeMetricFamily("c3p0_pooled_datasource_num_connections", "C3p0 pooled datasource num of connections", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_connections_all_users = new GaugeMetricFamily("c3p0_pooled_datasource_num_connections_all_users", "C3p0 pooled datasource num of connections for all users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_connections_default_user = new GaugeMetricFamily("c3p0_pooled_datasource_num_connections_default_user", "C3p0 pooled datasource num of connections for default user", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_helper_threads = new GaugeMetricFamily("c3p0_pooled_datasource_num_helper_threads", "C3p0 pooled datasource num of helper threads", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_idle_connections = new GaugeMetricFamily("c3p0_pooled_datasource_num_idle_connections", "C3p0 pooled datasource num of idle connections", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_idle_connections_all_users = new GaugeMetricFamily("c3p0_pooled_datasource_num_idle_connections_all_users", "C3p0 pooled datasource num of idle connections for all users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_idle_connections_default_user = new GaugeMetricFamily("c3p0_pooled_datasource_num_idle_connections_default_user", "C3p0 pooled datasource num of idle connections for default users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_unclosed_orphaned_connections = new GaugeMetricFamily("c3p0_pooled_datasource_num_unclosed_orphaned_connections", "C3p0 pooled datasource num of unclosed orphaned connections", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_unclosed_orphaned_connections_all_users = new GaugeMetricFamily("c3p0_pooled_datasource_num_unclosed_orphaned_connections_all_users", "C3p0 pooled datasource num of unclosed orphaned connections for all users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_num_unclosed_orphaned_connections_default_users = new GaugeMetricFamily("c3p0_pooled_datasource_num_unclosed_orphaned_connections_default_users", "C3p0 pooled datasource num of unclosed orphaned connections for default users", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_thread_pool_num_active_threads = new GaugeMetricFamily("c3p0_pooled_datasource_thread_pool_num_active_threads", "C3p0 pooled datasource num of active threads", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_thread_pool_num_idle_threads = new GaugeMetricFamily("c3p0_pooled_datasource_thread_pool_num_idle_threads", "C3p0 pooled datasource num of idle threads", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_thread_pool_num_tasks_pending = new GaugeMetricFamily("c3p0_pooled_datasource_thread_pool_num_tasks_pending", "C3p0 pooled datasource num of pending tasks", labelList);
			GaugeMetricFamily c3p0_pooled_datasource_thread_pool_size = new GaugeMetricFamily("c3p0_pooled_datasource_thread_pool_size", "C3p0 pooled datasource thread pool size", labelList);
			
			// With two pools named a and b, each family ends up with two samples,
			// dataSourceName="a" and dataSourceName="b"; a family's sample count equals the number
			// of matched MBeans.
			for(ObjectInstance mBean: mbeans) {
				// Label values must line up with labelList by position; this one-element list
				// fills the single dataSourceName label.
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("name"));
				// Each attribute is cast to Integer and widened to a double sample. A null or
				// non-Integer value throws, which leaves the loop for the catch before any family
				// is added, so one bad bean drops all c3p0 metrics from this scrape.
				c3p0_pooled_datasource_num_busy_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numBusyConnections"));
				c3p0_pooled_datasource_num_busy_connections_all_users.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numBusyConnectionsAllUsers"));
				c3p0_pooled_datasource_num_busy_connections_default_user.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numBusyConnectionsDefaultUser"));
				c3p0_pooled_datasource_num_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numConnections"));
				c3p0_pooled_datasource_num_connections_all_users.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numConnectionsAllUsers"));
				c3p0_pooled_datasource_num_connections_default_user.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numConnectionsDefaultUser"));
				c3p0_pooled_datasource_num_helper_threads.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numHelperThreads"));
				c3p0_pooled_datasource_num_idle_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numIdleConnections"));
				c3p0_pooled_datasource_num_idle_connections_all_users.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numIdleConnectionsAllUsers"));
				c3p0_pooled_datasource_num_idle_connections_default_user.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numIdleConnectionsDefaultUser"));
				c3p0_pooled_datasource_num_unclosed_orphaned_connections.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numUnclosedOrphanedConnections"));
				c3p0_pooled_datasource_num_unclosed_orphaned_connections_all_users.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numUnclosedOrphanedConnectionsAllUsers"));
				c3p0_pooled_datasource_num_unclosed_orphaned_connections_default_users.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "numUnclosedOrphanedConnectionsDefaultUser"));
				c3p0_pooled_datasource_thread_pool_num_active_threads.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "threadPoolNumActiveThreads"));
				c3p0_pooled_datasource_thread_pool_num_idle_threads.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "threadPoolNumIdleThreads"));
				c3p0_pooled_datasource_thread_pool_num_tasks_pending.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "threadPoolNumTasksPending"));
				c3p0_pooled_datasource_thread_pool_size.addMetric(labelValueList, (Integer)server.getAttribute(mBean.getObjectName(), "threadPoolSize"));
				
			}
			// This is reached only after every MBean has been read, so all seventeen families are
			// added together in the order given here.
			addMetricToList(mfs,
					c3p0_pooled_datasource_num_busy_connections, 
					c3p0_pooled_datasource_num_busy_connections_all_users, 
					c3p0_pooled_datasource_num_busy_connections_default_user, 
					c3p0_pooled_datasource_num_connections, 
					c3p0_pooled_datasource_num_connections_all_users, 
					c3p0_pooled_datasource_num_connections_default_user, 
					c3p0_pooled_datasource_num_helper_threads, 
					c3p0_pooled_datasource_num_idle_connections, 
					c3p0_pooled_datasource_num_idle_connections_all_users, 
					c3p0_pooled_datasource_num_idle_connections_default_user, 
					c3p0_pooled_datasource_num_unclosed_orphaned_connections, 
					c3p0_pooled_datasource_num_unclosed_orphaned_connections_all_users, 
					c3p0_pooled_datasource_num_unclosed_orphaned_connections_default_users, 
					c3p0_pooled_datasource_thread_pool_num_active_threads, 
					c3p0_pooled_datasource_thread_pool_num_idle_threads, 
					c3p0_pooled_datasource_thread_pool_num_tasks_pending, 
					c3p0_pooled_datasource_thread_pool_size
					);
			
			
		} catch(Exception e) {
			// The exception is swallowed, so collect still returns its list normally instead of
			// failing the scrape.
			logger.trace("Error while collecting kafka producer count metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));

		} 
	}

}
