/*
 * Value object naming the host and port of a service channel; equals and hashCode both use the two
 * fields, with null allowed in either, so it can serve as a map key or set member.
 */
package com.valmeto.saas.common.application.serviceregistration;

import java.util.Objects;

/**
 * The channel end (host and port) through which a tunnelled service is reached.
 */
public class ServiceChannelInfo {

    private final String channelHostName;
    private final Integer channelPort;

    public ServiceChannelInfo(String channelHostName, Integer channelPort) {
        this.channelHostName = channelHostName;
        this.channelPort = channelPort;
    }

    @Override
    public int hashCode() {
        return Objects.hash(channelHostName, channelPort);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceChannelInfo)) {
            return false;
        }
        ServiceChannelInfo other = (ServiceChannelInfo) obj;
        // Objects.equals counts two null hosts, or two null ports, as equal; because instanceof is
        // used, a subclass instance can also compare equal.
        return Objects.equals(channelHostName, other.channelHostName) && Objects.equals(channelPort, other.channelPort);
    }

    @Override
    public String toString() {
        return String.format("ServiceChannelInfo [channelHostName=%s, channelPort=%s]", channelHostName, channelPort);
    }
}
