/*
 * Builds c3p0 connection pools for several databases from SaasProperties settings. Each named
 * getter pairs one database's URL, user and password with that pool's own maximum size and passes
 * them to getC3P0Pool. getC3P0Pool applies the shared c3p0 settings and, when the timezone feature
 * is on, first checks the URL through validateThatUrlHasTimeZoneSettings. Every call creates a new
 * pool object, so callers must keep the result rather than call again for each connection.
 */
package com.valmeto.saas.common.db;

import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.properties.SaasProperties;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DbConnectionPool
{
    /**
     * Hibernate transaction factory class names, kept as strings.
     */
    public static final String JTA_TX_CLASS = "org.hibernate.transaction.JTATransactionFactory";
    public static final String JDBC_TX_CLASS = "org.hibernate.transaction.JDBCTransactionFactory";

    private static final Logger LOG = Logger.getLogger(DbConnectionPool.class);

    public static ComboPooledDataSource getCallbackPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoCallbackDbUrl(), SaasProperties.getRepoCallbackDbUsername(),
                SaasProperties.getRepoCallbackDbPassword(), SaasProperties.getC3p0MaxPoolSizeCallback());
    }

    public static ComboPooledDataSource getAppPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoAppDbUrl(), SaasProperties.getRepoAppDbUsername(),
                SaasProperties.getRepoAppDbPassword(), SaasProperties.getC3p0MaxPoolSizeApp());
    }

    public static ComboPooledDataSource getSchedulerPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoSchedulerDbUrl(), SaasProperties.getRepoSchDbUsername(),
                SaasProperties.getRepoSchDbPassword(), SaasProperties.getC3p0MaxPoolSizeSch());
    }

    public static ComboPooledDataSource getLogPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoLogDbUrl(), SaasProperties.getRepoLogDbUsername(),
                SaasProperties.getRepoLogDbPassword(), SaasProperties.getC3p0MaxPoolSizeLog());
    }

    public static ComboPooledDataSource getAcPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoAcDbUrl(), SaasProperties.getRepoAcDbUsername(),
                SaasProperties.getRepoAcDbPassword(), SaasProperties.getC3p0MaxPoolSizeAc());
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

    /**
     * Reuses the App database URL and credentials but with its own maximum size, so it yields a
     * second, separate pool to the same database. The other IdGen getters follow the same pattern.
     */
    public static ComboPooledDataSource getAppIdGenPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoAppDbUrl(), SaasProperties.getRepoAppDbUsername(),
                SaasProperties.getRepoAppDbPassword(), SaasProperties.getC3p0MaxPoolSizeAppIdGen());
    }

    public static ComboPooledDataSource getSchedulerIdGenPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoSchedulerDbUrl(), SaasProperties.getRepoSchDbUsername(),
                SaasProperties.getRepoSchDbPassword(), SaasProperties.getC3p0MaxPoolSizeSchIdGen());
    }

    public static ComboPooledDataSource getLogIdGenPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoLogDbUrl(), SaasProperties.getRepoLogDbUsername(),
                SaasProperties.getRepoLogDbPassword(), SaasProperties.getC3p0MaxPoolSizeLogIdGen());
    }

    public static ComboPooledDataSource getAdIdGenPool() throws SaasException
    {
        return getC3P0Pool(SaasProperties.getRepoAdDbUrl(), SaasProperties.getRepoAdDbUsername(),
                SaasProperties.getRepoAdDbPassword(), SaasProperties.getC3p0MaxPoolSizeAdIdGen());
    }

    public static ComboPooledDataSource getC3P0Pool(String url, String username, String password, int maxPoolSize)
            throws SaasException
    {
        // Validation runs before any pool is built, and its RuntimeException is not wrapped in
        // SaasException.
        if (SaasProperties.isEnableTimezoneFeature())
        {
            validateThatUrlHasTimeZoneSettings(url);
        }
        ComboPooledDataSource cpds = null;
        try
        {
            cpds = new ComboPooledDataSource();
            cpds.setDriverClass(SaasProperties.getJdbcDriverClass());
            cpds.setJdbcUrl(url);
            cpds.setUser(username);
            cpds.setPassword(password);

            // pool sizes.
            cpds.setInitialPoolSize(SaasProperties.getC3p0MinPoolSize());
            cpds.setMaxPoolSize(maxPoolSize);
            // Initial and minimum sizes both come from C3p0MinPoolSize, so each pool starts at its
            // floor; only the maximum size differs per database.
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
            // Any setup failure, such as setDriverClass rejecting the driver class, is logged and
            // rethrown as SaasException. The message carries url, username and maxPoolSize but not
            // the password.
            StringBuilder b = new StringBuilder();
            b.append("error creating c3p0 pool. url=").append(url);
            b.append(" username=").append(username);
            b.append(" maxPoolSize=").append(maxPoolSize);
            LOG.warn(b.toString());
            LOG.warn(ex, ex);
            throw new SaasException(b.toString(), ex);
        }
        // The info message is built only when info logging is enabled.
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

    public static void validateThatUrlHasTimeZoneSettings(String url)
    {
        // The prefix test ignores case, and the slice below relies only on the prefix length; a
        // null url throws NullPointerException here.
        if (!url.toLowerCase().startsWith("jdbc:"))
            throw new RuntimeException("JDBC URL should start with jdbc:." + url);
        URI uri = URI.create(url.substring("jdbc:".length()));
        String query = uri.getQuery();
        // A URL without a query yields no parameters, so the first check below fails.
        String[] parameterAndValues = query == null ? new String[0] : query.split("&");
        Map<String, String> params = new HashMap<String, String>();
        for (String parameterAndValue : parameterAndValues)
        {
            // Splitting on the first = only keeps sessionVariables=time_zone=UTC as name
            // sessionVariables with value time_zone=UTC. A bare name maps to null, and a repeated
            // name keeps its last value.
            String[] parts = parameterAndValue.split("=", 2);
            String paramName = parts[0];
            params.put(paramName, parts.length > 1 ? parts[1] : null);
        }
        // Matches only the exact lowercase string false, so FALSE or a missing value fails.
        if (!"false".equals(params.get("useLegacyDatetimeCode")))
            throw new RuntimeException("Expected useLegacyDatetimeCode=false to be present in mysql connection settings."
                    + url);
        if (params.get("serverTimezone") == null)
            throw new RuntimeException(
                    "Expected serverTimezone=<TZ_ID> to be present in mysql connection settings, e.g. serverTimezone=UTC."
                            + url);
        // Presence is checked before the value is split, so the split below never sees null.
        if (params.get("sessionVariables") == null)
            throw new RuntimeException(
                    "Expected sessionVariables settings to be present in mysql connection settings, e.g. sessionVariables=time_zone=UTC."
                            + url);
        String sessionVariablesStr = params.get("sessionVariables");
        // Session variables are comma-separated pairs; for example, time_zone=UTC,sql_mode=ANSI
        // gives time_zone mapped to UTC.
        String[] sessionVariablesParts = sessionVariablesStr.split(",");
        Map<String, String> sessionVariables = new HashMap<String, String>();
        for (String sessionVariablesPart : sessionVariablesParts)
        {
            String[] parts = sessionVariablesPart.split("=", 2);
            String paramName = parts[0];
            sessionVariables.put(paramName, parts.length > 1 ? parts[1] : null);
        }
        // A sessionVariables value without time_zone, such as sql_mode=ANSI alone, fails here.
        String tzId = sessionVariables.get("time_zone");
        if (tzId == null)
            throw new RuntimeException(
                    "Expected time_zone settings to be present in sessionVariables of mysql connection settings, e.g. sessionVariables=time_zone=UTC."
                            + url);
        // Compared with case-sensitive equals, so time_zone=utc against serverTimezone=UTC is
        // rejected.
        if (!tzId.equals(params.get("serverTimezone")))
            throw new RuntimeException(
                    "Expected time_zone settings to be equal to configured serverTimezone." + url);
    }

}
