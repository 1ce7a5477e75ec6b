/*
 * Builds JDBC and ODBC connection strings from a type name, host, port, database and options, and
 * answers small per-database questions such as quote character and default schema. The type name
 * picks a branch and is compared ignoring case against the same names ConnectionProperties.Type
 * uses. loadDatabaseDrivers and loadMySQLDriver make drivers available to DriverManager before
 * such a URL is opened. Each sets a static flag on success so that later calls skip the work.
 * aboutConnection reads an open Connection's metadata into a multi-line text report.
 */
package com.valmeto.saas.common.connection;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Logger;

public class ConnectionUtil {
	/**
	 * The two overloads that take no setCatalogOptions argument pass this value as CatalogOptions
	 * in Oracle URLs.
	 */
	private static final int DEFAULT_SET_CATALOG_OPTIONS = 6;
	private static boolean DRIVERS_LOADED = false;
	private static boolean isMySQLDriverLoaded = false;
	// call this method to guarantee that drivers are loaded
	public static void loadDatabaseDrivers() {
		// Class.forName runs each driver class's static initialiser, which is where JDBC drivers
		// conventionally register with DriverManager. If either class is missing, the flag stays
		// false and an AssertionError is thrown.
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

	/**
	 * Delegates with no authentication type and the default catalog options.
	 */
	public static String createConnectString(final String dbType, final String host,
			final int port, final String database, Map<String, String> conParam) {
		return createConnectString(dbType, host, port, database, null, DEFAULT_SET_CATALOG_OPTIONS, conParam);
	}

	public static String createConnectString(final String dbType, final String host,
			final int port, final String database, final String authenticationType, Map<String, String> conParam) {
		return createConnectString(dbType, host, port, database, authenticationType, DEFAULT_SET_CATALOG_OPTIONS, conParam);
	}

	/**
	 * The dbType picks the URL shape. A type matching no branch leaves only "jdbc:" before any
	 * parameters.
	 */
	public static String createConnectString(final String dbType, final String host,
			final int port, final String database, final String authenticationType, final int setCatalogOptions, Map<String, String> conParam) {
		String connectString;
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

			// A "SID:" prefix, in any case, marks a SID and is cut off before appending. So
			// "SID:ORCL" yields ;SID=ORCL, while "orcl.svc" yields ;ServiceName=orcl.svc. A
			// database string shorter than four characters is always treated as a service name.
			if (database.length() >= 4
					&& database.substring(0, 4).equalsIgnoreCase("SID:")) {
				buf.append(";SID=");
				connectString = database.substring(4);
			} else {
				buf.append(";ServiceName=");
				connectString = database;
			}
			buf.append(connectString);
		} else if (dbType.equalsIgnoreCase("SQLServer") || dbType.equalsIgnoreCase("SQLServer2005")) {
			buf.append("informatica:");
			buf.append("sqlserver");
			buf.append("://");
			buf.append(host);
			buf.append(":");
			buf.append(port);
			buf.append(";DatabaseName=");
			buf.append(database);
			// getAdjustedJdbcHostName inserts a backslash before a SQL Server instance name, so a
			// host like db1\INST gets this extra option.
			if (host.contains("\\")) {
				buf.append(";allowPortWithNamedInstance=true");
			}
			// Windows is checked first. Any other authentication value, including null, adds no
			// AuthenticationMethod.
			if (isWindowsAuthentication(authenticationType)) {
				buf.append(";AuthenticationMethod=type2");
			} else if (isAADAuthentication(authenticationType)) {
				buf.append(";AuthenticationMethod=ActiveDirectoryPassword");
			}
			buf.append(";ApplicationName=Informatica");
		} else if (dbType.equalsIgnoreCase("MySQL")) {
			buf.append("mysql");
			buf.append("://");
			buf.append(host);
			buf.append(":");
			buf.append(port);
			buf.append("/");
			buf.append(database);
		} else if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_ACCESS")) {
			buf.append("odbc:");
			buf.append(database);
		}

		// Each entry is written as key=value; in the map's iteration order, so the URL then ends
		// with ';'. MySQL instead takes them as a query string, ?key=value joined by '&'.
		if (null != conParam && !conParam.isEmpty()) {
			// Example with map {a=1, b=2}: MySQL gets ?a=1&b=2, while Oracle gets ;a=1;b=2; after
			// its own options.
			boolean isMySQL = dbType.equalsIgnoreCase("MySQL");
			buf.append(isMySQL ? "?" : ";");
			String key = null;
			for (Iterator<String> iterator = conParam.keySet().iterator(); iterator.hasNext();) {
				key = iterator.next();
				buf.append(key);
				buf.append("=");
				buf.append(conParam.get(key));
				buf.append(isMySQL ? (iterator.hasNext() ? "&" : "") : ";");
			}
		}
		// Spy attributes go on last, after the parameters.
		String jdbcUrlString = appendJdbcSpyAttributesIfNeeded(buf.toString());
		return jdbcUrlString;
	}

	/**
	 * Reads and trims the system property on every call. It appends ;SpyAttributes=(value) only
	 * when the value is non-empty and the URL is one of the prefixed Oracle or SQL Server forms
	 * built above; e.g. value "x" gives ...;SpyAttributes=(x).
	 */
	public static String appendJdbcSpyAttributesIfNeeded(String originalJdbcUrl) {
		String spyAttributes = System.getProperty("datadirect.spy.attributes", "").trim();
		if (!spyAttributes.isEmpty() && originalJdbcUrl.contains("jdbc:informatica")) {
			return originalJdbcUrl + ";SpyAttributes=(" + spyAttributes + ")";
		}
		else {
			return originalJdbcUrl;
		}
	}
	/**
	 * For ODBC and MS_Access, the database string itself is the whole connect string. Other types
	 * go through the longer overload with no authentication type; that overload repeats the same
	 * check.
	 */
	public static String createODBCConnectString(final String dbType,
			final String host, final int port, final String database) {

		if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_Access")) {
			return database;
		}

		return createODBCConnectString(dbType, host, port, database, null);
	}

	public static String createODBCConnectString(final String dbType,
			final String host, final int port, final String database, final String authenticationType) {

		if (dbType.equalsIgnoreCase("ODBC") || dbType.equalsIgnoreCase("MS_Access")) {
			return database;
		}

		StringBuilder buf = new StringBuilder("odbc://");

		buf.append("dbtype=");
		buf.append(dbType);
		buf.append(";host=");
		buf.append(host);
		buf.append(";port=");
		buf.append(port);
		buf.append(";database=");
		buf.append(database);
		if (isWindowsAuthentication(authenticationType)) {
			buf.append(";AuthenticationMethod=type2");
		} else if (isAADAuthentication(authenticationType)){
                        buf.append(";AuthenticationMethod=ActiveDirectoryPassword");
		}
		return buf.toString();
	}

	/**
	 * mysql gets a backtick and ODBC an empty string, so ODBC names go unquoted. Every other type,
	 * including MS_ACCESS and SqlServer, gets a double quote.
	 */
	public static String getMetadataQuoteChar(String databaseType) {

		if (databaseType.equalsIgnoreCase("mysql")) {
			return "`";
		} else if (databaseType.equalsIgnoreCase("ODBC")) {
			// use "" as quote char for ODBC
			return "";
		} else {
			return "\"";
		}
	}

	/**
	 * Fills a missing schema from the connection: MySQL uses the database name, Oracle the
	 * username, and SqlServer the username when present. Other types, e.g. ODBC, get "". Example:
	 * Oracle with schema null and username "scott" gives "SCOTT".
	 */
	public static String getAdjustedSchema(String databaseType, String schema, String username,
			String database) {

		// For MS Access, schema is always null or empty string.
		if (databaseType.equalsIgnoreCase("MS_ACCESS")) {
			return "";
		}

		if (null == schema || schema.length() == 0) {
			schema = "";
			if (databaseType.equalsIgnoreCase("mysql")) {
				schema = database;
			} else if (databaseType.equalsIgnoreCase("oracle")) {
				// Oracle schema is username, capitalized
				schema = username.toUpperCase();
			} else if (databaseType.equalsIgnoreCase("sqlserver")) {
				if (null != username) {
					schema = username;
				}
			}
		}

		// Runs even when the caller supplied a schema, so Oracle schema "hr" is returned as "HR".
		if (databaseType.equalsIgnoreCase("oracle")) {
			// Oracle schema is stored as uppercase and case sensitive
			schema = schema.toUpperCase();
		}

		return schema;
	}

	// Helper function to determine whether a type is database type or not.
	public static boolean isDbType(String typeSystem) {
		// Accepts the same five types as ConnectionProperties.Type.isRelational, ignoring case.
		return ConnectionProperties.Type.MySQL.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.Oracle.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.SqlServer.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.MS_ACCESS.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.ODBC.name().equalsIgnoreCase(typeSystem);
	}
	
	// Helper function to determine whether we can create target for the connection type
	public static boolean isCreateTargetRelationalType(String typeSystem) {
		return ConnectionProperties.Type.MySQL.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.Oracle.name().equalsIgnoreCase(typeSystem)
				|| ConnectionProperties.Type.SqlServer.name().equalsIgnoreCase(typeSystem);
	}
	
	// Helper function to determine whether a type is toolkit lookup or not.
	public static boolean isToolkitLookup(String typeSystem) {
		// Only Salesforce is matched ignoring case. TOOLKIT, MSD, OCOD and NetSuite must match
		// their constant names exactly, so "msd" returns false.
		return ConnectionProperties.Type.TOOLKIT.name().equals(typeSystem)
				|| ConnectionProperties.Type.MSD.name().equals(typeSystem)
				|| ConnectionProperties.Type.OCOD.name().equals(typeSystem)
				|| ConnectionProperties.Type.NetSuite.name().equals(typeSystem)
				|| ConnectionProperties.Type.Salesforce.name().equalsIgnoreCase(typeSystem);
	}


	/**
	 * Appends each value after its label in a fixed order. If a metadata call throws SQLException,
	 * the stack trace is printed and the lines gathered so far are returned, so the report can be
	 * partial or empty.
	 */
	public static String aboutConnection(Connection conn) {
		StringBuilder buf = new StringBuilder();

		try {
			DatabaseMetaData dbmd = conn.getMetaData();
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

			// Looks up the ODBC bridge class by name at run time, so the method works where that
			// class is absent. When it is present and conn implements it, getODBCVer is called by
			// reflection, and any failure there is ignored.
			Class<?> JdbcOdbcConnectionInterfaceClass = null;
			try {
				JdbcOdbcConnectionInterfaceClass = Class.forName("sun.jdbc.odbc.JdbcOdbcConnectionInterface");
			} catch (ClassNotFoundException e) {
				// we will ignore this
			}
			if (JdbcOdbcConnectionInterfaceClass != null && JdbcOdbcConnectionInterfaceClass.isInstance(conn)) {
				try {
					java.lang.reflect.Method getODBCVerMethod = JdbcOdbcConnectionInterfaceClass
							.getMethod("getODBCVer");
					String odbcVers = (String) getODBCVerMethod.invoke(conn);
					buf.append("\nODBC driver version: ");
					buf.append(odbcVers);
				} catch (Throwable t) {
					// we will ignore this
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return buf.toString();
	}

	/**
	 * Both sets are read-only. The midstream set holds only the transform capability, a subset of
	 * the full set.
	 */
	private static Set<String> HIERARCHY_SPECIAL_CAPABILITIES_MIDSTREAM = Collections.unmodifiableSet(
			new HashSet<String>(Arrays.asList("HIERARCHY_TRANSFORM")));

	private static Set<String> HIERARCHY_SPECIAL_CAPABILITIES = Collections.unmodifiableSet(new HashSet<String>(
			Arrays.asList("HIERARCHY_TRANSFORM",
					"HIERARCHY_SOURCE",
					"HIERARCHY_TARGET")));

	public static Set<String> getHierarchyCapabilites() {
		return HIERARCHY_SPECIAL_CAPABILITIES;
	}

	/**
	 * Null-safe, case-insensitive match against the same literal as
	 * ConnectionProperties.SQL_SERVER_AUTH_WINDOWS. isAADAuthentication matches
	 * SQL_SERVER_AUTH_AAD the same way.
	 */
	public static boolean isWindowsAuthentication(String authenticationType) {
		return (authenticationType != null && authenticationType.compareToIgnoreCase("Windows") == 0);
	}

	public static boolean isAADAuthentication(String authenticationType) {
                return (authenticationType != null && authenticationType.compareToIgnoreCase("AAD") == 0);
        }

	public static Set<String> getHierarchyMidstreamCapabilites() {
		return HIERARCHY_SPECIAL_CAPABILITIES_MIDSTREAM;
	}
        
        /**
         * Forwards every Driver method to the wrapped driver. DriverManager offers a registered
         * driver only to callers whose class loader can see that driver's class. The wrapper
         * belongs to this class's loader, while the wrapped driver comes from the isolated loader
         * in loadMySQLDriver, so wrapping lets ordinary code reach it.
         */
        static class DriverWrapper implements Driver{
            private Driver driver;
            DriverWrapper(Driver d){
                driver = d;
            }
            public boolean acceptsURL(String u) throws SQLException {
                return driver.acceptsURL(u);
            }
            public Connection connect(String u, Properties p) throws SQLException{
                return driver.connect(u,p);
            }
            
            public int getMajorVersion(){return driver.getMajorVersion();}
            public int getMinorVersion(){return driver.getMinorVersion();}
            public DriverPropertyInfo[] getPropertyInfo(String u, Properties p) throws SQLException{
                return driver.getPropertyInfo(u,p);
            }
            public boolean jdbcCompliant(){
                return driver.jdbcCompliant();
            }

			@Override
			public Logger getParentLogger() throws SQLFeatureNotSupportedException {
				return driver.getParentLogger();
			}
        }

        /**
         * Registers, wrapped, every driver the jars declare, not only MySQL. If the directory does
         * not exist, listFiles returns null, and the resulting exception is swallowed like any
         * other here. The method then returns false, and a later call tries again.
         */
        public static boolean loadMySQLDriver(){
            if(!isMySQLDriverLoaded){
                try{    
                    // Jars come from APP_DIR/ext/drivers. Every .jar found is passed to the
                    // loader.
                    File jarDirectory = new File(System.getenv("APP_DIR") + File.separator + "ext" +File.separator + "drivers");
                    List<URL> urls = new ArrayList<URL>();
                    for(File jarFile : jarDirectory.listFiles()){
                        if(jarFile.getName().endsWith(".jar")){
                            // Each jar becomes a jar:file: URL ending in !/, which points at the
                            // root of the archive.
                            String jarURLPath = "jar:file:"+ jarFile.getAbsolutePath() + "!/";
                            urls.add(new URL(jarURLPath));
                        }
                    }
                    URL[] url = urls.toArray(new URL[0]);
                    // A null parent means classes resolve from those jars and the bootstrap loader
                    // only, not the application classpath.
                    URLClassLoader ucl = URLClassLoader.newInstance(url, null);
                    // ServiceLoader finds drivers through the java.sql.Driver service entries in
                    // those jars. Each driver is printed to standard output as it is registered.
                    ServiceLoader<Driver> serviceLoader = ServiceLoader.load(Driver.class, ucl);
                    Iterator<Driver> it = serviceLoader.iterator();
                    while (it.hasNext()) {
                       Driver driver = it.next();
                       DriverWrapper dw = new DriverWrapper(driver);
                       DriverManager.registerDriver(dw);
                       System.out.println(driver);
                    }
                    // Set only after every driver found has been registered. An empty directory
                    // still counts as loaded, with nothing registered.
                    isMySQLDriverLoaded = true;
                }catch(Exception e){
                }
            }
            return isMySQLDriverLoaded;
        }
}
