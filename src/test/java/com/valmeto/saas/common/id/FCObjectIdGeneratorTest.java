/*
 * Saves objects through a Hibernate session factory and checks the string ids that
 * FCObjectIdGenerator assigns them. Setup initialises properties and hands the app and app-id-gen
 * c3p0 pools to their connection providers. It then builds a separate id-generation factory and
 * registers it with IdGenSessionFactories. Next it builds the main factory from IdGenItem.hbm.xml
 * and recreates ID_SEQUENCE_TABLE with the generator's own drop and create DDL. Each expected id
 * is the org id, the type code 08 and a 12-digit zero-padded sequence value kept per org and type.
 * Teardown closes the factories before the pools they draw on.
 */
package com.valmeto.saas.common.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.saas.common.db.AppConnectionProvider;
import com.valmeto.saas.common.db.AppIdGenConnectionProvider;
import com.valmeto.saas.common.db.DbConnectionPool;
import com.valmeto.saas.common.db.TestDatabase;
import com.valmeto.saas.common.model.IPersistence;
import com.valmeto.saas.common.properties.SaasProperties;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * First-class ids through Hibernate 5 sessions on the MariaDB of .ci/run, joined as a server joins
 * them: c3p0 pools from DbConnectionPool behind the App and AppIdGen connection providers, the id
 * generation factory registered in IdGenSessionFactories, ID_SEQUENCE_TABLE from the generator's
 * own DDL.
 */
class FCObjectIdGeneratorTest {

    /**
     * Entity name used both to save an Item and to look up the persister whose identifier
     * generator is cast to FCObjectIdGenerator.
     */
    static final String AGENT = "com.valmeto.saas.repository.model.Agent";

    @TempDir
    static Path base;
    /**
     * Built first and registered with IdGenSessionFactories before the main factory exists.
     */
    static SessionFactory idGenFactory;
    static SessionFactory factory;

    /** A stored object of an org. */
    public static class Item implements IPersistence {
        private String id;
        private String orgId;

        /**
         * No-argument constructor, which Hibernate uses to instantiate the entity.
         */
        public Item() {
        }

        Item(String orgId) {
            this.orgId = orgId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Read through IPersistence; the expected ids begin with this value, and a null value
         * makes save throw.
         */
        @Override
        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        TestDatabase.init(base);
        // The providers take their DataSource statically, so the pools must be set before building
        // any factory that names these provider classes.
        AppConnectionProvider.setDataSource(DbConnectionPool.getAppPool());
        AppIdGenConnectionProvider.setDataSource(DbConnectionPool.getAppIdGenPool());
        idGenFactory = new Configuration()
                .setProperty("hibernate.connection.provider_class", AppIdGenConnectionProvider.CLASS_NAME)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect")
                .buildSessionFactory();
        // Registered ahead of building the main factory and before any object is saved.
        IdGenSessionFactories.setAppIdGenSessionFactory(idGenFactory);
        factory = new Configuration()
                .setProperty("hibernate.connection.provider_class", AppConnectionProvider.CLASS_NAME)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create-drop")
                .addResource("com/valmeto/saas/common/id/IdGenItem.hbm.xml")
                .buildSessionFactory();

        SessionFactoryImplementor sfi = (SessionFactoryImplementor) factory;
        FCObjectIdGenerator generator = (FCObjectIdGenerator) sfi.getMetamodel().entityPersister(AGENT).getIdentifierGenerator();
        try (Connection conn = AppConnectionProvider.getDataSource().getConnection(); Statement st = conn.createStatement()) {
            // Dropping and then creating gives every run an empty sequence table, so the expected
            // ids start at 2 regardless of earlier runs.
            for (String sql : generator.sqlDropStrings(sfi.getJdbcServices().getDialect())) {
                st.execute(sql);
            }
            for (String sql : generator.sqlCreateStrings(sfi.getJdbcServices().getDialect())) {
                st.execute(sql);
            }
        }
    }

    @AfterAll
    static void stop() {
        // Factories are closed before the pools they draw connections from.
        factory.close();
        idGenFactory.close();
        AppConnectionProvider.getDataSource().close();
        AppIdGenConnectionProvider.getDataSource().close();
        SaasProperties.dinit();
    }

    static String save(Item item) {
        try (Session session = factory.openSession()) {
            Transaction tx = session.beginTransaction();
            // One session and transaction per object; save returns the generated id, and the
            // commit stores the advanced sequence value.
            String id = (String) session.save(AGENT, item);
            tx.commit();
            return id;
        }
    }

    @Test
    void idsAreOrgTypeAndANextSequenceValue() throws Exception {
        // a new org/type row starts at 1 and is advanced before use, so the first id ends in 2
        assertEquals("abc12308000000000002", save(new Item("abc123")));
        // Same org and type, so the sequence moves from 2 to 3; the org xyz987 gets its own row,
        // which again starts at 2.
        assertEquals("abc12308000000000003", save(new Item("abc123")));
        assertEquals("xyz98708000000000002", save(new Item("xyz987")));
        try (Connection conn = AppConnectionProvider.getDataSource().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "select ID_SEQUENCE from ID_SEQUENCE_TABLE where ORG_ID=? and TYPE_ID=?")) {
            ps.setString(1, "abc123");
            ps.setString(2, "08");
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                // The stored value equals the last sequence number handed out for abc123, which is
                // 3 after two saves.
                assertEquals(3, rs.getLong(1));
            }
        }
    }

    @Test
    void anObjectWithoutOrgIdGetsNoId() {
        // The failure for a missing org id reaches the caller as a RuntimeException, and no id is
        // returned.
        assertThrows(RuntimeException.class, () -> save(new Item(null)));
    }
}
