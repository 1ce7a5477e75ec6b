/*
 * Holds the program's configuration in one shared instance and serves it through static getters
 * that read fields of the volatile INSTANCE. Settings are parsed from a Properties object by the
 * typed getValue overloads, which fall back to a default when a key is missing or blank; getArray
 * splits comma lists, getLocalesSet builds Locale sets from those lists, and decrypt turns
 * system-encrypted values back into text. Most getters dereference INSTANCE directly and throw
 * NullPointerException until it is assigned, so callers that may run earlier should check
 * isInitialized first. The keyed getters near the end accept only the exact property names in
 * their switch and throw RuntimeException for any other name.
 */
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

public final class SaasProperties {

	/**
	 * Used by getLocalesSet and decrypt to report entries they could not handle without stopping.
	 */
	private static final Logger LOG = Logger.getLogger(SaasProperties.class);

	/**
	 * Null until assigned; volatile so that an instance published by one thread is seen fully by
	 * other threads reading it through the static getters.
	 */
	private static volatile SaasProperties INSTANCE = null;

	/**
	 * These flags keep the defaults written here unless changed on the instance; note that
	 * enableDbAgentAuditLog and useDoubleQuoteForLookup default to true while the others default
	 * to false.
	 */
	private boolean ffSupportsMultiCharDelimiter = false;

	private boolean killTaskflowOnAgentDisconnect = false;

	private boolean testRuntimeConnection = false;

	private boolean enableDbAgentAuditLog = true;

	private boolean useDoubleQuoteForLookup = true;

	/**
	 * Shared zero-length result for getArray on null or empty input, so callers always get an
	 * array and never null; sharing it is harmless because a zero-length array has no elements to
	 * change.
	 */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	// List of CDC feature connector GUIDs
	private enum CDC_GUID {

		/**
		 * isCDCConnectorByGuid compares against these strings with case-sensitive equality, so
		 * adding a constant here is all that is needed for a new id to be recognised.
		 */
		CDC_GUID_ORACLE("com.infa.adapter.pwx.oraclecdcrealtime"),
		CDC_GUID_MSSQL("com.infa.adapter.pwx.sqlservercdc"),
		CDC_GUID_DB2LUW("com.infa.adapter.pwx.db2luwcdc"),
		CDC_GUID_DB2ZOS("com.infa.adapter.pwx.db2zoscdc"),
		CDC_GUID_DB2IOS("com.infa.adapter.pwx.db2ioscdc"),
		CDC_GUID_ORACLE_CTK("145cfeb8-b5f7-4c83-8892-205310219c6d");

		private final String guid;

		CDC_GUID(String guid) {
			this.guid = guid;
		}

		public String getGuid() {
			return guid;
		}
	}

	/**
	 * Like the other plain getters, this reads INSTANCE without a null check and throws
	 * NullPointerException if called before the instance is assigned.
	 */
	public static boolean getSaasTaskEnableIcsUIExecutionPrivilegeCheck() {
		return INSTANCE.saasTaskEnableIcsUIExecutionPrivilegeCheck;
	}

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

	public static int getSaasLoginAsConnectTimeoutMilliseconds() {
		return INSTANCE.saasLoginAsConnectTimeoutMilliseconds;
	}

	public static int getSaasLoginAsSocketTimeoutMilliseconds() {
		return INSTANCE.saasLoginAsSocketTimeoutMilliseconds;
	}

	public static int getSaasLoginAsMaxConnSize() {
		return INSTANCE.saasLoginAsMaxConnSize;
	}

	public static int getSaasLoginAsConnectionPerRoute() {
		return INSTANCE.saasLoginAsConnectionPerRoute;
	}

	public static int getSaasLoginAsSessionIdCacheSize() {
		return INSTANCE.saasLoginAsSessionIdCacheSize;
	}

	public static int getSaasLoginAsSessionIdCacheTimeoutMilliseconds() {
		return INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds;
	}

	public static String getBrandToken() {
		return INSTANCE.brandToken;
	}

	/**
	 * Returns the raw value untrimmed when it has any non-whitespace character; null, empty or
	 * whitespace-only values give the default, so "  " yields defaultValue while " abc " yields "
	 * abc ".
	 */
	private static String getValue(Properties props, String name, String defaultValue) {
		String value = props.getProperty(name);
		return (value != null && value.trim().length() > 0) ? value : defaultValue;
	}

	/**
	 * Parses the untrimmed value, so " 5" throws NumberFormatException rather than falling back,
	 * as does any number outside the long range.
	 */
	private static long getValue(Properties props, String name, long defaultValue) {
		String value = props.getProperty(name);
		return (value != null && value.trim().length() > 0) ? Long.parseLong(value) : defaultValue;
	}

	/**
	 * Same rule as the long overload but for int, so a value such as 3000000000 exceeds the int
	 * range and throws NumberFormatException instead of returning the default.
	 */
	private static int getValue(Properties props, String name, int defaultValue) {
		String value = props.getProperty(name);
		return (value != null && value.trim().length() > 0) ? Integer.parseInt(value) : defaultValue;
	}

	/**
	 * Only "true" or "yes" in any letter case give true; any other non-blank text such as "1",
	 * "on" or " true" with a leading space gives false rather than the default.
	 */
	private static boolean getValue(Properties props, String name, boolean defaultValue) {
		String value = props.getProperty(name);
		return (value != null && value.trim().length() > 0) ?
			"true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) :
			defaultValue;
	}
	
	/**
	 * Splits a comma-separated list into trimmed, non-empty entries; for example "a, ,b," yields
	 * ["a", "b"], because the tokenizer skips empty runs between commas and whitespace-only tokens
	 * are dropped after trimming.
	 */
	private static String[] getArray(String csl) {
		if(StringUtil.isNullOrEmpty(csl)) {
			return EMPTY_STRING_ARRAY;
		}
		
		final List<String> list = new ArrayList<>();

		final StringTokenizer st = new StringTokenizer(csl, ",");
		while (st.hasMoreElements()) {
			String value = st.nextToken().trim();
			if(value.length() > 0) {
				list.add(value);
			}
		}

		final String[] arr = new String[list.size()];
		for(int i = 0; i < arr.length; i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	/**
	 * Builds one Locale per list entry from an optional language_region form; for example "en_US,
	 * fr" gives en-US and fr. Any parts after the second underscore are ignored, and because the
	 * builder normalises case, "EN_us" and "en_US" collapse to one set entry.
	 */
	private static Set<Locale> getLocalesSet(String csl) {
		Set<Locale> localesSet = new HashSet<>();
		String[] list = getArray(csl);
		for (String value : list) {
			StringTokenizer st = new StringTokenizer(value, "_");
			String language = st.nextToken().trim();
			Locale.Builder builder = new Locale.Builder();
			// Locale.Builder validates its input and throws IllformedLocaleException for a
			// malformed language or region, which the catch below turns into a logged warning.
			try {
				builder.setLanguage(language);

				// The region is optional; without it the locale carries only the language.
				if (st.hasMoreElements()) {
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
	/*
	 * Decrypts data encrypted by System encryption key
	 */
	private static String decrypt(String value, String field) {
		// On any decryption failure the field name is logged and the input is returned unchanged,
		// so the caller receives the stored text instead of an exception.
		try {
			return Cryptographer.decryptSystem(value);
		} catch (Exception ex) {
			LOG.warn("Error decrypt " + field, ex);
			return value;
		}
	}

	public static String getMockConnectorGUID() {
		return INSTANCE.mockConnectorGUID;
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

	/**
	 * Does not read INSTANCE, so it works before initialization; null or empty input returns
	 * false, and any other value must match a constant's string exactly, including case.
	 */
	public static boolean isCDCConnectorByGuid(String guid) {

		if (guid == null || guid.isEmpty()) {
			return false;
		}

		for (CDC_GUID id : CDC_GUID.values()) {
			if (id.getGuid().equals(guid)) {
				return true;
			}
		}

		return false;
	}
	public static String getDefaultEditionRegCode() {
		return INSTANCE.defaultEditionRegistrationCode;
	}
	public static String getDefaultEditionRegCodeJa() {
		return INSTANCE.defaultEditionRegistrationCodeJa;
	}

	/**
	 * Unlike the other getters this one tolerates a missing instance and reports false instead of
	 * throwing.
	 */
	public static boolean isDatagridAclFilterTmpTableEnabled() {
		return INSTANCE != null && INSTANCE.datagridAclFilterTmpTableEnabled;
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

	public static String getBundleReplicationDumpFolder() {
		return INSTANCE.bundleReplicationDumpFolder;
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

	public static boolean killTaskflowOnAgentDisconnect(){
		return INSTANCE.killTaskflowOnAgentDisconnect;
	}

	
	public static long getSlowQueryTime() {
		return INSTANCE.slowQueryTime;
	}

	/**
	 * Returns the array held by the instance itself with no copy made here, so changes a caller
	 * makes to its elements are seen by every later caller.
	 */
	public static String[] getObjMigTgtEnvUrls() {
		return INSTANCE.objMigTgtEnvUrls;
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

	/**
	 * Returns the stored set reference directly; as with the array getters, no copy is made in
	 * this method.
	 */
	public static Set<String> getAuditLogExcludedCategories() {
		return INSTANCE.auditLogExcludedCategories;
	}

	public static String getAuditLogCategoryOverwriteProperties(){
		return  INSTANCE.auditLogCategoryOverwriteProperties;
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
	
	public static boolean useDoubleQuoteForLookup() {
		return INSTANCE.useDoubleQuoteForLookup;
	}
	
	public static int getExternalidJobcountQueryBatchsize() {
		return INSTANCE.externalidJobcountQueryBatchsize;
	}
	
	public static String getAgentChannelProtocol() {
		return INSTANCE.agentChannelProtocol;
	}
	
	/**
	 * Lets code that may run before configuration is loaded avoid the NullPointerException the
	 * other getters would throw.
	 */
	public static boolean isInitialized() {
		return INSTANCE != null;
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

	public static int getRestTemplateMaxConnSize(){
		return INSTANCE.restTemplateMaxConnSize;
	}

	public static int getRestTemplateMaxConnPerRouteSize(){
		return INSTANCE.restTemplateMaxConnPerRouteSize;
	}

	public static int getRestTemplateHttpSocketTimeoutInMillisec(){
		return INSTANCE.restTemplateHttpSocketTimeoutInMilliSec;
	}

	public static int getRestTemplateHttpConnTimeoutInMillisec(){
		return INSTANCE.restTemplateHttpConnectTimeoutInMilliSec;
	}

	public static int getRestTemplateHttpReqConnTimeoutInMillisec(){
		return INSTANCE.restTemplateHttpRequestConnectTimeoutInMilliSec;
	}

	public static int getThreadPoolThrottleLimit(){
		return INSTANCE.threadPoolThrottleLimit;
	}
	
	/**
	 * Returns the stored int array itself, so callers share one array with every other caller.
	 */
	public static int[] getChannelPortRange(){
		return INSTANCE.channelPortRange;
	}

	public static boolean isResiliencyEnabled() {
		return INSTANCE.resiliencyEnabled;
	}

	/**
	 * Only the single key in the case label is accepted; any other name throws RuntimeException
	 * that names the key, and a null key throws NullPointerException from the string switch.
	 */
	public static int getRetryMaxAttempts(final String key) {
		switch (key) {
			case "default.retry.maxAttempts":
				return INSTANCE.defaultRetryMaxAttempts;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Same contract as getRetryMaxAttempts, with the backoff key as the only accepted name.
	 */
	public static long getRetryBackoffTimeInMilliseconds(final String key) {
		switch (key) {
			case "default.retry.backoffMilliseconds":
				return INSTANCE.defaultRetryBackoffTimeInMilliseconds;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Each keyed getter from here on accepts exactly two names, one for the frsdefault group and
	 * one for the frswrite group, and returns that group's field; any other name throws
	 * RuntimeException.
	 */
	public static boolean getHystrixCmdExecutionTimeoutEnabled(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.execution.timeout.enabled":
				return INSTANCE.frsHystrixCmdDefaultExecutionTimeoutEnabled;
			case "frs.hystrix.command.frswrite.execution.timeout.enabled":
				return INSTANCE.frsHystrixCmdWriteExecutionTimeoutEnabled;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * The two keys differ only in the group segment, frsdefault or frswrite, which selects the
	 * matching timeout field.
	 */
	public static long getHystrixCmdExecutionIsolationThreadTimeoutInMilliseconds(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds":
				return INSTANCE.frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds;
			case "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds":
				return INSTANCE.frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Key matching is exact and case-sensitive, so a key that differs only in letter case falls to
	 * the default branch and throws.
	 */
	public static boolean getHystrixCmdCircuitBreakerEnabled(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.circuitBreaker.enabled":
				return INSTANCE.frsHystrixCmdDefaultCircuitBreakerEnabled;
			case "frs.hystrix.command.frswrite.circuitBreaker.enabled":
				return INSTANCE.frsHystrixCmdWriteCircuitBreakerEnabled;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Returns the request volume threshold field for the group named by the key.
	 */
	public static int getHystrixCmdCircuitBreakerRequestVolumeThreshold(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold":
				return INSTANCE.frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold;
			case "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold":
				return INSTANCE.frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Returns the sleep window in milliseconds for the frsdefault or frswrite group.
	 */
	public static long getHystrixCmdCircuitBreakerSleepWindowInMilliseconds(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds":
				return INSTANCE.frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds;
			case "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds":
				return INSTANCE.frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Returns the error threshold percentage field for the group named by the key.
	 */
	public static int getHystrixCmdCircuitBreakerErrorThresholdPercentage(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage":
				return INSTANCE.frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage;
			case "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage":
				return INSTANCE.frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Keys here use the command prefix but map to the request cache fields of the two groups.
	 */
	public static boolean getHystrixCmdRequestContextRequestCacheEnabled(final String key) {
		switch (key) {
			case "frs.hystrix.command.frsdefault.requestCache.enabled":
				return INSTANCE.frsHystrixDefaultRequestContextRequestCacheEnabled;
			case "frs.hystrix.command.frswrite.requestCache.enabled":
				return INSTANCE.frsHystrixWriteRequestContextRequestCacheEnabled;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Keys use the threadpool segment rather than command, so a name built with the command prefix
	 * does not match and throws.
	 */
	public static int getHystrixCmdThreadPoolCoreSize(final String key) {
		switch (key) {
			case "frs.hystrix.threadpool.frsdefault.coreSize":
				return INSTANCE.frsHystrixCmdDefaultThreadPoolCoreSize;
			case "frs.hystrix.threadpool.frswrite.coreSize":
				return INSTANCE.frsHystrixCmdWriteThreadPoolCoreSize;
			default:
				throw new RuntimeException(String.format("Resiliency key '%s' is not configured in saas.properties or SaasProperties class", key));
		}
	}

	/**
	 * Reads INSTANCE directly, so like most getters it throws NullPointerException before
	 * initialization.
	 */
	public static boolean getCallbackFeatureFlag() {
		return INSTANCE.callbackFeatureFlag;
	}

}
