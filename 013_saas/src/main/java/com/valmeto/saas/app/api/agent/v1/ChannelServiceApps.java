package com.valmeto.saas.app.api.agent.v1;

import org.springframework.web.bind.annotation.GetMapping;

/**
 * Which apps the channel service carries with its Netty 4 endpoint.
 */
public interface ChannelServiceApps {

	/** Comma-separated app names, possibly in quotes; empty means every app. */
	@GetMapping("/api/agent/v1/channel/netty4apps")
	String getNetty4SupportedChannelApps();

}
