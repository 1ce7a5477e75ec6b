/*
 * Checks that ConnectionUtil loads a MySQL-protocol driver jar from the APP_DIR ext/drivers
 * folder, and that the URL it builds reaches the test database. The MariaDB driver jar on the test
 * classpath is located and its file name is set as the driver name. The jar is first removed to
 * get a DRIVER_NOTFOUND failure, then copied in to get a successful load. The DriverWrapper
 * instance that loading registered is picked from DriverManager and connected directly with the
 * built URL.
 */
package com.valmeto.saas.common.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The MySQL-protocol driver loaded from the app's ext/drivers folder (APP_DIR, set by the pom for
 * the tests) connects with the URL ConnectionUtil builds, here to the MariaDB of .ci/run with the
 * MariaDB driver jar.
 */
class ConnectionUtilTest {

    @Test
    void theMySqlDriverJarOfTheAppConnectsWithTheBuiltUrl() throws Exception {
        // Finds the jar holding the MariaDB driver class on the test classpath, so the test needs
        // no separate copy of it.
        Path jar = Paths.get(org.mariadb.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path drivers = Paths.get(System.getenv("APP_DIR"), "ext", "drivers");
        ConnectionUtil.setMySqlDriverName(jar.getFileName().toString());
        // Deleting first makes the not-found case hold even when an earlier run left the jar in
        // place.
        Files.deleteIfExists(drivers.resolve(jar.getFileName()));
        assertFalse(ConnectionUtil.loadMySQLDriver());
        assertEquals(ConnectionUtil.DriverLoadingErrors.DRIVER_NOTFOUND, ConnectionUtil.getMySQLDriverLoadingError());

        Files.createDirectories(drivers);
        Files.copy(jar, drivers.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(ConnectionUtil.loadMySQLDriver());
        // Picks the DriverWrapper out of DriverManager's registered drivers; orElseThrow fails the
        // test if loading registered none.
        Driver loaded = Collections.list(DriverManager.getDrivers()).stream()
                .filter(d -> d.getClass() == ConnectionUtil.DriverWrapper.class).findFirst().orElseThrow();

        Map<String, String> params = new LinkedHashMap<>();
        // permitMysqlScheme lets the MariaDB driver accept the jdbc:mysql scheme; it appears after
        // serverTimezone=UTC, in the LinkedHashMap's insertion order.
        params.put("permitMysqlScheme", "true");
        // The port defaults to 3306 and can be overridden with the saastest.port system property,
        // matching TestDatabase.
        String url = ConnectionUtil.createConnectString("MySQL", "127.0.0.1", Integer.getInteger("saastest.port", 3306), "saastest", params);
        assertEquals("jdbc:mysql://127.0.0.1:" + Integer.getInteger("saastest.port", 3306) + "/saastest?serverTimezone=UTC&permitMysqlScheme=true", url);
        Properties credentials = new Properties();
        credentials.setProperty("user", "saastest");
        credentials.setProperty("password", "saastest");
        // select database() confirms the connection landed on the schema named in the URL.
        try (Connection conn = loaded.connect(url, credentials); ResultSet rs = conn.createStatement().executeQuery("select database()")) {
            assertTrue(rs.next());
            assertEquals("saastest", rs.getString(1));
        }
    }
}
