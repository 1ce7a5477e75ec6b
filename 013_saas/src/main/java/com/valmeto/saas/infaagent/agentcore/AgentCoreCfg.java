package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.Utils;

import java.util.Properties;

/**
 * A read-only view over the agentcore properties. Each getter passes its default string twice: to
 * getProperty for an absent key, and as the fallback argument to StringUtil's conversion.
 */
public class AgentCoreCfg {

    private static final String CFG_RMI_INFO_REFRESH_PERIOD = "rmi-info-refresh-period";
    private static final String CFG_RMI_INFO_REFRESH_PERIOD_DEFAULT = "300";

    private static final String CFG_RESOURCE_RELEASE_WAITING_TIME =
            "resource-release-waiting-time";
    private static final String CFG_RESOURCE_RELEASE_WAITING_TIME_DEFAULT = "10";

    private static final String CFG_UPGRADE_CHECK_PERIOD = "upgrade-check-period";
    private static final String CFG_UPGRADE_CHECK_PERIOD_DEFAULT = "600";

    private static final String CFG_MAINTENANCE_CHECK_PERIOD = "maintenance-check-period";
    private static final String CFG_MAINTENANCE_CHECK_PERIOD_DEFAULT = "10";

    private static final String CFG_HTTP_CONNECTION_TIMEOUT = "http-connection-timeout";
    private static final String CFG_HTTP_CONNECTION_TIMEOUT_DEFAULT = "30";

    private static final String CFG_HTTP_SOCKET_TIMEOUT = "http-socket-timeout";
    private static final String CFG_HTTP_SOCKET_TIMEOUT_DEFAULT = "30";

    private static final String CFG_APPSPEC_RETRY_TIMEOUT = "appspec-retry-timeout";
    private static final String CFG_APPSPEC_RETRY_TIMEOUT_DEFAULT = "300";

    private static final String CFG_APPSPEC_RETRY_INTERVAL = "appspec-retry-interval";
    private static final String CFG_APPSPEC_RETRY_INTERVAL_DEFAULT = "5";

    private static final String CFG_PACKAGE_DOWNLOAD_BACKOFF_INIT_TIME =
            "package-download-backoff-init-time";
    private static final String CFG_PACKAGE_DOWNLOAD_BACKOFF_INIT_TIME_DEFAULT = "5";

    private static final String CFG_PACKAGE_DOWNLOAD_BACKOFF_MAX_TIME =
            "package-download-backoff-max-time";
    private static final String CFG_PACKAGE_DOWNLOAD_BACKOFF_MAX_TIME_DEFAULT = "600";

    private static final String CFG_ENABLE_APPLICATION_CERTIFICATE_GENERATION =
            "enable-application-certificate-generation";
    private static final String CFG_ENABLE_APPLICATION_CERTIFICATE_GENERATION_DEFAULT = "true";

    private static final String CFG_UNUSED_PACKAGE_RETENTION_PERIOD =
            "unused-package-retention-period";
    private static final String CFG_UNUSED_PACKAGE_RETENTION_PERIOD_DEFAULT = "7";

    /**
     * The key actually read here is "purge-files-check-period", even though the default constant's
     * name refers to unused packages.
     */
    private static final String CFG_PURGE_CHECK_PERIOD = "purge-files-check-period";
    private static final String CFG_UNUSED_PACKAGE_CHECK_PERIOD_DEFAULT = "10";

    private static final String CFG_UNUSED_PACKAGE_LAST_ACCESS_PERIOD =
            "unused-package-last-access-period";
    private static final String CFG_UNUSED_PACKAGE_LAST_ACCESS_PERIOD_DEFAULT = "10";

    private static final String CFG_LCM_TEMP_DIR = "lcm-temp-dir";
    /**
     * An empty default means an unset temp dir reaches callers as "" and not null.
     */
    private static final String CFG_LCM_TEMP_DIR_DEFAULT = "";

    private static final String CFG_TUNNEL_LOG_FILE_RETENTION_TIME =
            "tunnel-log-retention-period";
    /**
     * The key string, "tunnel-log-retention-period", is what is read. The constant names say time.
     */
    private static final String CFG_TUNNEL_LOG_FILE_RETENTION_TIME_DEFAULT = "1";

    private static final String CFG_COMPILATION_FILES_RETENTION_PERIOD =
            "compilation-files-retention-period";
    private static final String CFG_COMPILATION_FILES_RETENTION_TIME_DEFAULT = "1";

    /**
     * This key has no default constant. Its getter supplies the literal "0" instead.
     */
    private static final String CFG_MAX_STATUS_TIMEOUT_ERROR_ATTEMPTS
    = "max-status-timeout-error-attempts";

    /**
     * Neither keystore key has a default, so their getters return null when the entry is absent.
     */
    private static final String JDK_KEYSTORE_PASSWORD_CIPHER = "jdk-keystore-password-cipher";
    private static final String JDK_KEYSTORE_PASSWORD_KEY = "jdk-keystore-password-key";
    private static final String CFG_PKG_DWNLD_MINIMUM_REQUIRED_MEMORY_IN_MB
    = "package-download-minimum-required-memory-in-mb";
    private static final String CFG_PKG_DWNLD_MINIMUM_REQUIRED_MEMORY_IN_MB_DEFAULT
    = "200";
    

    /**
     * This object is filled only by the constructor, and no shown method changes it afterwards.
     */
    private Properties props = new Properties();

    /**
     * Loads the agentcore properties.
     * @param agentcoreCfgFile the AgentCoreCfg file name
     * @throws AgentCoreException throws exception
     */
    public AgentCoreCfg(String agentcoreCfgFile) throws AgentCoreException {
        // Any failure while loading is reported as the declared AgentCoreException.
        Utils.loadAgentCoreProperties(agentcoreCfgFile, props);
    }
    /**
     * Gets the RMI refresh period. (default 300)
     * @return long
     */
    public long getRmiRefreshPeriod() {
        String val = props.getProperty(CFG_RMI_INFO_REFRESH_PERIOD, CFG_RMI_INFO_REFRESH_PERIOD_DEFAULT);
        return StringUtil.stringToLong(val, CFG_RMI_INFO_REFRESH_PERIOD_DEFAULT);
    }
    /**
     * Gets the resource release waiting time
     * @return long
     */
    public long getResourceReleaseWaitingtime() {
        String val = props.getProperty(CFG_RESOURCE_RELEASE_WAITING_TIME, CFG_RESOURCE_RELEASE_WAITING_TIME_DEFAULT);
        return StringUtil.stringToLong(val, CFG_RESOURCE_RELEASE_WAITING_TIME_DEFAULT);
    }
    /**
     * Gets the Upgrade Check Period. (default = 600)
     * @return long
     */
    public long getUpgradeCheckPeriod() {
        String val = props.getProperty(CFG_UPGRADE_CHECK_PERIOD, CFG_UPGRADE_CHECK_PERIOD_DEFAULT);
        return StringUtil.stringToLong(val, CFG_UPGRADE_CHECK_PERIOD_DEFAULT);
    }
    /**
     * Gets the Maintenance Check Period
     * @return long 
     */
    public long getMaintainanceCheckPeriod() {
        String val = props.getProperty(CFG_MAINTENANCE_CHECK_PERIOD, CFG_MAINTENANCE_CHECK_PERIOD_DEFAULT);
        return StringUtil.stringToLong(val, CFG_MAINTENANCE_CHECK_PERIOD_DEFAULT);
    }
    /**
     * Gets the Http Connection time out. Defaults to 30
     * @return long
     */
    public long getHttpConnectionTimeout() {
        String val = props.getProperty(CFG_HTTP_CONNECTION_TIMEOUT, CFG_HTTP_CONNECTION_TIMEOUT_DEFAULT);
        return StringUtil.stringToLong(val, CFG_HTTP_CONNECTION_TIMEOUT_DEFAULT);
    }
    /**
     * Gets the Http Socket time out. Defaults to 30
     * @return long
     */
    public long getHttpSocketTimeout() {
        String val = props.getProperty(CFG_HTTP_SOCKET_TIMEOUT, CFG_HTTP_SOCKET_TIMEOUT_DEFAULT);
        return StringUtil.stringToLong(val, CFG_HTTP_SOCKET_TIMEOUT_DEFAULT);
    }
    /**
     * Gets the appspec retry time out. Default is 300
     * @return long
     */
    public long getAppspecRetryTimeout() {
        String val = props.getProperty(CFG_APPSPEC_RETRY_TIMEOUT, CFG_APPSPEC_RETRY_TIMEOUT_DEFAULT);
        return StringUtil.stringToLong(val, CFG_APPSPEC_RETRY_TIMEOUT_DEFAULT);
    }
    /**
     * Gets the AppSpec retry interval. Default interval is 5
     * @return long
     */
    public long getAppspecRetryInterval() {
        String val = props.getProperty(CFG_APPSPEC_RETRY_INTERVAL, CFG_APPSPEC_RETRY_INTERVAL_DEFAULT);
        return StringUtil.stringToLong(val, CFG_APPSPEC_RETRY_INTERVAL_DEFAULT);
    }
    /**
     * Gets the Package Download Back off Init Time. (default = 5)
     * @return long
     */
    public long getPackageDownloadBackoffInitTime() {
        String val = props.getProperty(CFG_PACKAGE_DOWNLOAD_BACKOFF_INIT_TIME, CFG_PACKAGE_DOWNLOAD_BACKOFF_INIT_TIME_DEFAULT);
        return StringUtil.stringToLong(val, CFG_PACKAGE_DOWNLOAD_BACKOFF_INIT_TIME_DEFAULT);
    }
    /**
     * Gets the Package Download Back off Max Time. (default = 600)
     * @return long
     */
    public long getPackageDownloadBackoffMaxTime() {
        String val = props.getProperty(CFG_PACKAGE_DOWNLOAD_BACKOFF_MAX_TIME, CFG_PACKAGE_DOWNLOAD_BACKOFF_MAX_TIME_DEFAULT);
        return StringUtil.stringToLong(val, CFG_PACKAGE_DOWNLOAD_BACKOFF_MAX_TIME_DEFAULT);
    }
    /**
     * Gets if application certificate generation is enabled. (Default = true)
     * @return boolean
     */
    public boolean isApplicationCertificateGenerationEnabled() {
        String val = props.getProperty(CFG_ENABLE_APPLICATION_CERTIFICATE_GENERATION, CFG_ENABLE_APPLICATION_CERTIFICATE_GENERATION_DEFAULT);
        // Only "true", ignoring case, yields true. Any other value, such as "yes" or "1", yields
        // false.
        return Boolean.valueOf(val);
    }
    /**
     * Gets the unused package retention period. Default is 7
     * @return int
     */
    public int getUnusedPackageRetention() {
        String val = props.getProperty(CFG_UNUSED_PACKAGE_RETENTION_PERIOD, CFG_UNUSED_PACKAGE_RETENTION_PERIOD_DEFAULT);
        return StringUtil.stringToInt(val, CFG_UNUSED_PACKAGE_RETENTION_PERIOD_DEFAULT);
    }
    /**
     * Get the check period for unused files
     * @return int
     */
    public int getUnusedPackageCheckPeriod() {
        // This reads purge-files-check-period, with a default of 10.
        String val = props.getProperty(CFG_PURGE_CHECK_PERIOD, CFG_UNUSED_PACKAGE_CHECK_PERIOD_DEFAULT);
        return StringUtil.stringToInt(val, CFG_UNUSED_PACKAGE_CHECK_PERIOD_DEFAULT);
    }
    /**
     * Gets the unused package last access period
     * @return int
     */
    public int getUnusedPackageLastAccessPeriod() {
        String val = props.getProperty(CFG_UNUSED_PACKAGE_LAST_ACCESS_PERIOD, CFG_UNUSED_PACKAGE_LAST_ACCESS_PERIOD_DEFAULT);
        return StringUtil.stringToInt(val, CFG_UNUSED_PACKAGE_LAST_ACCESS_PERIOD_DEFAULT);
    }
    /**
     * Gets the Tunnel log retention period
     * @return int
     */
    public int getTunnelLogRetentionPeriod() {
        String val = props.getProperty(CFG_TUNNEL_LOG_FILE_RETENTION_TIME, CFG_TUNNEL_LOG_FILE_RETENTION_TIME_DEFAULT);
        return StringUtil.stringToInt(val, CFG_TUNNEL_LOG_FILE_RETENTION_TIME_DEFAULT);
    }
    /**
     * Gets the compilation file retention period
     * @return int
     */
    public int getCompilationFilesRetentionPeriod() {
        // The key is compilation-files-retention-period, with a default of 1.
        String val = props.getProperty(CFG_COMPILATION_FILES_RETENTION_PERIOD, CFG_COMPILATION_FILES_RETENTION_TIME_DEFAULT);
        return StringUtil.stringToInt(val, CFG_COMPILATION_FILES_RETENTION_TIME_DEFAULT);
    }
    /**
     * Gets the LCM temporary directory
     * @return String
     */
    public String getLCMTempDir() {
        // Returns "" when the key is unset.
        return props.getProperty(CFG_LCM_TEMP_DIR, CFG_LCM_TEMP_DIR_DEFAULT);
    }
    /**
     * Gets the maximum number of status timeout error retries
     * @return String
     */
    public String getMaxStatusTimeoutErrorRetries() {
        // The value is returned unparsed, so callers must convert it. It defaults to "0".
        return props.getProperty(CFG_MAX_STATUS_TIMEOUT_ERROR_ATTEMPTS, "0");
    }
    /**
     * Gets the jdk keystore password key
     * @return String
     */
    public String getJdkKeystorePasswordKey() {
        // Returns null when the key is absent.
        return props.getProperty(JDK_KEYSTORE_PASSWORD_KEY);
    }

    /**
     * Gets the jdk keystore password cipher
     * @return String
     */
    public String getJdkKeystorePasswordCipher() {
        // Returns null when the key is absent.
        return props.getProperty(JDK_KEYSTORE_PASSWORD_CIPHER);
    }
    /**
     * Gets the minimum memory, required to dowload any package
     * @return long
     */
    public long getMinimumRequiredMemoryForEachPackageDownload() {
        // The value is in MB per the key name, with a default of 200.
        String val = props.getProperty(CFG_PKG_DWNLD_MINIMUM_REQUIRED_MEMORY_IN_MB, CFG_PKG_DWNLD_MINIMUM_REQUIRED_MEMORY_IN_MB_DEFAULT);
        return StringUtil.stringToLong(val, CFG_PKG_DWNLD_MINIMUM_REQUIRED_MEMORY_IN_MB_DEFAULT);
    }
}
