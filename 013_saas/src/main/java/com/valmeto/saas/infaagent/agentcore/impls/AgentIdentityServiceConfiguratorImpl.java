/*
 * Registers this agent with the cloud service using a user's login. maService first returns a
 * session id, org id and server URL. A REST client for the pod's runtime endpoint is then built,
 * adding the session header to every request. A registration request is assembled from agent
 * properties, the platform and the device fingerprint, and the returned identity is persisted
 * through AgentCoreUtils.toProperties and AgentProperties.updateAndStore. setPlatform only affects
 * configure calls made after it.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.runtime.common.util.NetworkUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.app.api.internal.v2.AgentRegistration;
import com.valmeto.saas.app.api.internal.v2.AgentRegistrationRequest;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.app.api.services.UserLogin;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Configurator;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.Credentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.HttpStatusCodeException;

public class AgentIdentityServiceConfiguratorImpl implements Configurator {

    private static final Logger LOG = LoggerFactory.getLogger(AgentIdentityServiceConfiguratorImpl.class);

    /**
     * Optional property keys for the cloud instance id and provider; a missing or empty value is
     * sent as an empty string.
     */
    private static final String CLOUD_INSTANCE_ID_ATTR = "InfaAgent.instanceId";
    private static final String CLOUD_PROVIDER_ATTR = "InfaAgent.cloudProvider";

    private MaService maService;
    private AgentProperties agentProperties;

    public AgentIdentityServiceConfiguratorImpl(MaService maService, AgentProperties agentProperties) {
        this.maService = maService;
        this.agentProperties = agentProperties;
    }
    
    //When set, overrides the detected platform sent at registration
    private String platform = null;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return this.platform;
    }

    @Override
    public void configure(Credentials credentials) throws AuthenticationException, IOException {
        // The cast sits outside the try, so any Credentials type other than UserCredentials throws
        // ClassCastException unwrapped.
        final UserCredentials userCredentials = (UserCredentials)credentials;

        try {
            LOG.info("AgentIdentityServiceConfiguratorImpl.Configure: Register Agent with " + CLOUD_INSTANCE_ID_ATTR);
            JsonNode json = maService.userInternalLogin(new UserLogin(userCredentials.getUserName(), userCredentials.getPassword()));
            // Jackson's findValue searches the whole response tree and returns null for an absent
            // key; the resulting NullPointerException is wrapped in IOException by the last catch.
            String sessionId = json.findValue("sessionId").asText();
            String podEndpoint = HttpUtil.getBaseURL(json.findValue("serverUrl").asText());
            // A non-empty pod URL from the credentials replaces the server's base URL and is also
            // saved into agentProperties, so toProperties later writes it under InfaAgent.PodUrl.
            if(!StringUtil.isNullOrEmpty(userCredentials.getPodUrl())){
                podEndpoint = userCredentials.getPodUrl();
                agentProperties.setPodUrl(podEndpoint);
            }

            // Same "/runtime" suffix that AgentPropertiesImpl.getSaasUrl appends to the pod URL.
            podEndpoint = podEndpoint + "/runtime";

            String orgId = json.findValue("orgId").asText();
            // The anonymous interceptor captures sessionId, which is why it is never reassigned,
            // and adds the IDS-SESSION-ID header to every call the registration client makes.
            AgentRegistration agentRegistration = RestTemplateBuilder.builder().withInterceptor(new ClientHttpRequestInterceptor() {
                @Override
                public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                        throws IOException {
                    HttpHeaders headers = request.getHeaders();
                    headers.add("IDS-SESSION-ID", sessionId);
                    return execution.execute(request, body);
                }
            }).buildFromSpringMVC(AgentRegistration.class, podEndpoint);

            // Java evaluates the default argument eagerly, so NetworkUtil.getHostName runs even
            // when InfaAgent.HostName is set; the org-based text is its fallback.
            String hostName = agentProperties.getProperty("InfaAgent.HostName", NetworkUtil.getHostName("Org - " + orgId + " Unknown host"));
            String name = agentProperties.getProperty("InfaAgent.Name");
            // With no configured name, the host name is used unless alwaysCreate is true; then the
            // name stays null or empty in the request.
            if(StringUtil.isNullOrEmpty(name) && !agentProperties.alwaysCreateAgent()){
                name = hostName;
            }

            String instanceId = agentProperties.getProperty(CLOUD_INSTANCE_ID_ATTR);
            if (StringUtil.isNullOrEmpty(instanceId)) {
                instanceId = "";
                LOG.info(String.format("%s isNullOrEmpty. The %s value is not set in infaagent.ini for host: %s", CLOUD_INSTANCE_ID_ATTR, CLOUD_INSTANCE_ID_ATTR, name));
            }
            else {
                LOG.info(String.format("%s: %s value is set in infaagent.ini for host: %s", CLOUD_INSTANCE_ID_ATTR, instanceId, name));
            }

            String platform = "";
            // A value from setPlatform wins; otherwise the detected platform enum name is sent.
            if (this.platform != null) {
                platform = this.platform;
            }
            else {
                platform = Platform.getPlatform().name();
            }

            String agentGroup = agentProperties.getAgentGroup();
            boolean alwaysCreateAgentFlag = agentProperties.alwaysCreateAgent();
            LOG.info("Registering RTE with group = {}, host = {}, name = {}, platform = {}, " + "instanceId = {}, alwaysCreateAgent = {}", agentGroup, hostName, name, platform, instanceId, alwaysCreateAgentFlag);

            // Constructor order is group, host, platform, alwaysCreate flag, name, instance id;
            // swapping the string arguments would still compile.
            AgentRegistrationRequest requestForOnPrem = new AgentRegistrationRequest(
                agentGroup, hostName, platform, alwaysCreateAgentFlag, name, instanceId
            );

            String cloudProvider = agentProperties.getProperty(CLOUD_PROVIDER_ATTR);
            if (StringUtil.isNullOrEmpty(cloudProvider)) {
                cloudProvider = "";
                LOG.info(String.format("%s isNullOrEmpty. The %s value is not set in infaagent.ini for host: %s", CLOUD_PROVIDER_ATTR, CLOUD_PROVIDER_ATTR, name));
            }
            else {
                LOG.info(String.format("%s: %s value is set in infaagent.ini for host: %s", CLOUD_PROVIDER_ATTR, cloudProvider, name));
            }

            requestForOnPrem.setCloudProvider(cloudProvider);
            final DeviceEncryption deviceEncryption = DeviceEncryption.getInstance();
            // The device hash id from DeviceEncryption is sent as the agent fingerprint.
            requestForOnPrem.setAgentFingerPrint(deviceEncryption.getDeviceHashId());

            requestForOnPrem.setSecured(true);

            // The returned agent's password is encrypted by toProperties, and updateAndStore
            // strips any plain InfaAgent.Password before writing the file.
            agentProperties.updateAndStore(
                    AgentCoreUtils.toProperties(agentRegistration.registerWithUnsecurePassword(requestForOnPrem),
                            agentProperties));
            return;
        } catch (HttpStatusCodeException httpException){

            String message = HttpUtils.getMessageFromHttpResponse(httpException);
            if(httpException.getStatusCode() == HttpStatus.UNAUTHORIZED){
                throw new AuthenticationException(message);
            }
            else{
                throw new IOException(message, httpException);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
