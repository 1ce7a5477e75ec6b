/*
 * Describes one listener of a service as seen from an agent, with the application's name and
 * version, a local host and port and a channel host and port. Three shared comparators order these
 * instances for sorting or choosing one. Every comparator delegates version comparison to
 * StringUtil.compareVersions, so version ordering follows that method.
 */
package com.valmeto.saas.common.application.serviceregistration;

import com.valmeto.saas.common.util.StringUtil;

import java.util.Comparator;

public class ServiceListenerInstance {

	private String serviceId;
	private String agentId;
	private String appName;
	private String appVersion;
	private String listenerName;
	private String hostName;
	/**
	 * Ports are boxed Integers and may be null; unboxing a null one throws NullPointerException.
	 */
	private Integer port;
	private String channelHostName;
	private Integer channelPort;

	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getAgentId() {
		return agentId;
	}
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getListenerName() {
		return listenerName;
	}
	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public String getChannelHostName() {
		return channelHostName;
	}
	public void setChannelHostName(String channelHostName) {
		this.channelHostName = channelHostName;
	}
	public Integer getChannelPort() {
		return channelPort;
	}
	public void setChannelPort(Integer channelPort) {
		this.channelPort = channelPort;
	}
	
	
	/**
	 * Orders by appVersion in the order StringUtil.compareVersions gives.
	 */
	public static final Comparator<ServiceListenerInstance> ASCENDING_VERSION_COMPARISON = new Comparator<ServiceListenerInstance>() {
		@Override
		public int compare(ServiceListenerInstance o1, ServiceListenerInstance o2) {
			return StringUtil.compareVersions(o1.getAppVersion(), o2.getAppVersion());
		}
	};
	/**
	 * Negates the ascending result, so the same pair sorts in the reverse order.
	 */
	public static final Comparator<ServiceListenerInstance> DESCENDING_VERSION_COMPARISON = new Comparator<ServiceListenerInstance>() {
		@Override
		public int compare(ServiceListenerInstance o1, ServiceListenerInstance o2) {
			return -1 * StringUtil.compareVersions(o1.getAppVersion(), o2.getAppVersion());
		}
	};
	/**
	 * Groups by agentId using String's natural order, then within one agent puts versions in
	 * descending order; for example agent "a" sorts before agent "b" whatever their versions. Both
	 * agentIds must be non-null, since String.compareTo throws on null.
	 */
	public static final Comparator<ServiceListenerInstance> OBM_COMPARISON = new Comparator<ServiceListenerInstance>() {
		@Override
		public int compare(ServiceListenerInstance o1, ServiceListenerInstance o2) {
			int c = o1.getAgentId().compareTo(o2.getAgentId());
			if (c == 0) {
				c = -1 * StringUtil.compareVersions(o1.getAppVersion(), o2.getAppVersion());
			}
			return c;
		}
	};

	
}
