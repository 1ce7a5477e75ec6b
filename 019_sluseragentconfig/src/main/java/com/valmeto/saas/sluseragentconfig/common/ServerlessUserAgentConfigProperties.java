package com.valmeto.saas.sluseragentconfig.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Provides <code>URI</code> properties such as filesystemname and path, accountName,
 * application specific contents (api spec, ssl decryption, drivers and proxy configurations) and agent core path in infa agent package
 */
public class ServerlessUserAgentConfigProperties {
    private static final String DIS_APP_NAME = "Data_Integration_Server";
    private static final String CONNECTOR_SERVICE_APP_NAME = "Connector_Service";

    private static final String SLConfigFileName = "serverlessUserAgentConfig.yml";
    private static final String appliedVersionFolderPath = "apps/agentcore/data/serverless/configurations/applied";
    private static final String sapJcoTargetPath = "apps/Data_Integration_Server/ext/deploy_to_main/bin/rdtm-extra/tpl/sap";
    private static final String sapNwrfcTargetPath = "apps/Data_Integration_Server/ext/deploy_to_main/bin/rdtm";
    private static final String sapHanaTargetPath = "apps/Data_Integration_Server/ext/deploy_to_main/bin/rdtm-extra/HANA";
    private static final String restV2Path = "serverless/configurations/restv2";

    /**
     * The swagger, keystore and truststore targets share one directory, and changing restV2Path
     * moves all three.
     */
    private static final String restv2SwaggerTargetPath = restV2Path;
    private static final String restv2KeystoreTargetPath = restV2Path;
    private static final String restv2TruststoreTargetPath = restV2Path;

    private static final String jdbcDriverTargetPath = "serverless/configurations/jdbc";
    private static final String infaagentJdkJreLibSecurityPath = "jdk/jre/lib/security";
    private static final String infaagentJdkJreBin = "jdk/jre/bin";
    private static final String agentSslCertsPath = "serverless/configurations/ssl_certs";
    private static final String generalSSLStorePath = "serverless/configurations/ssl_store";

    private static final String odbcDriverTargetPath = "serverless/configurations/odbc";
    private static final String wsConsumerWsdlTargetPath = "serverless/configurations/ws_consumer";
    private static final String cdqavLicensesTargetPath = "ext/cdq/avLicenseFile";
    private static final String jdbcv2CommonTargetPath = "ext/connectors/thirdparty/informatica.jdbc_v2/common";
    private static final String jdbcv2SparkTargetPath = "ext/connectors/thirdparty/informatica.jdbc_v2/spark";

    // Java transformation resources path
    private static final String javaTxResourceTargetPath = "ext/ctjars";
    private static final String pythonTxResourceTargetPath = "ext/python";
    private static final String nativeLibResourceTargetPath = "ext/native-lib";
    private static final String nativeBinResourceTargetPath = "ext/native-bin";

    private static final String PROPERTY_FILE_NAME = "serverless-user-agent-config.properties";
    private static final String PROXY_INI_FILE = "proxy.ini";
    private static final String AGENT_CORE = "apps/agentcore";
    /**
     * Points to the same directory as infaagentJdkJreLibSecurityPath, so both security getters
     * return the same path.
     */
    private static final String JDK_UNLIMITED_PATH = "jdk/jre/lib/security/policy/unlimited";
    private static final String JDK_LIB_SECURITY = "jdk/jre/lib/security";

    /**
     * HashSet.contains compares these file names case-sensitively.
     */
    public static final Set<String> ALLOWED_JDK_SECURITY_FILES = new HashSet<>(Arrays.asList("local_policy.jar", "US_export_policy.jar"));
    private static final String INFA_AGENT_INI = "infaagent.ini";
    private static final String SL_ARTIFACT_PROPERTIES = "serverless_artifact.properties";
    private static final String INFA_AGENT_MASTERURL_KEY = "InfaAgent.MasterUrl";
    private static final String INFA_AGENT_SL_AGENTLOCALIPV4 = "InfaAgent.ServerlessAgentLocalIpv4";
    
    private static final String DIS_EXT_DRIVERS = "apps/Data_Integration_Server/ext/drivers";
    /**
     * The credential fields are set by only one of the two constructors, so the others stay null,
     * or false for disableXENI.
     */
    private String awsProfile;
    private String servicePrincipalId;
    private String servicePrincipalSecret;
    private String managedIdentity;
    private String tenantId;
    /**
     * Every path getter builds on this directory. If it is null, string concatenation produces
     * paths starting with "null".
     */
    private String infaAgentDir;
    private boolean disableXENI;
    private String serverlessBasePath;
    private Properties properties;

    /**
     * Constructs ServerlessUserAgentConfigProperties with <code>infaAgentDir</code> path, <code>serverlessPath</code> container URI, to fetch specific application configurations and <code>awsProfile</code> for secure communication
     * @param infaAgentDir: infaagent root dir path
     * @param serverlessPath: fileSystemURI
     * @param awsProfile: Credential file to access customer blob
     */
    private ServerlessUserAgentConfigProperties(String infaAgentDir, String serverlessPath, String awsProfile) {
        this.infaAgentDir = infaAgentDir;
        this.serverlessBasePath = serverlessPath;
        this.awsProfile = awsProfile;
    }

    /**
     * Constructs ServerlessUserAgentConfigProperties with <code>infaAgentDir</code> path, <code>serverlessPath</code> container URI,
     * to fetch specific application configurations, the service principal id and secret, the <code>tenantId</code>,
     * the <code>disableXENI</code> flag and the <code>managedIdentity</code>
     * @param infaAgentDir: infaagent root dir path
     * @param serverlessPath: fileSystemURI
     * @param servicePrincipalId
     * @param servicePrincipalSecret
     * @param tenantId
     * @param disableXENI
     * @param managedIdentity
     */
    private ServerlessUserAgentConfigProperties(String infaAgentDir, String serverlessPath, String servicePrincipalId,
                                                String servicePrincipalSecret, String tenantId, boolean disableXENI, String managedIdentity) {
        this.infaAgentDir = infaAgentDir;
        this.serverlessBasePath = serverlessPath;
        this.servicePrincipalId = servicePrincipalId;
        this.servicePrincipalSecret = servicePrincipalSecret;
        this.tenantId = tenantId;
        this.disableXENI = disableXENI;
        this.managedIdentity = managedIdentity;
    }

    /**
     * Constructs and initializes INSTANCE of this ServerlessUserAgent Properties
     *
     * @param infaAgentDir
     * @param serverlessPath
     * @param awsProfile
     */
    public static void init(String infaAgentDir, String serverlessPath, String awsProfile) {
        // Replaces any earlier instance outright. The service principal, tenant, managed identity
        // and disableXENI values of the other init are not kept.
        INSTANCE = new ServerlessUserAgentConfigProperties(infaAgentDir, serverlessPath, awsProfile);
    }

    /**
     * Constructs and initializes INSTANCE with <code>infaAgentDir</code> path, <code>serverlessPath</code> container URI,
     * to fetch specific application configurations, the service principal id and secret, the <code>tenantId</code>,
     * the <code>disableXENI</code> flag and the <code>managedIdentity</code>
     *
     * @param infaAgentDir
     * @param serverlessPath
     * @param servicePrincipalId
     * @param servicePrincipalSecret
     * @param tenantId
     * @param disableXENI
     * @param managedIdentity
     */
    public static void init(String infaAgentDir, String serverlessPath, String servicePrincipalId,
                            String servicePrincipalSecret, String tenantId, boolean disableXENI, String managedIdentity) {
        // Replaces any earlier instance, and awsProfile stays null on this instance.
        INSTANCE = new ServerlessUserAgentConfigProperties(infaAgentDir, serverlessPath, servicePrincipalId,
                servicePrincipalSecret, tenantId, disableXENI, managedIdentity);
    }

    /**
     * @return SLConfigFileName: Fetches Serverless yml file
     */
    public String getSLConfigFileName() {
        return SLConfigFileName;
    }

    /**
     * @return appliedVersionFolderPath: fetches applied folder path
     */
    public String getAppliedVersionFolderPath() {
        // With infaAgentDir "/opt/agent" on Unix this gives
        // "/opt/agent/apps/agentcore/data/serverless/configurations/applied".
        return infaAgentDir + java.io.File.separator + appliedVersionFolderPath;
    }

    /**
     * Returns the properties container
     *
     * @return properties container
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Stays null until an init call. volatile makes an instance published by init on one thread
     * visible to getInstance on others.
     */
    private static volatile ServerlessUserAgentConfigProperties INSTANCE = null;

    /**
     * Return the ServerlessUserAgentConfigProperties instance
     * @return  this instance
     */
    public static ServerlessUserAgentConfigProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Return the <code>serverlessBasePath</code> path, that contains fileSystemName and AccontName
     *
     * @return serverless container file URI
     */
    public String getServerlessBasePath() {
        return serverlessBasePath;
    }

    public String getAwsProfile() {
        return awsProfile;
    }

    public boolean getDisableXENI() {
        return disableXENI;
    }

    /** Returns the service principal id
     * @return  the service principal id
     */
    public String getServicePrincipalId() {
        return servicePrincipalId;
    }

    /** Returns the service principal secret
     * @return  the service principal secret
     */
    public String getServicePrincipalSecret() {
        return servicePrincipalSecret;
    }

    public String getManagedIdentity() { return managedIdentity; }
    /** Returns the service principal tenant id
     * @return  the service principal tenant id
     */
    public String getTenantId() {
        return tenantId;
    }

    /** Returns the URI object equivalent to the serverless base file URI path
     * @return  the file URI instance
     * @throws URISyntaxException
     */
    public URI getUri() throws URISyntaxException {
        // A malformed path throws URISyntaxException, and the URI constructor rejects a null path
        // with NullPointerException.
        return new URI(this.serverlessBasePath);
    }

    /** returns the filesystem name.
     * @return  the string filesystemName
     * @throws URISyntaxException
     */
    public String getFileSystemName() throws URISyntaxException {
        return getUri().getUserInfo();
    }

    /** A customer level folder to store serverless_agent configuration information.
     * @return  the string sl agent configuration path
     * @throws URISyntaxException
     */
    public String getSLAgentConfPath() throws URISyntaxException {
        String filePath = getUri().getPath();
        String userConfigLoc = "serverless_agent_config";
        // Cuts after the first "serverless_agent_config", so "/a/serverless_agent_config/b/c.yml"
        // gives "/a/serverless_agent_config". If the marker is absent, indexOf gives -1 and the
        // end index becomes 22. The result is then the first 22 characters, or a
        // StringIndexOutOfBoundsException for shorter paths.
        return filePath.substring(0, filePath.indexOf(userConfigLoc) + userConfigLoc.length());
    }

    /** The accountName indicates a customer account on which the intended operation should be performed
     * @return  the string account name
     * @throws URISyntaxException
     */
    public String getAccountName() throws URISyntaxException {
        // Keeps the host label before the first dot, so "acct.host.net" gives "acct". A URI
        // without a host makes getHost return null and this throws NullPointerException.
        return getUri().getHost().split("\\.")[0];
    }

    public String getJCOTargetPath() {
        return infaAgentDir + java.io.File.separator + sapJcoTargetPath;
    }

    public String getNWRFCTargetPath() {
        return infaAgentDir + java.io.File.separator + sapNwrfcTargetPath;
    }

    public String getSapHanaTargetPath() {
        return infaAgentDir + java.io.File.separator + sapHanaTargetPath;
    }

    public String getInfaAgentJdkJreLibSecurityCacertsPath() {
        return getInfaAgentJdkJreLibSecurityPath() + java.io.File.separator + "cacerts";
    }

    public String getInfaAgentJdkJreLibSecurityPath() {
        return infaAgentDir + java.io.File.separator + infaagentJdkJreLibSecurityPath;
    }

    public String getAgentCertificatePath() {
        return infaAgentDir + java.io.File.separator + agentSslCertsPath;
    }

    public String getAgentSSLStorePath() {
        return infaAgentDir + java.io.File.separator + generalSSLStorePath;
    }

    public String getAgentJdkJreBin() {
        return infaAgentDir + java.io.File.separator + infaagentJdkJreBin;
    }

    public String getSwaggerTargetPath() {
        return infaAgentDir + java.io.File.separator + restv2SwaggerTargetPath;
    }

    public String getKeystoreTargetPath() {
        return infaAgentDir + java.io.File.separator + restv2KeystoreTargetPath;
    }

    public String getTruststoreTargetPath() {
        return infaAgentDir + java.io.File.separator + restv2TruststoreTargetPath;
    }

    public String getJdbcDriverTargetPath() {
        return infaAgentDir + java.io.File.separator + jdbcDriverTargetPath;
    }

    /** Returns the odbc_driver directory
     * @return  returns the odbc_driver absolute directory
     */
    public String getOdbcDriverTargetPath() {
        return infaAgentDir + java.io.File.separator + odbcDriverTargetPath;
    }

    /** Returns the directory of odbc.ini
     * @return  returns the odbc.ini directory
     */
    public String getOdbcIniTargetPath() {
        // odbc.ini lives directly in the agent root, not under the odbc driver directory.
        return infaAgentDir;
    }

    public String getWsdlTargetPath() {
        return infaAgentDir + java.io.File.separator + wsConsumerWsdlTargetPath;
    }

    public String getCDQAVLicensesTargetPath() {
        return infaAgentDir + java.io.File.separator + cdqavLicensesTargetPath;
    }

    public String getJdbcV2CommonDriverTargetPath() {
        return infaAgentDir + java.io.File.separator + jdbcv2CommonTargetPath;
    }

    public String getJdbcV2SparkDriverTargetPath() {
        return infaAgentDir + java.io.File.separator + jdbcv2SparkTargetPath;
    }

    public String getJavaTxResourceTargetPath() { return infaAgentDir + java.io.File.separator + javaTxResourceTargetPath; }

    public String getPythonTxResourceTargetPath() {
        return infaAgentDir + java.io.File.separator + pythonTxResourceTargetPath;
    }

    public String getNativeLibResourceTargetPath() {
        return infaAgentDir + java.io.File.separator + nativeLibResourceTargetPath;
    }

    public String getNativeBinResourceTargetPath() {
        return infaAgentDir + java.io.File.separator + nativeBinResourceTargetPath;
    }

    /** Returns the Dis application name constant
     * @return  Dis application name
     */
    public String getDisAppName() {
        return DIS_APP_NAME;
    }

    /** Returns the constant CONNECTOR_SERVICE_APP_NAME
     * @return  the constant value
     */
    public String getConnectorServiceAppName(){
        return CONNECTOR_SERVICE_APP_NAME;
    }

    /** returns proxy.ini filename
     * @return  the string proxy.ini file path
     */
    public String getProxyIniFile() {
        // Only the first separator follows File.separator, and "/conf/" uses literal forward
        // slashes.
        return infaAgentDir + java.io.File.separator + AGENT_CORE + "/conf/" + PROXY_INI_FILE;
    }

    /** Returns the agentcore absolute path
     * @return  the string agent core path
     */
    public String getAgentCorePath() {
        return infaAgentDir + java.io.File.separator + AGENT_CORE;
    }

    /** Returns the JdkJre Unlimited path
     * @return  the jdk jre absolute path
     */
    public String getJdkJreSecurityUnlimitedPath() {
        return infaAgentDir + java.io.File.separator + JDK_UNLIMITED_PATH;
    }

    /** Returns the JdkJre Security Lib path
     * @return  the jdk jre security absolute path
     */
    public String getJdkJreSecurityLibPath() {
        return infaAgentDir + java.io.File.separator + JDK_LIB_SECURITY ;
    }

    /** Returns infaagent.ini file
     * @return  the infaagent.ini file path
     */
    public String getInfAgentIniFile() {
        return infaAgentDir + java.io.File.separator + AGENT_CORE + "/conf/" + INFA_AGENT_INI;
    }

    /** Returns serverless artifact properties file
     * @return  the serverless artifact properties file path
     */
    public String getSlArtifactProperties() {
        return infaAgentDir + java.io.File.separator + AGENT_CORE + "/conf/" + SL_ARTIFACT_PROPERTIES;
    }

    /** Return the constant InfaAgent.MasterUrl
     * @return INFA_AGENT_MASTERURL_KEY
     */
    public String getInfaAgentMasterurlKey() {
        return INFA_AGENT_MASTERURL_KEY;
    }
    /** Return the agentcore conf directory path
     * @return the string agentcore conf path
     */
    public String getInfaAgentCoreConfigPath() {
        return infaAgentDir + java.io.File.separator + AGENT_CORE + "/conf";
    }

    /** returns the dis ext drivers absolute path
     * @return  the string dis ext path
     */
    public String getDisExtDriversPath(){
        return infaAgentDir + java.io.File.separator + DIS_EXT_DRIVERS;
    }

    /** returns the mysql odbc driver target path
     * @return the mysql odbc driver target location
     */
    public String getMYSQLOdbcDriverTargetPath() {
        // The MySQL ODBC driver goes into a "mysql" subfolder of the ODBC driver target.
        return infaAgentDir + java.io.File.separator + odbcDriverTargetPath + java.io.File.separator+"mysql";
    }

    /** Returns the constant value for SL_AGENTLOCALIPV4
     * @return SL_AGENTLOCALIPV4 string value
     */
    public String getInfaAgentSlAgentlocalipv4() {
        return INFA_AGENT_SL_AGENTLOCALIPV4;
    }

    /**
     * Never throws on I/O errors: a missing or unreadable file only prints a message and returns
     * the Properties loaded so far, empty if nothing loaded. A null fileName throws
     * NullPointerException, which is not caught here.
     */
    public static Properties loadProperties(String fileName) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            properties.load(inputStream);
        } catch (IOException e) {
            System.out.println("Failed to load properties: " + e.getLocalizedMessage());
        } finally {
            // Close the InputStream if it was opened
            if (inputStream != null) {
                try {
                    // A close failure does not change the returned properties.
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore closing exception
                }
            }
        }

        return properties;
    }
}
