/*
 * Builds JDBC and ODBC connection strings for several database types, derives default schema names
 * and quote characters, classifies connection type names, and loads driver jars at runtime into
 * their own class loaders. Every createConnectString overload ends in the eight-argument version.
 * That version writes a type-specific prefix, then appends the conParam entries with a
 * type-specific separator, then passes the result through appendJdbcSpyAttributesIfNeeded. Driver
 * jar names, the MySQL time zone, the load flags and the per-type loading errors are static
 * mutable state shared by all callers. Set a driver name before calling the matching load method,
 * because loadJDBCDriver looks up the jar file by that name.
 */
package com.valmeto.saas.common.connection;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Utility class for connection information.
 */
public class ConnectionUtil {

  /**
   * CatalogOptions value written into Oracle URLs by the overloads that take no setCatalogOptions
   * argument.
   */
  private static final int DEFAULT_SET_CATALOG_OPTIONS = 6;
  /**
   * Jar file names that the matching load method looks up in getJarDirectory; they must be set
   * before that method runs.
   */
  private static String mySqlDriverName;
  private static String oracleDriverName;
  private static String sqlServerDriverName;
  /**
   * Read by createConnectString each time a MySQL URL is built; while it is null the URL gets
   * serverTimezone=UTC.
   */
  private static String mysqlServerTimeZone;
  /**
   * Once a load succeeds its flag stays true and the jar is not opened again; a failed load leaves
   * the flag false, so a later call retries.
   */
  private static boolean isMySQLDriverLoaded = false;
  private static boolean isOracleDriverLoaded = false;
  private static boolean isSQLServerDriverLoaded = false;
  /**
   * Set only by loadDatabaseDrivers, after both Class.forName calls succeed.
   */
  private static boolean DRIVERS_LOADED = false;

  /**
   * For dbType Oracle, SQLServer or MySQL, the value under this key is written into the URL as raw
   * property text, without a key= part.
   */
  private static final String METADATA_ADVANCED_CONNECTION_PROPERTIES =
      "Metadata Advanced Connection Properties";
  /**
   * Keys, matched ignoring case, whose values are replaced by maskedPassword when
   * createConnectString is called with maskPasswd true.
   */
  private static final String TRUST_STORE_PASSWORD = "trustStorePassword";
  private static final String KEY_STORE_PASSWORD = "keyStorePassword";
  private static final String KEY_PASSWORD = "keyPassword";
  private static final String CLIENT_CERT_KEY_STORE_PASSWORD = "clientCertificateKeyStorePassword";
  private static final String TRUST_CERT_KEY_STORE_PASSWORD = "trustCertificateKeyStorePassword";
  /**
   * Also written in place of the empty keystore password when masking.
   */
  private static final String maskedPassword = "xxxxx";
  private static final String DOMAIN = "domain";
  /**
   * AuthenticationMethod value written for the WindowsV2 authentication type.
   */
  private static final String NTLM2JAVA = "ntlm2java";

  /**
   * Reason loadJDBCDriver returned false after its file checks, recorded per type through
   * setDriverLoadingError.
   */
  public enum DriverLoadingErrors {
    DRIVER_NOTFOUND, DRIVER_DOESNOT_HAVE_READ_PERMISSION
  }

  /**
   * Null until an error is recorded; loadJDBCDriver does not reset these fields when a later load
   * succeeds.
   */
  private static DriverLoadingErrors mySQLDriverLoadingError;
  private static DriverLoadingErrors oracleDriverLoadingError;
  private static DriverLoadingErrors sqlserverDriverLoadingError = null;

  /**
   * Subset of HIERARCHY_SPECIAL_CAPABILITIES; both sets are unmodifiable, so callers cannot change
   * the shared instances.
   */
  private static Set<String> HIERARCHY_SPECIAL_CAPABILITIES_MIDSTREAM = Collections
      .unmodifiableSet(new HashSet<String>(Arrays.asList("HIERARCHY_TRANSFORM")));

  /**
   * The only ODBC subtype for which the two-argument isCreateTargetRelationalType returns true.
   */
  public static final String ODBC_SUBTYPE_SNOWFLAKE = "Snowflake";

  private static Set<String> HIERARCHY_SPECIAL_CAPABILITIES = Collections
      .unmodifiableSet(new HashSet<String>(Arrays.asList("HIERARCHY_TRANSFORM",
          "HIERARCHY_SOURCE", "HIERARCHY_TARGET")));

  public static String getMySqlDriverName() {
    return mySqlDriverName;
  }

  public static String getOracleDriverName() {
    return oracleDriverName;
  }

  public static String getSQLServerDriverName() {
    return sqlServerDriverName;
  }

  public static void setMySqlDriverName(String driverName) {
    mySqlDriverName = driverName;
  }

  public static void setOracleDriverName(String driverName) {
    oracleDriverName = driverName;
  }

  public static void setSQLServerDriverName(String driverName) {
    sqlServerDriverName = driverName;
  }

  public static DriverLoadingErrors getMySQLDriverLoadingError() {
    return mySQLDriverLoadingError;
  }

  public static DriverLoadingErrors getOracleDriverLoadingError() {
    return oracleDriverLoadingError;
  }

  public static DriverLoadingErrors getSQLServerDriverLoadingError() {
    return sqlserverDriverLoadingError;
  }

  /**
   * Matches dbType, ignoring case, against the three type strings that loadJDBCDriver passes; any
   * other type is ignored without effect.
   */
  public static void setDriverLoadingError(String dbType, DriverLoadingErrors driverLoadingError) {
    if (dbType.equalsIgnoreCase("mysql")) {
      mySQLDriverLoadingError = driverLoadingError;
    } else if (dbType.equalsIgnoreCase("oracle")) {
      oracleDriverLoadingError = driverLoadingError;
    } else if (dbType.equalsIgnoreCase("sqlserver")) {
      sqlserverDriverLoadingError = driverLoadingError;
    }
  }

  /**
   * Applies only to URLs built after the call, because createConnectString reads the field on each
   * call.
   */
  public static void setMySQLServerTimeZone(String serverTimeZone) {
    mysqlServerTimeZone = serverTimeZone;
  }

  /**
   * Uses no authentication type, the default CatalogOptions and no password masking.
   */
  public static String createConnectString(String dbType, String host, int port, String database,
      Map<String, String> conParam) {
    return createConnectString(dbType, host, port, database, null, DEFAULT_SET_CATALOG_OPTIONS,
        conParam);
  }

  public static String createConnectString(String dbType, String host, int port, String database,
      String authenticationType, Map<String, String> conParam) {
    return createConnectString(dbType, host, port, database, authenticationType,
        DEFAULT_SET_CATALOG_OPTIONS, conParam);
  }

  public static String createConnectString(String dbType, String host, int port, String database,
      String authenticationType, Map<String, String> conParam, boolean maskPasswd) {
    return createConnectString(dbType, host, port, database, authenticationType,
        DEFAULT_SET_CATALOG_OPTIONS, conParam, maskPasswd);
  }

  public static String createConnectString(String dbType, String host, int port, String database,
      String authenticationType, int setCatalogOptions, Map<String, String> conParam) {
    return createConnectString(dbType, host, port, database, authenticationType, setCatalogOptions,
        conParam, false);
  }

  public static String createConnectString(String dbType, String host, int port, String database,
      String authenticationType, int setCatalogOptions, Map<String, String> conParam,
      boolean maskPasswd) {
    StringBuilder buf = new StringBuilder("jdbc:");

    if (dbType.equalsIgnoreCase("Oracle")) {
      buf.append("informatica:");
      buf.append("oracle");
      buf.append("://");
      buf.append(host);
      buf.append(":");
      buf.append(port);
      buf.append(";CatalogOptions=");
      buf.append(setCatalogOptions);
      /*
       * A database prefixed with "SID:" connects using the SID, otherwise the value is used as
       * the service name.
       */
      if (database.length() >= 4 && database.substring(0, 4).equalsIgnoreCase("SID:")) {
        buf.append(";SID=");
        // Drops the prefix, so "SID:ORCL" is written as SID=ORCL; because the prefix check ignores
        // case, "sid:ORCL" works too.
        database = database.substring(4);
      } else {
        buf.append(";ServiceName=");
      }
      buf.append(database);
      /*
       * Disable the system Proxy options
       */
      buf.append(";useSystemProxyOptions=0");

    } else if (dbType.equalsIgnoreCase("SQLServer")
        || dbType.equalsIgnoreCase("SQLServer2005")) {
      buf.append("informatica:");
      buf.append("sqlserver");
      buf.append("://");
      buf.append(host);
      buf.append(":");
      buf.append(port);
      buf.append(";DatabaseName=");
      buf.append(database);
      // For a host containing a backslash, such as host\instance, the port is still written and
      // this flag is added after DatabaseName.
      if (host.contains("\\")) {
        buf.append(";allowPortWithNamedInstance=true");
      }
      // The checks run in this order and only the first match applies; a null or unmatched
      // authentication type adds no AuthenticationMethod.
      if (isWindowsAuthentication(authenticationType)) {
        buf.append(";AuthenticationMethod=type2");
      } else if (isAADAuthentication(authenticationType)) {
        buf.append(";AuthenticationMethod=ActiveDirectoryPassword");
      } else if (isWindowsV2Authentication(authenticationType)) {
        buf.append(";AuthenticationMethod=").append(NTLM2JAVA);
        // The domain is added only for WindowsV2 and only when the map has a non-null domain
        // entry. The property loop below copies every key, so that entry is written a second time
        // as domain=value.
        if (conParam != null && !conParam.isEmpty() && conParam.get(DOMAIN) != null) {
          buf.append(";domain=").append(conParam.get(DOMAIN));
        }
      }
      buf.append(";ApplicationName=Informatica");
      /*
       * Disable the system Proxy options
       */
      buf.append(";useSystemProxyOptions=0");
    } else if (dbType.equalsIgnoreCase("MySQL")) {
      buf.append("mysql");
      buf.append("://");
      buf.append(host);
      buf.append(":");
      buf.append(port);
      buf.append("/");
      buf.append(database);
      /*
       * Use the configured serverTimezone for MySQL, UTC if none is set
       */
      buf.append("?serverTimezone=").append(mysqlServerTimeZone != null ? mysqlServerTimeZone : "UTC");
      // With no parameters the property loop never runs, so the empty client keystore is added
      // here. With parameters it is added later, and only when useSSL is true and no keystore URL
      // is given.
      if (conParam == null || conParam.isEmpty()) {
        buf.append("&");
        appendEmptyKeyStoreToConnectionStringForMySQL(buf, maskPasswd);
      }
    } else if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_ACCESS")) {
      // Host and port are ignored, and database is taken as the DSN.
      buf.append("odbc:");
      buf.append(database);
    }
    if (conParam != null && !conParam.isEmpty()) {

      String separator = null; // separator in between property=value
      // MySQL properties continue the ?-query part of the URL, so they are joined with &; all
      // other types use ;.
      if (dbType.equalsIgnoreCase("MySQL")) {
        separator = "&";
      } else {
        separator = ";";
      }

      // Leading separator that joins the first property to the prefix.
      buf.append(separator);
      // Turned off for one entry when a raw advanced-properties value already ends with the
      // separator, so the separator is not doubled; it is switched back on right after that entry.
      boolean shouldAppendSeparator = true; // indicates if we should append
      // separator after val
      for (String key : conParam.keySet()) {
        String val = "";
        /*
         * Mask the store and key passwords when requested.
         */
        if (maskPasswd
            && (key.equalsIgnoreCase(TRUST_STORE_PASSWORD)
                || key.equalsIgnoreCase(KEY_STORE_PASSWORD) || key.equalsIgnoreCase(KEY_PASSWORD)
                || key.equalsIgnoreCase(CLIENT_CERT_KEY_STORE_PASSWORD)
                || key.equalsIgnoreCase(TRUST_CERT_KEY_STORE_PASSWORD))) {
          val = maskedPassword;
        } else {
          // A null map value is written as an empty string, giving key= with nothing after it.
          val = Optional.ofNullable(conParam.get(key)).orElse("");
        }

        // Every entry is written as key=value unless dbType is Oracle, SQLServer or MySQL and the
        // key is the advanced-properties key; in that case only the value is written, so one entry
        // can carry several properties. Oracle example: the value ";A=1;B=2;" loses its leading ;,
        // and because it ends with ; no further separator is added, giving ...;A=1;B=2;.
        if (!(dbType.equalsIgnoreCase("Oracle")
            || dbType.equalsIgnoreCase("SQLServer")
            || dbType.equalsIgnoreCase("MySQL"))
            || !key.equals(METADATA_ADVANCED_CONNECTION_PROPERTIES)) {
          buf.append(key);
          buf.append("=");
        } else {
          if (val.endsWith(separator)) {
            shouldAppendSeparator = false;
          }
          if (val.startsWith(separator)) {
            val = val.substring(1);
          }
        }
        buf.append(val);
        if (shouldAppendSeparator) {
          buf.append(separator);
        } else {
          shouldAppendSeparator = true;
        }
      }

      // Boolean.valueOf is true only for "true", ignoring case, so a missing or other useSSL value
      // adds nothing. The keystore text follows the & left by the loop.
      if (dbType.equalsIgnoreCase("MySQL") && Boolean.valueOf(conParam.get("useSSL"))
          && conParam.get("clientCertificateKeyStoreUrl") == null) {
        appendEmptyKeyStoreToConnectionStringForMySQL(buf, maskPasswd);
      }

      int bufferLength = buf.length();

      /*
       * If last character of MySQL buffer is "&", then remove it.
       */
      if (dbType.equalsIgnoreCase("MySQL")
          && buf.charAt(bufferLength - 1) == separator.charAt(0)) {
        buf.setLength(bufferLength - 1);
      }
    }
    String jdbcUrlString = buf.toString();
    // Spy attributes are added after the trailing & is removed, so they always come last.
    jdbcUrlString = appendJdbcSpyAttributesIfNeeded(jdbcUrlString);
    return jdbcUrlString;
  }

  /**
   * Reads the spy-attributes system property on every call. A blank or unset value, or a URL
   * without the jdbc: prefix written for the Oracle and SQLServer types, returns the input
   * unchanged. For example, a property value "a=1" turns URL U into U;SpyAttributes=(a=1).
   */
  public static String appendJdbcSpyAttributesIfNeeded(String originalJdbcUrl) {
    String spyAttributes = System.getProperty("datadirect.spy.attributes", "").trim();
    if (!spyAttributes.isEmpty() && originalJdbcUrl.contains("jdbc:informatica")) {
      return originalJdbcUrl + ";SpyAttributes=(" + spyAttributes + ")";
    } else {
      return originalJdbcUrl;
    }
  }

  /**
   * Appends an empty client certificate keystore and its password to the MySQL connection
   * string.
   */
  private static void appendEmptyKeyStoreToConnectionStringForMySQL(StringBuilder buf,
      boolean maskPasswd) {
    // Both values are read from the environment on each call. Only the password is replaced when
    // masking; the path is always written. No leading separator is written, because each caller
    // has already placed & in the buffer.
    String emptyKeystore = System.getenv("APP_EMPTY_KEYSTORE_PATH");
    String emptyKeystorePass = System.getenv("APP_EMPTY_KEYSTORE_PASS");
    buf.append("clientCertificateKeyStorePassword=");
    if (maskPasswd) {
      buf.append(maskedPassword);
    } else {
      buf.append(emptyKeystorePass);
    }
    buf.append("&clientCertificateKeyStoreUrl=file:");
    buf.append(emptyKeystore);
  }

  /**
   * Only ODBC and MS_Access, ignoring case, return the database value as the DSN; every other type
   * delegates with no authentication type.
   */
  public static String createODBCConnectString(String dbType, String host, int port,
      String database) {
    if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_Access")) {
      return database;
    } else {
      return createODBCConnectString(dbType, host, port, database, null);
    }
  }

  /**
   * create ODBC connection string
   *
   * @param dbType database type
   * @param host database host
   * @param port database port
   * @param database database name, or the DSN for ODBC and MS_Access
   * @param authenticationType authentication type, may be null
   * @return the ODBC connection string
   */
  public static String createODBCConnectString(String dbType, String host, int port, String database,
      String authenticationType) {
    if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_Access")) {
      return database; // database equals to ODBC DSN
    } else {
      StringBuilder buf = new StringBuilder("odbc://dbtype=");
      buf.append(dbType);
      buf.append(";host=");
      buf.append(host);
      buf.append(";port=");
      buf.append(port);
      buf.append(";database=");
      buf.append(database);
      if (isWindowsAuthentication(authenticationType)) {
        buf.append(";AuthenticationMethod=type2");
      } else if (isAADAuthentication(authenticationType)) {
        buf.append(";AuthenticationMethod=ActiveDirectoryPassword");
      } else if (isWindowsV2Authentication(authenticationType)) {
        buf.append(";AuthenticationMethod=").append(NTLM2JAVA);
      }
      return buf.toString();
    }
  }

  /**
   * Returns the metadata quote character.
   *
   * @param databaseType a String representing the database type
   * @return String metadata quote character for this type of database
   */
  public static String getMetadataQuoteChar(String databaseType) {
    // Matching ignores case; MySQL gets a backtick, ODBC gets no quoting, and every other type,
    // including unknown ones, gets a double quote.
    if (databaseType.equalsIgnoreCase("mysql")) {
      return "`";
    } else if (databaseType.equalsIgnoreCase("ODBC")) {
      return "";
    } else {
      return "\"";
    }

  }

  /**
   * A null or empty schema is filled in: MySQL uses the database name, Oracle the upper-cased
   * username, "sqlserver" the username when it is non-null, and every other type "". Oracle
   * results are always upper-cased, so "hr" becomes "HR", and Oracle needs a non-null username
   * when no schema is given. MS_ACCESS always returns "" whatever schema is passed.
   */
  public static String getAdjustedSchema(String databaseType, String schema, String username,
      String database) {
    if (databaseType.equalsIgnoreCase("MS_ACCESS")) {
      return "";
    } else {
      if (schema == null || schema.length() == 0) {
        schema = "";
        if (databaseType.equalsIgnoreCase("mysql")) {
          schema = database; // the schema is database in mysql
        } else if (databaseType.equalsIgnoreCase("oracle")) {
          schema = username.toUpperCase();
        } else {
          if (databaseType.equalsIgnoreCase("sqlserver") && username != null) {
            schema = username;
          } else {
            schema = ""; // default schema name
          }
        }
      }
      if (databaseType.equalsIgnoreCase("oracle")) {
        schema = schema.toUpperCase();
      }
      return schema;
    }
  }

  public static boolean isDbType(String typeSystem) {
    // Compares, ignoring case, with the enum constant names of ConnectionProperties.Type;
    // equalsIgnoreCase returns false for null, so a null typeSystem gives false.
    return ConnectionProperties.Type.MySQL.name().equalsIgnoreCase(typeSystem) ||
        ConnectionProperties.Type.Oracle.name().equalsIgnoreCase(typeSystem) ||
        ConnectionProperties.Type.SqlServer.name().equalsIgnoreCase(typeSystem) ||
        ConnectionProperties.Type.MS_ACCESS.name().equalsIgnoreCase(typeSystem)
        || ConnectionProperties.Type.ODBC.name().equalsIgnoreCase(typeSystem);
  }

  // call this method to guarantee that drivers are loaded
  public static void loadDatabaseDrivers() {
    // A missing class prints its stack trace and is rethrown as AssertionError, which leaves
    // DRIVERS_LOADED false so the next call tries both classes again.
    if (!DRIVERS_LOADED) {
      try {
        Class.forName("com.valmeto.jdbc.oracle.OracleDriver");
        Class.forName("com.valmeto.jdbc.sqlserver.SQLServerDriver");
        DRIVERS_LOADED = true;
      } catch (ClassNotFoundException ex) {
        ex.printStackTrace();
        throw new AssertionError(ex.getLocalizedMessage());
      }
    }
  }

  // Helper function to determine whether we can create target for the connection type
  public static boolean isCreateTargetRelationalType(String typeSystem) {
    // Unlike isDbType, this excludes MS_ACCESS and ODBC.
    return ConnectionProperties.Type.MySQL.name().equalsIgnoreCase(typeSystem)
        || ConnectionProperties.Type.Oracle.name().equalsIgnoreCase(typeSystem)
        || ConnectionProperties.Type.SqlServer.name().equalsIgnoreCase(typeSystem);
  }

  public static boolean isCreateTargetRelationalType(String typeSystem, String odbcSubType) {
    // ODBC counts only when odbcSubType equals ODBC_SUBTYPE_SNOWFLAKE, ignoring case.
    return ConnectionProperties.Type.MySQL.name().equalsIgnoreCase(typeSystem)
        || ConnectionProperties.Type.Oracle.name().equalsIgnoreCase(typeSystem)
        || ConnectionProperties.Type.SqlServer.name().equalsIgnoreCase(typeSystem)
        || (ConnectionProperties.Type.ODBC.name().equalsIgnoreCase(typeSystem)
            && ConnectionUtil.ODBC_SUBTYPE_SNOWFLAKE.equalsIgnoreCase(odbcSubType));
  }

  public static boolean isToolkitLookup(String typeSystem) {
    // The first four names must match exactly, including case; only the last one is compared
    // ignoring case.
    return ConnectionProperties.Type.TOOLKIT.name().equals(typeSystem)
        || ConnectionProperties.Type.MSD.name().equals(typeSystem)
        || ConnectionProperties.Type.OCOD.name().equals(typeSystem)
        || ConnectionProperties.Type.NetSuite.name().equals(typeSystem)
        || ConnectionProperties.Type.Salesforce.name().equalsIgnoreCase(typeSystem);
  }

  public static String aboutConnection(java.sql.Connection conn) {
    // Each fact is prefixed with a newline. If a metadata call throws SQLException, the stack
    // trace is printed and the text gathered so far is returned, which may be empty.
    StringBuilder buf = new StringBuilder();
    try {
      java.sql.DatabaseMetaData dbmd = conn.getMetaData();
      buf.append("\nDatabase product name: ");
      buf.append(dbmd.getDatabaseProductName());
      buf.append("\nDatabase product version: ");
      buf.append(dbmd.getDatabaseProductVersion());
      buf.append("\nJDBC driver name: ");
      buf.append(dbmd.getDriverName());
      buf.append("\nJDBC driver version: ");
      buf.append(dbmd.getDriverVersion());
      buf.append("\nJDBC driver SearchStringEscape: ");
      buf.append(dbmd.getSearchStringEscape());
      buf.append("\nJDBC driver supportsSchemasInTableDefinitions: ");
      buf.append(dbmd.supportsSchemasInTableDefinitions());
      buf.append("\nJDBC driver supportsCatalogsInTableDefinitions: ");
      buf.append(dbmd.supportsCatalogsInTableDefinitions());
      buf.append("\nJDBC driver supportsCatalogsInDataManipulation: ");
      buf.append(dbmd.supportsCatalogsInDataManipulation());
      buf.append("\nJDBC driver supportsSchemasInDataManipulation: ");
      buf.append(dbmd.supportsSchemasInDataManipulation());

      // For ODBC Driver
      Class<?> JdbcOdbcConnectionInterfaceClass;
      // The ODBC bridge interface is looked up by reflection so the method still works when that
      // class is absent. The version line is added only for connections that implement it, and any
      // failure while reading the version is ignored.
      try {
        JdbcOdbcConnectionInterfaceClass =
            Class.forName("sun.jdbc.odbc.JdbcOdbcConnectionInterface");
      } catch (ClassNotFoundException e) {
        JdbcOdbcConnectionInterfaceClass = null;
      }
      if (JdbcOdbcConnectionInterfaceClass != null
          && JdbcOdbcConnectionInterfaceClass.isInstance(conn)) {
        try {
          String odbcVers = (String) JdbcOdbcConnectionInterfaceClass.getMethod("getODBCVer")
              .invoke(conn, new Object[0]);
          buf.append("\nODBC driver version: ");
          buf.append(odbcVers);
        } catch (Throwable t) {
        }
      }
    } catch (java.sql.SQLException e) {
      e.printStackTrace();
    }
    return buf.toString();
  }

  public static Set<String> getHierarchyCapabilites() {
    // Returns the shared unmodifiable set rather than a copy.
    return HIERARCHY_SPECIAL_CAPABILITIES;
  }

  public static boolean isWindowsAuthentication(String authenticationType) {
    // Returns true only for a non-null value equal to "Windows" ignoring case, because
    // compareToIgnoreCase returns 0 only for such a match.
    return authenticationType != null && (authenticationType.compareToIgnoreCase("Windows") == 0);
  }

  public static boolean isAADAuthentication(String authenticationType) {
    return authenticationType != null && (authenticationType.compareToIgnoreCase("AAD") == 0);
  }

  /**
   * Checks whether the authentication type is WindowsV2.
   *
   * @param AuthenticationType - It indicates the authentication type used in SQLServer Connection.
   * @return true if the authentication type is WindowsV2, ignoring case.
   */
  public static boolean isWindowsV2Authentication(String AuthenticationType) {
    return AuthenticationType != null && (AuthenticationType.compareToIgnoreCase("WindowsV2") == 0);
  }

  public static Set<String> getHierarchyMidstreamCapabilites() {
    return HIERARCHY_SPECIAL_CAPABILITIES_MIDSTREAM;
  }

  /**
   * DriverManager skips any driver whose class the caller's class loader cannot load. Driver
   * classes from a per-jar URLClassLoader fail that check, but this wrapper's class passes it, so
   * the wrapped drivers can be used.
   */
  static class DriverWrapper implements Driver {
    /**
     * Every method forwards unchanged to this delegate.
     */
    private Driver driver;

    DriverWrapper(Driver d) {
      this.driver = d;
    }

    @Override
    public boolean acceptsURL(String u) throws SQLException {
      return this.driver.acceptsURL(u);
    }

    @Override
    public java.sql.Connection connect(String u, Properties p) throws SQLException {

      return this.driver.connect(u, p);
    }

    @Override
    public int getMajorVersion() {
      return this.driver.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
      return this.driver.getMinorVersion();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String u, Properties p) throws SQLException {
      return this.driver.getPropertyInfo(u, p);
    }

    @Override
    public boolean jdbcCompliant() {
      return this.driver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      return this.driver.getParentLogger();
    }
  }


  /**
   * MySQL jars are taken from ext/drivers under APP_DIR. Every other type uses the web application
   * lib folder of the version named by APP_CURRENT_VER. The environment is read on each call.
   */
  private static File getJarDirectory(String dbType) {
    if (dbType.equalsIgnoreCase("mysql")) {
      return new File(System.getenv("APP_DIR") + File.separator + "ext" + File.separator + "drivers");
    }
    return new File(System.getenv("APP_DIR") + File.separator + System.getenv("APP_CURRENT_VER")
          + File.separator + "ICS/main/tomcat/saas-infaagent/WEB-INF/lib");
  }

  /**
   * Loads the MySQL driver if it has not been loaded yet.
   *
   * @return true if the driver is loaded, false otherwise
   */
  public static boolean loadMySQLDriver() {
    if (!isMySQLDriverLoaded) {
      // loadJDBCDriver runs only while the flag is false, so a failure is retried on the next call
      // with the mySqlDriverName current at that time.
      isMySQLDriverLoaded = loadJDBCDriver("mysql", mySqlDriverName);
    }
    return isMySQLDriverLoaded;
  }

  /**
   * Loads the Oracle driver if it has not been loaded yet.
   *
   * @return true if the driver is loaded, false otherwise
   */
  public static boolean loadOracleDriver() {
    if (!isOracleDriverLoaded) {
      // Same caching as loadMySQLDriver, keyed on oracleDriverName.
      isOracleDriverLoaded = loadJDBCDriver("oracle", oracleDriverName);
    }
    return isOracleDriverLoaded;
  }

  /**
   * Loads the SQL Server driver if it has not been loaded yet.
   *
   * @return true if the driver is loaded, false otherwise
   */
  public static boolean loadSQLServerDriver() {
    if (!isSQLServerDriverLoaded) {
      // Same caching as loadMySQLDriver, keyed on sqlServerDriverName.
      isSQLServerDriverLoaded = loadJDBCDriver("sqlserver", sqlServerDriverName);
    }
    return isSQLServerDriverLoaded;
  }

  /**
   * Loads the JDBC driver jar from the driver directory of the given database type and registers
   * its drivers with the DriverManager.
   *
   * @param dbType database type being used
   * @param jdbcDriverName file name of the driver jar
   * @return true if the driver jar was loaded, false otherwise
   */
  public static boolean loadJDBCDriver(String dbType, String jdbcDriverName) {
    try {
      File jarDirectory =  getJarDirectory(dbType);
      URL[] url = new URL[1];
      File jarFile = new File(jarDirectory, jdbcDriverName);
      // Existence is checked before readability, so a missing file is recorded as DRIVER_NOTFOUND
      // rather than as a permission error.
      if (!jarFile.exists()) {
        setDriverLoadingError(dbType, DriverLoadingErrors.DRIVER_NOTFOUND);
        return false;
      }
      if (!jarFile.canRead()) {
        setDriverLoadingError(dbType, DriverLoadingErrors.DRIVER_DOESNOT_HAVE_READ_PERMISSION);
        return false;
      }
      // The jar:file:...!/ form points the class loader at the root of the jar.
      String jarURLPath = "jar:file:" + jarFile.getAbsolutePath() + "!/";
      url[0] = new URL(jarURLPath);
      // The platform loader as parent (it holds java.sql, which the bootstrap loader no longer
      // does) leaves the application classpath out, so driver classes come from the jar.
      URLClassLoader ucl = URLClassLoader.newInstance(url, ClassLoader.getPlatformClassLoader());
      // ServiceLoader instantiates each java.sql.Driver provider it finds through this loader, so
      // a single jar can register several drivers.
      ServiceLoader<Driver> serviceLoader = ServiceLoader.load(Driver.class, ucl);
      Iterator<Driver> it = serviceLoader.iterator();
      while (it.hasNext()) {
        Driver driver = it.next();
        DriverWrapper dw = new DriverWrapper(driver);
        // Each driver is registered through a DriverWrapper rather than directly; see
        // DriverWrapper for the reason.
        DriverManager.registerDriver(dw);
        System.out.println(driver);
      }
      // Returns true even when no driver was found, because only the file checks and exceptions
      // produce false.
      return true;
    } catch (Exception e) {
      // Any other failure returns false and leaves the recorded loading error unchanged.
      return false;
    }
  }
}
