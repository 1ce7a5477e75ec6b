/*
 * Serves process-wide configuration values through static getters that read fields of a single
 * shared instance held in INSTANCE. Control always takes the same short path: a caller invokes a
 * static getter, the getter reads INSTANCE once at call time and hands back one field. Nothing is
 * parsed, defaulted or validated on the way, apart from two cases: getMapgenNumLogs turns its int
 * into a String, and getAppVersion returns a constant without touching INSTANCE. INSTANCE must be
 * assigned before any other getter runs, or that getter throws NullPointerException.
 */
package com.valmeto.saas.common.properties;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public final class SaasProperties {

    /**
     * Volatile, so a getter on any thread sees the most recently assigned instance, together with
     * every field write made to that object before the assignment. Each getter reads this
     * reference separately, so two successive getter calls can come from different instances if it
     * is replaced between them. Callers that need several values to agree must not assume they
     * were taken from one instance.
     */
    private static volatile SaasProperties INSTANCE;

    /**
     * Starts as true for every new instance, so checkMetricsBeforeUpgrade() reports true for any
     * instance where this field was never written afterwards.
     */
    private boolean checkMetricsBeforeUpgrade = true;

    /**
     * Starts at 0 for every new instance and is returned unchanged by logConfigTimestampChange().
     * The getter attaches no unit to the value.
     */
    private int logConfigTimestampChange = 0;

    /**
     * Like every getter below except getAppVersion, this dereferences INSTANCE at call time rather
     * than caching a value. A later replacement of INSTANCE is therefore picked up on the next
     * call.
     */
    public static boolean isMaMigrationRedirectionCheck() {
        return INSTANCE.maMigrationRedirectionCheck;
    }

    public static String getIDSUrl() {
        return INSTANCE.idsUrl;
    }

    public static String getIDSMaUrl() {
        return INSTANCE.idsMaUrl;
    }

    public static String getCloudUIUrl() {
        return INSTANCE.cloudUIUrl;
    }

    public static String getFRSUrl() {
        return INSTANCE.frsUrl;
    }

    /**
     * Reads frsDocDefaultExpiresByOffsetInSec, whose name carries a seconds unit that this
     * getter's name drops. The int is passed through as stored, with no conversion to another
     * unit.
     */
    public static int getFrsDocExpiryOffset() {
        return INSTANCE.frsDocDefaultExpiresByOffsetInSec;
    }

    public static String getNSUrl() {
        return INSTANCE.nsUrl;
    }

    public static String getLicsUrl() {
        return INSTANCE.licsUrl;
    }

    public static String getAuditlogUrl() {
        return INSTANCE.auditlogUrl;
    }

    public static String getAutoscalerUrl() {
        return INSTANCE.autoscalerUrl;
    }

    public static boolean isUseLicenseService() {
        return INSTANCE.useLicenseService;
    }

    public static String getContentRepoUrl() {
        return INSTANCE.contentRepoUrl;
    }

    public static String getBundleServiceUrl() {
        return INSTANCE.bundleSvcUrl;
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

    public static String getHierarchyserviceUrl() {
        return INSTANCE.hierarchyserviceUrl;
    }

    public static String getSaasServiceUser() {
        return INSTANCE.saasServiceUser;
    }

    public static String getSaasServicePassword() {
        return INSTANCE.saasServicePassword;
    }

    public static String getKafkaBootstrapServers() {
        return INSTANCE.kafkaBootstrapServers;
    }

    /**
     * Returns the Properties object held by the instance itself. Since Properties is mutable, a
     * setProperty by one caller changes what every later caller of this getter sees.
     */
    public static Properties getLoggingClientProperties() {
        return INSTANCE.loggingClientProperties;
    }

    /**
     * A constant, so unlike every other getter it works even while INSTANCE is still null. It is
     * unrelated to getDataIntegrationAppVersion, which reads an instance field.
     */
    public static String getAppVersion() {
        return "v19";
    }

    public static String getDefaultLocale() {
        return INSTANCE.defaultLocale;
    }

    /**
     * Returns the Locale set kept in its own field. getSupportedLocales returns a String from a
     * different field, and this class does not derive either value from the other.
     */
    public static Set<Locale> getSupportedLocalesSet() {
        return INSTANCE.supportedLocalesSet;
    }

    /**
     * Returns the instance's own array reference, not a copy. A write to an element is therefore
     * seen by every later caller; the same holds for each getter ending in Arr below.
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

    public static String[] getWhiteListUrlsArr() {
        return INSTANCE.whiteListUrlsArr;
    }

    public static String[] getTrialUserConnectorsArr() {
        return INSTANCE.trialUserConnectorsArr;
    }

    public static String[] getTrialUserPackagesArr() {
        return INSTANCE.trialUserPackagesArr;
    }

    /**
     * Unlike the node getters around it, this returns a single String rather than a list or array
     * form.
     */
    public static String getTaskschedulerNode() {
        return INSTANCE.taskschedulerNode;
    }

    public static String getSupportedLocales() {
        return INSTANCE.supportedLocales;
    }

    /**
     * Reads saasNodes, a field separate from saasNodesArr behind getSaasNodesArr. This getter
     * neither splits nor joins anything, and the same split holds for the other node getters
     * below.
     */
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

    public static String getChannelUrl() {
        return INSTANCE.channelUrl;
    }

    public static String getSaasUrl() {
        return INSTANCE.saasUrl;
    }

    public static String getSaasInternalUrl() {
        return INSTANCE.saasInternalUrl;
    }

    public static String getSchedulerUrl() {
        return INSTANCE.schedulerUrl;
    }

    public static String getValidatorUrl() {
        return INSTANCE.validatorUrl;
    }

    public static String getAcUrl() {
        return INSTANCE.acUrl;
    }

    public static String getAcInternalUrl() {
        return INSTANCE.acInternalUrl;
    }

    public static String getMaUrl() {
        return INSTANCE.maUrl;
    }

    public static String getMacUrl() {
        return INSTANCE.macUrl;
    }

    public static String getDaUrl() {
        return INSTANCE.daUrl;
    }

    public static String getOmUrl() {
        return INSTANCE.omUrl;
    }

    public static String getCCIUrl() {
        return INSTANCE.cciUrl;
    }

    public static String getKmsUrl() {
        return INSTANCE.kmsUrl;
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

    /**
     * A plain is-prefixed boolean getter. Several boolean getters further down use a get prefix
     * instead, so callers must use each exact name.
     */
    public static boolean isPasswordEncrypt() {
        return INSTANCE.passwordEncrypt;
    }

    public static String getMailHost() {
        return INSTANCE.mailHost;
    }

    public static int getMailPort() {
        return INSTANCE.mailPort;
    }

    public static String getMailAuthUser() {
        return INSTANCE.mailAuthUser;
    }

    public static String getMailAuthPwd() {
        return INSTANCE.mailAuthPwd;
    }

    public static String getMailFrom() {
        return INSTANCE.mailFrom;
    }

    public static String getWelcomeMailFrom() {
        return INSTANCE.welcomeMailFrom;
    }

    public static String getDwEnglishMailingDL() {
        return INSTANCE.dwEnglishMailingDL;
    }

    public static String getDwJapaneseMailingDL() {
        return INSTANCE.dwJapaneseMailingDL;
    }

    public static String getRegisterUrl() {
        return INSTANCE.registerUrl;
    }

    /**
     * Boolean despite the get prefix. It returns sendLeadToSFDC exactly as stored.
     */
    public static boolean getSendLeadToSFDC() {
        return INSTANCE.sendLeadToSFDC;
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

    public static String getInstallAnywherePath() {
        return INSTANCE.installAnywherePath;
    }

    public static String getSaasAppDir() {
        return INSTANCE.saasAppDir;
    }

    /**
     * The getter name says WorkDir, but it reads saasDir. Renaming either side must keep this
     * mapping.
     */
    public static String getSaasWorkDir() {
        return INSTANCE.saasDir;
    }

    public static String getI18nDir() {
        return INSTANCE.i18nDir;
    }

    public static String getSaasTxPluginsDir() {
        return INSTANCE.saasTxPluginsDir;
    }

    /**
     * Returns mapgenDir; the getter name and field name differ, as with getSaasWorkDir.
     */
    public static String getMapgenWorkDir() {
        return INSTANCE.mapgenDir;
    }

    /**
     * Returns the boolean field pcsSystemAgent, despite the get prefix and the upper-case spelling
     * in the getter name.
     */
    public static boolean getPCSSystemAgent() {
        return INSTANCE.pcsSystemAgent;
    }

    public static int getPcsTaskTotalSourcePartitions() {
        return INSTANCE.pcsTaskTotalSourcePartitions;
    }

    public static int getPcsTaskTotalTargetPartitions() {
        return INSTANCE.pcsTaskTotalTargetPartitions;
    }

    public static boolean getPcsTaskReorderGroups() {
        return INSTANCE.pcsTaskReorderGroups;
    }

    public static String getPCSXmlDir() {
        return INSTANCE.pcsXmlDir;
    }

    /**
     * One-line getters like this behave exactly like the multi-line ones: a single read of
     * INSTANCE and of one field.
     */
    public static String getAtlanticDir() { return INSTANCE.atlanticDir; }

    public static String getAgentPackagesDir() {return  INSTANCE.agentPackagesDir; }

    public static String getAgentPackagesTempDir() { return INSTANCE.agentPackagesTempDir; }

    public static String getAgentPackageSwagger() {
        return INSTANCE.agentPackageSwagger;
    }

    public static String getOrgMigTempDir() {
        return INSTANCE.orgMigTempDir;
    }

    public static int getOrgMigMemBuf() {
        return INSTANCE.orgMigMemBuf;
    }

    /**
     * The getter name is singular, but the field it reads is agentMetricsPackagesName, in plural.
     */
    public static String getAgentMetricsPackageName() {
        return INSTANCE.agentMetricsPackagesName;
    }

    /**
     * No get or is prefix, so the method shares its name with the field it returns. Java keeps
     * method and field names apart, so both compile side by side.
     */
    public static boolean checkMetricsBeforeUpgrade() {
        return INSTANCE.checkMetricsBeforeUpgrade;
    }

    /**
     * Named after its field, like checkMetricsBeforeUpgrade. It returns the int that starts at 0
     * for each new instance.
     */
    public static int logConfigTimestampChange() {
        return INSTANCE.logConfigTimestampChange;
    }

    public static String getAgentPackagesNoLicenseRequiredCSVList() {
        return INSTANCE.agentPackagesNoLicenseRequiredCSVList;
    }

    /**
     * Reads agentPingTimeout, so a search for a pingTimeout field will not find the source of this
     * value.
     */
    public static int getPingTimeout() {
        return INSTANCE.agentPingTimeout;
    }

    /**
     * Reads agentAppActiveTimeCheck, not a field named agentActiveTimeCheck.
     */
    public static int getAgentActiveTimeCheck() {
        return INSTANCE.agentAppActiveTimeCheck;
    }

    public static int getAppNoHeartbeatDays() {
        return INSTANCE.appNoHeartbeatDays;
    }

    public static int getAppHeartbeatDeleteBatch() {
        return INSTANCE.appHeartbeatDeleteBatch;
    }

    public static int getOrgDeleteObjectBatch() {
        return INSTANCE.orgDeleteObjectBatch;
    }

    public static int getAgentLogDeleteBatch() {
        return INSTANCE.agentLogDeleteBatch;
    }

    public static int getAgentLogDeleteLimit() {
        return INSTANCE.agentLogDeleteLimit;
    }

    public static int getBlackoutWindowConnectionTimeout() {
        return INSTANCE.blackoutWindowConnectionTimeout;
    }

    public static int getBlackoutWindowSocketTimeout() {
        return INSTANCE.blackoutWindowSocketTimeout;
    }

    public static int getLogFetchConnectionTimeout() {
        return INSTANCE.logFetchConnectionTimeout;
    }

    public static int getLogFetchSocketTimeout() {
        return INSTANCE.logFetchSocketTimeout;
    }

    public static String getDataIntegrationAppVersion() {
        return INSTANCE.dataIntegrationAppVersion;
    }

    // Templates are kept in the PCS XML directory
    public static String getTemplateDir() {
        // Reads the same field as getPCSXmlDir, so these two getters can never return different
        // values. A change to pcsXmlDir moves both at once.
        return INSTANCE.pcsXmlDir;
    }

    public static String getDataFilesDir() {
        return INSTANCE.dataFilesDir;
    }

    public static String getErrorLogsDir() {
        return INSTANCE.errorLogsDir;
    }

    public static String getConfigDir() {
        return INSTANCE.configDir;
    }

    public static String getCustAppsDir() {
        return INSTANCE.custAppsDir;
    }

    public static int getOutboundMsgUrlVersion() {
        return INSTANCE.outboundMsgUrlVersion;
    }

    public static int getTaskPoolSize() {
        // Reads taskPool; the getter adds the PoolSize wording, and the int is returned without
        // bounds checks.
        return INSTANCE.taskPool;
    }

    public static int getMappingGenPoolSize() {
        // Reads mapgenPool under the MappingGen name, returned as stored.
        return INSTANCE.mapgenPool;
    }

    public static int getDeleteSessionDataPoolSize() {
        return INSTANCE.deleteSessionDataPool;
    }

    public static int getDeleteSessionDataQueueSize() {
        return INSTANCE.deleteSessionDataQueueSize;
    }

    public static String getSystemOrgId() {
        return INSTANCE.systemOrgId;
    }

    public static String getSystemOrgPassword() {
        return INSTANCE.systemOrgPassword;
    }

    public static boolean getUseCurl() {
        return INSTANCE.useCurl;
    }

    /**
     * Returned as a String rather than a number, so whatever text is stored reaches the caller
     * unparsed. The same holds for getDTMBufferPoolSize.
     */
    public static String getDTMBufferBlockSize() {
        return INSTANCE.dtmBufferBlockSize;
    }

    public static String getDTMBufferPoolSize() {
        return INSTANCE.dtmBufferPoolSize;
    }

    /**
     * The getter says DRS, but the field says rep. The CDC variant below follows the same mapping.
     */
    public static int getDRSFullCommitInterval() {
        return INSTANCE.repFullCommitInterval;
    }

    public static int getDRSCdcCommitInterval() {
        return INSTANCE.repCdcCommitInterval;
    }

    public static boolean isMapgenVerboseLog() {
        return INSTANCE.mapgenVerboseLog;
    }

    public static String getMapgenNumLogs() {
        // The only getter that converts its value: the int field is rendered in decimal by
        // Integer.toString, so 10 becomes "10" and -3 becomes "-3". A new String is built on every
        // call.
        return Integer.toString(INSTANCE.mapgenNumLogs);
    }

    public static boolean getSfdcUseJoiner() {
        // Reads sfdcLookupUseJoiner; the getter name leaves out the Lookup part.
        return INSTANCE.sfdcLookupUseJoiner;
    }

    public static boolean getOptimizeSourceFields() {
        return INSTANCE.optimizeSourceFields;
    }

    public static boolean getTaskAlreadyRunningCheckInactiveAgent() {
        return INSTANCE.taskAlreadyRunningCheckInactiveAgent;
    }

    public static String getJdbcDriverClass() {
        return INSTANCE.jdbcDriverClass;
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

    public static String getRepoAppDbUrl() {
        return INSTANCE.repoAppDbUrl;
    }

    public static String getRepoAppDbUsername() {
        return INSTANCE.repoAppDbUsername;
    }

    public static String getRepoAppDbPassword() {
        return INSTANCE.repoAppDbPassword;
    }

    public static String getRepoSchedulerDbUrl() {
        return INSTANCE.repoSchedulerDbUrl;
    }

    /**
     * The getter says Sch, but the field says Scheduler. getRepoSchDbPassword follows the same
     * mapping.
     */
    public static String getRepoSchDbUsername() {
        return INSTANCE.repoSchedulerDbUsername;
    }

    public static String getRepoSchDbPassword() {
        return INSTANCE.repoSchedulerDbPassword;
    }

    public static String getRepoLogDbUrl() {
        return INSTANCE.repoLogDbUrl;
    }

    public static String getRepoLogDbUsername() {
        return INSTANCE.repoLogDbUsername;
    }

    public static String getRepoLogDbPassword() {
        return INSTANCE.repoLogDbPassword;
    }

    public static String getRepoAcDbUrl() {
        return INSTANCE.repoAcDbUrl;
    }

    public static String getRepoAcDbUsername() {
        return INSTANCE.repoAcDbUsername;
    }

    public static String getRepoAcDbPassword() {
        return INSTANCE.repoAcDbPassword;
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

    /**
     * The c3p0 values are plain ints handed over as stored. Nothing here checks, for example, that
     * the minimum pool size stays at or below any of the maximum pool sizes.
     */
    public static int getC3p0InitialPoolSize() {
        return INSTANCE.c3p0InitialPoolSize;
    }

    public static int getC3p0MinPoolSize() {
        return INSTANCE.c3p0MinPoolSize;
    }

    /**
     * Each database role has its own max pool size field, one per getter. Changing one of them
     * leaves the others untouched, since no shared default is consulted.
     */
    public static int getC3p0MaxPoolSizeCallback() {
        return INSTANCE.c3p0MaxPoolSizeCallback;
    }

    public static int getC3p0MaxPoolSizeApp() {
        return INSTANCE.c3p0MaxPoolSizeApp;
    }

    public static int getC3p0MaxPoolSizeLog() {
        return INSTANCE.c3p0MaxPoolSizeLog;
    }

    public static int getC3p0MaxPoolSizeDq() {
        return INSTANCE.c3p0MaxPoolSizeDq;
    }

    public static int getC3p0MaxPoolSizeAc() {
        return INSTANCE.c3p0MaxPoolSizeAc;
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

    public static int getC3p0MaxPoolSizeAcApp() {
        return INSTANCE.c3p0MaxPoolSizeAcApp;
    }

    public static int getC3p0MaxPoolSizeAcLog() {
        return INSTANCE.c3p0MaxPoolSizeAcLog;
    }

    public static int getC3p0MaxPoolSizeAcDq() {
        return INSTANCE.c3p0MaxPoolSizeAcDq;
    }

    public static int getC3p0MaxPoolSizeAcAd() {
        return INSTANCE.c3p0MaxPoolSizeAcAd;
    }

    /**
     * The IdGen max pool sizes are separate fields from the matching plain pool sizes, so each can
     * be set on its own.
     */
    public static int getC3p0MaxPoolSizeAppIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAppIdGen;
    }

    public static int getC3p0MaxPoolSizeLogIdGen() {
        return INSTANCE.c3p0MaxPoolSizeLogIdGen;
    }

    /**
     * Written on one line, but it reads c3p0MaxPoolSizeDqIdGen exactly like its multi-line
     * neighbours.
     */
    public static int getC3p0MaxPoolSizeDqIdGen() { return INSTANCE.c3p0MaxPoolSizeDqIdGen; }

    public static int getC3p0MaxPoolSizeAdIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAdIdGen;
    }

    public static int getC3p0MaxPoolSizeSchIdGen() {
        return INSTANCE.c3p0MaxPoolSizeSchIdGen;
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

    public static int getC3p0MaxPoolSizeAcAdIdGen() {
        return INSTANCE.c3p0MaxPoolSizeAcAdIdGen;
    }

    /**
     * Both the getter and the field use the spelling Attmpts, and callers must match it exactly.
     */
    public static int getC3p0AcquireRetryAttmpts() {
        return INSTANCE.c3p0AcquireRetryAttmpts;
    }

    public static int getC3p0AcquireIncrement() {
        return INSTANCE.c3p0AcquireIncrement;
    }

    public static int getC3p0IdleConnTestPeriod() {
        return INSTANCE.c3p0IdleConnTestPeriod;
    }

    /**
     * The last getter; like the rest, it returns c3p0MaxIdleTime with no unit conversion.
     */
    public static int getC3p0MaxIdleTime() {
        return INSTANCE.c3p0MaxIdleTime;
    }

}
