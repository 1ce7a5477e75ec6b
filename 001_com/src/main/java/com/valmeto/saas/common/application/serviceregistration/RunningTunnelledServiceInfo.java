/*
 * Holds a value object describing one running tunnelled service: its identifier, version, substate
 * and attached ServiceChannelInfo. All four fields take part in equality, hashing and the string
 * form, so two instances with the same field values are equal and can be used as keys in
 * hash-based collections. Mutating any field after insertion into such a collection changes its
 * hash.
 */
package com.valmeto.saas.common.application.serviceregistration;

public class RunningTunnelledServiceInfo {

    /**
     * Fields have package access, so other classes in this package can read and assign them
     * without the accessors.
     */
    String service_id;
    String version;
    String substate;
    ServiceChannelInfo serviceChannelInfo;

    /**
     * No-argument constructor leaves every field null; the setters fill them afterwards.
     */
    public RunningTunnelledServiceInfo() {
        super();
    }

    public RunningTunnelledServiceInfo(String service_id, String version,
            String substate, ServiceChannelInfo serviceChannelInfo) {
        super();
        this.service_id = service_id;
        this.version = version;
        this.substate = substate;
        this.serviceChannelInfo = serviceChannelInfo;
    }

    public String getServiceId() {
        return service_id;
    }

    /**
     * Assigns service_id exactly as setServiceId does, despite its get prefix and void return.
     */
    public void getServiceId(String service_id) {
        this.service_id = service_id;
    }

    public void setServiceId(String service_id) {
        this.service_id = service_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubstate() {
        return substate;
    }

    public void setSubstate(String substate) {
        this.substate = substate;
    }

    public ServiceChannelInfo getServiceChannelInfo() {
        return serviceChannelInfo;
    }

    public void setServiceChannelInfo(ServiceChannelInfo serviceChannelInfo) {
        this.serviceChannelInfo = serviceChannelInfo;
    }

    /**
     * Folds the four fields into the hash in a fixed order, counting a null field as 0 and
     * multiplying by 31 at each step; with all fields null the result is 31, 961, 29791 and then
     * 923521.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((serviceChannelInfo == null) ? 0 : serviceChannelInfo
                        .hashCode());
        result = prime * result
                + ((service_id == null) ? 0 : service_id.hashCode());
        result = prime * result
                + ((substate == null) ? 0 : substate.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        RunningTunnelledServiceInfo other = (RunningTunnelledServiceInfo) obj;
        // Null-safe pattern repeated per field: two nulls match, one null does not, otherwise the
        // field's own equals decides.
        if (serviceChannelInfo == null) {
            if (other.serviceChannelInfo != null)
                return false;
        } else if (!serviceChannelInfo.equals(other.serviceChannelInfo))
            return false;
        if (service_id == null) {
            if (other.service_id != null)
                return false;
        } else if (!service_id.equals(other.service_id))
            return false;
        if (substate == null) {
            if (other.substate != null)
                return false;
        } else if (!substate.equals(other.substate))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // A null field prints as "null"; serviceChannelInfo appears through its own toString.
        return String
                .format("RunningTunnelledServiceInfo [service_id=%s, version=%s, substate=%s, serviceChannelInfo=%s]",
                        service_id, version, substate, serviceChannelInfo);
    }

}
