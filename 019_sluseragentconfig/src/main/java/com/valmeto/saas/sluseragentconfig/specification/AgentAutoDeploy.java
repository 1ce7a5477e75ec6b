/*
 * Holds an agent's auto-deploy settings, a general section carrying proxy settings, and reduces a
 * wanted spec to what differs from the current one. The outer diff hands off to the general
 * section, which drops its proxy when it matches the current proxy field by field. hasDiff then
 * reports whether any proxy is left. Both diff methods change this object in place and return it,
 * so the caller's spec is altered too.
 */
package com.valmeto.saas.sluseragentconfig.specification;

import java.util.Objects;

public class AgentAutoDeploy implements DiffableSpec<AgentAutoDeploy> {
	private AgentAutoDeployGeneralSection general;
	
	public static class AgentAutoDeployGeneralSection implements DiffableSpec<AgentAutoDeployGeneralSection>{
		
		public static  class AgentProxy {
			private String proxyHost;
			private String proxyPort;
			private String proxyUser;
			private String proxyPassword;
			private String nonProxyHost;
			
			public String getProxyHost() {
				return proxyHost;
			}
			
			public void setProxyHost(String proxyHost) {
				this.proxyHost = proxyHost;
			}
			
			public String getProxyPort() {
				return proxyPort;
			}
			
			public void setProxyPort(String proxyPort) {
				this.proxyPort = proxyPort;
			}
			
			public String getProxyUser() {
				return proxyUser;
			}
			
			public void setProxyUser(String proxyUser) {
				this.proxyUser = proxyUser;
			}
			
			public String getProxyPassword() {
				return proxyPassword;
			}
			
			public void setProxyPassword(String proxyPassword) {
				this.proxyPassword = proxyPassword;
			}
			
			public String getNonProxyHost() {
				return nonProxyHost;
			}
			
			public void setNonProxyHost(String nonProxyHost) {
				this.nonProxyHost = nonProxyHost;
			}
			
			@Override
			public boolean equals(Object obj) {
				if (obj == null) {
					return false;
				}
				
				AgentProxy agentProxy = (AgentProxy) obj;
				if (agentProxy == null) {
					return false;
				}

				// All five fields, password included, must match, and Objects.equals treats two
				// nulls as equal.
				return Objects.equals(this.proxyHost, agentProxy.proxyHost) &&
						Objects.equals(this.proxyPort, agentProxy.proxyPort) &&
						Objects.equals(this.proxyUser,	agentProxy.proxyUser) &&
						Objects.equals(this.proxyPassword, agentProxy.proxyPassword) &&
						Objects.equals(this.nonProxyHost, agentProxy.nonProxyHost);
			}
		}

		private AgentProxy proxy;

		public AgentProxy getProxy() {
			return proxy;
		}

		public void setProxy(AgentProxy proxy) {
			this.proxy = proxy;
		}

		/**
		 * A proxy equal to the current one is removed as a whole, so a change in any single field
		 * keeps all five. For example, identical host and port in both specs leave proxy null and
		 * hasDiff false. current must not be null, since its proxy is read.
		 */
		@Override
		public AgentAutoDeployGeneralSection diff(AgentAutoDeployGeneralSection current) {
			if (this.proxy != null && current.proxy != null && this.proxy.equals(current.proxy)) {
				this.proxy = null;
			}
			return this;
		}

		@Override
		public boolean hasDiff() {
			if (this.proxy != null) {
				return true;
			}
			return false;
		}
		
	}

	public AgentAutoDeployGeneralSection getGeneral() {
		return general;
	}

	public void setGeneral(AgentAutoDeployGeneralSection general) {
		this.general = general;
	}

	@Override
	public AgentAutoDeploy diff(AgentAutoDeploy current) {
		// If either side lacks a general section, this spec's section is kept unchanged and still
		// counts as a difference when it has a proxy.
		if (this.general != null && current.general != null) {
			this.setGeneral(this.general.diff(current.general));
		}
		return this;
	}

	@Override
	public boolean hasDiff() {
		if (this.general != null && this.general.hasDiff()) {
			return true;
		}
		return false;
	}
}
