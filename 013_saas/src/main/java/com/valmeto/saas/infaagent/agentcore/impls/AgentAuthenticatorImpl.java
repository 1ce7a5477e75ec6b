/*
 * Authenticates the agent by opening a session with the stored pod URL and credentials, saving the
 * pod endpoint that session reports, then sending the agent version and device fingerprint through
 * a secured version update. HTTP 4xx responses become AuthenticationException with the message
 * only; other HTTP errors and every other exception become IOException with the original as cause.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.app.api.agent.v1.AgentService;
import com.valmeto.saas.app.api.agent.v1.AgentVersionRequest;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Authenticator;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.AgentServiceUtils;

import java.io.IOException;

import org.springframework.web.client.HttpStatusCodeException;

public class AgentAuthenticatorImpl implements Authenticator {
    private final MaService maService;
    private final AgentProperties agentProperties;
    /**
     * Forwarded unchanged to updateVersionSecured on every authentication.
     */
    private final boolean addLicensedApps;


    public AgentAuthenticatorImpl(final MaService maService, final AgentProperties agentProperties, final boolean addLicensedApps) {
        this.maService = maService;
        this.agentProperties = agentProperties;
        this.addLicensedApps = addLicensedApps;
    }

    @Override
    public void authenticate() throws IOException, AuthenticationException {
        try {
            DeviceEncryption deviceEncryption = null;
            String agentFingerPrint = null;

            AgentServiceUtils.AgentSessionInfo agentSessionInfo = AgentServiceUtils.getAgentSessionInfo(maService, agentProperties.getPodUrl(), agentProperties.getAuthId(), agentProperties.getDecryptedPassword());
            // The pod endpoint from the session replaces the stored pod URL before the version
            // call, so it stays changed even if that call fails.
            agentProperties.setPodUrl(agentSessionInfo.getPodEndPoint());
            AgentService agentService = AgentServiceUtils.createAgentService(agentSessionInfo);

            deviceEncryption = DeviceEncryption.getInstance();
            agentFingerPrint = deviceEncryption.getDeviceHashId();

            AgentVersionRequest agentVersionRequest = new AgentVersionRequest();
            agentVersionRequest.setVersion(agentProperties.getVersion());
            agentVersionRequest.setAgentFingerprint(agentFingerPrint);

            agentService.updateVersionSecured(agentVersionRequest, addLicensedApps);
        } catch (HttpStatusCodeException httpException) {
            int httpStatus = httpException.getStatusCode().value();
            // any 4xx client error is treated as an authentication failure
            if (httpStatus >= 400 &&
                    httpStatus <= 499) {
                throw new AuthenticationException(httpException.getMessage());
            }
            // A status outside 400 to 499, such as 503, becomes IOException keeping the HTTP
            // exception as cause.
            throw new IOException(httpException.getMessage(), httpException);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
