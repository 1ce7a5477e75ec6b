package com.valmeto.saas.common.properties;

import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * Static facade over one shared instance: each getter returns the corresponding field of INSTANCE
 * as it stands at call time.
 */
public final class SaasProperties {

    private static final Logger LOG = Logger.getLogger(SaasProperties.class);
    /**
     * Every static getter reads through this field, so any call made while it is still null fails
     * with a NullPointerException. Being volatile, a later assignment becomes visible to all
     * threads without locking.
     */
    private static volatile SaasProperties INSTANCE = null;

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



    /**
     * The initializer sets the value a new instance starts with: true here, while the two Kafka
     * cleanup flags below start false.
     */
    private boolean useLicenseSelectionsForAgent = true;

    public static boolean skipCleanupLogentryKafkaMessage() {
        return INSTANCE.skipCleanupLogentryKafkaMessage;
    }

    public static boolean disableCleanupLogentryKafkaRegisterConsumer() {
        return INSTANCE.disableCleanupLogentryKafkaRegisterConsumer;
    }



    public static boolean isEnableCleanupOnAgentGroupDelete() {
        return INSTANCE.enableCleanupOnAgentGroupDelete;
    }

    private boolean skipCleanupLogentryKafkaMessage = false;

    private boolean disableCleanupLogentryKafkaRegisterConsumer = false;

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
}
