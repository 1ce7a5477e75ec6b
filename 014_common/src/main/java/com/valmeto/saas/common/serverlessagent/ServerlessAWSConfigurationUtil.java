package com.valmeto.saas.common.serverlessagent;

import com.valmeto.saas.common.serverlessagent.ServerlessAgentConfigurationManager.SERVERLESSAGENT_CONFIGURATION_SUBTYPE;

/**
 * Where a serverless agent on AWS keeps each subtype of configuration value: plain values in the
 * parameter store, sensitive ones in the secrets manager.
 */
public class ServerlessAWSConfigurationUtil {

    public enum AWS_CONFIGURATION_STORE {
        PARAMETER_STORE, SECRETS_MANAGER,
    }

    public enum AWS_CONFIGURATION_SUBTYPE {
        STRING(SERVERLESSAGENT_CONFIGURATION_SUBTYPE.STRING, AWS_CONFIGURATION_STORE.PARAMETER_STORE),
        SENSITIVE(SERVERLESSAGENT_CONFIGURATION_SUBTYPE.SENSITIVE, AWS_CONFIGURATION_STORE.SECRETS_MANAGER);

        private final SERVERLESSAGENT_CONFIGURATION_SUBTYPE subtype;
        private final AWS_CONFIGURATION_STORE type;

        AWS_CONFIGURATION_SUBTYPE(SERVERLESSAGENT_CONFIGURATION_SUBTYPE subtype, AWS_CONFIGURATION_STORE type) {
            this.subtype = subtype;
            this.type = type;
        }

        public SERVERLESSAGENT_CONFIGURATION_SUBTYPE getSubtype() {
            return subtype;
        }

        public AWS_CONFIGURATION_STORE getType() {
            return type;
        }
    }
}
