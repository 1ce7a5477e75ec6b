/*
 * Builds c3p0 ComboPooledDataSource pools for several databases, taking URL, credentials and
 * maximum size from SaasProperties. Each named getter delegates to one of two getC3P0Pool
 * overloads. The five-argument one gives the pool a unique c3p0 identity token derived from a
 * short name and registers it under that token; the four-argument one uses the default
 * constructor. Both apply the same minimum, initial, acquire, idle-test, age and
 * unreturned-connection settings. When the timezone feature is on, both first run
 * validateThatUrlHasTimeZoneSettings, so a bad URL fails before any pool exists. Nothing here
 * caches pools: each call builds a new one that the caller holds.
 */
package com.valmeto.saas.common.db;

import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.properties.SaasProperties;
import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DbConnectionPool {

	private static final Logger LOG = Logger.getLogger(DbConnectionPool.class);

	/**
	 * Requests the identity token "app". A second call in the same JVM finds "app" taken and gets
	 * "app0", and a third gets "app1".
	 */
	public static ComboPooledDataSource getAppPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoAppDbUrl(), SaasProperties.getRepoAppDbUsername(),
				SaasProperties.getRepoAppDbPassword(), SaasProperties.getC3p0MaxPoolSizeApp(), "app");
	}
	
	public static ComboPooledDataSource getLogPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoLogDbUrl(), SaasProperties.getRepoLogDbUsername(),
				SaasProperties.getRepoLogDbPassword(), SaasProperties.getC3p0MaxPoolSizeLog(), "log");
	}
	
	public static ComboPooledDataSource getServerlessPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoServerlessDbUrl(), SaasProperties.getRepoServerlessDbUsername(),
				SaasProperties.getRepoServerlessDbPassword(), SaasProperties.getC3p0MaxPoolSizeServerless(), "serverless");
	}
	
	public static ComboPooledDataSource getAcPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoAcDbUrl(), SaasProperties.getRepoAcDbUsername(),
				SaasProperties.getRepoAcDbPassword(), SaasProperties.getC3p0MaxPoolSizeAc(), "ac");
	}

	// for the id gen who needs own pool
	public static ComboPooledDataSource getAppIdGenPool() throws SaasException {
		// Same database and credentials as getAppPool but with its own maximum size and token, so
		// the id generator draws from a separate set of connections.
		return getC3P0Pool(SaasProperties.getRepoAppDbUrl(), SaasProperties.getRepoAppDbUsername(),
				SaasProperties.getRepoAppDbPassword(), SaasProperties.getC3p0MaxPoolSizeAppIdGen(), "appIdGen");
	}
	
	public static ComboPooledDataSource getLogIdGenPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoLogDbUrl(), SaasProperties.getRepoLogDbUsername(),
				SaasProperties.getRepoLogDbPassword(), SaasProperties.getC3p0MaxPoolSizeLogIdGen(), "logIdGen");
	} 
	
	public static ComboPooledDataSource getServerlessIdGenPool() throws SaasException {
		return getC3P0Pool(SaasProperties.getRepoServerlessDbUrl(), SaasProperties.getRepoServerlessDbUsername(),
				SaasProperties.getRepoServerlessDbPassword(), SaasProperties.getC3p0MaxPoolSizeServerlessIdGen(), "serverlessIdGen");
	} 


	// pools and the four-argument getC3P0Pool from 001_com's copy of this class
	public static ComboPooledDataSource getCallbackPool() throws SaasException
	{
		// Uses the four-argument overload, so this pool gets neither a chosen identity token nor a
		// data source name.
		return getC3P0Pool(SaasProperties.getRepoCallbackDbUrl(), SaasProperties.getRepoCallbackDbUsername(),
				SaasProperties.getRepoCallbackDbPassword(), SaasProperties.getC3p0MaxPoolSizeCallback());
	}

	public static ComboPooledDataSource getSchedulerPool() throws SaasException
	{
		// The scheduler pool and getSchedulerIdGenPool share URL and credentials and differ only
		// in their maximum-size property.
		return getC3P0Pool(SaasProperties.getRepoSchedulerDbUrl(), SaasProperties.getRepoSchDbUsername(),
				SaasProperties.getRepoSchDbPassword(), SaasProperties.getC3p0MaxPoolSizeSch());
	}

	public static ComboPooledDataSource getAdPool() throws SaasException
	{
		return getC3P0Pool(SaasProperties.getRepoAdDbUrl(), SaasProperties.getRepoAdDbUsername(),
				SaasProperties.getRepoAdDbPassword(), SaasProperties.getC3p0MaxPoolSizeAd());
	}

	public static ComboPooledDataSource getMaPool() throws SaasException
	{
		return getC3P0Pool(SaasProperties.getRepoMaDbUrl(), SaasProperties.getRepoMaDbUsername(),
				SaasProperties.getRepoMaDbPassword(), SaasProperties.getC3p0MaxPoolSizeMa());
	}

	public static ComboPooledDataSource getSchedulerIdGenPool() throws SaasException
	{
		return getC3P0Pool(SaasProperties.getRepoSchedulerDbUrl(), SaasProperties.getRepoSchDbUsername(),
				SaasProperties.getRepoSchDbPassword(), SaasProperties.getC3p0MaxPoolSizeSchIdGen());
	}

	public static ComboPooledDataSource getAdIdGenPool() throws SaasException
	{
		return getC3P0Pool(SaasProperties.getRepoAdDbUrl(), SaasProperties.getRepoAdDbUsername(),
				SaasProperties.getRepoAdDbPassword(), SaasProperties.getC3p0MaxPoolSizeAdIdGen());
	}

	/**
	 * Creates a pool without naming it. Every setting except URL, credentials and maximum size
	 * comes from SaasProperties, and initial size equals minimum size.
	 */
	public static ComboPooledDataSource getC3P0Pool(String url, String username, String password, int maxPoolSize)
			throws SaasException
	{
		// Runs outside the try block. A validation failure therefore propagates as the
		// RuntimeException itself, not wrapped in SaasException.
		if (SaasProperties.isEnableTimezoneFeature())
		{
			validateThatUrlHasTimeZoneSettings(url);
		}
		ComboPooledDataSource cpds = null;
		try
		{
			// The no-argument constructor autoregisters the pool with C3P0Registry under a
			// generated identity token.
			cpds = new ComboPooledDataSource();
			cpds.setDriverClass(SaasProperties.getJdbcDriverClass());
			cpds.setJdbcUrl(url);
			cpds.setUser(username);
			cpds.setPassword(password);

			// pool sizes.
			cpds.setInitialPoolSize(SaasProperties.getC3p0MinPoolSize());
			cpds.setMaxPoolSize(maxPoolSize);
			cpds.setMinPoolSize(SaasProperties.getC3p0MinPoolSize());

			// connection acquire.
			cpds.setAcquireIncrement(SaasProperties.getC3p0AcquireIncrement());
			cpds.setAcquireRetryAttempts(SaasProperties.getC3p0AcquireRetryAttmpts());

			// idle connections purging.
			cpds.setIdleConnectionTestPeriod(SaasProperties.getC3p0IdleConnTestPeriod());
			cpds.setMaxIdleTime(SaasProperties.getC3p0MaxIdleTime());

			// connection recycling.
			cpds.setMaxConnectionAge(SaasProperties.getC3p0MaxConnAge());

			// automatic test table
			cpds.setAutomaticTestTable(SaasProperties.getC3p0AutomaticTestTable());

			// test connection on a checkin
			cpds.setTestConnectionOnCheckin(SaasProperties.getC3p0TestConnOnCheckin());

			// detect abandoned connections code
			cpds.setUnreturnedConnectionTimeout(SaasProperties.getC3p0UnretConnTimeout());
			cpds.setDebugUnreturnedConnectionStackTraces(SaasProperties.getC3p0DebugUnretConn());
		}
		catch (Exception ex)
		{
			StringBuilder b = new StringBuilder();
			b.append("error creating c3p0 pool. url=").append(url);
			b.append(" username=").append(username);
			b.append(" maxPoolSize=").append(maxPoolSize);
			LOG.warn(b.toString());
			LOG.warn(ex, ex);
			throw new SaasException(b.toString(), ex);
		}
		// The success message is only built when INFO logging is enabled.
		if (LOG.isInfoEnabled())
		{
			StringBuilder b = new StringBuilder();
			b.append("created c3p0 pool. url=").append(url);
			b.append(" username=").append(username);
			b.append(" maxPoolSize=").append(maxPoolSize);
			LOG.info(b.toString());
		}
		return cpds;
	}

	/**
	 * Like the four-argument overload, but it picks a free identity token based on dataSourceName
	 * and registers the pool under it. This keeps pools distinguishable in the registry and in
	 * JMX.
	 */
	public static ComboPooledDataSource getC3P0Pool(String url, String userName, String password, int maxPoolSize, String dataSourceName)
			throws SaasException {

		// fail fast on bad configuration
		if (SaasProperties.isEnableTimezoneFeature()) {
			validateThatUrlHasTimeZoneSettings(url);
		}

		ComboPooledDataSource cpds = null;
		try {

			// Identity tokens of every c3p0 data source currently registered in this JVM.
			Set<String> allIdentityTokens = C3P0Registry.allIdentityTokens();
			String proposal = dataSourceName;
			int i = 0;
			// The counter starts at 0, so the first fallback is the name plus "0". For example, if
			// "log" and "log0" are taken, the proposal goes "log", then "log0", then "log1", and
			// stops at the first free one.
			while (allIdentityTokens.contains(proposal)) {
				proposal = dataSourceName +  i++;
			}
			
			// if datasource name is changed, then log warning about it.
			if (!proposal.equals(dataSourceName)) {
				LOG.warn("DataSource with name " + dataSourceName + " is already exists. JMX might not work as expected.");
			}

			// Passing false skips autoregistration under a generated token. The chosen token can
			// then be set before the pool is registered at the end of the try block.
			cpds = new ComboPooledDataSource(false);
			cpds.setIdentityToken(proposal); // set it first thing
			cpds.setDriverClass(SaasProperties.getJdbcDriverClass()); // loads the jdbc driver
			cpds.setJdbcUrl(url);
			cpds.setUser(userName);
			cpds.setPassword(password);
			cpds.setInitialPoolSize(SaasProperties.getC3p0MinPoolSize());
			cpds.setMaxPoolSize(maxPoolSize);
			cpds.setMinPoolSize(SaasProperties.getC3p0MinPoolSize());
			cpds.setAcquireIncrement(SaasProperties.getC3p0AcquireIncrement());
			cpds.setAcquireRetryAttempts(SaasProperties.getC3p0AcquireRetryAttmpts());
			cpds.setIdleConnectionTestPeriod(SaasProperties.getC3p0IdleConnTestPeriod());
			cpds.setMaxIdleTime(SaasProperties.getC3p0MaxIdleTime());
			cpds.setMaxConnectionAge(SaasProperties.getC3p0MaxConnAge());
			cpds.setAutomaticTestTable(SaasProperties.getC3p0AutomaticTestTable());
			cpds.setTestConnectionOnCheckin(SaasProperties.getC3p0TestConnOnCheckin());
			cpds.setUnreturnedConnectionTimeout(SaasProperties.getC3p0UnretConnTimeout());
			cpds.setDebugUnreturnedConnectionStackTraces(SaasProperties.getC3p0DebugUnretConn());
			// Keeps the requested name even when the token got a numeric suffix. Two pools can
			// therefore share a data source name while their identity tokens differ.
			cpds.setDataSourceName(dataSourceName);
			// Registers the pool under the identity token set above. It runs last, after all
			// settings are applied.
			C3P0Registry.reregister(cpds);

		} catch (Exception ex) {
			StringBuilder b = new StringBuilder();
			b.append("error creating c3p0 pool. url=").append(url);
			b.append(" username=").append(userName);
			b.append(" maxPoolSize=").append(maxPoolSize);
			LOG.warn(b.toString());
			LOG.warn(ex, ex);
			throw new SaasException(b.toString(), ex);
		}

		if (LOG.isInfoEnabled()) {
			StringBuilder b = new StringBuilder();
			b.append("created c3p0 pool. url=").append(url);
			b.append(" username=").append(userName);
			b.append(" maxPoolSize=").append(maxPoolSize);
			LOG.info(b.toString());
		}

		return cpds;

	}

	public static final String JTA_TX_CLASS = "org.hibernate.transaction.JTATransactionFactory";
	public static final String JDBC_TX_CLASS = "org.hibernate.transaction.JDBCTransactionFactory";

	/**
	 * Requires a non-null URL whose query string carries the timezone settings. Any missing or
	 * mismatched setting throws RuntimeException with the URL appended. It checks in order: the
	 * "jdbc:" prefix, useLegacyDatetimeCode, serverTimezone, sessionVariables, time_zone, and then
	 * that time_zone equals serverTimezone.
	 */
	public static void validateThatUrlHasTimeZoneSettings(String url) {
		if (!url.toLowerCase().startsWith("jdbc:")) {
			throw new RuntimeException("JDBC URL should start with jdbc:." + url);
		}
		URI uri = URI.create(url.substring("jdbc:".length()));
		String query = uri.getQuery();
		// A URL with no query produces no parameters, so the first required-parameter check below
		// fails.
		String[] parameterAndValues = query == null ? new String[0] : query.split("&");
		Map<String,String> params = new HashMap<String, String>();
		for (String parameterAndValue : parameterAndValues) {
			// The limit of 2 keeps later '=' characters in the value. For example,
			// "sessionVariables=time_zone=UTC" maps sessionVariables to "time_zone=UTC". If a name
			// repeats, the last value wins, and a name with no '=' maps to null.
			String[] parts = parameterAndValue.split("=",2);
			String paramName = parts[0];
			params.put(paramName, parts.length>1? parts[1]: null);
		}
		// mysql jdbc uses "false" to bypass the legacy datetime code
		if (!"false".equals(params.get("useLegacyDatetimeCode"))) {
			throw new RuntimeException("Expected useLegacyDatetimeCode=false to be present in mysql connection settings." + url);
		}
		// mysql uses "serverTimezone" property to specify the time zone the database is in.
		if (params.get("serverTimezone")==null) {
			throw new RuntimeException("Expected serverTimezone=<TZ_ID> to be present in mysql connection settings, e.g. serverTimezone=UTC." + url);
		}
		
		if (params.get("sessionVariables")==null) {
			throw new RuntimeException("Expected sessionVariables settings to be present in mysql connection settings, e.g. sessionVariables=time_zone=UTC." + url);
		}
		String sessionVariablesStr = params.get("sessionVariables");
		// Session variables are comma-separated name=value pairs. For example, "time_zone=UTC,x=1"
		// yields time_zone mapped to "UTC" and x mapped to "1".
		String[] sessionVariablesParts = sessionVariablesStr.split(",");
		Map<String,String> sessionVariables = new HashMap<String, String>(); 
		for (String sessionVariablesPart : sessionVariablesParts) {
			String[] parts = sessionVariablesPart.split("=",2);
			String paramName = parts[0];
			sessionVariables.put(paramName, parts.length>1? parts[1]: null);
		}
		// the session time_zone is required and must match serverTimezone
		String tzId = sessionVariables.get("time_zone");
		if (tzId==null) {
			throw new RuntimeException("Expected time_zone settings to be present in sessionVariables of mysql connection settings, e.g. sessionVariables=time_zone=UTC." + url);
		}

		
		// deny setting time_zone to other than serverTimezone
		if (!tzId.equals(params.get("serverTimezone"))) {
			throw new RuntimeException("Expected time_zone settings to be equal to configured serverTimezone." + url);
		}
	}
}
