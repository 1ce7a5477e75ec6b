/*
 * Runs ServerlessUserAgentConfigApp in a child JVM against a fresh copy of
 * example/serverless/agent in a temp dir. The agent copy has an empty cacerts and a keytool
 * wrapper. S3 content comes from the local folder in storage, and the scripts in stubs/bin come
 * first on PATH. The tests then inspect what the runs left behind: copied drivers, odbc.ini
 * sections, cacerts aliases, proxy.ini keys and numbered copies of applied specs. Tests that run
 * INIT and then UPDATE use the same agent dir, so UPDATE sees what INIT applied. A test that
 * replaces storage must do so before calling run, because run reads the field. One test needs no
 * process: it loads two specs and compares them with SpecificationDiff.
 */
package com.valmeto.saas.sluseragentconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.saas.sluseragentconfig.parser.plan.ExecutionPlan;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;
import com.valmeto.saas.sluseragentconfig.specification.SpecificationDiff;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's serverless example (example/serverless) run through the start, with the aws
 * stand-in serving example/serverless/storage as S3 and keytool importing into a cacerts of the
 * test's own agent dir.
 */
class ServerlessUserAgentConfigAppTest {

    /**
     * Made absolute so that the paths still hold when they are passed as arguments to the child
     * process.
     */
    static final Path EXAMPLE = Path.of("example/serverless").toAbsolutePath();

    /**
     * JUnit gives each test a fresh directory, so every agent dir starts from the untouched
     * example copy.
     */
    @TempDir
    Path tmp;

    /** The folder that the aws stand-in serves as S3. */
    Path storage = EXAMPLE.resolve("storage");

    @Test
    void initThenUpdateAppliesTheSpecThenOnlyItsDifference() throws Exception {
        Path agent = agent();
        // agent() creates this keystore empty, so any alias found in it was imported by the run.
        Path cacerts = agent.resolve("jdk/jre/lib/security/cacerts");
        Path conf = agent.resolve("apps/agentcore/conf");
        Path configs = agent.resolve("serverless/configurations");
        // Each successful run saves the spec it applied in a numbered folder: 1 after INIT and 2
        // after UPDATE, as the checks below expect.
        Path applied = agent.resolve("apps/agentcore/data/serverless/configurations/applied");

        // The run's output is passed as the assertion message, so a failure shows what the app
        // printed.
        String out = run("INIT", agent, "serverlessUserAgentConfig.yml");
        assertTrue(Files.exists(configs.resolve("jdbc/exampledb-jdbc-1.0.jar")), out);
        assertTrue(Files.exists(configs.resolve("odbc/libexampleodbc.so")));
        assertTrue(Files.exists(configs.resolve("ssl_store/truststore.jks")));
        // The expected section has Driver as an absolute path under configs, then the spec's
        // entries, and ends with a blank line.
        assertEquals("[exampledsn]\nDriver=" + configs.resolve("odbc/libexampleodbc.so") + "\nServer=db1.internal.example\nPort=5432\n\n",
                Files.readString(agent.resolve("odbc.ini")));
        // This overload detects the keystore type itself; the password is the one agent() stored
        // it with.
        KeyStore trust = KeyStore.getInstance(cacerts.toFile(), "changeit".toCharArray());
        assertTrue(trust.isCertificateEntry("example-ca"));
        Properties proxy = properties(conf.resolve("proxy.ini"));
        assertEquals("127.0.0.1", proxy.getProperty("InfaAgent.ProxyHost"));
        assertEquals("3128", proxy.getProperty("InfaAgent.ProxyPort"));
        assertEquals("proxyuser", proxy.getProperty("InfaAgent.ProxyUser"));
        assertNotEquals("proxypass", proxy.getProperty("InfaAgent.ProxyPasswordDevice"));   // device-encrypted
        // Compared as one exact string, so both the order and the separators of the host list
        // matter.
        assertEquals("localhost|127.*|[::1]|*.example.com|artifacts.example.com|*.internal.example", proxy.getProperty("InfaAgent.NonProxyHost"));
        assertTrue(Files.exists(conf.resolve("agent_nwid.dat")));
        // The saved spec must match the source file byte for byte.
        assertEquals(Files.readString(EXAMPLE.resolve("serverlessUserAgentConfig.yml")), Files.readString(applied.resolve("1/serverlessUserAgentConfig.yml")));

        // what INIT applied and the update leaves as it was must not be fetched again
        Files.delete(configs.resolve("jdbc/exampledb-jdbc-1.0.jar"));
        Files.delete(configs.resolve("ssl_store/truststore.jks"));
        // The update names a jar that storage lacks. The run must still exit 0, because run
        // asserts that, and must print the copy error.
        out = run("UPDATE", agent, "serverlessUserAgentConfig-update.yml");
        assertTrue(out.contains("Error during copy of s3://example/config/serverless_agent_config/jdbc/missing-driver.jar"), out);
        // Files.list holds the directory open, so the try block closes the stream.
        try (Stream<Path> jdbc = Files.list(configs.resolve("jdbc"))) {
            // Only the 2.0 jar is present: the deleted 1.0 jar is not copied again, and
            // missing-driver.jar fails to copy.
            assertEquals(List.of("exampledb-jdbc-2.0.jar"), jdbc.map(p -> p.getFileName().toString()).toList());
        }
        assertFalse(Files.exists(configs.resolve("ssl_store/truststore.jks")));
        assertEquals("[exampledsn]\nDriver=" + configs.resolve("odbc/libexampleodbc.so") + "\nServer=db2.internal.example\nPort=5432\n\n",
                Files.readString(agent.resolve("odbc.ini")));
        assertEquals("3129", properties(conf.resolve("proxy.ini")).getProperty("InfaAgent.ProxyPort"));
        assertEquals(1, Files.readAllLines(agent.resolve("apps/agentcore/restart-requests.log")).size());
        assertTrue(Files.exists(applied.resolve("2/serverlessUserAgentConfig.yml")));
    }

    @Test
    void updateAppliesItsDifferenceWhenTheJdkSecurityListsNoPolicyJars() throws Exception {
        // The spec has an empty jdk security map and one jdbc driver. The update appends a second
        // item to the same drivers list, so the two specs differ only by the 2.0 jar.
        String yml = "agent:\n  agentAutoApply:\n    jdk:\n      security: {}\n  dataIntegrationServer:\n    autoApply:\n      jdbc:\n        drivers:\n"
                + "          - fileCopy: {sourcePath: jdbc/exampledb-jdbc-1.0.jar}\n";
        Path agent = agent();
        Path configs = agent.resolve("serverless/configurations");

        // Files.writeString returns the absolute path it wrote. Resolving an absolute path against
        // EXAMPLE in run returns it unchanged.
        run("INIT", agent, Files.writeString(tmp.resolve("jdk.yml"), yml).toString());
        String out = run("UPDATE", agent, Files.writeString(tmp.resolve("jdk-update.yml"),
                yml + "          - fileCopy: {sourcePath: jdbc/exampledb-jdbc-2.0.jar}\n").toString());
        assertTrue(Files.exists(configs.resolve("jdbc/exampledb-jdbc-2.0.jar")), out);
        assertTrue(Files.exists(agent.resolve("apps/agentcore/data/serverless/configurations/applied/2/serverlessUserAgentConfig.yml")));
    }

    @Test
    void initCopiesThePolicyJarsOfAJdkSectionWithoutAGeneralSection() throws Exception {
        Path agent = agent();
        // The policy jar is placed under policy/unlimited; INIT is expected to copy it one level
        // up into jdk/jre/lib/security.
        Path unlimited = Files.createDirectories(agent.resolve("jdk/jre/lib/security/policy/unlimited"));
        Files.writeString(unlimited.resolve("local_policy.jar"), "policy");
        String out = run("INIT", agent, Files.writeString(tmp.resolve("jdk.yml"),
                "agent:\n  agentAutoApply:\n    jdk:\n      security:\n        policyJars: [local_policy.jar]\n").toString());
        assertTrue(Files.exists(agent.resolve("jdk/jre/lib/security/local_policy.jar")), out);
    }

    @Test
    void initRegistersNoMysqlOdbcDriverWhoseArchiveDoesNotExtract() throws Exception {
        // The folder layout mirrors the s3 URL in run: bucket example, then the key prefix
        // config/serverless_agent_config.
        Path mysql = Files.createDirectories(tmp.resolve("storage/example/config/serverless_agent_config/mysql"));
        Files.writeString(mysql.resolve("mysql-odbc.tar.gz"), "not a tarball");
        // Reassigned before run, which reads this field when it sets AWS_STUB_S3_DIR.
        storage = tmp.resolve("storage");
        Path agent = agent();

        String out = run("INIT", agent, Files.writeString(tmp.resolve("mysql.yml"),
                "agent:\n  dataIntegrationServer:\n    autoDeploy:\n      mysql:\n        odbc:\n          drivers:\n"
                + "            - fileCopy: {sourcePath: mysql/mysql-odbc.tar.gz}\n").toString());
        Path odbcinst = agent.resolve("odbcinst.ini");
        // The test passes if odbcinst.ini is absent or if it lacks the MySQL driver section.
        assertFalse(Files.exists(odbcinst) && Files.readString(odbcinst).contains("[MySQL ODBC 8.0 Unicode Driver]"), out);
    }

    @Test
    void initImportsSeveralCertificatesIntoOneCacerts() throws Exception {
        // The running JDK's cacerts supplies real certificates. It needs at least six aliases, or
        // subList throws.
        KeyStore jdk = KeyStore.getInstance(Path.of(System.getProperty("java.home"), "lib/security/cacerts").toFile(), "changeit".toCharArray());
        List<String> jdkAliases = Collections.list(jdk.aliases()).subList(0, 6);
        Path ssl = Files.createDirectories(tmp.resolve("storage/example/config/serverless_agent_config/ssl"));
        StringBuilder yml = new StringBuilder("agent:\n  dataIntegrationServer:\n    autoDeploy:\n      general:\n        ssls:\n");
        for (int i = 0; i < jdkAliases.size(); i++) {
            Files.write(ssl.resolve("ca" + i + ".der"), jdk.getCertificate(jdkAliases.get(i)).getEncoded());
            // Each item copies one DER file and imports it under its own alias, ca0 to ca5.
            yml.append("          - fileCopy: {sourcePath: ssl/ca" + i + ".der}\n            importCerts: {certName: ca" + i + ".der, alias: ca" + i + "}\n");
        }
        storage = tmp.resolve("storage");
        Path agent = agent();

        run("INIT", agent, Files.writeString(tmp.resolve("certs.yml"), yml).toString());
        KeyStore trust = KeyStore.getInstance(agent.resolve("jdk/jre/lib/security/cacerts").toFile(), "changeit".toCharArray());
        // Compared as sets, so order is ignored. Because cacerts started empty, any extra alias
        // would fail the test.
        assertEquals(Set.of("ca0", "ca1", "ca2", "ca3", "ca4", "ca5"), Set.copyOf(Collections.list(trust.aliases())));
    }

    @Test
    void initWritesSeveralDsnsIntoOneOdbcIni() throws Exception {
        // Builds 32 DSNs, dsn0 to dsn31, each with a single Server entry.
        String yml = "agent:\n  dataIntegrationServer:\n    autoDeploy:\n      odbc:\n        dsns:\n" + IntStream.range(0, 32)
                .mapToObj(i -> "          - name: dsn" + i + "\n            entries: [{key: Server, value: db" + i + "}]\n").collect(Collectors.joining());
        Path agent = agent();

        run("INIT", agent, Files.writeString(tmp.resolve("dsns.yml"), yml).toString());
        // Only the section header lines are compared, as sets, so their order and the entry lines
        // are not checked.
        assertEquals(IntStream.range(0, 32).mapToObj(i -> "[dsn" + i + "]").collect(Collectors.toSet()),
                Files.readAllLines(agent.resolve("odbc.ini")).stream().filter(l -> l.startsWith("[")).collect(Collectors.toSet()));
    }

    @Test
    void diffKeepsOnlyWhatTheAppliedSpecLacks() {
        // An ExecutionPlan whose execute and build do nothing, used only to load specs through
        // getSpec.
        ExecutionPlan loader = new ExecutionPlan() {
            public boolean execute() { return false; }
            public ExecutionPlan build() { return this; }
        };
        Optional<ServerlessConfigSpecification> applied = loader.getSpec(EXAMPLE.resolve("serverlessUserAgentConfig.yml").toString());
        Optional<ServerlessConfigSpecification> next = loader.getSpec(EXAMPLE.resolve("serverlessUserAgentConfig-update.yml").toString());

        // diff() must return a value here, since get() throws on an empty Optional.
        ServerlessConfigSpecification diff = new SpecificationDiff(applied, next).diff().get();
        assertTrue(diff.hasDiff());
        ServerlessConfigSpecification.DISAutoDeploy deploy = diff.getAgent().getDataIntegrationServer().getAutoDeploy();
        // Only drivers that the applied spec lacks remain: the 1.0 jar, present in both specs, is
        // dropped.
        assertEquals(List.of("jdbc/exampledb-jdbc-2.0.jar", "jdbc/missing-driver.jar"),
                diff.getAgent().getDataIntegrationServer().getAutoApply().getJdbc().getDrivers().stream().map(d -> d.getFileCopy().getSourcePath()).toList());
        assertTrue(deploy.getOdbc().getDrivers().isEmpty());
        // The first DSN stays in the diff, and its second entry carries the changed server name.
        assertEquals("db2.internal.example", deploy.getOdbc().getDsns().get(0).getEntries().get(1).getValue());
        assertTrue(deploy.getGeneral().getSsls().isEmpty());
        assertFalse(diff.getAgent().getAgentAutoApply().hasDiff());
        assertEquals("3129", diff.getAgent().getAgentAutoDeploy().getGeneral().getProxy().getProxyPort());

        // Loaded again as a separate object, so an empty diff shows that the comparison goes by
        // content, not identity.
        Optional<ServerlessConfigSpecification> same = loader.getSpec(EXAMPLE.resolve("serverlessUserAgentConfig.yml").toString());
        assertFalse(new SpecificationDiff(applied, same).diff().get().hasDiff());
    }

    /** The example agent dir, as the README sets it up, with an empty cacerts. */
    private Path agent() throws Exception {
        Path agent = tmp.resolve("agent");
        // Copied, so that runs never change the example folder itself.
        FileUtils.copyDirectory(EXAMPLE.resolve("agent").toFile(), agent.toFile());
        Files.createDirectories(agent.resolve("jdk/jre/bin"));
        // The wrapper runs the test JDK's keytool with every argument passed through, since the
        // run looks for keytool inside the agent's own jdk.
        Path keytool = Files.writeString(agent.resolve("jdk/jre/bin/keytool"),
                "#!/bin/sh\nexec '" + Path.of(System.getProperty("java.home"), "bin", "keytool") + "' \"$@\"\n");
        keytool.toFile().setExecutable(true);
        Path cacerts = Files.createDirectories(agent.resolve("jdk/jre/lib/security")).resolve("cacerts");
        // load(null, null) initializes a new, empty PKCS12 store, which is then written out as
        // cacerts.
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        try (OutputStream out = Files.newOutputStream(cacerts)) {
            empty.store(out, "changeit".toCharArray());
        }
        // The source path is relative to the working directory, as is stubs/bin in run.
        Files.copy(Path.of("stubs/bin/consoleAgentManager.sh"), agent.resolve("apps/agentcore/consoleAgentManager.sh"));
        return agent;
    }

    /** Runs the start as its README line does and returns what it printed; it must exit 0. */
    private String run(String event, Path agent, String yml) throws Exception {
        // The child uses the same java binary and class path as the test. TieredStopAtLevel=1
        // stops JIT compilation at the first tier to shorten short runs. The yml argument is
        // resolved against EXAMPLE, so a plain name picks the example file and an absolute path
        // passes through unchanged.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:TieredStopAtLevel=1", "-cp", System.getProperty("java.class.path"), ServerlessUserAgentConfigApp.class.getName(),
                event, agent.toString(), EXAMPLE.resolve(yml).toString(), "AWS", "s3://example/config/serverless_agent_config", "default")
                .redirectErrorStream(true);
        // Prepends stubs/bin using a ':' separator, which assumes a Unix-style PATH.
        pb.environment().put("PATH", Path.of("stubs/bin").toAbsolutePath() + ":" + System.getenv("PATH"));
        pb.environment().put("AWS_STUB_S3_DIR", storage.toString());
        // Points the app at the agent's infaagent.ini through the AGENT_CREDENTIAL_STORE variable.
        pb.environment().put("AGENT_CREDENTIAL_STORE", agent.resolve("apps/agentcore/conf/infaagent.ini").toString());
        Process process = pb.start();
        // The output, merged with stderr, is read to the end before waitFor, so the child cannot
        // block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private static Properties properties(Path file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
