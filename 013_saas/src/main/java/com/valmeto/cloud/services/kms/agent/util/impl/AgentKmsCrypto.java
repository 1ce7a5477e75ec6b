package com.valmeto.cloud.services.kms.agent.util.impl;

import com.valmeto.cloud.services.kms.crypto.KmsCryptographer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.springframework.web.client.RestTemplate;

/**
 * Decrypts for the agent values that the KMS service of its pod sealed for the agent's org: the
 * text is the Base64 of a KmsCryptographer record (master key or exportable key). The org is
 * InfaAgent.orgId of the agent's credential store, the infaagent.ini that the system property or
 * environment variable AGENT_CREDENTIAL_STORE names.
 */
public class AgentKmsCrypto {

    private final KmsCryptographer kmsCryptographer;

    private AgentKmsCrypto(RestTemplate restTemplate, String podUrl) {
        this.kmsCryptographer = new KmsCryptographer(restTemplate, podUrl, true);
    }

    /** The restTemplate carries the agent's authentication to the pod's KMS service. */
    public static AgentKmsCrypto getInstance(RestTemplate restTemplate, String podUrl) {
        return new AgentKmsCrypto(restTemplate, podUrl);
    }

    public String decrypt(String cipherText) {
        byte[] plain = kmsCryptographer.decryptInSitu(Base64.getDecoder().decode(cipherText.trim()), getOrgId());
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static String getOrgId() {
        String store = System.getProperty("AGENT_CREDENTIAL_STORE", System.getenv("AGENT_CREDENTIAL_STORE"));
        if (store == null || store.isEmpty()) {
            throw new IllegalStateException("AGENT_CREDENTIAL_STORE is not set");
        }
        Properties ini = new Properties();
        try (InputStream in = new FileInputStream(store)) {
            ini.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the agent's org id from " + store, e);
        }
        String orgId = ini.getProperty("InfaAgent.orgId", "");
        if (orgId.isEmpty()) {
            throw new IllegalStateException("The agent is not registered: no InfaAgent.orgId in " + store);
        }
        return orgId;
    }
}
