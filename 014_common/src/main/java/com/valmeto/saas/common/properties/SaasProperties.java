package com.valmeto.saas.common.properties;

import java.util.Properties;

/**
 * Holds the property key names and URL templates shared across services, plus the one shared
 * instance. Declared final, so it cannot be subclassed.
 */
public final class SaasProperties {
    // The ICS shared properties singleton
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
	 * Starts empty for each instance. Nothing in this class replaces it, so
	 * getP2pMigrationProperties returns the same object for as long as INSTANCE stays the same.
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
}
