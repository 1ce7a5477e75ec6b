/*
 * Describes the JDK security policy jars an agent should have, and narrows that list to the jars
 * not yet in the current spec.
 */
package com.valmeto.saas.sluseragentconfig.specification;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;

import java.util.List;

public class AgentJDK implements  DiffableSpec<AgentJDK>{

	public static class Security {
		List<String> policyJars;

		public List<String> getPolicyJars() {
			return policyJars;
		}

		public void setPolicyJars(List<String> policyJars) {
			this.policyJars = policyJars;
		}
	}
	public Security security;
	
	public Security getSecurity() {
		return security;
	}

	public void setSecurity(Security security) {
		this.security = security;
	}

	@Override
	public AgentJDK diff(AgentJDK current) {

		// Removes in place the jars already listed in current, so only new jars remain. Skipped
		// when either list is absent.
		if (this.security != null && current.security != null
				&& this.security.policyJars != null && current.security.policyJars != null) {
			this.security.policyJars.removeAll(current.security.policyJars);
		}
		return this;
	}

	@Override
	public boolean hasDiff() {
		// Only a non-empty jar list counts. For example, wanted jars [a, b] against current [b]
		// leave [a] after diff, so this returns true, while [b] against [b] leaves an empty list
		// and false.
		if (this.security != null && ServerlessUtils
				.nonEmpty(this.getSecurity().policyJars))
			return true;
		return false;
	}
}
