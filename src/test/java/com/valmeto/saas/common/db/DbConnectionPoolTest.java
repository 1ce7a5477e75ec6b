/*
 * Checks the c3p0 pools that DbConnectionPool builds from the saas.properties written by
 * TestDatabase.init. Both the app pool and the callback pool must give connections whose session
 * time zone is UTC on the saastest schema. A second test shows that getC3P0Pool throws for URLs
 * whose timezone settings don't line up: one with no session time_zone, and one with a session
 * zone other than UTC. SaasProperties is initialised once for the class and torn down after it.
 */
package com.valmeto.saas.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.valmeto.saas.common.properties.SaasProperties;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The c3p0 pools built from saas.properties hand out working connections to the MariaDB of
 * .ci/run.
 */
class DbConnectionPoolTest {

    /**
     * Static, so the directory lives for the whole class, matching the once-per-class init and
     * dinit.
     */
    @TempDir
    static Path base;

    @BeforeAll
    static void init() throws Exception {
        TestDatabase.init(base);
    }

    @AfterAll
    static void destroy() {
        SaasProperties.dinit();
    }

    @Test
    void poolsHandOutWorkingConnections() throws Exception {
        // the app pool (014's named pools, encrypted password) and the callback pool (001's pools)
        for (ComboPooledDataSource pool : new ComboPooledDataSource[] {DbConnectionPool.getAppPool(), DbConnectionPool.getCallbackPool()}) {
            // @@time_zone reports the session time zone, which the sessionVariables part of
            // TestDatabase's URL sets to UTC.
            try (Connection conn = pool.getConnection(); ResultSet rs = conn.createStatement().executeQuery("select @@time_zone, database()")) {
                assertTrue(rs.next());
                assertEquals("UTC", rs.getString(1));
                assertEquals("saastest", rs.getString(2));
            } finally {
                // Each pool is closed even when an assertion fails, so no pooled connections
                // outlive the test.
                pool.close();
            }
        }
    }

    @Test
    void aUrlWithoutMatchingTimezoneSettingsIsRefused() {
        String db = "jdbc:mariadb://127.0.0.1:3306/saastest?useLegacyDatetimeCode=false&serverTimezone=UTC";
        for (String url : new String[] {db, db + "&sessionVariables=time_zone=Europe/Paris"}) {
            assertThrows(RuntimeException.class, () -> DbConnectionPool.getC3P0Pool(url, "saastest", "saastest", 1, "refused"));
        }
    }
}
