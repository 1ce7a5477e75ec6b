/*
 * Registers this agent using a user name and token: a login returns the pod URL and organization
 * id, a registration client is built at the pod base URL plus /runtime, and a request is filled
 * with host, name, platform, group, instance, cloud provider and device fingerprint. The
 * registration response is turned into properties and saved. A 401 becomes
 * AuthenticationException, other HTTP errors IOException with the server's message, and any other
 * failure IOException.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.runtime.common.util.NetworkUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.app.api.internal.v2.AgentRegistration;
import com.valmeto.saas.app.api.internal.v2.AgentTokenRegistrationRequest;
import com.valmeto.saas.app.api.services.AgentTokenLogin;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Configurator;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.Credentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class AgentConfiguratorTokenImpl implements Configurator {
        private static Logger LOG = LoggerFactory.getLogger(AgentConfiguratorTokenImpl.class);
        private MaService maService;
        private AgentProperties agentProperties;

        public AgentConfiguratorTokenImpl(final MaService maService, final AgentProperties agentProperties) {
            this.maService = maService;
            this.agentProperties = agentProperties;
        }

        @Override
        public void configure(final Credentials c) throws AuthenticationException, IOException {
            // The cast is outside the try, so credentials of another type raise ClassCastException
            // unwrapped.
            TokenCredentials ac = (TokenCredentials) c;

            try {
                JsonNode json = maService.agentTokenLogin(new AgentTokenLogin(ac.getUserName(), ac.getToken()));
                // findValue returns the first podUrl field found anywhere in the response tree; a
                // missing field gives null, and the resulting NullPointerException leaves as
                // IOException.
                String podEndpoint = HttpUtil.getBaseURL(json.findValue("podUrl").asText()) + "/runtime";
                final String orgId = json.findValue("orgId").asText();

                AgentRegistration agentRegistration = RestTemplateBuilder.builder().buildFromSpringMVC(AgentRegistration.class, podEndpoint);
                
                // The fallback host name is computed even when InfaAgent.HostName is set, because
                // Java evaluates the argument before the call.
                final String hostName = agentProperties.getProperty("InfaAgent.HostName", NetworkUtil.getHostName("Org - " + orgId + " Unknown host"));
                String name =  agentProperties.getProperty("InfaAgent.Name");
                // An unset or empty InfaAgent.Name makes the agent name equal the host name.
                if (StringUtil.isNullOrEmpty(name)) {
                    name = hostName;
                }
                LOG.info("Registering RTE with group = {}, host = {}, name = {}, platform = {}, alwaysCreateAgent = {}",
                        new Object[] {
                            agentProperties.getAgentGroup(),
                            hostName,
                            name,
                            Platform.getPlatform().name(),
                            agentProperties.alwaysCreateAgent()
                        });
                AgentTokenRegistrationRequest request =
                        new AgentTokenRegistrationRequest(ac.getUserName(), ac.getToken(), hostName,
                                name, Platform.getPlatform().name(), agentProperties.getAgentGroup(), agentProperties.alwaysCreateAgent(), orgId);
                request.setInstanceId(agentProperties.getInstanceId());
                request.setCloudProvider(agentProperties.getCloudProvider());
                DeviceEncryption deviceEncryption = DeviceEncryption.getInstance();
                request.setAgentFingerPrint(deviceEncryption.getDeviceHashId());
                request.setSecured(true);

                // The response is converted to properties and merged and saved through
                // updateAndStore, which is reached only if every step above succeeded.
                agentProperties.updateAndStore(AgentCoreUtils.toProperties(agentRegistration.registerWithTokenWithUnsecurePassword(request), agentProperties));
            } catch (HttpStatusCodeException httpException) {
                String message = HttpUtils.getMessageFromHttpResponse(httpException);
                // Only 401 counts as an authentication failure; 403 or 500 become IOException
                // carrying the server's message.
                if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    throw new AuthenticationException(message);
                } else {
                    throw new IOException(message, httpException);
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
