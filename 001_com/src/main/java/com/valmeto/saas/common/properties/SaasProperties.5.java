/*
 * Builds a multi-line text report of the settings held by one shared SaasProperties object. The
 * static print method reads the volatile INSTANCE field again for every setting and appends one
 * "label = value" line for each, after a fixed header line. The lines for passwords, access keys
 * and the Azure connection string hold a fixed row of asterisks instead of the field's value. The
 * two mock-connector keys are reduced to a present-or-empty marker. INSTANCE must reference an
 * object before print runs, because the field starts as null and print dereferences it with no
 * check.
 */
package com.valmeto.saas.common.properties;
import java.util.Arrays;

/**
 * The class is final and has no instance methods shown, so print is its only behaviour here. As a
 * static member of the same class, print can read every field of INSTANCE directly, whatever
 * access level those fields have, so it needs no getters.
 */
public final class SaasProperties {
    
    /**
     * This is the single object that print reports on. It starts as null, so a call to print while
     * it is still null throws NullPointerException at the first dereference, and no partial text
     * is returned. Because the field is volatile, each read sees the latest reference written by
     * any thread. Print reads it afresh on every line, so if another thread installs a new object
     * during a call, earlier and later lines of one report can come from different objects.
     */
    private static volatile SaasProperties INSTANCE = null;

    /**
     * Appends every entry to one StringBuilder and returns the result, changing no state, so it
     * can be called any number of times. Each entry follows the same chain: a label padded with
     * spaces or tabs, the value, then "\n", so the returned text ends with a newline. Object
     * values go through StringBuilder.append, which writes the text "null" for a null reference. A
     * missing setting therefore shows as "null" instead of failing. The two String.join entries
     * near the end are the exception.
     */
    public static String print() {
        // The header begins with a newline, so any text that comes before the returned string on
        // the same line ends before the dashed title. That keeps the title and the entries in
        // their own block.
        StringBuilder b = new StringBuilder(
                "\n#-------------------------saas.properties-------------------------#\n");
        // Each value goes through the append overload that matches the field's declared type. A
        // boolean prints as true or false, a number in decimal, and any object as its
        // String.valueOf text.
        b.append("  maMigrationRedirectionCheck = ").append(INSTANCE.maMigrationRedirectionCheck).append("\n");
        // Padding here uses tab characters, but most later entries use runs of spaces. The equals
        // signs therefore line up only at one tab width. A new entry should copy its neighbours'
        // padding if the column layout matters to readers of the log.
        b.append("  idsUrl\t\t\t\t\t\t= ").append(INSTANCE.idsUrl).append("\n");
        b.append("  idsMaUrl\t\t\t\t\t= ").append(INSTANCE.idsMaUrl).append("\n");
        // The label is capitalized as CloudUIUrl while the field is cloudUIUrl. Labels are free
        // text chosen per line and are not derived from field names.
        b.append("  CloudUIUrl\t\t\t\t\t= ").append(INSTANCE.cloudUIUrl).append("\n");
        b.append("  frsUrl\t\t\t\t\t\t= ").append(INSTANCE.frsUrl).append("\n");
        // The label contentRepositoryUrl differs from the field contentRepoUrl. Searching the code
        // for a label seen in the output will not always find a field of that name, and several
        // later entries differ the same way.
        b.append("  contentRepositoryUrl\t\t= ").append(INSTANCE.contentRepoUrl).append("\n");
        b.append("  nsUrl\t\t\t\t\t\t= ").append(INSTANCE.nsUrl).append("\n");
        b.append("  licsUrl\t\t\t\t\t\t= ").append(INSTANCE.licsUrl).append("\n");
        b.append("  auditlogUrl\t\t\t\t\t= ").append(INSTANCE.auditlogUrl).append("\n");
        b.append("  autoscalerUrl\t\t\t\t= ").append(INSTANCE.autoscalerUrl).append("\n");
        b.append("  jlsUrl\t\t\t\t\t    = ").append(INSTANCE.jlsUrl).append("\n");
        b.append("  pkgrUrl\t\t\t\t\t    = ").append(INSTANCE.pkgrUrl).append("\n");
        b.append("  pkgrStaticUrl\t\t\t    = ").append(INSTANCE.pkgrStaticUrl).append("\n");
        b.append("  mftUrl\t\t\t\t\t\t= ").append(INSTANCE.mftUrl).append("\n");
        b.append("  hierarchyserviceUrl\t\t    = ").append(INSTANCE.hierarchyserviceUrl).append("\n");        
        b.append("  disableLocalFuturaFont\t\t= ").append(INSTANCE.disableLocalFuturaFont).append("\n");
        // The label useLicSvc stands for the field useLicenseService. The report shows the short
        // form, so map back to the field through this line.
        b.append("  useLicSvc\t\t\t\t\t= ").append(INSTANCE.useLicenseService).append("\n");
        b.append("  saasServiceUser\t\t\t\t= ").append(INSTANCE.saasServiceUser).append("\n");
        b.append("  kafkaBootstrapServers\t\t= ").append(INSTANCE.kafkaBootstrapServers).append("\n");
        // The label saasDeployment reads the field named deployment. There is no field with the
        // label's name.
        b.append("  saasDeployment              = ").append(INSTANCE.deployment).append("\n");
        // appVersion appends the string literal "v19" and does not read INSTANCE. The report shows
        // the same text whatever the loaded settings hold, and changing it means editing this
        // literal.
        b.append("  appVersion                  = ").append("v19").append("\n");
        b.append("  defaultLocale               = ").append(INSTANCE.defaultLocale).append("\n");
        b.append("  supportedLocales            = ").append(INSTANCE.supportedLocales).append("\n");
        // The node settings are each appended as one value. Whatever format their type's toString
        // produces is what appears, and this method does not split, trim or reformat them.
        b.append("  saasNodes                   = ").append(INSTANCE.saasNodes).append("\n");
        b.append("  channelNodes                = ").append(INSTANCE.channelNodes).append("\n");
        b.append("  schedulerNodes              = ").append(INSTANCE.schedulerNodes).append("\n");
        b.append("  acNodes                     = ").append(INSTANCE.acNodes).append("\n");
        b.append("  maNodes                     = ").append(INSTANCE.maNodes).append("\n");
        b.append("  macNodes                    = ").append(INSTANCE.macNodes).append("\n");
        b.append("  pkgrNodes                   = ").append(INSTANCE.pkgrNodes).append("\n");
        b.append("  taskschedulerNode           = ").append(INSTANCE.taskschedulerNode).append("\n");
        b.append("  channelUrl                  = ").append(INSTANCE.channelUrl).append("\n");
        b.append("  saasUrl                     = ").append(INSTANCE.saasUrl).append("\n");
        b.append("  saasInternalUrl             = ").append(INSTANCE.saasInternalUrl).append("\n");
        b.append("  schedulerUrl                = ").append(INSTANCE.schedulerUrl).append("\n");
        b.append("  validatorUrl                = ").append(INSTANCE.validatorUrl).append("\n");
        b.append("  acUrl                       = ").append(INSTANCE.acUrl).append("\n");
        b.append("  acInternalUrl               = ").append(INSTANCE.acInternalUrl).append("\n");
        b.append("  maUrl                       = ").append(INSTANCE.maUrl).append("\n");
        b.append("  macUrl                      = ").append(INSTANCE.macUrl).append("\n");
        b.append("  daUrl                       = ").append(INSTANCE.daUrl).append("\n");
        b.append("  omUrl                       = ").append(INSTANCE.omUrl).append("\n");
        b.append("  cciUrl                      = ").append(INSTANCE.cciUrl).append("\n");
        b.append("  passwordEncrypt             = ").append(INSTANCE.passwordEncrypt).append("\n");
        b.append("  mailHost                    = ").append(INSTANCE.mailHost).append("\n");
        b.append("  mailPort                    = ").append(INSTANCE.mailPort).append("\n");
        // mailUser is printed as its value while the next line masks the password. Masking is
        // decided per line, by writing a literal instead of reading the field. It does not come
        // from any check on the value, so a new secret entry must be masked the same way by hand.
        b.append("  mailUser\t\t\t\t\t= ").append(INSTANCE.mailAuthUser).append("\n");
        // A fixed literal replaces the field, so the output shows eight asterisks whether the
        // password is set, empty or null. The report therefore cannot tell a reader whether a
        // password is configured at all.
        b.append("  mailPassword\t\t\t\t= ").append("********").append("\n");
        b.append("  mailFrom                    = ").append(INSTANCE.mailFrom).append("\n");
        b.append("  welcomeMailFrom             = ").append(INSTANCE.welcomeMailFrom).append("\n");
        b.append("  dwEnglishMailingDL          = ").append(INSTANCE.dwEnglishMailingDL).append("\n");
        b.append("  dwJapaneseMailingDL          = ").append(INSTANCE.dwJapaneseMailingDL).append("\n");
        b.append("  registerUrl             \t= ").append(INSTANCE.registerUrl).append("\n");
        b.append("  sendLeadToSFDC              = ").append(INSTANCE.sendLeadToSFDC).append("\n");
        // The ftp group prints host, port and user as their values, and the password as the masked
        // literal. The secure flag two lines below is printed as its value.
        b.append("  dnbFtpHost                  = ").append(INSTANCE.dnbFtpHost).append("\n");
        b.append("  dnbFtpPort                  = ").append(INSTANCE.dnbFtpPort).append("\n");
        b.append("  dnbFtpUser                  = ").append(INSTANCE.dnbFtpUser).append("\n");
        b.append("  dnbFtpPassword              = ").append("********").append("\n");
        b.append("  dnbFtpSecure                = ").append(INSTANCE.dnbFtpSecure).append("\n");
        // The dnb mail group repeats the ftp pattern: host, port and user in the clear, with the
        // password replaced by asterisks.
        b.append("  dnbMailHost                 = ").append(INSTANCE.dnbMailHost).append("\n");
        b.append("  dnbMailPort                 = ").append(INSTANCE.dnbMailPort).append("\n");
        b.append("  dnbMailUser                 = ").append(INSTANCE.dnbMailUser).append("\n");
        b.append("  dnbMailPassword             = ").append("********").append("\n");
        b.append("  dnbMailProvider             = ").append(INSTANCE.dnbMailProvider).append("\n");
        b.append("  dnbMailPollInterval         = ").append(INSTANCE.dnbMailPollInterval).append("\n");
        b.append("  dnbFileExtNewBatch          = ").append(INSTANCE.dnbFileExtNewBatch).append("\n");
        b.append("  dnbFileExtRefreshBatch      = ").append(INSTANCE.dnbFileExtRefreshBatch).append("\n");
        b.append("  dnbFileExtImport Batch      = ").append(INSTANCE.dnbFileExtImportBatch).append("\n");
        b.append("  proxyUrl                    = ").append(INSTANCE.proxyUrl).append("\n");
        b.append("  installAnywherePath         = ").append(INSTANCE.installAnywherePath).append("\n");
        b.append("  saasAppDir                  = ").append(INSTANCE.saasAppDir).append("\n");
        b.append("  saasDir                     = ").append(INSTANCE.saasDir).append("\n");
        b.append("  i18nDir                     = ").append(INSTANCE.i18nDir).append("\n");
        b.append("  saasTxPluginsDir            = ").append(INSTANCE.saasTxPluginsDir).append("\n");
        b.append("  mapgenDir                   = ").append(INSTANCE.mapgenDir).append("\n");
        b.append("  pcsSystemAgent              = ").append(INSTANCE.pcsSystemAgent).append("\n");
        b.append("  pcsTaskTotalSourcePartitions= ").append(INSTANCE.pcsTaskTotalSourcePartitions).append("\n");
        b.append("  pcsTaskTotalTargetPartitions= ").append(INSTANCE.pcsTaskTotalTargetPartitions).append("\n");
        b.append("  pcsTaskReorderGroups= ").append(INSTANCE.pcsTaskReorderGroups).append("\n");
        b.append("  pcsXmlDir                   = ").append(INSTANCE.pcsXmlDir).append("\n");
        b.append("  dataFilesDir                = ").append(INSTANCE.dataFilesDir).append("\n");
        b.append("  errorLogsDir                = ").append(INSTANCE.errorLogsDir).append("\n");
        b.append("  orgMigTempDir\t\t\t\t= ").append(INSTANCE.orgMigTempDir).append("\n");
        // The label orgMigMemoryBuffer reads the field orgMigMemBuf, another case where the shown
        // name is longer than the field name.
        b.append("  orgMigMemoryBuffer          = ").append(INSTANCE.orgMigMemBuf).append("\n");
        // The label contains a space, "outboundMsgUrl version", while the field is
        // outboundMsgUrlVersion. Anything that splits the report on whitespace will see two tokens
        // before the equals sign here.
        b.append("  outboundMsgUrl version      = ").append(INSTANCE.outboundMsgUrlVersion).append("\n");
        b.append("  taskPool                    = ").append(INSTANCE.taskPool).append("\n");
        b.append("  mapgenPool                  = ").append(INSTANCE.mapgenPool).append("\n");
        b.append("  deleteSessionDataPool       = ").append(INSTANCE.deleteSessionDataPool).append("\n");
        b.append("  deleteSessionDataQueueSize  = ").append(INSTANCE.deleteSessionDataQueueSize).append("\n");
        // systemOrgId is printed in full and the matching password on the next line is masked.
        // This follows the same id-in-clear, secret-masked pairing used throughout.
        b.append("  systemOrgId                 = ").append(INSTANCE.systemOrgId).append("\n");
        b.append("  systemOrgPassword           = ").append("********").append("\n");
        b.append("  useCurl                     = ").append(INSTANCE.useCurl).append("\n");
        b.append("  httpClientTimeout           = ").append(INSTANCE.httpClientTimeout).append("\n");
        b.append("  logFetchConnectionTimeout   = ").append(INSTANCE.logFetchConnectionTimeout).append("\n");
        b.append("  logFetchSocketTimeout       = ").append(INSTANCE.logFetchSocketTimeout).append("\n");
        b.append("  httpBackOffPeriod           = ").append(INSTANCE.httpBackOffPeriod).append("\n");
        b.append("  httpRetryAttempts           = ").append(INSTANCE.httpRetryAttempts).append("\n");
        b.append("  dtmBufferBlockSize          = ").append(INSTANCE.dtmBufferBlockSize).append("\n");
        b.append("  dtmBufferPoolSize           = ").append(INSTANCE.dtmBufferPoolSize).append("\n");
        b.append("  repFullCommitInterval       = ").append(INSTANCE.repFullCommitInterval).append("\n");
        b.append("  repCdcCommitInterval        = ").append(INSTANCE.repCdcCommitInterval).append("\n");
        b.append("  mapgenVerboseLog            = ").append(INSTANCE.mapgenVerboseLog).append("\n");
        b.append("  mapgenNumLogs               = ").append(INSTANCE.mapgenNumLogs).append("\n");
        b.append("  sfdcLookupUseJoiner         = ").append(INSTANCE.sfdcLookupUseJoiner).append("\n");
        b.append("  optimizeSourceFields        = ").append(INSTANCE.optimizeSourceFields).append("\n");
        b.append("  jdbcDriverClass             = ").append(INSTANCE.jdbcDriverClass).append("\n");
        b.append("  sysDefCfgCacheRefreshPeriod = ").append(INSTANCE.sysDefCfgCacheRefreshPeriod).append("\n");
        b.append("  enableFeatureSysAgentPkgMgmt= ").append(INSTANCE.enableFeatureSysAgentPkgMgmt).append("\n");
        b.append("  apiRegistrationCodes        = ").append(INSTANCE.apiRegistrationCodes).append("\n");
        b.append("  cloudUIDevCookieDomain      = ").append(INSTANCE.cloudUIDevCookieDomain).append("\n");
        b.append("  taskAlreadyRunningCheckInactiveAgent = ").append(INSTANCE.taskAlreadyRunningCheckInactiveAgent).append("\n");
        // Each repository database gets a url, username and masked-password triple, always in that
        // order. The blocks run App, Scheduler, Log, Ac, Ad, Ma, so values for different databases
        // sit at the same offsets and are easy to compare.
        b.append("  repoAppDbUrl                = ").append(INSTANCE.repoAppDbUrl).append("\n");
        b.append("  repoAppDbUsername           = ").append(INSTANCE.repoAppDbUsername).append("\n");
        b.append("  repoAppDbPassword           = ").append("********").append("\n");
        b.append("  repoSchedulerDbUrl          = ").append(INSTANCE.repoSchedulerDbUrl).append("\n");
        b.append("  repoSchedulerDbUsername     = ").append(INSTANCE.repoSchedulerDbUsername).append("\n");
        b.append("  repoSchedulerDbPassword     = ").append("********").append("\n");
        b.append("  repoLogDbUrl                = ").append(INSTANCE.repoLogDbUrl).append("\n");
        b.append("  repoLogDbUsername           = ").append(INSTANCE.repoLogDbUsername).append("\n");
        b.append("  repoLogDbPassword           = ").append("********").append("\n");
        b.append("  repoAcDbUrl                 = ").append(INSTANCE.repoAcDbUrl).append("\n");
        b.append("  repoAcDbUsername            = ").append(INSTANCE.repoAcDbUsername).append("\n");
        b.append("  repoAcDbPassword            = ").append("********").append("\n");
        b.append("  repoAdDbUrl                 = ").append(INSTANCE.repoAdDbUrl).append("\n");
        b.append("  repoAdDbUsername            = ").append(INSTANCE.repoAdDbUsername).append("\n");
        b.append("  repoAdDbPassword            = ").append("********").append("\n");
        b.append("  repoMaDbUrl                 = ").append(INSTANCE.repoMaDbUrl).append("\n");
        b.append("  repoMaDbUsername            = ").append(INSTANCE.repoMaDbUsername).append("\n");
        b.append("  repoMaDbPassword            = ").append("********").append("\n");
        // The pool entries print the shared initial and minimum sizes, then one maximum per
        // database block, then one maximum per IdGen variant. Every line reads its own field, and
        // this method applies no fallback to a shared value.
        b.append("  c3p0InitialPoolSize         = ").append(INSTANCE.c3p0InitialPoolSize).append("\n");
        b.append("  c3p0MinPoolSize             = ").append(INSTANCE.c3p0MinPoolSize).append("\n");
        b.append("  c3p0MaxPoolSizeApp          = ").append(INSTANCE.c3p0MaxPoolSizeApp).append("\n");
        b.append("  c3p0MaxPoolSizeLog          = ").append(INSTANCE.c3p0MaxPoolSizeLog).append("\n");
        b.append("  c3p0MaxPoolSizeDq           = ").append(INSTANCE.c3p0MaxPoolSizeDq).append("\n");
        b.append("  c3p0MaxPoolSizeAc           = ").append(INSTANCE.c3p0MaxPoolSizeAc).append("\n");
        b.append("  c3p0MaxPoolSizeAd           = ").append(INSTANCE.c3p0MaxPoolSizeAd).append("\n");
        b.append("  c3p0MaxPoolSizeSch          = ").append(INSTANCE.c3p0MaxPoolSizeSch).append("\n");
        b.append("  c3p0MaxPoolSizeMa           = ").append(INSTANCE.c3p0MaxPoolSizeMa).append("\n");
        b.append("  c3p0MaxPoolSizeAcApp        = ").append(INSTANCE.c3p0MaxPoolSizeAcApp).append("\n");
        b.append("  c3p0MaxPoolSizeAcLog        = ").append(INSTANCE.c3p0MaxPoolSizeAcLog).append("\n");
        b.append("  c3p0MaxPoolSizeAcDq         = ").append(INSTANCE.c3p0MaxPoolSizeAcDq).append("\n");
        b.append("  c3p0MaxPoolSizeAcAd         = ").append(INSTANCE.c3p0MaxPoolSizeAcAd).append("\n");
        b.append("  c3p0MaxPoolSizeAppIdGen     = ").append(INSTANCE.c3p0MaxPoolSizeAppIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeLogIdGen     = ").append(INSTANCE.c3p0MaxPoolSizeLogIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeDqIdGen      = ").append(INSTANCE.c3p0MaxPoolSizeDqIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeAdIdGen      = ").append(INSTANCE.c3p0MaxPoolSizeAdIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeSchIdGen     = ").append(INSTANCE.c3p0MaxPoolSizeSchIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeAcAppIdGen   = ").append(INSTANCE.c3p0MaxPoolSizeAcAppIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeAcLogIdGen   = ").append(INSTANCE.c3p0MaxPoolSizeAcLogIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeAcDqIdGen    = ").append(INSTANCE.c3p0MaxPoolSizeAcDqIdGen).append("\n");
        b.append("  c3p0MaxPoolSizeAcAdIdGen    = ").append(INSTANCE.c3p0MaxPoolSizeAcAdIdGen).append("\n");
        // The remaining pool entries are printed exactly as stored. The field name
        // c3p0AcquireRetryAttmpts is used as it stands in both label and field.
        b.append("  c3p0AcquireRetryAttmpts     = ").append(INSTANCE.c3p0AcquireRetryAttmpts).append("\n");
        b.append("  c3p0AcquireIncrement        = ").append(INSTANCE.c3p0AcquireIncrement).append("\n");
        b.append("  c3p0IdleConnTestPeriod      = ").append(INSTANCE.c3p0IdleConnTestPeriod).append("\n");
        b.append("  c3p0MaxIdleTime             = ").append(INSTANCE.c3p0MaxIdleTime).append("\n");
        b.append("  c3p0MaxConnAge              = ").append(INSTANCE.c3p0MaxConnAge).append("\n");
        b.append("  c3p0AutomaticTestTable      = ").append(INSTANCE.c3p0AutomaticTestTable).append("\n");
        b.append("  c3p0TestConnOnCheckin       = ").append(INSTANCE.c3p0TestConnOnCheckin).append("\n");
        b.append("  c3p0UnretConnTimeout        = ").append(INSTANCE.c3p0UnretConnTimeout).append("\n");
        b.append("  c3p0DebugUnretConn          = ").append(INSTANCE.c3p0DebugUnretConn).append("\n");
        b.append("  hibernateDialect            = ").append(INSTANCE.hibernateDialect).append("\n");
        b.append("  hibernateShowSql            = ").append(INSTANCE.hibernateShowSql).append("\n");
        b.append("  hibernateUseOuterJoin       = ").append(INSTANCE.hibernateUseOuterJoin).append("\n");
        b.append("  hibernateHbm2ddlAuto        = ").append(INSTANCE.hibernateHbm2ddlAuto).append("\n");
        b.append("  hibernateGenStats           = ").append(INSTANCE.hibernateGenStats).append("\n");
        b.append("  hibernateUseCache2nd        = ").append(INSTANCE.hibernateUseCache2nd).append("\n");
        // The zuora endpoint and admin username are printed in full, and the admin password is
        // masked with the fixed literal. The pool sizes that follow are printed as their values.
        b.append("  zuoraEndpointUrl            = ").append(INSTANCE.zuoraEndpointUrl).append("\n");
        b.append("  zuoraAdminUsername          = ").append(INSTANCE.zuoraAdminUsername).append("\n");
        b.append("  zuoraAdminPassword          = ").append("********").append("\n");
        b.append("  zuoraPoolMinIdle            = ").append(INSTANCE.zuoraPoolMinIdle).append("\n");
        b.append("  zuoraPoolMaxIdle            = ").append(INSTANCE.zuoraPoolMaxIdle).append("\n");
        b.append("  zuoraPoolMaxActive          = ").append(INSTANCE.zuoraPoolMaxActive).append("\n");
        b.append("  zuoraPoolSessionMaxAge      = ").append(INSTANCE.zuoraPoolSessionMaxAge).append("\n");
        b.append("  avsTrialPostalTransactions  = ").append(INSTANCE.avsTrialPostalTransactions).append("\n");
        // The label sfdcUrl reads sfdcServiceUrl, and newSfdcUrl on the next line reads
        // newSfdcServiceUrl. Both labels drop the "Service" part of the field name.
        b.append("  sfdcUrl              \t\t= ").append(INSTANCE.sfdcServiceUrl).append("\n");
        b.append("  newSfdcUrl\t\t            = ").append(INSTANCE.newSfdcServiceUrl).append("\n");
        b.append("  defaultNewSfdcUrlEffectDate = ").append(INSTANCE.defaultNewSfdcServiceUrlEffectDate).append("\n");
        // sfdcVersion appends the int literal 31 through append(int), not a setting. It prints 31
        // whatever INSTANCE holds.
        b.append("  sfdcVersion                 = ").append(31).append("\n");
        b.append("  drsServiceUrl               = ").append(INSTANCE.drsServiceUrl).append("\n");
        b.append("  dqaServiceUrl               = ").append(INSTANCE.dqaServiceUrl).append("\n");
        b.append("  dssServiceUrl               = ").append(INSTANCE.dssServiceUrl).append("\n");
        b.append("  dmaskServiceUrl             = ").append(INSTANCE.dmaskServiceUrl).append("\n");
        b.append("  pcsServiceUrl               = ").append(INSTANCE.pcsServiceUrl).append("\n");
        b.append("  avsServiceUrl               = ").append(INSTANCE.avsServiceUrl).append("\n");
        b.append("  mttServiceUrl               = ").append(INSTANCE.mttServiceUrl).append("\n");
        b.append("  tflowServiceUrl             = ").append(INSTANCE.tflowServiceUrl).append("\n");
        b.append("  dnbServiceUrl               = ").append(INSTANCE.dnbServiceUrl).append("\n");
        b.append("  spiUrl                      = ").append(INSTANCE.spiUrl).append("\n");
        // netSuiteUrl prints a fixed string literal instead of a field. This entry never reflects
        // loaded configuration, and to change what it shows the literal itself must be edited.
        b.append("  netSuiteUrl                 = ").append("https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl").append("\n");
        b.append("  tunnelTimeout               = ").append(INSTANCE.tunnelTimeout).append("\n");
        b.append("  trepoFileRecordExpire       = ").append(INSTANCE.trepoFileRecordExpire).append("\n");
        b.append("  saasMqBrokerUrl             = ").append(INSTANCE.saasMqBrokerUrl).append("\n");
        b.append("  saasMqBrokerUser            = ").append(INSTANCE.saasMqBrokerUser).append("\n");
        // The broker url and user are shown, and the broker password is masked. The pattern
        // matches the mail and repository entries.
        b.append("  saasMqBrokerPassword        = ").append("********").append("\n");
        b.append("  marketReviewTeamEmails      = ").append(INSTANCE.marketReviewTeamEmails).append("\n");
        b.append("  dtemplateStorageType        = ").append(INSTANCE.dtemplateStorageType).append("\n");
        b.append("  contentStorageTypeDTemplate = ").append(INSTANCE.contentStorageTypeDTemplate).append("\n");
        b.append("  contentStorageTypeImage     = ").append(INSTANCE.contentStorageTypeImage).append("\n");
        b.append("  contentStorageTypeMavTemplate= ").append(INSTANCE.contentStorageTypeMavTemplate).append("\n");
        b.append("  mrsDisabled                 = ").append(INSTANCE.mrsDisabled).append("\n");
        b.append("  mrsRepoName                 = ").append(INSTANCE.mrsRepoName).append("\n");
        b.append("  mrsHost                     = ").append(INSTANCE.mrsHost).append("\n");
        b.append("  mrsPort                     = ").append(INSTANCE.mrsPort).append("\n");
        b.append("  agentProxyHttpConnectTimeout= ").append(INSTANCE.agentProxyHttpConnectTimeout).append("\n");
        b.append("  agentProxyHttpReadTimeout   = ").append(INSTANCE.agentProxyHttpReadTimeout).append("\n");
        b.append("  agentProxyHttpMaxConnections= ").append(INSTANCE.agentProxyHttpMaxConnections).append("\n");
        b.append("  defaultFileStorage          = ").append(INSTANCE.defaultFileStorage).append("\n");
        b.append("  blobFileStorageChunkSize    = ").append(INSTANCE.blobFileStorageChunkSize).append("\n");
        b.append("  blobFileStorageChunkPolicy  = ").append(INSTANCE.blobFileStorageChunkPolicy).append("\n");
        b.append("  repoDssUseJsonModel  = ").append(INSTANCE.repoDssUseJsonModel).append("\n");
        b.append("  schedulerQuartzNoOfThreads  = ").append(INSTANCE.schedulerQuartzNoOfThreads).append("\n");
        b.append("  schedulerQuartzMisfireThresholdInMillis  = ").append(INSTANCE.schedulerQuartzMisfireThresholdInMillis).append("\n");
        b.append("  dwS3StorageBucket  = ").append(INSTANCE.dwS3StorageBucket).append("\n");
        // Both dw S3 key entries are masked literals, while the bucket name above them is printed.
        // The log S3 entries further down follow the same split.
        b.append("  dwS3StorageAccessKeyId  = ").append("********").append("\n");
        b.append("  dwS3StorageAccessKeySecret  = ").append("********").append("\n");
        b.append("  allowIcsPings  = ").append(INSTANCE.allowIcsPings).append("\n");
        b.append("  allowResendAuthenticationEmail = ").append(INSTANCE.allowResendAuthenticationEmail).append("\n");
        b.append("  javaKeyStoreDir  \t\t\t= ").append(INSTANCE.javaKeyStoreDir).append("\n");
        b.append("  javaKeyStoreFileName  \t\t= ").append(INSTANCE.javaKeyStoreFileName).append("\n");
        b.append("  marketPlaceViewBundleUrl    = ").append(INSTANCE.marketPlaceViewBundleUrl).append("\n");
        b.append("  marketPlaceViewBundleUrlForReviewer = ").append(INSTANCE.marketPlaceViewBundleUrlForReviewer).append("\n");
        b.append("  marketPlaceViewBundleUrlForPublisher  = ").append(INSTANCE.marketPlaceViewBundleUrlForPublisher).append("\n");
        b.append("  marketPlaceCloudMallUrl     = ").append(INSTANCE.marketPlaceCloudMallUrl).append("\n");
        b.append("  zookeeperConnectionString   = ").append(INSTANCE.zookeeperConnectionString).append("\n");
        b.append("  zookeeperBasePath           = ").append(INSTANCE.zookeeperBasePath).append("\n");
        b.append("  systemConnectorList         = ").append(INSTANCE.systemConnectorList).append("\n");
        b.append("  systemCanGeneratePluginId   = ").append(INSTANCE.systemCanGeneratePluginId).append("\n");
        b.append("  systemConnectorDownloadPlatform   = ").append(INSTANCE.systemConnectorDownloadPlatform).append("\n");
        b.append("  logS3StorageRegion  = ").append(INSTANCE.logS3StorageRegion).append("\n");
        b.append("  logS3StorageBucket  = ").append(INSTANCE.logS3StorageBucket).append("\n");
        // The log storage key id and secret are masked. The region and bucket just above are
        // printed, so the report still shows where the logs go.
        b.append("  logS3StorageAccessKeyId  = ").append("********").append("\n");
        b.append("  logS3StorageAccessKeySecret  = ").append("********").append("\n");
        // the connection string carries the storage account key
        b.append("  logAzureStorageConnectionString = ").append("********").append("\n");
        // Only the container name is printed for Azure log storage. The connection string on the
        // line above is replaced by asterisks.
        b.append("  logAzureStorageBlobContainer = ").append(INSTANCE.logAzureStorageBlobContainer).append("\n");
        b.append("  defaultTimeZone             = ").append(INSTANCE.defaultTimeZone).append("\n");
        b.append("  defaultCountry              = ").append(INSTANCE.defaultCountry).append("\n");
        b.append("  defaultAtlasTrialProjectId              = ").append(INSTANCE.defaultAtlasTrialProjectId).append("\n");
        b.append("  killTaskflowOnAgentDisconnect              = ").append(INSTANCE.killTaskflowOnAgentDisconnect).append("\n");
        b.append("  slowQueryTime               = ").append(INSTANCE.slowQueryTime).append("\n");
        // objMigTgtEnvUrls is an array, so it goes through Arrays.toString. Appending the array
        // directly would print its type-and-hash form. Arrays.toString gives "[a, b]" for two
        // elements, "[]" for an empty array and "null" when the field is null, so this entry does
        // not throw on a missing value.
        b.append("  objMigTgtEnvUrls              = ").append(Arrays.toString(INSTANCE.objMigTgtEnvUrls)).append("\n");
        // The label mySupportUrl reads the field mySupportSiteUrl.
        b.append("  mySupportUrl                  = ").append(INSTANCE.mySupportSiteUrl).append("\n");
        b.append("  downloadPlatformAgent         = ").append(INSTANCE.downloadPlatformAgent).append("\n"); 
        // This label has no space after the equals sign, as do several later entries, so the value
        // follows "=" directly. Anything parsing the report must accept both spacings.
        b.append("  testRuntimeConnection          =").append(INSTANCE.testRuntimeConnection).append("\n");
        b.append("  showTaskStatusWarning             = ").append(INSTANCE.showTaskStatusWarning).append("\n");
        b.append("  activityLogBatchPurgeAttempts     = ").append(INSTANCE.activityLogBatchPurgeAttempts).append("\n");
        b.append("  purgeScriptThreadPoolCoreSize           = ").append(INSTANCE.purgeScriptThreadPoolCoreSize).append("\n");
        b.append("  purgeScriptThreadPoolSize           = ").append(INSTANCE.purgeScriptThreadPoolSize).append("\n");
        b.append("  purgeScriptThreadPoolQueueSize      = ").append(INSTANCE.purgeScriptThreadPoolQueueSize).append("\n");
        b.append("  agentMetricsCollectorThreadPoolSize     = ").append(INSTANCE.agentMetricsCollectorThreadPoolSize).append("\n");
        b.append("  agentMetricsCollectorThreadPoolQueueSize= ").append(INSTANCE.agentMetricsCollectorThreadPoolQueueSize).append("\n");
        b.append("  agentAppActiveTimeCheck              = ").append(INSTANCE.agentAppActiveTimeCheck).append("\n");
        b.append("  appNoHeartbeatDays                   = ").append(INSTANCE.appNoHeartbeatDays).append("\n");
        b.append("  appHeartbeatDeleteBatch              = ").append(INSTANCE.appHeartbeatDeleteBatch).append("\n");
        b.append("  orgDeleteObjectBatch              = ").append(INSTANCE.orgDeleteObjectBatch).append("\n");
        b.append("  agentLogDeleteBatch                  = ").append(INSTANCE.agentLogDeleteBatch).append("\n");
        b.append("  agentLogDeleteLimit                  = ").append(INSTANCE.agentLogDeleteLimit).append("\n");
        b.append("  saasDisableUserRegistration          =").append(INSTANCE.saasDisableUserRegistration).append("\n");
        // This entry and some of the org-migration entries below start with a tab instead of two
        // spaces. Their indent in the output depends on the viewer's tab width.
        b.append("\tmigImportNoThroughputTimeout\t\t= ").append(INSTANCE.migImportNoThroughputTimeout).append("\n");
        b.append("  orgMigrationThreadPoolSize\t\t\t= ").append(INSTANCE.orgMigrationThreadPoolSize).append("\n");
        b.append("  orgMigrationThreadPoolQueueSize     = ").append(INSTANCE.orgMigrationThreadPoolQueueSize).append("\n");
        b.append("\torgMigrationStatePurgeCutoffDays\t= ").append(INSTANCE.orgMigrationStatePurgeCutoffDays).append("\n");
        b.append("\torgMigErrorOutputFilePath\t\t\t= ").append(INSTANCE.orgMigErrorOutputFilePath).append("\n");
        b.append("\torgMigAuditLogsBatchSize\t\t\t= ").append(INSTANCE.orgMigAuditLogsBatchSize).append("\n");
        b.append("\torgMigLogsBatchSize\t\t\t\t\t= ").append(INSTANCE.orgMigLogsBatchSize).append("\n");
        // The labels orgMigActivityLogsMaxCountExported and orgMigAuditLogsMaxCountExported read
        // fields whose names carry an extra Iics part: orgMigIicsActivityLogsMaxCountExported and
        // orgMigIicsAuditLogsMaxCountExported.
        b.append("\torgMigActivityLogsMaxCountExported\t= ").append(INSTANCE.orgMigIicsActivityLogsMaxCountExported).append("\n");
        b.append("\torgMigAuditLogsMaxCountExported\t\t= ").append(INSTANCE.orgMigIicsAuditLogsMaxCountExported).append("\n");
        b.append("  callbackQueueDisabled                =").append(INSTANCE.callbackQueueDisabled).append("\n");
        b.append("  callbackQueueCapacity                =").append(INSTANCE.callbackQueueCapacity).append("\n");
        b.append("  callbackPollingInterval              =").append(INSTANCE.callbackPollingInterval).append("\n");
        b.append("  callbackPoolSize                     =").append(INSTANCE.callbackPoolSize).append("\n");
        b.append("  callbackProcessingBatchSize          =").append(INSTANCE.callbackProcessingBatchSize).append("\n");
        b.append("  callbackRetryAttemptIntervalInSeconds=").append(INSTANCE.callbackRetryAttemptIntervalInSeconds).append("\n");
        b.append("  callbackStaleIntervalCheckInSeconds  =").append(INSTANCE.callbackStaleIntervalCheckInSeconds).append("\n");
        b.append("  callbackHttpSocketTimeoutInSeconds  =").append(INSTANCE.callbackHttpSocketTimeoutInSeconds).append("\n");
        b.append("  callbackHttpConnectionTimeoutInSeconds  =").append(INSTANCE.callbackHttpConnectionTimeoutInSeconds).append("\n");
        b.append("  callbackBlacklist =").append(INSTANCE.callbackBlacklist).append("\n");
        b.append("  whiteListUrls               = ").append(INSTANCE.whiteListUrls).append("\n");
        b.append("  agentTokenExpirationPeriod =").append(INSTANCE.agentTokenExpirationPeriod).append("\n");
        b.append("  licenseExpirationSvcSkipPaidOrgs =").append(INSTANCE.licenseExpirationSvcSkipPaidOrgs).append("\n");
        b.append("  agentcorePingCheckMultiplier =").append(INSTANCE.agentcorePingCheckMultiplier).append("\n");
        b.append("  enableDbAgentAuditLog =").append(INSTANCE.enableDbAgentAuditLog).append("\n");
        b.append("  agentAuditFilterFile =").append(INSTANCE.agentAuditFilterFile).append("\n");
        b.append("  useDoubleQuoteForLookup =").append(INSTANCE.useDoubleQuoteForLookup).append("\n");
        b.append("  externalidJobcountQueryBatchsize = ").append(INSTANCE.externalidJobcountQueryBatchsize).append("\n");
        b.append("  auditLogDisabled           = ").append(INSTANCE.auditLogDisabled).append("\n");
        // String.join separates elements with commas and no spaces. Categories "a" and "b" print
        // as "a,b", and an empty collection leaves nothing after the equals sign. Unlike the
        // appends around it, String.join throws NullPointerException when the field itself is
        // null, which aborts the whole report. A null element inside the collection prints as
        // "null".
        b.append("  auditLogExcludedCategories = ").append(String.join(",", INSTANCE.auditLogExcludedCategories)).append("\n");
        b.append("  auditLogCategoryOverwriteProperties= ").append(INSTANCE.auditLogCategoryOverwriteProperties).append("\n");
        // pkgrEnabledOrgIds is joined by the same rule. Ids "1" and "2" print as "1,2", an empty
        // collection prints nothing, and a null field throws before the report is returned.
        b.append("  pkgrEnabledOrgIds          = ").append(String.join(",", INSTANCE.pkgrEnabledOrgIds)).append("\n");
        b.append("  agentChannelProtocol = ").append(INSTANCE.agentChannelProtocol).append("\n");
        // The privilege-check flags come in two parallel runs, the Scheduled group and then the
        // IcsUI group. Both cover the same suffixes in the same order, from Avs through Workflow,
        // so each scheduled flag has a matching IcsUI flag nine lines later. The two overall
        // enable switches follow.
        b.append("  saasTaskScheduledExecutionPrivilegeEnableAvsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableAvsCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableDmaskCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDmaskCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableDnbCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDnbCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableDqaCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDqaCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableDrsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDrsCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableDssCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDssCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableMttCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableMttCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnablePcsCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnablePcsCheck).append("\n");
        b.append("  saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = ").append(INSTANCE.saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableAvsCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDnbCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDqaCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDrsCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableDssCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDssCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableMttCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableMttCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnablePcsCheck).append("\n");
        b.append("  saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = ").append(INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck).append("\n");
        b.append("  saasTaskEnableScheduleExecutionPrivilegeCheck = ").append(INSTANCE.saasTaskEnableScheduleExecutionPrivilegeCheck).append("\n");
        b.append("  saasTaskEnableIcsUIExecutionPrivilegeCheck = ").append(INSTANCE.saasTaskEnableIcsUIExecutionPrivilegeCheck).append("\n");
        b.append("  saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = ").append(INSTANCE.saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin).append("\n");
        b.append("  saasAcEnableScheduledSystemTasksPrivilegeChecking = ").append(INSTANCE.saasAcEnableScheduledSystemTasksPrivilegeChecking).append("\n");
        b.append("  saasTaskMttExecutionPrivilegeEnableMappingCheck = ").append(INSTANCE.saasTaskMttExecutionPrivilegeEnableMappingCheck).append("\n");
        b.append("  cloudAgentAutoScaleDtmMaxDtmProcesses = ").append(INSTANCE.cloudAgentAutoScaleDtmMaxDtmProcesses).append("\n");
        b.append("  cloudAgentAutoScaleMinimumNumberOfRunningAgents = ").append(INSTANCE.cloudAgentAutoScaleMinimumNumberOfRunningAgents).append("\n");
        b.append("  saasLoginAsConnectTimeoutMilliseconds=").append(INSTANCE.saasLoginAsConnectTimeoutMilliseconds).append("\n");
        b.append("  saasLoginAsSocketTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSocketTimeoutMilliseconds).append("\n");
        b.append("  saasLoginAsMaxConnSize=").append(INSTANCE.saasLoginAsMaxConnSize).append("\n");
        b.append("  saasLoginAsConnectionPerRoute=").append(INSTANCE.saasLoginAsConnectionPerRoute).append("\n");
        b.append("  saasLoginAsSessionIdCacheSize=").append(INSTANCE.saasLoginAsSessionIdCacheSize).append("\n");
        b.append("  saasLoginAsSessionIdCacheTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds).append("\n");
        b.append("  saasLoginAsSessionIdCacheTimeoutMilliseconds=").append(INSTANCE.saasLoginAsSessionIdCacheTimeoutMilliseconds).append("\n");
        b.append("  restTemplateMaxConnSize = ").append(INSTANCE.restTemplateMaxConnSize).append("\n");
        b.append("  restTemplateMaxConnPerRouteSize = ").append(INSTANCE.restTemplateMaxConnPerRouteSize).append("\n");
        b.append("  restTemplateHttpSockerTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpSocketTimeoutInMilliSec).append("\n");
        b.append("  restTemplateHttpConnectTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpConnectTimeoutInMilliSec).append("\n");
        b.append("  restTemplateHttpRequestConnectTimeoutInMilliSec = ").append(INSTANCE.restTemplateHttpRequestConnectTimeoutInMilliSec).append("\n");
        b.append("  frsDocDefaultExpiresByOffsetInSec = ").append(INSTANCE.frsDocDefaultExpiresByOffsetInSec).append("\n");
        b.append("  Mock Connector GUID = ").append(INSTANCE.mockConnectorGUID).append("\n");
        // The mock connector access key is never printed. The ternary writes "**Some Value
        // Present**" when the string is non-null and non-empty, and "empty" otherwise, so null and
        // "" both print "empty". The null test comes first, so isEmpty is only called on a
        // non-null string.
        b.append("  Mock Connector Access Key = ").append((INSTANCE.mockConnectorAccessKeyID != null && !INSTANCE.mockConnectorAccessKeyID.isEmpty()) ?  "**Some Value Present**" : "empty").append("\n");
        // The secret key gets the same treatment. A key of "abc" prints the present marker, and an
        // empty or null key prints "empty".
        b.append("  Mock Connector Secret Key = ").append((INSTANCE.mockConnectorSecretKeyID != null && !INSTANCE.mockConnectorSecretKeyID.isEmpty()) ?  "**Some Value Present**" : "empty").append("\n");
        b.append("  Mock Connector Region Name = ").append(INSTANCE.mockConnectorRegionName).append("\n");
        b.append("  Mock Connector Storage Bucket = ").append(INSTANCE.mockConnectorStorageBucket).append("\n");
        // The labels here are phrases, "Is MySQL Enabled" and "Timezone Feature is enabled", and
        // they read enableMySQLConnector and enableTimezoneFeature.
        b.append("  Is MySQL Enabled = ").append(INSTANCE.enableMySQLConnector).append("\n");
        b.append("  Timezone Feature is enabled = ").append(INSTANCE.enableTimezoneFeature).append("\n");
        // The resiliency and circuit-breaker entries below are tab-indented. The Default group and
        // the Write group list the same eight settings in the same order, so each Default entry
        // has a Write counterpart at the same offset.
        b.append("\tresiliencyEnabled = ").append(INSTANCE.resiliencyEnabled).append("\n");
        b.append("\tdefaultRetryMaxAttempts = ").append(INSTANCE.defaultRetryMaxAttempts).append("\n");
        b.append("\tdefaultRetryBackoffTimeInMilliseconds = ").append(INSTANCE.defaultRetryBackoffTimeInMilliseconds).append("\n");
        b.append("\tfrsHystrixCmdDefaultExecutionTimeoutEnabled = ").append(INSTANCE.frsHystrixCmdDefaultExecutionTimeoutEnabled).append("\n");
        b.append("\tfrsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds).append("\n");
        b.append("\tfrsHystrixCmdDefaultCircuitBreakerEnabled = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerEnabled).append("\n");
        b.append("\tfrsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold).append("\n");
        b.append("\tfrsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds).append("\n");
        b.append("\tfrsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage).append("\n");
        b.append("\tfrsHystrixDefaultRequestContextRequestCacheEnabled = ").append(INSTANCE.frsHystrixDefaultRequestContextRequestCacheEnabled).append("\n");
        b.append("\tfrsHystrixCmdDefaultThreadPoolCoreSize = ").append(INSTANCE.frsHystrixCmdDefaultThreadPoolCoreSize).append("\n");
        b.append("\tfrsHystrixCmdWriteExecutionTimeoutEnabled = ").append(INSTANCE.frsHystrixCmdWriteExecutionTimeoutEnabled).append("\n");
        b.append("\tfrsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = ").append(INSTANCE.frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds).append("\n");
        b.append("\tfrsHystrixCmdWriteCircuitBreakerEnabled = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerEnabled).append("\n");
        b.append("\tfrsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold).append("\n");
        b.append("\tfrsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds).append("\n");
        b.append("\tfrsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = ").append(INSTANCE.frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage).append("\n");
        b.append("\tfrsHystrixWriteRequestContextRequestCacheEnabled = ").append(INSTANCE.frsHystrixWriteRequestContextRequestCacheEnabled).append("\n");
        b.append("\tfrsHystrixCmdWriteThreadPoolCoreSize = ").append(INSTANCE.frsHystrixCmdWriteThreadPoolCoreSize).append("\n");
        // The builder's contents become one String. Nothing is cached, so a later call made after
        // INSTANCE changes builds a fresh report from the new object.
        return b.toString();
    }

}
