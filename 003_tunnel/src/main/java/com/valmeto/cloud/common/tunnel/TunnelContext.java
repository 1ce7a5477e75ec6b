/*
 * Holds, in final fields, the listener, application name and version, and agent credentials that
 * identify a tunnel's owner. It can only be made through builder(), whose setters chain and whose
 * build() passes the builder to a private constructor that rejects incomplete input. Equality,
 * hashing and the log file name all use the same four strings: user name, listener name,
 * application name and version. The password and the listener instance therefore play no part in
 * identity.
 */
package com.valmeto.cloud.common.tunnel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TunnelContext {

    private static Logger LOG = LoggerFactory.getLogger(TunnelContext.class);
    private final TunnelListener listener;
    private final String appName;
    private final String appVersion;
    private final Credentials agentCredentials;

    public static class ApplicationTunnelContextBuilder {
        private TunnelListener listener;
        private String appName;
        private String appVersion;
        private Credentials agentCredentials;

        private ApplicationTunnelContextBuilder() {

        }

        public ApplicationTunnelContextBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public ApplicationTunnelContextBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public ApplicationTunnelContextBuilder setListener(TunnelListener listener) {
            this.listener = listener;
            return this;
        }

        public ApplicationTunnelContextBuilder setCredentials(Credentials agentCredentials) {
            this.agentCredentials = agentCredentials;
            return this;
        }

        public TunnelContext build() {
            return new TunnelContext(this);
        }
    }

    public static ApplicationTunnelContextBuilder builder() {
        return new ApplicationTunnelContextBuilder();
    }

    /**
     * The password is not checked, so credentials with a null password pass. Any other missing
     * field throws IllegalArgumentException and no context is created. Builder values are copied
     * by reference, so later builder calls do not affect a context that was already built.
     */
    private TunnelContext(ApplicationTunnelContextBuilder b) {
        if (b.listener == null || b.appName == null || b.appVersion == null || b.agentCredentials == null ||
                b.agentCredentials.getUser() == null) {
            throw new IllegalArgumentException("Missed required field");
        } else {
            listener = b.listener;
            appName = b.appName;
            appVersion = b.appVersion;
            agentCredentials = b.agentCredentials;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Credentials getCredentials() {
        return agentCredentials;
    }

    public TunnelListener getListener() {
        return listener;
    }

    /**
     * Starts from 1 and folds in the four identity strings with the usual 31 multiplier. It uses
     * the same fields that equals compares, so equal contexts hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + agentCredentials.getUser().hashCode();
        result = prime * result + appName.hashCode();
        result = prime * result + appVersion.hashCode();
        result = prime * result + listener.getName().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof TunnelContext)) return false;

        TunnelContext other = (TunnelContext) o;
        return (this.agentCredentials.getUser().equals(other.agentCredentials.getUser()) &&
                this.appName.equals(other.appName) && this.appVersion.equals(other.appVersion) &&
                this.listener.getName().equals(other.listener.getName()));
    }

    /**
     * Joins user, listener name, application name and version with underscores and escapes no
     * characters. For example, user "u1", listener "L", app "A" and version "2" give "u1_L_A_2".
     */
    public String generateLogFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(agentCredentials.getUser());
        sb.append("_").append(listener.getName());
        sb.append("_").append(appName);
        sb.append("_").append(appVersion);
        return sb.toString();
    }

    @Override
    public String toString() {
        // Credentials are printed through their own toString, so what appears depends on that
        // implementation.
        return "TunnelContext [listener=" + listener + ", appName=" + appName + ", appVersion=" + appVersion + ", agentCredentials="
                + agentCredentials + "]";
    }
}
