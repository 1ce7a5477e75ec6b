/*
 * Exports Kafka consumer client metrics, read over JMX, as Prometheus gauge families on each
 * scrape. collect checks the current MetricsConfig and, only when it is present and enables
 * consumer metrics, runs four collectors in turn that each append to one shared list:
 * per-partition lag and lead, per-topic throughput, per-client commit figures and per-client fetch
 * figures. Each collector queries the inherited server for MBeans matching one ObjectName pattern.
 * It turns key properties into label values and attributes into samples, then passes its finished
 * families to the inherited addMetricToList. A collector that throws logs at trace and adds
 * nothing, while the other collectors still run.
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

/**
 * Holds no state of its own besides the logger. It relies on the inherited server field and
 * addMetricToList helper, so each collect call builds every family from scratch.
 */
public class KafkaConsumerMetrics extends JmxMetricsCollector {
	private static final Logger logger = LoggerFactory.getLogger(KafkaConsumerMetrics.class);

	@Override
	public List<Collector.MetricFamilySamples> collect() {
		// A new list is built on each call; it is returned empty when the config is missing or
		// disabled, so that scrape shows none of these families.
		List<Collector.MetricFamilySamples> mfs = new ArrayList<Collector.MetricFamilySamples>();

		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
		// A null config is handled the same as a disabled one, so the scrape does not fail.
		if (config != null && config.isKafkaConsumerMetricsEnabled()) {

			//Collector to collect metrics by partition and topic
			collectKafkaConsumerPartitionAndTopicMetrics(mfs);

			//Collector to collect metrics by topic
			collectConsumerTopicMetrics(mfs);

			//Collector to collect metrics for kafka consumer group(by client_id).
			collectConsumerGroupMetricsByClientId(mfs);

			//Collector to collect kafka consumer fetch metrics(by client_id).
			collectConsumerFetchMetricsByClientId(mfs);
		}

		return mfs;
	}

	/**
	 * Builds six gauge families with one sample per partition-level fetch-manager MBean, labelled
	 * by client, partition and topic.
	 */
	private void collectKafkaConsumerPartitionAndTopicMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {

			// Every key value is a wildcard but the key set is fixed: without a trailing ",*" the
			// name is not a property-list pattern, so only MBeans with exactly the type,
			// partition, topic and client-id keys match.
			ObjectName on = new ObjectName(
					"kafka.consumer:type=consumer-fetch-manager-metrics,partition=*,topic=*,client-id=*");

			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			// With no matches the method returns before any family is built, so nothing, not even
			// an empty family, is added to mfs.
			if ((mbeans == null) || (mbeans.size() == 0)) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// Prometheus label names cannot contain hyphens, so the JMX key client-id is exposed
			// as client_id; the order of this list fixes the order of every labelValueList below.
			List<String> labelList = Arrays.asList("client_id", "partition", "topic");

			GaugeMetricFamily kafka_consumer_latest_records_lag_for_partition = new GaugeMetricFamily(
					"kafka_consumer_latest_records_lag_for_partition",
					"Kafka consumer representing latest lag of the partition", labelList);

			GaugeMetricFamily kafka_consumer_avg_records_lag_for_partition = new GaugeMetricFamily(
					"kafka_consumer_avg_records_lag_for_partition",
					"Kafka consumer representing average lag of the partition", labelList);

			GaugeMetricFamily kafka_consumer_max_records_lag_for_partition = new GaugeMetricFamily(
					"kafka_consumer_max_records_lag_for_partition",
					"Kafka consumer representing max lag of the partition", labelList);

			GaugeMetricFamily kafka_consumer_latest_records_lead_for_partition = new GaugeMetricFamily(
					"kafka_consumer_latest_records_lead_for_partition",
					"Kafka consumer representing latest lead of the partition", labelList);

			GaugeMetricFamily kafka_consumer_avg_records_lead_for_partition = new GaugeMetricFamily(
					"kafka_consumer_avg_records_lead_for_partition",
					"Kafka consumer representing average lead of the partition", labelList);

			GaugeMetricFamily kafka_consumer_min_records_lead_for_partition = new GaugeMetricFamily(
					"kafka_consumer_min_records_lead_for_partition",
					"Kafka consumer representing max lead of the partition", labelList);

			// For example, the name with client-id=c1, topic=orders and partition=3 gives label
			// values [c1, 3, orders], in line with client_id, partition, topic; key order inside
			// the ObjectName does not matter because getKeyProperty looks keys up by name.
			for (ObjectInstance mBean : mbeans) {
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"),
						mBean.getObjectName().getKeyProperty("partition"), mBean.getObjectName().getKeyProperty("topic"));

				// Each attribute is cast to Double. A missing attribute or a value of another type
				// throws, and the catch below then drops every family of this method, including
				// samples already added for earlier MBeans.
				kafka_consumer_latest_records_lag_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lag"));
				kafka_consumer_avg_records_lag_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lag-avg"));
				kafka_consumer_max_records_lag_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lag-max"));

				kafka_consumer_latest_records_lead_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lead"));
				kafka_consumer_avg_records_lead_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lead-avg"));
				kafka_consumer_min_records_lead_for_partition.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lead-min"));
			}

			// Families are only handed on after the whole loop succeeds, so the six published
			// families always carry the same set of label combinations.
			addMetricToList(mfs, kafka_consumer_latest_records_lag_for_partition,
					kafka_consumer_avg_records_lag_for_partition, kafka_consumer_max_records_lag_for_partition,
					kafka_consumer_latest_records_lead_for_partition, kafka_consumer_avg_records_lead_for_partition,
					kafka_consumer_min_records_lead_for_partition);
		} catch (Exception e) {
			// Failures are swallowed and logged only at trace level so the remaining collectors in
			// collect still run; with trace disabled a failing collector writes nothing to the
			// log.
			logger.trace("Error while collecting kafka consumer topic and partition metrics (non-blocker), error = \n{}",
					ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Follows the same flow as the partition collector, but reads topic-level fetch-manager
	 * MBeans, giving one sample per client and topic pair in each of six families.
	 */
	private void collectConsumerTopicMetrics(List<Collector.MetricFamilySamples> mfs) {
		try {
			// Matches only names with exactly the type, client-id and topic keys, so the
			// partition-level beans read by the previous method are not counted again here.
			ObjectName on = new ObjectName(
					"kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*,topic=*");

			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if ((mbeans == null) || (mbeans.size() == 0)) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			List<String> labelList = Arrays.asList("client_id", "topic");

			GaugeMetricFamily kafka_consumer_records_consumed_rate_per_topic = new GaugeMetricFamily(
					"kafka_consumer_records_consumed_rate_per_topic",
					"Kafka consumer average number of records consumed per second based on topic", labelList);

			GaugeMetricFamily kafka_consumer_bytes_consumed_rate_for_topic = new GaugeMetricFamily(
					"kafka_consumer_bytes_consumed_rate_for_topic",
					"Kafka consumer average number of bytes consumed per second based on topic", labelList);

			GaugeMetricFamily kafka_consumer_bytes_fetched_per_request_for_topic_avg = new GaugeMetricFamily(
					"kafka_consumer_bytes_fetched_per_request_for_topic_avg",
					"Kafka consumer average number of bytes fetched per request based on topic", labelList);

			GaugeMetricFamily kafka_consumer_bytes_fetched_per_request_for_topic_max = new GaugeMetricFamily(
					"kafka_consumer_bytes_fetched_per_request_for_topic_max",
					"Kafka consumer average number of bytes fetched per request based on topic", labelList);

			GaugeMetricFamily kafka_consumer_records_per_request_avg_for_topic = new GaugeMetricFamily(
					"kafka_consumer_records_per_request_avg_for_topic",
					"Kafka consumer average number of records in each request(batch size) based on topic", labelList);

			GaugeMetricFamily kafka_consumer_records_consumed_total_for_topic = new GaugeMetricFamily(
					"kafka_consumer_records_consumed_total_for_topic",
					"Kafka consumer total number consumed based on topic", labelList);

			// For client c1 reading topic orders, the label values become [c1, orders], in the
			// order client_id, topic.
			for (ObjectInstance mBean : mbeans) {
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"),
						mBean.getObjectName().getKeyProperty("topic"));

				kafka_consumer_records_consumed_rate_per_topic.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-consumed-rate"));

				kafka_consumer_bytes_consumed_rate_for_topic.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "bytes-consumed-rate"));

				kafka_consumer_bytes_fetched_per_request_for_topic_avg.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-size-avg"));

				kafka_consumer_bytes_fetched_per_request_for_topic_max.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-size-max"));

				kafka_consumer_records_per_request_avg_for_topic.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-per-request-avg"));

				kafka_consumer_records_consumed_total_for_topic.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-consumed-total"));

			}

			// As in the partition method, an exception from any attribute read skips this call, so
			// none of these families is added.
			addMetricToList(mfs, kafka_consumer_records_consumed_rate_per_topic,
					kafka_consumer_bytes_consumed_rate_for_topic, kafka_consumer_bytes_fetched_per_request_for_topic_avg,
					kafka_consumer_bytes_fetched_per_request_for_topic_max,
					kafka_consumer_records_per_request_avg_for_topic, kafka_consumer_records_consumed_total_for_topic);
		} catch (Exception e) {
			logger.trace("Error while collecting kafka consumer topic metrics (non-blocker), error = \n{}",
					ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Reads consumer-coordinator MBeans, one per client-id, into three families labelled only by
	 * client_id.
	 */
	private void collectConsumerGroupMetricsByClientId(List<Collector.MetricFamilySamples> mfs) {
		try {
			// Only names with exactly the type and client-id keys match.
			ObjectName on = new ObjectName("kafka.consumer:type=consumer-coordinator-metrics,client-id=*");

			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if ((mbeans == null) || (mbeans.size() == 0)) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			List<String> labelList = Arrays.asList("client_id");

			GaugeMetricFamily kafka_consumer_commit_latency_avg = new GaugeMetricFamily(
					"kafka_consumer_commit_latency_avg", "Kafka consumer group average time taken for a commit request",
					labelList);

			GaugeMetricFamily kafka_consumer_commit_latency_max = new GaugeMetricFamily(
					"kafka_consumer_commit_latency_max", "Kafka consumer group max time taken for a commit request",
					labelList);

			GaugeMetricFamily kafka_consumer_commit_call_per_second = new GaugeMetricFamily(
					"kafka_consumer_commit_call_per_second", "Kafka consumer group number of commit calls per second",
					labelList);

			for (ObjectInstance mBean : mbeans) {
				// This is a single-element list because these families carry only the client_id
				// label.
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"));

				kafka_consumer_commit_latency_avg.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "commit-latency-avg"));

				kafka_consumer_commit_latency_max.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "commit-latency-max"));

				kafka_consumer_commit_call_per_second.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "commit-rate"));
			}

			addMetricToList(mfs, kafka_consumer_commit_latency_avg, kafka_consumer_commit_latency_max,
					kafka_consumer_commit_call_per_second);
		} catch (Exception e) {
			logger.trace("Error while collecting kafka consumer group metrics (non-blocker), error = \n{}",
					ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * Reads client-level fetch-manager MBeans into nine families labelled by client_id. Several
	 * attribute names are the same as at the topic level, but here they are read from the MBean
	 * whose name has no topic key.
	 */
	private void collectConsumerFetchMetricsByClientId(List<Collector.MetricFamilySamples> mfs) {
		try {
			// With neither topic nor partition in the pattern, only the per-client bean of this
			// type matches, so the topic-level and partition-level beans of the same type are not
			// read here.
			ObjectName on = new ObjectName("kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*");

			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if ((mbeans == null) || (mbeans.size() == 0)) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			List<String> labelList = Arrays.asList("client_id");

			GaugeMetricFamily kafka_consumer_bytes_consumed_rate = new GaugeMetricFamily(
					"kafka_consumer_bytes_consumed_rate",
					"Kafka consumer average number of bytes consumed per second", labelList);

			GaugeMetricFamily kafka_consumer_records_consumed_per_second = new GaugeMetricFamily(
					"kafka_consumer_records_consumed_per_second",
					"Kafka consumer average number of records consumed per second", labelList);

			GaugeMetricFamily kafka_consumer_bytes_fetched_per_request = new GaugeMetricFamily(
					"kafka_consumer_bytes_fetched_per_request",
					"Kafka consumer average number of bytes fetched per request", labelList);

			GaugeMetricFamily kafka_consumer_fetch_latency_avg = new GaugeMetricFamily(
					"kafka_consumer_fetch_latency_avg", "Kafka consumer average time taken for a fetch request",
					labelList);

			GaugeMetricFamily kafka_consumer_fetch_latency_max = new GaugeMetricFamily(
					"kafka_consumer_fetch_latency_max", "Kafka consumer max time taken for a fetch request",
					labelList);

			GaugeMetricFamily kafka_consumer_record_lag_max = new GaugeMetricFamily("kafka_consumer_record_lag_max",
					"Kafka consumer maximum lag in terms of number of records for any partition in this window",
					labelList);

			GaugeMetricFamily kafka_consumer_record_lead_min = new GaugeMetricFamily("kafka_consumer_record_lead_min",
					"Kafka consumer minimum lead in terms of number of records for any partition in this window",
					labelList);

			GaugeMetricFamily kafka_consumer_fetch_request_per_second = new GaugeMetricFamily(
					"kafka_consumer_fetch_request_per_second", "Kafka consumer total number of fetch requests per second.",
					labelList);

			GaugeMetricFamily kafka_consumer_record_per_request_avg = new GaugeMetricFamily(
					"kafka_consumer_record_per_request_avg",
					"Kafka consumer average number of records in each request(batch size)", labelList);

			for (ObjectInstance mBean : mbeans) {
				List<String> labelValueList = Arrays.asList(mBean.getObjectName().getKeyProperty("client-id"));

				kafka_consumer_bytes_consumed_rate.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "bytes-consumed-rate"));

				kafka_consumer_records_consumed_per_second.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-consumed-rate"));

				kafka_consumer_bytes_fetched_per_request.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-size-avg"));

				kafka_consumer_fetch_latency_avg.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-latency-avg"));

				kafka_consumer_fetch_latency_max.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-latency-max"));

				// records-lag-max and records-lead-min are read here from the client-level bean,
				// while the partition method reads the same attribute names from each partition
				// bean.
				kafka_consumer_record_lag_max.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lag-max"));

				kafka_consumer_record_lead_min.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-lead-min"));

				kafka_consumer_fetch_request_per_second.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "fetch-rate"));

				kafka_consumer_record_per_request_avg.addMetric(labelValueList,
						(Double) server.getAttribute(mBean.getObjectName(), "records-per-request-avg"));
			}

			// All nine families are added in one call after the loop; any earlier exception skips
			// this call and the catch logs instead.
			addMetricToList(mfs, kafka_consumer_bytes_consumed_rate, kafka_consumer_records_consumed_per_second,
					kafka_consumer_bytes_fetched_per_request, kafka_consumer_fetch_latency_avg,
					kafka_consumer_fetch_latency_max, kafka_consumer_record_lag_max, kafka_consumer_record_lead_min,
					kafka_consumer_fetch_request_per_second, kafka_consumer_record_per_request_avg);
		} catch (Exception e) {
			logger.trace("Error while collecting kafka consumer group metrics (non-blocker), error = \n{}",
					ExceptionUtils.getStackTrace(e));
		}
	}
}
