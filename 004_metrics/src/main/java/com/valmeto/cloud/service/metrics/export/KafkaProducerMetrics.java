/*
 * Exports Kafka producer client statistics, read over JMX, as Prometheus gauges when the current
 * metrics configuration turns them on. On each scrape, collect runs three independent passes in a
 * fixed order: a per-client metric count, a set of per-client producer statistics, and a set of
 * statistics per client and broker node. Each pass queries the inherited server for MBeans that
 * match a name pattern and turns the client-id key property (plus node-id in the node pass) into
 * labels. It reads one Double attribute per gauge and appends the finished families to the shared
 * result list through the inherited addMetricToList. An exception in one pass is logged at trace
 * level and drops only that pass's gauges.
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

public class KafkaProducerMetrics extends JmxMetricsCollector {
	private static final Logger logger = LoggerFactory.getLogger(KafkaProducerMetrics.class);

	/**
	 * Builds a new list on every call, so samples are never carried over between scrapes. If the
	 * configuration is missing or disables producer metrics, the list comes back empty. When it is
	 * enabled, families appear in pass order: count, producer, node.
	 */
	@Override
	public List<Collector.MetricFamilySamples> collect() {
		List<Collector.MetricFamilySamples> mfs = new ArrayList<>();
		// The configuration is fetched on every call rather than cached, so a change to the
		// current configuration takes effect on the next scrape.
		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
		if (config != null && config.isKafkaProducerMetricsEnabled()) {
			collectKafkaMetricsCount(mfs);
			collectProducerMetrics(mfs);
			collectProducerNodeMetrics(mfs);
		}
		return mfs;
	}

	/**
	 * Emits one gauge family with one sample per producer client. If the query finds no matching
	 * MBeans, it adds nothing, not even an empty family.
	 */
	private void collectKafkaMetricsCount(List<Collector.MetricFamilySamples> mfs) {
		try {
			// The pattern has no trailing ",*", so under JMX matching it only finds names whose
			// keys are exactly type and client-id, with any client-id value.
			ObjectName on = new ObjectName("kafka.producer:type=kafka-metrics-count,client-id=*");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			// An empty result is normal when no producer has been created yet, so it is logged at
			// trace level and not treated as an error.
			if (mbeans == null || mbeans.size() <= 0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// Prometheus label names cannot contain hyphens, so the JMX key client-id is exported
			// under the label client_id.
			List<String> labelList = Arrays.asList("client_id");
			GaugeMetricFamily kafka_producer_metrics_count = new GaugeMetricFamily("kafka_producer_metrics_count", "Kafka producer metrics count", labelList);

			for (ObjectInstance mBean : mbeans) {
				// The label value list must have the same length and order as labelList; here that
				// is one value, the client-id taken from the matched name.
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"));

				// The cast assumes the attribute is a Double. Any other type throws
				// ClassCastException, and a null fails when it is unboxed to double; either way
				// the catch below handles it.
				kafka_producer_metrics_count.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "count"));
			}
			// The family is added only after every MBean has been read, so a failure on any one
			// client drops the whole family for this scrape instead of publishing a partial one.
			addMetricToList(mfs, kafka_producer_metrics_count);
		} catch (Exception e) {
			// Errors are kept at trace level so that a Kafka problem never breaks the rest of the
			// scrape; the other passes still run.
			logger.trace("Error while collecting kafka producer count metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Reads twenty-one producer-level attributes for each client into twenty-one gauge families
	 * that share the single client_id label. Every family gets one sample per matched client
	 * MBean.
	 */
	private void collectProducerMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {
			// Same matching rule as the count pass, but against the producer-metrics type.
			ObjectName on = new ObjectName("kafka.producer:type=producer-metrics,client-id=*");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if (mbeans == null || mbeans.size() <= 0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// All twenty-one families share this one label list, so each one's samples take a
			// single value, the client id.
			List<String> labelList = Arrays.asList("client_id");
			GaugeMetricFamily kafka_producer_batch_size_avg = new GaugeMetricFamily("kafka_producer_batch_size_avg", "Kafka producer average batch size", labelList);
			GaugeMetricFamily kafka_producer_batch_size_max = new GaugeMetricFamily("kafka_producer_batch_size_max", "Kafka producer max batch size", labelList);
			GaugeMetricFamily kafka_producer_connection_close_rate_per_second = new GaugeMetricFamily("kafka_producer_connection_close_rate_per_second", "Kafka producer connections closed per second in the window", labelList);
			GaugeMetricFamily kafka_producer_connection_count = new GaugeMetricFamily("kafka_producer_connection_count", "Kafka producer the current number of active connections", labelList);
			GaugeMetricFamily kafka_producer_connection_creation_rate_per_second = new GaugeMetricFamily("kafka_producer_connection_creation_rate_per_second", "Kafka producer new connections established per second in the window", labelList);
			GaugeMetricFamily kafka_producer_record_error_rate = new GaugeMetricFamily("kafka_producer_record_error_rate", "Kafka producer record error rate", labelList);
			GaugeMetricFamily kafka_producer_record_queue_time_avg = new GaugeMetricFamily("kafka_producer_record_queue_time_avg", "Kafka producer average record queue time", labelList);
			GaugeMetricFamily kafka_producer_record_queue_time_max = new GaugeMetricFamily("kafka_producer_record_queue_time_max", "Kafka producer max record queue time", labelList);
			GaugeMetricFamily kafka_producer_record_retry_rate = new GaugeMetricFamily("kafka_producer_record_retry_rate", "Kafka producer record retry rate", labelList);
			GaugeMetricFamily kafka_producer_record_send_rate = new GaugeMetricFamily("kafka_producer_record_send_rate", "Kafka producer record send rate", labelList);
			GaugeMetricFamily kafka_producer_record_size_avg = new GaugeMetricFamily("kafka_producer_record_size_avg", "Kafka producer average record size", labelList);
			GaugeMetricFamily kafka_producer_record_size_max = new GaugeMetricFamily("kafka_producer_record_size_max", "Kafka producer max record size", labelList);
			GaugeMetricFamily kafka_producer_records_per_request_avg = new GaugeMetricFamily("kafka_producer_records_per_request_avg", "Kafka producer avg records per request", labelList);
			GaugeMetricFamily kafka_producer_request_latency_avg_seconds = new GaugeMetricFamily("kafka_producer_request_latency_avg_seconds", "Kafka producer avg request latency", labelList);
			GaugeMetricFamily kafka_producer_request_latency_max_seconds = new GaugeMetricFamily("kafka_producer_request_latency_max_seconds", "Kafka producer max request latency", labelList);
			GaugeMetricFamily kafka_producer_request_rate_per_second = new GaugeMetricFamily("kafka_producer_request_rate_per_second", "Kafka producer average number of requests sent per second", labelList);
			GaugeMetricFamily kafka_producer_request_size_avg = new GaugeMetricFamily("kafka_producer_request_size_avg", "Kafka producer avg request size", labelList);
			GaugeMetricFamily kafka_producer_request_size_max = new GaugeMetricFamily("kafka_producer_request_size_max", "Kafka producer max request size", labelList);
			GaugeMetricFamily kafka_producer_requests_in_flight = new GaugeMetricFamily("kafka_producer_requests_in_flight", "Kafka producer requests in flight", labelList);
			GaugeMetricFamily kafka_producer_response_rate_per_second = new GaugeMetricFamily("kafka_producer_response_rate_per_second", "Kafka producer average number of responses received per second", labelList);
			GaugeMetricFamily kafka_producer_waiting_threads = new GaugeMetricFamily("kafka_producer_waiting_threads", "Kafka producer waiting threads", labelList);

			// One getAttribute call per gauge per client. With three clients, that is sixty-three
			// reads, and any single failed read discards all twenty-one families.
			for (ObjectInstance mBean : mbeans) {
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"));

				kafka_producer_batch_size_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "batch-size-avg"));
				kafka_producer_batch_size_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "batch-size-max"));
				kafka_producer_connection_close_rate_per_second.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "connection-close-rate"));
				kafka_producer_connection_count.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "connection-count"));
				kafka_producer_connection_creation_rate_per_second.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "connection-creation-rate"));
				kafka_producer_record_error_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-error-rate"));
				kafka_producer_record_queue_time_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-queue-time-avg"));
				kafka_producer_record_queue_time_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-queue-time-max"));
				kafka_producer_record_retry_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-retry-rate"));
				kafka_producer_record_send_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-send-rate"));
				kafka_producer_record_size_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-size-avg"));
				kafka_producer_record_size_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "record-size-max"));
				kafka_producer_records_per_request_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "records-per-request-avg"));
				// The value read here is divided by 1000 so that the gauge, named in seconds,
				// holds seconds: a reading of 250.0 is exported as 0.25.
				kafka_producer_request_latency_avg_seconds.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-latency-avg") / 1000.0);
				// The same scaling applies to the maximum: a reading of 1200.0 becomes 1.2.
				kafka_producer_request_latency_max_seconds.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-latency-max") / 1000.0);
				kafka_producer_request_rate_per_second.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-rate"));
				kafka_producer_request_size_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-size-avg"));
				kafka_producer_request_size_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-size-max"));
				kafka_producer_requests_in_flight.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "requests-in-flight"));
				kafka_producer_response_rate_per_second.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "response-rate"));
				kafka_producer_waiting_threads.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "waiting-threads"));
			}
			// The families enter the result list in the order of these arguments. That order
			// decides the order of output, not which samples are included.
			addMetricToList(mfs, kafka_producer_batch_size_avg,
					kafka_producer_batch_size_max,
					kafka_producer_connection_close_rate_per_second,
					kafka_producer_connection_count,
					kafka_producer_connection_creation_rate_per_second,
					kafka_producer_record_error_rate,
					kafka_producer_record_queue_time_avg,
					kafka_producer_record_queue_time_max,
					kafka_producer_record_retry_rate,
					kafka_producer_record_send_rate,
					kafka_producer_record_size_avg,
					kafka_producer_record_size_max,
					kafka_producer_records_per_request_avg,
					kafka_producer_request_latency_avg_seconds,
					kafka_producer_request_latency_max_seconds,
					kafka_producer_request_rate_per_second,
					kafka_producer_request_size_avg,
					kafka_producer_request_size_max,
					kafka_producer_requests_in_flight,
					kafka_producer_response_rate_per_second,
					kafka_producer_waiting_threads);
		} catch (Exception e) {
			// Any failure in this pass, including one partway through the loop, is logged here and
			// leaves mfs without any producer-level families from this call.
			logger.trace("Error while collecting kafka producer count metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Reads eight attributes for each pair of producer client and broker node, so one client
	 * connected to three nodes gives three samples in each family.
	 */
	private void collectProducerNodeMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {
			// Both client-id and node-id are wildcards, and the name must carry exactly these keys
			// plus type to match.
			ObjectName on = new ObjectName("kafka.producer:type=producer-node-metrics,client-id=*,node-id=*");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if (mbeans == null || mbeans.size() <= 0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// Two labels, in this order, so every label value list built below must be client id
			// first, then node id.
			List<String> labelList = Arrays.asList("client_id", "node_id");
			GaugeMetricFamily kafka_producer_node_incoming_byte_rate = new GaugeMetricFamily("kafka_producer_node_incoming_byte_rate", "Kafka producer node incoming byte rate", labelList);
			GaugeMetricFamily kafka_producer_node_outgoing_byte_rate = new GaugeMetricFamily("kafka_producer_node_outgoing_byte_rate", "Kafka producer node outgoing byte rate", labelList);
			GaugeMetricFamily kafka_producer_node_request_latency_avg = new GaugeMetricFamily("kafka_producer_node_request_latency_avg", "Kafka producer node avg request latency", labelList);
			GaugeMetricFamily kafka_producer_node_request_latency_max = new GaugeMetricFamily("kafka_producer_node_request_latency_max", "Kafka producer node max request latency", labelList);
			GaugeMetricFamily kafka_producer_node_request_rate = new GaugeMetricFamily("kafka_producer_node_request_rate", "Kafka producer node request rate", labelList);
			GaugeMetricFamily kafka_producer_node_request_size_avg = new GaugeMetricFamily("kafka_producer_node_request_size_avg", "Kafka producer avg node request size", labelList);
			GaugeMetricFamily kafka_producer_node_request_size_max = new GaugeMetricFamily("kafka_producer_node_request_size_max", "Kafka producer max node request size", labelList);
			GaugeMetricFamily kafka_producer_node_response_rate = new GaugeMetricFamily("kafka_producer_node_response_rate", "Kafka producer node response size", labelList);

			for (ObjectInstance mBean : mbeans) {
				// The order here has to match labelList; if the two values were swapped, the
				// client and node ids would be exported under each other's labels.
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"), mBean.getObjectName().getKeyProperty("node-id"));

				kafka_producer_node_incoming_byte_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "incoming-byte-rate"));
				kafka_producer_node_outgoing_byte_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "outgoing-byte-rate"));
				// Unlike the per-client latency gauges, both node latency values are passed
				// through exactly as read, with no division by 1000.
				kafka_producer_node_request_latency_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-latency-avg"));
				kafka_producer_node_request_latency_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-latency-max"));
				kafka_producer_node_request_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-rate"));
				kafka_producer_node_request_size_avg.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-size-avg"));
				kafka_producer_node_request_size_max.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "request-size-max"));
				kafka_producer_node_response_rate.addMetric(labelValueList, (Double) server.getAttribute(mBean.getObjectName(), "response-rate"));
			}
			// As in the other passes, all eight families are published together or not at all.
			addMetricToList(mfs, kafka_producer_node_incoming_byte_rate,
					kafka_producer_node_outgoing_byte_rate,
					kafka_producer_node_request_latency_avg,
					kafka_producer_node_request_latency_max,
					kafka_producer_node_request_rate,
					kafka_producer_node_request_size_avg,
					kafka_producer_node_request_size_max,
					kafka_producer_node_response_rate);
		} catch (Exception e) {
			// A failure here affects only the node-level families; the count and producer families
			// already in mfs are kept.
			logger.trace("Error while collecting kafka producer node metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

}
