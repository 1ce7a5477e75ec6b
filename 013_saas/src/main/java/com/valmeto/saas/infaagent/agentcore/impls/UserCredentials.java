/*
 * Holds a user name, password and pod URL fixed at construction and returns them unchanged through
 * the Credentials getters.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.appscommon.Credentials;

public class UserCredentials implements Credentials {

    private final String userName;
    private final String password;
    private final String podUrl;
    
    /**
     * Credentials created this way report an empty string, not null, as the pod URL.
     */
    public UserCredentials(String userName, String password) {
        this(userName, password, "");
    }
    
    public UserCredentials(String userName, String password, String podUrl) {
        this.userName = userName;
        this.password = password;
        this.podUrl = podUrl;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPodUrl() {
        return podUrl;
    }

}
