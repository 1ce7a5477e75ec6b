/*
 * Lazily creates one shared decryptor backed by AgentKmsCrypto and passes cipher text through it.
 * The pod URL comes from AuthenticatedAgentApplicationContext at first creation.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.cloud.services.kms.agent.util.impl.AgentKmsCrypto;
import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Decrypt property values using KMS
 */
public class AgentKmsDecryptorAgentCore {
    private static Logger _LOGGER = LoggerFactory.getLogger(AgentKmsDecryptorAgentCore.class);

    static AgentKmsDecryptorAgentCore theInstance;

    AgentKmsCrypto agentKmsCrypto;

    private AgentKmsDecryptorAgentCore(RestTemplate restTemplate){
        this.agentKmsCrypto = AgentKmsCrypto.getInstance(restTemplate, AuthenticatedAgentApplicationContext.getPodUrl());
    }

    /**
     * Synchronized so concurrent first calls create a single instance; later calls return it and
     * ignore their restTemplate, keeping the first template and pod URL.
     */
    public static synchronized AgentKmsDecryptorAgentCore getTheInstance(RestTemplate restTemplate){
        if(theInstance == null) {
            theInstance = new AgentKmsDecryptorAgentCore(restTemplate);
        }

        return theInstance;
    }

    public String decrypt(String cipherText){
        // Null input returns null without contacting KMS.
        if(cipherText == null) {
            return null;
        }
        String decrypted = agentKmsCrypto.decrypt(cipherText);
        // Only lengths are logged, never the plain or cipher text.
        if(_LOGGER.isDebugEnabled()) {
            _LOGGER.debug("encrypted len [" + cipherText.length() + "] decrypted len [" + decrypted.length() + "]");
        }

        return decrypted;
    }
}
