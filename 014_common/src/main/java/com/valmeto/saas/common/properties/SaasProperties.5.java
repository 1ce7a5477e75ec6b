package com.valmeto.saas.common.properties;
import com.valmeto.saas.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * Holds service URLs, feature flags, pool sizes, timeouts and credentials for the application. The
 * field initializers are the defaults, and updateProperties overwrites them from a Properties
 * source.
 */
public final class SaasProperties {

    /**
     * Replaced on each updateProperties call with the object built from the "p2pmigration" keys.
     */
    private Properties p2pMigrationProperties = new Properties();

    /**
     * Replaced on each updateProperties call with the object built from the "rolling.upgrade"
     * keys.
     */
    private Properties rollingUpgradeProperties = new Properties();

    private final static Logger LOG = Logger.getLogger(SaasProperties.class);
    
    private boolean maMigrationRedirectionCheck = false;

    private String idsUrl = "http://localhost:8080/identity-service";

    private String tokenBlacklistFileUrl;

    private String idsMaUrl = "http://localhost:8080/ma";

    private String cloudUIUrl = "http://localhost:8080/cloudUI";

    private String diUIUrl = "http://localhost:8080/diUI";

    private String shellUIUrl = "http://localhost:8080/shell";

    private String frsUrl = "http://localhost:8080/frs/v1";
    
    /**
     * 86400 seconds is 24 hours.
     */
    private  int frsDocDefaultExpiresByOffsetInSec = 86400;
    
    
    private String contentRepoUrl = "http://localhost:8080/content-repo";

    /**
     * Same default as idsUrl, but set independently through ns.url.
     */
    private String nsUrl = "http://localhost:8080/identity-service";

    private String licsUrl = "http://localhost:8080/license-service";

    private String callbackUrl = "http://localhost:8080/callback-service";

    private String newValidatorServiceUrl = "http://localhost:8080/validator-service";

    private String daValidatorServiceUrl = "http://localhost:8080/da-validator-service";

    private String saasConnectionHelpUrl =   "https://network.example/onlinehelp/IICS/prod";

    private String auditlogUrl = "http://localhost:8080/auditlog-service";

    private String autoscalerUrl =  "http://localhost:8080/autoscaler-service/internal/api/v1";

    private String bundleSvcUrl =  "http://localhost:8080/bundle-service/internal/api/v1";

    private String apiCollectionSvcUrl =  "http://localhost:8080/apicollection/internal/api/v1";

    private String structureDiscoverySvcUrl = "http://localhost:8080/structurediscovery-service/internal/api/v1";

    private String jlsUrl =   "http://localhost:8080/jls-di";

    private String pkgrUrl =   "http://localhost:8080/pkgr";
    
    private String pkgrStaticUrl =   "http://localhost:8080/pkgr";

    private String mftUrl =   "http://localhost:8080/mftsaas/internal/api/v1";

    private String pkgMgrUrl =   "http://localhost:8080/package-manager/podlink/api/v1";

    private String hierarchyserviceUrl =   "http://localhost:8080/hierarchyservice";

    private String translationserviceUrl =   "http://localhost:8080/mapping-translation/internal/api/v1";

    private String discaleInternalUrl =   "http://localhost:8080";

    private String discaleExternalUrl =   "http://localhost:8080";

    /**
     * Holds a context path beginning with "/", not a full URL.
     */
    private String disnextContextUrl =   "/disnext/v1";

    /**
     * Holds a context path beginning with "/", not a full URL.
     */
    private String ldtmSvcContextInternalUrl =   "/ldtmservice/internal/api/v1";

    private String disScaleExternalPodUrl =   "http://localhost:8080";

    private String atScaleTuningServiceInternalURL =   "https://pod.example:444/mock-service/autotuner/api/v1";

    private String atScaleTuningServiceExternalURL =   "https://pod.example:444/mock-service/autotuner/api/v1";

    private String ccsserviceUrl =   "http://localhost:8080/ccs";

    private String clusterConfigserviceUrl =  "http://localhost:8080/clustermanager/internal/api/v1";

    private String clusterConfigserviceExternalUrl =  "http://localhost:8080/clustermanager/api/v1";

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
     * Locale.US as a language tag is "en-US", with a hyphen. supportedLocales uses underscore
     * forms such as "en_US".
     */
    private String defaultLocale = Locale.US.toLanguageTag();

    /**
     * Null until updateProperties derives it from supportedLocales.
     */
    private Set<Locale> supportedLocalesSet = null;

    /**
     * Empty until updateProperties derives it from whiteListUrls.
     */
    private String[] whiteListUrlsArr = {};

    /**
     * Comma-separated. Turned into supportedLocalesSet at the end of updateProperties.
     */
    private String supportedLocales = "en,en_US,tr,tr_TR,ja,ja_JP";

    private String whiteListUrls = "";

    private String channelUrl = "http://localhost:16006/channel/tunnel/1.0:saas-channel";

    private String saasUrl = "http://localhost:16006/saas";

    private String saasInternalUrl = "http://localhost:16006/saas";

    private String schedulerUrl = "http://localhost:16006/scheduler/service";

    private String validatorUrl = "http://localhost:16008/validator/services/ValidatorService";

    private String acInternalUrl = "http://localhost:16006/ac";

    private String maUrl = "http://localhost:16006/ma";

    private String macUrl = "http://localhost:16006/mac";

    private String cciUrl = "http://localhost:9991/cci";

    private String kmsUrl = "http://localhost:8080/kms-service/internal";

    private String sdPodBaseUrl = "http://localhost:16006";

    private String sdEmbeddedServicesCtxNames = "/structurediscovery-service";

    private String sdEmbeddedValidationPath ="/atlweb/api/v3.0/validateWidget";

    private boolean passwordEncrypt = false;

    private String mailHost = "mailhost.example";

    private int mailPort = 25;

    /**
     * Null by default, and reset to null on each call when saas.mail.smtp.user is absent.
     */
    private String mailAuthUser = null;    
    
    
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
        restTemplateHttpSockerTimeoutInMilliSec = getValue(props, "rest.template.http.socket.timeout.in.millisec", restTemplateHttpSockerTimeoutInMilliSec);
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

        CCIypeSystemMaxCacheSize = getValue(props, "ccitypesystem.max.cachesize", CCITypeSystemCacheDurationMinutes);

        agentMetricsRetentionPeriod = getValue(props, "agent.metrics.retention.period", agentMetricsRetentionPeriod);

        // Defaults to true on every call, regardless of the previous value.
        useLicenseSelectionsForAgent = getValue(props, "use.license.selections.for.agent", true);

        selectionCacheDurationMinutes = getValue(props, "selection.cache.duration.minutes", selectionCacheDurationMinutes);

        selectionShowProductsByDistinguishingDependencies = getValue(props, "selection.show.products.by.distinguishing.dependencies", selectionShowProductsByDistinguishingDependencies);

        saasOrgIdBatchSize = getValue(props, "saas.org.id.batch.size", saasOrgIdBatchSize);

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

}
