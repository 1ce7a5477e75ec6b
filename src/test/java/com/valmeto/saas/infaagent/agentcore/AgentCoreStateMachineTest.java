/*
 * Drives one AgentCoreStateMachine per test through configure() and nextState(), checking each
 * returned state, the calls the fake lifecycle manager records in lcmCalls, and the events the
 * local cloud logs. start() copies the example conf files into a fresh temp folder and points the
 * agent's ini at the cloud's port. It also resets the DeviceEncryption singleton, so each test
 * encrypts under its own conf folder's key. The state machine is built from the same components
 * MainApp wires, all sharing one agentProperties and one MaService client. The last test drives an
 * ApplicationStatusObserver directly, without the state machine.
 */
package com.valmeto.saas.infaagent.agentcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.runtime.common.application.Listener;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.runtime.common.util.AgentIdUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.discovery.ApplicationStatusObserver;
import com.valmeto.saas.infaagent.agentcore.admin.Administrator;
import com.valmeto.saas.infaagent.agentcore.impls.AgentAuthenticatorImpl;
import com.valmeto.saas.infaagent.agentcore.impls.AgentCoreStateEventFactoryImpl;
import com.valmeto.saas.infaagent.agentcore.impls.AgentCoreUtils;
import com.valmeto.saas.infaagent.agentcore.impls.AgentIdentityServiceConfiguratorImpl;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.agentcore.impls.ApplicationICSWatchService;
import com.valmeto.saas.infaagent.agentcore.impls.IcsNetworkTester;
import com.valmeto.saas.infaagent.agentcore.impls.UserCredentials;
import com.valmeto.saas.infaagent.commons.impls.JWTTokenManagerImpl;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import cloudstub.CloudStandIn;

/**
 * The agent core's state machine with the parts MainApp gives it (registration, authentication and
 * app spec polling against the cloud stand-in), the lifecycle manager aside: what it does when the
 * cloud refuses the agent's credentials, when the cloud orders the agent to stop and when the lifecycle
 * manager fails to start; and which of the polled apps the status observer lets start.
 */
class AgentCoreStateMachineTest {

    /**
     * Each test gets its own folder, so the conf files, the network id and the exit marker never
     * carry over between tests.
     */
    @TempDir
    Path dir;
    CloudStandIn cloud;
    Path core;
    AgentPropertiesImpl agentProperties;
    /**
     * The exact order of calls the state machine made on the lifecycle manager; the tests compare
     * the whole list, so an extra or reordered call fails them.
     */
    final List<String> lcmCalls = new ArrayList<>();
    /** What the lifecycle manager's start() throws, if anything. */
    RuntimeException startFailure;
    AgentCoreStateMachine fsm;

    /** Stands in for the lifecycle manager: records what the state machine asks of it. */
    final class RecordingLifeCycleManager implements AgentCoreLifeCycleManager {
        /**
         * The future also handed to the status observer in stateMachine(), so completing it here
         * is what the observer waits on as its startup app list.
         */
        final SettableFuture<List<Application>> cachedApps;

        RecordingLifeCycleManager(SettableFuture<List<Application>> cachedApps) {
            this.cachedApps = cachedApps;
        }

        @Override
        public void start() {
            lcmCalls.add("start");
            // Completed before the failure is thrown, so the future is set even when start()
            // fails.
            cachedApps.set(new ArrayList<>());
            if (startFailure != null) {
                throw startFailure;
            }
        }

        @Override
        public void updateRunningApps(List<Application> apps) {
            // Recorded as "run " plus List.toString of the names, e.g. "run [greeter]" for the
            // single greeter app.
            List<String> names = new ArrayList<>();
            apps.forEach(a -> names.add(a.getName()));
            lcmCalls.add("run " + names);
        }

        @Override
        public Future<Object> cleanShutdown() {
            lcmCalls.add("cleanShutdown");
            // Never completed; no test in this class expects a clean shutdown.
            return SettableFuture.create();
        }

        @Override
        public void stopAllAndShutdown() {
            lcmCalls.add("stopAll");
        }

        @Override
        public ActiveAppsAndDependencies getActiveAppsAndDependencies() {
            return null;
        }
    }

    @BeforeEach
    void start() throws Exception {
        // base() reads the actual port back through cloud.port(), so the ini and the REST clients
        // all follow it.
        cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        core = dir.resolve("apps/agentcore");
        Files.createDirectories(core.resolve("conf"));
        // Copies the agent's token, network id file and agentcore.cfg from the README's example
        // install.
        for (String file : new String[] {"agent_token.dat", "agent_nwid.dat", "agentcore.cfg"}) {
            Files.copy(Paths.get("example/agent/apps/agentcore/conf", file), core.resolve("conf").resolve(file));
        }
        Path ini = core.resolve("conf/infaagent.ini");
        // The ini holds only the master URL, so the agent starts with no id: getId() returns ""
        // until configure() succeeds.
        Files.writeString(ini, "InfaAgent.MasterUrl=" + base() + "\n");
        // Must be set before newDeviceEncryption() and load(), since the device key comes from the
        // conf folder of this path.
        System.setProperty("AGENT_CREDENTIAL_STORE", ini.toString());
        AgentIdUtil.generateAgentNetworkID(core.resolve("conf").toString());
        // Drops any device key an earlier test loaded from another temp folder.
        newDeviceEncryption();
        agentProperties = new AgentPropertiesImpl(new Properties(), ini.toString(), "1.0");
        agentProperties.load();
        // Every test begins in NOT_CONFIGURED.
        fsm = stateMachine(AgentCoreState.NOT_CONFIGURED);
    }

    @AfterEach
    void stop() throws Exception {
        cloud.stop();
        // Cleared and reset after each test, so no later test sees this test's credential store or
        // key.
        System.clearProperty("AGENT_CREDENTIAL_STORE");
        newDeviceEncryption();
    }

    private String base() {
        return "http://127.0.0.1:" + cloud.port();
    }

    /** The device key is read once per process from the conf folder of AGENT_CREDENTIAL_STORE. */
    private static void newDeviceEncryption() throws Exception {
        // Sets the private static field deviceEncryption to null through reflection, dropping the
        // instance held so far.
        Field instance = DeviceEncryption.class.getDeclaredField("deviceEncryption");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Built as MainApp builds it, polling every 100 ms. */
    private AgentCoreStateMachine stateMachine(AgentCoreState initialState) throws Exception {
        // One REST client for the cloud at base(), shared by the token manager, the configurator
        // and the authenticator.
        MaService maService = RestTemplateBuilder.builder().buildFromSpringMVC(MaService.class, base(), false);
        AgentCoreCfg cfg = new AgentCoreCfg(core.resolve("conf/agentcore.cfg").toString());
        // Shared by the observer and RecordingLifeCycleManager; it stays unset until the lifecycle
        // manager's start() runs.
        SettableFuture<List<Application>> cachedApps = SettableFuture.create();
        ApplicationStatusObserver observer = new ApplicationStatusObserver();
        observer.setAppListFromFileCacheAtStartupFuture(cachedApps);
        // Downloads go under the test's temp folder.
        Administrator.init(cfg, dir.resolve("downloads").toString(), null);
        return new AgentCoreStateMachine.AgentCoreStateMachineBuilder()
                .setInitialState(initialState)
                .setEventFactory(new AgentCoreStateEventFactoryImpl())
                .setPollingClient(new ApplicationICSWatchService(new JWTTokenManagerImpl(maService, agentProperties),
                        agentProperties, cfg, observer, 100, Optional.empty(), Optional.empty()))
                .setAgentCoreUtils(new AgentCoreUtils(core.toString()))
                .setLifeCycleManager(new RecordingLifeCycleManager(cachedApps))
                .setConfigurator(new AgentIdentityServiceConfiguratorImpl(maService, agentProperties))
                .setAuthentication(new AgentAuthenticatorImpl(maService, agentProperties, true))
                .setNetworkTester(new IcsNetworkTester(base() + "/ma/home"))
                .setVersion("1.0")
                .build();
    }

    @Test
    void refusedCredentialsLeaveTheAgentUnconfigured() throws Exception {
        // A wrong password throws and leaves both the state and the empty agent id untouched.
        assertThrows(AuthenticationException.class, () -> fsm.configure(new UserCredentials("agentuser", "wrong", "")));
        assertEquals(AgentCoreState.NOT_CONFIGURED, fsm.getCurrentState());
        assertEquals("", agentProperties.getId());

        // The right password registers the agent and stores its id.
        fsm.configure(new UserCredentials("agentuser", "Ag3nt-Secret", ""));
        assertFalse(agentProperties.getId().isEmpty());
        // the cloud no longer takes the password the agent keeps: the authentication fails
        Properties changed = new Properties();
        // A password encrypted under the agent's current device key, so only the cloud's check
        // fails and decryption does not.
        changed.setProperty("InfaAgent.PasswordDevice", DeviceEncryption.getInstance().encrypt("not the agent's password"));
        agentProperties.updateAndStore(changed);
        // From CONFIGURED the next step authenticates; the refused login returns to NOT_CONFIGURED
        // before the lifecycle manager is ever started.
        assertEquals(AgentCoreState.CONFIGURED, fsm.nextState());
        assertEquals(AgentCoreState.NOT_CONFIGURED, fsm.nextState());
        assertEquals(List.of(), lcmCalls, "the lifecycle manager is not started");
        // The cloud logs the refusal under the agent's authId, not its id.
        assertTrue(cloud.events().stream().anyMatch(e -> e.contains("login refused for " + agentProperties.getAuthId())));
    }

    @Test
    void theCloudsStopOrderStopsTheAppsAndLeavesTheExitMarker() throws Exception {
        fsm.configure(new UserCredentials("agentuser", "Ag3nt-Secret", ""));
        // CONFIGURED, then POLLING after login and start(), then UPDATE_STATUS once the poll has
        // handed the cloud's greeter spec to the lifecycle manager.
        assertEquals(AgentCoreState.CONFIGURED, fsm.nextState());
        assertEquals(AgentCoreState.POLLING, fsm.nextState());
        assertEquals(AgentCoreState.UPDATE_STATUS, fsm.nextState());
        assertEquals(List.of("start", "run [greeter]"), lcmCalls);

        // Posting to the cloud's /cloudstub/agents/{id}/stop queues a stop order for this agent,
        // which it sees on its next poll.
        HttpResponse<String> order = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(base() + "/cloudstub/agents/" + agentProperties.getId() + "/stop"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, order.statusCode());
        // The poll returns POLLING, and the step after it acts on the order: stopAllAndShutdown is
        // called, not cleanShutdown.
        assertEquals(AgentCoreState.POLLING, fsm.nextState());
        assertEquals(AgentCoreState.STOP, fsm.nextState());
        assertEquals(List.of("start", "run [greeter]", "stopAll"), lcmCalls);
        // The exit marker in the core folder is what keeps the agent from being restarted.
        assertTrue(Files.exists(core.resolve(AgentCoreUtils.MARKER_AGENT_CORE_EXIT)), "no restart after a stop ordered by the cloud");
    }

    @Test
    void aLifecycleManagerThatFailsToStartStopsTheAgent() throws Exception {
        startFailure = new IllegalStateException("no room for the apps");
        fsm.configure(new UserCredentials("agentuser", "Ag3nt-Secret", ""));
        assertEquals(AgentCoreState.CONFIGURED, fsm.nextState());
        // A failed start goes straight from CONFIGURED to STOP; "stopAll" follows "start" with no
        // "run" in between.
        assertEquals(AgentCoreState.STOP, fsm.nextState());
        assertEquals(List.of("start", "stopAll"), lcmCalls);
        assertTrue(Files.exists(core.resolve(AgentCoreUtils.MARKER_AGENT_CORE_EXIT)), "no restart after the failed start");
    }

    @Test
    void aStoppedVersionDoesNotHoldBackAVersionItEndsWith() throws Exception {
        SettableFuture<List<Application>> cachedApps = SettableFuture.create();
        // Already completed with an empty list, so the observer starts with no cached apps.
        cachedApps.set(List.of());
        ApplicationStatusObserver observer = new ApplicationStatusObserver();
        observer.setAppListFromFileCacheAtStartupFuture(cachedApps);
        // Reports greeter at version 12.0 as STOPPED.
        observer.update(new AppContext() {
            public String getName() { return "greeter"; }
            public String getVersion() { return "12.0"; }
            public String getMinorVersion() { return null; }
            public List<Listener> getListeners() { return List.of(); }
            public AppLifeCycleState getState() { return AppLifeCycleState.STOPPED; }
            public String getSubState() { return null; }
            public Properties getProperties() { return new Properties(); }
        });
        // The cloud's greeter spec raised to version 2.0 and marked for replacement.
        Application greeter2 = ApplicationFactory.readFrom(Files.readString(Paths.get("src/test/resources/cloudstub/appspecs/greeter.yaml"))
                .replace("version: '1.0'", "version: '2.0'") + "replace: REPLACE\n");
        // "12.0" ends with "2.0"; the stopped 12.0 must not count as greeter 2.0, so
        // reconcileReplaceApps returns greeter2 unchanged.
        assertEquals(List.of(greeter2), observer.reconcileReplaceApps(List.of(greeter2)));
    }
}
