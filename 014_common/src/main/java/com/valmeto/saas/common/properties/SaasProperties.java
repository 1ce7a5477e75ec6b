package com.valmeto.saas.common.properties;

import com.valmeto.saas.common.security.Cryptographer;
import com.valmeto.saas.common.util.StringUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds the property key names and URL templates shared across services, plus the one shared
 * instance. Declared final, so it cannot be subclassed.
 *
 * Final, so these defaults cannot be changed by subclassing; a single shared instance is kept in
 * INSTANCE.
 *
 * Final holder of platform settings. Each field's initializer is the default used until the field
 * is assigned.
 *
 * Holds service URLs, feature flags, pool sizes, timeouts and credentials for the application. The
 * field initializers are the defaults, and updateProperties overwrites them from a Properties
 * source.
 *
 * Final, so the fields print reads cannot be overridden or extended by a subclass. print is static
 * and reads only through the shared INSTANCE.
 *
 * Static facade over one loaded instance. Every accessor except getAppVersion and
 * getDIDataPreviewConnectionName dereferences INSTANCE, so calling any of them while INSTANCE is
 * still null throws NullPointerException. Because INSTANCE is volatile, each accessor reads the
 * current reference afresh. Two consecutive calls can therefore return values from different
 * instances if INSTANCE is replaced between them.
 *
 * Static facade over one shared instance. All configuration values are read through static
 * getters, so callers never hold a reference to the object.
 *
 * Properties loaded from {@code saas.properties}.
 *
 * Static facade over one shared instance: each getter returns the corresponding field of INSTANCE
 * as it stands at call time.
 */
public final class SaasProperties {
    // The ICS shared properties singleton
    /**
	 * Volatile, so a reference assigned by one thread is seen by others without locking. It stays
	 * null until assigned, and every static accessor that goes through it depends on that
	 * assignment.
     *
     * Volatile, so an instance assigned on one thread is visible to the static getters on other
     * threads.
     *
	 * Volatile so threads reading settings see an instance swapped in by the reload callback.
     *
     * Declared volatile so that a reference written by one thread is seen by later reads in other
     * threads without extra locking. print relies on this field being non-null and never changes
     * it.
     *
     * Singleton instance holding the loaded property values.
     *
     * Every getter that reads a field dereferences INSTANCE without a null check. Calling one of
     * them while INSTANCE is still null throws a NullPointerException. Volatile makes a newly
     * assigned instance visible to other threads at once, without extra locking in the getters.
     *
     * Null until an instance is stored. Almost every getter dereferences it without a check and
     * throws NullPointerException if called earlier. Only isInitialized and
     * isDatagridAclFilterTmpTableEnabled tolerate null. Being volatile, a stored instance becomes
     * visible to all threads.
     *
     * Every static getter reads through this field, so any call made while it is still null fails
     * with a NullPointerException. Being volatile, a later assignment becomes visible to all
     * threads without locking.
     */
    private static volatile SaasProperties INSTANCE = null;
    private static final String AGENT_PACKAGES_TEMP_DIR = "agent.packages.temp.dir";
    private static final String AGENT_INSTALLERS_DIR="agent.installers.dir";
    private static final String AGENT_PACKAGE_SWAGGER = "agent.package.swagger";
    private static final String ORG_MIG_TEMP_DIR="org.mig.temp.dir";
    /**
     * The key string "org.mig.sf.org.dup" is shorter than the constant name suggests. Property
     * files must use the string as written.
     */
    private static final String ORG_MIG_SF_ORG_USER_DUP="org.mig.sf.org.dup";
    private static final String ORG_MIG_MEMORY_BUFFER = "org.mig.mem.buf";
    private static final String AGENT_METRICS_PACKAGE_NAME = "agent.metrics.package.name";
    /**
     * Like the enable and disable keys further down, this key reads as an on/off switch rather
     * than a number or path.
     */
    private static final String CHECK_METRICS_BEFORE_UPGRADE = "check.metrics.before.upgrade";
    private static final String LOG_CONFIG_TIMESTAMP_CHANGE = "log.config.timestamp.change";
    private static final String AGENT_PACKAGES_NO_LICENSE_REQUIRED_CSV_LIST = "agent.packages.no.license.required.csv.list";
    private static final String AGENT_PING_TIMEOUT = "agent.ping.timeout";
    private static final String AGENT_APP_ACTIVE_TIME_CHECK = "agent.app.active.time.check";
    private static final String APP_NO_HEARTBEAT_DAYS = "app.no.heartbeat.days";
    private static final String APP_HEARTBEAT_DELETE_BATCH = "app.heartbeat.delete.batch";
    private static final String ORG_OBJECT_DELETE_BATCH = "org.object.delete.batch";
    private static final String AGENT_LOG_DELETE_BATCH = "agent.log.delete.batch";
    private static final String AGENT_LOG_DELETE_LIMIT = "agent.log.delete.limit";
    private static final String DATA_INTEGRATION_APP_VERSION = "data.integration.app.version";
    private static final String TREPO_FILE_RECORD_EXPIRE_TIME = "trepo.file_record.expire_time";
    private static final String MARKET_REVIEW_TEAM_EMAILS = "market.review.team.emails";
    private static final String DTEMPLATE_STORAGE_TYPE = "dtemplate.storage.type";
    private static final String CONTENT_STORAGE_TYPE_DTEMPLATE="content.storage.type.dtemplate";
    private static final String CONTENT_STORAGE_TYPE_DATA_PREVIEW="content.storage.type.data.preview";
    private static final String CONTENT_STORAGE_TYPE_AGENT_FILE_UPLOAD="content.storage.type.agent.file.upload";
    private static final String AGENT_PROXY_HTTP_CONNECT_TIMEOUT="agent.proxy.http.connect.timeout";
    private static final String AGENT_PROXY_HTTP_READ_TIMEOUT="agent.proxy.http.read.timeout";
    private static final String AGENT_PROXY_HTTP_MAX_CONNECTIONS = "agent.proxy.http.max.connections";
    private static final String SAAS_MQ_BROKER_STORE_PATH = "saas.mq.broker.message.store.path";
    private static final String SAAS_MQ_BROKER_PORT = "saas.mq.broker.port";
    private static final String SAAS_MQ_BROKER_URL = "saas.mq.broker.url";
    private static final String SAAS_MQ_BROKER_USER = "saas.mq.broker.user";
    private static final String SAAS_MQ_BROKER_PASSWORD = "saas.mq.broker.password";
    private static final String DESIGNER_WEBAPP_CONTEXT="da.webapp.context";

    /**
     * The key names in this group and the two below give milliseconds as the unit. Timeout keys
     * elsewhere in the class, such as agent.ping.timeout, name no unit.
     */
    private static final String REST_TEMPLATE_MAX_CONN_POOL_SIZE = "rest.template.max.conn.pool.size";
    private static final String REST_TEMPLATE_MAX_CONN_PER_ROUTE_SIZE = "rest.template.max.conn.per.route.size";
    private static final String REST_TEMPLATE_HTTP_SOCKET_TIMEOUT_IN_MILLISEC = "rest.template.http.socket.timeout.in.millisec";
    private static final String REST_TEMPLATE_HTTP_CONN_TIMEOUT_IN_MILLISEC = "rest.template.http.conn.timeout.in.millisec";
    private static final String REST_TEMPLATE_HTTP_REQ_CONN_TIMEOUT_IN_MILLISEC = "rest.template.http.request.conn.timeout.in.millisec";

    private static final String KMS_HTTP_MAX_CONN_POOL_SIZE = "kms.http.max.conn.pool.size";
    private static final String KMS_HTTP_MAX_CONN_PER_ROUTE_SIZE = "kms.http.max.conn.per.route.size";
    private static final String KMS_HTTP_SOCKET_TIMEOUT_IN_MILLISEC = "kms.http.socket.timeout.in.millisec";
    private static final String KMS_HTTP_CONN_TIMEOUT_IN_MILLISEC = "kms.http.conn.timeout.in.millisec";
    private static final String KMS_HTTP_REQ_CONN_TIMEOUT_IN_MILLISEC = "kms.http.request.conn.timeout.in.millisec";


    private static final String CHANNEL_TO_IDS_HTTP_MAX_CONN_POOL_SIZE = "channel.to.ids.http.max.conn.pool.size";
    private static final String CHANNEL_TO_IDS_HTTP_MAX_CONN_PER_ROUTE_SIZE = "channel.to.ids.http.max.conn.per.route.size";
    private static final String CHANNEL_TO_IDS_HTTP_SOCKET_TIMEOUT_IN_MILLISEC = "channel.to.ids.http.socket.timeout.in.millisec";
    private static final String CHANNEL_TO_IDS_HTTP_CONNECTION_TIMEOUT_IN_MILLISEC = "channel.to.ids.http.conn.timeout.in.millisec";
    private static final String CHANNEL_TO_IDS_HTTP_CONNECTION_MANAGER_TIMEOUT_IN_MILLISEC = "channel.to.ids.http.conn.manager.timeout.in.millisec";

    private static final String CHANNEL_TO_SAAS_HTTP_MAX_CONN_POOL_SIZE = "channel.to.saas.http.max.conn.pool.size";
    private static final String CHANNEL_TO_SAAS_HTTP_MAX_CONN_PER_ROUTE_SIZE = "channel.to.saas.http.max.conn.per.route.size";
    private static final String CHANNEL_TO_SAAS_HTTP_SOCKET_TIMEOUT_IN_MILLISEC = "channel.to.saas.http.socket.timeout.in.millisec";
    private static final String CHANNEL_TO_SAAS_HTTP_CONNECTION_TIMEOUT_IN_MILLISEC = "channel.to.saas.http.conn.timeout.in.millisec";
    private static final String CHANNEL_TO_SAAS_HTTP_CONNECTION_MANAGER_TIMEOUT_IN_MILLISEC = "channel.to.saas.http.conn.manager.timeout.in.millisec";

	/**
	 * Unlike the other keys, this one starts with a capital letter. Properties lookups are
	 * case-sensitive, so "tunnel.maxOpenTunnels" would not match it.
	 */
	private static final String MAX_OPEN_TUNNELS = "Tunnel.maxOpenTunnels";
	private static final String FRS_DOCUMENT_DEFAULT_EXPIRES_BY_OFFSET_IN_SEC = "frs.default.expiresBy.offsetInSec";

	private static final String SAAS_CHANNEL_RETRY_BACKOFF_TIME = "saas.channel.retry.backoff.time";
	private static final String SAAS_CHANNEL_RETRY_COUNT = "saas.channel.retry.count";
	private static final String SAAS_NO_CHANNEL_RETRY_BACKOFF_TIME = "saas.no.channel.retry.backoff.time";
	private static final String SAAS_NO_CHANNEL_RETRY_COUNT = "saas.no.channel.retry.count";
	private static final String SAAS_TASK_HTTP_CLIENT_TIMEOUT = "saas.task.http.client.timeout";
	/**
	 * The constant name and the key string differ. Lookups use "icscommons.max.waitTime.shutdown",
	 * so search property files for that string, not the constant name.
	 */
	private static final String GRACEFUL_SHUTDOWN_WAIT_TIME = "icscommons.max.waitTime.shutdown";
	private static final String GRACEFUL_SHUTDOWN_CLEANUP_MONITOR = "shutdown.cleanup.monitor.entry";
    private static final String GRACEFUL_SHUTDOWN_MONITOR_CLEANUP_PAGESIZE = "shutdown.monitor.cleanup.pagesize";
	private static final String MARKETPLACE_CONNECTORS_URL = "mp.connectors.url";
	private static final String ADD_ON_CONNECTOR_PAGE_VER = "addonconnectors.page.version";

	// whether the log file dir is appended to the dt command line
	private static final String MCT_APPEND_LOGFILEDIR_DTMCOMMAND = "mct.append.logfiledir.dtmcmdline";
	private static final String ENABLE_MCT_RUN_IN_PARALLEL_FEATURE = "enable.mct.run.in.parallel.feature";
	private static final String ENABLE_HYPHEN_SUPPORT_IN_COLUMN_NAME = "enable.hyphen.support.in.column.name";
	private static final String ENABLE_GROUP_NAME_ORDERING_FOR_MULTIGROUP = "enable.group.name.ordering.for.multigroup";
	private static final String MARKETPLACE_BASE_URL = "mp.base.url";
	
	private static final String HTTP_CLIENT_DISABLE_CONNECTION_STATE = "http.client.disable.connection.state";
	/**
	 * The key repeats "http.client". Properties lookups match the exact string, so a file entry
	 * must use this spelling to be found.
	 */
	private static final String HTTP_CLIENT_KEEP_ALIVE_TIMEOUT = "http.client.http.client.keep.alive.timeout";
	private static final String ENABLE_SAAS_LOG_INFO_MAPGEN_CHANGES = "enable.saas.log.info.mapgen.changes";
    private static final String ENABLE_SAAS_SCHEMA_REFRESH = "enable.saas.schema.refresh";
    private static final String SKIP_CLEANUP_LOGENTRY_KAFKA_MESSAGE = "skip.cleanup.logentry.kafka.message";
    private static final String DISABLE_CLEANUP_LOGENTRY_KAFKA_REGISTER_CONSUMER = "disable.cleanup.logentry.kafka.register.consumer";
    private static final String ENABLE_CLEANUP_ON_AGENT_GROUP_DELETE_KAFKA_EVENT = "enable.cleanup.on.agentgroup.delete.kafka.event";
    private static final String ENABLE_RUNTIME_SERVICE = "enable.runtime.service";
    private static final String RUNTIME_INTERNAL_PODURL = "runtime.internal.podurl";
	private static final String CCI_HTTP_CLIENT_BACKOFF_PERIOD = "cci.http.client.backoff";
	private static final String CCI_HTTP_CLIENT_MAX_RETRY_ATTEMPTS = "cci.http.client.retryattempts";
	private static final String R37_USE_OAUTHPROXY_TOKENURL_REDIRECT ="r37.use.oauthproxy.tokenurl.redirect";
	private static final String OAUTHPROXY_CLIENT_TIMEOUT_INMILLISECONDS ="oauthproxy.client.timeout.inmilliseconds";

	//peer to peer migration properties
	private static final String P2PMIGRATION_CLIENT_PREFIX = "p2pmigration";
	/**
     * Replaced on each updateProperties call with the object built from the "p2pmigration" keys.
	 */
	private Properties p2pMigrationProperties = new Properties();

	public static Properties getP2pMigrationProperties() {
		// INSTANCE must have been assigned before this is called; while it is still null, the
		// field access throws NullPointerException. The live Properties object is returned, not a
		// copy, so entries one caller adds or removes are seen by every other user of the
		// singleton.
		return INSTANCE.p2pMigrationProperties;
	}

	//Rolling Upgrade Properties
	private static final String ROLLING_UPGRADE_PREFIX="rolling.upgrade";
	/**
     * Replaced on each updateProperties call with the object built from the "rolling.upgrade"
     * keys.
	 */
	private Properties rollingUpgradeProperties = new Properties();

    private static final String BASE_URL = "{0}://{1}:{2}";
    private static final String REST_XSVC_URL = "{0}://{1}:{2}/saas-xmetadataread/rest/r13";
    private static final String REST_UDT_SVC_URL = "{0}://{1}:{2}/UDTNotationGenerator/{3}";
    private static final String REST_SAP_MPLT_SVC_URL = "{0}://{1}:{2}/SAPMappletService/{3}";
    private static final String REST_SWAGGER_SVC_URL = "{0}://{1}:{2}";
    private static final String REST_SVC_URL = "{0}://{1}:{2}/rest/r13";
    private static final String REST_SVC_URL_PLUGINS = "{0}://{1}:{2}/rest/r13/plugins";
    private static final String REST_SVC_URL_PLUGIN = "{0}://{1}:{2}/rest/r13/plugins/{3}";
    private static final String REST_SVC_URL_PLUGINS_CONNECT = "{0}://{1}:{2}/rest/r13/plugins/{3}/connect";
    private static final String REST_SVC_URL_PLUGINS_DISCONNECT = "{0}://{1}:{2}/rest/r13/plugins/{3}/{4}/disconnect";
    private static final String REST_SVC_URL_CONN_ATTRIB = "{0}://{1}:{2}/rest/r13/plugins/{3}/connectionattributes";
    private static final String SOAP_SVC_URL_PLUGINS = "{0}://{1}:{2}/plugins?wsdl";
    /**
     * The trailing slash means a path appended to this result must not begin with "/", or the URL
     * ends up with a double slash. The same holds for the two templates after it.
     */
    private static final String CATALOG_SVC_URL = "{0}://{1}:{2}/rest/CatalogService/";
    private static final String DATA_SVC_URL = "{0}://{1}:{2}/rest/DataService/";
    private static final String METADATA_SVC_URL = "{0}://{1}:{2}/rest/MetadataRead/";
    /**
     * These paths start with "/" and carry no scheme or host. They are meant to be appended to a
     * base URL without a trailing slash, such as one built from BASE_URL.
     */
    private static final String REPLICATION_URL = "/service/replicate.do";
    private static final String PLAN_URL = "/service/runPlan.do";
    private static final String DSS_URL = "/service/runDSSTask.do";
    private static final String DMASK_URL = "/service/runDMASKTask.do";
    private static final String PCS_URL = "/service/runPCSTask.do";
    private static final String AVS_URL = "/service/runAVSTask.do";
    private static final String MTT_URL = "/service/runMTTask.do";
    private static final String WORKFLOW_URL = "/service/runWorkflow.do";
    private static final String DNB_URL = "/service/runDNBWorkflow.do";
    private static final String RETIRE_URL = "/service/runRetireTask";
    private static final String PURGE_URL = "/service/runPurgeTask";
    private static final String REPORT_URL = "/service/runReportTask";
    private static final String METRICS_CALL_BACK_URL = "/api/agent/v1/agent-metrics/metrics";

    private static final String MARKETPLACE_CLOUD_MALL_URL = "mp.cloud.mall.url";
    private static final String MYSUPPORT_SITE_URL = "mysupport.site.url";
    private static final String DOWNLOAD_PLATFORM_AGENT = "download.platform.agent";
    private static final String BRAND_TOKEN="brand.token";
    private static final String DATAGRID_ACL_FILTER_TMPTABLE_ENABLED="datagrid.acl.filter.tmptable.enabled";
    private static final String ZOOKEEPER_CONNECTION_STRING = "zookeeper.connectionString";
    private static final String ZOOKEEPER_BASE_PATH = "zookeeper.basePath";

    private static final String SYSTEM_CONNECTOR_LIST="saas.systemConnectorList";
    private static final String SYSTEM_CAN_GENERATE_PLUGINID="saas.connector.pluginId.canGenerate";
    private static final String SYSTEM_CONNECTOR_DOWNLOAD_PLATFORM="saas.connector.download.platform";
    /**
     * This is one of only two public keys in the list, so code outside this class can refer to it.
     * Renaming the constant or changing its string affects those callers as well as the property
     * files.
     */
    public static final String SYSTEM_AGENT_GROUP_FOR_DQA="saas.agent.group.dq";
    private static final String SYSTEM_AGENT_GROUP_FOR_DNB="saas.agent.group.dnb";
    /**
     * This key is public for the same reason as SYSTEM_AGENT_GROUP_FOR_DQA. Changing its string
     * breaks property files and outside callers together.
     */
    public static final String SYSTEM_AGENT_GROUP_FOR_CLOUD_AGENTS="saas.agent.group.cloud";
    private static final String SYSTEM_AGENT_GROUP_FOR_DW="saas.agent.group.dw";
    private static final String DISCOVERY_IQ_URL="discovery.iq.url";
    private static final String APP_NAME_DW = "app.name.datawizard";

    private static final String DEFAULT_TIMEZONE = "default.timezone";
    private static final String DEFAULT_COUNTRY = "default.country";

    private static final String KILL_TASKS_ON_AGENT_DISCONNECT = "saas.kill.taskflow.on.disconnect";

    private static final String SLOW_QUERY_TIME = "slow.query.time";
    private static final String ENABLE_TX_LICENSE_CHECKS = "enable.tx.license.checks";
    private static final String SFDC_SERVICE_URL="sfdc.service.url";
    private static final String SFDC_NEW_SERVICE_URL="sfdc.new.service.url";
    /**
     * This key pairs with the two SFDC service URL keys above it. Changing one of the three key
     * strings without the others separates entries that are named as a set.
     */
    private static final String SFDC_NEW_SERVICE_URL_EFFECT_DATE="sfdc.new.service.url.effect.date";

    private static final String FF_SUPPORTS_MULTI_CHAR_DELIMITER = "flat.file.supports.multi.char.delimiter";
    private static final String TEST_RUNTIME_CONNECTION = "saas.test.runtime.connection";

    private static final String ACTIVITY_LOG_BATCH_PURGE_ATTEMPTS = "activity.log.batch.purge.attempts";

    private static final String PURGE_SCRIPT_THREADPOOL_SIZE = "purge.script.threadpool.size";
    private static final String PURGE_SCRIPT_THREADPOOL_CORE_SIZE = "purge.script.threadpool.core.size";
    private static final String PURGE_SCRIPT_THREADPOOL_QUEUE_SIZE = "purge.script.threadpool.queue.size";

    private static final String MIG_FRAMEWORK_IMPORT_NO_THROUGHPUT_TIMEOUT = "mig.import.no.throughput.timeout";

    private static final String EXTERNAL_ID_JOBCOUNT_QUERY_BATCH_SIZE="saas.repo.externalid.jobcount.query.batchsize";
    private static final String ORG_MIGRATION_POOL_SIZE="org.mig.threadpool.size";
    private static final String ORG_MIGRATION_POOL_QUEUE_SIZE="org.mig.threadpool.queue.size";
    private static final String ORG_MIGRATION_POOL_BULK_UPDATE_SIZE="org.mig.bulk.update.size";
    private static final String ORG_MIGRATION_STATE_PURGE_CUTOFF_DAYS="org.mig.state.purge.cutoff.days";
    private static final String ORG_MIGRATION_ERROR_OUTPUT_FILE_PATH="org.mig.err.out.file.path";

    private static final String ORG_MIGRATION_AUDIT_LOGS_BATCH_SIZE="org.mig.audit.log.batch.size";
    private static final String ORG_MIGRATION_LOGS_BATCH_SIZE="org.mig.log.batch.size";

    private static final String ORG_MIGRATION_FRS_CACHE_SIZE="org.mig.frs.cache.size";
    private static final String ORG_MIGRATION_FRS_CACHE_EXPIRY_MINUTES="org.mig.frs.cache.expiry.minutes";
    private static final String ORG_MIGRATION_IICS_ACTIVITY_LOGS_MAX_COUNT="org.mig.iics.activity.logs.max.count";
    private static final String ORG_MIGRATION_IICS_AUDIT_LOGS_MAX_COUNT="org.mig.iics.audit.logs.max.count";
    private static final String ORG_MIGRATION_BUNDLE_INSTALLATION_BATCH_SIZE = "org.mig.bundle.installation.batch.size";
    private static final String ORG_MIGRATION_BUNDLE_INSTALLATION_NUMBER_OF_RETRIES = "org.mig.bundle.installation.number.of.retries";
    private static final String AGENT_METRICS_COLLECTOR_THREADPOOL_SIZE = "agent.metrics.collector.threadpool.size";
    private static final String AGENT_METRICS_COLLECTOR_THREADPOOL_QUEUE_SIZE = "agent.metrics.collector.threadpool.queue.size";
    private static final String SAAS_DISABLE_USER_REGISTRATION = "saas.disable.user.registration";
    private static final String AGENT_CHANNEL_PROTOCOL = "agent.channel.protocol";
    private static final String AGENT_TOKEN_EXPIRATION_PERIOD = "agent.token.expiration.period";
    private static final String LICENSE_EXPIRATION_SVC_SKIP_PAID_ORGS = "license.expiration.svc.skip.paid.orgs";
    private static final String AGENTCORE_PING_CHECK_MULTIPLIER = "agentcore.ping.check.multiplier";
    private static final String ENABLE_DB_AGENT_AUDIT_LOG = "enable.db.agent.audit.log";
    private static final String AGENT_AUDIT_FILTER_FILE = "agent.audit.filter.file";
    private static final String AGENT_EXIPRATION_GRACE_PERIOD_DAYS = "agent.expiration.grace.period.days";
    private static final String ENABLE_TASKFLOW_INVOKE_CONTEXT = "enable.taskflow.invoke.context";
    
    /**
     * There is one key per task type here, nine in all, and each must be set on its own. The
     * UI-execution group below covers only two task types.
     */
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_AVS_CHECK = "saas.task.scheduled.execution.privilege.enable.avs.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_DMASK_CHECK = "saas.task.scheduled.execution.privilege.enable.dmask.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_DNB_CHECK = "saas.task.scheduled.execution.privilege.enable.dnb.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_DQA_CHECK = "saas.task.scheduled.execution.privilege.enable.dqa.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_DRS_CHECK = "saas.task.scheduled.execution.privilege.enable.drs.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_DSS_CHECK = "saas.task.scheduled.execution.privilege.enable.dss.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_MTT_CHECK = "saas.task.scheduled.execution.privilege.enable.mtt.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_PCS_CHECK = "saas.task.scheduled.execution.privilege.enable.pcs.check";
    private static final String SAAS_TASK_SCHEDULED_EXECUTION_PRIVILEGE_ENABLE_WORKFLOW_CHECK = "saas.task.scheduled.execution.privilege.enable.workflow.check";
    
    private static final String SAAS_TASK_ICS_UI_EXECUTION_PRIVILEGE_ENABLE_AVS_CHECK = "saas.task.ics.ui.execution.privilege.enable.avs.check";
    private static final String SAAS_TASK_ICS_UI_EXECUTION_PRIVILEGE_ENABLE_DMASK_CHECK = "saas.task.ics.ui.execution.privilege.enable.dmask.check";
	
	/**
	 * These keys are public so other classes can look them up by name; the keys below are private
	 * to this class.
	 */
	public static final String NFS_CLIENT_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "nfsclient.circuitBreakerRequestVolumeThreshold";
	
	public static final String NFS_CLIENT_CORE_POOL_SIZE = "nfsclient.corePoolSize";
	
	public static final String NFS_CLIENT_MAXIMUM_POOL_SIZE = "nfsclient.maximumPoolSize";
	
	public static final String NFS_CLIENT_MAX_QUEUE_SIZE = "nfsclient.maxQueueSize";

	private static final String ENABLE_REH_FOR_MTT = "enable.reh.for.mtt";

	private static final String DISABLE_CACHE_LOOKUP_OPTIMIZATION = "disable.cache.lookup.optimization";

	private static final String DISABLE_MULTI_TARGET_OPTIMIZATION = "disable.multi.target.optimization";

	private static final String DISABLE_UPDATE_DEPLOYED_VERSION_ON_IMPORT = "temp_r33.disable.update.template.deployed.version.on.import";

	private static final String SUPPORT_CCI_PARSER_TARGET_FIELD_EDIT = "temp_r32.support.cci.parser.target.field.edit";

	private static final String ALLOW_CCI_METADATA_EDIT = "allow.cci.metadata.edit";
	private static final String ALLOW_CDIE_METADATA_EDIT = "allow.cdie.metadata.edit";

	private static final String SERVICE_TOKEN_CONNECT_TIMEOUT_PROP_NAME = "service.token.properties.connection.timeout";
	private static final String SERVICE_TOKEN_CONNECT_REQUEST_TIMEOUT_PROP_NAME = "service.token.properties.connection.request.timeout";
	private static final String SERVICE_TOKEN_SOCKET_TIMEOUT_PROP_NAME = "service.token.properties.socket.timeout";
	private static final String SERVICE_TOKEN_MAX_CONNECTION_TOTAL_PROP_NAME = "service.token.properties.max.connection.total";
	private static final String SERVICE_TOKEN_MAX_CONNECTION_PER_ROUTE_PROP_NAME = "service.token.properties.max.connection.per.route";

	private static final String ENABLE_LEGACY_SFDC_CONNMETADATA_ATTRIBUTES = "enable.legacy.sfdc.connmetadata.attributes";
	private static final String LEGACY_SFDC_CONNMETADATA_ATTRIBUTES = "legacy.sfdc.connmetadata.attributes";

	private static final String SAAS_JOB_RECOVERY_ENABLE = "saas.job.recovery.enable";

	private static final String ZK_SESSION_TIMEOUT_MILLIS_PROP_NAME = "zookeeper.session.timeout.millis";

	private static final String SAAS_ZK_MAX_RECONNECT_PROP_NAME = "saas.zookeeper.max.reconnect";

	private static final String SAAS_ZK_WAIT_BETWEEN_RECONNECT_MILLIS_PROP_NAME = "saas.zookeeper.wait.between.reconnect.millis";

	private static final String SAAS_ZK_MASTER_ELECTION_ROOT_PROP_NAME = "saas.zk.master.election.root";

	private static final String SAAS_JOB_SUBMIT_RECOVERY_ENABLE = "saas.job.submit.recovery.enable";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_LATEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.submit.recovery.latest.entry.threshold.mins";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_EARLIEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.submit.recovery.earliest.entry.threshold.mins";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_LOOP_WAIT_MILLIS_PROP_NAME = "saas.job.submit.recovery.loop.wait.millis";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_THREAD_POOL_SIZE_NAME = "saas.job.submit.recovery.thread.pool.size";

	private static final String SAAS_JOB_DISPATCH_RECOVERY_ENABLE = "saas.job.dispatch.recovery.enable";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_LATEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.dispatch.recovery.latest.entry.threshold.mins";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_EARLIEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.dispatch.recovery.earliest.entry.threshold.mins";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_LOOP_WAIT_MILLIS_PROP_NAME = "saas.job.dispatch.recovery.loop.wait.millis";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_THREAD_POOL_SIZE_NAME = "saas.job.dispatch.recovery.thread.pool.size";
    
	private static final String MTASK_DEPLOYMENT_QUEUE_DISABLED = "mtask.deployment.queue.disabled";
	private static final String MTASK_DEPLOYMENT_QUEUE_CAPACITY = "mtask.deployment.queue.capacity";

	private static final String MTASK_DEPLOYMENT_WORKER_POOL_SIZE = "mtask.deployment.worker.pool.size";

	private static final String MTASK_DEPLOYMENT_QUEUE_POLLING_INTERVAL = "mtask.deployment.queue.polling.interval";

	private static final String MTASK_DEPLOYMENT_QUEUE_POLLING_INIT_INTERVAL = "mtask.deployment.queue.polling.init.interval";

	private static final String MTASK_DEPLOYMENT_PROCESSING_BATCH_SIZE = "mtask.deployment.processing.batch.size";

	private static final String MTASK_DEPLOYMENT_STALE_CHECK_INTERVAL = "mtask.deployment.stale.check.interval"; 

	private static final String MTASK_DEPLOYMENT_QUEUE_RETRY_ATTEMPT_INTERVAL = "mtask.deployment.queue.retry.attempt.interval"; 

	// CDI agent binary version to use for on prem deployment
    private static final String CDI_AGENT_VERSION = "saas.cdi.agent.version";

    private static final String CCI_AGENT_VERSION = "saas.cci.agent.version";
    
    // Current IS Release Label
    private static final String CURRENT_RELEASE_LABEL = "current.release.label";
    
    private static final String TEMPLATEBUILDER_EXECUTOR_THREADPOOL_MAXSIZE = "templateBuilder.executor.threadpool.maxsize";

    private static final String CREDS_STORE_UNSUPPORTED_AGENT_TYPES = "creds.store.unsupported.agent.types";

    private static final String CCITYPESYSTEMCACHEDURATIONMINUTES = "ccitypesystem.cache.duration.minutes";

    private static final String CCIYPESYSTEMMAXCACHESIZE = "ccitypesystem.max.cachesize";

    private static final String AGENT_METRICS_RETENTION_PERIOD = "agent.metrics.retention.period";

    private static final String USE_LICENSE_SELECTIONS_FOR_AGENT = "use.license.selections.for.agent";

    private static final String SELECTION_CACHE_DURATION_MINUTES = "selection.cache.duration.minutes";

    private static final String SELECTION_SHOW_PRODUCTS_BY_DISTINGUISHING_DEPENDENCIES = "selection.show.products.by.distinguishing.dependencies";

    private static final String SAAS_ORG_ID_BATCH_SIZE = "saas.org.id.batch.size";

	/**
	 * This reads through INSTANCE, which starts as null, so it throws NullPointerException if
	 * called before INSTANCE has been assigned.
	 */
	public static Properties getRollingUpgradeProperties() {
		return INSTANCE.rollingUpgradeProperties;
	}
	
	/**
	 * logger.
	 *
     * All public accessors are static and read the single INSTANCE. Every caller in the process
     * therefore sees the same values.
	 */
	private static final Logger LOG = Logger.getLogger(SaasProperties.class);


	//Identity Service 
	private boolean maMigrationRedirectionCheck = false;
	
	/**
	 * Every service URL below defaults to a local address; each must be set before talking to a
	 * real deployment.
	 */
	private String idsUrl = "http://localhost:8080/identity-service";
	
	private String tokenBlacklistFileUrl;
	
	private String idsMaUrl = "http://localhost:8080/ma";
	
	private String cloudUIUrl = "http://localhost:8080/cloudUI";
	
	private String diUIUrl = "http://localhost:8080/diUI";
	
	private String shellUIUrl = "http://localhost:8080/shell";
	
	private String frsUrl = "http://localhost:8080/frs/v1";
	
	/**
	 * The value is in seconds: 86400 s = 24 h.
	 *
     * 86400 seconds is 24 hours.
	 */
	private int frsDocDefaultExpiresByOffsetInSec = 86400;
	
	private String contentRepoUrl = "http://localhost:8080/content-repo";
	
	/**
	 * Defaults to the same address as idsUrl, but it is a separate field, so the two can be set
	 * apart.
	 *
     * Same default as idsUrl, but set independently through ns.url.
	 */
	private String nsUrl = "http://localhost:8080/identity-service";
	
	private String licsUrl = "http://localhost:8080/license-service";
	
	private String callbackUrl = "http://localhost:8080/callback-service";
	
	private String newValidatorServiceUrl = "http://localhost:8080/validator-service";

	private String daValidatorServiceUrl = "http://localhost:8080/da-validator-service";
	
	private String auditlogUrl = "http://localhost:8080/auditlog-service";

	private String autoscalerUrl = "http://localhost:8080/autoscaler-service/internal/api/v1";

	private String bundleSvcUrl = "http://localhost:8080/bundle-service/internal/api/v1";

	private String apiCollectionSvcUrl = "http://localhost:8080/apicollection/internal/api/v1";

	private String structureDiscoverySvcUrl = "http://localhost:8080/structurediscovery-service/internal/api/v1";

	private String jlsUrl = "http://localhost:8080/jls-di";
	
	private String pkgrUrl = "http://localhost:8080/pkgr";
	
	/**
	 * Starts equal to pkgrUrl but is kept separately, so static content can be pointed elsewhere.
	 */
	private String pkgrStaticUrl = "http://localhost:8080/pkgr";

	private String mftUrl = "http://localhost:8080/mftsaas/internal/api/v1";
	
	private String pkgMgrUrl = "http://localhost:8080/package-manager/podlink/api/v1";

	private String hierarchyserviceUrl = "http://localhost:8080/hierarchyservice";
	
	private String translationserviceUrl = "http://localhost:8080/mapping-translation/internal/api/v1";
	
	/**
	 * The internal and external defaults are identical; nothing here keeps them in step once one
	 * is changed.
	 */
	private String discaleInternalUrl = "http://localhost:8080";
	
	private String discaleExternalUrl = "http://localhost:8080";
	
	/**
     * Holds a context path beginning with "/", not a full URL.
	 */
	private String disnextContextUrl = "/disnext/v1";
	
	/**
     * Holds a context path beginning with "/", not a full URL.
	 */
	private  String ldtmSvcContextInternalUrl = "/ldtmservice/internal/api/v1";
	
	private String disScaleExternalPodUrl = "http://localhost:8080";
	
	private String atScaleTuningServiceInternalURL = "https://pod.example:444/mock-service/autotuner/api/v1";
	
	private String atScaleTuningServiceExternalURL = "https://pod.example:444/mock-service/autotuner/api/v1";

	//External CCS
	private String ccsserviceUrl = "http://localhost:8080/ccs"; 
	
	private String clusterConfigserviceUrl = "http://localhost:8080/clustermanager/internal/api/v1";
	
	private String clusterConfigserviceExternalUrl = "http://localhost:8080/clustermanager/api/v1";
    
	private String preferenceServiceUrl = "http://localhost:8080/preference-service";
	
	/**
     * Kept as a string and read through the string overload, so the configured text is stored as
     * given.
	 */
	private String disableLocalFuturaFont = "true";
	
	private String kafkaBootstrapServers = "PLAINTEXT://localhost:9092";

	/**
     * Null until updateProperties builds it from props.
	 */
	private Properties loggingClientProperties = null;

	private boolean useLicenseService = true;

	private boolean useNewValidatorService = false;

	private boolean mockPackageManagerService = false;
	
	private boolean usePMSDependencyCache = true;
	
	/**
	 * Final and fixed at "v19"; no instance can change it. The same applies to the other final
	 * fields in this class.
	 */
	private final String appVersion = "v19";
		
	/**
	 * Locale.US.toLanguageTag() gives "en-US" with a hyphen, while supportedLocales below uses
	 * underscores such as "en_US". Comparing the two as plain strings will not match.
	 *
     * Locale.US as a language tag is "en-US", with a hyphen. supportedLocales uses underscore
     * forms such as "en_US".
	 */
	private String defaultLocale = Locale.US.toLanguageTag();
		
	/**
     * Null until updateProperties derives it from supportedLocales.
	 */
	private Set<Locale> supportedLocalesSet = null;		
  	
	/**
	 * These arrays start empty rather than null, so looping over them before they are set simply
	 * does nothing.
	 *
     * Empty until updateProperties derives it from whiteListUrls.
	 */
	private String[] whiteListUrlsArr = new String[0];
    
    private String[] trialUserConnectorsArr = new String[0];
	
	private String[] trialUserPackagesArr = new String[0];
	
	/**
	 * Mixes language-only entries ("en") with language_country entries ("en_US"), so both forms
	 * must be handled wherever this list is read.
	 *
     * Comma-separated. Turned into supportedLocalesSet at the end of updateProperties.
	 */
	private String supportedLocales = "en,en_US,tr,tr_TR,ja,ja_JP";
		
	private String whiteListUrls = "";
	
	// Channel 	
	private String channelUrl = "http://localhost:16006/channel/tunnel/1.0:saas-channel";

	// Saas
	private String saasUrl = "http://localhost:16006/saas";

	private String saasInternalUrl = "http://localhost:16006/saas";
		
	private String schedulerUrl = "http://localhost:16006/scheduler/service";

	// Task Flow Validator Url
	private String validatorUrl = "http://localhost:16008/validator/services/ValidatorService";
	
	private String acInternalUrl = "http://localhost:16006/ac";
	
	private String maUrl = "http://localhost:16006/ma";
	
	private String macUrl = "http://localhost:16006/mac";
	
	private String cciUrl = "http://localhost:9991/cci";
	
	private String kmsUrl = "http://localhost:8080/kms-service/internal";

	private String sdPodBaseUrl = "http://localhost:16006";
	
	private String sdEmbeddedServicesCtxNames = "/structurediscovery-service";
	
	private String sdEmbeddedValidationPath = "/atlweb/api/v3.0/validateWidget";

	//	 Mailing Config
	private boolean passwordEncrypt = false;
	/**
	 * Mail credentials start as null, so authentication only applies once both values are set.
	 */
	private String mailHost = "mailhost.example";
	private int mailPort = 25;
	/**
     * Null by default, and reset to null on each call when saas.mail.smtp.user is absent.
	 */
	private String mailAuthUser = null;
	private String mailAuthPwd = null;
	private String mailFrom = "admin@company.example";
	private String dwEnglishMailingDL = "datawizard@company.example";
	private String dwJapaneseMailingDL = "cloud-jp@company.example";
	
	private String registerUrl = "";

	
	//Dun and Bradstreet
	private String dnbFtpHost = "localhost";
	private int dnbFtpPort = 21;
	/**
	 * FTP and mail credentials for this feed also start as null.
	 */
	private String dnbFtpUser = null;
	private String dnbFtpPassword = null;
	private boolean dnbFtpSecure = false;

	private String dnbMailHost = "mailhost.example";
	private int dnbMailPort = 143;
	private String dnbMailUser = null;
	private String dnbMailPassword = null;
	private String dnbMailProvider = "imap";
	private int dnbMailPollInterval = 60;
	
	private String dnbFileExtNewBatch = ".cma";
	/**
	 * Refresh and import batches share the ".ref" extension by default, so the extension alone
	 * does not tell them apart.
	 */
	private String dnbFileExtRefreshBatch = ".ref";
	private String dnbFileExtImportBatch = ".ref";
	
	// HTTP Proxy Config
	private String proxyUrl = "";
	
	
	// Location Config
	private String saasAppDir = "${catalina.base}/iod/saas/";
	/**
	 * The "${catalina.base}" text is literal in every directory default here. Java does not expand
	 * it, so it has to be resolved before any of these paths is used on disk.
	 */
	private String saasDir = "${catalina.base}/iod/saas_dir";
	private String i18nDir = "${catalina.base}/iod/i18n_dir";
	private String saasTxPluginsDir = "${catalina.base}/iod/saas_tx_plugins";
	private String mapgenDir = "${catalina.base}/iod/mapgen_dir";
	
	// PCS Config 
	private boolean pcsSystemAgent = false;
	private int pcsTaskTotalSourcePartitions = 20;
	private int pcsTaskTotalTargetPartitions = 20;
	private boolean pcsTaskReorderGroups = true;
	private String pcsXmlDir = "${catalina.base}/iod/pcs_xml_dir";
	private String errorLogsDir = "${catalina.base}/iod/saas_dir/logs";
	private String agentInstallersDir = "${catalina.base}/iod/saas/download";
	private String agentPackagesTempDir = "${catalina.base}/iod/agent-packages-temp-dir";
	private String agentPackageSwagger = "RESTSwaggerGenerator";
	private String orgMigTempDir = "${catalina.base}/iod/org_mig_dir";
	private String orgMigSfOrgDup = "000000";
	private int orgMigMemBuf = 2048000;
	/**
	 * This default is computed by a static call once for each new instance, while its fields are
	 * being initialized, not read lazily later.
	 */
	private String agentPackagesNoLicenseRequiredCSVList = AgentPropertiesConstants.defaultNoLicensePackagesForSaasProperties();

	// Agent application periods
	private int agentPingTimeout = 60000;
	private int agentAppActiveTimeCheck = 30;

	// Application heartbeats period limits
	private int appNoHeartbeatDays = 14;
	private int appHeartbeatDeleteBatch = 50;

	// Organizations expired limits
	private int orgDeleteObjectBatch = 100;
	
	//Data Quality 
	private String ruleserviceUrl = "https://dq.pod.example";
	private String merctopcUrl = "https://dq.pod.example";
	
	//Platform agent log delete
	private int agentLogDeleteBatch = 1000;
	private int agentLogDeleteLimit = 10;
	
	// CDI Specific
	private String configDir = "${catalina.base}/iod/config_dir";
	private String custAppsDir = "${catalina.base}/iod/customapps_dir";
	/**
	 * Unlike its neighbours this field is static, so one value is shared by every instance rather
	 * than held per object.
	 *
     * Static rather than an instance field, so its value is available before any instance is
     * loaded and is shared across instances.
	 */
	private static String diDataPreviewConnectionName = "DI Data Preview";
	private int outboundMsgUrlVersion = 1;
	private int taskPool = 250;
	private int mapgenPool = 25;
	private int deleteSessionDataPool = 10;
	private int deleteSessionDataQueueSize = 600;
	private String systemOrgId = "0";
	private String systemOrgPassword = "<system-org-password>";
	private boolean useCurl = false;
	private String dtmBufferBlockSize = "Auto";
	private String dtmBufferPoolSize = "Auto";
	
	private int repFullCommitInterval = 5000;
	private int repCdcCommitInterval = 999999999;
	
	private boolean mapgenVerboseLog = false;
	private int mapgenNumLogs = 10;
	
	private boolean sfdcLookupUseJoiner = false;
	private boolean optimizeSourceFields = true;	

	
	//DB setting
	private String jdbcDriverClass = "com.mysql.jdbc.Driver";
	
	private String repoAppDbUrl = "jdbc:mysql://127.0.0.1:3306/iod";
	private String repoAppDbUsername = "iod";
	private String repoAppDbPassword = "iod";
	
	private String repoLogDbUrl = "jdbc:mysql://127.0.0.1:3306/log";
	private String repoLogDbUsername = "log";
	private String repoLogDbPassword = "log";

	private String repoServerlessDbUrl = "jdbc:mysql://127.0.0.1:3306/iodServerless";
	private String repoServerlessDbUsername = "iodServerless";
	private String repoServerlessDbPassword = "iodServerless";

	private String repoAcDbUrl = "jdbc:mysql://127.0.0.1:3306/ac";
	private String repoAcDbUsername = "ac";
	private String repoAcDbPassword = "ac";
	
	// Connection Pool config
	private int c3p0InitialPoolSize = 1;
    /**
     * Starting at 1 with an acquire increment of 3, a pool reaches 4 after one step and 5 after
     * the next, never going past its maximum of 5.
     */
    private int c3p0MinPoolSize = 1; 
    private int c3p0MaxPoolSizeApp = 5; 
    private int c3p0MaxPoolSizeLog = 5; 
    private int c3p0MaxPoolSizeServerless = 5; 
    private int c3p0MaxPoolSizeDq = 5; 
    private int c3p0MaxPoolSizeAc = 5; 
    private int c3p0MaxPoolSizeAcApp = 5;                             
    private int c3p0MaxPoolSizeAcLog = 5; 
    private int c3p0MaxPoolSizeAcServerless = 5; 
    private int c3p0MaxPoolSizeAcDq = 5; 
    private int c3p0MaxPoolSizeAppIdGen = 5; 
    private int c3p0MaxPoolSizeLogIdGen = 5; 
    private int c3p0MaxPoolSizeServerlessIdGen = 5; 
    private int c3p0MaxPoolSizeDqIdGen = 5; 
    private int c3p0MaxPoolSizeAcAppIdGen = 5;                             
    private int c3p0MaxPoolSizeAcLogIdGen = 5; 
    private int c3p0MaxPoolSizeAcServerlessIdGen = 5; 
    private int c3p0MaxPoolSizeAcDqIdGen = 5; 
    private int c3p0AcquireRetryAttmpts = 10; 
    private int c3p0AcquireIncrement = 3; 
    /**
     * c3p0 reads these three in seconds, so idle test 3600 s (1 h), max idle 10800 s (3 h) and max
     * age 14400 s (4 h) keep test < idle < age. Changing one can break that order.
     */
    private int c3p0IdleConnTestPeriod = 3600; 
    private int c3p0MaxIdleTime = 10800; 
    private int c3p0MaxConnAge = 14400; 
    private String c3p0AutomaticTestTable = "IOD_C3P0_TEST_TABLE"; 
    private boolean c3p0TestConnOnCheckin = false;
    private int c3p0UnretConnTimeout = 300; 
    private boolean c3p0DebugUnretConn = true;

    //hibernate settings
    private String hibernateDialect = "org.hibernate.dialect.MySQL5Dialect";
    private boolean hibernateShowSql = false;
    private boolean hibernateUseOuterJoin = false;
    private String hibernateHbm2ddlAuto = "validate";
    private boolean hibernateGenStats = false;
    private boolean hibernateUseCache2nd = false;
    private boolean hibernateScrollableResults = true;

	//Zuora & Services
	private String zuoraEndpointUrl = "https://www.zuora.com/apps/services/a/30.0";
	/**
	 * Zuora credentials start as null, like the other credential fields in this class.
	 */
	private String zuoraAdminUsername = null;
	private String zuoraAdminPassword = null;

	//Zuora Connection 'Pool'
	private int zuoraPoolMinIdle = 1;
	/**
	 * The defaults keep minIdle 1 <= maxIdle 8 <= maxActive 16. Keep that order when changing any
	 * of the three.
	 */
	private int zuoraPoolMaxIdle = 8;
	private int zuoraPoolMaxActive = 16;
	private long zuoraPoolSessionMaxAge = 0;
	
	//AVS specific to define trial account no.of Post code transaction
	private int avsTrialPostalTransactions = 10;
	
	//Trepo file record time to expire
	private int trepoFileRecordExpire = 604800;

	// SFDC REST version
	private final int sfdcVersion = 31;
	
	/**
	 * These service URLs have no default and stay null until set.
	 */
	private String drsServiceUrl = null;
	private String dqaServiceUrl = null;
	private String dssServiceUrl = null;
	private String dmaskServiceUrl = null;
	private String pcsServiceUrl = null;
	private String avsServiceUrl = null;
	private String mttServiceUrl = null;
	private String tflowServiceUrl = null;
	private String dnbServiceUrl = null;
	private String retireServiceUrl = null;
	private String purgeServiceUrl = null;
	private String reportServiceUrl = null;
	private String metricsCallBackUrl = null;
	
	private String spiUrl = "https://spi.example/activevos";
	
	private String agentMgrUrl = null;
	
	private String serverlessAgentImage = null;
	
	private int httpClientTimeout = 600000;
	private int httpBackOffPeriod = 5000;
	private int httpRetryAttempts = 5;
	
	private final String netSuiteUrl  = "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";
	
	private int sysDefCfgCacheRefreshPeriod = 60;
	
	private boolean enableFeatureSysAgentPkgMgmt = true ;
	
	/**
	 * Field initializers run top to bottom, and agentProxyHttpReadTimeout copies this value
	 * (300000) when the object is built. Moving that declaration above this one would make it read
	 * 0, and later changes to tunnelTimeout do not carry over to it.
	 */
	private int tunnelTimeout = 300000 ;
	
	private String defaultFileStorage = "FILE";
	
	/**
	 * 131072 = 2^17, which is 128 KiB when counted in bytes.
	 */
	private int blobFileStorageChunkSize = 131072;
	private String blobFileStorageChunkPolicy = "fixed";

	private int blackoutWindowConnectionTimeout = 300000;

	private int blackoutWindowSocketTimeout = 300000;
	
	private int logFetchConnectionTimeout = 600000;
	
	/**
	 * Twice the log-fetch connection timeout (1200000 vs 600000), allowing reads to take longer
	 * than connecting.
	 */
	private int logFetchSocketTimeout = 1200000;
	
	private int cciHttpBackOffPeriod = 5000;
	
	private int cciHttpRetryAttempts = 3;

	private String cloudUIDevCookieDomain = "";
	
	private boolean taskAlreadyRunningCheckInactiveAgent = false;
	
	private boolean repoDssUseJsonModel = true;
	
	/**
	 * A thread count stored as a long; narrow it before passing it anywhere that expects an int.
	 */
	private long schedulerQuartzNoOfThreads = 10; 
	
	/**
	 * The value is in milliseconds: 60000 ms = 1 minute.
	 */
	private long schedulerQuartzMisfireThresholdInMillis = 60000;
	
	private String dwS3StorageBucket = null;
	
	private String dwS3StorageAccessKeyId = null;
	
	private String dwS3StorageAccessKeySecret = null;

	private boolean allowIcsPings = true;
	
	private String mySupportSiteUrl = null;
	
	private boolean downloadPlatformAgent = false;

	/**
	 * Connect timeout is much shorter than the read timeout, which defaults to 300000 (see
	 * tunnelTimeout).
	 */
	private int agentProxyHttpConnectTimeout = 5000;

	// defaults to the tunnel timeout declared above
	private int agentProxyHttpReadTimeout = tunnelTimeout;

	private int agentProxyHttpMaxConnections = 1024;
    
    /**
     * Holds the same eight codes, in the same order, as apiRegistrationCodesArr. The two fields
     * are independent, so changing one does not update the other.
     */
    private String apiRegistrationCodes =
        "ICS_API,DNB360_MSD,DNB360_SAPCRM,DNB360_OSC,DNB360_OCOD,MPLACE_REG,AD_WS_V5,DIGITAL_RIVER";
    
    /**
     * Array form of apiRegistrationCodes; it must be edited together with that string.
     */
    private String[] apiRegistrationCodesArr = new String[] {
        "ICS_API", 
        "DNB360_MSD", 
        "DNB360_SAPCRM", 
        "DNB360_OSC", 
        "DNB360_OCOD", 
        "MPLACE_REG",
        "AD_WS_V5",
        "DIGITAL_RIVER"};

    /**
     * The ${catalina.base} placeholder is stored here as literal text, not a resolved path.
     */
    private String saasMqBrokerStorePath = "${catalina.base}/jmsdata";

    private String saasMqBrokerPort = "61616";

    /**
     * The port in this URL matches saasMqBrokerPort but is not derived from it; changing the port
     * alone leaves the URL pointing at 61616.
     */
    private String saasMqBrokerUrl = "tcp://localhost:61616";

    private String saasMqBrokerUser = "broker";

    private String saasMqBrokerPassword = "BROKER_PASSWORD_PLACEHOLDER";

    private String marketReviewTeamEmails = null;

    private String dtemplateStorageType = "SAAS";

    private String contentStorageTypeDTemplate = "BLOB";

    private String contentStorageTypeImage = "BLOB";

    private String contentStorageTypeMavTemplate = "BLOB";

    private String contentStorageTypeDataPreview = "BLOB";

    private String contentStorageTypeAgentFileUpload = "BLOB";

    private String designerWebAppContext = "/da";
    
    private boolean mrsDisabled = true;
    
    private String mrsRepoName = "ICS";
    
    private String mrsHost = "localhost";
    
    private int mrsPort = 9000;

    private String marketPlaceCloudMallUrl =
        "https://marketplace.example/community/marketplace/cloud_mall";

    private String brandToken = "icsdefault";

    private boolean datagridAclFilterTmpTableEnabled = true;

    private String zookeeperConnectionString = "zookeeperSingle:2181";

    private String zookeeperBasePath = "/";

    private String defaultTimeZone = "America/Los_Angeles";

    private String defaultCountry = "US";

    private String sfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/31.0";
    
    private String newSfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/34.0";
    
    /**
     * Text form of the effective date for newSfdcServiceUrl; it is parsed separately from
     * newSfdcServiceUrlEffectTime.
     */
    private String defaultNewSfdcServiceUrlEffectDate = "2016-02-20";
    
    /**
     * Null until assigned; only the string default date above is set at construction.
     */
    private Date newSfdcServiceUrlEffectTime;

    /**
     * These initial values hold whenever nothing assigns the fields, as does the true initial
     * value of useDoubleQuoteForLookup.
     */
    private boolean ffSupportsMultiCharDelimiter = true;

    private String systemConnectorList = "";

    private boolean systemCanGeneratePluginId = false;
    
    private String systemConnectorDownloadPlatform = "win64";

    private String agentGroupNameDQ = "DQAJobsRuntime";

    private String agentGroupNameDNB = "DNBJobsRuntime";

    private String agentGroupNameCloud = "Informatica Cloud Hosted Agent";

    private String agentGroupNameDW = "DATAWIZARD";

    private String appNameDW = "datawizard";

    private String logS3StorageRegion = null;

    private String logS3StorageBucket = null;

    private String logS3StorageAccessKeyId = null;

    private String logS3StorageAccessKeySecret = null;

    private boolean disableS3Log = false;

    private String logAzureStorageConnectionString = null;

    private String logAzureStorageBlobContainer = "logs";

    private String gcpServiceURL = "";

    private String deployment = null;

    /**
     * 30000 ms is 30 seconds.
     */
    private int nfsClientExecutionTimeoutInMilliseconds = 30000;

    /**
     * After the circuit opens, the breaker waits 4 seconds before letting a trial request through.
     */
    private int nfsClientCircuitBreakerSleepWindowInMilliseconds = 4000;

    private int nfsClientCircuitBreakerRequestVolumeThreshold = 3;

    private int nfsClientCorePoolSize = 10;

    /**
     * The maximum pool size is kept at or above the core size of 10.
     */
    private int nfsClientMaximumPoolSize = 15;

    private int nfsClientMaxQueueSize = 100;

    private boolean httpDisableConnState = true;

    /**
     * 300000 ms is 5 minutes.
     */
    private int httpKeepAliveTimeout = 300000;

    /**
     * 360 minutes is 6 hours.
     */
    private int CCITypeSystemCacheDurationMinutes = 360;

    private int CCITypeSystemMaxCacheSize = 400;

    private int agentMetricsRetentionPeriod = 14;

    /**
     * The initializer sets the value a new instance starts with: true here, while the two Kafka
     * cleanup flags below start false.
     */
    private boolean useLicenseSelectionsForAgent = true;

    private long selectionCacheDurationMinutes = 5L;

    private boolean selectionShowProductsByDistinguishingDependencies = true;

    private int saasOrgIdBatchSize = 0;

    /**
     * Defaults to false, so dev mode stays off unless it is set explicitly.
     */
    private boolean isServerlessDevMode = false;

    private String serverlessDevAgentId = "";

    /**
     * Reads through INSTANCE, which starts null, so calling this before INSTANCE is assigned
     * throws NullPointerException.
     */
    public static int getCCITypeSystemCacheDurationMinutes() {
        return INSTANCE.CCITypeSystemCacheDurationMinutes;
    }

    /**
     * Same precondition as the getter above: INSTANCE must already be assigned.
     */
    public static int getCCIypeSystemMaxCacheSize() {
        return INSTANCE.CCITypeSystemMaxCacheSize;
    }

    /**
     * Each constant carries its lower-case name, the config key for its log blob container, a
     * default container and an agent package name. An empty string means that value is not set for
     * this type: AWS has no default container, and AZURE has no config key.
     */
    public enum DEPLOYMENT_TYPE {
        AWS("aws", "log.s3Storage.bucket", "", "CloudAgentAWS"),
        AZURE("azure", "", "logs", "CloudAgentAzure"),
		GCP("gcp", "log.gcpStorage.blob.container", "logs", "CloudAgentGCP");

        private final String name;
        private final String blobContainerConfig;
        private final String defaultBlobContainer;
        private final String agentPackageName;
        
        /**
         * Holder class so the set is built only when getCloudAgentPackages is first called, after
         * every enum constant exists. Each new DEPLOYMENT_TYPE constant must also be added here,
         * or its package name is missing from the set.
         */
        private static class CloudAgentPackages {
        	private static final Set<String> packages;
        	static {
        		Set<String> tmp = new HashSet<>();
        		tmp.add(DEPLOYMENT_TYPE.AWS.agentPackageName);
        		tmp.add(DEPLOYMENT_TYPE.AZURE.agentPackageName);
        		tmp.add(DEPLOYMENT_TYPE.GCP.agentPackageName);
        		// Callers get a read-only view, so add or remove on the returned set throws
        		// UnsupportedOperationException.
        		packages = Collections.unmodifiableSet(tmp);
        	}
        }

        DEPLOYMENT_TYPE(final String name, final String blobContainerConfig, final String defaultBlobContainer,
                final String agentPackageName) {
            this.name = name;
            this.blobContainerConfig = blobContainerConfig;
            this.defaultBlobContainer = defaultBlobContainer;
            this.agentPackageName = agentPackageName;
        }

        public String getName() {
            return this.name;
        }
        public String getBlobContainerConfig() {
            return blobContainerConfig;
        }
        public String getDefaultBlobContainer() {
            return defaultBlobContainer;
        }
        public String getAgentPackageName() {
            return agentPackageName;
        }
        public static Set<String> getCloudAgentPackages() {
        	return CloudAgentPackages.packages;
        }
        /**
         * Lists all four fields of the constant, for logging.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("name = ").append(name)
                    .append(", blobContainerConfig = ").append(getBlobContainerConfig())
                    .append(", defaultBlobContainer = ").append(getDefaultBlobContainer())
                    .append(", agentPackageName = ").append(getAgentPackageName())
                    .toString();
        }
    }

    /**
     * Always returns a package name, because getDeploymentType falls back to AWS rather than
     * returning null.
     */
    public static String getAgentPackageName(String deployment) {
        DEPLOYMENT_TYPE deploymentType = getDeploymentType(deployment);
        return deploymentType.getAgentPackageName();
    }
    
    public static String getAgentPackageName() {
        return getAgentPackageName(getDeployment());
    }
    
    public static DEPLOYMENT_TYPE getDefaultDeploymentType() {
    	return DEPLOYMENT_TYPE.AWS;
    }

    /**
     * Never throws for bad input. A null or empty name yields the default (AWS). Matching ignores
     * case, so "azure" yields AZURE. An unknown name makes valueOf throw, which is logged and also
     * yields AWS. A caller therefore cannot tell a typo from an explicit AWS.
     */
    public static DEPLOYMENT_TYPE getDeploymentType(String deployment) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("deployment type = " + deployment);
        }
        try {
        	// Checked before toUpperCase so that null never reaches the dereference; empty is
        	// treated the same as null.
        	if (StringUtils.isNotEmpty(deployment)) {        
	            return DEPLOYMENT_TYPE.valueOf(deployment.toUpperCase());
        	}
        	else {
        		return getDefaultDeploymentType();
        	}
        } catch (Exception e) {
            LOG.error("incorrect deployment type passed. returning AWS as the default package");
            return getDefaultDeploymentType();
        }
    }
    
    private String discoveryIQUrl =
        "http://discovery.example/gcsm/prodsso/login?org_id={0}&user_id={1}&token={2}&pod_url={3}";

    private String agentMetricsPackagesName = "InfaAgentMetrics";
    
    /**
     * Should metrics package be checked before upgrading agent.
     */
    private boolean checkMetricsBeforeUpgrade = true;
    
    // Agent Configuration properties
    /**
     * Should update configuration file update timestamp before
     * uploading configuration to Remote Agent Configuration
     *
     * Return value 0: Do not update - For normal operation Return value 1: Update -
     * For regression testing
     */
    private int logConfigTimestampChange = 0;

    private String dataIntegrationAppVersion = AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION;
    
    //If we are waiting for the agent to acknowledge on a restart command and the agent goes offline then 
    // we kill the task
    private boolean killTaskflowOnAgentDisconnect = false;
    
    private long slowQueryTime = 2000;
    
    private boolean enableTxLicenseChecks = true;
    
    // Property to enable/disable runtime test connection
    private boolean testRuntimeConnection = false;
    
    /**
     * Null until assigned.
     */
    private ReloadingProperties reloadingProperties;
    
    private boolean showTaskStatusWarning = false;
    
    private boolean queryEndpointDetailsEnabled = false;
    
    private int purgeScriptThreadPoolCoreSize = 2;

    /**
     * The maximum pool size is kept at or above the core size of 2.
     */
    private int purgeScriptThreadPoolSize = 5;

    private int purgeScriptThreadPoolQueueSize = 50;
    
    private int activityLogBatchPurgeAttempts = 3;
    
    private long migImportNoThroughputTimeout = 900L;
    
    private int orgMigrationThreadPoolSize = 1;

    private int orgMigrationThreadPoolQueueSize = 10;

    private int orgMigrationBulkUpdateSize = 20;

    private int orgMigrationStatePurgeCutoffDays = 2;

    private String orgMigErrorOutputFilePath = null;

    private int orgMigAuditLogsBatchSize = 5000;

    private int orgMigLogsBatchSize = 500;

    private int orgMigFrsCacheSize = 500000;

    private int orgMigFrsExpiryMinutes = 10;

    private int orgMigIicsActivityLogsMaxCountExported = 1000;

    private int orgMigIicsAuditLogsMaxCountExported = 10000;

    private int orgMigrationBundleBatchSize = 1;

    private int orgMigrationBundleNumberOfRetries = 5;
    
    private int externalidJobcountQueryBatchsize = 1000;
    private int agentMetricsCollectorThreadPoolSize = 20;
    private int agentMetricsCollectorThreadPoolQueueSize = 4000;

    private boolean saasDisableUserRegistration = false;
    
    private boolean auditLogDisabled = false;
    
    /**
     * Collections.emptySet() cannot be modified, so adding to it throws
     * UnsupportedOperationException. The field must be replaced with a new set instead.
     */
    private Set<String> auditLogExcludedCategories = Collections.emptySet();

    private String auditLogCategoryOverwriteProperties = null;
    
    /**
     * Immutable empty default, like auditLogExcludedCategories: the set must be replaced, not
     * added to.
     */
    private Set<String> pkgrEnabledOrgIds = Collections.emptySet();
    
    private String agentChannelProtocol = "http";
    
    private int agentTokenExpirationPeriod = 1440;
    
    // Whether to skip paid organizations when running the license expiration service
    private boolean licenseExpirationSvcSkipPaidOrgs = true;
    
    private int agentcorePingCheckMultiplier = 5;

    private boolean enableDbAgentAuditLog = true;
    
    private String agentAuditFilterFile = "";
   
    private int agentExpirationGracePeriodDays = 2;
    
    // Controls whether double quotes (default) or single quotes are generated in backend XML
    private boolean useDoubleQuoteForLookup = true;

    // ICS executor service property for MTT, disabled by default.
    private boolean enableREHForMTT = false;
    
    private boolean disableCacheLookupOptimization = false;
    
    private boolean disableMultiTargetOptimization = false;
    
    // Disables updating the deployed version of a mapping after importing a mapping package
    private boolean disableUpdateDeployedVersionOnImport = false;
    
    private boolean supportCCIParserTargetFieldEdit = true;
    
    private boolean allowCCIMetadataEdit = true;
    
    private boolean allowCDIEMetadataEdit = false;

    // Dynamic Task Flow Related Properties
    private long saasChannelRetryBackoffTime = 5000;
    private int saasChannelRetryCount = 12;
    private long saasTaskHttpClientTimeout = 60000;

    // Dynamic Task Flow No Channel Related Properties
    private long saasNoChannelRetryBackoffTime = 5000;
    private int saasNoChannelRetryCount = 24;

    // Mock Connector Related Properties
    private static final String MOCK_CONNECTOR_GUID = "mock.connector.guid";
    /**
     * Property keys used to look up the mock connector values, not the values themselves.
     */
    private static final String ENABLE_MYSQL = "mysql.enable";
    private static final String CHANNEL_PORT_RANGE = "channel.port.range";
    private String mockConnectorGUID = "38bb4da4-077e-4e17-b88b-6ed3fea0a284";
    private boolean enableMySQLConnector = true;
    private boolean enableTimezoneFeature = true;
    /**
     * 30000 ms is 30 seconds.
     */
    private long gracefulShutdownWaitTime = 30000;
    private boolean mtaskDeploymentQueueDisabled = false;
    private int mtaskDeploymentQueuePollingInterval = 5;
    private int mtaskDeploymentQueuePollingInitInterval = 30;
    private int mtaskDeploymentQueueCapacity = 20;
    private int mtaskDeploymentWorkerPoolSize = 10;
    private int mtaskDeploymentProcessingBatchSize = 5;
    private int mtaskDeploymentStaleCheckInterval = 30;
    private int mtaskDeploymentRetryAttemptInterval = 10;
    private boolean gracefulShutdownCleanupMonitor = false;
    private int gracefulShutdownMonitorCleanupPagesize = 25;

    /**
     * Maps each CDC connector to its fixed GUID.
     *
     * The fixed GUIDs that isCDCConnectorByGuid recognises. Adding a constant here extends that
     * check with no other change.
     */
    private enum CDC_GUID {
        //CDC Oracle connector
        CDC_GUID_ORACLE_CTK("145cfeb8-b5f7-4c83-8892-205310219c6d");

        private final String guid;

        CDC_GUID(final String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
    

    // Scheduled execution privilege checks per service code
    private boolean saasTaskScheduledExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDmaskCheck =true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = true;

    // Privilege checks per service code while running a task from the ICS UI
    private boolean saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = true;

    // Split permission for scheduling and running ICS 
    private boolean saasTaskEnableScheduleExecutionPrivilegeCheck = true;
    private boolean saasTaskEnableIcsUIExecutionPrivilegeCheck = true;

    // Permission will be treated as enable if property is false, when ExecuteAs 
    // is empty or null
    private boolean saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = false;

    // Enable / disable permission checks for scheduled system tasks
    private boolean saasAcEnableScheduledSystemTasksPrivilegeChecking = true;

    // Enable checking of MTT task executed against invalid mapping based on 
    //  DTemplate existence
    private boolean saasTaskMttExecutionPrivilegeEnableMappingCheck = true;

    // Login-as HTTP connection and session cache config
    private int saasLoginAsConnectTimeoutMilliseconds = 10000;
    private int saasLoginAsSocketTimeoutMilliseconds = 30000;    
    private int saasLoginAsMaxConnSize = 100;	
    private int saasLoginAsConnectionPerRoute = 100;  
    private int saasLoginAsSessionIdCacheSize = 2000;  
    /**
     * 1680000 ms is 28 minutes.
     */
    private int saasLoginAsSessionIdCacheTimeoutMilliseconds = 1680000;

    // restTemplate HttpConn config
    private int restTemplateMaxConnSize = 2000; 
    private int restTemplateMaxConnPerRouteSize = 1000; 
    private int restTemplateHttpSocketTimeoutInMilliSec = 30000; 
    private int restTemplateHttpConnectTimeoutInMilliSec = 10000;   
    private int restTemplateHttpRequestConnectTimeoutInMilliSec = 30000; 

    // KMS HttpConn config
    private int kmsHttpMaxConnSize = 1000; 
    private int kmsHttpMaxConnPerRouteSize = 500; 
    /**
     * 300000 ms is 5 minutes, ten times the rest template socket timeout.
     */
    private int kmsHttpSocketTimeoutInMilliSec = 300000; 
    private int kmsHttpConnectTimeoutInMilliSec = 30000;   
    private int kmsHttpRequestConnectTimeoutInMilliSec = 30000; 

    // Channel to IDS HttpConn config
    private int channelToIdsHttpMaxConnSize = 120; 
    private int channelToIdsHttpMaxConnPerRouteSize = 60; 
    private int channelToIdsHttpSocketTimeoutInMilliSec = 30000; 
    private int channelToIdsHttpConnectionTimeoutInMilliSec = 30000; 
    private long channelToIdsHttpConnectionManagerTimeoutInMilliSec = 30000; 

    // Channel to Saas HttpConn config
    private int channelToSaasHttpMaxConnSize = 120;
    private int channelToSaasHttpMaxConnPerRouteSize = 60;
    private int channelToSaasHttpSocketTimeoutInMilliSec = 30000;
    private int channelToSaasHttpConnectionTimeoutInMilliSec = 30000;
    private long channelToSaasHttpConnectionManagerTimeoutInMilliSec = 30000; 
    
    private int maxOpenTunnels = 10000;


    // Serverless properties
    private int cloudAgentAutoScaleDtmMaxDtmProcesses = -1;
    private String serverlessInfaDmzAccountNumber;
    private String serverlessMaxComputeUnits  = "2";
    private String serverlessExecutionTimeout = "2880";
    private String serverlessLogScriptDir     = "/data2/home/cldagnt/serverless";
    
    // Serverless compute unit options for CDI
    private String serverlessCdiRunScuOptions = "1,2,4,16";
    /**
     * Starts empty. A LinkedHashSet keeps insertion order, so options parsed from "1,2,4,16" would
     * keep that order.
     */
    private Set<String> serverlessCDISCUOptions = new LinkedHashSet<>();
    /**
     * The default of 1 is the first value in serverlessCdiRunScuOptions.
     */
    private int serverlessCdiRunScuDefault    = 1;

    // Serverless compute unit options for CDI-E
    private String serverlessCdieRunScuOptions = "4,8,12,16,20,24,28,32,36,40";
    /**
     * Starts empty and keeps insertion order, like serverlessCDISCUOptions.
     */
    private Set<String> serverlessCDIESCUOptions = new LinkedHashSet<>();
    /**
     * The default of 4 is the first value in serverlessCdieRunScuOptions.
     */
    private int serverlessCdieRunScuDefault    = 4;
    private String serverlessAgentImageUpgradeApplicationTypes = "CDI,CDI-E";
    
    // Variable to enable the serverless CDI run option
    private String serverlessCdiExternalApplications = "";
    // Property to enable CDI-E(Enterprise Edition) for Serverless run option
    private String serverlessCdieExternalApplications = "";
    
    // Job pool throttling
    private int jobPoolThrottleLimit     = 10;  
    private int jobPoolThrottleTimeoutMs = 60000;    
    private boolean throttleParallelMapgenForSameTask   = false;
    
    //For autoscale
    private int cloudAgentAutoScaleMinimumNumberOfRunningAgents = 1;
    
    /**
     * Computed once, when the instance is created, from the default mapgenPool: 0.1 × 25 = 2.5,
     * truncated to 2. This works only because mapgenPool is declared earlier. If it were declared
     * below this line, it would still read 0 here and this limit would become 0. Later changes to
     * mapgenPool do not recompute this value.
     */
    private int threadPoolThrottleLimit = (int) (0.1f  * mapgenPool);
    
    //SAAS Channel port range
    private int[] channelPortRange;
    
    private boolean disableUserIdAuthForCallout = false;
    private boolean disableIdempotentReceiver = false;

    // Operation step purge Properties
    private boolean disableOperationStepPurge = false;
    private int operationStepPurgeBatchSize = 200;
    private int operationStepPurgeTimeWindow = 90;
    private int operationStepPurgeMaxErrcount = 10;
    private int operationStepPurgeManagerSchedInterval = 55;

    // Resiliency
    private boolean resiliencyEnabled = true;

    // Retry
    private int defaultRetryMaxAttempts = 3;
    private long defaultRetryBackoffTimeInMilliseconds = 1000L;

    // TimeLimiter
    private boolean frsHystrixCmdDefaultExecutionTimeoutEnabled = true;
    /**
     * 40000 ms is 40 seconds, four times the rest template read timeout of 10000 ms.
     */
    private long frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = 40000L;

    // CircuitBreaker
    private boolean frsHystrixCmdDefaultCircuitBreakerEnabled = true;
    /**
     * The circuit can open only after at least 300 requests in the rolling window, and then only
     * if at least 75% of them failed.
     */
    private int frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = 300;
    private long frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = 3000;
    private int frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = 75;

    // Bulk-heading
    private boolean frsHystrixDefaultRequestContextRequestCacheEnabled = false;

    // ThreadPool
    private int frsHystrixCmdDefaultThreadPoolCoreSize = 10;
    private int frsHystrixCmdDefaultThreadpoolMaximumSize = 50;
    private int frsHystrixCmdDefaultThreadpoolMaxQueueSize = 100;
    /**
     * Hystrix rejects new work once 90 tasks are queued, before the queue's fixed capacity of 100
     * is reached. Unlike the capacity, this threshold can be lowered without recreating the queue.
     */
    private int frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold = 90;
    /**
     * Must stay true for the maximum size of 50 to apply; when false, Hystrix uses only the core
     * size of 10.
     */
    private boolean frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize = true;


    // TimeLimiter
    private boolean frsHystrixCmdWriteExecutionTimeoutEnabled = true;
    private long frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = 40000L;
    // CircuitBreaker
    private boolean frsHystrixCmdWriteCircuitBreakerEnabled = true;
    private int frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = 300;
    /**
     * Write commands wait 5000 ms before probing an open circuit, versus 3000 ms for the default
     * command.
     */
    private long frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = 5000;
    private int frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = 75;
    // Bulk-heading
    private boolean frsHystrixWriteRequestContextRequestCacheEnabled = false;
    // ThreadPool
    private int frsHystrixCmdWriteThreadPoolCoreSize = 10;
    private int frsHystrixCmdWriteThreadpoolMaximumSize = 50;
    private int frsHystrixCmdWriteThreadpoolMaxQueueSize = 100;
    /**
     * Rejection starts at 90 queued tasks, below the capacity of 100, as for the default command.
     */
    private int frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold = 90;
    /**
     * Must stay true for the maximum size of 50 to take effect over the core size of 10.
     */
    private boolean frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize = true;

    // Timeout based
    private int frsRestTemplateDefaultSocketReadTimeoutInMilliseconds = 10000;
    private int frsRestTemplateDefaultConnectionTimeoutInMilliseconds = 8000;
    private int frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds = 8000;
    // FRS touch artifacts limits
    private int frsTouchArtifactsMaxConcurrency = 2;
    private int frsTouchArtifactsMaxBatchSize = 25;

    // Number of pooled connections allowed from SAAS to SCHEDULER.
    private int schedulerHttpConnectionPoolSize = 20;

    // SAAS to Scheduler resiliency
    private boolean schedulerResiliencyEnabled = true;
    private boolean schedulerResiliencyForScheduleEnabled = true;
    private boolean schedulerResiliencyForJobEnabled = false;
    private boolean schedulerResiliencyForBlackoutEnabled = false;

    private int schedulerRetryMaxAttempts = 2;
    /**
     * With 2 attempts and a 1 ms backoff, a failed call is retried almost immediately.
     */
    private long schedulerRetryBackoffTimeInMilliseconds = 1L;

    // SAAS to Scheduler Hystrix command properties
    private boolean hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled = true;
    private long hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = 40000;
    private boolean hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled = true;
    /**
     * Compared with FRS commands, the scheduler circuit needs only 200 requests in the window
     * before it can open.
     */
    private int hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold  = 200;
    private long hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds = 3000L;


	//hystrix properties

	private int hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage = 75;

	private boolean hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled = false;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize = 15;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize = 75;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize = 200;

	/**
	 * The rejection threshold is kept below the max queue size (180 < 200), so requests are turned
	 * away before the queue is full.
	 */
	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold = 180;

	private boolean hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = true;

	//license resiliency properties
	private boolean licenseResiliencyEnabled = true;

	private boolean hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled = true;

	private long hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = 40000L;

	private boolean hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled = true;

	private int hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold = 300;

	private long hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds = 3000L;

	private int hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage = 75;

	private boolean hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled = false;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize = 15;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize = 75;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize = 100;

	/**
	 * Kept below the max queue size in the same way (90 < 100).
	 */
	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold = 90;

	private boolean hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = true;

	private int serviceTokenConnectTimeout;
	private int serviceTokenSocketTimeout;
	private int serviceTokenConnectReqTimeout;
	private int serviceTokenMaxConnTotal;
	private int serviceTokenMaxConnRoute;

	private boolean frsGuidCacheEnabled = true;

	private int frsGuidCacheMaxSize = 100000;

	private int frsGuidCacheExpireAfterWriteMins = 15;

	private int frsGuidCacheExpireAfterAccessMins = 15;

	/**
	 * The *Default fields start with the same values as their counterparts above.
	 */
	private boolean frsGuidCacheEnabledDefault = true;

	private int frsGuidCacheMaxSizeDefault = 100000;

	private int frsGuidCacheExpireAfterWriteMinsDefault = 15;

	private int frsGuidCacheExpireAfterAccessMinsDefault = 15;

	private boolean enableLegacySFDCConnMetadataAttributes = false;
	private String legacySFDCConnMetadataAttributes;

	private String legacySFDCConnMetadataAttributesDefault = "{\"capabilities\":\"SINGLE_OBJECT_READ,SINGLE_OBJECT_WRITE,MULTI_OBJECT_READ\",\"name\":\"Salesforce\",\"attributes\":[{\"uiLabel\":\"conn_agent_group\",\"labelHelp\":\"conn_agent_group_help\",\"name\":\"agentGroupId\",\"createSelector\":true,\"type\":8,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_subtype_lbl_Salesforce\",\"labelHelp\":\"conn_subtype_lbl_Salesforce_help\",\"name\":\"subType\",\"createSelector\":true,\"type\":8,\"list\":[\"Standard\",\"OAuth\"],\"isMandatory\":\"true\"},{\"uiLabel\":\"username2\",\"maxlength\":100,\"name\":\"username\",\"subTypes\":[\"Standard\"],\"type\":2,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"password2\",\"maxlength\":100,\"name\":\"password\",\"subTypes\":[\"Standard\"],\"type\":32,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_security_token\",\"labelHelp\":\"conn_security_token_help\",\"name\":\"securityToken\",\"subTypes\":[\"Standard\"],\"type\":32,\"list\":[],\"isMandatory\":\"false\"},{\"uiLabel\":\"conn_service_url\",\"maxlength\":255,\"name\":\"serviceUrl\",\"subTypes\":[\"Standard\"],\"type\":2,\"list\":[],\"value\":\"https://login.salesforce.com/services/Soap/u/31.0\",\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_use_proxy\",\"name\":\"USE_PROXY\",\"subTypes\":[\"Standard\"],\"type\":16,\"value\":false,\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_service_endPoint\",\"labelHelp\":\"oAuth_service_endPoint_help\",\"maxlength\":100,\"name\":\"serviceEndPoint\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_security_token\",\"labelHelp\":\"oAuth_security_token_help\",\"maxlength\":255,\"name\":\"access_token\",\"subTypes\":[\"OAuth\"],\"type\":32,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_config_name\",\"name\":\"config_name\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_security_token\",\"name\":\"support_refresh\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_URL\",\"name\":\"refresh_URL\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_key\",\"name\":\"refresh_key\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_text\",\"name\":\"refresh_text\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"}]}";


	private boolean enableAsyncMTTAutodeploy = true;
	private int syncMTTAutoDeployFallbackBatchSize = 50;

	private boolean enableMTTAsyncAutodeployDefault = true;
	private int syncMTTAutoDeployFallbackBatchSizeDefault = 50;

	private boolean isUseOldTemplateCompatibilityCheck = false;

	/**
	 * Held as a string even though the value is numeric.
	 */
	private String maxComputeUnits = "2";

	private String executionTimeout = "2880";

	private boolean enableSaasLogInfoMapgenChanges = true;

	private boolean enableSaasSchemaRefresh = true;

	/**
	 * Reads the current INSTANCE, so call this only after init(). Before that, INSTANCE is null
	 * and this throws NullPointerException.
	 */
	public static boolean isEnableTaskFlowInvokeContext() {
		return INSTANCE.enableTaskFlowInvokeContext;
	}
	private boolean enableTaskFlowInvokeContext = true;

	private boolean saasJobRecoveryEnable = false;

	private int zkSessionTimeoutMillis = 3000;

	private int saasZkMaxReconnect = 3;

	private int saasZkWaitBetweenReconnectMillis = 3000;

	private String saasZkMasterElectionRoot = "/SaasRecovery";

	private boolean saasJobSubmitRecoveryEnable = false;

	private int saasJobSubmitRecoveryLatestEntryThresholdMins = 2;

	private int saasJobSubmitRecoveryEarliestEntryThresholdMins = 30;

	private int saasJobSubmitRecoveryLoopWaitMillis = 30000;

	private int saasJobSubmitRecoveryThreadPoolSize = 25;

	private boolean saasJobDispatchRecoveryEnable = false;

	private int saasJobDispatchRecoveryLatestEntryThresholdMins = 5;

	private int saasJobDispatchRecoveryEarliestEntryThresholdMins = 30;

	private int saasJobDispatchRecoveryLoopWaitMillis = 30000;

	private int saasJobDispatchRecoveryThreadPoolSize = 25;

	/********************************* CDI & CCI ********************************/

	private String  cdiAgentVersion = "";
	private String cciAgentVersion = "";
	private String currentReleaseLabel = "";
	private String mpConnectorUrl = "";
	private String addOnConnectorPageVersion = "v1";
	private boolean appendLogFileDirMCTDtmCommandLine = false;
	private boolean enableMCTRunInParallelFeature = true;
	private boolean enableHyphenSupportInColumnName = true;

	/********************************* MT_AOP ************************************************/
	private boolean enableGroupNameOrderingForMultigroup = true;
	private String mpBaseUrl = "";

	/*Template builder pool size*/
	private int templatebuilder_executor_threadpool_maxsize = 4;

	/**** Credential store feature ***/
	private Set<String> credsStoreUnsupportedAgentTypes = Collections.emptySet();

	private boolean skipCleanupLogentryKafkaMessage = false;

	/*  disable registering the cleanup logentry Kafka consumer */
	private boolean disableCleanupLogentryKafkaRegisterConsumer = false;


	/** To enable cleanup of features on agentgroup delete */
	private boolean enableCleanupOnAgentGroupDelete = false;

	/** To enable aws runtime service integration */
	private boolean enableRuntimeService = false;

	/** Internal pod url of the aws runtime service */
	private String runtimeInternalPodurl = "";

	/* To add feature toggle for proxy support from agent auth */
	private boolean useAgentAuthProxy = true;

	/* OAuth proxy client timeout config */
	private int oauthProxyClientTimeOut = 300000;

	private int maxTaskXMLSearchAttempts = 3;

	/**
	 * Instances are created only by init and the reload callback.
	 */
	private SaasProperties() {
		super();
	}

	/**
	 * Uses the catalina.base system property and no base directory.
	 */
	public static synchronized boolean init() {
		return SaasProperties.init(null, null);
	}

	/**
	 * For example, "/opt/tomcat" becomes "/opt/tomcat/conf/saas.properties" on a '/'-separator
	 * system.
	 */
	private static String getSaasPropertiesPath(String catalinaBase) {
		return catalinaBase + File.separator + "conf" + File.separator + "saas.properties";
	}

	/**
	 * Runs once per JVM: a second call returns false and changes nothing. It returns true even
	 * when loading fails, since errors are only logged and the instance keeps its field defaults.
	 */
	public static synchronized boolean init(final String cataBase, final File baseDir) {

		if (SaasProperties.INSTANCE != null) {
			return false;
		}

		LOG.info("loading saas.properties...");

		// Published before loading, so it exists with default values even if the steps below
		// throw.
		SaasProperties.INSTANCE = new SaasProperties();

		try {

			// An explicit base takes precedence over the container's catalina.base system
			// property. If both are null, string concatenation yields a path starting with "null".
			final String catalinaBase =  (cataBase != null) ? cataBase : System.getProperty("catalina.base");

			final String propertiesPath = getSaasPropertiesPath(catalinaBase);

			// default ttl is 5 seconds
			SaasProperties.INSTANCE.reloadingProperties = new ReloadingProperties(propertiesPath, 5000L, properties -> {
				// Each reload builds a fresh instance and swaps it in with one write to the
				// volatile field. Readers see either the old or the new settings, never a mix. If
				// parsing fails, INSTANCE keeps the previous object.
				try {
					SaasProperties updatedProps = new SaasProperties();
					updatedProps.updateProperties(properties, catalinaBase, baseDir);
					// Carries the reloader over so the new instance keeps the same file watcher
					// and later reloads keep working.
					updatedProps.reloadingProperties = INSTANCE.reloadingProperties;
					INSTANCE = updatedProps;
				} catch (Exception ex) {
					throw new RuntimeException("Unable to update SaasProperties.", ex);
				}
			});

			// The first load fills the instance already published above, not a fresh copy.
			SaasProperties.INSTANCE.updateProperties(SaasProperties.INSTANCE.reloadingProperties.getProperties(), catalinaBase, baseDir);

		} catch (final Exception ex) {
			// The failure is logged, not rethrown, so callers must not rely on the file having
			// been read.
			LOG.warn("error loading saas.properties");
			LOG.warn(ex, ex);
		}

		return true;
	}

    

    private String saasConnectionHelpUrl =   "https://network.example/onlinehelp/IICS/prod";
    
    
    // members that only 001_com's copy of this class had
	/**
	 * Whether to perform checks when scheduled-system-task attempts to run,
	 * logged into a given OrgId
	 */
	private static final String SAAS_AC_ENABLE_SCHEDULED_SYSTEM_TASKS_PRIVILEGE_CHECKING = "saas.ac.enable.scheduled.system.tasks.privilege.checking";

	/**
	 * Call as service timeout (in ms) values
	 */
	private static final String SAAS_LOGIN_AS_CONNECT_TIMEOUT_MILLISECONDS       = "saas.login.as.connect.timeout.milliseconds";
	/**
	 * Timeout keys are in milliseconds, as the key names state.
	 */
	private static final String SAAS_LOGIN_AS_SOCKET_TIMEOUT_MILLISECONDS        = "saas.login.as.socket.timeout.milliseconds";
	private static final String SAAS_LOGIN_AS_MAX_CONNECTION_TOTAL               = "saas.login.as.max.connection.total";
	private static final String SAAS_LOGIN_AS_MAX_CONNECTION_PER_ROUTE           = "saas.login.as.max.connection.per.route";
	/**
	 * Size and timeout keys for the session id cache; the timeout is in milliseconds.
	 */
	private static final String SAAS_LOGIN_AS_SESSION_ID_CACHE_SIZE              = "saas.login.as.session.id.cache.size";
	private static final String SAAS_LOGIN_AS_SESSION_ID_CACHE_TIMEOUT_MILLISECONDS = "saas.login.as.session.id.cache.timeout.milliseconds";

	/**
	 * Unlike the dotted keys, this key is camelCase; lookups must use this exact spelling.
	 */
	private static final String DISABLE_USER_ID_AUTH_CALLOUT                     = "disableUserIdAuthForCallout";

	private static final String IDEMPOTENT_RECEIVER_DISABLE = "saas.idemreceiver.disable";
	private static final String IDEMPOTENT_RECEIVER_PURGE_DISABLE = "saas.idemreceiver.purge.disable";
	private static final String IDEMPOTENT_RECEIVER_PURGE_BATCH_SIZE = "saas.idemreceiver.purge.batch.size";
	/**
	 * The key name says the window is in minutes.
	 */
	private static final String IDEMPOTENT_RECEIVER_PURGE_TIME_WINDOW_MINS = "saas.idemreceiver.purge.time.window.in.mins";
	private static final String IDEMPOTENT_RECEIVER_PURGE_MAX_ERRCOUNT = "saas.idemreceiver.purge.max.errcount";

	/**
	 * Public so callers outside this class can read the same key.
	 */
	public static final String RESILIENCY_ENABLED                               = "resiliency.enabled";

	private static final String USE_DOUBLE_QUOTE_FOR_LOOKUP                     = "use.double.quote.for.lookup";
	/**
	 * Public key names, readable outside this class; the back-off key is in milliseconds.
	 */
	public static final String DEFAULT_RETRY_MAX_ATTEMPTS                  = "default.retry.maxAttempts";
	public static final String DEFAULT_RETRY_BACKOFF_TIMEINMILLISECONDS    = "default.retry.backoffMilliseconds";
	/**
	 * String.format pattern whose single %s takes the key that was looked up, e.g. "Resiliency key
	 * 'x' is not configured in saas.properties or SaasProperties class".
	 */
	private static final String RESILIENCY_EXCEPTION_MSG = "Resiliency key '%s' is not configured in saas.properties or SaasProperties class";

	/**
	 * Hystrix keys for the "frsdefault" command, each shaped
	 * "frs.hystrix.command.<commandKey>.<property>"; the thread pool key below uses a "threadpool"
	 * segment instead of "command".
	 */
	public static final String FRS_HYSTRIX_CMD_DEFAULT_EXECUTION_TIMEOUT_ENABLED = "frs.hystrix.command.frsdefault.execution.timeout.enabled";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_EXECUTION_ISOLATION_THREAD_TIMEOUT_IN_MILLISECONDS = "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_ENABLED = "frs.hystrix.command.frsdefault.circuitBreaker.enabled";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_SLEEP_WINDOW_IN_MILLISECONDS = "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE = "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_REQUEST_CONTEXT_REQUEST_CACHE_ENABLED = "frs.hystrix.command.frsdefault.requestCache.enabled";
	/**
	 * Thread pool key shares the "frsdefault" name with the command keys above.
	 */
	public static final String FRS_HYSTRIX_CMD_DEFAULT_THREAD_POOL_CORE_SIZE = "frs.hystrix.threadpool.frsdefault.coreSize";

	/**
	 * Same property set as the frsdefault block, for the "frswrite" command key; add a property to
	 * both blocks so the two commands stay configurable alike.
	 */
	public static final String FRS_HYSTRIX_CMD_WRITE_EXECUTION_TIMEOUT_ENABLED = "frs.hystrix.command.frswrite.execution.timeout.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_EXECUTION_ISOLATION_THREAD_TIMEOUT_IN_MILLISECONDS = "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_ENABLED = "frs.hystrix.command.frswrite.circuitBreaker.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_SLEEP_WINDOW_IN_MILLISECONDS = "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE = "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage";
	public static final String FRS_HYSTRIX_CMD_WRITE_REQUEST_CONTEXT_REQUEST_CACHE_ENABLED = "frs.hystrix.command.frswrite.requestCache.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_THREAD_POOL_CORE_SIZE = "frs.hystrix.threadpool.frswrite.coreSize";

	/**
	 * Key name for the timezone feature switch.
	 */
	private static final String ENABLE_TIMEZONE_FEATURE							 = "enable.timezone.feature";

	// SaaS service credentials
	private String saasServiceUser = "admin";
	private String saasServicePassword = "password";

	/**
	 * Array defaults mirror the string node lists below: one "localhost" entry where the string is
	 * "localhost", an empty array where the string is empty.
	 */
	private String[] saasNodesArr = new String[] { "localhost" };
	private String[] channelNodesArr = new String[] { "localhost" };
	private String[] schedulerNodesArr = new String[] { "localhost" };
	private String[] acNodesArr = new String[] { "localhost" };
	private String[] maNodesArr = new String[] { "localhost" };
	private String[] macNodesArr = new String[] { "localhost" };

	// Default port used when generating nodes
	private String defaultPort = "16006";

	// Default protocol used when generating nodes
	private String defaultProtocol = "http";

	/**
	 * Node lists are comma-separated strings; each pairs with the array field of the same name
	 * plus "Arr".
	 */
	private String saasNodes = "localhost";
	private String channelNodes = "localhost";
	// Nodes running Scheduler component
	private String schedulerNodes = "localhost";
	// Nodes running AC (2-Level Hierarchy)
	private String acNodes = "localhost";
	// Nodes running MA (2-Level Hierarchy)
	private String maNodes = "localhost";
	// Nodes for Multi-Infacmd
	private String macNodes = "localhost";
	// Nodes for package regsitration - defaults to SaaS
	private String pkgrNodes = "";
	// The node where the task scheduler will run
	private String taskschedulerNode = "localhost";

	// Indicates the URL for AC.
	private String acUrl = "http://localhost:16006/ac";

	// Indicates the URL for DA
	private String daUrl = "http://localhost:16006/da";

	// Indicates the URL for OM
	private String omUrl = "http://localhost:16006/om";

	// URL for structure discovery embedded app
	private String sdEmbeddedUrl = "http://localhost:8080/structurediscovery-service/AtlanticEmbedded/atlweb/api/v3.0/validateWidget";

	// structure discovery appName
	private String sdAppName = "StructureDiscovery";

	// sd token date format
	private String sdDateFormat = "yyyy-MM-dd HH:mm:ss.S";

	/**
	 * Field initializers run in declaration order, so this copies the default mailFrom above; a
	 * later change to mailFrom does not carry over.
	 */
	private String welcomeMailFrom = mailFrom;

	/**
	 * On by default.
	 */
	private boolean sendLeadToSFDC = true;

	// InstallAnywhere path (fixed path for now)
	private String installAnywherePath = "C:\\Program Files\\Macrovision\\InstallAnywhere 2008 Enterprise";

	private String atlanticDir = "${catalina.base}/iod/atlantic_model_dir";

	// Data Files Location
	private String dataFilesDir = "${catalina.base}/iod/saas_dir/data";

	private String agentPackagesDir = "${catalina.base}/iod/agent-packages";

	/**
	 * Indicates if callback feature is enabled in this environment
	 */
	private boolean callbackFeatureFlag = false;

	// Cloud Repo - Callback DB
	private String repoCallbackDbUrl = "jdbc:mysql://127.0.0.1:3306/callbacksvc";
	/**
	 * Default user names and passwords equal the database name.
	 */
	private String repoCallbackDbUsername = "callbacksvc";
	private String repoCallbackDbPassword = "callbacksvc";

	// Cloud Repo - Scheduler DB
	private String repoSchedulerDbUrl = "jdbc:mysql://127.0.0.1:3306/iod";
	/**
	 * Same URL as the App DB, so the scheduler shares the iod schema but connects with its own
	 * user.
	 */
	private String repoSchedulerDbUsername = "scheduler";
	private String repoSchedulerDbPassword = "scheduler";

	// Cloud Repo - AD DB
	private String repoAdDbUrl = "jdbc:mysql://127.0.0.1:3306/ad";
	private String repoAdDbUsername = "ad";
	private String repoAdDbPassword = "ad";

	// Cloud Repo - MA DB
	private String repoMaDbUrl = "jdbc:mysql://127.0.0.1:3306/ma";
	private String repoMaDbUsername = "ma";
	private String repoMaDbPassword = "ma";

	private int c3p0MaxPoolSizeCallback =  5;

	/**
	 * AD pools are capped at 2 connections, below the 5 used for the other pools.
	 */
	private int c3p0MaxPoolSizeAd =  2;   			//ArrangementAdapter
	private int c3p0MaxPoolSizeSch =  5;
	private int c3p0MaxPoolSizeMa =  5;

	private int c3p0MaxPoolSizeAcAd =  2;   		//ArrangementAdapter

	private int c3p0MaxPoolSizeAdIdGen =  2;   			//ArrangementAdapter
	private int c3p0MaxPoolSizeSchIdGen =  5;

	private int c3p0MaxPoolSizeAcAdIdGen =  2;   	

    private static final String MOCK_CONNECTOR_S3_STORAGE_BUCKET = "mock.connector.s3Storage.bucket";
    private static final String MOCK_CONNECTOR_S3_STORAGE_ACCESS_KEY_ID = "mock.connector.s3Storage.accessKeyId";
    private static final String MOCK_CONNECTOR_S3_STORAGE_ACCESS_KEY_SECRET = "mock.connector.s3Storage.accessKeySecret";
    private static final String MOCK_CONNECTOR_S3_STORAGE_REGION_NAME = "mock.connector.s3Storage.regionName";

    private String mockConnectorStorageBucket;
    private String mockConnectorAccessKeyID ;
    private String mockConnectorSecretKeyID ;
    private String mockConnectorRegionName;

    private boolean allowResendAuthenticationEmail = false;
    /**
     * Null, not empty, until set; callers must check before iterating.
     */
    private String[] objMigTgtEnvUrls = null;

    private String javaKeyStoreDir = "../iod/jks";
    private String javaKeyStoreFileName = "infa_keystore.jks";
    private String javaKeyStorePassword = "changeit";

    /**
     * Placeholders {0} to {3} are positional and line up with the query parameters: bundle object
     * id, version, token and pod URL.
     */
    private String marketPlaceViewBundleUrl = "https://community.vendor.example/solutions/?bundleObjectId={0}&version={1}&icToken={2}&podUrl={3}";
    /**
     * Takes only {0} and {1}, unlike the viewer and publisher URLs with four placeholders.
     */
    private String marketPlaceViewBundleUrlForReviewer = "https://community.vendor.example/solutions/?bundleObjectId={0}&version={1}";
    private String marketPlaceViewBundleUrlForPublisher = "https://community.vendor.example/solutions/publish?bundleObjectId={0}&version={1}&icToken={2}&podUrl={3}";

    /**
     * As with the broker store path, ${catalina.base} is literal text here.
     */
    private String bundleReplicationDumpFolder = "${catalina.base}/iod/bundle_repl_dumps";

    private String defaultEditionRegistrationCode = null;
    private String defaultEditionRegistrationCodeJa = null;

    private String defaultAtlasTrialProjectId = "<atlas-trial-project-id>";

    private boolean callbackQueueDisabled = false;

    private int callbackQueueCapacity = 20;
    private int callbackPollingInterval = 5;
    private int callbackPoolSize = 10;
    private int callbackProcessingBatchSize = 5;
    private int callbackStaleIntervalCheckInSeconds = 50;
    private int callbackRetryAttemptIntervalInSeconds = 50;
    private int callbackHttpSocketTimeoutInSeconds = 30;
    private int callbackHttpConnectionTimeoutInSeconds = 15;
    private String callbackBlacklist = "";

    private String systemMaintenanceUrlSubstring = "maint.vendorcloud.example";
    private String systemMaintenanceInfo = "http://trust.vendorcloud.example/status";

    /**
     * This is empty, matching pkgrNodes, which defaults to "".
     */
    private String[] pkgrNodesArr = new String[0];

    /**
     * Reads every setting from props into the fields. Most keys fall back to the field's current
     * value, so a missing key keeps what the field already holds: the initializer on the first
     * call, the last loaded value on any later call. Keys read with a fixed default (null, "", a
     * literal or a *Default field) are reset instead whenever they are absent. Synchronized so two
     * calls on the same instance cannot interleave their writes. An exception thrown part way,
     * such as from the date or port-range parsing, leaves the fields before that point updated and
     * the ones after it at their old values.
     */
    private synchronized void updateProperties(Properties props, String catalinaBase, File baseDir) throws Exception {
        // Scratch holder for path values between getValue and replaceParameters.
        String strValue;

        // ids url
        idsUrl = getValue(props, "ids.url", idsUrl);

        //token blacklist file url
        tokenBlacklistFileUrl = getValue(props, "token.blacklist.file.url", tokenBlacklistFileUrl);

        idsMaUrl = getValue(props, "ids.ma.url", idsMaUrl);
        // cloud UI url
        cloudUIUrl = getValue(props, "cloud.ui.url", cloudUIUrl);
        // di UI url
        diUIUrl = getValue(props, "di.ui.url", diUIUrl);
        // shell UI url
        shellUIUrl = getValue(props, "shell.ui.url", shellUIUrl);
        // frs storage url
        frsUrl = getValue(props, "frs.url", frsUrl);
        // Read through the int overload with the same current-value fallback as the strings.
        frsDocDefaultExpiresByOffsetInSec  = getValue(props, "frs.default.expiresBy.offsetInSec", frsDocDefaultExpiresByOffsetInSec);
        // content repository service url
        contentRepoUrl = getValue(props, "content-repo.url", contentRepoUrl);
        // ns url
        nsUrl = getValue(props, "ns.url", nsUrl);
        // lics url
        licsUrl = getValue(props, "lics.url", licsUrl);
        // Callback service url
        callbackUrl = getValue(props, "callback.url", callbackUrl);
        // new validator service url
        newValidatorServiceUrl = getValue(props, "new.validator.service.url", newValidatorServiceUrl);
        // DA Validator Service
        daValidatorServiceUrl = getValue(props, "da.validator.service.url", daValidatorServiceUrl);
        // SaaS Connection Help Url
        saasConnectionHelpUrl = getValue(props, "saas.connection.help.url", saasConnectionHelpUrl);
        // auditlog url
        auditlogUrl = getValue(props, "auditlog.url", auditlogUrl);
        // preference url
        preferenceServiceUrl = getValue(props, "preference.url", preferenceServiceUrl);
        //autoscaler url
        autoscalerUrl = getValue(props, "autoscaler.url", autoscalerUrl);
        //bundle service url
        bundleSvcUrl = getValue(props, "bundle.service.url", bundleSvcUrl);
        // apicollection url
        apiCollectionSvcUrl = getValue(props, "saas.apicollection.service.url", apiCollectionSvcUrl);
        //structure discovery url
        structureDiscoverySvcUrl = getValue(props, "saas.structurediscovery.service.url", structureDiscoverySvcUrl);
        jlsUrl = getValue(props, "jls.url", jlsUrl);
        pkgrUrl = getValue(props, "pkgr.url", pkgrUrl);
        pkgrStaticUrl = getValue(props, "pkgr.static.url", pkgrStaticUrl);
        mftUrl = getValue(props, "mft.url", mftUrl);
        // package manager url
        pkgMgrUrl = getValue(props, "pkgmgr.url", pkgMgrUrl);
        //hierarchyservice
        hierarchyserviceUrl = getValue(props, "saas.hservice.url", hierarchyserviceUrl);
        // translation service url
        translationserviceUrl = getValue(props, "saas.translation.service.url", translationserviceUrl);
        // discale internal url
        discaleInternalUrl = getValue(props, "saas.discale.internal.service.url", discaleInternalUrl);
        // discale external url
        discaleExternalUrl = getValue(props, "saas.discale.external.service.url", discaleExternalUrl);

        //disnext context url
        disnextContextUrl = getValue(props, "saas.disnext.context.url", disnextContextUrl);
        // ldtm service internal context url
        ldtmSvcContextInternalUrl = getValue(props, "saas.ldtmsvc.context.internal.url", ldtmSvcContextInternalUrl);
        // discale external pod url
        disScaleExternalPodUrl = getValue(props, "saas.discale.external.pod.url", disScaleExternalPodUrl);
        // at scale tuning internal url
        atScaleTuningServiceInternalURL = getValue(props, "saas.at.scale.tuning.service.internal.url", atScaleTuningServiceInternalURL);
        // at scale tuning external url
        atScaleTuningServiceExternalURL = getValue(props, "saas.at.scale.tuning.service.external.url", atScaleTuningServiceExternalURL);
        // ccsservice url
        ccsserviceUrl = getValue(props, "saas.ccs.url", ccsserviceUrl);

        //cluster config service url
        clusterConfigserviceUrl = getValue(props, "saas.clusterConfig.service.url", clusterConfigserviceUrl);

        clusterConfigserviceExternalUrl = getValue(props, "saas.clusterConfig.service.external.url", clusterConfigserviceExternalUrl);

        disableLocalFuturaFont = getValue(props,"disableLocalFuturaFont",disableLocalFuturaFont);
        // license mode
        useLicenseService = getValue(props, "use.license.service", useLicenseService);
        // Validator Service
        useNewValidatorService = getValue(props, "use.new.validator.service", useNewValidatorService);
        // Package Manager Service
        mockPackageManagerService = getValue(props, "mock.package.manager.service", mockPackageManagerService);
        // Package Manager dependency cache
        usePMSDependencyCache = getValue(props, "use.pms.dependency.cache", usePMSDependencyCache);
        // kafka bootstrap
        kafkaBootstrapServers = getValue(props, "kafka.bootstrap.servers", kafkaBootstrapServers);
        // loggingclientproperties
        loggingClientProperties = getLoggingClientPropertiesAsProperty(props);
        // add migration failover logic flag: "ma.migration.redirect.check" =true -> migration failover logic enabled
        maMigrationRedirectionCheck = getValue(props, "ma.migration.redirect.check", maMigrationRedirectionCheck);
        // default locale
        defaultLocale = getValue(props, "saas.default.locale", defaultLocale);

        // Only the raw string is stored here. The Locale set is built from it after the load
        // message is logged.
        supportedLocales = getValue(props, "saas.supported.locales", supportedLocales);

        channelUrl = getValue(props, "saas.channel.url", channelUrl);
        saasUrl = getValue(props, "saas.url", saasUrl);
        // Falls back to saasUrl rather than to its own current value, so an unset internal URL
        // always follows the public one. It must therefore be read after saasUrl. The task service
        // URLs built near the end of this method hang off this value.
        saasInternalUrl = getValue(props, "saas.internal.url", saasUrl);
        schedulerUrl = getValue(props, "saas.scheduler.url", schedulerUrl);
        validatorUrl = getValue(props, "saas.validator.url", validatorUrl);
        acInternalUrl = getValue(props, "saas.ac.internal.url", acInternalUrl);
        maUrl = getValue(props, "saas.ma.url", maUrl);
        macUrl = getValue(props, "saas.mac.url", macUrl);
        cciUrl = getValue(props, "saas.cci.url", cciUrl);
        kmsUrl = getValue(props, "kms.url", kmsUrl);
        sdPodBaseUrl = getValue(props, "saas.sd.pod.base.url", sdPodBaseUrl);
        agentMgrUrl = getValue(props, "agentmgr.baseurl", agentMgrUrl);
        serverlessAgentImage = getValue(props, "serverless.agent.image", serverlessAgentImage);
        sdEmbeddedServicesCtxNames = getValue(props, "saas.sd.embedded.services.ctx.names", sdEmbeddedServicesCtxNames);
        sdEmbeddedValidationPath = getValue(props, "saas.sd.embedded.validation.path", sdEmbeddedValidationPath);
        passwordEncrypt = getValue(props, "saas.password.encrypt", passwordEncrypt);
        whiteListUrls = getValue(props, "saas.whitelist.urls", whiteListUrls);

        // default mail info
        mailHost = getValue(props, "saas.mail.smtp.host", mailHost);
        mailPort = getValue(props, "saas.mail.smtp.port", mailPort);
        mailFrom = getValue(props, "saas.mail.from.user", mailFrom);
        // Defaults to null rather than the current value, so leaving the key out clears a user
        // loaded earlier instead of keeping it. The password on the next line behaves the same
        // way.
        mailAuthUser = getValue(props, "saas.mail.smtp.user", null);
        mailAuthPwd = getValue(props, "saas.mail.smtp.password", null);
        dwEnglishMailingDL = getValue(props, "saas.dw.en.mail.dl", dwEnglishMailingDL);
        dwJapaneseMailingDL = getValue(props, "saas.dw.jp.mail.dl", dwJapaneseMailingDL);

        registerUrl = getValue(props, "saas.registeruser.url", registerUrl);

        // D&B file download ftp information
        dnbFtpHost = getValue(props, "saas.dnb.ftp.host", dnbFtpHost);
        dnbFtpPort = getValue(props, "saas.dnb.ftp.port", dnbFtpPort);
        dnbFtpUser = getValue(props, "saas.dnb.ftp.user", dnbFtpUser);
        dnbFtpPassword = getValue(props, "saas.dnb.ftp.password", dnbFtpPassword);
        dnbFtpSecure = getValue(props, "saas.dnb.ftp.secure", dnbFtpSecure);

        // D&B mail server information
        dnbMailHost = getValue(props, "saas.dnb.mail.host", dnbMailHost);
        dnbMailPort = getValue(props, "saas.dnb.mail.port", dnbMailPort);
        dnbMailUser = getValue(props, "saas.dnb.mail.user", dnbMailUser);
        dnbMailPassword = getValue(props, "saas.dnb.mail.password", dnbMailPassword);
        dnbMailProvider = getValue(props, "saas.dnb.mail.provider", dnbMailProvider);
        dnbMailPollInterval = getValue(props, "saas.dnb.mail.poll.interval", dnbMailPollInterval);

        // file extension for recognition as new batch file
        dnbFileExtNewBatch = getValue(props, "saas.dnb.file.ext.newbatch", dnbFileExtNewBatch);

        // file extension for recognition as refresh batch file
        dnbFileExtRefreshBatch = getValue(props, "saas.dnb.file.ext.refreshbatch", dnbFileExtRefreshBatch);

        // file extension for recognition as import batch file
        dnbFileExtImportBatch = getValue(props, "saas.dnb.file.ext.importbatch", dnbFileExtImportBatch);

        proxyUrl = getValue(props, "saas.proxy.server.url", proxyUrl);

        // SaaS components directory
        strValue = getValue(props, "saas.app.dir", saasAppDir);
        // Directory settings are resolved in two stages: catalinaBase substitution here, then
        // conversion against baseDir near the end of this method. saasAppDir, saasDir, i18nDir,
        // saasTxPluginsDir, mapgenDir, pcsXmlDir, errorLogsDir, custAppsDir and orgMigTempDir get
        // both stages. agentPackagesTempDir, agentInstallersDir, configDir, orgMigSfOrgDup and
        // agentMetricsPackagesName stop after the first.
        strValue = replaceParameters(strValue, catalinaBase);
        saasAppDir = strValue;
        strValue = getValue(props, "saas.work.dir", saasDir);
        strValue = replaceParameters(strValue, catalinaBase);
        saasDir = strValue;
        strValue = getValue(props, "i18n.dir", i18nDir);
        strValue = replaceParameters(strValue, catalinaBase);
        i18nDir = strValue;
        strValue = getValue(props, "saas.txplugins.dir", saasTxPluginsDir);
        strValue = replaceParameters(strValue, catalinaBase);
        saasTxPluginsDir = strValue;
        strValue = getValue(props, "saas.mapgen.dir", mapgenDir);
        strValue = replaceParameters(strValue, catalinaBase);
        mapgenDir = strValue;
        pcsSystemAgent = getValue(props, "saas.pcs.system.agent", pcsSystemAgent);

        pcsTaskTotalSourcePartitions =  getValue(props,  "saas.pcs.task.total.source.partitions", pcsTaskTotalSourcePartitions);
        pcsTaskTotalTargetPartitions  =  getValue(props, "saas.pcs.task.total.target.partitions", pcsTaskTotalTargetPartitions);
        pcsTaskReorderGroups = getValue(props, "saas.pcs.task.reorder.groups", pcsTaskReorderGroups);

        strValue = getValue(props, "saas.cust.upload.dir", pcsXmlDir);
        strValue = replaceParameters(strValue, catalinaBase);
        pcsXmlDir = strValue;
        strValue = getValue(props, "agent.packages.temp.dir", agentPackagesTempDir);
        strValue = replaceParameters(strValue, catalinaBase);
        agentPackagesTempDir = strValue;
        strValue = getValue(props, "agent.installers.dir", agentInstallersDir);
        strValue = replaceParameters(strValue, catalinaBase);
        agentInstallersDir = strValue;
        agentPackageSwagger = getValue(props, "agent.package.swagger", agentPackageSwagger);
        strValue = getValue(props, "org.mig.temp.dir", orgMigTempDir);
        strValue = replaceParameters(strValue, catalinaBase);
        orgMigTempDir = strValue;

        strValue = getValue(props, "org.mig.sf.org.dup", orgMigSfOrgDup);
        strValue = replaceParameters(strValue, catalinaBase);
        orgMigSfOrgDup = strValue;

        orgMigMemBuf =  getValue(props, "org.mig.mem.buf", orgMigMemBuf);

        strValue = getValue(props, "agent.metrics.package.name",
                agentMetricsPackagesName);
        strValue = replaceParameters(strValue, catalinaBase);
        agentMetricsPackagesName = strValue;
        checkMetricsBeforeUpgrade = getValue(props,
                "check.metrics.before.upgrade", checkMetricsBeforeUpgrade);
        logConfigTimestampChange = getValue(props, "log.config.timestamp.change",
                logConfigTimestampChange);
        
        
        // Configured package names are appended after a comma to the existing CSV list. An empty
        // or missing value leaves the list unchanged. The appended text is not split or checked
        // here.
        String temp = getValue(props,"agent.packages.no.license.required.csv.list","");
        if(!temp.isEmpty())
            agentPackagesNoLicenseRequiredCSVList += "," + temp;
        
        agentPingTimeout = getValue(props, "agent.ping.timeout", agentPingTimeout);
        agentAppActiveTimeCheck = getValue(props, "agent.app.active.time.check", agentAppActiveTimeCheck);
        appNoHeartbeatDays = getValue(props, "app.no.heartbeat.days", appNoHeartbeatDays);
        appHeartbeatDeleteBatch = getValue(props, "app.heartbeat.delete.batch", appHeartbeatDeleteBatch);
        orgDeleteObjectBatch = getValue(props, "org.object.delete.batch", orgDeleteObjectBatch);
        agentLogDeleteBatch = getValue(props, "agent.log.delete.batch", agentLogDeleteBatch);
        agentLogDeleteLimit = getValue(props, "agent.log.delete.limit", agentLogDeleteLimit);
        blackoutWindowConnectionTimeout = getValue(props, "saas.blackout.window.connection.timeout", blackoutWindowConnectionTimeout);
        blackoutWindowSocketTimeout = getValue(props, "saas.blackout.window.socket.timeout", blackoutWindowSocketTimeout);
        logFetchConnectionTimeout = getValue(props, "saas.log.fetch.connection.timeout",
                logFetchConnectionTimeout);
        logFetchSocketTimeout = getValue(props, "saas.log.fetch.socket.timeout", logFetchSocketTimeout);
        strValue = getValue(props, "saas.error.logs.dir", errorLogsDir);
        strValue = replaceParameters(strValue, catalinaBase);
        errorLogsDir = strValue;

        strValue = getValue(props, "saas.config.dir", configDir);
        strValue = replaceParameters(strValue, catalinaBase);
        configDir = strValue;
        // customer apps directory
        strValue = getValue(props, "saas.cust.apps.dir", custAppsDir);
        strValue = replaceParameters(strValue, catalinaBase);
        custAppsDir = strValue;
        diDataPreviewConnectionName = getValue(props, "saas.di.datapreview.connection.name", diDataPreviewConnectionName);

        // data integration app version; warn when its major version differs from the build's
        dataIntegrationAppVersion = getValue(props, "data.integration.app.version", dataIntegrationAppVersion);
        // Identical strings skip the check entirely. Otherwise only the text before the first dot
        // is compared: "12.1" against a build value of "12.3" stays silent, while "13.0" against
        // "12.3" logs the warning. In both cases the configured value is kept; a mismatch is only
        // logged. A value with no dot is compared as a whole.
        if (!dataIntegrationAppVersion.equals(AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION)) {
            final String[] configVersion = dataIntegrationAppVersion.split("\\.");
            final String[] buildVersion = AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION.split("\\.");
            if (!configVersion[0].equals(buildVersion[0])) {
                LOG.warn("Data integration version set to " + dataIntegrationAppVersion + " which is different from " + AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION);
            }
        }

        //rule service url
        ruleserviceUrl = getValue(props, "ruleservice.url", ruleserviceUrl);

        //merctopc service url
        merctopcUrl = getValue(props, "merctopc.url", merctopcUrl);

        // Outbound message config
        outboundMsgUrlVersion = getValue(props, "saas.outboundmsg.url.version", outboundMsgUrlVersion);

        // Agent task thread pool size
        taskPool = getValue(props, "saas.task.threadpool.size", taskPool);
        mapgenPool = getValue(props, "saas.mapgen.threadpool.size", mapgenPool);
        // The fallback is 10% of mapgenPool as loaded on the line above, not this field's previous
        // value, so this line must stay after the mapgenPool read. The cast truncates the float
        // product: a pool of 50 gives 5, a pool of 9 gives 0.
        threadPoolThrottleLimit = getValue(props, "saas.task.threadpool.throttle.limit", (int)(mapgenPool * 0.1f));
        jobPoolThrottleLimit = getValue(props, "serverless.job.throttle.limit", jobPoolThrottleLimit);
        jobPoolThrottleTimeoutMs = getValue(props, "serverless.job.throttle.timeout", jobPoolThrottleTimeoutMs);
        throttleParallelMapgenForSameTask = getValue(props, "saas.throttle.parallel.mapgen.same.task", throttleParallelMapgenForSameTask);
        deleteSessionDataPool = getValue(props, "saas.deletesessiondata.threadpool.size", deleteSessionDataPool);
        systemOrgId = getValue(props, "saas.systemorg.id", systemOrgId);
        systemOrgPassword = getValue(props, "saas.systemorg.password", systemOrgPassword);
        
        useCurl = getValue(props, "saas.use.curl", useCurl);
        httpClientTimeout = getValue(props, "saas.http.client.timeout", httpClientTimeout);
        httpRetryAttempts = getValue(props, "saas.http.client.retryattempts", httpRetryAttempts);
        httpBackOffPeriod = getValue(props, "saas.http.client.backoff", httpBackOffPeriod);

        // Buffer block size for DTM process
        dtmBufferBlockSize = getValue(props, "saas.dtmbufferblocksize", dtmBufferBlockSize);
        dtmBufferPoolSize = getValue(props, "saas.dtmbufferpoolsize", dtmBufferPoolSize);

        // Replicator committed interval
        repFullCommitInterval = getValue(props,
                "saas.replicator.full.commitinterval", repFullCommitInterval);
        repCdcCommitInterval = getValue(props,
                "saas.replicator.cdc.commitinterval", repCdcCommitInterval);

        // mapgen
        mapgenVerboseLog = getValue(props, "saas.mapgen.verboselog",
                mapgenVerboseLog);
        mapgenNumLogs = getValue(props, "saas.mapgen.numlogs", mapgenNumLogs);
        // use joiner for sfdc lookup in mapgen
        sfdcLookupUseJoiner = getValue(props, "saas.mapgen.sfdc.lookup.usejoiner",
                sfdcLookupUseJoiner);

        // source fields optimization
        optimizeSourceFields = getValue(props, "saas.mapgen.optimize.sourcefields", optimizeSourceFields);

        jdbcDriverClass = getValue(props, "repo.jdbc.driver.class",
                jdbcDriverClass);
        repoAppDbUrl = getValue(props, "repo.app.db.url", repoAppDbUrl);
        repoAppDbUsername = getValue(props, "repo.app.db.username", repoAppDbUsername);
        repoAppDbPassword = getValue(props, "repo.app.db.password", repoAppDbPassword);

        repoLogDbUrl = getValue(props, "repo.log.db.url", repoLogDbUrl);
        repoLogDbUsername = getValue(props, "repo.log.db.username", repoLogDbUsername);
        repoLogDbPassword = getValue(props, "repo.log.db.password", repoLogDbPassword);

        repoServerlessDbUrl = getValue(props, "repo.serverless.db.url", repoServerlessDbUrl);
        repoServerlessDbUsername = getValue(props, "repo.serverless.db.username", repoServerlessDbUsername);
        repoServerlessDbPassword = getValue(props, "repo.serverless.db.password", repoServerlessDbPassword);

        repoAcDbUrl = getValue(props, "repo.ac.db.url", repoAcDbUrl);
        repoAcDbUsername = getValue(props, "repo.ac.db.username", repoAcDbUsername);
        repoAcDbPassword = getValue(props, "repo.ac.db.password", repoAcDbPassword);

        c3p0InitialPoolSize = getValue(props, "repo.c3p0.initialPoolSize", c3p0InitialPoolSize);
        c3p0MinPoolSize = getValue(props, "repo.c3p0.minPoolSize",
                c3p0MinPoolSize);
        c3p0MaxPoolSizeApp = getValue(props,
                "repo.c3p0.maxPoolSize.app", c3p0MaxPoolSizeApp);
        c3p0MaxPoolSizeLog = getValue(props,
                "repo.c3p0.maxPoolSize.log", c3p0MaxPoolSizeLog);
        c3p0MaxPoolSizeServerless = getValue(props,
                "repo.c3p0.maxPoolSize.serverless", c3p0MaxPoolSizeServerless);
        c3p0MaxPoolSizeDq = getValue(props,
                "repo.c3p0.maxPoolSize.dq", c3p0MaxPoolSizeDq);
        c3p0MaxPoolSizeAc = getValue(props,
                "repo.c3p0.maxPoolSize.ac", c3p0MaxPoolSizeAc);
        c3p0MaxPoolSizeAcApp = getValue(props,
                "repo.c3p0.maxPoolSize.ac.app", c3p0MaxPoolSizeAcApp);
        c3p0MaxPoolSizeAcLog = getValue(props,
                "repo.c3p0.maxPoolSize.ac.log", c3p0MaxPoolSizeAcLog);
        c3p0MaxPoolSizeAcServerless = getValue(props,
                "repo.c3p0.maxPoolSize.ac.serverless", c3p0MaxPoolSizeAcServerless);
        c3p0MaxPoolSizeAcDq = getValue(props,
                "repo.c3p0.maxPoolSize.ac.dq", c3p0MaxPoolSizeAcDq);
        
        c3p0MaxPoolSizeAppIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.app.id.gen", c3p0MaxPoolSizeAppIdGen);
        
        c3p0MaxPoolSizeLogIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.log.id.gen", c3p0MaxPoolSizeLogIdGen);
        
        c3p0MaxPoolSizeServerlessIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.serverless.id.gen", c3p0MaxPoolSizeServerlessIdGen);
        
        c3p0MaxPoolSizeDqIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.dq.id.gen", c3p0MaxPoolSizeDqIdGen);
        
        c3p0MaxPoolSizeAcAppIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.app.id.gen", c3p0MaxPoolSizeAcAppIdGen);
        
        c3p0MaxPoolSizeAcLogIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.log.id.gen", c3p0MaxPoolSizeAcLogIdGen);
        
        c3p0MaxPoolSizeAcDqIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.dq.id.gen", c3p0MaxPoolSizeAcDqIdGen);
        c3p0AcquireRetryAttmpts = getValue(props,
                "repo.c3p0.acquireRetryAttempts", c3p0AcquireRetryAttmpts);
        c3p0AcquireIncrement = getValue(props,
                "repo.c3p0.acquireIncrement", c3p0AcquireIncrement);
        c3p0IdleConnTestPeriod = getValue(props,
                "repo.c3p0.idleConnectionTestPeriod", c3p0IdleConnTestPeriod);
        c3p0MaxIdleTime = getValue(props,
                "repo.c3p0.maxIdleTime", c3p0MaxIdleTime);
        c3p0MaxConnAge = getValue(props,
                "repo.c3p0.maxConnectionAge", c3p0MaxConnAge);
        c3p0AutomaticTestTable = getValue(props,
                "repo.c3p0.automaticTestTable", c3p0AutomaticTestTable);
        c3p0TestConnOnCheckin = getValue(props,
                "repo.c3p0.testConnectionOnCheckin", c3p0TestConnOnCheckin);
        c3p0UnretConnTimeout = getValue(props,
                "repo.c3p0.unreturnedConnectionTimeout", c3p0UnretConnTimeout);
        c3p0DebugUnretConn = getValue(props,
                "repo.c3p0.debugUnreturnedConnectionStackTraces",
                c3p0DebugUnretConn);

        hibernateDialect = getValue(props, "repo.hibernate.dialect",
                hibernateDialect);
        hibernateShowSql = getValue(props, "repo.hibernate.show_sql",
                hibernateShowSql);
        hibernateUseOuterJoin = getValue(props,
                "repo.hibernate.use_outer_join", hibernateUseOuterJoin);
        hibernateHbm2ddlAuto = getValue(props, "repo.hibernate.hbm2ddl.auto",
                hibernateHbm2ddlAuto);
        hibernateGenStats = getValue(props,
                "repo.hibernate.generate_statistics", hibernateGenStats);
        hibernateUseCache2nd = getValue(props,
                "repo.hibernate.cache.use_second_level_cache",
                hibernateUseCache2nd);
        hibernateScrollableResults = getValue(props,
                "repo.hibernate.scrollable.results", hibernateScrollableResults);

        cciHttpRetryAttempts = getValue(props, "cci.http.client.retryattempts", cciHttpRetryAttempts);
        cciHttpBackOffPeriod = getValue(props, "cci.http.client.backoff", cciHttpBackOffPeriod);

        // Graceful shutdown
        gracefulShutdownWaitTime = getValue(props,
                "icscommons.max.waitTime.shutdown", gracefulShutdownWaitTime);
        gracefulShutdownCleanupMonitor = getValue(props,
                "shutdown.cleanup.monitor.entry", gracefulShutdownCleanupMonitor);
        gracefulShutdownMonitorCleanupPagesize = getValue(props,
                "shutdown.monitor.cleanup.pagesize", gracefulShutdownMonitorCleanupPagesize);

        // zuora
        zuoraEndpointUrl = getValue(props, "zuora.endpoint.url",
                zuoraEndpointUrl);
        zuoraAdminUsername = getValue(props, "zuora.admin.username",
                zuoraAdminUsername);
        zuoraAdminPassword = getValue(props, "zuora.admin.password",
                zuoraAdminPassword);
        zuoraPoolMinIdle = getValue(props, "zuora.pool.min.idle",
                zuoraPoolMinIdle);
        zuoraPoolMaxIdle = getValue(props, "zuora.pool.max.idle",
                zuoraPoolMaxIdle);
        zuoraPoolMaxActive = getValue(props, "zuora.pool.max.active",
                zuoraPoolMaxActive);
        zuoraPoolSessionMaxAge = getValue(props, "zuora.pool.session.max.age",
                zuoraPoolSessionMaxAge);

        // avs
        avsTrialPostalTransactions = getValue(props, "avs.trial.postal.transactions",
                avsTrialPostalTransactions);
                
        // Initialize a file_record trepo related settings
        trepoFileRecordExpire = getValue(props, "trepo.file_record.expire_time", trepoFileRecordExpire);
        sysDefCfgCacheRefreshPeriod = getValue(props,
                "saas.system.default.config.update.time.cache.refresh.period",
                sysDefCfgCacheRefreshPeriod);
        enableFeatureSysAgentPkgMgmt = getValue(props,
                "saas.enable.feature.system.agent.package.management",
                enableFeatureSysAgentPkgMgmt);
        // Tunnel
        tunnelTimeout = getValue(props, "tunnel.timeout", tunnelTimeout);
        apiRegistrationCodes = getValue(props, "saas.api.reg.codes", apiRegistrationCodes);

        cloudUIDevCookieDomain = getValue(props, "cloudui.dev.cookie.domain", cloudUIDevCookieDomain);

        taskAlreadyRunningCheckInactiveAgent = getValue(props,
                "saas.task.already.running.check.inactive.agent",
                taskAlreadyRunningCheckInactiveAgent);

        agentProxyHttpConnectTimeout = getValue(props, "agent.proxy.http.connect.timeout", agentProxyHttpConnectTimeout);
        agentProxyHttpReadTimeout = getValue(props, "agent.proxy.http.read.timeout", agentProxyHttpReadTimeout);
        agentProxyHttpMaxConnections = getValue(props, "agent.proxy.http.max.connections", agentProxyHttpMaxConnections);

        // message broker setup
        saasMqBrokerStorePath = getValue(props, "saas.mq.broker.message.store.path", saasMqBrokerStorePath);
        // Resolved against catalinaBase only. Unlike the directory fields, it is not converted
        // against baseDir later.
        saasMqBrokerStorePath = replaceParameters(saasMqBrokerStorePath, catalinaBase);
        saasMqBrokerPort = getValue(props, "saas.mq.broker.port", saasMqBrokerPort);
        saasMqBrokerUrl = getValue(props, "saas.mq.broker.url", saasMqBrokerUrl);
        saasMqBrokerUser = getValue(props, "saas.mq.broker.user", saasMqBrokerUser);
        saasMqBrokerPassword = getValue(props, "saas.mq.broker.password", saasMqBrokerPassword);
        marketReviewTeamEmails = getValue(props, "market.review.team.emails", marketReviewTeamEmails);

        dtemplateStorageType = getValue(props, "dtemplate.storage.type", dtemplateStorageType);

        // Content domain storage types
        contentStorageTypeDTemplate = getValue(props, "content.storage.type.dtemplate", contentStorageTypeDTemplate);
        contentStorageTypeImage = getValue(props, "content.storage.type.dtemplate", contentStorageTypeImage);
        contentStorageTypeDataPreview = getValue(props, "content.storage.type.data.preview", contentStorageTypeDataPreview);
        contentStorageTypeAgentFileUpload = getValue(props, "content.storage.type.agent.file.upload", contentStorageTypeAgentFileUpload);
        contentStorageTypeMavTemplate = getValue(props, "content.storage.type.dtemplate", contentStorageTypeMavTemplate);

        spiUrl = getValue(props, "saas.spi.url", spiUrl);
        designerWebAppContext = getValue(props, "da.webapp.context", designerWebAppContext);

        defaultFileStorage = getValue(props, "repo.default.file.storage", defaultFileStorage);
        blobFileStorageChunkSize = getValue(props, "repo.blob.file.storage.chunk.size", blobFileStorageChunkSize);
        blobFileStorageChunkPolicy = getValue(props, "repo.blob.file.storage.chunk.policy", blobFileStorageChunkPolicy);
        repoDssUseJsonModel = getValue(props, "repo.dss.useJsonModel", repoDssUseJsonModel);

        schedulerQuartzNoOfThreads = getValue(props, "scheduler.quartz.noOfThreads", schedulerQuartzNoOfThreads);
        schedulerQuartzMisfireThresholdInMillis = getValue(props, "scheduler.quartz.misfirethresholdInMillis", schedulerQuartzMisfireThresholdInMillis);

        // These storage settings default to null, so each call clears any of them that props does
        // not contain.
        dwS3StorageBucket = getValue(props, "dw.s3Storage.bucket", null);
        dwS3StorageAccessKeyId = getValue(props, "dw.s3Storage.accessKeyId", null);
        dwS3StorageAccessKeySecret = getValue(props, "dw.s3Storage.accessKeySecret", null);
        logS3StorageRegion = getValue(props, "log.s3Storage.region", null);
        logS3StorageBucket = getValue(props, "log.s3Storage.bucket", null);
        logS3StorageAccessKeyId = getValue(props, "log.s3Storage.accessKeyId", null);
        logS3StorageAccessKeySecret = getValue(props, "log.s3Storage.accessKeySecret", null);
        // Only the text "true", in any letter case, sets disableS3Log. "yes", "1" or a missing key
        // all give false.
        disableS3Log = "true".equalsIgnoreCase(getValue(props, "log.s3.disbled", "false"));

        logAzureStorageConnectionString = getValue(props, "log.azureStorage.connectionString", null);
        logAzureStorageBlobContainer = getValue(props, "log.azureStorage.blob.container", logAzureStorageBlobContainer);
        gcpServiceURL = getValue(props, "gcp_service_url", gcpServiceURL);

        // Null when missing, so an earlier deployment value is cleared rather than kept.
        deployment = getValue(props, "saas.deployment", null);

        allowIcsPings = getValue(props, "clientAccessFilter.allowIcsAlivePings", allowIcsPings);

        // Falls back to "icsdefault" rather than to the previous brand token.
        brandToken = getValue(props, "brand.token", "icsdefault");

        marketPlaceCloudMallUrl = getValue(props, "mp.cloud.mall.url", marketPlaceCloudMallUrl);

        datagridAclFilterTmpTableEnabled = getValue(props, "datagrid.acl.filter.tmptable.enabled",datagridAclFilterTmpTableEnabled);

        zookeeperConnectionString = getValue(props, "zookeeper.connectionString", zookeeperConnectionString);
        zookeeperBasePath = getValue(props, "zookeeper.basePath", zookeeperBasePath);
        
        systemConnectorList = getValue(props, "saas.systemConnectorList", systemConnectorList);
        systemCanGeneratePluginId = getValue(props, "saas.connector.pluginId.canGenerate", systemCanGeneratePluginId);
        systemConnectorDownloadPlatform = getValue(props, "saas.connector.download.platform", systemConnectorDownloadPlatform);
        agentGroupNameDQ  = getValue(props, "saas.agent.group.dq", agentGroupNameDQ);
        agentGroupNameDNB = getValue(props, "saas.agent.group.dnb", agentGroupNameDNB);
        agentGroupNameCloud = getValue(props, "saas.agent.group.cloud", agentGroupNameCloud);
        agentGroupNameDW = getValue(props, "saas.agent.group.dw", agentGroupNameDW);
        appNameDW = getValue(props, "app.name.datawizard", appNameDW);
        
        discoveryIQUrl = getValue(props, "discovery.iq.url", discoveryIQUrl);

        defaultTimeZone = getValue(props, "default.timezone", defaultTimeZone);
        defaultCountry = getValue(props, "default.country", defaultCountry);
        sfdcServiceUrl = getValue(props, "sfdc.service.url", sfdcServiceUrl);
        newSfdcServiceUrl = getValue(props, "sfdc.new.service.url", newSfdcServiceUrl);

        // SimpleDateFormat is not thread-safe, so a fresh instance is made for each call instead
        // of being shared in a field. It is lenient by default: a month of 13 rolls over into the
        // following year rather than failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A value that does not match yyyy-MM-dd makes parse throw ParseException, which leaves
        // updateProperties at this point and skips every setting read after this line. The parsed
        // result is midnight of that day in the JVM's default time zone.
        newSfdcServiceUrlEffectTime = sdf.parse(getValue(props, "sfdc.new.service.url.effect.date", defaultNewSfdcServiceUrlEffectDate));
        ffSupportsMultiCharDelimiter = getValue(props, "flat.file.supports.multi.char.delimiter", ffSupportsMultiCharDelimiter);
        killTaskflowOnAgentDisconnect = getValue(props, "saas.kill.taskflow.on.disconnect", killTaskflowOnAgentDisconnect);
        slowQueryTime = getValue(props, "slow.query.time", slowQueryTime);
        enableTxLicenseChecks = getValue(props, "enable.tx.license.checks", enableTxLicenseChecks);
        testRuntimeConnection = getValue(props, "saas.test.runtime.connection", testRuntimeConnection);
        mySupportSiteUrl = getValue(props, "mysupport.site.url", mySupportSiteUrl);
        downloadPlatformAgent = getValue(props, "download.platform.agent", downloadPlatformAgent);
        auditLogDisabled = getValue(props, "repo.audit.log.disabled", auditLogDisabled);
        auditLogExcludedCategories = parseExcludedProperties(props, "repo.audit.log.excluded.categories", auditLogExcludedCategories);
        auditLogCategoryOverwriteProperties = getValue(props, "repo.audit.log.category.properties", auditLogCategoryOverwriteProperties);

        pkgrEnabledOrgIds = parsePkgrEnabledOrgIds(props, "pkgr.enabled.orgids", pkgrEnabledOrgIds);
        
        enableMySQLConnector = getValue(props, "mysql.enable", enableMySQLConnector);
        enableTimezoneFeature = getValue(props, "enable.timezone.feature", enableTimezoneFeature);
        saasTaskScheduledExecutionPrivilegeEnableAvsCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.avs.check",
                saasTaskScheduledExecutionPrivilegeEnableAvsCheck);
        saasTaskScheduledExecutionPrivilegeEnableDmaskCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.dmask.check",
                saasTaskScheduledExecutionPrivilegeEnableDmaskCheck);
        saasTaskScheduledExecutionPrivilegeEnableDnbCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.dnb.check",
                saasTaskScheduledExecutionPrivilegeEnableDnbCheck);
        saasTaskScheduledExecutionPrivilegeEnableDqaCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.dqa.check",
                saasTaskScheduledExecutionPrivilegeEnableDqaCheck);
        saasTaskScheduledExecutionPrivilegeEnableDrsCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.drs.check",
                saasTaskScheduledExecutionPrivilegeEnableDrsCheck);
        saasTaskScheduledExecutionPrivilegeEnableDssCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.dss.check",
                saasTaskScheduledExecutionPrivilegeEnableDssCheck);
        saasTaskScheduledExecutionPrivilegeEnableMttCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.mtt.check",
                saasTaskScheduledExecutionPrivilegeEnableMttCheck);
        saasTaskScheduledExecutionPrivilegeEnablePcsCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.pcs.check",
                saasTaskScheduledExecutionPrivilegeEnablePcsCheck);
        saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = getValue(props,
                "saas.task.scheduled.execution.privilege.enable.workflow.check",
                saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck);
        saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.avs.check",
                saasTaskIcsUIExecutionPrivilegeEnableAvsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.dmask.check",
                saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.dnb.check",
                saasTaskIcsUIExecutionPrivilegeEnableDnbCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.dqa.check",
                saasTaskIcsUIExecutionPrivilegeEnableDqaCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.drs.check",
                saasTaskIcsUIExecutionPrivilegeEnableDrsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDssCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.dss.check",
                saasTaskIcsUIExecutionPrivilegeEnableDssCheck);
        saasTaskIcsUIExecutionPrivilegeEnableMttCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.mtt.check",
                saasTaskIcsUIExecutionPrivilegeEnableMttCheck);
        saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.pcs.check",
                saasTaskIcsUIExecutionPrivilegeEnablePcsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = getValue(props,
                "saas.task.ics.ui.execution.privilege.enable.workflow.check",
                saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck);
        saasTaskEnableScheduleExecutionPrivilegeCheck = getValue(props,
                "saas.task.enable.scheduled.execution.privilege.check",
                saasTaskEnableScheduleExecutionPrivilegeCheck);
        saasTaskEnableIcsUIExecutionPrivilegeCheck  = getValue(props,
                "saas.task.enable.ics.ui.execution.privilege.check",
                saasTaskEnableIcsUIExecutionPrivilegeCheck);
        saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = getValue(props,
                "saas.task.scheduled.execution.interpret.empty.execute.as.admin",
                saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin);

        saasAcEnableScheduledSystemTasksPrivilegeChecking = getValue(props,
                "saas.ac.enable.scheduled.system.tasks.privilege.checking",
                saasAcEnableScheduledSystemTasksPrivilegeChecking );
        saasTaskMttExecutionPrivilegeEnableMappingCheck = getValue(props,
                "saas.task.mtt.exection.privilege.enable.mapping.check",
                saasTaskMttExecutionPrivilegeEnableMappingCheck);
        cloudAgentAutoScaleDtmMaxDtmProcesses = getValue(props,
                "cloudagent.autoscale.dtm.maxDTMProcesses",
                cloudAgentAutoScaleDtmMaxDtmProcesses);
        cloudAgentAutoScaleMinimumNumberOfRunningAgents = getValue(props,
                "cloudagent.autoscale.minimum.number.of.running.agents",
                cloudAgentAutoScaleMinimumNumberOfRunningAgents);
        // Resets to an empty string when the key is missing.
        serverlessInfaDmzAccountNumber = getValue(props,
                "serverless.infa.dmz.account.no",
                "");
        // These fall back to maxComputeUnits and executionTimeout, which are separate fields,
        // rather than to the current serverless values.
        serverlessMaxComputeUnits = getValue(props, "serverless.max.compute.units", maxComputeUnits);
        serverlessExecutionTimeout = getValue(props, "serverless.execution.timeout", executionTimeout);
        serverlessCdiRunScuOptions = getValue(props, "serverless.cdi.run.scu.options", serverlessCdiRunScuOptions);
        // Parsed from the option string read on the previous line, so the two lines must stay in
        // this order.
        serverlessCDISCUOptions = getServerlessSCUOptions(serverlessCdiRunScuOptions, serverlessCDISCUOptions);
        serverlessCdiRunScuDefault = getValue(props, "serverless.cdi.run.scu.default", serverlessCdiRunScuDefault);
        serverlessCdiExternalApplications =  getValue(props, "serverless.cdi.external.applications", serverlessCdiExternalApplications);
        serverlessCdieRunScuOptions = getValue(props, "serverless.cdie.run.scu.options", serverlessCdieRunScuOptions);
        // Same ordering rule as for the CDI options: parsed from the string read just above.
        serverlessCDIESCUOptions = getServerlessSCUOptions(serverlessCdieRunScuOptions, serverlessCDIESCUOptions);
        serverlessCdieRunScuDefault = getValue(props, "serverless.cdie.run.scu.default", serverlessCdieRunScuDefault);
        serverlessCdieExternalApplications = getValue(props, "serverless.cdie.external.applications", serverlessCdieExternalApplications);
        serverlessAgentImageUpgradeApplicationTypes = getValue(props, "serverless.agent.image.upgrade.application.types", serverlessAgentImageUpgradeApplicationTypes);

        isServerlessDevMode = getValue(props, "serverless.dev.mode", isServerlessDevMode);
        serverlessDevAgentId = getValue(props, "serverless.dev.agent.id", serverlessDevAgentId);

        saasLoginAsConnectTimeoutMilliseconds = getValue(props, "saas.login.as.connect.timeout.milliseconds", saasLoginAsConnectTimeoutMilliseconds);
        saasLoginAsSocketTimeoutMilliseconds = getValue(props, "saas.login.as.socket.timeout.milliseconds", saasLoginAsSocketTimeoutMilliseconds);
        saasLoginAsMaxConnSize = getValue(props, "saas.login.as.max.connection.total", saasLoginAsMaxConnSize);
        saasLoginAsConnectionPerRoute = getValue(props, "saas.login.as.max.connection.per.route", saasLoginAsConnectionPerRoute);
        saasLoginAsSessionIdCacheSize= getValue(props, "saas.login.as.session.id.cache.size", saasLoginAsSessionIdCacheSize);
        saasLoginAsSessionIdCacheTimeoutMilliseconds = getValue(props, "saas.login.as.session.id.cache.timeout.milliseconds", saasLoginAsSessionIdCacheTimeoutMilliseconds);

        restTemplateMaxConnSize = getValue(props, "rest.template.max.conn.pool.size", restTemplateMaxConnSize);
        restTemplateMaxConnPerRouteSize = getValue(props, "rest.template.max.conn.per.route.size", restTemplateMaxConnPerRouteSize);
        restTemplateHttpSocketTimeoutInMilliSec = getValue(props, "rest.template.http.socket.timeout.in.millisec", restTemplateHttpSocketTimeoutInMilliSec);
        restTemplateHttpConnectTimeoutInMilliSec = getValue(props, "rest.template.http.conn.timeout.in.millisec", restTemplateHttpConnectTimeoutInMilliSec);
        restTemplateHttpRequestConnectTimeoutInMilliSec = getValue(props, "rest.template.http.request.conn.timeout.in.millisec", restTemplateHttpRequestConnectTimeoutInMilliSec);
        kmsHttpMaxConnSize = getValue(props, "kms.http.max.conn.pool.size", kmsHttpMaxConnSize);
        kmsHttpMaxConnPerRouteSize = getValue(props,  "kms.http.max.conn.per.route.size", kmsHttpMaxConnPerRouteSize);
        kmsHttpSocketTimeoutInMilliSec = getValue(props, "kms.http.socket.timeout.in.millisec", kmsHttpSocketTimeoutInMilliSec);
        kmsHttpConnectTimeoutInMilliSec = getValue(props, "kms.http.conn.timeout.in.millisec", kmsHttpConnectTimeoutInMilliSec);
        kmsHttpRequestConnectTimeoutInMilliSec = getValue(props,  "kms.http.request.conn.timeout.in.millisec", kmsHttpRequestConnectTimeoutInMilliSec);
        channelToIdsHttpMaxConnSize = getValue(props, "channel.to.ids.http.max.conn.pool.size", channelToIdsHttpMaxConnSize);
        channelToIdsHttpMaxConnPerRouteSize = getValue(props, "channel.to.ids.http.max.conn.per.route.size", channelToIdsHttpMaxConnPerRouteSize);
        channelToIdsHttpSocketTimeoutInMilliSec = getValue(props, "channel.to.ids.http.socket.timeout.in.millisec", channelToIdsHttpSocketTimeoutInMilliSec);
        channelToIdsHttpConnectionTimeoutInMilliSec = getValue(props, "channel.to.ids.http.conn.timeout.in.millisec", channelToIdsHttpConnectionTimeoutInMilliSec);
        channelToIdsHttpConnectionManagerTimeoutInMilliSec = getValue(props, "channel.to.ids.http.conn.manager.timeout.in.millisec", channelToIdsHttpConnectionManagerTimeoutInMilliSec);
        channelToSaasHttpMaxConnSize = getValue(props, "channel.to.saas.http.max.conn.pool.size", channelToSaasHttpMaxConnSize);
        channelToSaasHttpMaxConnPerRouteSize = getValue(props, "channel.to.saas.http.max.conn.per.route.size", channelToSaasHttpMaxConnPerRouteSize);
        channelToSaasHttpSocketTimeoutInMilliSec = getValue(props, "channel.to.saas.http.socket.timeout.in.millisec", channelToSaasHttpSocketTimeoutInMilliSec);
        channelToSaasHttpConnectionTimeoutInMilliSec = getValue(props, "channel.to.saas.http.conn.timeout.in.millisec", channelToSaasHttpConnectionTimeoutInMilliSec);
        channelToSaasHttpConnectionManagerTimeoutInMilliSec = getValue(props, "channel.to.saas.http.conn.manager.timeout.in.millisec", channelToSaasHttpConnectionManagerTimeoutInMilliSec);
        
        maxOpenTunnels = getValue(props, "Tunnel.maxOpenTunnels", maxOpenTunnels);

        // Logged before the derived values, the port range, decryption and directory conversion
        // are handled, so warnings or exceptions can still follow this message.
        LOG.info("saas.properties loaded successfully");

        // These derived values are rebuilt from strings loaded above, so they must stay after the
        // reads of supportedLocales, apiRegistrationCodes and whiteListUrls. Before the first
        // call, supportedLocalesSet is null and whiteListUrlsArr is empty.
        supportedLocalesSet = getLocalesSet(supportedLocales);
        apiRegistrationCodesArr = getArray(apiRegistrationCodes);
        whiteListUrlsArr = getArray(whiteListUrls);
        drsServiceUrl = saasInternalUrl + "/service/replicate.do";
        dqaServiceUrl = saasInternalUrl + "/service/runPlan.do";
        dssServiceUrl = saasInternalUrl + "/service/runDSSTask.do";
        dmaskServiceUrl = saasInternalUrl + "/service/runDMASKTask.do";
        pcsServiceUrl = saasInternalUrl + "/service/runPCSTask.do";
        avsServiceUrl = saasInternalUrl + "/service/runAVSTask.do";
        mttServiceUrl = saasInternalUrl + "/service/runMTTask.do";
        tflowServiceUrl = saasInternalUrl + "/service/runWorkflow.do";
        dnbServiceUrl = saasInternalUrl + "/service/runDNBWorkflow.do";

        retireServiceUrl = saasUrl + "/service/runRetireTask";
        purgeServiceUrl = saasUrl + "/service/runPurgeTask";
        reportServiceUrl = saasUrl + "/service/runReportTask";
        metricsCallBackUrl = saasUrl + "/api/agent/v1/agent-metrics/metrics";

        showTaskStatusWarning = getValue(props, "saas.show.task.status.warning", showTaskStatusWarning);
        queryEndpointDetailsEnabled = getValue(props, "saas.query.connection.endpoint.details.enabled", queryEndpointDetailsEnabled);

        activityLogBatchPurgeAttempts = getValue(props, "activity.log.batch.purge.attempts", activityLogBatchPurgeAttempts);
        purgeScriptThreadPoolSize = getValue(props, "purge.script.threadpool.size", purgeScriptThreadPoolSize);
        purgeScriptThreadPoolCoreSize = getValue(props, "purge.script.threadpool.core.size", purgeScriptThreadPoolCoreSize);
        purgeScriptThreadPoolQueueSize = getValue(props, "purge.script.threadpool.queue.size", purgeScriptThreadPoolQueueSize);

        migImportNoThroughputTimeout = getValue(props, "mig.import.no.throughput.timeout", migImportNoThroughputTimeout);
        orgMigrationThreadPoolSize = getValue(props, "org.mig.threadpool.size", orgMigrationThreadPoolSize);
        orgMigrationThreadPoolQueueSize = getValue(props, "org.mig.threadpool.queue.size", orgMigrationThreadPoolQueueSize);
        orgMigrationBulkUpdateSize = getValue(props, "org.mig.bulk.update.size", orgMigrationBulkUpdateSize);
        orgMigrationStatePurgeCutoffDays = getValue(props, "org.mig.state.purge.cutoff.days", orgMigrationStatePurgeCutoffDays);
        orgMigErrorOutputFilePath = getValue(props, "org.mig.err.out.file.path", orgMigErrorOutputFilePath);
        orgMigAuditLogsBatchSize = getValue(props, "org.mig.audit.log.batch.size", orgMigAuditLogsBatchSize);
        orgMigFrsCacheSize = getValue(props, "org.mig.frs.cache.size", orgMigFrsCacheSize);
        orgMigFrsExpiryMinutes = getValue(props, "org.mig.frs.cache.expiry.minutes", orgMigFrsExpiryMinutes);
        orgMigLogsBatchSize = getValue(props, "org.mig.log.batch.size", orgMigLogsBatchSize);
        orgMigIicsActivityLogsMaxCountExported = getValue(props, "org.mig.iics.activity.logs.max.count", orgMigIicsActivityLogsMaxCountExported);
        orgMigIicsAuditLogsMaxCountExported = getValue(props, "org.mig.iics.audit.logs.max.count", orgMigIicsAuditLogsMaxCountExported);
        orgMigrationBundleBatchSize = getValue(props, "org.mig.bundle.installation.batch.size", orgMigrationBundleBatchSize);
        orgMigrationBundleNumberOfRetries = getValue(props, "org.mig.bundle.installation.number.of.retries", orgMigrationBundleNumberOfRetries);

        externalidJobcountQueryBatchsize = getValue(props, "saas.repo.externalid.jobcount.query.batchsize", externalidJobcountQueryBatchsize);
        agentChannelProtocol = getValue(props, "agent.channel.protocol", agentChannelProtocol);

        mockConnectorGUID = getValue(props, "mock.connector.guid", mockConnectorGUID);

        agentMetricsCollectorThreadPoolSize = getValue(props, "agent.metrics.collector.threadpool.size", agentMetricsCollectorThreadPoolSize);
        agentMetricsCollectorThreadPoolQueueSize = getValue(props, "agent.metrics.collector.threadpool.queue.size", agentMetricsCollectorThreadPoolQueueSize);
        saasDisableUserRegistration = getValue(props, "saas.disable.user.registration", saasDisableUserRegistration);
        deleteSessionDataQueueSize = getValue(props, "saas.deletesessiondata.queue.size", deleteSessionDataQueueSize);
        agentTokenExpirationPeriod = getValue(props, "agent.token.expiration.period", agentTokenExpirationPeriod);
        licenseExpirationSvcSkipPaidOrgs = getValue(props, "license.expiration.svc.skip.paid.orgs", licenseExpirationSvcSkipPaidOrgs);
        // The clamp below runs after this read, so a configured 0, 1 or negative value is stored
        // as 2. There is no upper bound.
        agentcorePingCheckMultiplier = getValue(props, "agentcore.ping.check.multiplier", agentcorePingCheckMultiplier);
        // force multiplier of 2 or greater
        if (agentcorePingCheckMultiplier < 2){
        	agentcorePingCheckMultiplier = 2;
        }
        enableDbAgentAuditLog = getValue(props, "enable.db.agent.audit.log", enableDbAgentAuditLog);
        agentAuditFilterFile = getValue(props, "agent.audit.filter.file", agentAuditFilterFile);
        agentExpirationGracePeriodDays = getValue(props, "agent.expiration.grace.period.days", agentExpirationGracePeriodDays);

        useDoubleQuoteForLookup = getValue(props, "use.double.quote.for.lookup", useDoubleQuoteForLookup);
        enableREHForMTT =  getValue(props, "enable.reh.for.mtt", enableREHForMTT);
        disableCacheLookupOptimization = getValue(props, "disable.cache.lookup.optimization", disableCacheLookupOptimization);
        disableMultiTargetOptimization = getValue(props, "disable.multi.target.optimization", disableMultiTargetOptimization);

        disableUpdateDeployedVersionOnImport=getValue(props,"temp_r33.disable.update.template.deployed.version.on.import", disableUpdateDeployedVersionOnImport);

        // cci parser target field edit support
        supportCCIParserTargetFieldEdit=getValue(props,"temp_r32.support.cci.parser.target.field.edit",supportCCIParserTargetFieldEdit);

        allowCCIMetadataEdit=getValue(props,"allow.cci.metadata.edit",allowCCIMetadataEdit);
        allowCDIEMetadataEdit =getValue(props,"allow.cdie.metadata.edit",allowCDIEMetadataEdit);

        saasChannelRetryBackoffTime = getValue(props, "saas.channel.retry.backoff.time", saasChannelRetryBackoffTime);
        saasChannelRetryCount = getValue(props, "saas.channel.retry.count", saasChannelRetryCount);
        saasTaskHttpClientTimeout = getValue(props, "saas.task.http.client.timeout", saasTaskHttpClientTimeout);
        saasNoChannelRetryBackoffTime = getValue(props, "saas.no.channel.retry.backoff.time", saasNoChannelRetryBackoffTime);
        saasNoChannelRetryCount = getValue(props, "saas.no.channel.retry.count", saasNoChannelRetryCount);
        enableSaasLogInfoMapgenChanges = getValue(props, "enable.saas.log.info.mapgen.changes", enableSaasLogInfoMapgenChanges);
        enableSaasSchemaRefresh = getValue(props, "enable.saas.schema.refresh", enableSaasSchemaRefresh);
        enableTaskFlowInvokeContext = getValue(props, "enable.taskflow.invoke.context", enableTaskFlowInvokeContext);
        String channelPortRangeValue = getValue(props,"channel.port.range","");
        if (!StringUtil.isNullOrEmpty(channelPortRangeValue)){
            // Expected as "low-high", e.g. "7000-7100" gives {7000, 7100}; with "1-2-3" only the
            // first two parts are used. Integer.parseInt does not trim, so "7000 - 7100" throws
            // NumberFormatException. A value without a dash throws ArrayIndexOutOfBoundsException.
            // Either one ends updateProperties here. An empty or missing value leaves
            // channelPortRange as it was.
            final String[] stringRangeValue = channelPortRangeValue.split("-");
            channelPortRange = new int[2];
            channelPortRange[0] = Integer.parseInt(stringRangeValue[0]);
            channelPortRange[1] = Integer.parseInt(stringRangeValue[1]);
        }

        // Runs only after passwordEncrypt and all seven of these password fields have been read,
        // so the flag applies to the values loaded in this call. Only these seven fields pass
        // through decrypt.
        if (passwordEncrypt) {
            dnbFtpPassword = decrypt(dnbFtpPassword, "dnbFtpPassword");
            dnbMailPassword = decrypt(dnbMailPassword, "dnbMailPassword");

            repoAppDbPassword = decrypt(repoAppDbPassword, "repoAppDbPassword");
            repoLogDbPassword = decrypt(repoLogDbPassword, "repoLogDbPassword");
            repoServerlessDbPassword = decrypt(repoServerlessDbPassword, "repoServerlessDbPassword");
            repoAcDbPassword = decrypt(repoAcDbPassword, "repoAcDbPassword");

            zuoraAdminPassword = decrypt(zuoraAdminPassword, "zuoraAdminPassword");
        }
        disableUserIdAuthForCallout = getValue(props, "disableUserIdAuthForCallout", disableUserIdAuthForCallout);

        disableIdempotentReceiver = getValue(props,"saas.idemreceiver.disable", disableIdempotentReceiver);
        disableOperationStepPurge = getValue(props,"saas.idemreceiver.purge.disable", disableOperationStepPurge);
        operationStepPurgeBatchSize = getValue(props,"saas.idemreceiver.purge.batch.size", operationStepPurgeBatchSize);
        operationStepPurgeTimeWindow = getValue(props,"saas.idemreceiver.purge.time.window.in.mins", operationStepPurgeTimeWindow);
        operationStepPurgeMaxErrcount =  getValue(props,"saas.idemreceiver.purge.max.errcount", operationStepPurgeMaxErrcount);
        operationStepPurgeManagerSchedInterval = getValue(props, "saas.idemreceiver.purge.manager.sched.interval", operationStepPurgeManagerSchedInterval);

        // Resiliency
        resiliencyEnabled = getValue(props, "resiliency.enabled", resiliencyEnabled);

        defaultRetryMaxAttempts = getValue(props, "default.retry.maxAttempts", defaultRetryMaxAttempts);
        defaultRetryBackoffTimeInMilliseconds = getValue(props, "default.retry.backoffMilliseconds", defaultRetryBackoffTimeInMilliseconds);

        // FRS Resiliency - start
        frsHystrixCmdDefaultExecutionTimeoutEnabled = getValue(props, "frs.hystrix.command.frsdefault.execution.timeout.enabled", frsHystrixCmdDefaultExecutionTimeoutEnabled);
        frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = getValue(props, "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds", frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds);
        frsHystrixCmdDefaultCircuitBreakerEnabled = getValue(props, "frs.hystrix.command.frsdefault.circuitBreaker.enabled", frsHystrixCmdDefaultCircuitBreakerEnabled);
        frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = getValue(props, "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold", frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold);
        frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = getValue(props, "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds", frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds);
        frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = getValue(props, "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage", frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage);
        frsHystrixDefaultRequestContextRequestCacheEnabled = getValue(props, "frs.hystrix.command.frsdefault.requestCache.enabled", frsHystrixDefaultRequestContextRequestCacheEnabled);

        frsHystrixCmdDefaultThreadPoolCoreSize = getValue(props, "frs.hystrix.threadpool.frsdefault.coreSize", frsHystrixCmdDefaultThreadPoolCoreSize);
        frsHystrixCmdDefaultThreadpoolMaximumSize = getValue(props, "frs.hystrix.threadpool.frsdefault.maximumSize", frsHystrixCmdDefaultThreadpoolMaximumSize);
        frsHystrixCmdDefaultThreadpoolMaxQueueSize = getValue(props, "frs.hystrix.threadpool.frsdefault.maxQueueSize", frsHystrixCmdDefaultThreadpoolMaxQueueSize);
        frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold = getValue(props, "frs.hystrix.threadpool.frsdefault.queueSizeRejectionThreshold", frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold);
        frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize = getValue(props, "frs.hystrix.threadpool.frsdefault.allowMaximumSizeToDivergeFromCoreSize", frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize);

        frsHystrixCmdWriteExecutionTimeoutEnabled = getValue(props, "frs.hystrix.command.frswrite.execution.timeout.enabled", frsHystrixCmdWriteExecutionTimeoutEnabled);
        frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = getValue(props, "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds", frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds);
        frsHystrixCmdWriteCircuitBreakerEnabled = getValue(props, "frs.hystrix.command.frswrite.circuitBreaker.enabled", frsHystrixCmdWriteCircuitBreakerEnabled);
        frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = getValue(props, "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold", frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold);
        frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = getValue(props, "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds", frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds);
        frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = getValue(props, "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage", frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage);
        frsHystrixWriteRequestContextRequestCacheEnabled = getValue(props, "frs.hystrix.command.frswrite.requestCache.enabled", frsHystrixWriteRequestContextRequestCacheEnabled);

        frsHystrixCmdWriteThreadPoolCoreSize = getValue(props, "frs.hystrix.threadpool.frswrite.coreSize", frsHystrixCmdWriteThreadPoolCoreSize);
        frsHystrixCmdWriteThreadpoolMaximumSize = getValue(props, "frs.hystrix.threadpool.frswrite.maximumSize", frsHystrixCmdWriteThreadpoolMaximumSize);
        frsHystrixCmdWriteThreadpoolMaxQueueSize = getValue(props, "frs.hystrix.threadpool.frswrite.maxQueueSize", frsHystrixCmdWriteThreadpoolMaxQueueSize);
        frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold = getValue(props, "frs.hystrix.threadpool.frswrite.queueSizeRejectionThreshold", frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold);
        frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize = getValue(props, "frs.hystrix.threadpool.frswrite.allowMaximumSizeToDivergeFromCoreSize", frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize);

        frsRestTemplateDefaultSocketReadTimeoutInMilliseconds = getValue(props, "frs.restTemplate.default.socket.readTimeoutInMilliseconds", frsRestTemplateDefaultSocketReadTimeoutInMilliseconds);
        frsRestTemplateDefaultConnectionTimeoutInMilliseconds = getValue(props, "frs.restTemplate.default.connection.timeoutInMilliseconds", frsRestTemplateDefaultConnectionTimeoutInMilliseconds);
        frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds = getValue(props, "frs.restTemplate.default.connection.requestTimeoutInMilliseconds", frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds);

        // touch artifacts setting
        frsTouchArtifactsMaxConcurrency = getValue(props,"frs.touchArtifacts.maxConcurrency",2);
        // Both touch-artifacts limits use literal defaults, 2 and 25, on every call rather than
        // the previous values.
        frsTouchArtifactsMaxBatchSize = getValue(props,"frs.touchArtifacts.maxBatchSize",25);
        
        // FRS Resiliency - end

        // Scheduler Resiliency - start
        schedulerHttpConnectionPoolSize = getValue(props, "scheduler.httpConnection.poolSize", schedulerHttpConnectionPoolSize);
        
        schedulerResiliencyEnabled = getValue(props, "scheduler.resiliency.enabled", schedulerResiliencyEnabled);
        schedulerResiliencyForScheduleEnabled = getValue(props, "scheduler.resiliency.for.schedule.enabled", schedulerResiliencyForScheduleEnabled);
        schedulerResiliencyForJobEnabled = getValue(props, "scheduler.resiliency.for.job.enabled", schedulerResiliencyForJobEnabled);
        schedulerResiliencyForBlackoutEnabled = getValue(props, "scheduler.resiliency.for.blackout.enabled", schedulerResiliencyForBlackoutEnabled);
        schedulerRetryMaxAttempts = getValue(props, "scheduler.retry.maxAttempts", schedulerRetryMaxAttempts);
        schedulerRetryBackoffTimeInMilliseconds = getValue(props, "scheduler.retry.backoffMilliseconds", schedulerRetryBackoffTimeInMilliseconds);

        hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.execution.timeout.enabled", hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled);
        hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.execution.isolation.thread.timeoutInMilliseconds", hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds);
        hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.enabled", hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled);
        hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.requestVolumeThreshold", hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold);
        hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.sleepWindowInMilliseconds", hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds);
        hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.errorThresholdPercentage", hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage);
        hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled = getValue(props, "hystrix.command.SaasToSchedulerCommandKey.requestCache.enabled", hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled);

        hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize = getValue(props, "hystrix.threadpool.SaasToSchedulerThreadPoolKey.coreSize", hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize);
        hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize = getValue(props, "hystrix.threadpool.SaasToSchedulerThreadPoolKey.maximumSiz", hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize);
        hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize = getValue(props, "hystrix.threadpool.SaasToSchedulerThreadPoolKey.maxQueueSize", hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize);
        hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold = getValue(props, "hystrix.threadpool.SaasToSchedulerThreadPoolKey.queueSizeRejectionThreshold", hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold);
        hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = getValue(props, "hystrix.threadpool.SaasToSchedulerThreadPoolKey.allowMaximumSizeToDivergeFromCoreSize", hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize);
        // Scheduler Resiliency - end

        // License service Hystrix  - start
        licenseResiliencyEnabled = getValue(props, "scheduler.resiliency.enabled", schedulerResiliencyEnabled);
        hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled = getValue(props, "hystrix.command.SaasToLicenseCommandKey.execution.timeout.enabled", hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled);
        hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = getValue(props, "hystrix.command.SaasToLicenseCommandKey.execution.isolation.thread.timeoutInMilliseconds", hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds);
        hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled = getValue(props, "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.enabled", hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled);
        hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold = getValue(props, "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.requestVolumeThreshold", hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold);
        hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds = getValue(props, "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.sleepWindowInMilliseconds", hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds);
        hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage = getValue(props, "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.errorThresholdPercentage", hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage);
        hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled = getValue(props, "hystrix.command.SaasToLicenseCommandKey.requestCache.enabled", hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled);

        hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize = getValue(props, "hystrix.threadpool.SaasToLicenseThreadPoolKey.coreSize",hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize);
        hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize = getValue(props, "hystrix.threadpool.SaasToLicenseThreadPoolKey.maximumSize", hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize);
        hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize = getValue(props, "hystrix.threadpool.SaasToLicenseThreadPoolKey.maxQueueSize", hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize);
        hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold = getValue(props, "hystrix.threadpool.SaasToLicenseThreadPoolKey.queueSizeRejectionThreshold", hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold);
        hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = getValue(props, "hystrix.threadpool.SaasToLicenseThreadPoolKey.allowMaximumSizeToDivergeFromCoreSize", hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize);

        // License service Hystrix  - end

        serviceTokenSocketTimeout = getValue(props, "service.token.properties.socket.timeout", serviceTokenSocketTimeout);
        serviceTokenConnectTimeout = getValue(props, "service.token.properties.connection.timeout", serviceTokenConnectTimeout);
        serviceTokenConnectReqTimeout = getValue(props, "service.token.properties.connection.request.timeout", serviceTokenConnectReqTimeout);
        serviceTokenMaxConnTotal = getValue(props, "service.token.properties.max.connection.total", serviceTokenMaxConnTotal);
        serviceTokenMaxConnRoute = getValue(props, "service.token.properties.max.connection.per.route", serviceTokenMaxConnRoute);

        // These four fall back to the *Default fields, not to the current value, so a missing key
        // restores the default.
        frsGuidCacheEnabled = getValue(props, "frs.guid.cache.enabled", frsGuidCacheEnabledDefault);
        frsGuidCacheMaxSize = getValue(props, "frs.guid.cache.max.size", frsGuidCacheMaxSizeDefault);
        frsGuidCacheExpireAfterAccessMins = getValue(props, "frs.guid.cache.expire.after.access.mins", frsGuidCacheExpireAfterAccessMinsDefault);
        frsGuidCacheExpireAfterWriteMins = getValue(props, "frs.guid.cache.expire.after.write.mins", frsGuidCacheExpireAfterWriteMinsDefault);
        // A literal false default means a missing key always turns this off.
        enableLegacySFDCConnMetadataAttributes = getValue(props, "enable.legacy.sfdc.connmetadata.attributes", false);
        legacySFDCConnMetadataAttributes = getValue(props, "legacy.sfdc.connmetadata.attributes", legacySFDCConnMetadataAttributesDefault);
        enableAsyncMTTAutodeploy = getValue(props, "async.mtt.autodeploy.enabled",enableMTTAsyncAutodeployDefault);
        syncMTTAutoDeployFallbackBatchSize = getValue(props,"sync.mtt.autodeploy.fallback.batch.size",syncMTTAutoDeployFallbackBatchSizeDefault);
        isUseOldTemplateCompatibilityCheck = getValue(props, "temp_r34.autodeploy.use.old.compatibility.check",isUseOldTemplateCompatibilityCheck);

        // Cluster and Recovery - start 
    	saasJobRecoveryEnable = getValue(props, "saas.job.recovery.enable", saasJobRecoveryEnable);
        
    	zkSessionTimeoutMillis = getValue(props, "zookeeper.session.timeout.millis", zkSessionTimeoutMillis); 
    	saasZkMaxReconnect = getValue(props, "saas.zookeeper.max.reconnect", saasZkMaxReconnect);    	
        saasZkWaitBetweenReconnectMillis = getValue(props, "saas.zookeeper.wait.between.reconnect.millis", saasZkWaitBetweenReconnectMillis);
    	saasZkMasterElectionRoot = getValue(props, "saas.zk.master.election.root", saasZkMasterElectionRoot);
    	
      	saasJobSubmitRecoveryEnable = getValue(props, "saas.job.submit.recovery.enable", saasJobSubmitRecoveryEnable);
    	saasJobSubmitRecoveryLatestEntryThresholdMins = getValue(props,"saas.job.submit.recovery.latest.entry.threshold.mins", saasJobSubmitRecoveryLatestEntryThresholdMins);
    	saasJobSubmitRecoveryEarliestEntryThresholdMins = getValue(props,"saas.job.submit.recovery.earliest.entry.threshold.mins", saasJobSubmitRecoveryEarliestEntryThresholdMins);
    	saasJobSubmitRecoveryLoopWaitMillis = getValue(props, "saas.job.submit.recovery.loop.wait.millis", saasJobSubmitRecoveryLoopWaitMillis);
    	saasJobSubmitRecoveryThreadPoolSize = getValue(props, "saas.job.submit.recovery.thread.pool.size", saasJobSubmitRecoveryThreadPoolSize);

     	saasJobDispatchRecoveryEnable = getValue(props, "saas.job.dispatch.recovery.enable", saasJobDispatchRecoveryEnable);
    	saasJobDispatchRecoveryLatestEntryThresholdMins = getValue(props,"saas.job.dispatch.recovery.latest.entry.threshold.mins", saasJobDispatchRecoveryLatestEntryThresholdMins);
    	saasJobDispatchRecoveryEarliestEntryThresholdMins = getValue(props,"saas.job.dispatch.recovery.earliest.entry.threshold.mins", saasJobDispatchRecoveryEarliestEntryThresholdMins);
    	saasJobDispatchRecoveryLoopWaitMillis = getValue(props, "saas.job.dispatch.recovery.loop.wait.millis", saasJobDispatchRecoveryLoopWaitMillis);
    	saasJobDispatchRecoveryThreadPoolSize = getValue(props, "saas.job.dispatch.recovery.thread.pool.size", saasJobDispatchRecoveryThreadPoolSize);
        
        // Cluster and Recovery - end
        mtaskDeploymentQueueDisabled = getValue(props, "mtask.deployment.queue.disabled", mtaskDeploymentQueueDisabled);
        mtaskDeploymentQueueCapacity = getValue(props, "mtask.deployment.queue.capacity", mtaskDeploymentQueueCapacity);
        mtaskDeploymentWorkerPoolSize = getValue(props, "mtask.deployment.worker.pool.size", mtaskDeploymentWorkerPoolSize);
        mtaskDeploymentQueuePollingInterval = getValue(props, "mtask.deployment.queue.polling.interval", mtaskDeploymentQueuePollingInterval);
        mtaskDeploymentQueuePollingInitInterval = getValue(props, "mtask.deployment.queue.polling.init.interval", mtaskDeploymentQueuePollingInitInterval);
        mtaskDeploymentProcessingBatchSize = getValue(props, "mtask.deployment.processing.batch.size", mtaskDeploymentProcessingBatchSize);
        mtaskDeploymentStaleCheckInterval = getValue(props, "mtask.deployment.stale.check.interval", mtaskDeploymentStaleCheckInterval);
        mtaskDeploymentRetryAttemptInterval = getValue(props, "mtask.deployment.queue.retry.attempt.interval", mtaskDeploymentRetryAttemptInterval);

        cdiAgentVersion=getValue(props,"saas.cdi.agent.version",cdiAgentVersion);
        cciAgentVersion = getValue(props,"saas.cci.agent.version",cciAgentVersion);

        currentReleaseLabel = getValue(props, "current.release.label", currentReleaseLabel);
        
        // Null when missing; mpBaseUrl further down behaves the same way.
        mpConnectorUrl = getValue(props, "mp.connectors.url", null);
        // Literal true defaults here and on the next lines mean a missing key always turns these
        // flags back on.
        appendLogFileDirMCTDtmCommandLine = getValue(props, "mct.append.logfiledir.dtmcmdline",true);
        enableMCTRunInParallelFeature = getValue(props, "enable.mct.run.in.parallel.feature",true);
        enableHyphenSupportInColumnName=getValue(props,"enable.hyphen.support.in.column.name",true);
        enableGroupNameOrderingForMultigroup=getValue(props,"enable.group.name.ordering.for.multigroup",true);
        addOnConnectorPageVersion = getValue(props, "addonconnectors.page.version", addOnConnectorPageVersion);
        mpBaseUrl = getValue(props, "mp.base.url", null);
        
        nfsClientExecutionTimeoutInMilliseconds = getValue(props, "nfsclient.executionTimeoutInMilliseconds", nfsClientExecutionTimeoutInMilliseconds);
        nfsClientCircuitBreakerSleepWindowInMilliseconds = getValue(props, "nfsclient.circuitBreakerSleepWindowInMilliseconds", nfsClientCircuitBreakerSleepWindowInMilliseconds);
        nfsClientCircuitBreakerRequestVolumeThreshold = getValue(props, "nfsclient.circuitBreakerRequestVolumeThreshold", nfsClientCircuitBreakerRequestVolumeThreshold);

        nfsClientCorePoolSize = getValue(props, "nfsclient.corePoolSize", nfsClientCorePoolSize);
        nfsClientMaximumPoolSize = getValue(props, "nfsclient.maximumPoolSize", nfsClientMaximumPoolSize);
        nfsClientMaxQueueSize = getValue(props, "nfsclient.maxQueueSize", nfsClientMaxQueueSize);

        httpDisableConnState  = getValue(props, "http.client.disable.connection.state", httpDisableConnState);
        httpKeepAliveTimeout = getValue(props, "http.client.http.client.keep.alive.timeout", httpKeepAliveTimeout);
        
        
        templatebuilder_executor_threadpool_maxsize = getValue(props,"templateBuilder.executor.threadpool.maxsize",templatebuilder_executor_threadpool_maxsize);
        CCITypeSystemCacheDurationMinutes = getValue(props, "ccitypesystem.cache.duration.minutes", CCITypeSystemCacheDurationMinutes);

        CCITypeSystemMaxCacheSize = getValue(props, "ccitypesystem.max.cachesize", CCITypeSystemMaxCacheSize);

        agentMetricsRetentionPeriod = getValue(props, "agent.metrics.retention.period", agentMetricsRetentionPeriod);

        // Defaults to true on every call, regardless of the previous value.
        useLicenseSelectionsForAgent = getValue(props, "use.license.selections.for.agent", true);

        selectionCacheDurationMinutes = getValue(props, "selection.cache.duration.minutes", selectionCacheDurationMinutes);

        selectionShowProductsByDistinguishingDependencies = getValue(props, "selection.show.products.by.distinguishing.dependencies", selectionShowProductsByDistinguishingDependencies);

        saasOrgIdBatchSize = getValue(props, "saas.org.id.batch.size", saasOrgIdBatchSize);

        // settings that only 001_com's copy of this class read
        saasServiceUser = getValue(props, "saas.service.user", saasServiceUser);
        saasServicePassword = getValue(props, "saas.service.password",
                saasServicePassword);
        saasNodes = getValue(props, "saas.nodes", saasNodes);
        channelNodes = getValue(props, "channel.nodes", channelNodes);
        schedulerNodes = getValue(props, "scheduler.nodes", schedulerNodes);
        acNodes = getValue(props, "ac.nodes", acNodes);
        maNodes = getValue(props, "ma.nodes", maNodes);
        macNodes = getValue(props, "mac.nodes", macNodes);
        pkgrNodes = getValue(props, "pkgr.nodes", pkgrNodes);
        taskschedulerNode = getValue(props, "taskscheduler.node",
                taskschedulerNode);
        acUrl = getValue(props, "saas.ac.url", acUrl);
        daUrl = getValue(props, "saas.da.url", daUrl);
        omUrl = getValue(props, "saas.om.url", omUrl);
        sdEmbeddedUrl = getValue(props, "saas.sd.embedded.url", sdEmbeddedUrl);
        sdAppName = getValue(props, "saas.sd.app.name", sdAppName);
        sdDateFormat = getValue(props, "saas.sd.date.format", sdDateFormat);
        welcomeMailFrom = getValue(props, "saas.welcome.mail.from.user",
                mailFrom);
        sendLeadToSFDC = getValue(props, "saas.send.lead.to.sfdc",
                sendLeadToSFDC);
        installAnywherePath = getValue(props, "saas.installanywhere.path",
                installAnywherePath);
        atlanticDir = replaceParameters(getValue(props,
                "saas.atlantic.model.dir", atlanticDir), catalinaBase);
        agentPackagesDir = replaceParameters(getValue(props,
                "agent.packages.dir", agentPackagesDir), catalinaBase);
        dataFilesDir = replaceParameters(getValue(props, "saas.data.files.dir",
                dataFilesDir), catalinaBase);
        callbackFeatureFlag = getValue(props,
                "callback.feature.flag", callbackFeatureFlag);
        c3p0MaxPoolSizeCallback = getValue(props,
                "callback.max.pool.size", c3p0MaxPoolSizeCallback);
        repoCallbackDbUrl = getValue(props, "repo.callback.db.url",
                repoCallbackDbUrl);
        repoCallbackDbUsername = getValue(props, "repo.callback.db.username",
                repoCallbackDbUsername);
        repoCallbackDbPassword = getValue(props, "repo.callback.db.password",
                repoCallbackDbPassword);
        repoSchedulerDbUrl = getValue(props, "repo.scheduler.db.url",
                repoSchedulerDbUrl);
        repoSchedulerDbUsername = getValue(props, "repo.scheduler.db.username",
                repoSchedulerDbUsername);
        repoSchedulerDbPassword = getValue(props, "repo.scheduler.db.password",
                repoSchedulerDbPassword);
        repoAdDbUrl = getValue(props, "repo.ad.db.url", repoAdDbUrl);
        repoAdDbUsername = getValue(props, "repo.ad.db.username",
                repoAdDbUsername);
        repoAdDbPassword = getValue(props, "repo.ad.db.password",
                repoAdDbPassword);
        repoMaDbUrl = getValue(props, "repo.ma.db.url", repoMaDbUrl);
        repoMaDbUsername = getValue(props, "repo.ma.db.username",
                repoMaDbUsername);
        repoMaDbPassword = getValue(props, "repo.ma.db.password",
                repoMaDbPassword);
        c3p0MaxPoolSizeAd = getValue(props, "repo.c3p0.maxPoolSize.ad",
                c3p0MaxPoolSizeAd);
        c3p0MaxPoolSizeSch = getValue(props, "repo.c3p0.maxPoolSize.scheduler",
                c3p0MaxPoolSizeSch);
        c3p0MaxPoolSizeMa = getValue(props, "repo.c3p0.maxPoolSize.ma",
                c3p0MaxPoolSizeMa);
        c3p0MaxPoolSizeAcAd = getValue(props, "repo.c3p0.maxPoolSize.ac.ad",
                c3p0MaxPoolSizeAcAd);
        c3p0MaxPoolSizeAdIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ad.id.gen", c3p0MaxPoolSizeAdIdGen);
        c3p0MaxPoolSizeSchIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.scheduler.id.gen",
                c3p0MaxPoolSizeSchIdGen);
        c3p0MaxPoolSizeAcAdIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.ad.id.gen", c3p0MaxPoolSizeAcAdIdGen);
        allowResendAuthenticationEmail = getValue(props, "allow.resend.authentication.email", allowResendAuthenticationEmail);
        javaKeyStoreDir = getValue(props, "jks.dir", javaKeyStoreDir);
        javaKeyStoreFileName = getValue(props, "jks.filename", javaKeyStoreFileName);
        javaKeyStorePassword = getValue(props, "jks.password", javaKeyStorePassword);
        // Both registration codes fall back to null and are cleared when absent.
        defaultEditionRegistrationCode = getValue(props, "default.edition.registration.code",
                null);
        defaultEditionRegistrationCodeJa = getValue(props, "default.edition.registration.code.ja",
                null);
        marketPlaceViewBundleUrl = getValue(props, "mp.view.bundle.url",
                marketPlaceViewBundleUrl);
        marketPlaceViewBundleUrlForReviewer = getValue(props, "mp.view.bundle.url.for.reviewer",
                marketPlaceViewBundleUrlForReviewer);
        marketPlaceViewBundleUrlForPublisher = getValue(props, "mp.view.bundle.url.for.publisher",
                marketPlaceViewBundleUrlForPublisher);
        bundleReplicationDumpFolder = replaceParameters(getValue(props,
                "bundle.replication.dump.folder",
                bundleReplicationDumpFolder), catalinaBase);
        callbackQueueDisabled = getValue(props,
                "callback.queue.disabled", callbackQueueDisabled);
        callbackQueueCapacity = getValue(props,
                "callback.queue.capacity", callbackQueueCapacity);
        callbackPoolSize = getValue(props,
                "callback.pool.size", callbackPoolSize);
        callbackPollingInterval = getValue(props,
                "callback.polling.interval.in.seconds",
                callbackPollingInterval);
        callbackProcessingBatchSize = getValue(props,
                "callback.processing.batch.size", callbackProcessingBatchSize);
        callbackStaleIntervalCheckInSeconds = getValue(props,
                "callback.stale.interval.check.in.seconds",
                callbackStaleIntervalCheckInSeconds);
        callbackRetryAttemptIntervalInSeconds = getValue(props,
                "callback.queue.retry.attempt.interval.in.seconds",
                callbackRetryAttemptIntervalInSeconds);
        callbackHttpSocketTimeoutInSeconds = getValue(props,
                "callback.http.socket.timeout.in.seconds",
                callbackHttpSocketTimeoutInSeconds);
        callbackHttpConnectionTimeoutInSeconds = getValue(props,
                "callback.http.connection.timeout.in.seconds",
                callbackHttpConnectionTimeoutInSeconds);
        callbackBlacklist = getValue(props,
                "callback.blacklist", callbackBlacklist);
        defaultAtlasTrialProjectId = getValue(props, "atlas.trial.project.id", defaultAtlasTrialProjectId);
        systemMaintenanceUrlSubstring = getValue(props,
                "system.maintenance.url.substring",
                systemMaintenanceUrlSubstring);
        systemMaintenanceInfo = getValue(props,
                "system.maintenance.info", systemMaintenanceInfo);
        // props.getProperty is used directly here, so an absent key passes null to getArray
        // instead of keeping the previous objMigTgtEnvUrls.
        objMigTgtEnvUrls = getArray(props.getProperty("obj.mig.tgt.env.url"));
        defaultPort = getValue(props, "default.port", defaultPort);
        defaultProtocol = getValue(props, "default.protocol", defaultProtocol);
        saasNodesArr = getHostPortArray(saasNodes, defaultPort, defaultProtocol);
        channelNodesArr = getHostPortArray(channelNodes, defaultPort, defaultProtocol);
        schedulerNodesArr = getHostPortArray(schedulerNodes, defaultPort, defaultProtocol);
        acNodesArr = getHostPortArray(acNodes, defaultPort, defaultProtocol);
        maNodesArr = getHostPortArray(maNodes, defaultPort, defaultProtocol);
        macNodesArr = getHostPortArray(macNodes, defaultPort, defaultProtocol);
        pkgrNodesArr = getHostPortArray(pkgrNodes, defaultPort, defaultProtocol);
        // The mock connector storage settings fall back to null and are cleared when absent.
        // mockConnectorGUID keeps its current value.
        mockConnectorStorageBucket = getValue(props, "mock.connector.s3Storage.bucket", null);
        mockConnectorAccessKeyID = getValue(props, "mock.connector.s3Storage.accessKeyId", null);
        mockConnectorSecretKeyID = getValue(props, "mock.connector.s3Storage.accessKeySecret", null);
        mockConnectorRegionName = getValue(props, "mock.connector.s3Storage.regionName", null);
        if (passwordEncrypt) {
            repoSchedulerDbPassword = decrypt(repoSchedulerDbPassword, "repoSchedulerDbPassword");
            repoMaDbPassword = decrypt(repoMaDbPassword, "repoMaDbPassword");
        }
        try {
            installAnywherePath = convertToFile(baseDir, installAnywherePath);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            dataFilesDir = convertToFile(baseDir, dataFilesDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            bundleReplicationDumpFolder = convertToFile(baseDir, bundleReplicationDumpFolder);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }

        // Each directory is converted against baseDir in its own try block. An IOException only
        // logs a warning and leaves that field holding the string from replaceParameters, so one
        // bad path does not stop the other directories or the settings after them.
        try {
            saasAppDir = convertToFile(baseDir, saasAppDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            saasDir = convertToFile(baseDir, saasDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            i18nDir = convertToFile(baseDir, i18nDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties", e);
        }
        try {
            saasTxPluginsDir = convertToFile(baseDir, saasTxPluginsDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            mapgenDir = convertToFile(baseDir, mapgenDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            pcsXmlDir = convertToFile(baseDir, pcsXmlDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            errorLogsDir = convertToFile(baseDir, errorLogsDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            custAppsDir = convertToFile(baseDir, custAppsDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
        try {
            orgMigTempDir = convertToFile(baseDir, orgMigTempDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }

        LOG.info("Reading p2pmigration properties ...");
        p2pMigrationProperties = createDomainProperties("p2pmigration",props, catalinaBase);

        rollingUpgradeProperties = createDomainPropertiesWithFullPath("rolling.upgrade", props, catalinaBase);

        //Creds.Store unsupported cloud providers
        credsStoreUnsupportedAgentTypes = parseCredUnsupportedCloudProviders(props,"creds.store.unsupported.agent.types",credsStoreUnsupportedAgentTypes);

        skipCleanupLogentryKafkaMessage = getValue(props,"skip.cleanup.logentry.kafka.message", skipCleanupLogentryKafkaMessage);
        disableCleanupLogentryKafkaRegisterConsumer = getValue(props,"disable.cleanup.logentry.kafka.register.consumer", disableCleanupLogentryKafkaRegisterConsumer);
        enableCleanupOnAgentGroupDelete = getValue(props,"enable.cleanup.on.agentgroup.delete.kafka.event", enableCleanupOnAgentGroupDelete);
        enableRuntimeService = getValue(props, "enable.runtime.service", enableRuntimeService);
        runtimeInternalPodurl = getValue(props, "runtime.internal.podurl", runtimeInternalPodurl);
        useAgentAuthProxy = getValue(props, "r37.use.oauthproxy.tokenurl.redirect", useAgentAuthProxy);
        oauthProxyClientTimeOut = getValue(props,"oauthproxy.client.timeout.inmilliseconds",oauthProxyClientTimeOut);
        
        maxTaskXMLSearchAttempts = getValue(props, "saas.task.xml.mapgen.max.search.attempts", maxTaskXMLSearchAttempts);
        
    }

	


    private Set<String> parseCredUnsupportedCloudProviders(Properties props,
            String credsStoreUnsupportedCloudProviders, Set<String> defaultValue
    ) {
        String[] credsStoreUnsupportedCloudProvidersArr = getArray(getValue(props, credsStoreUnsupportedCloudProviders, ""));
        if (credsStoreUnsupportedCloudProvidersArr != null && credsStoreUnsupportedCloudProvidersArr.length != 0) {
            return new HashSet<String>(Arrays.asList(credsStoreUnsupportedCloudProvidersArr));
        } else {
            // The given default set is returned itself, not a copy, so callers share it.
            return defaultValue;
        }
    }
	
	
    /**
     * parse the property into a set of lower-cased org ids.
     * Examples are
     * pkgrEnabledOrgids=abc123,zxc123
     *
     * @param props
     * @param pkgrEnabledOrgids
     * @param defaultValue
     * @return the set of orgids
     */
    private Set<String> parsePkgrEnabledOrgIds(
            Properties props, String pkgrEnabledOrgids,
            Set<String> defaultValue) {
        // The value is lower-cased before splitting, so every id in the set is lower-case and
        // lookups must lower-case their input to match.
        String[] pkgrEnabledOrgIdsArr = getArray(getValue(props, pkgrEnabledOrgids, "").toLowerCase());
        if (pkgrEnabledOrgIdsArr != null && pkgrEnabledOrgIdsArr.length != 0) {
            return new HashSet<String>(Arrays.asList(pkgrEnabledOrgIdsArr));
        } else {
            return defaultValue;
        }
    }

   
    private static Set<String> parseExcludedProperties(
            Properties props, String repoAuditLogExcludedCategories, Set<String> defaultValue) {
    	
        String[] excludedCategoriesArr = getArray(getValue(props, repoAuditLogExcludedCategories, ""));
        if (excludedCategoriesArr != null && excludedCategoriesArr.length != 0) {
            return new HashSet<String>(Arrays.asList(excludedCategoriesArr));
        } else {
            return defaultValue;
        }
    }


        
    /**
     * Gets the logging client properties as property.
     *
     * @param props the props
     * @return the logging client properties as property
     */
    private Properties getLoggingClientPropertiesAsProperty(Properties props) {
    	Properties loggingCP = new Properties();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            if (entry.getKey() instanceof String) {
                String key = (String) entry.getKey();
                if (key.startsWith("logging.client")) {
            	    // Keys containing "password" or "ssl" in any case have only their value masked
            	    // in the log; the real value is still copied below.
            	    boolean isSecurity = key.toLowerCase().contains("password")|| key.toLowerCase().contains("ssl");
            	    String valLog = isSecurity?"***":""+entry.getValue();
                    LOG.info("Logging Client Property:"+entry.getKey()+"="+valLog);
                	// Non-String values are stored as their string form, because a Properties
                	// lookup by getProperty ignores values that are not Strings.
                	loggingCP.setProperty((String)entry.getKey(), ""+entry.getValue());	
                }
            }
        }
        return loggingCP;
    }
    
    
    /**
     * Replace all occurrences of ${catalina.base} with the given catalina base
     * @param reference 
     * @param catalinaBase
     *
     * @return the string
     */
    private static String replaceParameters(final String reference, final String catalinaBase) {
    	String result = reference;
        if (reference != null) {
        	// This is a literal replacement of every occurrence, not a regex. A null catalinaBase
        	// throws NullPointerException when reference is non-null.
        	result = reference.replace("${catalina.base}",catalinaBase );
        }
        return result;

    }
    
    /**
     * convert the property value, to absolute path
     * @param baseDir if property value is relative path, it is resolved against this directory
     * @param propValue the property value, an absolute or relative path
     * @return the canonical path
     * @throws IOException
     */
    private static String convertToFile(File baseDir, String propValue) throws IOException {
        File f = new File(propValue);
        // A relative value with a null baseDir resolves against the process working directory.
        if (baseDir!=null && !f.isAbsolute()) {
        	f = new File(baseDir, propValue);
        }
        // Canonicalising resolves ".." segments and symbolic links and can throw IOException.
        return f.getCanonicalPath();     
    }
    
    /**
     * destroy the properties
     */
    public static void dinit() {
    	// This must be called only while an instance exists; otherwise it throws
    	// NullPointerException.
    	INSTANCE.reloadingProperties.dinit();
    	INSTANCE = null;
    	LOG.info("destroyed saas.properties successfully");
    }

    /**
     * Returns a human-readable dump of the saas.properties-backed values.
     */
    public static String print() {
        // Each entry is one line of the form "  label = value" ending in "\n". The label is
        // display text only and often differs from the field it reports: "useLicSvc" prints
        // useLicenseService, "disNextInternalServiceUrl" prints discaleInternalUrl, and
        // "mySupportUrl" prints mySupportSiteUrl. Anyone searching a log must use the printed
        // label, not the field name.
        StringBuilder b = new StringBuilder("\n#-------------------------saas.properties-------------------------#\n")
                .append("  maMigrationRedirectionCheck = ").append(INSTANCE.maMigrationRedirectionCheck).append("\n")
                .append("  idsUrl").append("\t\t\t\t\t\t= ").append(INSTANCE.idsUrl).append("\n")
                .append("  tokenBlacklistFileUrl").append("\t\t= ").append(INSTANCE.tokenBlacklistFileUrl).append("\n")
                .append("  idsMaUrl").append("\t\t\t\t\t= ").append(INSTANCE.idsMaUrl).append("\n")
                .append("  CloudUIUrl").append("\t\t\t\t\t= ").append(INSTANCE.cloudUIUrl).append("\n")
                .append("  DiUIUrl                     = ").append(INSTANCE.diUIUrl).append("\n")
                .append("  ShellUIUrl                  = ").append(INSTANCE.shellUIUrl).append("\n")
                .append("  frsUrl").append("\t\t\t\t\t\t= ").append(INSTANCE.frsUrl).append("\n")
                .append("  contentRepositoryUrl").append("\t\t= ").append(INSTANCE.contentRepoUrl).append("\n")
                .append("  nsUrl").append("\t\t\t\t\t\t= ").append(INSTANCE.nsUrl).append("\n")
                .append("  licsUrl").append("\t\t\t\t\t\t= ").append(INSTANCE.licsUrl).append("\n")
                .append("  callbackUrl").append("\t\t\t\t    = ").append(INSTANCE.callbackUrl).append("\n")
                .append("  newValidatorServiceUrl").append("\t\t= ").append(INSTANCE.newValidatorServiceUrl).append("\n")
                .append("  daValidatorServiceUrl").append("\t\t= ").append(INSTANCE.daValidatorServiceUrl).append("\n")
                .append("  saasConnectionHelpUrl").append("\t\t= ").append(INSTANCE.saasConnectionHelpUrl).append("\n")
                .append("  auditlogUrl").append("\t\t\t\t\t= ").append(INSTANCE.auditlogUrl).append("\n")
                .append("  preferenceServiceUrl").append("\t\t= ").append(INSTANCE.preferenceServiceUrl).append("\n")
                .append("  autoscalerUrl").append("\t\t\t\t= ").append(INSTANCE.autoscalerUrl).append("\n")
                .append("  jlsUrl").append("\t\t\t\t\t    = ").append(INSTANCE.jlsUrl).append("\n")
                .append("  pkgrUrl").append("\t\t\t\t\t    = ").append(INSTANCE.pkgrUrl).append("\n")
                .append("  pkgrStaticUrl").append("\t\t\t    = ").append(INSTANCE.pkgrStaticUrl).append("\n")
                .append("  mftUrl").append("\t\t\t\t\t\t= ").append(INSTANCE.mftUrl).append("\n")
                .append("  pkgMgrUrl").append("\t\t\t\t\t= ").append(INSTANCE.pkgMgrUrl).append("\n")
                .append("  hierarchyserviceUrl").append("\t\t    = ").append(INSTANCE.hierarchyserviceUrl).append("\n")
                .append("  translationserviceUrl").append("\t\t= ").append(INSTANCE.translationserviceUrl).append("\n")
                .append("  disNextInternalServiceUrl").append("\t= ").append(INSTANCE.discaleInternalUrl).append("\n")
                .append("  disNextExternalServiceUrl").append("\t= ").append(INSTANCE.discaleExternalUrl).append("\n")
                .append("  disScaleExternalPodUrl").append("\t    = ").append(INSTANCE.disScaleExternalPodUrl).append("\n")
                .append("  ccsserviceUrl").append("\t\t        = ").append(INSTANCE.ccsserviceUrl).append("\n")
                .append("  clusterConfigserviceUrl     = ").append(INSTANCE.clusterConfigserviceUrl).append("\n")
                .append("  clusterConfigserviceExternalUrl     = ").append(INSTANCE.clusterConfigserviceExternalUrl).append("\n")
                .append("  disableLocalFuturaFont").append("\t\t= ").append(INSTANCE.disableLocalFuturaFont).append("\n")
                .append("  useLicSvc").append("\t\t\t\t\t= ").append(INSTANCE.useLicenseService).append("\n")
                .append("  useNewValidatorService").append("\t\t= ").append(INSTANCE.useNewValidatorService).append("\n")
                .append("  mockPackageManagerSvc").append("\t\t= ").append(INSTANCE.mockPackageManagerService).append("\n")
                .append("  usePMSDependencyCache").append("\t\t= ").append(INSTANCE.usePMSDependencyCache).append("\n")
                .append("  kafkaBootstrapServers").append("\t\t= ").append(INSTANCE.kafkaBootstrapServers).append("\n")
                .append("  saasDeployment              = ").append(INSTANCE.deployment).append("\n")
                .append("  appVersion                  = ").append("v19").append("\n")
                .append("  defaultLocale               = ").append(INSTANCE.defaultLocale).append("\n")
                .append("  supportedLocales            = ").append(INSTANCE.supportedLocales).append("\n")
                .append("  channelUrl                  = ").append(INSTANCE.channelUrl).append("\n")
                .append("  saasUrl                     = ").append(INSTANCE.saasUrl).append("\n")
                .append("  saasInternalUrl             = ").append(INSTANCE.saasInternalUrl).append("\n")
                .append("  schedulerUrl                = ").append(INSTANCE.schedulerUrl).append("\n")
                .append("  validatorUrl                = ").append(INSTANCE.validatorUrl).append("\n")
                .append("  acInternalUrl               = ").append(INSTANCE.acInternalUrl).append("\n")
                .append("  maUrl                       = ").append(INSTANCE.maUrl).append("\n")
                .append("  macUrl                      = ").append(INSTANCE.macUrl).append("\n")
                .append("  cciUrl                      = ").append(INSTANCE.cciUrl).append("\n")
                .append("  passwordEncrypt             = ").append(INSTANCE.passwordEncrypt).append("\n")
                .append("  mailHost                    = ").append(INSTANCE.mailHost).append("\n")
                .append("  mailPort                    = ").append(INSTANCE.mailPort).append("\n")
                .append("  mailUser").append("\t\t\t\t\t= ").append(INSTANCE.mailAuthUser).append("\n")
                .append("  mailPassword").append("\t\t\t\t= ").append("********").append("\n")
                .append("  mailFrom                    = ").append(INSTANCE.mailFrom).append("\n")
                .append("  dwEnglishMailingDL          = ").append(INSTANCE.dwEnglishMailingDL).append("\n")
                .append("  dwJapaneseMailingDL          = ").append(INSTANCE.dwJapaneseMailingDL).append("\n")
                .append("  registerUrl             \t= ").append(INSTANCE.registerUrl).append("\n")
                .append("  dnbFtpHost                  = ").append(INSTANCE.dnbFtpHost).append("\n")
                .append("  dnbFtpPort                  = ").append(INSTANCE.dnbFtpPort).append("\n")
                .append("  dnbFtpUser                  = ").append(INSTANCE.dnbFtpUser).append("\n")
                .append("  dnbFtpPassword              = ").append("********").append("\n")
                .append("  dnbFtpSecure                = ").append(INSTANCE.dnbFtpSecure).append("\n")
                .append("  dnbMailHost                 = ").append(INSTANCE.dnbMailHost).append("\n")
                .append("  dnbMailPort                 = ").append(INSTANCE.dnbMailPort).append("\n")
                .append("  dnbMailUser                 = ").append(INSTANCE.dnbMailUser).append("\n")
                .append("  dnbMailPassword             = ").append("********").append("\n")
                .append("  dnbMailProvider             = ").append(INSTANCE.dnbMailProvider).append("\n")
                .append("  dnbMailPollInterval         = ").append(INSTANCE.dnbMailPollInterval).append("\n")
                .append("  dnbFileExtNewBatch          = ").append(INSTANCE.dnbFileExtNewBatch).append("\n")
                .append("  dnbFileExtRefreshBatch      = ").append(INSTANCE.dnbFileExtRefreshBatch).append("\n")
                .append("  dnbFileExtImport Batch      = ").append(INSTANCE.dnbFileExtImportBatch).append("\n")
                .append("  proxyUrl                    = ").append(INSTANCE.proxyUrl).append("\n")
                .append("  saasAppDir                  = ").append(INSTANCE.saasAppDir).append("\n")
                .append("  saasDir                     = ").append(INSTANCE.saasDir).append("\n")
                .append("  i18nDir                     = ").append(INSTANCE.i18nDir).append("\n")
                .append("  saasTxPluginsDir            = ").append(INSTANCE.saasTxPluginsDir).append("\n")
                .append("  mapgenDir                   = ").append(INSTANCE.mapgenDir).append("\n")
                .append("  pcsSystemAgent              = ").append(INSTANCE.pcsSystemAgent).append("\n")
                .append("  pcsTaskTotalSourcePartitions= ").append(INSTANCE.pcsTaskTotalSourcePartitions).append("\n")
                .append("  pcsTaskTotalTargetPartitions= ").append(INSTANCE.pcsTaskTotalTargetPartitions).append("\n")
                .append("  pcsTaskReorderGroups= ").append(INSTANCE.pcsTaskReorderGroups).append("\n")
                .append("  pcsXmlDir                   = ").append(INSTANCE.pcsXmlDir).append("\n")
                .append("  errorLogsDir                = ").append(INSTANCE.errorLogsDir).append("\n")
                .append("  orgMigTempDir").append("\t\t\t\t= ").append(INSTANCE.orgMigTempDir).append("\n")
                .append("  orgMigSfOrgDup").append("\t\t\t\t= ").append(INSTANCE.orgMigSfOrgDup).append("\n")
                .append("  orgMigMemoryBuffer          = ").append(INSTANCE.orgMigMemBuf).append("\n")
                .append("  outboundMsgUrl version      = ").append(INSTANCE.outboundMsgUrlVersion).append("\n")
                .append("  taskPool                    = ").append(INSTANCE.taskPool).append("\n")
                .append("  mapgenPool                  = ").append(INSTANCE.mapgenPool).append("\n")
                .append("  throttleParallelMapgenForSameTask = ").append(INSTANCE.throttleParallelMapgenForSameTask).append("\n")
                .append("  deleteSessionDataPool       = ").append(INSTANCE.deleteSessionDataPool).append("\n")
                .append("  deleteSessionDataQueueSize  = ").append(INSTANCE.deleteSessionDataQueueSize).append("\n")
                .append("  systemOrgId                 = ").append(INSTANCE.systemOrgId).append("\n")
                .append("  systemOrgPassword           = ").append("********").append("\n")
                .append("  useCurl                     = ").append(INSTANCE.useCurl).append("\n")
                .append("  httpClientTimeout           = ").append(INSTANCE.httpClientTimeout).append("\n")
                .append("  logFetchConnectionTimeout   = ").append(INSTANCE.logFetchConnectionTimeout).append("\n")
                .append("  logFetchSocketTimeout       = ").append(INSTANCE.logFetchSocketTimeout).append("\n");
        b.append("  httpBackOffPeriod           = ").append(INSTANCE.httpBackOffPeriod).append("\n")
                .append("  httpRetryAttempts           = ").append(INSTANCE.httpRetryAttempts).append("\n")
                .append("  dtmBufferBlockSize          = ").append(INSTANCE.dtmBufferBlockSize).append("\n")
                .append("  dtmBufferPoolSize           = ").append(INSTANCE.dtmBufferPoolSize).append("\n")
                .append("  repFullCommitInterval       = ").append(INSTANCE.repFullCommitInterval).append("\n")
                .append("  repCdcCommitInterval        = ").append(INSTANCE.repCdcCommitInterval).append("\n")
                .append("  mapgenVerboseLog            = ").append(INSTANCE.mapgenVerboseLog).append("\n")
                .append("  mapgenNumLogs               = ").append(INSTANCE.mapgenNumLogs).append("\n")
                .append("  sfdcLookupUseJoiner         = ").append(INSTANCE.sfdcLookupUseJoiner).append("\n")
                .append("  optimizeSourceFields        = ").append(INSTANCE.optimizeSourceFields).append("\n")
                .append("  jdbcDriverClass             = ").append(INSTANCE.jdbcDriverClass).append("\n")
                .append("  sysDefCfgCacheRefreshPeriod = ").append(INSTANCE.sysDefCfgCacheRefreshPeriod).append("\n")
                .append("  enableFeatureSysAgentPkgMgmt= ").append(INSTANCE.enableFeatureSysAgentPkgMgmt).append("\n")
                .append("  apiRegistrationCodes        = ").append(INSTANCE.apiRegistrationCodes).append("\n")
                .append("  cloudUIDevCookieDomain      = ").append(INSTANCE.cloudUIDevCookieDomain).append("\n")
                .append("  taskAlreadyRunningCheckInactiveAgent = ").append(INSTANCE.taskAlreadyRunningCheckInactiveAgent).append("\n")
                .append("  repoAppDbUrl                = ").append(INSTANCE.repoAppDbUrl).append("\n")
                .append("  repoAppDbUsername           = ").append(INSTANCE.repoAppDbUsername).append("\n")
                .append("  repoAppDbPassword           = ").append("********").append("\n")
                .append("  repoLogDbUrl                = ").append(INSTANCE.repoLogDbUrl).append("\n")
                .append("  repoLogDbUsername           = ").append(INSTANCE.repoLogDbUsername).append("\n")
                .append("  repoLogDbPassword           = ").append("********").append("\n")
                .append("  repoServerlessDbUrl         = ").append(INSTANCE.repoServerlessDbUrl).append("\n")
                .append("  repoServerlessDbUsername    = ").append(INSTANCE.repoServerlessDbUsername).append("\n")
                .append("  repoServerlessDbPassword    = ").append("********").append("\n")
                .append("  repoAcDbUrl                 = ").append(INSTANCE.repoAcDbUrl).append("\n")
                .append("  repoAcDbUsername            = ").append(INSTANCE.repoAcDbUsername).append("\n")
                .append("  repoAcDbPassword            = ").append("********").append("\n")
                .append("  c3p0InitialPoolSize         = ").append(INSTANCE.c3p0InitialPoolSize).append("\n")
                .append("  c3p0MinPoolSize             = ").append(INSTANCE.c3p0MinPoolSize).append("\n")
                .append("  c3p0MaxPoolSizeApp          = ").append(INSTANCE.c3p0MaxPoolSizeApp).append("\n")
                .append("  c3p0MaxPoolSizeLog          = ").append(INSTANCE.c3p0MaxPoolSizeLog).append("\n")
                .append("  c3p0MaxPoolSizeServerless   = ").append(INSTANCE.c3p0MaxPoolSizeServerless).append("\n")
                .append("  c3p0MaxPoolSizeDq           = ").append(INSTANCE.c3p0MaxPoolSizeDq).append("\n")
                .append("  c3p0MaxPoolSizeAc           = ").append(INSTANCE.c3p0MaxPoolSizeAc).append("\n")
                .append("  c3p0MaxPoolSizeAcApp        = ").append(INSTANCE.c3p0MaxPoolSizeAcApp).append("\n")
                .append("  c3p0MaxPoolSizeAcLog        = ").append(INSTANCE.c3p0MaxPoolSizeAcLog).append("\n")
                .append("  c3p0MaxPoolSizeAcDq         = ").append(INSTANCE.c3p0MaxPoolSizeAcDq).append("\n")
                .append("  c3p0MaxPoolSizeAppIdGen     = ").append(INSTANCE.c3p0MaxPoolSizeAppIdGen).append("\n")
                .append("  c3p0MaxPoolSizeLogIdGen     = ").append(INSTANCE.c3p0MaxPoolSizeLogIdGen).append("\n")
                .append("  c3p0MaxPoolSizeServerlessIdGen = ").append(INSTANCE.c3p0MaxPoolSizeServerlessIdGen).append("\n")
                .append("  c3p0MaxPoolSizeDqIdGen      = ").append(INSTANCE.c3p0MaxPoolSizeDqIdGen).append("\n")
                .append("  c3p0MaxPoolSizeAcAppIdGen   = ").append(INSTANCE.c3p0MaxPoolSizeAcAppIdGen).append("\n")
                .append("  c3p0MaxPoolSizeAcLogIdGen   = ").append(INSTANCE.c3p0MaxPoolSizeAcLogIdGen).append("\n")
                .append("  c3p0MaxPoolSizeAcDqIdGen    = ").append(INSTANCE.c3p0MaxPoolSizeAcDqIdGen).append("\n")
                .append("  c3p0AcquireRetryAttmpts     = ").append(INSTANCE.c3p0AcquireRetryAttmpts).append("\n")
                .append("  c3p0AcquireIncrement        = ").append(INSTANCE.c3p0AcquireIncrement).append("\n")
                .append("  c3p0IdleConnTestPeriod      = ").append(INSTANCE.c3p0IdleConnTestPeriod).append("\n")
                .append("  c3p0MaxIdleTime             = ").append(INSTANCE.c3p0MaxIdleTime).append("\n")
                .append("  c3p0MaxConnAge              = ").append(INSTANCE.c3p0MaxConnAge).append("\n")
                .append("  c3p0AutomaticTestTable      = ").append(INSTANCE.c3p0AutomaticTestTable).append("\n")
                .append("  c3p0TestConnOnCheckin       = ").append(INSTANCE.c3p0TestConnOnCheckin).append("\n")
                .append("  c3p0UnretConnTimeout        = ").append(INSTANCE.c3p0UnretConnTimeout).append("\n")
                .append("  c3p0DebugUnretConn          = ").append(INSTANCE.c3p0DebugUnretConn).append("\n")
                .append("  hibernateDialect            = ").append(INSTANCE.hibernateDialect).append("\n")
                .append("  hibernateShowSql            = ").append(INSTANCE.hibernateShowSql).append("\n")
                .append("  hibernateUseOuterJoin       = ").append(INSTANCE.hibernateUseOuterJoin).append("\n")
                .append("  hibernateHbm2ddlAuto        = ").append(INSTANCE.hibernateHbm2ddlAuto).append("\n")
                .append("  hibernateGenStats           = ").append(INSTANCE.hibernateGenStats).append("\n")
                .append("  hibernateUseCache2nd        = ").append(INSTANCE.hibernateUseCache2nd).append("\n")
                .append("  hibernateScrollableResults  = ").append(INSTANCE.hibernateScrollableResults).append("\n")
                .append("  gracefulShutdownWaitTime    = ").append(INSTANCE.gracefulShutdownWaitTime).append("\n")
                .append("  gracefulShutdownCleanupMonitor = ").append(INSTANCE.gracefulShutdownCleanupMonitor).append("\n")
                .append("  gracefulShutdownMonitorCleanupPagesize = ").append(INSTANCE.gracefulShutdownMonitorCleanupPagesize).append("\n")
                .append("  zuoraEndpointUrl            = ").append(INSTANCE.zuoraEndpointUrl).append("\n")
                .append("  zuoraAdminUsername          = ").append(INSTANCE.zuoraAdminUsername).append("\n")
                .append("  zuoraAdminPassword          = ").append("********").append("\n")
                .append("  zuoraPoolMinIdle            = ").append(INSTANCE.zuoraPoolMinIdle).append("\n")
                .append("  zuoraPoolMaxIdle            = ").append(INSTANCE.zuoraPoolMaxIdle).append("\n")
                .append("  zuoraPoolMaxActive          = ").append(INSTANCE.zuoraPoolMaxActive).append("\n")
                .append("  zuoraPoolSessionMaxAge      = ").append(INSTANCE.zuoraPoolSessionMaxAge).append("\n")
                .append("  avsTrialPostalTransactions  = ").append(INSTANCE.avsTrialPostalTransactions).append("\n")
                .append("  sfdcUrl              ").append("\t\t= ").append(INSTANCE.sfdcServiceUrl).append("\n")
                .append("  newSfdcUrl").append("\t\t            = ").append(INSTANCE.newSfdcServiceUrl).append("\n")
                .append("  defaultNewSfdcUrlEffectDate = ").append(INSTANCE.defaultNewSfdcServiceUrlEffectDate).append("\n")
                .append("  sfdcVersion                 = ").append(31).append("\n")
                .append("  drsServiceUrl               = ").append(INSTANCE.drsServiceUrl).append("\n")
                .append("  dqaServiceUrl               = ").append(INSTANCE.dqaServiceUrl).append("\n")
                .append("  dssServiceUrl               = ").append(INSTANCE.dssServiceUrl).append("\n")
                .append("  dmaskServiceUrl             = ").append(INSTANCE.dmaskServiceUrl).append("\n")
                .append("  pcsServiceUrl               = ").append(INSTANCE.pcsServiceUrl).append("\n")
                .append("  avsServiceUrl               = ").append(INSTANCE.avsServiceUrl).append("\n")
                .append("  mttServiceUrl               = ").append(INSTANCE.mttServiceUrl).append("\n")
                .append("  tflowServiceUrl             = ").append(INSTANCE.tflowServiceUrl).append("\n")
                .append("  dnbServiceUrl               = ").append(INSTANCE.dnbServiceUrl).append("\n")
                .append("  spiUrl                      = ").append(INSTANCE.spiUrl).append("\n")
                .append("  netSuiteUrl                 = ").append("https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl").append("\n")
                .append("  tunnelTimeout               = ").append(INSTANCE.tunnelTimeout).append("\n")
                .append("  trepoFileRecordExpire       = ").append(INSTANCE.trepoFileRecordExpire).append("\n")
                .append("  saasMqBrokerUrl             = ").append(INSTANCE.saasMqBrokerUrl).append("\n")
                .append("  saasMqBrokerUser            = ").append(INSTANCE.saasMqBrokerUser).append("\n")
                .append("  saasMqBrokerPassword        = ").append("********").append("\n")
                .append("  marketReviewTeamEmails      = ").append(INSTANCE.marketReviewTeamEmails).append("\n")
                .append("  dtemplateStorageType        = ").append(INSTANCE.dtemplateStorageType).append("\n")
                .append("  contentStorageTypeDTemplate = ").append(INSTANCE.contentStorageTypeDTemplate).append("\n")
                .append("  contentStorageTypeImage     = ").append(INSTANCE.contentStorageTypeImage).append("\n")
                .append("  contentStorageTypeMavTemplate= ").append(INSTANCE.contentStorageTypeMavTemplate).append("\n")
                .append("  mrsDisabled                 = ").append(INSTANCE.mrsDisabled).append("\n")
                .append("  mrsRepoName                 = ").append(INSTANCE.mrsRepoName).append("\n")
                .append("  mrsHost                     = ").append(INSTANCE.mrsHost).append("\n");
        b.append("  mrsPort                     = ").append(INSTANCE.mrsPort).append("\n")
                .append("  agentProxyHttpConnectTimeout= ").append(INSTANCE.agentProxyHttpConnectTimeout).append("\n")
                .append("  agentProxyHttpReadTimeout   = ").append(INSTANCE.agentProxyHttpReadTimeout).append("\n")
                .append("  agentProxyHttpMaxConnections= ").append(INSTANCE.agentProxyHttpMaxConnections).append("\n")
                .append("  defaultFileStorage          = ").append(INSTANCE.defaultFileStorage).append("\n")
                .append("  blobFileStorageChunkSize    = ").append(INSTANCE.blobFileStorageChunkSize).append("\n")
                .append("  blobFileStorageChunkPolicy  = ").append(INSTANCE.blobFileStorageChunkPolicy).append("\n")
                .append("  repoDssUseJsonModel  = ").append(INSTANCE.repoDssUseJsonModel).append("\n")
                .append("  schedulerQuartzNoOfThreads  = ").append(INSTANCE.schedulerQuartzNoOfThreads).append("\n")
                .append("  schedulerQuartzMisfireThresholdInMillis  = ").append(INSTANCE.schedulerQuartzMisfireThresholdInMillis).append("\n")
                .append("  dwS3StorageBucket  = ").append(INSTANCE.dwS3StorageBucket).append("\n")
                .append("  dwS3StorageAccessKeyId  = ").append("********").append("\n")
                .append("  dwS3StorageAccessKeySecret  = ").append("********").append("\n")
                .append("  allowIcsPings  = ").append(INSTANCE.allowIcsPings).append("\n")
                .append("  marketPlaceCloudMallUrl     = ").append(INSTANCE.marketPlaceCloudMallUrl).append("\n")
                .append("  zookeeperConnectionString   = ").append(INSTANCE.zookeeperConnectionString).append("\n")
                .append("  zookeeperBasePath           = ").append(INSTANCE.zookeeperBasePath).append("\n")
                .append("  systemConnectorList         = ").append(INSTANCE.systemConnectorList).append("\n")
                .append("  systemCanGeneratePluginId   = ").append(INSTANCE.systemCanGeneratePluginId).append("\n")
                .append("  systemConnectorDownloadPlatform   = ").append(INSTANCE.systemConnectorDownloadPlatform).append("\n")
                .append("  appendLogFileDirMCTDtmCommandLine   = ").append(INSTANCE.appendLogFileDirMCTDtmCommandLine).append("\n")
                .append("  logS3StorageRegion  = ").append(INSTANCE.logS3StorageRegion).append("\n")
                .append("  logS3StorageBucket  = ").append(INSTANCE.logS3StorageBucket).append("\n")
                .append("  logS3StorageAccessKeyId  = ").append("********").append("\n")
                .append("  logS3StorageAccessKeySecret  = ").append("********").append("\n")
                .append("  disableS3Log  = ").append(INSTANCE.disableS3Log).append("\n")
                // the connection string carries the storage account key
                .append("  logAzureStorageConnectionString = ").append("********").append("\n")
                .append("  logAzureStorageBlobContainer = ").append(INSTANCE.logAzureStorageBlobContainer).append("\n")
                .append("  defaultTimeZone             = ").append(INSTANCE.defaultTimeZone).append("\n")
                .append("  defaultCountry              = ").append(INSTANCE.defaultCountry).append("\n")
                .append("  killTaskflowOnAgentDisconnect              = ").append(INSTANCE.killTaskflowOnAgentDisconnect).append("\n")
                .append("  slowQueryTime               = ").append(INSTANCE.slowQueryTime).append("\n")
                .append("  enableTxLicenseChecks         = ").append(INSTANCE.enableTxLicenseChecks).append("\n")
                .append("  mySupportUrl                  = ").append(INSTANCE.mySupportSiteUrl).append("\n")
                .append("  downloadPlatformAgent         = ").append(INSTANCE.downloadPlatformAgent).append("\n")
                .append("  testRuntimeConnection          =").append(INSTANCE.testRuntimeConnection).append("\n")
                .append("  showTaskStatusWarning             = ").append(INSTANCE.showTaskStatusWarning).append("\n")
                .append("  queryEndpointDetailsEnabled          =").append(INSTANCE.queryEndpointDetailsEnabled).append("\n")
                .append("  activityLogBatchPurgeAttempts     = ").append(INSTANCE.activityLogBatchPurgeAttempts).append("\n")
                .append("  purgeScriptThreadPoolCoreSize           = ").append(INSTANCE.purgeScriptThreadPoolCoreSize).append("\n")
                .append("  purgeScriptThreadPoolSize           = ").append(INSTANCE.purgeScriptThreadPoolSize).append("\n")
                .append("  purgeScriptThreadPoolQueueSize      = ").append(INSTANCE.purgeScriptThreadPoolQueueSize).append("\n")
                .append("  agentMetricsCollectorThreadPoolSize     = ").append(INSTANCE.agentMetricsCollectorThreadPoolSize).append("\n")
                .append("  agentMetricsCollectorThreadPoolQueueSize= ").append(INSTANCE.agentMetricsCollectorThreadPoolQueueSize).append("\n")
                .append("  agentAppActiveTimeCheck              = ").append(INSTANCE.agentAppActiveTimeCheck).append("\n")
                .append("  appNoHeartbeatDays                   = ").append(INSTANCE.appNoHeartbeatDays).append("\n")
                .append("  appHeartbeatDeleteBatch              = ").append(INSTANCE.appHeartbeatDeleteBatch).append("\n")
                .append("  orgDeleteObjectBatch              = ").append(INSTANCE.orgDeleteObjectBatch).append("\n")
                .append("  agentLogDeleteBatch                  = ").append(INSTANCE.agentLogDeleteBatch).append("\n")
                .append("  agentLogDeleteLimit                  = ").append(INSTANCE.agentLogDeleteLimit).append("\n")
                .append("  saasDisableUserRegistration          =").append(INSTANCE.saasDisableUserRegistration).append("\n")
                .append("\tmigImportNoThroughputTimeout\t\t= ").append(INSTANCE.migImportNoThroughputTimeout).append("\n")
                .append("  orgMigrationThreadPoolSize\t\t\t= ").append(INSTANCE.orgMigrationThreadPoolSize).append("\n")
                .append("  orgMigrationThreadPoolQueueSize     = ").append(INSTANCE.orgMigrationThreadPoolQueueSize).append("\n")
                .append("  orgMigrationBulkUpdateSize     = ").append(INSTANCE.orgMigrationBulkUpdateSize).append("\n")
                .append("\torgMigrationStatePurgeCutoffDays\t= ").append(INSTANCE.orgMigrationStatePurgeCutoffDays).append("\n")
                .append("\torgMigErrorOutputFilePath\t\t\t= ").append(INSTANCE.orgMigErrorOutputFilePath).append("\n")
                .append("\torgMigAuditLogsBatchSize\t\t\t= ").append(INSTANCE.orgMigAuditLogsBatchSize).append("\n")
                .append("\torgMigFrsCacheSize\t\t\t= ").append(INSTANCE.orgMigFrsCacheSize).append("\n")
                .append("\torgMigFrsExpiryMinutes\t\t\t= ").append(INSTANCE.orgMigFrsExpiryMinutes).append("\n")
                .append("\torgMigLogsBatchSize\t\t\t\t\t= ").append(INSTANCE.orgMigLogsBatchSize).append("\n")
                .append("\torgMigActivityLogsMaxCountExported\t= ").append(INSTANCE.orgMigIicsActivityLogsMaxCountExported).append("\n")
                .append("\torgMigAuditLogsMaxCountExported\t\t= ").append(INSTANCE.orgMigIicsAuditLogsMaxCountExported).append("\n")
                .append("  orgMigrationBundleBatchSize          = ").append(INSTANCE.orgMigrationBundleBatchSize).append("\n")
                .append("  orgMigrationBundleNumberOfRetries    = ").append(INSTANCE.orgMigrationBundleNumberOfRetries).append("\n")
                .append("  whiteListUrls               = ").append(INSTANCE.whiteListUrls).append("\n")
                .append("  agentTokenExpirationPeriod =").append(INSTANCE.agentTokenExpirationPeriod).append("\n")
                .append("  licenseExpirationSvcSkipPaidOrgs =").append(INSTANCE.licenseExpirationSvcSkipPaidOrgs).append("\n")
                .append("  agentcorePingCheckMultiplier =").append(INSTANCE.agentcorePingCheckMultiplier).append("\n")
                .append("  enableDbAgentAuditLog =").append(INSTANCE.enableDbAgentAuditLog).append("\n")
                .append("  agentAuditFilterFile =").append(INSTANCE.agentAuditFilterFile).append("\n")
                .append("  agentExpirationGracePeriodDays =").append(INSTANCE.agentExpirationGracePeriodDays).append("\n")
                .append("  useDoubleQuoteForLookup =").append(INSTANCE.useDoubleQuoteForLookup).append("\n")
                .append("  enableREHForMTT =").append(INSTANCE.enableREHForMTT).append("\n")
                .append("  disableCacheLookupOptimization =").append(INSTANCE.disableCacheLookupOptimization).append("\n")
                .append("  disableMultiTargetOptimization =").append(INSTANCE.disableMultiTargetOptimization).append("\n")
                .append("  disableUpdateDeployedVersionOnImport =").append(INSTANCE.disableUpdateDeployedVersionOnImport).append("\n")
                .append("  supportCCIParserTargetFieldEdit =").append(INSTANCE.supportCCIParserTargetFieldEdit).append("\n")
                .append("  allowCCIMetadataEdit =").append(INSTANCE.allowCCIMetadataEdit).append("\n")
                .append("  allowCDIEMetadataEdit =").append(INSTANCE.allowCDIEMetadataEdit).append("\n")
                .append("  saasChannelRetryBackoffTime =").append(INSTANCE.saasChannelRetryBackoffTime).append("\n")
                .append("  saasChannelRetryCount =").append(INSTANCE.saasChannelRetryCount).append("\n")
                .append("  saasTaskHttpClientTimeout =").append(INSTANCE.saasTaskHttpClientTimeout).append("\n")
                .append("  saasNoChannelRetryBackoffTime =").append(INSTANCE.saasNoChannelRetryBackoffTime).append("\n")
                .append("  saasNoChannelRetryCount =").append(INSTANCE.saasNoChannelRetryCount).append("\n")
                .append("  externalidJobcountQueryBatchsize = ").append(INSTANCE.externalidJobcountQueryBatchsize).append("\n")
                .append("  auditLogDisabled           = ").append(INSTANCE.auditLogDisabled).append("\n")
                .append("  auditLogExcludedCategories = ").append(String.join(",", INSTANCE.auditLogExcludedCategories)).append("\n")
                .append("  auditLogCategoryOverwriteProperties= ").append(INSTANCE.auditLogCategoryOverwriteProperties).append("\n")
                .append("  pkgrEnabledOrgIds          = ").append(String.join(",", INSTANCE.pkgrEnabledOrgIds)).append("\n")
                .append("  agentChannelProtocol = ").append(INSTANCE.agentChannelProtocol).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableAvsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableAvsCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableDmaskCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDmaskCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableDnbCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDnbCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableDqaCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDqaCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableDrsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDrsCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableDssCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDssCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnableMttCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableMttCheck).append("\n")
                .append("  saasTaskScheduledExecutionPrivilegeEnablePcsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnablePcsCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableAvsCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDnbCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDqaCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDrsCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableDssCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDssCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableMttCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableMttCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnablePcsCheck).append("\n")
                .append("  saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck).append("\n")
                .append("  saasTaskEnableScheduleExecutionPrivilegeCheck = ").append(INSTANCE.saasTaskEnableScheduleExecutionPrivilegeCheck).append("\n")
                .append("  saasTaskEnableIcsUIExecutionPrivilegeCheck = ").append(INSTANCE.saasTaskEnableIcsUIExecutionPrivilegeCheck).append("\n")
                .append("  saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = ").append(INSTANCE.saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin).append("\n")
                .append("  saasAcEnableScheduledSystemTasksPrivilegeChecking = ").append(INSTANCE.saasAcEnableScheduledSystemTasksPrivilegeChecking).append("\n")
                .append("  saasTaskMttExecutionPrivilegeEnableMappingCheck = ").append(INSTANCE.saasTaskMttExecutionPrivilegeEnableMappingCheck).append("\n")
                .append("  cloudAgentAutoScaleDtmMaxDtmProcesses = ").append(INSTANCE.cloudAgentAutoScaleDtmMaxDtmProcesses).append("\n")
                .append("  cloudAgentAutoScaleMinimumNumberOfRunningAgents = ").append(INSTANCE.cloudAgentAutoScaleMinimumNumberOfRunningAgents).append("\n")
                // Serverless
                .append("  serverlessInfaDmzAccountNumber = ").append(INSTANCE.serverlessInfaDmzAccountNumber).append("\n")
                .append("  serverlessMaxComputeUnits = ").append(INSTANCE.serverlessMaxComputeUnits).append("\n")
                .append("  serverlessExecutionTimout = ").append(INSTANCE.serverlessExecutionTimeout).append("\n")
                .append("  serverlessLogScriptDir = ").append(INSTANCE.serverlessLogScriptDir).append("\n")
                .append("  serverlessCdiRunScuOptions = ").append(INSTANCE.serverlessCdiRunScuOptions).append("\n")
                .append("  serverlessCdiRunScuDefault = ").append(INSTANCE.serverlessCdiRunScuDefault).append("\n")
                .append("  serverlessCdieRunScuOptions = ").append(INSTANCE.serverlessCdieRunScuOptions).append("\n")
                .append("  serverlessCdieRunScuDefault = ").append(INSTANCE.serverlessCdieRunScuDefault).append("\n")
                .append("\tserverlessAgentImageUpgradeApplicationTypes = ").append(INSTANCE.serverlessAgentImageUpgradeApplicationTypes)
                .append("\n")
                .append("  serverlessCdiExternalApplications = ").append(INSTANCE.serverlessCdiExternalApplications).append("\n")
                .append("  serverlessCdieExternalApplications = ").append(INSTANCE.serverlessCdieExternalApplications).append("\n")
                // Login As
                .append("  saasLoginAsConnectTimeoutMilliseconds=").append(INSTANCE.saasLoginAsConnectTimeoutMilliseconds).append("\n")
                .append("  saasLoginAsSocketTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSocketTimeoutMilliseconds).append("\n")
                .append("  saasLoginAsMaxConnSize=").append(INSTANCE.saasLoginAsMaxConnSize).append("\n")
                .append("  saasLoginAsConnectionPerRoute=").append(INSTANCE.saasLoginAsConnectionPerRoute).append("\n")
                .append("  saasLoginAsSessionIdCacheSize=").append(INSTANCE.saasLoginAsSessionIdCacheSize).append("\n")
                .append("  saasLoginAsSessionIdCacheTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds).append("\n")
                .append("  saasLoginAsSessionIdCacheTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds).append("\n")
                .append("  restTemplateMaxConnSize = ").append(INSTANCE.restTemplateMaxConnSize).append("\n")
                .append("  restTemplateMaxConnPerRouteSize = ").append(INSTANCE.restTemplateMaxConnPerRouteSize).append("\n")
                .append("  restTemplateHttpSockerTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpSocketTimeoutInMilliSec).append("\n")
                .append("  restTemplateHttpConnectTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpConnectTimeoutInMilliSec).append("\n")
                .append("  restTemplateHttpRequestConnectTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpRequestConnectTimeoutInMilliSec).append("\n")
                // KMS, connection, socket timeouts
                .append("  kmsHttpMaxConnSize = ").append(INSTANCE.kmsHttpMaxConnSize).append("\n")
                .append("  kmsHttpMaxConnPerRouteSize = ").append(INSTANCE.kmsHttpMaxConnPerRouteSize).append("\n")
                .append("  kmsHttpSocketTimeoutInMilliSec = ").append(INSTANCE.kmsHttpSocketTimeoutInMilliSec).append("\n")
                .append("  kmsHttpConnectTimeoutInMilliSec = ").append(INSTANCE.kmsHttpConnectTimeoutInMilliSec).append("\n")
                .append("  kmsHttpRequestConnectTimeoutInMilliSec = ").append(INSTANCE.kmsHttpRequestConnectTimeoutInMilliSec).append("\n")
                .append("  channel.to.ids.http.conn.timeout.in.millisec = ").append(INSTANCE.channelToIdsHttpConnectionTimeoutInMilliSec).append("\n")
                .append("  channel.to.ids.http.conn.manager.timeout.in.millisec = ").append(INSTANCE.channelToIdsHttpConnectionManagerTimeoutInMilliSec).append("\n")
                .append("  channel.to.ids.http.socket.timeout.in.millisec = ").append(INSTANCE.channelToIdsHttpSocketTimeoutInMilliSec).append("\n")
                .append("  channel.to.ids.http.max.conn.per.route.size = ").append(INSTANCE.channelToIdsHttpMaxConnPerRouteSize).append("\n")
                .append("  channel.to.ids.http.max.conn.pool.size = ").append(INSTANCE.channelToIdsHttpMaxConnSize).append("\n")
                .append("  channel.to.saas.http.conn.timeout.in.millisec = ").append(INSTANCE.channelToSaasHttpConnectionTimeoutInMilliSec).append("\n")
                .append("  channel.to.saas.http.conn.manager.timeout.in.millisec = ").append(INSTANCE.channelToSaasHttpConnectionManagerTimeoutInMilliSec).append("\n")
                .append("  channel.to.saas.http.socket.timeout.in.millisec = ").append(INSTANCE.channelToSaasHttpSocketTimeoutInMilliSec).append("\n")
                .append("  channel.to.saas.http.max.conn.per.route.size = ").append(INSTANCE.channelToSaasHttpMaxConnPerRouteSize).append("\n")
                .append("  channel.to.saas.http.max.conn.pool.size = ").append(INSTANCE.channelToSaasHttpMaxConnSize).append("\n")
                .append("  Tunnel.maxOpenTunnels = ").append(INSTANCE.maxOpenTunnels).append("\n")
                // Misc
                .append("  frsDocDefaultExpiresByOffsetInSec = ").append(INSTANCE.frsDocDefaultExpiresByOffsetInSec).append("\n")
                .append("  Mock Connector GUID = ").append(INSTANCE.mockConnectorGUID).append("\n")
                .append("  Is MySQL Enabled = ").append(INSTANCE.enableMySQLConnector).append("\n")
                .append("  Timezone Feature is enabled = ").append(INSTANCE.enableTimezoneFeature).append("\n")
                .append("\tresiliencyEnabled = ").append(INSTANCE.resiliencyEnabled).append("\n")
                .append("\tdefaultRetryMaxAttempts = ").append(INSTANCE.defaultRetryMaxAttempts).append("\n")
                .append("\tdefaultRetryBackoffTimeInMilliseconds = ").append(INSTANCE.defaultRetryBackoffTimeInMilliseconds).append("\n")
                .append("\tfrsHystrixCmdDefaultExecutionTimeoutEnabled = ").append(INSTANCE.frsHystrixCmdDefaultExecutionTimeoutEnabled).append("\n")
                .append("\tfrsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds).append("\n")
                .append("\tfrsHystrixCmdDefaultCircuitBreakerEnabled = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerEnabled).append("\n")
                .append("\tfrsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold).append("\n")
                .append("\tfrsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds).append("\n")
                .append("\tfrsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage).append("\n")
                .append("\tfrsHystrixDefaultRequestContextRequestCacheEnabled = ").append(INSTANCE.frsHystrixDefaultRequestContextRequestCacheEnabled).append("\n")
                .append("\tfrsHystrixCmdDefaultThreadPoolCoreSize = ").append(INSTANCE.frsHystrixCmdDefaultThreadPoolCoreSize).append("\n")
                .append("\tfrsHystrixCmdDefaultThreadpoolMaximumSize = ").append(INSTANCE.frsHystrixCmdDefaultThreadpoolMaximumSize).append("\n")
                .append("\tfrsHystrixCmdDefaultThreadpoolMaxQueueSize = ").append(INSTANCE.frsHystrixCmdDefaultThreadpoolMaxQueueSize).append("\n")
                .append("\tfrsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold = ").append(INSTANCE.frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold).append("\n")
                .append("\tfrsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize = ").append(INSTANCE.frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize).append("\n")
                .append("\tfrsHystrixCmdWriteExecutionTimeoutEnabled = ").append(INSTANCE.frsHystrixCmdWriteExecutionTimeoutEnabled).append("\n")
                .append("\tfrsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds).append("\n")
                .append("\tfrsHystrixCmdWriteCircuitBreakerEnabled = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerEnabled).append("\n")
                .append("\tfrsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold).append("\n")
                .append("\tfrsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds).append("\n")
                .append("\tfrsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage).append("\n")
                .append("\tfrsHystrixWriteRequestContextRequestCacheEnabled = ").append(INSTANCE.frsHystrixWriteRequestContextRequestCacheEnabled).append("\n")
                .append("\tfrsHystrixCmdWriteThreadPoolCoreSize = ").append(INSTANCE.frsHystrixCmdWriteThreadPoolCoreSize).append("\n")
                .append("\tfrsHystrixCmdWriteThreadpoolMaximumSize = ").append(INSTANCE.frsHystrixCmdWriteThreadpoolMaximumSize).append("\n")
                .append("\tfrsHystrixCmdWriteThreadpoolMaxQueueSize = ").append(INSTANCE.frsHystrixCmdWriteThreadpoolMaxQueueSize).append("\n")
                .append("\tfrsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold = ").append(INSTANCE.frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold).append("\n")
                .append("\tfrsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize = ").append(INSTANCE.frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize).append("\n")
                .append("\tfrsRestTemplateDefaultSocketReadTimeoutInMilliseconds = ").append(INSTANCE.frsRestTemplateDefaultSocketReadTimeoutInMilliseconds).append("\n")
                .append("\tfrsRestTemplateDefaultConnectionTimeoutInMilliseconds = ").append(INSTANCE.frsRestTemplateDefaultConnectionTimeoutInMilliseconds).append("\n")
                .append("\tfrsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds = ").append(INSTANCE.frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds).append("\n")
                .append("\tfrs.touchArtifacts.maxConcurrency = ").append(INSTANCE.frsTouchArtifactsMaxConcurrency).append("\n")
                .append("\tfrs.touchArtifacts.maxBatchSize = ").append(INSTANCE.frsTouchArtifactsMaxBatchSize).append("\n")
                .append("  schedulerHttpConnectionPoolSize = ").append(INSTANCE.schedulerHttpConnectionPoolSize).append("\n")
                .append("\tschedulerResiliencyEnabled = ").append(INSTANCE.schedulerResiliencyEnabled).append("\n")
                .append("\tschedulerResiliencyForScheduleEnabled = ").append(INSTANCE.schedulerResiliencyForScheduleEnabled).append("\n");
        b.append("\tschedulerResiliencyForJobEnabled = ").append(INSTANCE.schedulerResiliencyForJobEnabled).append("\n")
                .append("\tschedulerResiliencyForBlackoutEnabled = ").append(INSTANCE.schedulerResiliencyForBlackoutEnabled).append("\n")
                .append("\tschedulerRetryMaxAttempts = ").append(INSTANCE.schedulerRetryMaxAttempts).append("\n")
                .append("\tschedulerRetryBackoffTimeInMilliseconds = ").append(INSTANCE.schedulerRetryBackoffTimeInMilliseconds).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage).append("\n")
                .append("\thystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled = ").append(INSTANCE.hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled).append("\n")
                .append("\thystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize = ").append(INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize).append("\n")
                .append("\thystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize = ").append(INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize).append("\n")
                .append("\thystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize = ").append(INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize).append("\n")
                .append("\thystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold = ").append(INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold).append("\n")
                .append("\thystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = ").append(INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize).append("\n")
                .append("\tlicenseResiliencyEnabled = ").append(INSTANCE.licenseResiliencyEnabled).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage).append("\n")
                .append("\thystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled = ").append(INSTANCE.hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled).append("\n")
                .append("\thystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize = ").append(INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize).append("\n")
                .append("\thystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize = ").append(INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize).append("\n")
                .append("\thystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize = ").append(INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize).append("\n")
                .append("\thystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold = ").append(INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold).append("\n")
                .append("\thystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = ").append(INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize).append("\n")
                .append("  operationStepPurgeBatchSize = ").append(INSTANCE.operationStepPurgeBatchSize).append("\n")
                .append("  operationStepPurgeTimeWindow = ").append(INSTANCE.operationStepPurgeTimeWindow).append("\n")
                .append("  operationStepPurgeMaxErrcount = ").append(INSTANCE.operationStepPurgeMaxErrcount).append("\n")
                .append("  operationStepPurgeManagerSchedInterval = ").append(INSTANCE.operationStepPurgeManagerSchedInterval).append("\n")
                .append("  service token connection timeout = ").append(INSTANCE.serviceTokenConnectTimeout).append("\n")
                .append("  service token socket timeout = ").append(INSTANCE.serviceTokenSocketTimeout).append("\n")
                .append("  service token connection request timeout = ").append(INSTANCE.serviceTokenConnectReqTimeout).append("\n")
                .append("  service token max connection total = ").append(INSTANCE.serviceTokenMaxConnTotal).append("\n")
                .append("  service token max connection per route = ").append(INSTANCE.serviceTokenMaxConnRoute).append("\n")
                .append("  ").append("frs.guid.cache.enabled").append(" = ").append(INSTANCE.frsGuidCacheEnabled).append("\n")
                .append("  ").append("frs.guid.cache.max.size").append(" = ").append(INSTANCE.frsGuidCacheMaxSize).append("\n")
                .append("  ").append("frs.guid.cache.expire.after.access.mins").append(" = ").append(INSTANCE.frsGuidCacheExpireAfterAccessMins).append("\n")
                .append("  ").append("frs.guid.cache.expire.after.write.mins").append(" = ").append(INSTANCE.frsGuidCacheExpireAfterWriteMins).append("\n")
                .append("  Enable Legacy SFDC ConnAttrMetadata Attributes = ").append(INSTANCE.enableLegacySFDCConnMetadataAttributes).append("\n")
                .append("  Legacy SFDC ConnAttrMetadata Attributes = ").append(INSTANCE.legacySFDCConnMetadataAttributes).append("\n")
                .append("  ").append("async.mtt.autodeploy.enabled").append(" = ").append(INSTANCE.enableAsyncMTTAutodeploy).append("\n")
                .append("  ").append("sync.mtt.autodeploy.fallback.batch.size").append(" = ").append(INSTANCE.syncMTTAutoDeployFallbackBatchSize).append("\n")
                .append("  ").append("temp_r34.autodeploy.use.old.compatibility.check").append(" = ").append(INSTANCE.isUseOldTemplateCompatibilityCheck).append("\n")
                .append("  ").append("saas.job.recovery.enable").append(" = ").append(INSTANCE.saasJobRecoveryEnable).append("\n")
                .append("  ").append("zookeeper.session.timeout.millis").append(" = ").append(INSTANCE.zkSessionTimeoutMillis).append("\n")
                .append("  ").append("saas.zookeeper.max.reconnect").append(" = ").append(INSTANCE.saasZkMaxReconnect).append("\n")
                .append("  ").append("saas.zookeeper.wait.between.reconnect.millis").append(" = ").append(INSTANCE.saasZkWaitBetweenReconnectMillis).append("\n")
                .append("  ").append("saas.zk.master.election.root").append(" = ").append(INSTANCE.saasZkMasterElectionRoot).append("\n")
                .append("  ").append("saas.job.submit.recovery.enable").append(" = ").append(INSTANCE.saasJobSubmitRecoveryEnable).append("\n")
                .append("  ").append("saas.job.submit.recovery.latest.entry.threshold.mins").append(" = ").append(INSTANCE.saasJobSubmitRecoveryLatestEntryThresholdMins).append("\n")
                .append("  ").append("saas.job.submit.recovery.earliest.entry.threshold.mins").append(" = ").append(INSTANCE.saasJobSubmitRecoveryEarliestEntryThresholdMins).append("\n")
                .append("  ").append("saas.job.submit.recovery.loop.wait.millis").append(" = ").append(INSTANCE.saasJobSubmitRecoveryLoopWaitMillis).append("\n")
                .append("  ").append("saas.job.submit.recovery.thread.pool.size").append(" = ").append(INSTANCE.saasJobSubmitRecoveryThreadPoolSize).append("\n")
                .append("  ").append("saas.job.dispatch.recovery.enable").append(" = ").append(INSTANCE.saasJobDispatchRecoveryEnable).append("\n")
                .append("  ").append("saas.job.dispatch.recovery.latest.entry.threshold.mins").append(" = ").append(INSTANCE.saasJobDispatchRecoveryLatestEntryThresholdMins).append("\n")
                .append("  ").append("saas.job.dispatch.recovery.earliest.entry.threshold.mins").append(" = ").append(INSTANCE.saasJobDispatchRecoveryEarliestEntryThresholdMins).append("\n")
                .append("  ").append("saas.job.dispatch.recovery.loop.wait.millis").append(" = ").append(INSTANCE.saasJobDispatchRecoveryLoopWaitMillis).append("\n")
                .append("  ").append("saas.job.dispatch.recovery.thread.pool.size").append(" = ").append(INSTANCE.saasJobDispatchRecoveryThreadPoolSize).append("\n")
                .append("  ").append("mp.connectors.url").append(" = ").append(INSTANCE.mpConnectorUrl).append("\n")
                .append("  ").append("mp.base.url").append(" = ").append(INSTANCE.mpBaseUrl).append("\n")
                .append("  ").append("mtask.deployment.queue.disabled").append(" = ").append(INSTANCE.mtaskDeploymentQueueDisabled).append("\n")
                .append("  ").append("mtask.deployment.queue.capacity").append(" = ").append(INSTANCE.mtaskDeploymentQueueCapacity).append("\n")
                .append("  ").append("mtask.deployment.queue.polling.interval").append(" = ").append(INSTANCE.mtaskDeploymentQueuePollingInterval).append("\n")
                .append("  ").append("mtask.deployment.queue.polling.init.interval").append(" = ").append(INSTANCE.mtaskDeploymentQueuePollingInitInterval).append("\n")
                .append("  ").append("mtask.deployment.processing.batch.size").append(" = ").append(INSTANCE.mtaskDeploymentProcessingBatchSize).append("\n")
                .append("  ").append("mtask.deployment.queue.retry.attempt.interval").append(" = ").append(INSTANCE.mtaskDeploymentRetryAttemptInterval).append("\n")
                .append("  ").append("mtask.deployment.stale.check.interval").append(" = ").append(INSTANCE.mtaskDeploymentStaleCheckInterval).append("\n")
                .append("  ").append("mtask.deployment.worker.pool.size").append(" = ").append(INSTANCE.mtaskDeploymentWorkerPoolSize).append("\n")
                .append("  ").append("saas.cdi.agent.version").append(" = ").append(INSTANCE.cdiAgentVersion).append("\n")
                .append("  ").append("saas.cci.agent.version").append(" = ").append(INSTANCE.cciAgentVersion).append("\n")
                .append("  ").append("current.release.label").append(" = ").append(INSTANCE.currentReleaseLabel).append("\n")
                .append(getDomainPropertiesAsFormattedString(INSTANCE.rollingUpgradeProperties)).append("\n")
                .append("  ").append("creds.store.unsupported.agent.types").append(" = ").append(String.join(",", INSTANCE.credsStoreUnsupportedAgentTypes)).append("\n");
        // The builder chain ended at the previous statement. From here on, each entry is a
        // separate append statement on the same builder, so output order still follows source
        // order.
        b.append("  enableMCTRunInParallelFeature   = ").append(INSTANCE.enableMCTRunInParallelFeature).append("\n");
        // Dotted labels such as this one look like property keys, but they are still only printed
        // text. Nothing in this method reads a property by that key.
        b.append("  ").append("enable.saas.log.info.mapgen.changes").append(" = ").append(INSTANCE.enableSaasLogInfoMapgenChanges).append("\n");
        b.append("  enableHyphenSupportInColumnName   = ").append(INSTANCE.enableHyphenSupportInColumnName).append("\n");
        b.append("  enableGroupNameOrderingForMultigroup   = ").append(INSTANCE.enableGroupNameOrderingForMultigroup).append("\n");
        b.append("  ").append("enable.saas.schema.refresh").append(" = ").append(INSTANCE.enableSaasSchemaRefresh).append("\n");
        b.append("  skipCleanupLogentryKafkaMessage   = ").append(INSTANCE.skipCleanupLogentryKafkaMessage).append("\n");
        b.append("  disableCleanupLogentryKafkaRegisterConsumer   = ").append(INSTANCE.disableCleanupLogentryKafkaRegisterConsumer).append("\n");
        b.append("  enableCleanupOnAgentGroupDelete   = ").append(INSTANCE.enableCleanupOnAgentGroupDelete).append("\n");
        b.append("  enableRuntimeService   = ").append(INSTANCE.enableRuntimeService).append("\n");
        b.append("  runtimeInternalPodurl   = ").append(INSTANCE.runtimeInternalPodurl).append("\n");
        b.append("  enableTaskFlowInvokeContext   = ").append(INSTANCE.enableTaskFlowInvokeContext).append("\n");
        // The label says "retryattempts", and the value comes from cciHttpRetryAttempts. This is
        // distinct from the general httpRetryAttempts entry printed earlier.
        b.append("  ").append("cci.http.client.retryattempts").append(" = ").append(INSTANCE.cciHttpRetryAttempts).append("\n");
        // Pairs with the line above. It prints cciHttpBackOffPeriod, not the general
        // httpBackOffPeriod shown in the main chain.
        b.append("  ").append("cci.http.client.backoff").append(" = ").append(INSTANCE.cciHttpBackOffPeriod).append("\n");
        b.append("  ").append("agent.metrics.retention.period").append(" = ").append(INSTANCE.agentMetricsRetentionPeriod).append("\n");
        // The printed key carries a release-style prefix that the field name useAgentAuthProxy
        // does not. Log searches must use the printed key.
        b.append("  ").append("r37.use.oauthproxy.tokenurl.redirect").append(" = ").append(INSTANCE.useAgentAuthProxy).append("\n");
        // The printed key states milliseconds. The value is oauthProxyClientTimeOut exactly as
        // stored, with no unit conversion here.
        b.append("  ").append("oauthproxy.client.timeout.inmilliseconds").append(" = ").append(INSTANCE.oauthProxyClientTimeOut).append("\n");
        b.append("  ").append("use.license.selections.for.agent").append(" = ").append(INSTANCE.useLicenseSelectionsForAgent).append("\n");
        b.append("  ").append("selection.cache.duration.minutes").append(" = ").append(INSTANCE.selectionCacheDurationMinutes).append("\n");
        // A single entry split across two source lines. The value and its newline are appended on
        // the continuation line.
        b.append("  ").append("selection.show.products.by.distinguishing.dependencies").append(" = ")
                .append(INSTANCE.selectionShowProductsByDistinguishingDependencies).append("\n");
        b.append("  ").append("saas.org.id.batch.size").append(" = ").append(INSTANCE.saasOrgIdBatchSize).append("\n");
        // Prints the isServerlessDevMode field under the dotted label "serverless.dev.mode".
        b.append("  ").append("serverless.dev.mode").append(" = ").append(INSTANCE.isServerlessDevMode).append("\n");
        // Printed next to the dev-mode flag. This method links the two only by their order in the
        // output.
        b.append("  ").append("serverless.dev.agent.id").append(" = ").append(INSTANCE.serverlessDevAgentId).append("\n");
        // The label names a search limit and prints maxTaskXMLSearchAttempts as stored. This is
        // the last entry before the string is returned.
        b.append("  ").append("saas.task.xml.mapgen.max.search.attempts").append(" = ").append(INSTANCE.maxTaskXMLSearchAttempts).append("\n");
        // The result starts with a newline and a header line and has no closing footer. Every
        // entry, including the last, ends with "\n", so the string always ends in a newline.
        // Entries appear in exactly the order they were appended above.
        return b.toString();
    }

    /**
     * MA Migration: Redirection Logic Enable or Disable
     */
    public static boolean isMaMigrationRedirectionCheck() {
        // Like every instance-backed accessor in this class, this reads INSTANCE once and returns
        // that instance's field with no default and no null check.
        return INSTANCE.maMigrationRedirectionCheck;
    }

    /**
     * The IDS service site
     */
    public static String getIDSUrl() {
        return INSTANCE.idsUrl;
    }

    /**
     * The Token Blacklist Url, which contains a list of tokens that have been
     * blacklisted pending expiry
     */
    public static String getTokenBlacklistFileUrl() {
        return INSTANCE.tokenBlacklistFileUrl;
    }

    /**
     * The MA IDS (internal) service site
     */
    public static String getIDSMaUrl() {
        return INSTANCE.idsMaUrl;
    }

    /**
     * The Cloud UI site
     */
    public static String getCloudUIUrl() {
        return INSTANCE.cloudUIUrl;
    }

    /**
     * The DI UI site
     */
    public static String getDiUIUrl() {
        return INSTANCE.diUIUrl;
    }

    /**
     * The Shell UI site
     */
    public static String getShellUIUrl() {
        return INSTANCE.shellUIUrl;
    }

    /**
     * The FRS service site
     */
    public static String getFRSUrl() {
        return INSTANCE.frsUrl;
    }

    /**
     * The Document Offset Expiry in secs
     */
    public static int getFrsDocExpiryOffset() {
        return INSTANCE.frsDocDefaultExpiresByOffsetInSec;
    }

    /**
     * The NS service site
     */
    public static String getNSUrl() {
        return INSTANCE.nsUrl;
    }

    /**
     * The license service site
     */
    public static String getLicsUrl() {
        return INSTANCE.licsUrl;
    }

    public static String getCallbackServiceUrl() {
        return INSTANCE.callbackUrl;
    }

    public static String getNewValidatorServiceUrl() {
        return INSTANCE.newValidatorServiceUrl;
    }

    public static String getDaValidatorServiceUrl() {
        return INSTANCE.daValidatorServiceUrl;
    }

    public static String getSaasConnectionHelpUrl() {
        return INSTANCE.saasConnectionHelpUrl;
    }

    public static String getAuditlogUrl() {
        return INSTANCE.auditlogUrl;
    }

    public static String getPreferenceServiceUrl() {
        return INSTANCE.preferenceServiceUrl;
    }

    public static String getAutoscalerUrl() {
        return INSTANCE.autoscalerUrl;
    }

    /**
     * Whether or not to use the License service
     */
    public static boolean isUseLicenseService() {
        return INSTANCE.useLicenseService;
    }

    /**
     * Whether or not to use the new General Valdiator or legacy metadata/compile
     * calls on the old Validator
     */
    public static boolean isUseNewValidatorService() {
        return INSTANCE.useNewValidatorService;
    }

    /**
     * Enable Mock PackageManagerService for Testing
     *
     * @return true for Mocking
     */
    public static boolean isMockPackageManagerService() {
        return INSTANCE.mockPackageManagerService;
    }

    /**
     * Enable Package Dependency Cache in pkgmgr-rest
     *
     * @return true to use Cache
     */
    public static boolean isUsePMSDependencyCache() {
        return INSTANCE.usePMSDependencyCache;
    }

    public static String getContentRepoUrl() {
        return INSTANCE.contentRepoUrl;
    }

    public static String getBundleServiceUrl() {
        return INSTANCE.bundleSvcUrl;
    }

    public static String getAPICollectionServiceUrl() {
        return INSTANCE.apiCollectionSvcUrl;
    }

    public static String getStructureDiscoveryServiceUrl() {
        return INSTANCE.structureDiscoverySvcUrl;
    }

    public static String getJLSUrl() {
        return INSTANCE.jlsUrl;
    }

    public static String getPkgrUrl() {
        return INSTANCE.pkgrUrl;
    }

    public static String getPkgrStaticUrl() {
        return INSTANCE.pkgrStaticUrl;
    }

    public static String getMFTUrl() {
        return INSTANCE.mftUrl;
    }

    public static String getPkgMgrUrl() {
        return INSTANCE.pkgMgrUrl;
    }

    public static String getHierarchyserviceUrl() {
        return INSTANCE.hierarchyserviceUrl;
    }

    public static String getTranslationServiceUrl() {
        return INSTANCE.translationserviceUrl;
    }

    public static String getDiscaleInternalUrl() {
        return INSTANCE.discaleInternalUrl;
    }

    public static String getDiscaleExternalUrl() {
        return INSTANCE.discaleExternalUrl;
    }

    public static String getDisnextContextUrl() {
        return INSTANCE.disnextContextUrl;
    }

    public static String getLDTMContextInternalUrl() {
        return INSTANCE.ldtmSvcContextInternalUrl;
    }

    public static String getDiscaleExternalPodUrl() {
        return INSTANCE.disScaleExternalPodUrl;
    }

    public static String getAtScaleTuningServiceInternalURL() {
        return INSTANCE.atScaleTuningServiceInternalURL;
    }

    public static String getAtScaleTuningServiceExternalURL() {
        return INSTANCE.atScaleTuningServiceExternalURL;
    }

    public static String getccsServiceUrl() {
        return INSTANCE.ccsserviceUrl;
    }

    public static String getClusterConfigServiceUrl() {
        return INSTANCE.clusterConfigserviceUrl;
    }

    public static String getClusterConfigServiceExternalUrl() {
        return INSTANCE.clusterConfigserviceExternalUrl;
    }

    public static String getKafkaBootstrapServers() {
        return INSTANCE.kafkaBootstrapServers;
    }

    /** Properties used when passing to the Logging Client */
    public static Properties getLoggingClientProperties() {
        // Returns the instance's own Properties object, not a copy. Any put on it is seen by every
        // later caller of this accessor.
        return INSTANCE.loggingClientProperties;
    }

    /**
     * The service API version
     */
    public static String getAppVersion() {

        // Fixed in code and not read from INSTANCE, so it works before loading and cannot be
        // changed through configuration.
        return "v19";
    }

    /**
     * The default locale in case is not provided (e.g. by userDetails service)
     */
    public static String getDefaultLocale() {

        return INSTANCE.defaultLocale;
    }

    /**
     * The set of supported locales
     */
    public static Set<Locale> getSupportedLocalesSet() {
        // Returns the Set reference held by the instance; no copy is made here.
        return INSTANCE.supportedLocalesSet;
    }

    public static String[] getWhiteListUrlsArr() {
        // Returns the instance's array itself, so writing an element changes what every later
        // caller sees. The same holds for the two trial user arrays below.
        return INSTANCE.whiteListUrlsArr;
    }

    /** Connectors available to trial users */
    public static String[] getTrialUserConnectorsArr() {
        return INSTANCE.trialUserConnectorsArr;
    }

    public static String[] getTrialUserPackagesArr() {
        return INSTANCE.trialUserPackagesArr;
    }

    /**
     * The list of locale / language IDs comma delimited string
     */
    public static String getSupportedLocales() {
        return INSTANCE.supportedLocales;
    }

    /**
     * The channel service url
     */
    public static String getChannelUrl() {
        return INSTANCE.channelUrl;
    }

    /**
     * The saas service url
     */
    public static String getSaasUrl() {
        return INSTANCE.saasUrl;
    }

    /**
     * The saas internal service url
     */
    public static String getSaasInternalUrl() {
        return INSTANCE.saasInternalUrl;
    }

    /**
     * The scheduler service url
     */
    public static String getSchedulerUrl() {
        return INSTANCE.schedulerUrl;
    }

    /**
     * The validator APP Service URl
     */
    public static String getValidatorUrl() {
        return INSTANCE.validatorUrl;
    }

    /**
     * The AC Internal service url
     */
    public static String getAcInternalUrl() {
        return INSTANCE.acInternalUrl;
    }

    /**
     * The MA service url
     */
    public static String getMaUrl() {
        return INSTANCE.maUrl;
    }

    /**
     * The mac service url
     */
    public static String getMacUrl() {
        return INSTANCE.macUrl;
    }

    /**
     * The Cci service url
     */
    public static String getCCIUrl() {
        return INSTANCE.cciUrl;
    }

    /**
     * The Kms service url
     */
    public static String getKmsUrl() {
        return INSTANCE.kmsUrl;
    }

    public static String getSdPodBaseUrl() {
        return INSTANCE.sdPodBaseUrl;
    }

    public static String getSdEmbeddedServicesCtxNames() {
        return INSTANCE.sdEmbeddedServicesCtxNames;
    }

    public static String getSdEmbeddedValidationPath() {
        return INSTANCE.sdEmbeddedValidationPath;
    }

    /**
     * The password encryption flag for security
     */
    public static boolean isPasswordEncrypt() {
        return INSTANCE.passwordEncrypt;
    }

    /**
     * The mail host
     */
    public static String getMailHost() {
        return INSTANCE.mailHost;
    }

    /**
     * The mail port
     */
    public static int getMailPort() {
        return INSTANCE.mailPort;
    }

    /**
     * The mail auth user
     */
    public static String getMailAuthUser() {
        return INSTANCE.mailAuthUser;
    }

    /**
     * The mail auth password
     */
    public static String getMailAuthPwd() {
        // Returned exactly as held on the instance; nothing here decodes or masks it. The same
        // holds for the other password accessors in this class.
        return INSTANCE.mailAuthPwd;
    }

    /**
     * The mail from address
     */
    public static String getMailFrom() {
        return INSTANCE.mailFrom;
    }

    public static String getDwEnglishMailingDL() {
        return INSTANCE.dwEnglishMailingDL;
    }

    public static String getDwJapaneseMailingDL() {
        return INSTANCE.dwJapaneseMailingDL;
    }

    /**
     * The URL for redirect to Awareness site
     */
    public static String getRegisterUrl() {
        return INSTANCE.registerUrl;
    }

    public static String getDnbFtpHost() {
        return INSTANCE.dnbFtpHost;
    }

    public static int getDnbFtpPort() {
        return INSTANCE.dnbFtpPort;
    }

    public static String getDnbFtpUser() {
        return INSTANCE.dnbFtpUser;
    }

    public static String getDnbFtpPassword() {
        return INSTANCE.dnbFtpPassword;
    }

    public static boolean getDnbFtpSecure() {
        return INSTANCE.dnbFtpSecure;
    }

    public static String getDnbMailHost() {
        return INSTANCE.dnbMailHost;
    }

    public static int getDnbMailPort() {
        return INSTANCE.dnbMailPort;
    }

    public static String getDnbMailUser() {
        return INSTANCE.dnbMailUser;
    }

    public static String getDnbMailPassword() {
        return INSTANCE.dnbMailPassword;
    }

    public static String getDnbMailProvider() {
        return INSTANCE.dnbMailProvider;
    }

    public static int getDnbMailPollInterval() {
        return INSTANCE.dnbMailPollInterval;
    }

    public static String getDnbFileExtNewBatch() {
        return INSTANCE.dnbFileExtNewBatch;
    }

    public static String getDnbFileExtRefreshBatch() {
        return INSTANCE.dnbFileExtRefreshBatch;
    }

    public static String getDnbFileExtImportBatch() {
        return INSTANCE.dnbFileExtImportBatch;
    }

    public static String getProxyUrl() {
        return INSTANCE.proxyUrl;
    }

    /**
     * SAAS application directory
     */
    public static String getSaasAppDir() {
        return INSTANCE.saasAppDir;
    }

    /**
     * SaaS specific work directory
     *
     * @return String work directory
     */
    public static String getSaasWorkDir() {
        return INSTANCE.saasDir;
    }

    /**
     * SaaS i18n directory
     *
     * @return String i18n directory
     */
    public static String getI18nDir() {
        return INSTANCE.i18nDir;
    }

    public static String getSaasTxPluginsDir() {
        return INSTANCE.saasTxPluginsDir;
    }

    /**
     * MapGen work directory
     *
     * @return String MapGen Work directory
     */
    public static String getMapgenWorkDir() {
        return INSTANCE.mapgenDir;
    }

    /**
     * Is PCS system agent available.
     */
    public static boolean getPCSSystemAgent() {
        return INSTANCE.pcsSystemAgent;
    }

    /**
     * Task total source partitions.
     */
    public static int getPcsTaskTotalSourcePartitions() {
        return INSTANCE.pcsTaskTotalSourcePartitions;
    }

    /**
     * Task total target partitions.
     */
    public static int getPcsTaskTotalTargetPartitions() {
        return INSTANCE.pcsTaskTotalTargetPartitions;
    }

    /**
     * Task reorder groups.
     */
    public static boolean getPcsTaskReorderGroups() {
        return INSTANCE.pcsTaskReorderGroups;
    }

    /**
     * Directory for PC source XML templates
     */
    public static String getPCSXmlDir() {
        return INSTANCE.pcsXmlDir;
    }

    /**
     * Directory for remote agent installers
     */
    public static String getAgentInstallersDir() {
        return INSTANCE.agentInstallersDir;
    }

    /**
     * Temp Directory for extracting uploaded tgz. files
     */
    public static String getAgentPackagesTempDir() {
        return INSTANCE.agentPackagesTempDir;
    }

    /**
     * Temp Directory for swagger files in agent tgz files.
     */
    public static String getAgentPackageSwagger() {
        return INSTANCE.agentPackageSwagger;
    }

    /**
     * Temp Directory for org migration
     */
    public static String getOrgMigTempDir() {
        return INSTANCE.orgMigTempDir;
    }

    /**
     * Size of the Document Cache used for storing previous frs document details
     * during Org Migration
     */
    public static int getOrgMigFrsCacheSize() {
        return INSTANCE.orgMigFrsCacheSize;
    }

    /**
     * expiry in minutes from insertion time of document cache
     */
    public static int getOrgMigFrsCacheExpiryMinutes() {
        return INSTANCE.orgMigFrsExpiryMinutes;
    }

    /**
     * list of org roles for duplication during org migration
     */
    public static String getOrgMigSfOrgDup() {
        return INSTANCE.orgMigSfOrgDup;
    }

    /**
     * Length of the buffer for in memory streams in org migration
     */
    public static int getOrgMigMemBuf() {
        return INSTANCE.orgMigMemBuf;
    }

    /**
     * Use to determine which package to start/stop agent metrics.
     */
    public static String getAgentMetricsPackageName() {
        return INSTANCE.agentMetricsPackagesName;
    }

    /**
     * The field and the accessor share a name, which Java allows because fields and methods are
     * looked up separately. The field starts as true on every new instance.
     */
    public static boolean checkMetricsBeforeUpgrade() {
        return INSTANCE.checkMetricsBeforeUpgrade;
    }

    /**
     * The field starts as 0 on every new instance.
     */
    public static int logConfigTimestampChange() {
        return INSTANCE.logConfigTimestampChange;
    }

    /**
     * Used during upgrade process to check for whether we need to verify a license
     * is installed.
     */
    public static String getAgentPackagesNoLicenseRequiredCSVList() {
        return INSTANCE.agentPackagesNoLicenseRequiredCSVList;
    }

    /**
     * Timeout value for Agent ping in minutes
     */
    public static int getPingTimeout() {
        return INSTANCE.agentPingTimeout;
    }

    /**
     * Agent active check period in minutes
     */
    public static int getAgentActiveTimeCheck() {
        return INSTANCE.agentAppActiveTimeCheck;
    }

    /**
     * No Heartbeat period for app
     */
    public static int getAppNoHeartbeatDays() {
        return INSTANCE.appNoHeartbeatDays;
    }

    /**
     * No of app heartbeat record to be deleted in a batch
     */
    public static int getAppHeartbeatDeleteBatch() {
        return INSTANCE.appHeartbeatDeleteBatch;
    }

    /**
     * No of object to be deleted in a batch
     */
    public static int getOrgDeleteObjectBatch() {
        return INSTANCE.orgDeleteObjectBatch;
    }

    /**
     * Number of logs to be delete in one batch in DB
     */
    public static int getAgentLogDeleteBatch() {
        return INSTANCE.agentLogDeleteBatch;
    }

    /**
     * Limit on number of logs to be deleted in a cron run per DB
     */
    public static int getAgentLogDeleteLimit() {
        return INSTANCE.agentLogDeleteLimit;
    }

    /**
     * Blackout window Connection Timeout
     */
    public static int getBlackoutWindowConnectionTimeout() {
        return INSTANCE.blackoutWindowConnectionTimeout;
    }

    /**
     * Blackout window Socket read Timeout
     */
    public static int getBlackoutWindowSocketTimeout() {
        return INSTANCE.blackoutWindowSocketTimeout;
    }

    /**
     * Log Fetch connection timeout
     */
    public static int getLogFetchConnectionTimeout() {
        return INSTANCE.logFetchConnectionTimeout;
    }

    /**
     * Log Fetch Socket Timeout timeout
     */
    public static int getLogFetchSocketTimeout() {
        return INSTANCE.logFetchSocketTimeout;
    }

    /**
     * Data Integration App Version
     */
    public static String getDataIntegrationAppVersion() {
        return INSTANCE.dataIntegrationAppVersion;
    }

    /**
     * Download template location
     */
    public static String getTemplateDir() {
        // Reads pcsXmlDir, the same field as getPCSXmlDir, so the template directory and the PC
        // source XML directory always have the same value.
        return INSTANCE.pcsXmlDir;
    }

    /**
     * Logs dir location
     */
    public static String getErrorLogsDir() {
        return INSTANCE.errorLogsDir;
    }

    /**
     * Config dir location
     */
    public static String getConfigDir() {
        return INSTANCE.configDir;
    }

    /**
     * Location of resources files to scan
     */
    public static String getCustAppsDir() {
        return INSTANCE.custAppsDir;
    }

    /**
     * Name of Data Preview connection / import resource.
     */
    public static String getDIDataPreviewConnectionName() {
        // Reads the static field, not INSTANCE, so unlike its neighbours this never throws when
        // INSTANCE is null.
        return diDataPreviewConnectionName;
    }

    /**
     * The version number of Outbound message URL
     */
    public static int getOutboundMsgUrlVersion() {
        return INSTANCE.outboundMsgUrlVersion;
    }

    /**
     * Task threads pool size
     */
    public static int getTaskPoolSize() {
        return INSTANCE.taskPool;
    }

    /**
     * mapping generatin threads pool size
     */
    public static int getMappingGenPoolSize() {
        return INSTANCE.mapgenPool;
    }

    /**
     * delete session data pool size
     */
    public static int getDeleteSessionDataPoolSize() {
        return INSTANCE.deleteSessionDataPool;
    }

    /**
     * delete session data queue size
     */
    public static int getDeleteSessionDataQueueSize() {
        return INSTANCE.deleteSessionDataQueueSize;
    }

    /**
     * Returns the ID of the system trial organization
     * @return the trial org ID
     */
    public static String getSystemOrgId() {
        return INSTANCE.systemOrgId;
    }

    /**
     * Returns the password of the system trial organization
     * @return the trial org password
     */
    public static String getSystemOrgPassword() {
        return INSTANCE.systemOrgPassword;
    }

    /**
     * CURL for public facing services use CURL or internal HTTP
     * false : No curl used. Direct HTTP calls all inside CAMP (no NAT)
     * true : Send request externally. You will be going through IRC and PRC
     */
    public static boolean getUseCurl() {
        return INSTANCE.useCurl;
    }

    /**
     * DTM buffer block size
     */
    public static String getDTMBufferBlockSize() {
        return INSTANCE.dtmBufferBlockSize;
    }

    /**
     * DTM buffer pool size
     */
    public static String getDTMBufferPoolSize() {
        return INSTANCE.dtmBufferPoolSize;
    }

    /**
     * DRS full commit interval
     */
    public static int getDRSFullCommitInterval() {
        return INSTANCE.repFullCommitInterval;
    }

    /**
     * DRS cdc commit interval
     */
    public static int getDRSCdcCommitInterval() {
        return INSTANCE.repCdcCommitInterval;
    }

    public static boolean isMapgenVerboseLog() {
        return INSTANCE.mapgenVerboseLog;
    }

    public static String getMapgenNumLogs() {
        // Converts on each call, so a stored 5 comes back as "5". Integer.toString never returns
        // null, but a null INSTANCE still throws here.
        return Integer.toString(INSTANCE.mapgenNumLogs);
    }

    /**
     * set sfdc as sfdc_joiner / sfdc_lookup in PC
     */
    public static boolean getSfdcUseJoiner() {
        return INSTANCE.sfdcLookupUseJoiner;
    }

    /**
     * optimize source fields
     */
    public static boolean getOptimizeSourceFields() {
        return INSTANCE.optimizeSourceFields;
    }

    /**
     * Checks for active agent even if task is in running state. Patch for the new
     * agent install, where there is no kill remote task support.
     */
    public static boolean getTaskAlreadyRunningCheckInactiveAgent() {
        return INSTANCE.taskAlreadyRunningCheckInactiveAgent;
    }

    /* DB SPECIFICS */

    public static String getJdbcDriverClass() {
        return INSTANCE.jdbcDriverClass;
    }

    // - APP DB

    public static String getRepoAppDbUrl() {
        return INSTANCE.repoAppDbUrl;
    }

    public static String getRepoAppDbUsername() {
        return INSTANCE.repoAppDbUsername;
    }

    public static String getRepoAppDbPassword() {
        return INSTANCE.repoAppDbPassword;
    }

    // - LOG DB

    public static String getRepoLogDbUrl() {
        return INSTANCE.repoLogDbUrl;
    }

    public static String getRepoLogDbUsername() {
        return INSTANCE.repoLogDbUsername;
    }

    public static String getRepoLogDbPassword() {
        return INSTANCE.repoLogDbPassword;
    }

    /* Serverless DB */
    public static String getRepoServerlessDbUrl() {
        return INSTANCE.repoServerlessDbUrl;
    }

    public static String getRepoServerlessDbUsername() {
        return INSTANCE.repoServerlessDbUsername;
    }

    public static String getRepoServerlessDbPassword() {
        return INSTANCE.repoServerlessDbPassword;
    }

    // - ACCESS CONTROL DB

    public static String getRepoAcDbUrl() {
        return INSTANCE.repoAcDbUrl;
    }

    public static String getRepoAcDbUsername() {
        return INSTANCE.repoAcDbUsername;
    }

    public static String getRepoAcDbPassword() {
        return INSTANCE.repoAcDbPassword;
    }

    // Pool

    public static int getC3p0InitialPoolSize() {
        return INSTANCE.c3p0InitialPoolSize;
    }

    public static int getC3p0MinPoolSize() {
        return INSTANCE.c3p0MinPoolSize;
    }

    // - APP Pool
    public static int getC3p0MaxPoolSizeApp() {
        return INSTANCE.c3p0MaxPoolSizeApp;
    }

    // - LOG Pool
    public static int getC3p0MaxPoolSizeLog() {
        return INSTANCE.c3p0MaxPoolSizeLog;
    }

    // - Serverless Pool
    public static int getC3p0MaxPoolSizeServerless() {
        return INSTANCE.c3p0MaxPoolSizeServerless;
    }

    // - DQ Pool
    public static int getC3p0MaxPoolSizeDq() {
        return INSTANCE.c3p0MaxPoolSizeDq;
    }

    // - Access Control Pool
    public static int getC3p0MaxPoolSizeAc() {
        return INSTANCE.c3p0MaxPoolSizeAc;
    }

    public static int getC3p0MaxPoolSizeAcApp() {
        return INSTANCE.c3p0MaxPoolSizeAcApp;
    }

    public static int getC3p0MaxPoolSizeAcLog() {
        return INSTANCE.c3p0MaxPoolSizeAcLog;
    }

    public static int getC3p0MaxPoolSizeAcDq() {
        return INSTANCE.c3p0MaxPoolSizeAcDq;
    }

    // - APP ID Gen Pool
    public static int getC3p0MaxPoolSizeAppIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAppIdGen;
    }

    // - LOG ID Gen Pool
    public static int getC3p0MaxPoolSizeLogIdGen() {
        return INSTANCE.c3p0MaxPoolSizeLogIdGen;
    }

    // - Serverless ID Gen Pool
    public static int getC3p0MaxPoolSizeServerlessIdGen() {
        return INSTANCE.c3p0MaxPoolSizeServerlessIdGen;
    }

    // - DQ ID Gen Pool
    public static int getC3p0MaxPoolSizeDqIdGen() {
        return INSTANCE.c3p0MaxPoolSizeDqIdGen;
    }

    public static int getC3p0MaxPoolSizeAcAppIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAcAppIdGen;
    }

    public static int getC3p0MaxPoolSizeAcLogIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAcLogIdGen;
    }

    public static int getC3p0MaxPoolSizeAcDqIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAcDqIdGen;
    }

    // - the rest

    public static int getC3p0AcquireRetryAttmpts() {
        return INSTANCE.c3p0AcquireRetryAttmpts;
    }

    public static int getC3p0AcquireIncrement() {
        return INSTANCE.c3p0AcquireIncrement;
    }

    public static int getC3p0IdleConnTestPeriod() {
        return INSTANCE.c3p0IdleConnTestPeriod;
    }

    public static int getC3p0MaxIdleTime() {
        return INSTANCE.c3p0MaxIdleTime;
    }

    public static int getC3p0MaxConnAge() {
        return INSTANCE.c3p0MaxConnAge;
    }

    public static String getC3p0AutomaticTestTable() {
        return INSTANCE.c3p0AutomaticTestTable;
    }

    public static boolean getC3p0TestConnOnCheckin() {
        return INSTANCE.c3p0TestConnOnCheckin;
    }

    public static int getC3p0UnretConnTimeout() {
        return INSTANCE.c3p0UnretConnTimeout;
    }

    public static boolean getC3p0DebugUnretConn() {
        return INSTANCE.c3p0DebugUnretConn;
    }

    /* Hibernate */

    public static String getHibernateDialect() {
        return INSTANCE.hibernateDialect;
    }

    public static boolean getHibernateShowSql() {
        return INSTANCE.hibernateShowSql;
    }

    public static boolean getHibernateUseOuterJoin() {
        return INSTANCE.hibernateUseOuterJoin;
    }

    public static String getHibernateHbm2ddlAuto() {
        return INSTANCE.hibernateHbm2ddlAuto;
    }

    public static boolean getHibernateGenStats() {
        return INSTANCE.hibernateGenStats;
    }

    public static boolean getHibernateUseCache2nd() {
        return INSTANCE.hibernateUseCache2nd;
    }

    public static boolean isHibernateScrollabeResults() {
        return INSTANCE.hibernateScrollableResults;
    }

    /* Zuora */

    public static String getZuoraEndpointUrl() {
        return INSTANCE.zuoraEndpointUrl;
    }

    public static String getZuoraAdminUsername() {
        return INSTANCE.zuoraAdminUsername;
    }

    public static String getZuoraAdminPassword() {
        return INSTANCE.zuoraAdminPassword;
    }

    public static int getZuoraPoolMinIdle() {
        return INSTANCE.zuoraPoolMinIdle;
    }

    public static int getZuoraPoolMaxIdle() {
        return INSTANCE.zuoraPoolMaxIdle;
    }

    public static int getZuoraPoolMaxActive() {
        return INSTANCE.zuoraPoolMaxActive;
    }

    public static long getZuoraPoolSessionMaxAge() {
        return INSTANCE.zuoraPoolSessionMaxAge;
    }

    /* AVS */

    public static int getAvsTrialPostalTransactions() {
        return INSTANCE.avsTrialPostalTransactions;
    }

    /* Temp Repo */

    public static int getTrepoFileRecordExpire() {
        return INSTANCE.trepoFileRecordExpire;
    }

    /* Salesforce */

    public static String getSalesforceUrl() {
        return INSTANCE.sfdcServiceUrl;
    }

    public static String getNewSalesforceUrl() {
        return INSTANCE.newSfdcServiceUrl;
    }

    /**
     * Reads from INSTANCE, so it needs the same prior initialization as the other getters. The
     * returned Date is the object stored in the instance.
     */
    public static Date getNewSalesforceUrlEffectTime() {
        return INSTANCE.newSfdcServiceUrlEffectTime;
    }

    public static int getSalesforceVersion() {
        // Fixed value that never reads INSTANCE, so it works even before INSTANCE is assigned.
        return 31;
    }


	/**
	 * @return the service URL
	 * of
	 * Replication Service
	 */
	public static String getReplicationServiceUrl() {
		return INSTANCE.drsServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * DQA Service
	 */
	public static String getPlanServiceUrl() {
		return INSTANCE.dqaServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * DSS Service
	 */
	public static String getDSSServiceUrl() {
		return INSTANCE.dssServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * DMASK Service
	 */
	public static String getDMASKServiceUrl() {
		return INSTANCE.dmaskServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * PCS Service
	 */
	public static String getPCSServiceUrl() {
		return INSTANCE.pcsServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * AVS Service
	 */
	public static String getAVSServiceUrl() {
		return INSTANCE.avsServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * MTT Service
	 */
	public static String getMTTServiceUrl() {
		return INSTANCE.mttServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * Workflow Service
	 */
	public static String getWorkflowServiceUrl() {
		return INSTANCE.tflowServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * SPI Service
	 */
	public static String getSpiUrl() {
		return INSTANCE.spiUrl;
	}

    /**
     * @return the service URL
     * of
     * Retire Service
     */
    public static String getRetireServiceUrl() {
        return INSTANCE.retireServiceUrl;
    }

	/**
	 * @return the service URL
	 * of
	 * Purge Service
	 */
	public static String getPurgeServiceUrl() {
		return INSTANCE.purgeServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * Report service
	 */
	public static String getReportServiceUrl() {
		return INSTANCE.reportServiceUrl;
	}

	/**
	 * @return the callback URL
	 * of
	 * Cloud Metrics
	 */
	public static String getMetricsCallBackUrl() {
		return INSTANCE.metricsCallBackUrl;
	}
	
	/**
	 * @return the time out
	 * of
	 * Http client
	 */	
	public static int getHttpClientTimeout() {
		return INSTANCE.httpClientTimeout;
	}
	
	/**
	 * @return the number of max retry attempts
	 * of
	 * Http client
	 */	
	public static int getHttpClientMaxRetryAttempts() {
		return INSTANCE.httpRetryAttempts;
	}
	
	/**
	 * @return the backoff period
	 * of
	 * Http client
	 */	
	public static int getHttpClientBackOffPeriod() {
		return INSTANCE.httpBackOffPeriod;
	}

	/**
	 * @return the service URL
	 * of
	 * DNB Service
	 */
	public static String getDNBServiceUrl() {
        return INSTANCE.dnbServiceUrl;
	}

	/**
	 *
	 * @return the NetSuite WSDL URL.
	 */
	public static String getNetSuiteUrl() {
	    // Fixed WSDL location that does not depend on INSTANCE. Changing it affects every caller
	    // with no configuration override.
	    return "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";
	}

	/**
	 *
	 * @return the store path for the MQ broker
	 */
	public static String getSaasMqBrokerStorePath() {
        return INSTANCE.saasMqBrokerStorePath;
    }
	
	/**
	 *
	 * @return the MQ broker port
	 */
	public static String getSaasMqBrokerPort() {
        return INSTANCE.saasMqBrokerPort;
    }

    /**
     * @return the URL of the MQ Broker
     */
    public static String getSaasMqBrokerUrl() {
        return INSTANCE.saasMqBrokerUrl;
    }

    public static String getAgentManagerServiceUrl() {
        return INSTANCE.agentMgrUrl;
    }

    public static String getServerlessAgentImage() {
        return INSTANCE.serverlessAgentImage;
    }

    public static String getSaasMqBrokerUser() {
        return INSTANCE.saasMqBrokerUser;
    }

    public static String getSaasMqBrokerPassword() {
        return INSTANCE.saasMqBrokerPassword;
    }

    public static String getMarketReviewTeamEmails() {
        return INSTANCE.marketReviewTeamEmails;
    }

    /**
     * @return the template storage type
     */
    public static String getDTemplateStorageType() {
        return INSTANCE.dtemplateStorageType;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeDTemplate() {
        return INSTANCE.contentStorageTypeDTemplate;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeDMapplet() {
        return INSTANCE.contentStorageTypeDTemplate;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeImage() {
        return INSTANCE.contentStorageTypeImage;
    }

    /**
     * @return the content data preview storage type
     */
    public static String getContentStorageTypeDataPreview() {
        return INSTANCE.contentStorageTypeDataPreview;
    }

    /**
     * @return the content agent file upload storage type
     */
    public static String getContentStorageTypeAgentFileUpload() {
        return INSTANCE.contentStorageTypeAgentFileUpload;
    }

    /**
     * @return the content MAV template storage type
     */
    public static String getContentStorageTypeMavTemplate() {
        return INSTANCE.contentStorageTypeMavTemplate;
    }

    /**
     * @return the refresh period of the system default config cache
     */
    public static int getSystemDefaultConfigUpdateTimeCacheRefreshPeriod() {
        return INSTANCE.sysDefCfgCacheRefreshPeriod;
    }


    public static boolean isEnableSysAgentPkgManagement() {
        return INSTANCE.enableFeatureSysAgentPkgMgmt;
    }


    /**
     * Returns the array held by the instance. Changes a caller makes to its elements are seen by
     * every other caller that reads this value.
     */
    public static String[] getApiRegistrationCodesArr() {
        return INSTANCE.apiRegistrationCodesArr;
    }

    /**
     * @return the agent proxy HTTP connection timeout
     */
    public static int getAgentProxyHttpConnectTimeout() {
        return INSTANCE.agentProxyHttpConnectTimeout;
    }

    /**
     * @return the agent proxy HTTP read timeout
     */
    public static int getAgentProxyHttpReadTimeout() {
        return INSTANCE.agentProxyHttpReadTimeout;
    }

    /**
     * @return the agent proxy HTTP maximum connections
     */
    public static int getAgentProxyHttpMaxConnections() {
        return INSTANCE.agentProxyHttpMaxConnections;
    }

    public static String getDefaultFileStorage() {
        return INSTANCE.defaultFileStorage;
    }

    public static int getBlobFileStorageChunkSize() {
        return INSTANCE.blobFileStorageChunkSize;
    }

    public static String getBlobFileStorageChunkPolicy() {
        return INSTANCE.blobFileStorageChunkPolicy;
    }

    public static boolean isRepoDssUseJsonModel() {
        return INSTANCE.repoDssUseJsonModel;
    }

    public static boolean isShowTaskStatusWarning() {
        return INSTANCE.showTaskStatusWarning;
    }

    public static boolean isQueryEndpointDetailsEnabled() {
        return INSTANCE.queryEndpointDetailsEnabled;
    }

    public static int getActivityLogBatchPurgeAttempts() {
        return INSTANCE.activityLogBatchPurgeAttempts;
    }

    public static int getPurgeScriptThreadPoolCoreSize() {
        return INSTANCE.purgeScriptThreadPoolCoreSize;
    }

    public static int getPurgeScriptThreadPoolSize() {
        return INSTANCE.purgeScriptThreadPoolSize;
    }
    
    public static int getPurgeScriptThreadPoolQueueSize() {
        return INSTANCE.purgeScriptThreadPoolQueueSize;
    }

    public static int getAgentMetricsCollectorThreadPoolSize() {
        return INSTANCE.agentMetricsCollectorThreadPoolSize;
    }

	public static int getAgentMetricsCollectorThreadPoolQueueSize() {
		return INSTANCE.agentMetricsCollectorThreadPoolQueueSize;
	}

	/**
	 * Returned as a long, unlike the other timeout-style settings, which are int.
	 */
	public static long getMigImportNoThroughputTimeout() {
		return INSTANCE.migImportNoThroughputTimeout;
	}

    public static int getOrgMigrationThreadPoolSize() {
        return INSTANCE.orgMigrationThreadPoolSize;
    }
    
    public static int getOrgMigrationThreadPoolQueueSize() { 
        return INSTANCE.orgMigrationThreadPoolQueueSize; 
    }
    
    public static int getOrgMigrationBulkUpdateSize() { 
        return INSTANCE.orgMigrationBulkUpdateSize;
    }
    
	public static int getOrgMigrationStatePurgeCutoffDays() {
		return INSTANCE.orgMigrationStatePurgeCutoffDays;
	}
    
    public static String getOrgMigErrorOutputFilePath() {
        return INSTANCE.orgMigErrorOutputFilePath;
    }
    
    public static int getOrgMigAuditLogsBatchSize() {
        return INSTANCE.orgMigAuditLogsBatchSize;
    }
    
    public static int getOrgMigLogsBatchSize() {
        return INSTANCE.orgMigLogsBatchSize;
    }

    public static int getOrgMigIicsActivityLogsMaxCountExported() {
        return INSTANCE.orgMigIicsActivityLogsMaxCountExported;
    }

    public static int getOrgMigIicsAuditLogsMaxCountExported() {
        return INSTANCE.orgMigIicsAuditLogsMaxCountExported;
    }

    public static String getCloudUIDevCookieDomain() {
        return INSTANCE.cloudUIDevCookieDomain;
    }

    public static boolean isDisableUserIdAuthForCallout() {
        return INSTANCE.disableUserIdAuthForCallout;
    }

    public static boolean isDisableIdempotentReceiver() {
        return INSTANCE.disableIdempotentReceiver;
    }

    public static boolean isDisableIdempotentReceiverPurge() {
        return INSTANCE.disableOperationStepPurge;
    }

    public static int getOperationStepPurgeBatchSize() {
        return INSTANCE.operationStepPurgeBatchSize;
    }

    public static int getOperationStepPurgeTimeWindow() {
        return INSTANCE.operationStepPurgeTimeWindow;
    }

    public static int getOperationStepPurgeMaxErrcount() {
        return INSTANCE.operationStepPurgeMaxErrcount;
    }

    public static int getOperationStepPurgeManagerSchedInterval() {
        return INSTANCE.operationStepPurgeManagerSchedInterval;
    }

    /**
     * Returned as a long even though it is a thread count. Callers passing it to int-based APIs
     * need a narrowing cast.
     */
    public static long getSchedulerQuartzNoOfThreads() {
        return INSTANCE.schedulerQuartzNoOfThreads;
    }

    /**
     * Value is in milliseconds, as the name states.
     */
    public static long getSchedulerQuartzMisfireThresholdInMillis() {
        return INSTANCE.schedulerQuartzMisfireThresholdInMillis;
    }

    public static String getDWS3StorageBucket() {
        return INSTANCE.dwS3StorageBucket;
    }

    public static boolean getAllowIcsPings() {
        return INSTANCE.allowIcsPings;
    }

    public static String getDwS3StorageAccessKeyId() {
        return INSTANCE.dwS3StorageAccessKeyId;
    }

    public static String getDwS3StorageAccessKeySecret() {
        return INSTANCE.dwS3StorageAccessKeySecret;
    }

    public static String getLogS3StorageRegion() {
        return INSTANCE.logS3StorageRegion;
    }

    public static String getLogS3StorageBucket() {
        return INSTANCE.logS3StorageBucket;
    }

    public static String getLogS3StorageAccessKeyId() {
        return INSTANCE.logS3StorageAccessKeyId;
    }

    public static String getLogS3StorageAccessKeySecret() {
        return INSTANCE.logS3StorageAccessKeySecret;
    }

    public static boolean isS3LogDisabled() {
        return INSTANCE.disableS3Log;
    }

    public static String getLogAzureStorageConnectionString() {
        return INSTANCE.logAzureStorageConnectionString;
    }

    public static String getLogAzureStorageBlobContainer() {
        return INSTANCE.logAzureStorageBlobContainer;
    }

    public static String getGCPServiceURL() {
        return INSTANCE.gcpServiceURL;
    }

    public static String getDeployment() {
        return INSTANCE.deployment;
    }

    public static boolean isDeploymentAzure() {
        // The match ignores case, so "azure" and "AZURE" both count. A null deployment returns
        // false, because equalsIgnoreCase treats a null argument as not equal.
        return DEPLOYMENT_TYPE.AZURE.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static boolean isDeploymentAWS() {
        // A null, empty or whitespace-only deployment value counts as AWS, so AWS is the default
        // when nothing is configured. Unlike the Azure and GCP checks, this one can be true when
        // the deployment value is missing.
        return StringUtils.isBlank(INSTANCE.deployment) || DEPLOYMENT_TYPE.AWS.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static boolean isDeploymentGCP() {
        // The match ignores case and is false for a null deployment. A blank deployment is treated
        // as AWS, not GCP.
        return DEPLOYMENT_TYPE.GCP.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static String getMarketPlaceCloudMallUrl() {
        return INSTANCE.marketPlaceCloudMallUrl;
    }

    // Util Methods

    /**
     * @param host
     * @param port
     * @return Agent Base URL
     */
    public static String getBaseUrl(String host, int port) {
        // MessageFormat would format a raw int with locale grouping, so port 8443 could come out
        // as "8,443" and break the URL. Converting with Integer.toString keeps it as plain digits.
        // The scheme comes from getAgentChannelProtocol, so every agent URL built below follows
        // the same protocol. A null host is formatted as the text "null" rather than failing.
        return MessageFormat.format("{0}://{1}:{2}", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getCatalogServiceUrl(String host, int port) {
        // Ends with a slash, so callers append relative resource names directly.
        return MessageFormat.format("{0}://{1}:{2}/rest/CatalogService/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getDataServiceUrl(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/DataService/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getMetadataServiceUrl(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/MetadataRead/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getRestServiceUrl(String host, int port) {
        // No trailing slash, unlike the Catalog, Data and Metadata URLs. Callers that append a
        // segment must add the slash themselves.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getXRestServiceUrl(String host, int port) {
        // Same version segment as getRestServiceUrl but under a different web context, so the two
        // point at separate services on the same agent.
        return MessageFormat.format("{0}://{1}:{2}/saas-xmetadataread/rest/r13", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getUdtRestServiceUrl(String host, int port, String path) {
        // The path is inserted as given, with no encoding or slash handling. It should not start
        // with a slash, because the pattern already puts one before it.
        return MessageFormat.format("{0}://{1}:{2}/UDTNotationGenerator/{3}", getAgentChannelProtocol(), host, Integer.toString(port),  path);
    }

    public static String getSAPMappletServiceUrl(String host, int port, String path) {
        // As with the UDT URL, the path is inserted verbatim after a fixed slash and is not
        // encoded.
        return MessageFormat.format("{0}://{1}:{2}/SAPMappletService/{3}", getAgentChannelProtocol(), host, Integer.toString(port),  path);
    }

    public static String getSwaggerServiceUrl(String host, int port) {
        // Produces the same string as getBaseUrl for the same host and port.
        return MessageFormat.format("{0}://{1}:{2}", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static int getTunnelTimeout() {
        return INSTANCE.tunnelTimeout;
    }

    public static String getRestServiceUrlPlugins(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getRestServiceForConnect(String host, int port, String pluginId) {
        // pluginId is placed into the path verbatim. Characters that are not valid in a URL path
        // are not escaped.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connect", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getRestServiceForDisconnect(String host, int port, String pluginId, String connectionId) {
        // pluginId and connectionId fill two consecutive path segments in that order, before
        // "disconnect". Swapping the arguments yields a different but still well-formed URL.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/{4}/disconnect", getAgentChannelProtocol(), host, Integer.toString(port), pluginId, connectionId);
    }

    public static String getRestServiceUrlPlugin(String host, int port, String pluginId) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getRestServiceUrlConnectionAttributes(String host, int port, String pluginId) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connectionattributes", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getSOAPServiceUrlPlugins(String host, int port) {
        // The query string asks the agent for the WSDL of its plugin service rather than for a
        // REST resource.
        return MessageFormat.format("{0}://{1}:{2}/plugins?wsdl", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getDesignerWebAppContext() {
        return INSTANCE.designerWebAppContext;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableAvsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableAvsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDmaskCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDmaskCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDnbCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDnbCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDqaCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDqaCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDrsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDrsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDssCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDssCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableMttCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableMttCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnablePcsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnablePcsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableWorkflowCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableAvsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableAvsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDmaskCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDnbCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDnbCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDqaCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDqaCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDrsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDrsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDssCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDssCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableMttCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableMttCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnablePcsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnablePcsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck;
    }

    /**
     * Master switch for scheduled-execution privilege checks. The per-service flags above are
     * separate values and are not combined with it here.
     */
    public static boolean getSaasTaskEnableScheduledExecutionPrivilegeCheck() {
        return INSTANCE.saasTaskEnableScheduleExecutionPrivilegeCheck;
    }

    /**
     * Master switch for UI-triggered execution privilege checks. It is read independently of the
     * per-service flags.
     */
    public static boolean getSaasTaskEnableIcsUIExecutionPrivilegeCheck() {
        return INSTANCE.saasTaskEnableIcsUIExecutionPrivilegeCheck;
    }

    /**
     * Returned as stored. How an empty execute-as value is treated is left entirely to the caller.
     */
    public static boolean getSaasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin() {
        return INSTANCE.saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin;
    }

    public static boolean getSaasAcEnableScheduledSystemTasksPrivilegeChecking() {
        return INSTANCE.saasAcEnableScheduledSystemTasksPrivilegeChecking;
    }

    public static boolean getSaasTaskMttExecutionPrivilegeEnableMappingCheck() {
        return INSTANCE.saasTaskMttExecutionPrivilegeEnableMappingCheck;
    }

    public static int getCloudAgentAutoScaleDtmMaxDtmProcesses() {
        return INSTANCE.cloudAgentAutoScaleDtmMaxDtmProcesses;
    }

    public static int getCloudAgentAutoScaleMinimumNumberOfRunningAgents() {
        return INSTANCE.cloudAgentAutoScaleMinimumNumberOfRunningAgents;
    }

    public static String getServerlessAgentInfaDmzAccountNumber() {
        return INSTANCE.serverlessInfaDmzAccountNumber;
    }

    /**
     * Kept as a String rather than a number, so callers must parse it before doing arithmetic.
     */
    public static String getServerlessAgentMaxComputeUnits() {
        return INSTANCE.serverlessMaxComputeUnits;
    }

    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    public static String getServerlessAgentExecutionTimeout() {
        return INSTANCE.serverlessExecutionTimeout;
    }

    public static String getServerlessLogScriptDir() {
        return INSTANCE.serverlessLogScriptDir;
    }

    public static String getServerlessCdiRunScuOptions() {
        return INSTANCE.serverlessCdiRunScuOptions;
    }

    /**
     * Returns the Set held by the instance. Whether callers may modify it depends on the Set
     * stored there.
     */
    public static Set<String> getServerlessCDISCUOptions() {
        return INSTANCE.serverlessCDISCUOptions;
    }

    /**
     * Kept as an int, while the matching options above are a String and a Set of Strings. Callers
     * comparing the default against the options must convert between the forms.
     */
    public static int getServerlessCdiRunScuDefault() {
        return INSTANCE.serverlessCdiRunScuDefault;
    }

    public static String getServerlessCdiExternalApplications() {
        return INSTANCE.serverlessCdiExternalApplications;
    }

    public static String getServerlessCdieRunScuOptions() {
        return INSTANCE.serverlessCdieRunScuOptions;
    }

    public static Set<String> getServerlessCDIESCUOptions() {
        return INSTANCE.serverlessCDIESCUOptions;
    }

    public static int getServerlessCdieRunScuDefault() {
        return INSTANCE.serverlessCdieRunScuDefault;
    }

    public static String getServerlessCdieExternalApplications() {
        return INSTANCE.serverlessCdieExternalApplications;
    }

    public static String getServerlessAgentImageUpgradeApplicationTypes() {
        return INSTANCE.serverlessAgentImageUpgradeApplicationTypes;
    }

    public static boolean isServerlessDevMode() {
        return INSTANCE.isServerlessDevMode;
    }

    public static String getServerlessDevAgentId() {
        return INSTANCE.serverlessDevAgentId;
    }

    /**
     * Gets the login as connection connect timeout in miliseconds.
     * 
     * @return The login as connection connect timeout in miliseconds.
     */
    public static int getSaasLoginAsConnectTimeoutMilliseconds() {
        return INSTANCE.saasLoginAsConnectTimeoutMilliseconds;
    }

    /**
     * Gets the login as socket timeout in milliseconds.
     * 
     * @return The login as socket timeout in milliseconds.
     */
    public static int getSaasLoginAsSocketTimeoutMilliseconds() {
        return INSTANCE.saasLoginAsSocketTimeoutMilliseconds;
    }

    /**
     * Gets the login as maximum connection pool size.
     * 
     * @return The login a maximum connection pool size.
     */
    public static int getSaasLoginAsMaxConnSize() {
        return INSTANCE.saasLoginAsMaxConnSize;
    }

    /**
     * Gets the login as maximum connections per route.
     * 
     * @return The login as connection limit per route.
     */
    public static int getSaasLoginAsConnectionPerRoute() {
        return INSTANCE.saasLoginAsConnectionPerRoute;
    }

    /**
     * Gets the login as session ID response cache size.
     * 
     * @return The login as session ID response cache size.
     */
    public static int getSaasLoginAsSessionIdCacheSize() {
        return INSTANCE.saasLoginAsSessionIdCacheSize;
    }

    /**
     * Gets the login as session ID cache timeout in milliseconds.
     * 
     * @return The login as session ID timeout.
     */
    public static int getSaasLoginAsSessionIdCacheTimeoutMilliseconds() {
        return INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds;
    }

    public static int getServiceTokenConnectTimeout() {
        return INSTANCE.serviceTokenConnectTimeout;
    }

    public static int getServiceTokenConnectReqTimeout() {
        return INSTANCE.serviceTokenConnectReqTimeout;
    }

    public static int getServiceTokenSocketTimeout() {
        return INSTANCE.serviceTokenSocketTimeout;
    }

    public static int getServiceTokenMaxConnTotal() {
        return INSTANCE.serviceTokenMaxConnTotal;
    }

    public static int getServiceTokenMaxConnRoute() {
        return INSTANCE.serviceTokenMaxConnRoute;
    }

    public static String getBrandToken() {
        return INSTANCE.brandToken;
    }

    public static boolean isEnableLegacySFDCConnMetadataAttributes() {
        return INSTANCE.enableLegacySFDCConnMetadataAttributes;
    }

    public static String getLegacySFDCConnMetadataAttributes() {
        return INSTANCE.legacySFDCConnMetadataAttributes;
    }

    /**
     * @param props the properties to read
     * @param defaultValue the defaultValue
     *
     * @return value of the property
     */
    private static String getValue(final Properties props, final String name, final String defaultValue) {
        String value = props.getProperty(name);
        // A missing or whitespace-only value gives the default. Otherwise the value comes back as
        // written, surrounding spaces included, e.g. " x " stays " x ".
        return (value != null && value.trim().length() > 0) ? value : defaultValue;
    }

    /**
     * @param props the properties to read
     * @param defaultValue the defaultValue
     *
     * @return value of the property
     */
    private static long getValue(final Properties props, final String name, final long defaultValue) {
        String value = props.getProperty(name);
        // Same rule as the int variant: a missing or blank value gives the default. Anything else
        // is parsed exactly as written, and malformed text throws NumberFormatException.
        return (value != null && value.trim().length() > 0) ? Long.parseLong(value) : defaultValue;
    }

    /**
     * @param props the properties to read
     * @param defaultValue the defaultValue
     *
     * @return value of the property
     */
    private static int getValue(final Properties props, final String name, final int defaultValue) {
        String value = props.getProperty(name);
        // Blankness is tested on the trimmed text, but the untrimmed text is parsed. So " 30"
        // throws NumberFormatException, as do non-numeric text and numbers beyond int range such
        // as "3000000000". Only a missing or blank value falls back to the default.
        return (value != null && value.trim().length() > 0) ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * @param props the properties to read
     * @param defaultValue the defaultValue
     *
     * @return value of the property
     */
    private static boolean getValue(final Properties props, final String name, final boolean defaultValue) {
        String value = props.getProperty(name);
        // Only "true" or "yes", in any case, give true. Any other non-blank text, such as "1",
        // "on" or " true" with surrounding spaces, gives false rather than the default.
        return (value != null && value.trim().length() > 0) ? "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) : defaultValue;
    }

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private static String[] getArray (String csl) {
        if(StringUtil.isNullOrEmpty(csl)) {
            // Every caller gets this same zero-length array. It has no elements to change, so
            // sharing it is harmless.
            return EMPTY_STRING_ARRAY;
        } else {
            List<String> list = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(csl, ",");
            while(st.hasMoreElements()) {
                // Entries are trimmed and empty ones dropped. So "a, ,b," yields ["a", "b"], and a
                // string of only commas or spaces yields an empty array.
                String value = st.nextToken().trim();
                if(value.length() > 0) {
                    list.add(value);
                }
            }
            String arr[] = new String[list.size()];
            for(int i = 0; i < arr.length; i++) {
                arr[i] = list.get(i);
            }
            return arr;
        }
    }

    private static Set<Locale> getLocalesSet(String csl) {
        Set<Locale> localesSet = new HashSet<>();
        // A null, empty or all-blank list gives an empty set.
        String[] list = getArray(csl);
        for(String value : list) {
            // Each entry is split on underscores. The first part is the language, an optional
            // second part the region, and any further parts are ignored. So "en_US" gives language
            // "en" with region "US", and "fr" gives the language only.
            StringTokenizer st = new StringTokenizer(value, "_");
            String language = st.nextToken().trim();
            Locale.Builder builder = new Locale.Builder();
            try {
                builder.setLanguage(language);
                if(st.hasMoreElements()) {
                    String region = st.nextToken().trim();
                    builder.setRegion(region);
                }
                Locale locale = builder.build();
                localesSet.add(locale);
            } catch (Exception e) {
                LOG.warn("Error building locale for value: " + value);
                LOG.warn(e, e);
            }
        }
        return localesSet;
    }

    private static String decrypt(String value, String field) {
        try {
            // On any failure a warning naming the field is logged and the input comes back
            // unchanged. So a value that was never encrypted passes through as is.
            return Cryptographer.decryptSystem(value);
        } catch(Exception ex) {
            LOG.warn("Error decrypt " + field, ex);
            return value;
        }
    }

    public static String getMockConnectorGUID() {
        return INSTANCE.mockConnectorGUID;
    }
    
    public static boolean isCDCConnectorByGuid(final String guid) {
        boolean isCDGGuid = false;
        // Null or empty input answers false without scanning. Otherwise the match against each
        // constant is exact and case-sensitive.
        if(guid != null && !guid.isEmpty()) {
            for(CDC_GUID id : CDC_GUID.values()) {
                if(id.getGuid().equals(guid)) {
                    isCDGGuid =true;
                    break;
                }
            }
        }
        return isCDGGuid;
    }

    public static boolean isDatagridAclFilterTmpTableEnabled() {
        // Checks INSTANCE first, so before initialization this answers false instead of throwing.
        return INSTANCE != null && INSTANCE.datagridAclFilterTmpTableEnabled;
    }

    public static String getZookeeperBasePath() {
        return INSTANCE.zookeeperBasePath;
    }

    public static String getZookeeperConnectString() {
        return INSTANCE.zookeeperConnectionString;
    }

    public static String getSystemConnectorList() {
        return INSTANCE.systemConnectorList;
    }
    public static boolean isSystemCanGeneratePluginId() {
        return INSTANCE.systemCanGeneratePluginId;
    }
    public static String getAgentGroupNameForDQ() {
        return INSTANCE.agentGroupNameDQ;
    }
    public static String getAgentGroupNameForCloudRuntime() {
        return INSTANCE.agentGroupNameCloud;
    }
    public static String getAgentGroupNameDataWizard() {
        return INSTANCE.agentGroupNameDW;
    }
    public static String getDiscoveryIQUrl() {
        return INSTANCE.discoveryIQUrl;
    }

    public static String getAgentGroupNameForDNB() {
        return INSTANCE.agentGroupNameDNB;
    }
    public static String getAppNameDataWizard() {
        return INSTANCE.appNameDW;
    }
    public static String getDefaultTimeZone() {
        return INSTANCE.defaultTimeZone;
    }

    public static String getDefaultCountry() {
        return INSTANCE.defaultCountry;
    }

    public static boolean killTaskflowOnAgentDisconnect() {
        return INSTANCE.killTaskflowOnAgentDisconnect;
    }

    public static long getSlowQueryTime() {
        return INSTANCE.slowQueryTime;
    }

    public static boolean isEnableTxLicenseChecks() {
        return INSTANCE.enableTxLicenseChecks;
    }

    public static boolean testRuntimeConnection() {
        return INSTANCE.testRuntimeConnection;
    }

    public static boolean ffSupportsMultiCharDelimiter() {
        return INSTANCE.ffSupportsMultiCharDelimiter;
    }

    public static String getMySupportSiteUrl() {
        return INSTANCE.mySupportSiteUrl;
    }

    public static boolean isDownloadPlatformAgent() {
        return INSTANCE.downloadPlatformAgent;
    }

    public static boolean isAuditLogDisabled() {
        return INSTANCE.auditLogDisabled;
    }

    public static Set<String> getAuditLogExcludedCategories() {
        return INSTANCE.auditLogExcludedCategories;
    }

    public static String getAuditLogCategoryOverwriteProperties() {
        return INSTANCE.auditLogCategoryOverwriteProperties;
    }

    public static Set<String> getPkgrEnabledOrgIds() {
        return INSTANCE.pkgrEnabledOrgIds;
    }

    public static boolean isSaasDisableUserRegistration() {
        return INSTANCE.saasDisableUserRegistration;
    }

    public static int getAgentTokenExpirationPeriod() {
        return INSTANCE.agentTokenExpirationPeriod;
    }

    public static boolean isLicenseExpirationSvcSkipPaidOrgs() {
        return INSTANCE.licenseExpirationSvcSkipPaidOrgs;
    }

    public static int getAgentcorePingCheckMultiplier() {
        return INSTANCE.agentcorePingCheckMultiplier;
    }

    public static String getSystemConnectorDownloadPlatform() {
        return INSTANCE.systemConnectorDownloadPlatform;
    }

    public static boolean enableDbAgentAuditLog() {
        return INSTANCE.enableDbAgentAuditLog;
    }

    public static String getAgentAuditFilterFile() {
        return INSTANCE.agentAuditFilterFile;
    }

    public static int getAgentExpirationGracePeriodDays() {
        return INSTANCE.agentExpirationGracePeriodDays;
    }

    public static boolean useDoubleQuoteForLookup() {
        return INSTANCE.useDoubleQuoteForLookup;
    }

    public static long getSaasChannelRetryBackoffTime() {
        return INSTANCE.saasChannelRetryBackoffTime;
    }

    public static int getSaasChannelRetryCount() {
        return INSTANCE.saasChannelRetryCount;
    }

    public static long getSaasTaskHttpClientTimeout() {
        return INSTANCE.saasTaskHttpClientTimeout;
    }

    public static long getSaasNoChannelRetryBackoffTime() {
        return INSTANCE.saasNoChannelRetryBackoffTime;
    }

    public static int getSaasNoChannelRetryCount() {
        return INSTANCE.saasNoChannelRetryCount;
    }

    public static int getExternalidJobcountQueryBatchsize() {
        return INSTANCE.externalidJobcountQueryBatchsize;
    }

    public static String getAgentChannelProtocol() {
        return INSTANCE.agentChannelProtocol;
    }

    public static boolean isInitialized() {
        // True once an instance is stored. Callers can test this before using the other getters,
        // which throw while INSTANCE is null.
        return (INSTANCE != null);
    }

    public static String getDisableLocalFuturaFont() {
        return INSTANCE.disableLocalFuturaFont;
    }

    public static boolean isEnableMySQLConnector() {
        return INSTANCE.enableMySQLConnector;
    }

    public static boolean isEnableTimezoneFeature() {
        return INSTANCE.enableTimezoneFeature;
    }

    public static int getRestTemplateMaxConnSize () { return INSTANCE.restTemplateMaxConnSize; }

    public static int getRestTemplateMaxConnPerRouteSize () { return INSTANCE.restTemplateMaxConnPerRouteSize; }

    public static int getRestTemplateHttpSocketTimeoutInMillisec(){ return INSTANCE.restTemplateHttpSocketTimeoutInMilliSec; }

    public static int getRestTemplateHttpConnTimeoutInMillisec (){ return INSTANCE.restTemplateHttpConnectTimeoutInMilliSec; }

    public static int getRestTemplateHttpReqConnTimeoutInMillisec (){ return INSTANCE.restTemplateHttpRequestConnectTimeoutInMilliSec; }

    public static int getKmsHttpMaxConnSize () { return INSTANCE.kmsHttpMaxConnSize; }

    public static int getKmsHttpMaxConnPerRouteSize () { return INSTANCE.kmsHttpMaxConnPerRouteSize; }

    public static int getKmsHttpSocketTimeoutInMillisec (){ return INSTANCE.kmsHttpSocketTimeoutInMilliSec; }

    public static int getKmsHttpConnTimeoutInMillisec (){ return INSTANCE.kmsHttpConnectTimeoutInMilliSec; }

    public static int getKmsHttpReqConnTimeoutInMillisec (){ return INSTANCE.kmsHttpRequestConnectTimeoutInMilliSec; }

    public static int getChannelToIdsHttpMaxConnSize () { return INSTANCE.channelToIdsHttpMaxConnSize; }

    public static int getChannelToIdsHttpMaxConnPerRouteSize () { return INSTANCE.channelToIdsHttpMaxConnPerRouteSize; }

    public static int getChannelToIdsHttpSocketTimeoutInMillisec (){ return INSTANCE.channelToIdsHttpSocketTimeoutInMilliSec; }

    public static int getChannelToIdsHttpConnectionTimeoutInMillisec (){ return INSTANCE.channelToIdsHttpConnectionTimeoutInMilliSec; }

    public static long getChannelToIdsHttpConnectionManagerTimeoutInMillisec (){ return INSTANCE.channelToIdsHttpConnectionManagerTimeoutInMilliSec; }

    public static int getChannelToSaasHttpMaxConnSize () { return INSTANCE.channelToSaasHttpMaxConnSize; }

    public static int getChannelToSaasHttpMaxConnPerRouteSize () { return INSTANCE.channelToSaasHttpMaxConnPerRouteSize; }

    public static int getChannelToSaasHttpSocketTimeoutInMillisec (){ return INSTANCE.channelToSaasHttpSocketTimeoutInMilliSec; }

    public static int getChannelToSaasHttpConnectionTimeoutInMillisec (){ return INSTANCE.channelToSaasHttpConnectionTimeoutInMilliSec; }

    public static long getChannelToSaasHttpConnectionManagerTimeoutInMillisec (){ return INSTANCE.channelToSaasHttpConnectionManagerTimeoutInMilliSec; }

    public static int getMaxOpenTunnels() {
        return INSTANCE.maxOpenTunnels;
    }

    public static int getThreadPoolThrottleLimit() {
        return INSTANCE.threadPoolThrottleLimit;
    }

    public static int getJobPoolThrottleLimit() {
        return INSTANCE.jobPoolThrottleLimit;
    }

    public static int getJobPoolThrottleTimeoutMs() {
        return INSTANCE.jobPoolThrottleTimeoutMs;
    }

    public static boolean isThrottleParallelMapgenForSameTask() {
        return INSTANCE.throttleParallelMapgenForSameTask;
    }

    public static int[] getChannelPortRange() {
        // Returns the stored array itself. A caller that writes into it changes the range seen by
        // every later caller.
        return INSTANCE.channelPortRange;
    }

    public static boolean isResiliencyEnabled() {
        return INSTANCE.resiliencyEnabled;
    }

    public static boolean isSchedulerResiliencyEnabled() {
        return INSTANCE.schedulerResiliencyEnabled;
    }

    public static boolean isSchedulerResiliencyForScheduleEnabled() {
        return INSTANCE.schedulerResiliencyForScheduleEnabled;
    }

    public static boolean isSchedulerResiliencyForJobEnabled() {
        return INSTANCE.schedulerResiliencyForJobEnabled;
    }

    public static boolean isSchedulerResiliencyForBlackoutEnabled() {
        return INSTANCE.schedulerResiliencyForBlackoutEnabled;
    }

    public static boolean isLicenseResiliencyEnabled() {
        return INSTANCE.licenseResiliencyEnabled;
    }

    public static boolean isFrsGuidCacheEnabled() {
        return INSTANCE.frsGuidCacheEnabled;
    }

    public static int getFrsGuidCacheMaxSize() {
        return INSTANCE.frsGuidCacheMaxSize;
    }

    public static int getFrsGuidCacheExpireAfterAccessMins() {
        return INSTANCE.frsGuidCacheExpireAfterAccessMins;
    }

    public static int getFrsGuidCacheExpireAfterWriteMins() {
        return INSTANCE.frsGuidCacheExpireAfterWriteMins;
    }

    public static boolean isMTTAsyncAutoDeployEnabled() {
        return INSTANCE.enableAsyncMTTAutodeploy;
    }

    public static int getSyncMTTAutoDeployFallbackBatchSize() {
        return INSTANCE.syncMTTAutoDeployFallbackBatchSize;
    }

    
    public static boolean isUseOldTemplateCompatibilityCheck() {
        return INSTANCE.isUseOldTemplateCompatibilityCheck;
    }
    
    public static int getSchedulerHttpConnectionPoolSize() {
        return INSTANCE.schedulerHttpConnectionPoolSize;
    }

    /**
     * The key must match a case exactly, including letter case. An unknown key throws
     * RuntimeException, and a null key throws NullPointerException from the string switch. A new
     * key needs both a field and a case here.
     */
    public static int getRetryMaxAttempts(String key) {
        switch (key) {
            case "default.retry.maxAttempts":
                return INSTANCE.defaultRetryMaxAttempts;
            case "scheduler.retry.maxAttempts":
                return INSTANCE.schedulerRetryMaxAttempts;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
        }
    }

    public static boolean enableREHForMTT() {
        return INSTANCE.enableREHForMTT;
    }

    public static boolean disableCachedLookupOptimization() {
        return INSTANCE.disableCacheLookupOptimization;
    }

    public static boolean disableMultiTaregtOptimization() {
        return INSTANCE.disableMultiTargetOptimization;
    }

    public static boolean disableUpdateDeployedVersionOnImport() {
        return INSTANCE.disableUpdateDeployedVersionOnImport;
    }

    public static boolean isCCIParserTargetFieldEditSupported() {
        return INSTANCE.supportCCIParserTargetFieldEdit;
    }

    public static boolean isAllowCCIMetadataEdit() {
        return INSTANCE.allowCCIMetadataEdit;
    }

    public static boolean isAllowCDIEMetadataEdit() { return INSTANCE.allowCDIEMetadataEdit; }

    public static long getRetryBackoffTimeInMilliseconds(String key) {
        // Same key rules as getRetryMaxAttempts: exact match, RuntimeException for an unknown key,
        // NullPointerException for null.
        switch (key) {
            case "default.retry.backoffMilliseconds":
                return INSTANCE.defaultRetryBackoffTimeInMilliseconds;
            case "scheduler.retry.backoffMilliseconds":
                return INSTANCE.schedulerRetryBackoffTimeInMilliseconds;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
        }
    }

    public static boolean getHystrixCmdExecutionTimeoutEnabled(String key) {
        // Same key rules as getRetryMaxAttempts: exact match, RuntimeException for an unknown key,
        // NullPointerException for null.
        switch (key) {
            case "frs.hystrix.command.frsdefault.execution.timeout.enabled":
                return INSTANCE.frsHystrixCmdDefaultExecutionTimeoutEnabled;
            case "frs.hystrix.command.frswrite.execution.timeout.enabled":
                return INSTANCE.frsHystrixCmdWriteExecutionTimeoutEnabled;
            case "hystrix.command.SaasToSchedulerCommandKey.execution.timeout.enabled":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled;
            case "hystrix.command.SaasToLicenseCommandKey.execution.timeout.enabled":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled;

            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
        }
    }

    public static long getHystrixCmdExecutionIsolationThreadTimeoutInMilliseconds(String key) {
        // Same key rules as getRetryMaxAttempts: exact match, RuntimeException for an unknown key,
        // NullPointerException for null.
        switch (key) {
            case "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds":
                return INSTANCE.frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds;
            case "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds":
                return INSTANCE.frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds;
            case "hystrix.command.SaasToSchedulerCommandKey.execution.isolation.thread.timeoutInMilliseconds":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds;
            case "hystrix.command.SaasToLicenseCommandKey.execution.isolation.thread.timeoutInMilliseconds":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
        }
    }

    public static boolean getHystrixCmdCircuitBreakerEnabled(String key) {
        // Same key rules as getRetryMaxAttempts: exact match, RuntimeException for an unknown key,
        // NullPointerException for null.
        switch (key) {
            case "frs.hystrix.command.frsdefault.circuitBreaker.enabled":
                return INSTANCE.frsHystrixCmdDefaultCircuitBreakerEnabled;
            case "frs.hystrix.command.frswrite.circuitBreaker.enabled":
                return INSTANCE.frsHystrixCmdWriteCircuitBreakerEnabled;
            case "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.enabled":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled;
            case "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.enabled":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
        }
    }
    


    /**
     * Retrieves a property value based on the specified property key.
     *
     * @param propName The name of the property to retrieve.
     * @return The value of the property.
     * @throws RuntimeException if the property name is not configured.
     */
    public static int getHystrixCmdCircuitBreakerRequestVolumeThreshold(String propName) {
        // A null name throws NullPointerException from the String switch before the default branch
        // is reached. Names are matched exactly and case-sensitively, so a key differing only in
        // case ends up in the RuntimeException below.
        switch (propName) {
            case "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold":
                return INSTANCE.frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold;
            case "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold":
                return INSTANCE.frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold;
            case "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.requestVolumeThreshold":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold;
            case "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.requestVolumeThreshold":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static long getHystrixCmdCircuitBreakerSleepWindowInMilliseconds(String propName) {
        switch (propName) {
            case "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds":
                return INSTANCE.frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds;
            case "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds":
                return INSTANCE.frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds;
            case "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.sleepWindowInMilliseconds":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds;
            case "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.sleepWindowInMilliseconds":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getHystrixCmdCircuitBreakerErrorThresholdPercentage(String propName) {
        switch (propName) {
            case "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage":
                return INSTANCE.frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage;
            case "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage":
                return INSTANCE.frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage;
            case "hystrix.command.SaasToSchedulerCommandKey.circuitBreaker.errorThresholdPercentage":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage;
            case "hystrix.command.SaasToLicenseCommandKey.circuitBreaker.errorThresholdPercentage":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    /**
     * Each getter in this family has its own key table. Supporting a new command or thread-pool
     * key means adding a case to every switch that should recognise it; otherwise that getter
     * throws for the key.
     */
    public static boolean getHystrixCmdRequestContextRequestCacheEnabled(String propName) {
        switch (propName) {
            case "frs.hystrix.command.frsdefault.requestCache.enabled":
                return INSTANCE.frsHystrixDefaultRequestContextRequestCacheEnabled;
            case "frs.hystrix.command.frswrite.requestCache.enabled":
                return INSTANCE.frsHystrixWriteRequestContextRequestCacheEnabled;
            case "hystrix.command.SaasToSchedulerCommandKey.requestCache.enabled":
                return INSTANCE.hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled;
            case "hystrix.command.SaasToLicenseCommandKey.requestCache.enabled":
                return INSTANCE.hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getHystrixCmdThreadPoolCoreSize(String propName) {
        switch (propName) {
            case "frs.hystrix.threadpool.frsdefault.coreSize":
                return INSTANCE.frsHystrixCmdDefaultThreadPoolCoreSize;
            case "frs.hystrix.threadpool.frswrite.coreSize":
                return INSTANCE.frsHystrixCmdWriteThreadPoolCoreSize;
            case "hystrix.threadpool.SaasToSchedulerThreadPoolKey.coreSize":
                return INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize;
            case "hystrix.threadpool.SaasToLicenseThreadPoolKey.coreSize":
                return INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getHystrixCmdThreadPoolMaxSize(String propName) {
        switch (propName) {
            case "frs.hystrix.threadpool.frsdefault.maximumSize":
                return INSTANCE.frsHystrixCmdDefaultThreadpoolMaximumSize;
            case "frs.hystrix.threadpool.frswrite.maximumSize":
                return INSTANCE.frsHystrixCmdWriteThreadpoolMaximumSize;
            case "hystrix.threadpool.SaasToSchedulerThreadPoolKey.maximumSiz":
                return INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize;
            case "hystrix.threadpool.SaasToLicenseThreadPoolKey.maximumSize":
                return INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getHystrixCmdThreadPoolMaxQueueSize(String propName) {
        switch (propName) {
            case "frs.hystrix.threadpool.frsdefault.maxQueueSize":
                return INSTANCE.frsHystrixCmdDefaultThreadpoolMaxQueueSize;
            case "frs.hystrix.threadpool.frswrite.maxQueueSize":
                return INSTANCE.frsHystrixCmdWriteThreadpoolMaxQueueSize;
            case "hystrix.threadpool.SaasToSchedulerThreadPoolKey.maxQueueSize":
                return INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize;
            case "hystrix.threadpool.SaasToLicenseThreadPoolKey.maxQueueSize":
                return INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getHystrixCmdThreadPoolQueueSizeRejectionThreshold(String propName) {
        switch (propName) {
            case "frs.hystrix.threadpool.frsdefault.queueSizeRejectionThreshold":
                return INSTANCE.frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold;
            case "frs.hystrix.threadpool.frswrite.queueSizeRejectionThreshold":
                return INSTANCE.frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold;
            case "hystrix.threadpool.SaasToSchedulerThreadPoolKey.queueSizeRejectionThreshold":
                return INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold;
            case "hystrix.threadpool.SaasToLicenseThreadPoolKey.queueSizeRejectionThreshold":
                return INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static boolean getHystrixCmdThreadPoolAllowMaximumSizeToDivergeFromCoreSize(String propName) {
        switch (propName) {
            case "frs.hystrix.threadpool.frsdefault.allowMaximumSizeToDivergeFromCoreSize":
                return INSTANCE.frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize;
            case "frs.hystrix.threadpool.frswrite.allowMaximumSizeToDivergeFromCoreSize":
                return INSTANCE.frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize;
            case "hystrix.threadpool.SaasToSchedulerThreadPoolKey.allowMaximumSizeToDivergeFromCoreSize":
                return INSTANCE.hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize;
            case "hystrix.threadpool.SaasToLicenseThreadPoolKey.allowMaximumSizeToDivergeFromCoreSize":
                return INSTANCE.hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize;
            default:
                throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", propName));
        }
    }

    public static int getFrsRestTemplateDefaultSocketReadTimeoutInMilliseconds() {
        return INSTANCE.frsRestTemplateDefaultSocketReadTimeoutInMilliseconds;
    }

    public static int getFrsRestTemplateDefaultConnectionTimeoutInMilliseconds() {
        return INSTANCE.frsRestTemplateDefaultConnectionTimeoutInMilliseconds;
    }

    public static int getFrsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds() {
        return INSTANCE.frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds;
    }

    public static int getOrgMigrationBundleBatchSize() {
        return INSTANCE.orgMigrationBundleBatchSize;
    }

    public static int getOrgMigrationBundleNumberOfRetries() {
        return INSTANCE.orgMigrationBundleNumberOfRetries;
    }

    public static int getFrsTouchArtifactsMaxConcurrency() {
        return INSTANCE.frsTouchArtifactsMaxConcurrency;
    }

    public static int getFrsTouchArtifactsMaxBatchSize() {
        return INSTANCE.frsTouchArtifactsMaxBatchSize;
    }

    public static long getGracefulShutdownWaitTime() {
        return INSTANCE.gracefulShutdownWaitTime;
    }

    public static boolean getGracefulShutdownCleanupMonitor() {
        return INSTANCE.gracefulShutdownCleanupMonitor;
    }

    public static int getGracefulShutdownMonitorCleanupPagesize() {
        return INSTANCE.gracefulShutdownMonitorCleanupPagesize;
    }

    public static boolean getSaasJobRecoveryEnable() {
        return INSTANCE.saasJobRecoveryEnable;
    }

    public static int getZkSessionTimeoutMillis() {
        return INSTANCE.zkSessionTimeoutMillis;
    }

    public static int getSaasZkMaxReconnect() {
        return INSTANCE.saasZkMaxReconnect;
    }

    public static int getSaasZkWaitBetweenReconnectMillis() {
        return INSTANCE.saasZkWaitBetweenReconnectMillis;
    }

    public static String getSaasZkMasterElectionRoot() {
        return INSTANCE.saasZkMasterElectionRoot;
    }

    public static boolean getSaasJobSubmitRecoveryEnable() {
        return INSTANCE.saasJobSubmitRecoveryEnable;
    }

    public static int getSaasJobSubmitRecoveryLatestEntryThresholdMins() {
        return INSTANCE.saasJobSubmitRecoveryLatestEntryThresholdMins;
    }

    public static int getSaasJobSubmitRecoveryEarliestEntryThresholdMins() {
        return INSTANCE.saasJobSubmitRecoveryEarliestEntryThresholdMins;
    }

    public static int getSaasJobSubmitRecoveryLoopWaitMillis() {
        return INSTANCE.saasJobSubmitRecoveryLoopWaitMillis;
    }

    public static int getSaasJobSubmitRecoveryThreadPoolSize() {
        return INSTANCE.saasJobSubmitRecoveryThreadPoolSize;
    }



    public static boolean getSaasJobDispatchRecoveryEnable() {
        return INSTANCE.saasJobDispatchRecoveryEnable;
    }

    public static int getSaasJobDispatchRecoveryLatestEntryThresholdMins() {
        return INSTANCE.saasJobDispatchRecoveryLatestEntryThresholdMins;
    }

    public static int getSaasJobDispatchRecoveryEarliestEntryThresholdMins() {
        return INSTANCE.saasJobDispatchRecoveryEarliestEntryThresholdMins;
    }

    public static int getSaasJobDispatchRecoveryLoopWaitMillis() {
        return INSTANCE.saasJobDispatchRecoveryLoopWaitMillis;
    }

    public static int getSaasJobDispatchRecoveryThreadPoolSize() {
        return INSTANCE.saasJobDispatchRecoveryThreadPoolSize;
    }




    public static boolean isDisableConnectionState() {
        return INSTANCE.httpDisableConnState;
    }

    public static int getHttpKeepAliveTimeout() {
        return INSTANCE.httpKeepAliveTimeout;
    }

    public static boolean isMtaskDeploymentQueueDisabled() {
        return INSTANCE.mtaskDeploymentQueueDisabled;
    }

    public static int getMtaskDeploymentQueuePollingInterval() {
        return INSTANCE.mtaskDeploymentQueuePollingInterval;
    }

    public static int getMtaskDeploymentQueueCapacity() {
        return INSTANCE.mtaskDeploymentQueueCapacity;
    }

    public static int getMtaskDeploymentWorkerPoolSize() {
        return INSTANCE.mtaskDeploymentWorkerPoolSize;
    }

    public static int getMtaskDeploymentProcessingBatchSize() {
        return INSTANCE.mtaskDeploymentProcessingBatchSize;
    }

    public static int getMtaskDeploymentStaleCheckInterval() {
        return INSTANCE.mtaskDeploymentStaleCheckInterval;
    }

    public static int getMtaskDeploymentRetryAttemptInterval() {
        return INSTANCE.mtaskDeploymentRetryAttemptInterval;
    }

    public static int getMtaskDeploymentQueuePollingInitInterval() {
        return INSTANCE.mtaskDeploymentQueuePollingInitInterval;
    }

    public static String getCdiAgentVersion() {
        return INSTANCE.cdiAgentVersion;
    }

    public static String getCciAgentVersion() {
        return INSTANCE.cciAgentVersion;
    }

    public static String getCurrentReleaseLabel() {
        return INSTANCE.currentReleaseLabel;
    }

    // helper method to create a Properties object holding the properties under the given prefix, with the prefix stripped
    private static Properties createDomainProperties(String domainPrefix, Properties globalProperties, String catalinaBase) {
        Properties domainProperties = new Properties();
        // For example, prefix "frs" (3 chars) gives 4, so "frs.timeout" becomes "timeout".
        final int prefixLength = domainPrefix.length() + 1; // the +1 is for the '.' after the prefix
        globalProperties.forEach((k, v) -> {
            String prop = k.toString();
            // The length check skips a key that is exactly the prefix plus the dot, which would
            // otherwise yield an empty property name.
            if (prop.startsWith(domainPrefix + ".") && prop.length() > prefixLength) {
                // Values are cast to String, so a non-String value throws ClassCastException. Only
                // values beginning with ${catalina.base} go through replaceParameters; all others
                // are stored unchanged.
                String propName = prop.substring(prefixLength, prop.length());
                // replace ${catalina.base} for certain properties
                if (((String) v).startsWith("${catalina.base}"))
                    v = replaceParameters((String) v, catalinaBase);

                // Stripping the same prefix from distinct keys always gives distinct names, so no
                // entry overwrites another.
                domainProperties.put(propName, v);
            }
        });

        return domainProperties;
    }

    // same as createDomainProperties, but keeps the full property names
    private static Properties createDomainPropertiesWithFullPath(String domainPrefix, Properties globalProperties, String catalinaBase) {
        Properties domainProperties = new Properties();
        final int prefixLength = domainPrefix.length() + 1;
        globalProperties.forEach((k, v) -> {
            String prop = k.toString();
            if (prop.startsWith(domainPrefix + ".") && prop.length() > prefixLength) {
                // Same filter and ${catalina.base} handling as createDomainProperties, but the key
                // keeps its prefix: "frs.timeout" stays "frs.timeout".
                String propName = prop;
                // replace ${catalina.base} for certain properties
                if (((String) v).startsWith("${catalina.base}"))
                    v = replaceParameters((String) v, catalinaBase);

                domainProperties.put(propName, v);
            }
        });

        return domainProperties;
    }

    // helper method to create formatted string in property file format for the given properties
    private static String getDomainPropertiesAsFormattedString(Properties domainProperties) {
        StringBuilder formattedString = new StringBuilder();
        // Entries come out in hash-table order, not file order, each as key=value followed by a
        // newline. Keys and values are written without escaping. An empty Properties gives an
        // empty string.
        domainProperties.forEach((k, v) -> formattedString.append(String.format("%s=%s", k, v)).append("\n"));
        return formattedString.toString();

    }

    public static Properties getPropertiesByPrefix(String prefix) {
        try {
            return INSTANCE.reloadingProperties.getProperties(prefix);
        }
        catch (Exception ex) {
            LOG.warn("Error loading saas.properties with prefix=" + prefix, ex);
            return new Properties();
        }
    }






    public static String getMarketplaceConnectorUrl() {
        return INSTANCE.mpConnectorUrl;
    }



    public static String getAddOnConnectorPageVersion() {
        return INSTANCE.addOnConnectorPageVersion;
    }

    public static boolean canAppendLogFileDirMCTDtmCommandLine() {
        return INSTANCE.appendLogFileDirMCTDtmCommandLine;
    }

    public static String getMarketplaceBaseUrl() {
        return INSTANCE.mpBaseUrl;
    }

    public static int getNfsClientExecutionTimeoutInMilliseconds() {
        return INSTANCE.nfsClientExecutionTimeoutInMilliseconds;
    }

    public static int getNfsClientCircuitBreakerSleepWindowInMilliseconds() {
        return INSTANCE.nfsClientCircuitBreakerSleepWindowInMilliseconds;
    }

    public static int getNfsClientCircuitBreakerRequestVolumeThreshold() {
        return INSTANCE.nfsClientCircuitBreakerRequestVolumeThreshold;
    }

    public static int getNfsClientCorePoolSize() {
        return INSTANCE.nfsClientCorePoolSize;
    }

    public static int getNfsClientMaximumPoolSize() {
        return INSTANCE.nfsClientMaximumPoolSize;
    }

    public static int getNfsClientMaxQueueSize() {
        return INSTANCE.nfsClientMaxQueueSize;
    }




    /**
     * Returns the instance's set itself rather than a new one.
     */
    public static Set<String> getCredsStoreUnsupportedAgentTypes() {
        return INSTANCE.credsStoreUnsupportedAgentTypes;
    }

    public static boolean isEnableMCTRunInParallelFeature() {
        return INSTANCE.enableMCTRunInParallelFeature;
    }

    public static boolean isEnableHyphenSupportInColumnName() {
        return INSTANCE.enableHyphenSupportInColumnName;
    }

    public static boolean isEnableGroupNameOrderingForMultigroup() {
        return INSTANCE.enableGroupNameOrderingForMultigroup;
    }

    public static int getTemplateBuilderThreadPoolMaxSize() {
        return INSTANCE.templatebuilder_executor_threadpool_maxsize;
    }



    public static boolean skipCleanupLogentryKafkaMessage() {
        return INSTANCE.skipCleanupLogentryKafkaMessage;
    }

    public static boolean disableCleanupLogentryKafkaRegisterConsumer() {
        return INSTANCE.disableCleanupLogentryKafkaRegisterConsumer;
    }



    public static boolean isEnableCleanupOnAgentGroupDelete() {
        return INSTANCE.enableCleanupOnAgentGroupDelete;
    }

    public static boolean isRuntimeEnabled() {
        return INSTANCE.enableRuntimeService;
    }

    public static String getRuntimeInternalPodurl() {
        return INSTANCE.runtimeInternalPodurl;
    }



    public static boolean isEnableSaasLogInfoMapgenChanges() {
        return INSTANCE.enableSaasLogInfoMapgenChanges;
    }

    public static boolean isEnableSaasSchemaRefresh() {
        return INSTANCE.enableSaasSchemaRefresh;
    }

    public static int getCCIHttpClientMaxRetryAttempts() {
        return INSTANCE.cciHttpRetryAttempts;
    }

    public static int getCCIHttpClientBackOffPeriod() {
        return INSTANCE.cciHttpBackOffPeriod;
    }


    private Set<String> getServerlessSCUOptions(String serverlessSCUOptionsString,
                                                    Set<String> serverlessSCUOptionsSet) {
        // String.split keeps inner empty pieces, drops trailing ones and does no trimming, so
        // "a,,b " adds "a", "" and "b ". An empty input string adds one empty string, and a null
        // input throws NullPointerException.
        String[] split = serverlessSCUOptionsString.split(",");
        for (int i = 0; i < split.length; i++) {
            String value = split[i];
            // Entries go into the caller's set, which is also the return value. Duplicates
            // collapse and anything already in the set stays.
            serverlessSCUOptionsSet.add(value);
        }
        return serverlessSCUOptionsSet;
    }








    public static int getAgentMetricsRetentionPeriod() {
        return INSTANCE.agentMetricsRetentionPeriod;
    }

    public static boolean isUseAgentAuthProxy() {
        return INSTANCE.useAgentAuthProxy;
    }

    public static int getOAuthProxyClientTimeOut() {
        return INSTANCE.oauthProxyClientTimeOut;
    }

    public static boolean useLicenseSelectionsForAgent() {
        return INSTANCE.useLicenseSelectionsForAgent;
    }

    /**
     * Returns the minutes-based field without conversion, so the caller must treat the result as
     * minutes.
     */
    public static long getSelectionCacheDuration() {
        return INSTANCE.selectionCacheDurationMinutes;
    }

    public static boolean isSelectionShowProductsByDistinguishingDependencies() {
        return INSTANCE.selectionShowProductsByDistinguishingDependencies;
    }

    public static int getSaasOrgIdBatchSize() {
        return INSTANCE.saasOrgIdBatchSize;
    }

    public static int getMaxTaskXMLSearchAttempts() {
        return INSTANCE.maxTaskXMLSearchAttempts;
    }

	private String[] getHostPortArray(String nodesStr, String defaultPort, String defaultProtocol) {
		// Eg: If defaultProtocol=https, defaultPort=443 then the result it will
		// looks like: {"https://hostname1:443", "https://hostname2:443"});
		String[] nodes = getArray(nodesStr);
		List<String> hostPorts = new ArrayList<String>();
		for (String node : nodes) {
			hostPorts.add(defaultProtocol + "://" + node + (!node.contains(":") ? ":" + defaultPort : ""));
		}
		return hostPorts.toArray(new String[0]);
	}

    public static String getSaasServiceUser() {
        return INSTANCE.saasServiceUser;
    }

    public static String getSaasServicePassword() {
        return INSTANCE.saasServicePassword;
    }

    /**
     * These array getters return the stored array itself, not a copy. If a caller writes into an
     * element, every later caller sees that change.
     */
    public static String[] getSaasNodesArr() {
        return INSTANCE.saasNodesArr;
    }

    public static String[] getChannelNodesArr() {
        return INSTANCE.channelNodesArr;
    }

    public static String[] getSchedulerNodesArr() {
        return INSTANCE.schedulerNodesArr;
    }

    public static String[] getAcNodesArr() {
        return INSTANCE.acNodesArr;
    }

    public static String[] getMaNodesArr() {
        return INSTANCE.maNodesArr;
    }

    public static String[] getMacNodesArr() {
        return INSTANCE.macNodesArr;
    }

    public static String[] getPkgrNodesArr() {
        return INSTANCE.pkgrNodesArr;
    }

    public static String getTaskschedulerNode() {
        return INSTANCE.taskschedulerNode;
    }

    public static String getSaasNodes() {
        return INSTANCE.saasNodes;
    }

    public static String getChannelNodes() {
        return INSTANCE.channelNodes;
    }

    public static String getSchedulerNodes() {
        return INSTANCE.schedulerNodes;
    }

    public static String getAcNodes() {
        return INSTANCE.acNodes;
    }

    public static String getMaNodes() {
        return INSTANCE.maNodes;
    }

    public static String getMacNodes() {
        return INSTANCE.macNodes;
    }

    public static String getPkgrNodes() {
        return INSTANCE.pkgrNodes;
    }

    public static String getAcUrl() {
        return INSTANCE.acUrl;
    }

    public static String getDaUrl() {
        return INSTANCE.daUrl;
    }

    public static String getOmUrl() {
        return INSTANCE.omUrl;
    }

    public static String getSdEmbeddedUrl() {
        return INSTANCE.sdEmbeddedUrl;
    }

    public static String getSdAppName() {
        return INSTANCE.sdAppName;
    }

    public static String getSdDateFormat() {
        return INSTANCE.sdDateFormat;
    }

    public static String getWelcomeMailFrom() {
        return INSTANCE.welcomeMailFrom;
    }

    public static boolean getSendLeadToSFDC() {
        return INSTANCE.sendLeadToSFDC;
    }

    public static String getInstallAnywherePath() {
        return INSTANCE.installAnywherePath;
    }

    public static String getAtlanticDir() { return INSTANCE.atlanticDir; }

    public static String getAgentPackagesDir() {return  INSTANCE.agentPackagesDir; }

    public static String getDataFilesDir() {
        return INSTANCE.dataFilesDir;
    }

    public static String getRepoCallbackDbUrl() {
        return INSTANCE.repoCallbackDbUrl;
    }

    public static String getRepoCallbackDbUsername() {
        return INSTANCE.repoCallbackDbUsername;
    }

    public static String getRepoCallbackDbPassword() {
        return INSTANCE.repoCallbackDbPassword;
    }

    public static String getRepoSchedulerDbUrl() {
        return INSTANCE.repoSchedulerDbUrl;
    }

    /**
     * Reads repoSchedulerDbUsername. The getter shortens "Scheduler" to "Sch", and the password
     * getter below does the same.
     */
    public static String getRepoSchDbUsername() {
        return INSTANCE.repoSchedulerDbUsername;
    }

    public static String getRepoSchDbPassword() {
        return INSTANCE.repoSchedulerDbPassword;
    }

    public static String getRepoAdDbUrl() {
        return INSTANCE.repoAdDbUrl;
    }

    public static String getRepoAdDbUsername() {
        return INSTANCE.repoAdDbUsername;
    }

    public static String getRepoAdDbPassword() {
        return INSTANCE.repoAdDbPassword;
    }

    public static String getRepoMaDbUrl() {
        return INSTANCE.repoMaDbUrl;
    }

    public static String getRepoMaDbUsername() {
        return INSTANCE.repoMaDbUsername;
    }

    public static String getRepoMaDbPassword() {
        return INSTANCE.repoMaDbPassword;
    }

    public static int getC3p0MaxPoolSizeCallback() {
        return INSTANCE.c3p0MaxPoolSizeCallback;
    }

    public static int getC3p0MaxPoolSizeAd() {
        return INSTANCE.c3p0MaxPoolSizeAd;
    }

    public static int getC3p0MaxPoolSizeSch() {
        return INSTANCE.c3p0MaxPoolSizeSch;
    }

    public static int getC3p0MaxPoolSizeMa() {
        return INSTANCE.c3p0MaxPoolSizeMa;
    }

    public static int getC3p0MaxPoolSizeAcAd() {
        return INSTANCE.c3p0MaxPoolSizeAcAd;
    }

    public static int getC3p0MaxPoolSizeAdIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAdIdGen;
    }

    public static int getC3p0MaxPoolSizeSchIdGen() {
        return INSTANCE.c3p0MaxPoolSizeSchIdGen;
    }

    public static int getC3p0MaxPoolSizeAcAdIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAcAdIdGen;
    }

    public static boolean getAllowResendAuthenticationEmail() {
		return INSTANCE.allowResendAuthenticationEmail;
	}

	public static String getJavaKeyStoreDir() {
		return INSTANCE.javaKeyStoreDir;
	}

	public static String getJavaKeyStoreFileName() {
		return INSTANCE.javaKeyStoreFileName;
	}

	public static String getJavaKeyStorePassword() {
		return INSTANCE.javaKeyStorePassword;
	}

	public static String getMarketPlaceViewBundleUrl() {
		return INSTANCE.marketPlaceViewBundleUrl;
	}

	public static String getMarketPlaceViewBundleUrlForReviewer() {
		return INSTANCE.marketPlaceViewBundleUrlForReviewer;
	}

	public static String getMarketPlaceViewBundleUrlForPublisher() {
		return INSTANCE.marketPlaceViewBundleUrlForPublisher;
	}

	public static String getMockConnectorStorageBucket() {
		return INSTANCE.mockConnectorStorageBucket;
	}

	public static String getMockConnectorAccessKeyID() {
		return INSTANCE.mockConnectorAccessKeyID;
	}

	public static String getMockConnectorSecretKeyID() {
		return INSTANCE.mockConnectorSecretKeyID;
	}

	public static String getMockConnectorRegionName() {
		return INSTANCE.mockConnectorRegionName;
	}

	public static String getDefaultEditionRegCode() {
		return INSTANCE.defaultEditionRegistrationCode;
	}
	public static String getDefaultEditionRegCodeJa() {
		return INSTANCE.defaultEditionRegistrationCodeJa;
	}

	public static boolean isCallbackQueueDisabled() {
		return INSTANCE.callbackQueueDisabled;
	}

	public static int getCallbackQueueCapacity() {
		return INSTANCE.callbackQueueCapacity;
	}

	public static int getCallbackPollingInterval() {
		return INSTANCE.callbackPollingInterval;
	}

	public static int getCallbackPoolSize() {
		return INSTANCE.callbackPoolSize;
	}

	public static int getCallbackProcessingBatchSize() {
		return INSTANCE.callbackProcessingBatchSize;
	}

	public static int getCallbackHttpSocketTimeoutInSeconds() {
		return INSTANCE.callbackHttpSocketTimeoutInSeconds;
	}

	public static int getCallbackHttpConnectionTimeoutInSeconds() {
		return INSTANCE.callbackHttpConnectionTimeoutInSeconds;
	}

	public static String getCallbackBlacklist() {
		return INSTANCE.callbackBlacklist;
	}

	public static String getBundleReplicationDumpFolder() {
		return INSTANCE.bundleReplicationDumpFolder;
	}

	public static String getDefaultAtlasTrialProjectId() {
		return INSTANCE.defaultAtlasTrialProjectId;
	}

	public static String getSystemMaintenanceUrlSubstring() {
		return INSTANCE.systemMaintenanceUrlSubstring;
	}

	public static String getSystemMaintenanceInfo() {
		return INSTANCE.systemMaintenanceInfo;
	}

	public static int getCallbackStaleIntervalCheckInSeconds(){
		return INSTANCE.callbackStaleIntervalCheckInSeconds;
	}

	public static int getCallbackRetryAttemptIntervalInSeconds(){
		return INSTANCE.callbackRetryAttemptIntervalInSeconds;
	}

	public static String[] getObjMigTgtEnvUrls() {
		// Returns the instance's own array, so a change made by one caller is seen by every other
		// caller.
		return INSTANCE.objMigTgtEnvUrls;
	}

	public static boolean getCallbackFeatureFlag() {
		return INSTANCE.callbackFeatureFlag;
	}
}
