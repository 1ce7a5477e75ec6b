/*
 * Opens a tunnel for a running echo app through ChannelClientService, pushes bytes through it and
 * closes it, once for each engine choice. Setup starts CloudStandIn and writes the agent files and
 * the infaagent.ini that AgentPropertiesImpl loads. Each case watches CloudStandIn's event list
 * from the count seen before it, and parses the open event to get the client port. Random bytes
 * must come back unchanged, closing the client must close the app's socket, and
 * closeTunnelIfNeeded must yield a closed-by-the-agent event. The channel logger's level is set
 * per case and restored afterwards.
 */
package com.valmeto.saas.discovery.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.runtime.common.application.AssignablePort;
import com.valmeto.runtime.common.application.Listener;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.tunnel.TunnelJwtProvider;

import cloudstub.CloudStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * An app's tunnel listener reached through the cloud stand-in, with the tunnel opened and closed by
 * ChannelClientService and made by ChannelServiceTunnelFactory, for each engine.
 */
class ChannelTunnelTest {

    @TempDir
    static Path conf;
    static CloudStandIn cloud;
    static AgentProperties agent;
    /**
     * Supplies a fixed Authorization bearer header as the tunnel factory's JWT source.
     */
    static final TunnelJwtProvider JWT = () -> List.of(Pair.of("Authorization", "Bearer agent-token"));

    @BeforeAll
    static void agentAndCloud() throws Exception {
        // Asks for port 0; the port actually used is read back through cloud.port() below.
        cloud = CloudStandIn.start(0, conf);
        Files.writeString(conf.resolve("agent_token.dat"), "InfaAgent.UUID=4a5b6c7d8e9f0a1b2c3d4e5f60718293\n");
        Files.writeString(conf.resolve("agent_nwid.dat"), "");
        Path ini = conf.resolve("infaagent.ini");
        // Points the credential store at the ini written below; stop() clears it again, so other
        // test classes don't inherit it.
        System.setProperty("AGENT_CREDENTIAL_STORE", ini.toString());
        Properties props = new Properties();
        props.setProperty("InfaAgent.Id", "agent-1");
        props.setProperty("InfaAgent.orgId", "org-1");
        props.setProperty("InfaAgent.authId", "agent-1-auth");
        // The password is stored in its DeviceEncryption-encrypted form, the same form the ini
        // holds for the agent.
        props.setProperty("InfaAgent.PasswordDevice", DeviceEncryption.getInstance().encrypt("agent-secret"));
        // The pod URL aims the agent at CloudStandIn's local port.
        props.setProperty("InfaAgent.PodUrl", "http://127.0.0.1:" + cloud.port() + "/saas");
        // the receive poll, so that closing a tunnel doesn't wait the default 30 s
        props.setProperty("Tunnel.QueueWaitTime", "1000");
        try (Writer out = Files.newBufferedWriter(ini)) {
            props.store(out, null);
        }
        // Loads the ini only after the writer has closed it, so every property is on disk.
        agent = new AgentPropertiesImpl(new Properties(), ini.toString(), "1.0");
        agent.load();
    }

    @AfterAll
    static void stop() {
        cloud.stop();
        System.clearProperty("AGENT_CREDENTIAL_STORE");
    }

    /** The Netty 3 engine runs at TRACE, where its receiver buffers each block before parsing it. */
    @ParameterizedTest(name = "NETTY4_CHANNEL_APPS={0}: endpoint {1}, level {2}")
    @CsvSource({"other-app, 2.0, TRACE", "echo-app, 3.0, INFO"})
    void aClientReachesTheAppThroughTheStandIn(String netty4Apps, String endpoint, String level) throws Exception {
        String channelLogger = ChannelClientService.class.getName();
        // Keeps the current level so the finally block can restore it for the next case and other
        // tests.
        Level before = LogManager.getLogger(channelLogger).getLevel();
        Configurator.setLevel(channelLogger, Level.valueOf(level));
        // Events before this index belong to earlier cases, and awaitEvent skips them.
        int seen = cloud.events().size();
        try (EchoApp app = new EchoApp()) {
            // The first supplier names the apps given the Netty 4 engine: listing echo-app gives
            // endpoint 3.0, and listing only other-app leaves echo-app on endpoint 2.0, as the CSV
            // rows expect.
            Netty4Tester tester = new Netty4Tester(() -> netty4Apps, () -> "");
            ChannelClientService channels = new ChannelClientService(agent,
                    new ChannelServiceTunnelFactory(agent, conf.toString(), JWT, tester::isSupported));
            AppContext context = app.context();
            channels.createTunnelIfNeeded(context);
            // Group 1 captures the local port that clients connect to in order to reach the app
            // through the tunnel.
            Matcher open = awaitEvent(seen, "tunnel echo-app_1.0/ECHO_PORT open \\(endpoint " + Pattern.quote(endpoint)
                    + ", agent user agent-1-auth\\): connect to 127\\.0\\.0\\.1:(\\d+) to reach 127\\.0\\.0\\.1:" + app.port());

            // A 200000-byte payload from a fixed seed, so any mismatch reproduces on rerun.
            byte[] sent = new byte[200_000];
            new Random(7).nextBytes(sent);
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(open.group(1)))) {
                // A 20 s read timeout turns a lost echo into a failure rather than a hang.
                client.setSoTimeout(20_000);
                client.getOutputStream().write(sent);
                // readNBytes blocks until every byte is back or the stream ends, so a short or
                // altered echo fails the comparison.
                assertArrayEquals(sent, client.getInputStream().readNBytes(sent.length));
            }
            // The echo thread counts down only after transferTo reaches end of stream, which shows
            // the tunnel forwarded the client's close.
            assertTrue(app.closed.await(20, TimeUnit.SECONDS), "closing the client closes the app-side socket");

            channels.closeTunnelIfNeeded(context);
            // The closed event names the endpoint but no client port.
            awaitEvent(seen, "tunnel echo-app_1.0/ECHO_PORT \\(endpoint " + Pattern.quote(endpoint) + "\\) closed by the agent");
        } finally {
            Configurator.setLevel(channelLogger, before);
        }
    }

    /**
     * Polls CloudStandIn's events every 50 ms for up to 20 s, looking only at entries from index
     * after onward. It returns the first full match, so callers can read its groups. Wrapping the
     * regex in .* lets it match anywhere in an event line. fail ends the test on timeout, so the
     * trailing return null is never reached.
     */
    private static Matcher awaitEvent(int after, String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(".*" + regex + ".*");
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            List<String> events = cloud.events();
            // The event list is fetched again on each poll, because it grows while the tunnel
            // works.
            for (String event : events.subList(after, events.size())) {
                Matcher m = pattern.matcher(event);
                if (m.matches()) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        fail("no event " + regex + " in " + cloud.events());
        return null;
    }

    /** The app: an echo server on the port its spec's tunnel listener was given. */
    private static final class EchoApp implements AutoCloseable {
        /**
         * Bound to loopback only, with port 0 so the system picks a free port.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Released when the single accepted connection reaches end of stream.
         */
        final CountDownLatch closed = new CountDownLatch(1);

        EchoApp() throws Exception {
            // Accepts one connection only and copies its input straight back until the peer
            // closes.
            Thread t = new Thread(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                    in.transferTo(out);
                    closed.countDown();
                } catch (Exception e) {
                    // the test fails on the missing echo or close
                }
            }, "echo-app");
            // A daemon thread, so an echo thread stuck in accept does not keep the JVM alive after
            // a failure.
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return server.getLocalPort();
        }

        @SuppressWarnings("unchecked")
        AppContext context() throws Exception {
            // A minimal app spec with a single port named ECHO_PORT, the name the tunnel events
            // report.
            Application spec = ApplicationFactory.readFrom(String.join("\n", "name: echo-app", "version: '1.0'",
                    "platform: linux64", "deploy: {script: ./deploy.sh}", "start: {script: ./start.sh}",
                    "status: {script: ./status.sh}", "stop: {script: ./stop.sh}",
                    "ports:", "- {name: ECHO_PORT, hostName: 127.0.0.1}", ""));
            List<AssignablePort> ports = (List<AssignablePort>) spec.getProperty(Application.PORTS_PROPERTY);
            // The tunnel must lead to where the echo server listens, so the assigned port is set
            // to it.
            ports.get(0).setAssignedPort(port());
            // The same port object is handed over as the app's only listener.
            List<Listener> listeners = List.of((Listener) ports.get(0));
            // A context reporting RUNNING, with minor version and substate left null and empty
            // properties.
            return new AppContext() {
                public String getName() { return spec.getName(); }
                public String getVersion() { return spec.getVersion(); }
                public String getMinorVersion() { return null; }
                public List<Listener> getListeners() { return listeners; }
                public AppLifeCycleState getState() { return AppLifeCycleState.RUNNING; }
                public String getSubState() { return null; }
                public Properties getProperties() { return new Properties(); }
            };
        }

        @Override
        public void close() throws Exception {
            // Closes the server socket only; the accepted connection is closed by the echo
            // thread's try-with-resources.
            server.close();
        }
    }
}
