/*
 * Checked agent core exception whose message can come from a resource key.
 */
package com.valmeto.saas.infaagentv3.agentcore;

public class AgentCoreException extends AgentV3Exception {

	public AgentCoreException() {
	}

	public AgentCoreException(Throwable ex) {
		super(ex);
	}

	public AgentCoreException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Resolves the key and arguments through ResourceManager.getMessageEn before building the
	 * message.
	 */
	public AgentCoreException(String msgKey, Object... msgArgs) {
		super(ResourceManager.getMessageEn(msgKey, msgArgs));
	}

	public AgentCoreException(Throwable cause, String msgKey, Object... msgArgs) {
		this(ResourceManager.getMessageEn(msgKey, msgArgs), cause);
	}

}
