/*
 * Records Prometheus metrics for SQL statements of four kinds: a counter and a
 * millisecond-bucketed histogram per kind, plus one exception counter labelled by exception class
 * and SQL error code. The static block registers every metric once per class load and sets a flag
 * that each collect method checks first, so a failed registration makes them no-ops instead of
 * throwing into the caller's query. The count and exception methods also read the live
 * MetricsConfig switch on each call, while the timing method checks only the flag.
 */
package com.valmeto.cloud.service.metrics;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.sql.SQLException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for SQL interceptors: collects query counts, execution times and exceptions
 * per query type (select, update, delete, insert).
 *
 * Keep the logic here minimal, since it runs in the user query execution context.
 */
public class BaseSqlInterceptor {

	private static final Logger logger = LoggerFactory.getLogger(BaseSqlInterceptor.class);

	/**
	 * Fallback for getSqlExecutionTimeLogMinThreshold when metrics are not enabled; matches the
	 * 500 default of the property in MetricsConfig.
	 */
	public static final long DEFAULT_SQL_EXECUTION_TIME_LOG_MIN_THRESHOLD = 500;

	/**
	 * Exact lowercase keys compared with equals; "SELECT", null or any other kind matches nothing
	 * and is silently ignored.
	 */
	private static final String SELECT = "select";
	private static final String UPDATE = "update";
	private static final String DELETE = "delete";
	private static final String INSERT = "insert";

	/**
	 * Each counter's queryType label is always set to its own kind, e.g.
	 * svc_mysql_select_count{queryType="select"}.
	 */
	private static Counter svc_mysql_select_count;
	private static Counter svc_mysql_update_count;
	private static Counter svc_mysql_delete_count;
	private static Counter svc_mysql_insert_count;
	private static Counter svc_mysql_exception_count;

	/**
	 * Bounds come from MetricsConfig.execution_time_latency_buckets, so values should be
	 * milliseconds; a 600 ms observation first counts in the le=750 bucket.
	 */
	private static Histogram svc_mysql_select_execution_time;
	private static Histogram svc_mysql_update_execution_time;
	private static Histogram svc_mysql_delete_execution_time;
	private static Histogram svc_mysql_insert_execution_time;

	/**
	 * Stays false if any register() throws, e.g. on a name already in the default registry; fields
	 * assigned before the failure are then never used.
	 */
	private static boolean initialized;

	static {
		try {
			svc_mysql_select_count = Counter.build().name("svc_mysql_select_count").labelNames("queryType")
					.help(String.format("Service, mysql select query count")).register();

			svc_mysql_select_execution_time = Histogram.build().name("svc_mysql_select_execution_time")
					.help("Time taken to execute the Select Query").buckets(MetricsConfig.execution_time_latency_buckets)
					.register();

			svc_mysql_update_count = Counter.build().name("svc_mysql_update_count").labelNames("queryType")
					.help(String.format("Service, mysql update query count")).register();

			svc_mysql_update_execution_time = Histogram.build().name("svc_mysql_update_execution_time")
					.help("Time taken to execute the Update Query").buckets(MetricsConfig.execution_time_latency_buckets)
					.register();

			svc_mysql_delete_count = Counter.build().name("svc_mysql_delete_count").labelNames("queryType")
					.help(String.format("Service, mysql delete query count")).register();

			svc_mysql_delete_execution_time = Histogram.build().name("svc_mysql_delete_execution_time")
					.help("Time taken to execute the Delete Query").buckets(MetricsConfig.execution_time_latency_buckets)
					.register();

			svc_mysql_insert_count = Counter.build().name("svc_mysql_insert_count").labelNames("queryType")
					.help(String.format("Service, mysql insert query count")).register();

			svc_mysql_insert_execution_time = Histogram.build().name("svc_mysql_insert_execution_time")
					.help("Time taken to execute the Insert Query").buckets(MetricsConfig.execution_time_latency_buckets)
					.register();

			svc_mysql_exception_count = Counter.build().name("svc_mysql_exception_count")
					.labelNames("exceptionClass", "sqlErrorCode")
					.help(String.format("Service, mysql exception query count")).register();

			initialized = true;
		} catch (Exception e) {
			initialized = false;
			// Logged, not rethrown, so class loading succeeds and only metric collection is lost.
			logger.error("constructor() - encountered exception while initialization (non-blocker), error=\n{}",
					ExceptionUtils.getStackTrace(e));
		}
	}

	// collect PRE-query execution metrics
	protected void collectPreQueryMetrics(String crudType) {
		// Ordered so the config lookup is skipped when registration failed.
		if (!initialized || !isCollectSqlMetricsEnabled()) {
			return;
		}

		if (SELECT.equals(crudType)) {
			svc_mysql_select_count.labels(crudType).inc();
		} else if (UPDATE.equals(crudType)) {
			svc_mysql_update_count.labels(crudType).inc();
		} else if (DELETE.equals(crudType)) {
			svc_mysql_delete_count.labels(crudType).inc();
		} else if (INSERT.equals(crudType)) {
			svc_mysql_insert_count.labels(crudType).inc();
		}
	}

	// collect query exception metrics: exception class name and SQL error code (-1 if not an SQLException)
	protected void collectQueryExceptionMetrics(Exception exception) {
		if (exception == null || !initialized) {
			return;
		}
		if (!isCollectSqlMetricsEnabled()) {
			return;
		}

		// -1 marks exceptions without an SQL error code; an IllegalStateException is counted with
		// labels ("java.lang.IllegalStateException", "-1").
		int errorCode = -1;

		if (exception instanceof SQLException) {
			SQLException sqlt = (SQLException) exception;
			errorCode = sqlt.getErrorCode();
		}

		// The fully qualified class name is used, so each SQLException subclass gets its own
		// series.
		svc_mysql_exception_count.labels(exception.getClass().getName(), Integer.toString(errorCode)).inc();
	}

	// collect query execution time metrics
	protected void collectQueryExecutionTimeMetrics(String crudType, double executionTime) {
		// Only the registration flag gates timing; the config switch is not consulted here.
		if (!initialized) {
			return;
		}
		if (SELECT.equals(crudType)) {
			svc_mysql_select_execution_time.observe(executionTime);
		} else if (UPDATE.equals(crudType)) {
			svc_mysql_update_execution_time.observe(executionTime);
		} else if (DELETE.equals(crudType)) {
			svc_mysql_delete_execution_time.observe(executionTime);
		} else if (INSERT.equals(crudType)) {
			svc_mysql_insert_execution_time.observe(executionTime);
		}
	}

	protected boolean isCollectSqlMetricsEnabled() {
		// isMetricsEnabled is false while no config is set, so && stops before
		// getCurrentMetricsConfig() could return null.
		return MetricsConfig.isMetricsEnabled() && MetricsConfig.getCurrentMetricsConfig().isCollectSqlMetricsEnabled();
	}

	protected boolean isLogSqlMetricsEnabled() {
		return MetricsConfig.isMetricsEnabled() && MetricsConfig.getCurrentMetricsConfig().isLogSqlMetricsEnabled();
	}

	protected long getSqlExecutionTimeLogMinThreshold() {
		// Unconfigured or disabled metrics use the 500 ms constant instead of reading the config.
		if (MetricsConfig.isMetricsEnabled()) {
			return MetricsConfig.getCurrentMetricsConfig().getSqlExecutionTimeLogMinThreshold();
		}
		return DEFAULT_SQL_EXECUTION_TIME_LOG_MIN_THRESHOLD;
	}
}
