package com.valmeto.saas.common.properties;

import com.valmeto.saas.common.security.Cryptographer;
import com.valmeto.saas.common.util.StringUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.log4j.Logger;

/**
 * Properties loaded from {@code saas.properties}.
 */
public final class SaasProperties {

    /**
     * All public accessors are static and read the single INSTANCE. Every caller in the process
     * therefore sees the same values.
     */
    private static final Logger LOG = Logger.getLogger(SaasProperties.class);

    /**
     * Null until an instance is stored. Almost every getter dereferences it without a check and
     * throws NullPointerException if called earlier. Only isInitialized and
     * isDatagridAclFilterTmpTableEnabled tolerate null. Being volatile, a stored instance becomes
     * visible to all threads.
     */
    private static volatile SaasProperties INSTANCE = null;

    private boolean useDoubleQuoteForLookup = true;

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
    
    /**
     * The fixed GUIDs that isCDCConnectorByGuid recognises. Adding a constant here extends that
     * check with no other change.
     */
    private enum CDC_GUID {
        
        CDC_GUID_ORACLE_CTK("145cfeb8-b5f7-4c83-8892-205310219c6d");
        
        private final String guid;
        private CDC_GUID(String guid) {
            this.guid = guid;
        }
        
        public String getGuid() {
            return guid;
        }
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

    public static int getRestTemplateHttpSocketTimeoutInMillisec(){ return INSTANCE.restTemplateHttpSockerTimeoutInMilliSec; }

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

    /**
     * These initial values hold whenever nothing assigns the fields, as does the true initial
     * value of useDoubleQuoteForLookup.
     */
    private boolean ffSupportsMultiCharDelimiter = true;
    private boolean killTaskflowOnAgentDisconnect = false;
    private boolean testRuntimeConnection = false;
    private boolean enableDbAgentAuditLog = true;
    private boolean enableREHForMTT = false;
    private boolean disableUpdateDeployedVersionOnImport = false;
    
    private boolean isUseOldTemplateCompatibilityCheck = false;
    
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
    
}
