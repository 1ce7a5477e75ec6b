/*
 * Holds one SaaS server's configuration as instance fields, each starting from a hard-coded
 * default and overwritten in place by updateProperties from a java.util.Properties object.
 * updateProperties reads the keys in a fixed sequence and hands getValue each field's current
 * value as the default argument. It then derives the values that depend on others: the locale set,
 * the host arrays built with default.port and default.protocol, and the per-task service URLs
 * built from saasInternalUrl or saasUrl. When saas.password.encrypt is true it runs a fixed set of
 * passwords through decrypt, and it finishes by resolving directory fields against baseDir with
 * convertToFile. The whole reload runs under the instance lock, and an exception thrown midway
 * reaches the caller after the fields before it have already been assigned.
 */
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
 * Final, so it cannot be subclassed. Every setting is a per-instance field that the private
 * updateProperties mutates in place, so one instance carries the result of every load applied to
 * it so far.
 */
public final class SaasProperties {

    /**
     * Log4j logger shared by all instances. updateProperties uses it for the success message, the
     * data integration version warning and each failed directory resolution.
     */
    private static final Logger LOG = Logger
            .getLogger(SaasProperties.class);

    /**
     * The initial values below are what the first updateProperties call passes to getValue as
     * defaults. Later loads pass whatever the previous load stored, except for the handful of
     * reads that pass a literal or null instead.
     */
    private boolean maMigrationRedirectionCheck = false;
    private String idsUrl = "http://localhost:8080/identity-service";
    private String idsMaUrl = "http://localhost:8080/ma";
    private String cloudUIUrl = "http://localhost:8080/cloudUI";
    private String frsUrl = "http://localhost:8080/frs/v1";
    /**
     * 24 * 60 * 60 = 86400 seconds, one day, folded into an int constant at compile time. A
     * frs.default.expiresBy.offsetInSec entry overrides it through the int overload of getValue.
     */
    private int frsDocDefaultExpiresByOffsetInSec = 24 * 60 * 60;
    private String contentRepoUrl = "http://localhost:8080/content-repo";
    private String nsUrl = "http://localhost:8080/identity-service";
    private String licsUrl = "http://localhost:8080/license-service";
    private String auditlogUrl = "http://localhost:8080/auditlog-service";
    private String autoscalerUrl = "http://localhost:8080/autoscaler-service/internal/api/v1";
    private String bundleSvcUrl = "http://localhost:8080/bundle-service/internal/api/v1";
    private String jlsUrl = "http://localhost:8080/jls-di";
    private String pkgrUrl = "http://localhost:8080/pkgr";
    private String pkgrStaticUrl = "http://localhost:8080/pkgr";
    private String mftUrl = "http://localhost:8080/mftsaas/internal/api/v1";
    private String hierarchyserviceUrl = "http://localhost:8080/hierarchyservice";
    /**
     * Held as the string "false" rather than a boolean and read through the String overload of
     * getValue, so users of this field receive text, not a parsed flag.
     */
    private String disableLocalFuturaFont = "false";
    private String kafkaBootstrapServers = "PLAINTEXT://localhost:9092";
    /**
     * Null until the first load. updateProperties rebuilds it from the whole props object on every
     * run and never consults its previous value.
     */
    private Properties loggingClientProperties = null;
    private boolean useLicenseService = true;
    private String saasServiceUser = "admin";
    private String saasServicePassword = "password";

    /**
     * Locale.US.toLanguageTag() yields "en-US" with a hyphen, whereas the supportedLocales list
     * below uses underscore forms such as en_US.
     */
    private String defaultLocale = Locale.US.toLanguageTag();
    /**
     * Null until updateProperties builds it from supportedLocales near the end of a load, after
     * every raw key has been read and the success message has been logged.
     */
    private Set<Locale> supportedLocalesSet = null;
    /**
     * The node arrays start as one "localhost" entry, while pkgrNodesArr and whiteListUrlsArr
     * start empty. updateProperties replaces each one wholesale from the matching raw string
     * below, so no array is ever edited in place.
     */
    private String[] saasNodesArr = new String[] { "localhost" };
    private String[] channelNodesArr = new String[] { "localhost" };
    private String[] schedulerNodesArr = new String[] { "localhost" };
    private String[] acNodesArr = new String[] { "localhost" };
    private String[] maNodesArr = new String[] { "localhost" };
    private String[] macNodesArr = new String[] { "localhost" };
    private String[] pkgrNodesArr = new String[0];
    private String[] whiteListUrlsArr = new String[0];
    /**
     * Port and protocol that getHostPortArray applies when it expands the node strings. Both are
     * read from props immediately before the arrays are built, so an override applies within the
     * same load.
     */
    private String defaultPort = "16006";
    private String defaultProtocol = "http";
    /**
     * Comma-separated locale codes, six in the default. getLocalesSet turns this string into
     * supportedLocalesSet.
     */
    private String supportedLocales = "en,en_US,tr,tr_TR,ja,ja_JP";

    /**
     * Raw node strings exactly as read from props. Within this class they are used only as input
     * to getHostPortArray. taskschedulerNode has no derived array, and whiteListUrls is split by
     * getArray instead.
     */
    private String saasNodes = "localhost";
    private String channelNodes = "localhost";
    private String schedulerNodes = "localhost";
    private String acNodes = "localhost";
    private String maNodes = "localhost";
    private String macNodes = "localhost";
    private String pkgrNodes = "";
    private String taskschedulerNode = "localhost";
    private String whiteListUrls = "";

    /**
     * Base service URLs. saasUrl and saasInternalUrl share a default, and the reload makes the
     * internal one default to the freshly read saasUrl, so setting saas.url alone changes both.
     */
    private String channelUrl = "http://localhost:16006/channel/tunnel/1.0:saas-channel";
    private String saasUrl = "http://localhost:16006/saas";
    private String saasInternalUrl = "http://localhost:16006/saas";
    private String schedulerUrl = "http://localhost:16006/scheduler/service";
    private String validatorUrl = "http://localhost:16008/validator/services/ValidatorService";
    private String acUrl = "http://localhost:16006/ac";
    /**
     * acInternalUrl follows acUrl in the same way that saasInternalUrl follows saasUrl when its
     * own key is absent.
     */
    private String acInternalUrl = "http://localhost:16006/ac";
    private String maUrl = "http://localhost:16006/ma";
    private String macUrl = "http://localhost:16006/mac";
    private String daUrl = "http://localhost:16006/da";
    private String omUrl = "http://localhost:16006/om";
    private String cciUrl = "http://localhost:9991/cci";
    private String kmsUrl = "http://localhost:8080/kms-service/internal";
    private String sdEmbeddedUrl = "http://localhost:8080/structurediscovery-service/AtlanticEmbedded/atlweb/api/v3.0/validateWidget";
    private String sdAppName = "StructureDiscovery";
    /**
     * Date pattern in SimpleDateFormat syntax, where S is the millisecond field. It is stored only
     * as a string, and this class never builds a formatter from it.
     */
    private String sdDateFormat = "yyyy-MM-dd HH:mm:ss.S";
    /**
     * Gates the decrypt block near the end of updateProperties. The flag is read from
     * saas.password.encrypt well before that block, so the block sees the value from the current
     * load.
     */
    private boolean passwordEncrypt = false;

    private String mailHost = "mail.company.example";
    private int mailPort = 25;
    /**
     * Start null and are re-read on every load with null as the default. A reload without the
     * saas.mail.smtp.user and saas.mail.smtp.password keys therefore clears them instead of
     * keeping the earlier values.
     */
    private String mailAuthUser = null;
    private String mailAuthPwd = null;
    private String mailFrom = "admin@company.example";
    /**
     * Field initializers run top to bottom, so at construction this copies the mailFrom default
     * declared just above. updateProperties later re-derives it from the loaded mailFrom.
     */
    private String welcomeMailFrom = mailFrom;
    private String dwEnglishMailingDL = "datawizard@company.example";
    private String dwJapaneseMailingDL = "cloud-jp@company.example";

    private String registerUrl = "";
    private boolean sendLeadToSFDC = true;

    /**
     * Default FTP port 21. User and password start null, but unlike the SMTP credentials their
     * reads pass the current value as the default, so a later load does not reset them.
     */
    private String dnbFtpHost = "localhost";
    private int dnbFtpPort = 21;
    private String dnbFtpUser = null;
    private String dnbFtpPassword = null;
    private boolean dnbFtpSecure = false;

    private String dnbMailHost = "mail.company.example";
    /**
     * 143 is the standard IMAP port, which matches the "imap" provider default. The poll interval
     * of 60 carries no unit anywhere in this class.
     */
    private int dnbMailPort = 143;
    private String dnbMailUser = null;
    private String dnbMailPassword = null;
    private String dnbMailProvider = "imap";
    private int dnbMailPollInterval = 60;

    /**
     * Refresh and import batches both default to ".ref". Only the new-batch extension differs
     * unless a key overrides one of them.
     */
    private String dnbFileExtNewBatch = ".cma";
    private String dnbFileExtRefreshBatch = ".ref";
    private String dnbFileExtImportBatch = ".ref";

    /**
     * Empty string rather than null, so code that reads the default gets a non-null value.
     */
    private String proxyUrl = "";

    /**
     * Default task thread pool size of 250, replaced by saas.task.threadpool.size when that key is
     * present.
     */
    private int taskPool = 250;

    /**
     * Reloads every setting from props in one pass. Because the method is synchronized on the
     * instance, two reloads on the same object never interleave. catalinaBase is handed to
     * replaceParameters as each path-like value is read, while baseDir is used by convertToFile
     * only in the final block. ParseException from the effective-date parse and the runtime
     * exceptions from port-range parsing propagate to the caller through the throws clause.
     * IOExceptions from convertToFile are instead logged field by field and swallowed.
     */
    private synchronized void updateProperties(Properties props,
            String catalinaBase, File baseDir) throws Exception {
        // Each read passes the key and the field's current value, and Java picks the getValue
        // overload by that value's static type. As a result, int and boolean fields receive typed
        // results with no casts at the call site.
        idsUrl = getValue(props, "ids.url", idsUrl);
        idsMaUrl = getValue(props, "ids.ma.url", idsMaUrl);
        cloudUIUrl = getValue(props, "cloud.ui.url", cloudUIUrl);
        frsUrl = getValue(props, "frs.url", frsUrl);
        frsDocDefaultExpiresByOffsetInSec = getValue(props,
                "frs.default.expiresBy.offsetInSec",
                frsDocDefaultExpiresByOffsetInSec);
        contentRepoUrl = getValue(props, "content-repo.url", contentRepoUrl);
        nsUrl = getValue(props, "ns.url", nsUrl);
        licsUrl = getValue(props, "lics.url", licsUrl);
        auditlogUrl = getValue(props, "auditlog.url", auditlogUrl);
        autoscalerUrl = getValue(props, "autoscaler.url", autoscalerUrl);
        bundleSvcUrl = getValue(props, "bundle.service.url", bundleSvcUrl);
        jlsUrl = getValue(props, "jls.url", jlsUrl);
        pkgrUrl = getValue(props, "pkgr.url", pkgrUrl);
        pkgrStaticUrl = getValue(props, "pkgr.static.url", pkgrStaticUrl);
        mftUrl = getValue(props, "mft.url", mftUrl);
        hierarchyserviceUrl = getValue(props, "saas.hservice.url",
                hierarchyserviceUrl);
        disableLocalFuturaFont = getValue(props, "disableLocalFuturaFont",
                disableLocalFuturaFont);
        useLicenseService = getValue(props, "use.license.service",
                useLicenseService);
        saasServiceUser = getValue(props, "saas.service.user", saasServiceUser);
        saasServicePassword = getValue(props, "saas.service.password",
                saasServicePassword);
        kafkaBootstrapServers = getValue(props, "kafka.bootstrap.servers",
                kafkaBootstrapServers);
        // Unlike the keyed reads around it, this passes only props: the logging client settings
        // are derived from the whole object and replace any earlier set.
        loggingClientProperties = getLoggingClientPropertiesAsProperty(props);
        maMigrationRedirectionCheck = getValue(props,
                "ma.migration.redirect.check", maMigrationRedirectionCheck);
        // Both locale strings are stored raw here. The Set<Locale> is built from supportedLocales
        // only after the success log, so a malformed list surfaces late in the load.
        defaultLocale = getValue(props, "saas.default.locale", defaultLocale);
        supportedLocales = getValue(props, "saas.supported.locales",
                supportedLocales);
        // The node lists stay raw strings at this point. They become the *NodesArr arrays near the
        // end of the method, once default.port and default.protocol have been read.
        saasNodes = getValue(props, "saas.nodes", saasNodes);
        channelNodes = getValue(props, "channel.nodes", channelNodes);
        schedulerNodes = getValue(props, "scheduler.nodes", schedulerNodes);
        acNodes = getValue(props, "ac.nodes", acNodes);
        maNodes = getValue(props, "ma.nodes", maNodes);
        macNodes = getValue(props, "mac.nodes", macNodes);
        pkgrNodes = getValue(props, "pkgr.nodes", pkgrNodes);
        taskschedulerNode = getValue(props, "taskscheduler.node",
                taskschedulerNode);
        channelUrl = getValue(props, "saas.channel.url", channelUrl);
        saasUrl = getValue(props, "saas.url", saasUrl);
        // The default argument is saasUrl, assigned on the previous line, not saasInternalUrl's
        // own old value. With no saas.internal.url key, the internal URL becomes whatever saas.url
        // resolved to. Swapping these two lines would base it on the previous load's saasUrl
        // instead.
        saasInternalUrl = getValue(props, "saas.internal.url", saasUrl);
        schedulerUrl = getValue(props, "saas.scheduler.url", schedulerUrl);
        validatorUrl = getValue(props, "saas.validator.url", validatorUrl);
        acUrl = getValue(props, "saas.ac.url", acUrl);
        // Same pattern as saasInternalUrl: the default is the acUrl resolved just above, so the
        // two reads must stay in this order.
        acInternalUrl = getValue(props, "saas.ac.internal.url", acUrl);
        maUrl = getValue(props, "saas.ma.url", maUrl);
        macUrl = getValue(props, "saas.mac.url", macUrl);
        daUrl = getValue(props, "saas.da.url", daUrl);
        omUrl = getValue(props, "saas.om.url", omUrl);
        cciUrl = getValue(props, "saas.cci.url", cciUrl);
        kmsUrl = getValue(props, "kms.url", kmsUrl);
        sdEmbeddedUrl = getValue(props, "saas.sd.embedded.url", sdEmbeddedUrl);
        sdAppName = getValue(props, "saas.sd.app.name", sdAppName);
        sdDateFormat = getValue(props, "saas.sd.date.format", sdDateFormat);
        // Only read here. It takes effect in the decrypt block near the end of the method, after
        // every password has been loaded.
        passwordEncrypt = getValue(props, "saas.password.encrypt",
                passwordEncrypt);
        // Stored raw, and split by getArray into whiteListUrlsArr later in this method.
        whiteListUrls = getValue(props, "saas.whitelist.urls", whiteListUrls);

        mailHost = getValue(props, "saas.mail.smtp.host", mailHost);
        mailPort = getValue(props, "saas.mail.smtp.port", mailPort);
        mailFrom = getValue(props, "saas.mail.from.user", mailFrom);
        // Null defaults, not the fields' previous values, so each load drops the SMTP credentials
        // unless both keys are present.
        mailAuthUser = getValue(props, "saas.mail.smtp.user", null);
        mailAuthPwd = getValue(props, "saas.mail.smtp.password", null);
        // Defaults to mailFrom as resolved three reads earlier. A custom sender address therefore
        // also becomes the welcome sender unless saas.welcome.mail.from.user is set separately.
        welcomeMailFrom = getValue(props, "saas.welcome.mail.from.user",
                mailFrom);
        dwEnglishMailingDL = getValue(props, "saas.dw.en.mail.dl",
                dwEnglishMailingDL);
        dwJapaneseMailingDL = getValue(props, "saas.dw.jp.mail.dl",
                dwJapaneseMailingDL);

        registerUrl = getValue(props, "saas.registeruser.url", registerUrl);
        sendLeadToSFDC = getValue(props, "saas.send.lead.to.sfdc",
                sendLeadToSFDC);

        // FTP settings use their prior values as defaults. dnbFtpPassword is read as configured
        // text here and goes through decrypt at the end only when passwordEncrypt is true.
        dnbFtpHost = getValue(props, "saas.dnb.ftp.host", dnbFtpHost);
        dnbFtpPort = getValue(props, "saas.dnb.ftp.port", dnbFtpPort);
        dnbFtpUser = getValue(props, "saas.dnb.ftp.user", dnbFtpUser);
        dnbFtpPassword = getValue(props, "saas.dnb.ftp.password", dnbFtpPassword);
        dnbFtpSecure = getValue(props, "saas.dnb.ftp.secure", dnbFtpSecure);

        // Mail polling settings. dnbMailPassword is another of the values passed to decrypt in the
        // final password block.
        dnbMailHost = getValue(props, "saas.dnb.mail.host", dnbMailHost);
        dnbMailPort = getValue(props, "saas.dnb.mail.port", dnbMailPort);
        dnbMailUser = getValue(props, "saas.dnb.mail.user", dnbMailUser);
        dnbMailPassword = getValue(props, "saas.dnb.mail.password",
                dnbMailPassword);
        dnbMailProvider = getValue(props, "saas.dnb.mail.provider",
                dnbMailProvider);
        dnbMailPollInterval = getValue(props, "saas.dnb.mail.poll.interval",
                dnbMailPollInterval);
        // The three extension keys are independent. Overriding refreshbatch leaves importbatch at
        // its own value, and the reverse holds too.
        dnbFileExtNewBatch = getValue(props, "saas.dnb.file.ext.newbatch",
                dnbFileExtNewBatch);
        dnbFileExtRefreshBatch = getValue(props, "saas.dnb.file.ext.refreshbatch",
                dnbFileExtRefreshBatch);
        dnbFileExtImportBatch = getValue(props, "saas.dnb.file.ext.importbatch",
                dnbFileExtImportBatch);

        // installAnywherePath is read without replaceParameters, yet it still goes through
        // convertToFile with baseDir in the final block.
        proxyUrl = getValue(props, "saas.proxy.server.url", proxyUrl);
        installAnywherePath = getValue(props, "saas.installanywhere.path",
                installAnywherePath);

        // Path values pass through two stages. replaceParameters with catalinaBase runs here,
        // right after the read, and convertToFile with baseDir runs at the end of the method for
        // the fields listed there. The sequence of this method fixes the order of the two stages.
        saasAppDir = replaceParameters(getValue(props, "saas.app.dir",
                saasAppDir), catalinaBase);
        saasDir = replaceParameters(getValue(props, "saas.work.dir", saasDir),
                catalinaBase);
        i18nDir = replaceParameters(getValue(props, "i18n.dir", i18nDir),
                catalinaBase);
        saasTxPluginsDir = replaceParameters(getValue(props,
                "saas.txplugins.dir", saasTxPluginsDir), catalinaBase);
        mapgenDir = replaceParameters(getValue(props, "saas.mapgen.dir",
                mapgenDir), catalinaBase);
        pcsSystemAgent = getValue(props, "saas.pcs.system.agent",
                pcsSystemAgent);
        pcsTaskTotalSourcePartitions = getValue(props,
                "saas.pcs.task.total.source.partitions",
                pcsTaskTotalSourcePartitions);
        pcsTaskTotalTargetPartitions = getValue(props,
                "saas.pcs.task.total.target.partitions",
                pcsTaskTotalTargetPartitions);
        pcsTaskReorderGroups = getValue(props, "saas.pcs.task.reorder.groups",
                pcsTaskReorderGroups);
        // The key is saas.cust.upload.dir even though the field is pcsXmlDir. This directory is
        // also in the convertToFile list at the end.
        pcsXmlDir = replaceParameters(getValue(props, "saas.cust.upload.dir",
                pcsXmlDir), catalinaBase);
        // atlanticDir, agentPackagesDir, agentPackagesTempDir and agentMetricsPackagesName receive
        // replaceParameters, but none of them is passed to convertToFile later. They therefore
        // hold the substituted text as it stands.
        atlanticDir = replaceParameters(getValue(props,
                "saas.atlantic.model.dir", atlanticDir), catalinaBase);
        agentPackagesDir = replaceParameters(getValue(props,
                "agent.packages.dir", agentPackagesDir), catalinaBase);
        agentPackagesTempDir = replaceParameters(getValue(props,
                "agent.packages.temp.dir",
                agentPackagesTempDir), catalinaBase);
        agentPackageSwagger = getValue(props, "agent.package.swagger",
                agentPackageSwagger);
        orgMigTempDir = replaceParameters(getValue(props, "org.mig.temp.dir",
                orgMigTempDir), catalinaBase);
        orgMigMemBuf = getValue(props, "org.mig.mem.buf", orgMigMemBuf);
        agentMetricsPackagesName = replaceParameters(getValue(props,
                "agent.metrics.package.name", agentMetricsPackagesName),
                catalinaBase);
        checkMetricsBeforeUpgrade = getValue(props,
                "check.metrics.before.upgrade", checkMetricsBeforeUpgrade);
        logConfigTimestampChange = getValue(props,
                "log.config.timestamp.change", logConfigTimestampChange);

        // Read with an empty default so that an absent key is simply skipped by the isEmpty test
        // below.
        String temp = getValue(props, "agent.packages.no.license.required.csv.list", "");
        if (!temp.isEmpty()) {
        	// Appends instead of assigning, so the list keeps its prior content. For example, an
        	// existing list "a" and a property value "b,c" produce "a,b,c". Each later load that
        	// carries the key appends the value once more.
        	agentPackagesNoLicenseRequiredCSVList = agentPackagesNoLicenseRequiredCSVList + "," + temp;
        }
        // Agent timing and cleanup batch settings. Each is a plain read with the current value as
        // its default, and no range is checked here.
        agentPingTimeout = getValue(props, "agent.ping.timeout",
                agentPingTimeout);
        agentAppActiveTimeCheck = getValue(props, "agent.app.active.time.check",
                agentAppActiveTimeCheck);
        appNoHeartbeatDays = getValue(props, "app.no.heartbeat.days",
                appNoHeartbeatDays);
        appHeartbeatDeleteBatch = getValue(props, "app.heartbeat.delete.batch",
                appHeartbeatDeleteBatch);
        orgDeleteObjectBatch = getValue(props, "org.object.delete.batch",
                orgDeleteObjectBatch);
        agentLogDeleteBatch = getValue(props, "agent.log.delete.batch",
                agentLogDeleteBatch);
        agentLogDeleteLimit = getValue(props, "agent.log.delete.limit",
                agentLogDeleteLimit);
        // Separate connection and socket timeouts for blackout-window calls and for log fetches.
        // Their units are not fixed anywhere in this class.
        blackoutWindowConnectionTimeout = getValue(props,
                "saas.blackout.window.connection.timeout",
                blackoutWindowConnectionTimeout);
        blackoutWindowSocketTimeout = getValue(props,
                "saas.blackout.window.socket.timeout",
                blackoutWindowSocketTimeout);
        logFetchConnectionTimeout = getValue(props,
                "saas.log.fetch.connection.timeout",
                logFetchConnectionTimeout);
        logFetchSocketTimeout = getValue(props,
                "saas.log.fetch.socket.timeout",
                logFetchSocketTimeout);
        // Four more directories are substituted now. Of these, configDir is the only one not
        // passed to convertToFile at the end of the method.
        dataFilesDir = replaceParameters(getValue(props, "saas.data.files.dir",
                dataFilesDir), catalinaBase);
        errorLogsDir = replaceParameters(getValue(props, "saas.error.logs.dir",
                errorLogsDir), catalinaBase);
        configDir = replaceParameters(
                getValue(props, "saas.config.dir", configDir), catalinaBase);
        custAppsDir = replaceParameters(getValue(props, "saas.cust.apps.dir",
                custAppsDir), catalinaBase);

        // Whatever value results here stays in effect. The check below only compares it with the
        // version constant compiled into the build and logs when the major component differs.
        dataIntegrationAppVersion = getValue(props,
                "data.integration.app.version", dataIntegrationAppVersion);
        // Exact string equality skips the split entirely. Otherwise both strings are split on a
        // literal dot, escaped because split takes a regex, and only element 0 is compared. For
        // example, "3.2" against "3.9" logs nothing, while "4.0" against "3.9" logs a warning.
        if (!dataIntegrationAppVersion
                .equals(AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION)) {
            // An empty configured value splits to a one-element array holding "", so element 0
            // exists and simply differs from the build's first component.
            String[] configVersion = dataIntegrationAppVersion.split("\\.");
            String[] buildVersion = AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION
                    .split("\\.");
            if (!configVersion[0].equals(buildVersion[0])) {
                LOG.warn("Data integration version set to "
                        + dataIntegrationAppVersion
                        + " which is different from "
                        + AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION);
            }
        }

        outboundMsgUrlVersion = getValue(props,
                "saas.outboundmsg.url.version",
                outboundMsgUrlVersion);

        // Thread pool sizes and the throttle limit are read as plain values and handed on
        // unchanged.
        taskPool = getValue(props, "saas.task.threadpool.size", taskPool);
        threadPoolThrottleLimit = getValue(props, "saas.task.threadpool.throttle.limit", threadPoolThrottleLimit);
        mapgenPool = getValue(props, "saas.mapgen.threadpool.size", mapgenPool);
        deleteSessionDataPool = getValue(props, "saas.deletesessiondata.threadpool.size", deleteSessionDataPool);

        systemOrgId = getValue(props, "saas.systemorg.id", systemOrgId);
        systemOrgPassword = getValue(props, "saas.systemorg.password",
                systemOrgPassword);
        // HTTP client behaviour: whether curl is used, the timeout, the retry count and the
        // back-off period between retries, each under a saas.http.client key except saas.use.curl.
        useCurl = getValue(props, "saas.use.curl", useCurl);
        httpClientTimeout = getValue(props, "saas.http.client.timeout",
                httpClientTimeout);
        httpRetryAttempts = getValue(props, "saas.http.client.retryattempts",
                httpRetryAttempts);
        httpBackOffPeriod = getValue(props, "saas.http.client.backoff",
                httpBackOffPeriod);

        dtmBufferBlockSize = getValue(props, "saas.dtmbufferblocksize",
                dtmBufferBlockSize);
        dtmBufferPoolSize = getValue(props, "saas.dtmbufferpoolsize",
                dtmBufferPoolSize);

        // Separate commit intervals for full and CDC replication, both read as plain values.
        repFullCommitInterval = getValue(props,
                "saas.replicator.full.commitinterval", repFullCommitInterval);
        repCdcCommitInterval = getValue(props,
                "saas.replicator.cdc.commitinterval", repCdcCommitInterval);

        mapgenVerboseLog = getValue(props, "saas.mapgen.verboselog",
                mapgenVerboseLog);
        mapgenNumLogs = getValue(props, "saas.mapgen.numlogs", mapgenNumLogs);
        sfdcLookupUseJoiner = getValue(props,
                "saas.mapgen.sfdc.lookup.usejoiner", sfdcLookupUseJoiner);
        optimizeSourceFields = getValue(props,
                "saas.mapgen.optimize.sourcefields", optimizeSourceFields);

        callbackFeatureFlag = getValue(props,
                "callback.feature.flag", callbackFeatureFlag);
        c3p0MaxPoolSizeCallback = getValue(props,
                "callback.max.pool.size", c3p0MaxPoolSizeCallback);
        // Each repository has its own URL, user name and password triple under repo.<name>.db. The
        // passwords read here are the configured text, and only those named in the final password
        // block are later decrypted.
        jdbcDriverClass = getValue(props, "repo.jdbc.driver.class",
                jdbcDriverClass);
        repoCallbackDbUrl = getValue(props, "repo.callback.db.url",
                repoCallbackDbUrl);
        repoCallbackDbUsername = getValue(props, "repo.callback.db.username",
                repoCallbackDbUsername);
        repoCallbackDbPassword = getValue(props, "repo.callback.db.password",
                repoCallbackDbPassword);

        repoAppDbUrl = getValue(props, "repo.app.db.url", repoAppDbUrl);
        repoAppDbUsername = getValue(props, "repo.app.db.username",
                repoAppDbUsername);
        repoAppDbPassword = getValue(props, "repo.app.db.password",
                repoAppDbPassword);

        repoSchedulerDbUrl = getValue(props, "repo.scheduler.db.url",
                repoSchedulerDbUrl);
        repoSchedulerDbUsername = getValue(props, "repo.scheduler.db.username",
                repoSchedulerDbUsername);
        repoSchedulerDbPassword = getValue(props, "repo.scheduler.db.password",
                repoSchedulerDbPassword);

        repoLogDbUrl = getValue(props, "repo.log.db.url", repoLogDbUrl);
        repoLogDbUsername = getValue(props, "repo.log.db.username",
                repoLogDbUsername);
        repoLogDbPassword = getValue(props, "repo.log.db.password",
                repoLogDbPassword);

        repoAcDbUrl = getValue(props, "repo.ac.db.url", repoAcDbUrl);
        repoAcDbUsername = getValue(props, "repo.ac.db.username",
                repoAcDbUsername);
        repoAcDbPassword = getValue(props, "repo.ac.db.password",
                repoAcDbPassword);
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

        // Connection pool sizing: a shared initial and minimum size, then a maximum for each
        // repository and for each id-generator pool, every one under its own repo.c3p0.maxPoolSize
        // key.
        c3p0InitialPoolSize = getValue(props, "repo.c3p0.initialPoolSize",
                c3p0InitialPoolSize);
        c3p0MinPoolSize = getValue(props, "repo.c3p0.minPoolSize",
                c3p0MinPoolSize);

        c3p0MaxPoolSizeApp = getValue(props, "repo.c3p0.maxPoolSize.app",
                c3p0MaxPoolSizeApp);
        c3p0MaxPoolSizeLog = getValue(props, "repo.c3p0.maxPoolSize.log",
                c3p0MaxPoolSizeLog);
        c3p0MaxPoolSizeDq = getValue(props, "repo.c3p0.maxPoolSize.dq",
                c3p0MaxPoolSizeDq);
        c3p0MaxPoolSizeAc = getValue(props, "repo.c3p0.maxPoolSize.ac",
                c3p0MaxPoolSizeAc);
        c3p0MaxPoolSizeAd = getValue(props, "repo.c3p0.maxPoolSize.ad",
                c3p0MaxPoolSizeAd);
        c3p0MaxPoolSizeSch = getValue(props, "repo.c3p0.maxPoolSize.scheduler",
                c3p0MaxPoolSizeSch);
        c3p0MaxPoolSizeMa = getValue(props, "repo.c3p0.maxPoolSize.ma",
                c3p0MaxPoolSizeMa);

        c3p0MaxPoolSizeAcApp = getValue(props,
                "repo.c3p0.maxPoolSize.ac.app",
                c3p0MaxPoolSizeAcApp);
        c3p0MaxPoolSizeAcLog = getValue(props,
                "repo.c3p0.maxPoolSize.ac.log",
                c3p0MaxPoolSizeAcLog);
        c3p0MaxPoolSizeAcDq = getValue(props, "repo.c3p0.maxPoolSize.ac.dq",
                c3p0MaxPoolSizeAcDq);
        c3p0MaxPoolSizeAcAd = getValue(props, "repo.c3p0.maxPoolSize.ac.ad",
                c3p0MaxPoolSizeAcAd);
        c3p0MaxPoolSizeAppIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.app.id.gen",
                c3p0MaxPoolSizeAppIdGen);
        c3p0MaxPoolSizeLogIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.log.id.gen", c3p0MaxPoolSizeLogIdGen);
        c3p0MaxPoolSizeDqIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.dq.id.gen", c3p0MaxPoolSizeDqIdGen);
        c3p0MaxPoolSizeAdIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ad.id.gen", c3p0MaxPoolSizeAdIdGen);
        c3p0MaxPoolSizeSchIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.scheduler.id.gen",
                c3p0MaxPoolSizeSchIdGen);

        c3p0MaxPoolSizeAcAppIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.app.id.gen", c3p0MaxPoolSizeAcAppIdGen);
        c3p0MaxPoolSizeAcLogIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.log.id.gen", c3p0MaxPoolSizeAcLogIdGen);
        c3p0MaxPoolSizeAcDqIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.dq.id.gen", c3p0MaxPoolSizeAcDqIdGen);
        c3p0MaxPoolSizeAcAdIdGen = getValue(props,
                "repo.c3p0.maxPoolSize.ac.ad.id.gen", c3p0MaxPoolSizeAcAdIdGen);

        // Pool behaviour settings, including acquire retries and increment, idle testing,
        // connection age and the unreturned-connection timeout with its stack-trace flag.
        c3p0AcquireRetryAttmpts = getValue(props,
                "repo.c3p0.acquireRetryAttempts", c3p0AcquireRetryAttmpts);
        c3p0AcquireIncrement = getValue(props, "repo.c3p0.acquireIncrement",
                c3p0AcquireIncrement);
        c3p0IdleConnTestPeriod = getValue(props,
                "repo.c3p0.idleConnectionTestPeriod", c3p0IdleConnTestPeriod);
        c3p0MaxIdleTime = getValue(props, "repo.c3p0.maxIdleTime",
                c3p0MaxIdleTime);
        c3p0MaxConnAge = getValue(props, "repo.c3p0.maxConnectionAge",
                c3p0MaxConnAge);
        c3p0AutomaticTestTable = getValue(props,
                "repo.c3p0.automaticTestTable", c3p0AutomaticTestTable);
        c3p0TestConnOnCheckin = getValue(props,
                "repo.c3p0.testConnectionOnCheckin", c3p0TestConnOnCheckin);
        c3p0UnretConnTimeout = getValue(props,
                "repo.c3p0.unreturnedConnectionTimeout", c3p0UnretConnTimeout);
        c3p0DebugUnretConn = getValue(props,
                "repo.c3p0.debugUnreturnedConnectionStackTraces",
                c3p0DebugUnretConn);

        // Persistence layer settings are read as values under repo.hibernate keys; this class only
        // stores them.
        hibernateDialect = getValue(props, "repo.hibernate.dialect",
                hibernateDialect);
        hibernateShowSql = getValue(props, "repo.hibernate.show_sql",
                hibernateShowSql);
        hibernateUseOuterJoin = getValue(props,
                "repo.hibernate.use_outer_join", hibernateUseOuterJoin);
        hibernateHbm2ddlAuto = getValue(props,
                "repo.hibernate.hbm2ddl.auto", hibernateHbm2ddlAuto);
        hibernateGenStats = getValue(props,
                "repo.hibernate.generate_statistics", hibernateGenStats);
        hibernateUseCache2nd = getValue(props,
                "repo.hibernate.cache.use_second_level_cache", hibernateUseCache2nd);

        // Endpoint, admin credentials and session pool limits for the zuora keys. The admin
        // password is one of the values decrypted at the end when passwordEncrypt is true.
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

        avsTrialPostalTransactions = getValue(props,
                "avs.trial.postal.transactions",
                avsTrialPostalTransactions);

        trepoFileRecordExpire = getValue(props,
                "trepo.file_record.expire_time",
                trepoFileRecordExpire);
        sysDefCfgCacheRefreshPeriod = getValue(props,
                "saas.system.default.config.update.time.cache.refresh.period",
                sysDefCfgCacheRefreshPeriod);

        enableFeatureSysAgentPkgMgmt = getValue(props,
                "saas.enable.feature.system.agent.package.management",
                enableFeatureSysAgentPkgMgmt);
        tunnelTimeout = getValue(props, "tunnel.timeout", tunnelTimeout);
        // Stored raw here, then split by getArray into apiRegistrationCodesArr once all keys have
        // been read.
        apiRegistrationCodes = getValue(props, "saas.api.reg.codes",
                apiRegistrationCodes);
        cloudUIDevCookieDomain = getValue(props, "cloudui.dev.cookie.domain",
                cloudUIDevCookieDomain);
        taskAlreadyRunningCheckInactiveAgent = getValue(props,
                "saas.task.already.running.check.inactive.agent",
                taskAlreadyRunningCheckInactiveAgent);
        agentProxyHttpConnectTimeout = getValue(props,
                "agent.proxy.http.connect.timeout",
                agentProxyHttpConnectTimeout);
        agentProxyHttpReadTimeout = getValue(props,
                "agent.proxy.http.read.timeout", agentProxyHttpReadTimeout);
        agentProxyHttpMaxConnections = getValue(props,
                "agent.proxy.http.max.connections",
                agentProxyHttpMaxConnections);
        // Read and substituted in two separate statements, which gives the same result as the
        // one-expression form used for the directories. This path is not passed to convertToFile.
        saasMqBrokerStorePath = getValue(props, "saas.mq.broker.message.store.path",
                saasMqBrokerStorePath);
        saasMqBrokerStorePath = replaceParameters(saasMqBrokerStorePath, catalinaBase);
        saasMqBrokerPort = getValue(props, "saas.mq.broker.port",
                saasMqBrokerPort);
        saasMqBrokerUrl = getValue(props, "saas.mq.broker.url", saasMqBrokerUrl);
        saasMqBrokerUser = getValue(props, "saas.mq.broker.user",
                saasMqBrokerUser);
        saasMqBrokerPassword = getValue(props, "saas.mq.broker.password",
                saasMqBrokerPassword);
        marketReviewTeamEmails = getValue(props, "market.review.team.emails",
                marketReviewTeamEmails);

        dtemplateStorageType = getValue(props,
                "dtemplate.storage.type", dtemplateStorageType);
        contentStorageTypeDTemplate = getValue(props,
                "content.storage.type.dtemplate", contentStorageTypeDTemplate);
        contentStorageTypeImage = getValue(props,
                "content.storage.type.dtemplate", contentStorageTypeImage);
        contentStorageTypeMavTemplate = getValue(props,
                "content.storage.type.dtemplate",
                contentStorageTypeMavTemplate);
        spiUrl = getValue(props, "saas.spi.url", spiUrl);
        designerWebAppContext = getValue(props,
                "da.webapp.context",
                designerWebAppContext);
        // File storage choice and the blob chunk size and policy, all taken as configured.
        defaultFileStorage = getValue(props, "repo.default.file.storage",
                defaultFileStorage);
        blobFileStorageChunkSize = getValue(props,
                "repo.blob.file.storage.chunk.size", blobFileStorageChunkSize);
        blobFileStorageChunkPolicy = getValue(props,
                "repo.blob.file.storage.chunk.policy",
                blobFileStorageChunkPolicy);

        repoDssUseJsonModel = getValue(props,
                "repo.dss.useJsonModel", repoDssUseJsonModel);

        // Scheduler thread count and misfire threshold. The key names give the threshold in
        // milliseconds.
        schedulerQuartzNoOfThreads = getValue(props,
                "scheduler.quartz.noOfThreads",
                schedulerQuartzNoOfThreads);
        schedulerQuartzMisfireThresholdInMillis = getValue(props,
                "scheduler.quartz.misfirethresholdInMillis",
                schedulerQuartzMisfireThresholdInMillis);

        // These reads pass null as the default instead of the current value, so a reload without
        // the keys resets the fields to null. The same holds for the log storage keys, the
        // deployment name and both default edition registration codes below.
        dwS3StorageBucket = getValue(props, "dw.s3Storage.bucket",
                null);
        dwS3StorageAccessKeyId = getValue(props, "dw.s3Storage.accessKeyId",
                null);
        dwS3StorageAccessKeySecret = getValue(props,
                "dw.s3Storage.accessKeySecret", null);

        logS3StorageRegion = getValue(props, "log.s3Storage.region", null);
        logS3StorageBucket = getValue(props, "log.s3Storage.bucket", null);
        logS3StorageAccessKeyId = getValue(props, "log.s3Storage.accessKeyId", null);
        logS3StorageAccessKeySecret = getValue(props, "log.s3Storage.accessKeySecret", null);

        logAzureStorageConnectionString = getValue(props, "log.azureStorage.connectionString", null);
        // Unlike the connection string just above, the container name uses its previous value as
        // the default, so it survives a reload that omits the key.
        logAzureStorageBlobContainer = getValue(props, "log.azureStorage.blob.container", logAzureStorageBlobContainer);

        deployment = getValue(props, "saas.deployment", null);
        allowIcsPings = getValue(props, "clientAccessFilter.allowIcsAlivePings", allowIcsPings);
        allowResendAuthenticationEmail = getValue(props, "allow.resend.authentication.email", allowResendAuthenticationEmail);
        javaKeyStoreDir = getValue(props, "jks.dir", javaKeyStoreDir);
        javaKeyStoreFileName = getValue(props, "jks.filename", javaKeyStoreFileName);
        javaKeyStorePassword = getValue(props, "jks.password", javaKeyStorePassword);

        // The default is the literal "icsdefault", not the field's prior value, so every reload
        // without brand.token falls back to that literal.
        brandToken = getValue(props, "brand.token", "icsdefault");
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
        marketPlaceCloudMallUrl = getValue(props, "mp.cloud.mall.url",
                marketPlaceCloudMallUrl);

        // Substituted here and resolved with convertToFile in the final block, after every other
        // directory.
        bundleReplicationDumpFolder = replaceParameters(getValue(props,
                "bundle.replication.dump.folder",
                bundleReplicationDumpFolder), catalinaBase);

        datagridAclFilterTmpTableEnabled = getValue(props,
                "datagrid.acl.filter.tmptable.enabled",
                datagridAclFilterTmpTableEnabled);

        // Callback queue tuning. Where the key names give units, they are seconds, and each read
        // passes the field's current value as its default.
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

        zookeeperConnectionString = getValue(props,
                "zookeeper.connectionString", zookeeperConnectionString);
        zookeeperBasePath = getValue(props, "zookeeper.basePath",
                zookeeperBasePath);
        // System connector list, the plugin id generation flag and the download platform, each
        // under a saas key.
        systemConnectorList = getValue(props, "saas.systemConnectorList", systemConnectorList);
        systemCanGeneratePluginId = getValue(props, "saas.connector.pluginId.canGenerate", systemCanGeneratePluginId);
        systemConnectorDownloadPlatform = getValue(props, "saas.connector.download.platform", systemConnectorDownloadPlatform);

        // Agent group names for four task families and one application name, all plain string
        // reads.
        agentGroupNameDQ = getValue(props, "saas.agent.group.dq", agentGroupNameDQ);
        agentGroupNameDNB = getValue(props, "saas.agent.group.dnb", agentGroupNameDNB);
        agentGroupNameCloud = getValue(props, "saas.agent.group.cloud", agentGroupNameCloud);
        agentGroupNameDW = getValue(props, "saas.agent.group.dw", agentGroupNameDW);
        appNameDW = getValue(props, "app.name.datawizard", appNameDW);
        discoveryIQUrl = getValue(props, "discovery.iq.url", discoveryIQUrl);

        defaultTimeZone = getValue(props, "default.timezone", defaultTimeZone);
        defaultCountry = getValue(props, "default.country", defaultCountry);
        defaultAtlasTrialProjectId = getValue(props, "atlas.trial.project.id", defaultAtlasTrialProjectId);

        sfdcServiceUrl = getValue(props, "sfdc.service.url", sfdcServiceUrl);
        // newSfdcServiceUrl is paired with the effective date parsed on the next lines, and both
        // can be overridden independently.
        newSfdcServiceUrl = getValue(props, "sfdc.new.service.url", newSfdcServiceUrl);
        // A fresh formatter is built on every load with pattern yyyy-MM-dd, which is lenient by
        // default, so an out-of-range month rolls into the following year instead of failing. Text
        // that does not fit the pattern throws ParseException, which propagates out of
        // updateProperties after all earlier fields have been set. The default string must match
        // the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        newSfdcServiceUrlEffectTime = sdf.parse(getValue(props, "sfdc.new.service.url.effect.date",
                defaultNewSfdcServiceUrlEffectDate));

        ffSupportsMultiCharDelimiter = getValue(props,
                "flat.file.supports.multi.char.delimiter",
                ffSupportsMultiCharDelimiter);

        systemMaintenanceUrlSubstring = getValue(props,
                "system.maintenance.url.substring",
                systemMaintenanceUrlSubstring);
        systemMaintenanceInfo = getValue(props,
                "system.maintenance.info", systemMaintenanceInfo);

        killTaskflowOnAgentDisconnect = getValue(props, "saas.kill.taskflow.on.disconnect", killTaskflowOnAgentDisconnect);

        slowQueryTime = getValue(props, "slow.query.time", slowQueryTime);
        // Calls props.getProperty directly and bypasses getValue, so there is no default. An
        // absent key makes getProperty return null, and getArray receives that null.
        objMigTgtEnvUrls = getArray(props.getProperty("obj.mig.tgt.env.url"));
        testRuntimeConnection = getValue(props,
                "saas.test.runtime.connection", testRuntimeConnection);
        mySupportSiteUrl = getValue(props, "mysupport.site.url", mySupportSiteUrl);

        downloadPlatformAgent = getValue(props,
                "download.platform.agent", downloadPlatformAgent);

        auditLogDisabled = getValue(props, "repo.audit.log.disabled", auditLogDisabled);
        // Excluded audit categories and the enabled org ids are parsed by dedicated helpers that
        // receive props, the key and the current value, rather than by getValue.
        auditLogExcludedCategories = parseExcludedProperties(props,
                "repo.audit.log.excluded.categories", auditLogExcludedCategories);
        auditLogCategoryOverwriteProperties = getValue(props, "repo.audit.log.category.properties", auditLogCategoryOverwriteProperties);

        pkgrEnabledOrgIds = parsePkgrEnabledOrgIds(props,
                "pkgr.enabled.orgids", pkgrEnabledOrgIds);

        enableMySQLConnector = getValue(props, "mysql.enable", enableMySQLConnector);
        enableTimezoneFeature = getValue(props, "enable.timezone.feature", enableTimezoneFeature);

        // Nine per-task-type flags for scheduled runs, one key for each task type under the
        // saas.task.scheduled.execution.privilege prefix.
        saasTaskScheduledExecutionPrivilegeEnableAvsCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.avs.check", saasTaskScheduledExecutionPrivilegeEnableAvsCheck);
        saasTaskScheduledExecutionPrivilegeEnableDmaskCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.dmask.check", saasTaskScheduledExecutionPrivilegeEnableDmaskCheck);
        saasTaskScheduledExecutionPrivilegeEnableDnbCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.dnb.check", saasTaskScheduledExecutionPrivilegeEnableDnbCheck);
        saasTaskScheduledExecutionPrivilegeEnableDqaCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.dqa.check", saasTaskScheduledExecutionPrivilegeEnableDqaCheck);
        saasTaskScheduledExecutionPrivilegeEnableDrsCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.drs.check", saasTaskScheduledExecutionPrivilegeEnableDrsCheck);
        saasTaskScheduledExecutionPrivilegeEnableDssCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.dss.check", saasTaskScheduledExecutionPrivilegeEnableDssCheck);
        saasTaskScheduledExecutionPrivilegeEnableMttCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.mtt.check", saasTaskScheduledExecutionPrivilegeEnableMttCheck);
        saasTaskScheduledExecutionPrivilegeEnablePcsCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.pcs.check", saasTaskScheduledExecutionPrivilegeEnablePcsCheck);
        saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = getValue(props, "saas.task.scheduled.execution.privilege.enable.workflow.check", saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck);

        // The same nine task types again, for runs under the saas.task.ics.ui.execution.privilege
        // prefix. These are read independently of the scheduled flags above.
        saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.avs.check", saasTaskIcsUIExecutionPrivilegeEnableAvsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.dmask.check", saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.dnb.check", saasTaskIcsUIExecutionPrivilegeEnableDnbCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.dqa.check", saasTaskIcsUIExecutionPrivilegeEnableDqaCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.drs.check", saasTaskIcsUIExecutionPrivilegeEnableDrsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableDssCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.dss.check", saasTaskIcsUIExecutionPrivilegeEnableDssCheck);
        saasTaskIcsUIExecutionPrivilegeEnableMttCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.mtt.check", saasTaskIcsUIExecutionPrivilegeEnableMttCheck);
        saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.pcs.check", saasTaskIcsUIExecutionPrivilegeEnablePcsCheck);
        saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = getValue(props, "saas.task.ics.ui.execution.privilege.enable.workflow.check", saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck);

        // Group-level privilege flags and related options. Nothing in this method links their
        // values to the per-type flags read above.
        saasTaskEnableScheduleExecutionPrivilegeCheck = getValue(props, "saas.task.enable.scheduled.execution.privilege.check", saasTaskEnableScheduleExecutionPrivilegeCheck);
        saasTaskEnableIcsUIExecutionPrivilegeCheck = getValue(props, "saas.task.enable.ics.ui.execution.privilege.check", saasTaskEnableIcsUIExecutionPrivilegeCheck);
        saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = getValue(props, "saas.task.scheduled.execution.interpret.empty.execute.as.admin", saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin);
        saasAcEnableScheduledSystemTasksPrivilegeChecking = getValue(props, "saas.ac.enable.scheduled.system.tasks.privilege.checking", saasAcEnableScheduledSystemTasksPrivilegeChecking);
        // The key is spelled saas.task.mtt.exection.privilege.enable.mapping.check exactly as
        // written, so a configuration file must use that spelling for the override to apply.
        saasTaskMttExecutionPrivilegeEnableMappingCheck = getValue(props, "saas.task.mtt.exection.privilege.enable.mapping.check", saasTaskMttExecutionPrivilegeEnableMappingCheck);
        // Autoscaling limits for cloud agents, read as plain values.
        cloudAgentAutoScaleDtmMaxDtmProcesses = getValue(props, "cloudagent.autoscale.dtm.maxDTMProcesses", cloudAgentAutoScaleDtmMaxDtmProcesses);
        cloudAgentAutoScaleMinimumNumberOfRunningAgents = getValue(props, "cloudagent.autoscale.minimum.number.of.running.agents", cloudAgentAutoScaleMinimumNumberOfRunningAgents);

        // Timeouts in milliseconds, connection pool limits and the session id cache settings for
        // login-as calls.
        saasLoginAsConnectTimeoutMilliseconds = getValue(props, "saas.login.as.connect.timeout.milliseconds", saasLoginAsConnectTimeoutMilliseconds);
        saasLoginAsSocketTimeoutMilliseconds = getValue(props, "saas.login.as.socket.timeout.milliseconds", saasLoginAsSocketTimeoutMilliseconds);
        saasLoginAsMaxConnSize = getValue(props, "saas.login.as.max.connection.total", saasLoginAsMaxConnSize);
        saasLoginAsConnectionPerRoute = getValue(props, "saas.login.as.max.connection.per.route", saasLoginAsConnectionPerRoute);
        saasLoginAsSessionIdCacheSize = getValue(props, "saas.login.as.session.id.cache.size", saasLoginAsSessionIdCacheSize);
        saasLoginAsSessionIdCacheTimeoutMilliseconds = getValue(props, "saas.login.as.session.id.cache.timeout.milliseconds", saasLoginAsSessionIdCacheTimeoutMilliseconds);

        // Pool size, per-route limit and three timeouts in milliseconds for REST template calls.
        restTemplateMaxConnSize = getValue(props, "rest.template.max.conn.pool.size", restTemplateMaxConnSize);
        restTemplateMaxConnPerRouteSize = getValue(props, "rest.template.max.conn.per.route.size", restTemplateMaxConnPerRouteSize);
        restTemplateHttpSocketTimeoutInMilliSec = getValue(props, "rest.template.http.socket.timeout.in.millisec", restTemplateHttpSocketTimeoutInMilliSec);
        restTemplateHttpConnectTimeoutInMilliSec = getValue(props, "rest.template.http.conn.timeout.in.millisec", restTemplateHttpConnectTimeoutInMilliSec);
        restTemplateHttpRequestConnectTimeoutInMilliSec = getValue(props, "rest.template.http.request.conn.timeout.in.millisec", restTemplateHttpRequestConnectTimeoutInMilliSec);

        // Logged after all raw keys are read, but before the derived values, the decrypt block and
        // directory resolution. An exception in those later steps therefore follows this message
        // in the log.
        LOG.info("saas.properties loaded successfully");

        // Built only now, from the supportedLocales string read earlier, so the set always
        // reflects the current load.
        supportedLocalesSet = getLocalesSet(supportedLocales);

        // Read just before the node arrays that need them. No earlier read in this method depends
        // on these two values.
        defaultPort = getValue(props, "default.port", defaultPort);
        defaultProtocol = getValue(props, "default.protocol", defaultProtocol);

        // Each node string is expanded with the default port and protocol, and every array is
        // rebuilt even when its source string did not change.
        saasNodesArr = getHostPortArray(saasNodes, defaultPort, defaultProtocol);
        channelNodesArr = getHostPortArray(channelNodes, defaultPort, defaultProtocol);
        schedulerNodesArr = getHostPortArray(schedulerNodes, defaultPort, defaultProtocol);
        acNodesArr = getHostPortArray(acNodes, defaultPort, defaultProtocol);
        maNodesArr = getHostPortArray(maNodes, defaultPort, defaultProtocol);
        macNodesArr = getHostPortArray(macNodes, defaultPort, defaultProtocol);
        pkgrNodesArr = getHostPortArray(pkgrNodes, defaultPort, defaultProtocol);

        // Both arrays come from strings stored earlier in this load: the registration codes and
        // the white-list URLs.
        apiRegistrationCodesArr = getArray(apiRegistrationCodes);
        whiteListUrlsArr = getArray(whiteListUrls);

        // Task service endpoints are plain concatenations onto the base URL resolved earlier, with
        // no separator handling. The default base ends in /saas, which gives
        // .../saas/service/replicate.do. Because they are derived on every load, overriding
        // saas.internal.url or saas.url moves them all.
        drsServiceUrl = saasInternalUrl + "/service/replicate.do";
        dqaServiceUrl = saasInternalUrl + "/service/runPlan.do";
        dssServiceUrl = saasInternalUrl + "/service/runDSSTask.do";
        dmaskServiceUrl = saasInternalUrl + "/service/runDMASKTask.do";
        pcsServiceUrl = saasInternalUrl + "/service/runPCSTask.do";
        avsServiceUrl = saasInternalUrl + "/service/runAVSTask.do";
        mttServiceUrl = saasInternalUrl + "/service/runMTTask.do";
        tflowServiceUrl = saasInternalUrl + "/service/runWorkflow.do";
        dnbServiceUrl = saasInternalUrl + "/service/runDNBWorkflow.do";
        // These four use the public saasUrl rather than saasInternalUrl, so a saas.internal.url
        // override does not move them.
        retireServiceUrl = saasUrl + "/service/runRetireTask";
        purgeServiceUrl = saasUrl + "/service/runPurgeTask";
        reportServiceUrl = saasUrl + "/service/runReportTask";
        metricsCallBackUrl = saasUrl + "/api/agent/v1/agent-metrics/metrics";

        showTaskStatusWarning = getValue(props,
                "saas.show.task.status.warning",
                showTaskStatusWarning);
        // Purge attempts, purge script pool sizes and the migration import timeout, all plain
        // reads.
        activityLogBatchPurgeAttempts = getValue(props,
                "activity.log.batch.purge.attempts",
                activityLogBatchPurgeAttempts);
        purgeScriptThreadPoolSize = getValue(props,
                "purge.script.threadpool.size", purgeScriptThreadPoolSize);
        purgeScriptThreadPoolCoreSize = getValue(props,
                "purge.script.threadpool.core.size", purgeScriptThreadPoolCoreSize);
        purgeScriptThreadPoolQueueSize = getValue(props,
                "purge.script.threadpool.queue.size", purgeScriptThreadPoolQueueSize);
        migImportNoThroughputTimeout = getValue(props,
                "mig.import.no.throughput.timeout", migImportNoThroughputTimeout);
        // Org migration pool sizing, the cutoff in days for purging migration state, and the error
        // output path.
        orgMigrationThreadPoolSize = getValue(props,
                "org.mig.threadpool.size", orgMigrationThreadPoolSize);
        orgMigrationThreadPoolQueueSize = getValue(props,
                "org.mig.threadpool.queue.size", orgMigrationThreadPoolQueueSize);
        orgMigrationStatePurgeCutoffDays = getValue(props,
                "org.mig.state.purge.cutoff.days", orgMigrationStatePurgeCutoffDays);
        orgMigErrorOutputFilePath = getValue(props,
                "org.mig.err.out.file.path", orgMigErrorOutputFilePath);

        // Batch sizes and maximum exported counts for migrated audit and activity logs.
        orgMigAuditLogsBatchSize = getValue(props,
                "org.mig.audit.log.batch.size", orgMigAuditLogsBatchSize);
        orgMigLogsBatchSize = getValue(props,
                "org.mig.log.batch.size", orgMigLogsBatchSize);

        orgMigIicsActivityLogsMaxCountExported = getValue(props,
                "org.mig.iics.activity.logs.max.count", orgMigIicsActivityLogsMaxCountExported);
        orgMigIicsAuditLogsMaxCountExported = getValue(props,
                "org.mig.iics.audit.logs.max.count", orgMigIicsAuditLogsMaxCountExported);

        externalidJobcountQueryBatchsize = getValue(props,
                "saas.repo.externalid.jobcount.query.batchsize", externalidJobcountQueryBatchsize);

        agentChannelProtocol = getValue(props, "agent.channel.protocol",
                agentChannelProtocol);

        // The mock connector GUID uses its current value as the default, while the four storage
        // settings for it reset to null on each load without their keys.
        mockConnectorGUID = getValue(props, "mock.connector.guid", mockConnectorGUID);
        mockConnectorStorageBucket = getValue(props, "mock.connector.s3Storage.bucket", null);
        mockConnectorAccessKeyID = getValue(props, "mock.connector.s3Storage.accessKeyId", null);
        mockConnectorSecretKeyID = getValue(props, "mock.connector.s3Storage.accessKeySecret", null);
        mockConnectorRegionName = getValue(props, "mock.connector.s3Storage.regionName", null);

        // Pool and queue sizes for the agent metrics collector.
        agentMetricsCollectorThreadPoolSize = getValue(props,
                "agent.metrics.collector.threadpool.size",
                agentMetricsCollectorThreadPoolSize);
        agentMetricsCollectorThreadPoolQueueSize = getValue(props,
                "agent.metrics.collector.threadpool.queue.size",
                agentMetricsCollectorThreadPoolQueueSize);

        // Registration related
        saasDisableUserRegistration = getValue(props,
                "saas.disable.user.registration",
                saasDisableUserRegistration);
        // Queue size that pairs with the deletesessiondata thread pool read earlier.
        deleteSessionDataQueueSize = getValue(props,
                "saas.deletesessiondata.queue.size", deleteSessionDataQueueSize);
        agentTokenExpirationPeriod = getValue(props,
                "agent.token.expiration.period", agentTokenExpirationPeriod);
        licenseExpirationSvcSkipPaidOrgs = getValue(props,
                "license.expiration.svc.skip.paid.orgs",
                licenseExpirationSvcSkipPaidOrgs);
        // Read and then clamped. Any configured value below 2, including 0 or a negative number,
        // is raised to 2, and larger values stay as they are. For example, 1 becomes 2 and 5 stays
        // 5.
        agentcorePingCheckMultiplier = getValue(props,
                "agentcore.ping.check.multiplier",
                agentcorePingCheckMultiplier);
        if (agentcorePingCheckMultiplier < 2) {
            agentcorePingCheckMultiplier = 2;
        }
        enableDbAgentAuditLog = getValue(props,
                "enable.db.agent.audit.log",
                enableDbAgentAuditLog);
        agentAuditFilterFile = getValue(props,
                "agent.audit.filter.file",
                agentAuditFilterFile);
        useDoubleQuoteForLookup = getValue(props, "use.double.quote.for.lookup", useDoubleQuoteForLookup);

        // The empty default means the range is left untouched when the key is absent, so
        // channelPortRange keeps whatever it held before the load.
        String channelPortRangeValue = getValue(props,
                "channel.port.range", "");
        if (!StringUtil.isNullOrEmpty(channelPortRangeValue)) {
            // Expects the form low-high, so "7000-7100" gives {7000, 7100} and any segments after
            // the second are ignored. A value with no hyphen yields one element, and reading
            // element 1 throws ArrayIndexOutOfBoundsException. Spaces or non-digits make
            // Integer.parseInt throw NumberFormatException. Either exception leaves this method.
            String stringRangeValue[] = channelPortRangeValue.split("-");
            // A new two-element array replaces the previous one, so a range from an earlier load
            // is discarded whenever the key is present.
            channelPortRange = new int[2];
            channelPortRange[0] = Integer.parseInt(stringRangeValue[0]);
            channelPortRange[1] = Integer.parseInt(stringRangeValue[1]);
        }

        // Runs after every password key has been read, so decrypt receives the configured text.
        // Exactly the eight values listed here pass through it, and each call also passes the
        // field name as a string.
        if (passwordEncrypt) {
            dnbFtpPassword = decrypt(dnbFtpPassword, "dnbFtpPassword");
            dnbMailPassword = decrypt(dnbMailPassword, "dnbMailPassword");
            repoAppDbPassword = decrypt(repoAppDbPassword, "repoAppDbPassword");
            repoSchedulerDbPassword = decrypt(repoSchedulerDbPassword, "repoSchedulerDbPassword");
            repoLogDbPassword = decrypt(repoLogDbPassword, "repoLogDbPassword");
            repoAcDbPassword = decrypt(repoAcDbPassword, "repoAcDbPassword");
            repoMaDbPassword = decrypt(repoMaDbPassword, "repoMaDbPassword");
            zuoraAdminPassword = decrypt(zuoraAdminPassword, "zuoraAdminPassword");
        }

        // Callout authorization flag, read as a plain value after the password block.
        disableUserIdAuthForCallout = getValue(props, "disableUserIdAuthForCallout", disableUserIdAuthForCallout);

        // Idempotent receiver switch, plus the purge toggle, batch size, time window in minutes
        // and maximum error count for operation steps.
        disableIdempotentReceiver = getValue(props,
                "saas.idemreceiver.disable", disableIdempotentReceiver);
        disableOperationStepPurge = getValue(props,
                "saas.idemreceiver.purge.disable", disableOperationStepPurge);
        operationStepPurgeBatchSize = getValue(props,
                "saas.idemreceiver.purge.batch.size", operationStepPurgeBatchSize);
        operationStepPurgeTimeWindow = getValue(props,
                "saas.idemreceiver.purge.time.window.in.mins", operationStepPurgeTimeWindow);
        operationStepPurgeMaxErrcount = getValue(props,
                "saas.idemreceiver.purge.max.errcount", operationStepPurgeMaxErrcount);

        // Resiliency switch, together with the default retry count and back-off in milliseconds.
        resiliencyEnabled = getValue(props, "resiliency.enabled",
                resiliencyEnabled);
        defaultRetryMaxAttempts = getValue(props,
                "default.retry.maxAttempts", defaultRetryMaxAttempts);
        defaultRetryBackoffTimeInMilliseconds = getValue(props,
                "default.retry.backoffMilliseconds",
                defaultRetryBackoffTimeInMilliseconds);

        // Eight settings for the frsdefault command group: the execution timeout switch and value,
        // four circuit-breaker settings, the request cache switch and the thread pool core size,
        // each under its own key.
        frsHystrixCmdDefaultExecutionTimeoutEnabled = getValue(props,
                "frs.hystrix.command.frsdefault.execution.timeout.enabled",
                frsHystrixCmdDefaultExecutionTimeoutEnabled);

        frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = getValue(
                props,
                "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds",
                frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds);

        frsHystrixCmdDefaultCircuitBreakerEnabled = getValue(props,
                "frs.hystrix.command.frsdefault.circuitBreaker.enabled",
                frsHystrixCmdDefaultCircuitBreakerEnabled);

        frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = getValue(
                props,
                "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold",
                frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold);

        frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = getValue(
                props,
                "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds",
                frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds);

        frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = getValue(
                props,
                "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage",
                frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage);

        frsHystrixDefaultRequestContextRequestCacheEnabled = getValue(props,
                "frs.hystrix.command.frsdefault.requestCache.enabled",
                frsHystrixDefaultRequestContextRequestCacheEnabled);

        frsHystrixCmdDefaultThreadPoolCoreSize = getValue(props,
                "frs.hystrix.threadpool.frsdefault.coreSize",
                frsHystrixCmdDefaultThreadPoolCoreSize);

        // The same eight settings for the frswrite group. The two groups are read independently,
        // so changing a key in one never affects the other.
        frsHystrixCmdWriteExecutionTimeoutEnabled = getValue(props,
                "frs.hystrix.command.frswrite.execution.timeout.enabled",
                frsHystrixCmdWriteExecutionTimeoutEnabled);

        frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = getValue(
                props,
                "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds",
                frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds);

        frsHystrixCmdWriteCircuitBreakerEnabled = getValue(props,
                "frs.hystrix.command.frswrite.circuitBreaker.enabled",
                frsHystrixCmdWriteCircuitBreakerEnabled);

        frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = getValue(
                props,
                "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold",
                frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold);

        frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = getValue(
                props,
                "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds",
                frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds);

        frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = getValue(
                props,
                "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage",
                frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage);

        frsHystrixWriteRequestContextRequestCacheEnabled = getValue(
                props, "frs.hystrix.command.frswrite.requestCache.enabled",
                frsHystrixWriteRequestContextRequestCacheEnabled);

        frsHystrixCmdWriteThreadPoolCoreSize = getValue(props,
                "frs.hystrix.threadpool.frswrite.coreSize",
                frsHystrixCmdWriteThreadPoolCoreSize);

        // Directory fields are resolved against baseDir last, each in its own try block so that
        // one IOException does not stop the rest. On failure the assignment is skipped, and the
        // field keeps the value set earlier in this method.
        try {
            saasAppDir = convertToFile(baseDir, saasAppDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            // LOG.warn(e, e) passes the exception as both the log4j message and the throwable, so
            // the log shows its toString followed by the stack trace.
            LOG.warn(e, e);
        }
        try {
            // installAnywherePath is the one field resolved here that did not pass through
            // replaceParameters when it was read.
            installAnywherePath = convertToFile(baseDir, installAnywherePath);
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
            // Uses the two-argument warn with a text message instead of the paired calls in the
            // neighbouring blocks. On failure the field is handled the same way.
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
            dataFilesDir = convertToFile(baseDir, dataFilesDir);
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
            // Org migration temp directory, substituted when read and resolved here like the
            // directories above.
            orgMigTempDir = convertToFile(baseDir, orgMigTempDir);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }

        try {
            // The final resolution step. This folder is the last directory read from props and the
            // last one converted.
            bundleReplicationDumpFolder = convertToFile(baseDir, bundleReplicationDumpFolder);
        } catch (IOException e) {
            LOG.warn("error loading saas.properties");
            LOG.warn(e, e);
        }
    }
}
