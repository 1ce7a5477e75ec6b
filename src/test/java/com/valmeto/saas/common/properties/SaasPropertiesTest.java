/*
 * Writes conf/saas.properties under a temporary catalina base, initialises SaasProperties from it,
 * and checks the typed getters, the prefix lookup and the print output. Values come back as
 * written, paths are resolved against the base, and a key missing from the file falls back to a
 * built-in default. The node list is expanded into URLs. dinit after each test clears the static
 * state, so later tests start uninitialised.
 */
package com.valmeto.saas.common.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SaasProperties loaded the way a server loads it: init with a catalina base that holds
 * conf/saas.properties.
 */
class SaasPropertiesTest {

    /**
     * A new base for each test, so every test writes its own properties file.
     */
    @TempDir
    Path base;

    @AfterEach
    void destroy() {
        SaasProperties.dinit();
    }

    @Test
    void initGivesTheFileValuesThroughTheGetters() throws Exception {
        Files.createDirectories(base.resolve("conf"));
        Files.writeString(base.resolve("conf/saas.properties"), String.join("\n",
                "ids.url=http://127.0.0.1:9001/identity-service",
                "zookeeper.connectionString=zk1:2181,zk2:2181",
                "zookeeper.basePath=/saas",
                "saas.app.dir=${catalina.base}/apps",
                "saas.work.dir=work",
                "repo.callback.db.url=jdbc:mariadb://127.0.0.1:3306/callbacksvc",
                "repo.scheduler.db.username=sched",
                "saas.nodes=node1,node2:8443",
                "default.protocol=https",
                "p2pmigration.export.dir=/data/export",
                ""));

        // init reports success with true only after reading the file under base/conf.
        assertTrue(SaasProperties.init(base.toString(), base.toFile()));

        // settings of 014's own pieces
        assertEquals("http://127.0.0.1:9001/identity-service", SaasProperties.getIDSUrl());
        assertEquals("zk1:2181,zk2:2181", SaasProperties.getZookeeperConnectString());
        assertEquals("/saas", SaasProperties.getZookeeperBasePath());
        // ${catalina.base}/apps expands to the base directory; both sides are compared in
        // canonical form.
        assertEquals(new File(base.toFile(), "apps").getCanonicalPath(), SaasProperties.getSaasAppDir());
        // A relative value such as work is resolved against the base, not against the process
        // working directory.
        assertEquals(new File(base.toFile(), "work").getCanonicalPath(), SaasProperties.getSaasWorkDir());
        // settings that only 001_com's copy read, and a default kept for a key the file lacks
        assertEquals("jdbc:mariadb://127.0.0.1:3306/callbacksvc", SaasProperties.getRepoCallbackDbUrl());
        assertEquals("sched", SaasProperties.getRepoSchDbUsername());
        // The file has no key for this URL, so the getter returns its built-in default.
        assertEquals("jdbc:mysql://127.0.0.1:3306/ma", SaasProperties.getRepoMaDbUrl());
        // node1 has no port and gets https from default.protocol plus port 16006; node2:8443 keeps
        // its own port.
        assertArrayEquals(new String[] {"https://node1:16006", "https://node2:8443"}, SaasProperties.getSaasNodesArr());

        // The prefix and its dot are stripped from the keys, so p2pmigration.export.dir is read
        // back as export.dir.
        Properties p2p = SaasProperties.getPropertiesByPrefix("p2pmigration");
        assertEquals("/data/export", p2p.getProperty("export.dir"));
        // print output includes property values, shown here by the IDS URL.
        assertTrue(SaasProperties.print().contains("http://127.0.0.1:9001/identity-service"));
    }
}
