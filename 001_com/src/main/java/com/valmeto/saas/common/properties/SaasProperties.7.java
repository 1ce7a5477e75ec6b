/*
 * Holds process-wide configuration and hands it out through static getters, most of which read one
 * field of the single shared object kept in INSTANCE. A few getters return fixed constants
 * instead, so they work whether or not INSTANCE is set. A group of URL builders joins the protocol
 * from getAgentChannelProtocol with a caller-supplied host, port and, for some, a path segment or
 * plugin id. Each getter that reads INSTANCE needs it set before the first call; while it is null
 * they throw NullPointerException. The values cover connection pooling, ORM settings, remote
 * service endpoints, a message broker, storage, thread pools and task execution privilege flags.
 */
package com.valmeto.saas.common.properties;

import java.text.MessageFormat;
import java.util.Date;

public final class SaasProperties {
	/**
	 * Shared holder of every configured value that the getters read. Being volatile, a reference
	 * written by one thread is visible to getter calls on other threads. Each getter reads it
	 * afresh, so if it were replaced between two getter calls, one caller could see values from
	 * two different objects.
	 */
	private static volatile SaasProperties INSTANCE = null;

    /**
     * Returns the stored int as is; no default or range check is applied here, so a stored 0 or
     * negative value reaches callers unchanged.
     */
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
	
	/**
	 * This group of ORM getters returns the stored values without parsing or checking them; a
	 * mistyped dialect or schema mode passes through untouched.
	 */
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

	/**
	 * The endpoint, admin credential and pool sizing getters that follow read separate fields. No
	 * relation between min idle, max idle and max active is enforced here.
	 */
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

    /**
     * Returns a long, unlike the int-valued pool size getters just above it.
     */
    public static long getZuoraPoolSessionMaxAge() {
        return INSTANCE.zuoraPoolSessionMaxAge;
    }

    public static int getAvsTrialPostalTransactions() {
        return INSTANCE.avsTrialPostalTransactions;
    }

    public static int getTrepoFileRecordExpire() {
        return INSTANCE.trepoFileRecordExpire;
    }

    /**
     * Reads the field sfdcServiceUrl; the getters below return a second URL and a Date stored
     * alongside it.
     */
    public static String getSalesforceUrl() {
        return INSTANCE.sfdcServiceUrl;
    }
    
    public static String getNewSalesforceUrl() {
        return INSTANCE.newSfdcServiceUrl;
    }
    
    /**
     * Returns the Date object held by the instance itself, with no copy made here, so a caller
     * that calls setTime on it changes what every later caller sees.
     */
    public static Date getNewSalesforceUrlEffectTime() {
        return INSTANCE.newSfdcServiceUrlEffectTime;
    }
    
    /**
     * Returns a fixed number rather than a field of INSTANCE, so configuration cannot change it
     * and it works even while INSTANCE is null.
     */
    public static int getSalesforceVersion() {
        return 31;
    }

    /**
     * Several service URL getters read fields whose names differ from their own, for example
     * getReplicationServiceUrl reads drsServiceUrl and getWorkflowServiceUrl reads
     * tflowServiceUrl.
     */
    public static String getReplicationServiceUrl() {
        return INSTANCE.drsServiceUrl;
    }

    public static String getPlanServiceUrl() {
        return INSTANCE.dqaServiceUrl;
    }

    public static String getDSSServiceUrl() {
        return INSTANCE.dssServiceUrl;
    }

    public static String getDMASKServiceUrl() {
        return INSTANCE.dmaskServiceUrl;
    }
    
    public static String getPCSServiceUrl() {
        return INSTANCE.pcsServiceUrl;
    }
    
    public static String getAVSServiceUrl() {
    	return INSTANCE.avsServiceUrl;
    }
    
    public static String getMTTServiceUrl() {
    	return INSTANCE.mttServiceUrl;
    }
    
    public static String getWorkflowServiceUrl() {
        return INSTANCE.tflowServiceUrl;
    }

    public static String getSpiUrl() {
        return INSTANCE.spiUrl;
    }

    public static String getRetireServiceUrl() {
        return INSTANCE.retireServiceUrl;
    }

    public static String getPurgeServiceUrl() {
        return INSTANCE.purgeServiceUrl;
    }
    
    public static String getReportServiceUrl() {
    	return INSTANCE.reportServiceUrl;
    }
    
    public static String getMetricsCallBackUrl() {
    	return INSTANCE.metricsCallBackUrl;
    }
    
    /**
     * The timeout, retry count and back-off period are three independent ints; nothing here ties
     * them together or checks their units.
     */
    public static int getHttpClientTimeout() {
        return INSTANCE.httpClientTimeout;
    }

    public static int getHttpClientMaxRetryAttempts() {
        return INSTANCE.httpRetryAttempts;
    }

    public static int getHttpClientBackOffPeriod() {
        return INSTANCE.httpBackOffPeriod;
    }
    
    public static String getDNBServiceUrl(){
    	return INSTANCE.dnbServiceUrl;
    }
    
    /**
     * Returns a hard-coded string literal, not a configured field, so it needs no INSTANCE and
     * cannot be overridden by configuration.
     */
    public static String getNetSuiteUrl() {
    	return "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";
    }

	public static String getSaasMqBrokerStorePath() {
		return INSTANCE.saasMqBrokerStorePath;
	}

	/**
	 * The broker port is kept and returned as a String, not an int, so callers that need a number
	 * must parse it themselves.
	 */
	public static String getSaasMqBrokerPort() {
		return INSTANCE.saasMqBrokerPort;
	}

	public static String getSaasMqBrokerUrl() {
		return INSTANCE.saasMqBrokerUrl;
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
	
	public static String getDTemplateStorageType() {
		return INSTANCE.dtemplateStorageType;
	}
	
	public static String getContentStorageTypeDTemplate() {
		return INSTANCE.contentStorageTypeDTemplate;
	}
	
	public static String getContentStorageTypeImage() {
		return INSTANCE.contentStorageTypeImage;
	}
	
	public static String getContentStorageTypeMavTemplate() {
		return INSTANCE.contentStorageTypeMavTemplate;
	}

	public static int getSystemDefaultConfigUpdateTimeCacheRefreshPeriod() {
		return INSTANCE.sysDefCfgCacheRefreshPeriod;
	}
	
	public static boolean isEnableSysAgentPkgManagement() {
    	return INSTANCE.enableFeatureSysAgentPkgMgmt;
    }
	
	/**
	 * Returns the array held by the instance directly, with no copy made here; writing to an
	 * element changes the value seen by every other caller.
	 */
	public static String[] getApiRegistrationCodesArr() {
    	return INSTANCE.apiRegistrationCodesArr;
    }

	public static int getAgentProxyHttpConnectTimeout() {
		return INSTANCE.agentProxyHttpConnectTimeout;
	}

	public static int getAgentProxyHttpReadTimeout() {
		return INSTANCE.agentProxyHttpReadTimeout;
	}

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

    public static long getMigImportNoThroughputTimeout() {
        return INSTANCE.migImportNoThroughputTimeout;
    }

    public static int getOrgMigrationThreadPoolSize() {
        return INSTANCE.orgMigrationThreadPoolSize;
    }

    public static int getOrgMigrationThreadPoolQueueSize() {
        return INSTANCE.orgMigrationThreadPoolQueueSize;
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

    /**
     * Reads disableOperationStepPurge, the same group of settings as the operation step purge
     * batch size, time window and error count getters below.
     */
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

	/**
	 * Returns a long, widening the stored value for callers.
	 */
	public static long getSchedulerQuartzNoOfThreads() {
		return INSTANCE.schedulerQuartzNoOfThreads;
	}

    public static long getSchedulerQuartzMisfireThresholdInMillis() {
		return INSTANCE.schedulerQuartzMisfireThresholdInMillis;
	}

	public static String getDWS3StorageBucket() {
		return INSTANCE.dwS3StorageBucket;
	}
	
	public static boolean getAllowIcsPings() {
		return INSTANCE.allowIcsPings;
	}

    public static boolean getAllowResendAuthenticationEmail() {
		return INSTANCE.allowResendAuthenticationEmail;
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

	public static String getLogAzureStorageConnectionString() {
		return INSTANCE.logAzureStorageConnectionString;
	}

	public static String getLogAzureStorageBlobContainer() {
		return INSTANCE.logAzureStorageBlobContainer;
	}

	public static String getDeployment() {
		return INSTANCE.deployment;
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
	
	public static String getMarketPlaceCloudMallUrl() {
		return INSTANCE.marketPlaceCloudMallUrl;
	}
	
	public static String getBaseUrl(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port));
	}
	
	public static String getMetadataServiceUrl(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}/services/MetadataRead",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port));
	}

	public static String getRestServiceUrl(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port));
    }

    /**
     * Differs from getRestServiceUrl only by the extra leading path segment before /rest/r13.
     */
    public static String getXRestServiceUrl(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/saas-xmetadataread/rest/r13",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port));
    }
    
    /**
     * The path is inserted verbatim as argument {3} with no URL encoding. A null path is formatted
     * by MessageFormat as the text null, so callers should pass a non-null segment.
     */
    public static String getUdtRestServiceUrl(String host, int port, String path) {
        return MessageFormat.format("{0}://{1}:{2}/UDTNotationGenerator/{3}",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port),path);
    }

    /**
     * Follows the same pattern as getUdtRestServiceUrl, with a different fixed context segment;
     * the path argument is inserted unencoded.
     */
    public static String getSAPMappletServiceUrl(String host, int port,
			String path) {
		return MessageFormat.format("{0}://{1}:{2}/SAPMappletService/{3}",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port),path);
	}

	/**
	 * Produces exactly the same string as getBaseUrl for the same host and port.
	 */
	public static String getSwaggerServiceUrl(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}",
                getAgentChannelProtocol(),
                host,
                Integer.toString(port));
	}
	
	/**
	 * Unlike the URL builders around it, this reads a stored value and so needs INSTANCE to be
	 * set.
	 */
	public static int getTunnelTimeout() {
        return INSTANCE.tunnelTimeout;
	}
	
	public static String getRestServiceUrlPlugins(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port));
	}
	
	public static String getRestServiceForConnect(String host, int port, String pluginId) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connect",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port),
                pluginId);
	}
	
	/**
	 * Places the plugin id and then the connection id before the action, for example
	 * .../plugins/p1/c7/disconnect. Both ids are inserted unencoded.
	 */
	public static String getRestServiceForDisconnect(String host, int port, String pluginId, String connectionId) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/{4}/disconnect",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port),
                pluginId,
                connectionId);
	}
	
	public static String getRestServiceUrlPlugin(String host, int port, String pluginId) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port),
                pluginId);
	}

	public static String getRestServiceUrlConnectionAttributes(String host,
			int port, String pluginId) {
		return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connectionattributes",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port),
                pluginId);
	}

	/**
	 * The fixed ?wsdl query is part of the pattern, so the result always ends with plugins?wsdl
	 * after the host and port prefix.
	 */
	public static String getSOAPServiceUrlPlugins(String host, int port) {
		return MessageFormat.format("{0}://{1}:{2}/plugins?wsdl",
				getAgentChannelProtocol(),
                host,
                Integer.toString(port));
	}
	
	public static String getDesignerWebAppContext() {
		return INSTANCE.designerWebAppContext;
	}

    /**
     * Flags for scheduled task runs, one per service, each read from its own field; the matching
     * flags for runs started from the UI follow in a separate group, so the two can be set
     * independently.
     */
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

    /**
     * UI-initiated counterparts of the scheduled-run flags above, read from separate fields with
     * the same service suffixes.
     */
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
     * Reads the field saasTaskEnableScheduleExecutionPrivilegeCheck, which is separate from the
     * per-service scheduled flags above. Nothing in this class combines them, so callers decide
     * how this flag and those flags interact.
     */
    public static boolean getSaasTaskEnableScheduledExecutionPrivilegeCheck() {
		return INSTANCE.saasTaskEnableScheduleExecutionPrivilegeCheck;
	}
}
