package com.valmeto.saas.common.properties;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Static facade over one loaded instance. Every accessor except getAppVersion and
 * getDIDataPreviewConnectionName dereferences INSTANCE, so calling any of them while INSTANCE is
 * still null throws NullPointerException. Because INSTANCE is volatile, each accessor reads the
 * current reference afresh. Two consecutive calls can therefore return values from different
 * instances if INSTANCE is replaced between them.
 */
public final class SaasProperties {

    /**
     * Singleton instance holding the loaded property values.
     */
    private static volatile SaasProperties INSTANCE = null;

    /**
     * Static rather than an instance field, so its value is available before any instance is
     * loaded and is shared across instances.
     */
    private static String diDataPreviewConnectionName = "DI Data Preview";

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
     * Should metrics package be checked before upgrading agent.
     */
    private boolean checkMetricsBeforeUpgrade = true;
    /**
     * The field and the accessor share a name, which Java allows because fields and methods are
     * looked up separately. The field starts as true on every new instance.
     */
    public static boolean checkMetricsBeforeUpgrade() {
        return INSTANCE.checkMetricsBeforeUpgrade;
    }

    /**
     * Should update configuration file update timestamp before
     * uploading configuration to Remote Agent Configuration
     *
     * Return value 0: Do not update - For normal operation Return value 1: Update -
     * For regression testing
     */
    private int logConfigTimestampChange = 0;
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

}
