package com.valmeto.saas.common.db;

import com.valmeto.saas.common.properties.SaasProperties;
import com.valmeto.saas.common.security.Cryptographer;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: loads SaasProperties with the repository databases pointed at the MariaDB that
 * .ci/run starts on 127.0.0.1 (database, user and password "saastest"; override the port with
 * -Dsaastest.port).
 */
public final class TestDatabase {

    public static final String URL = "jdbc:mariadb://127.0.0.1:" + System.getProperty("saastest.port", "3306")
            + "/saastest?useLegacyDatetimeCode=false&serverTimezone=UTC&sessionVariables=time_zone=UTC";

    private TestDatabase() {
    }

    /** Writes base/conf/saas.properties, the app password encrypted as a deployment keeps it, and inits. */
    public static void init(Path base) throws Exception {
        Files.createDirectories(base.resolve("conf"));
        Files.writeString(base.resolve("conf/saas.properties"), String.join("\n",
                "repo.jdbc.driver.class=org.mariadb.jdbc.Driver",
                "saas.password.encrypt=true",
                "repo.app.db.url=" + URL,
                "repo.app.db.username=saastest",
                "repo.app.db.password=" + Cryptographer.encryptSystem("saastest"),
                "repo.callback.db.url=" + URL,
                "repo.callback.db.username=saastest",
                "repo.callback.db.password=saastest",
                ""));
        SaasProperties.init(base.toString(), base.toFile());
    }
}
