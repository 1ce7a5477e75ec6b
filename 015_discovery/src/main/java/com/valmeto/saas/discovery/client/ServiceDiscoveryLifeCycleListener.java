/*
 * Reacts to application lifecycle events: it records each app's state with a status observer,
 * registers that state with a remote service-discovery endpoint, writes an audit entry, and then
 * opens or closes a channel tunnel for the app. The two constructors build the same wiring. One
 * authenticates REST calls through a session manager and the other through a JWT token manager.
 * Each constructor creates one builder carrying the auth interceptor and a constant back-off, and
 * derives two REST templates from it with different retry policies. One template backs the
 * ServiceDiscovery client; the other backs the lookup of Netty4-capable channel apps, which feeds
 * the tunnel factory's per-app decision.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.serviceregistration.AppContextImpl;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.ConstantBackOffPolicyFactory;
import com.valmeto.saas.app.api.agent.v1.ChannelServiceApps;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.discovery.ApplicationStatusObserver;
import com.valmeto.saas.discovery.ServiceMsg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtTokenManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.IdentityServiceAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentitySessionManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;
import com.valmeto.saas.rest.client.spring.Utils;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class ServiceDiscoveryLifeCycleListener implements AppLifeCycleListener, Closeable {

    private static final Logger log = LoggerFactory.getLogger(ServiceDiscoveryLifeCycleListener.class);

    /**
     * Owns tunnel creation and teardown for apps; it is built in either constructor and released
     * by close().
     */
    private final ChannelClientService channelService;

    private final AgentProperties agentProperties;

    private ApplicationStatusObserver appStatusObserver;

    private ServiceDiscovery serviceDiscovery;

    /**
     * Shared by both REST templates built in a constructor, so registration calls and the
     * supported-apps lookup back off the same way.
     */
    private final BackOffPolicyFactory backOffPolicy;

    public ApplicationStatusObserver getAppStatusObserver() {
        return appStatusObserver;
    }

    public ServiceDiscoveryLifeCycleListener(SessionManager sessionManager, AgentProperties agentProperties, String agentConfDirectory, String agentLogDirectory, ApplicationStatusObserver appStatusObserver) throws Exception {
        this.agentProperties = agentProperties;
        this.appStatusObserver = appStatusObserver;
        // Falls back to 100 attempts and a period of 5000 when the properties are absent; a
        // non-numeric value makes Integer.parseInt throw, which aborts construction.
        backOffPolicy = new ConstantBackOffPolicyFactory(
                Integer.parseInt(agentProperties.getProperty("InfaAgent.maxRegistrationAttempts", "100")),
                Integer.parseInt(agentProperties.getProperty("InfaAgent.registrationAttemptBackPeriod", "5000"))
        );
        // The builder is reused for both templates, so each inherits the interceptor and back-off
        // set here and differs only in the retry policy added afterwards.
        final RestTemplateBuilder builder =
                RestTemplateBuilder.builder()
                        .withInterceptor(new IdentityServiceAuthenticationInterceptor(sessionManager))
                        .withBackOffPolicyFactory(backOffPolicy);
        // The extra predicate returns true for every (u, m, e) triple it is given, unlike the
        // one-argument policy used for the supported-apps template below.
        RestTemplate restTemplate = builder
                .withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager, (u, m, e) -> true))
                .build();
        serviceDiscovery = Utils.buildFromSpringMVC(restTemplate, ServiceDiscovery.class, "http://service-discovery/runtime");
        RestTemplate supportedAppsRestTemplate = builder
                .withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager))
                .build();
        ChannelServiceApps supportedNettyApps = Utils.buildFromSpringMVC(supportedAppsRestTemplate, ChannelServiceApps.class, "http://service-discovery/runtime");
        // Both suppliers are lambdas, so neither the environment variable nor the remote
        // supported-apps call is read here; they are evaluated only when the tester invokes them.
        Netty4Tester nettyTester = new Netty4Tester(() -> System.getenv("NETTY4_CHANNEL_APPS"), () -> supportedNettyApps.getNetty4SupportedChannelApps());
        // The tunnel factory receives a predicate that delegates each app name to
        // nettyTester.isSupported.
        channelService = new ChannelClientService(agentProperties, new ChannelServiceTunnelFactory(
                agentProperties, agentConfDirectory, new ChannelClientSessionProvider(sessionManager), (s) -> nettyTester.isSupported(s)));
    }

    /**
     * Same wiring as the session-manager constructor, with the JWT interceptor, JWT retry policies
     * and a JWT-based channel credential provider substituted.
     */
    public ServiceDiscoveryLifeCycleListener(JwtTokenManager JwtTokenManager, AgentProperties agentProperties, String agentConfDirectory, String agentLogDirectory, ApplicationStatusObserver appStatusObserver) throws Exception {
        this.agentProperties = agentProperties;
        this.appStatusObserver = appStatusObserver;
        backOffPolicy = new ConstantBackOffPolicyFactory(
                Integer.parseInt(agentProperties.getProperty("InfaAgent.maxRegistrationAttempts", "100")),
                Integer.parseInt(agentProperties.getProperty("InfaAgent.registrationAttemptBackPeriod", "5000"))
        );
        final RestTemplateBuilder builder =
                RestTemplateBuilder.builder()
                        .withInterceptor(new IdentityJwtAuthenticationInterceptor(JwtTokenManager))
                        .withBackOffPolicyFactory(backOffPolicy);
        RestTemplate restTemplate = builder
                .withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(JwtTokenManager, (u, m, e) -> true))
                .build();
        serviceDiscovery = Utils.buildFromSpringMVC(restTemplate, ServiceDiscovery.class, "http://service-discovery/runtime");
        RestTemplate supportedAppsRestTemplate = builder
                .withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(JwtTokenManager))
                .build();
        ChannelServiceApps supportedNettyApps = Utils.buildFromSpringMVC(supportedAppsRestTemplate, ChannelServiceApps.class, "http://service-discovery/runtime");
        Netty4Tester nettyTester = new Netty4Tester(() -> System.getenv("NETTY4_CHANNEL_APPS"), () -> supportedNettyApps.getNetty4SupportedChannelApps());
        channelService = new ChannelClientService(agentProperties, new ChannelServiceTunnelFactory(agentProperties, agentConfDirectory, new ChannelClientJwtProvider(JwtTokenManager), (s) -> nettyTester.isSupported(s)));
    }

    @Override
    public void stateChanged(final AppLifeCycleEvent event) {
        // The state is read once, so the registration, the audit entry, the error messages and the
        // switch all use the same value.
        final AppContext appContext = event.getContext();
        final AppLifeCycleState state = appContext.getState();
        try {
            // The observer is updated before remote registration; if it throws, registration and
            // the audit entry are skipped, but the tunnel step below still runs.
            appStatusObserver.update(appContext);
            // Registers under this agent's id and passes a new AppContextImpl built from the
            // event's context rather than the context itself.
            serviceDiscovery.registerService(
                    agentProperties.getId(),
                    appContext.getName(),
                    appContext.getVersion(),
                    new AppContextImpl(event.getContext())
            );
           String appAuditName ;
           // Any app whose name starts with "agentcore" is audited under the fixed name "agentcore
           // upgrade"; for example, "agentcore-x" is logged as "agentcore upgrade", while
           // "dataapp" keeps its own name.
           if (appContext.getName().startsWith("agentcore")) {
               appAuditName = "agentcore upgrade" ;
            }else{
               appAuditName  =appContext.getName();
            }
            AuditLog.info(ServiceMsg.service_version_state_CHANGE_EVENT.getInfaMessage(appAuditName, appContext.getVersion(), state.name()));
        } catch (Exception e) {
            log.error(String.format("Error invoking serviceDiscovery API when handling stateChanged event " +
                            "for app [%s] version [%s] state [%s]: %s",
                    appContext.getName(), appContext.getVersion(), state.name(), e.getMessage()), e);
        }

        // Kept in its own try block, so a failed registration or audit does not stop tunnels from
        // being opened or closed.
        try {
            switch (state) {
                case RUNNING:
                    // A tunnel is requested only when the sub-state is exactly "0"; any other
                    // sub-state, including null, leaves RUNNING without action because the literal
                    // is the receiver of equals.
                    if ("0".equals(appContext.getSubState())) {
                        channelService.createTunnelIfNeeded(event.getContext());
                    }
                    break;
                // RESTARTING and STOPPED fall through to the ERROR case, so all three close the
                // app's tunnel.
                case RESTARTING:
                case STOPPED:
                case ERROR:
                    channelService.closeTunnelIfNeeded(appContext);
                    break;
                default:
                    //DO NOTHING
            }
        } catch (Exception e) {
            log.error(String.format("Error performing tunnel operations when handling stateChanged event " +
                            "for app [%s] version [%s] state [%s]: %s",
                    appContext.getName(), appContext.getVersion(), state.name(), e.getMessage()), e);
        }
    }

    @Override
    public void close() throws IOException {
        // Delegates to the channel service so its tunnels are released when the listener is
        // closed.
        channelService.close();
    }
}
