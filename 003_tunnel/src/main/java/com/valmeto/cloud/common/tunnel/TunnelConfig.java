package com.valmeto.cloud.common.tunnel;

import com.valmeto.runtime.common.properties.Config;

public class TunnelConfig extends Config {

	public static final String PROPERTY_SERVER_URL = "Channel.ServiceUrl";
	
	/* PROPERTIES  */
	@Override
	protected void loadDefaults() {
		
		super.loadDefaults();

		defaults.setProperty("InfaAgent.ProxyHost", "");
		defaults.setProperty("InfaAgent.ProxyPort", "");
		defaults.setProperty("InfaAgent.ProxyUser", "");
		defaults.setProperty("InfaAgent.ProxyPasswordDevice", "");
		defaults.setProperty("InfaAgent.ProxyNtDomain", "");

		/* tunnel properties */
		defaults.put("Tunnel.MaxBlockSize", "1024000"); /* Max 1 mb Block size */
		defaults.put("Tunnel.InitBlockSize", "10240"); /* Initial 10 kb block size */
		defaults.put("Tunnel.QueueSize", "100"); /* Queue size for pending events */
		defaults.put("Tunnel.RetryCount", "10"); /* Number of retires before tunnel is marked as broken */
		// Milliseconds. With RetryCount 10, failures wait roughly 10 x 10 s = 100 s before the
		// tunnel counts as broken.
		defaults.put("Tunnel.RetryWait", "10000"); /* Wait time between retries when operation fails */
		defaults.put("Tunnel.CleanupPeriod", "30000"); /* 30 seconds cleanup period for closed and idle tunnels */
		defaults.put("Tunnel.QueueWaitTime", "30000"); /* 30 seconds wait time for pending events if queue is empty */
		
		// Flags hold Yes/No strings, like ShutdownOnError and ClosePhysicalSocket below.
		defaults.put("Tunnel.ReuseHttpClient", "Yes"); /* Should we share the http Client class instance. */
		defaults.put("InfaAgent.CommonsHttpMaxConnectionsPerHost", "5");
		defaults.put("InfaAgent.CommonsConnectionPoolTimeout", "30000"); /*
																		 * 30
																		 * seconds
																		 */
		defaults.put("Tunnel.keepAliveTimeout", "60000");
		// Milliseconds: 60000 ms is 60 seconds.
		defaults.put("InfaAgent.CommonsConnectionTimeout", "60000");
		// Unlike most timing keys this one is in seconds; 300 s equals Tunnel's default timeout of
		// 300000 ms.
		defaults.put("TunnelTimeoutPeriod",  "300");  /* 300 seconds - 5 minutes */
		defaults.put("Channel.ShutdownOnError", "Yes");  /* Tunnel should shutdown the channel in case of errors */
		defaults.put("Tunnel.ClosePhysicalSocket", "No"); /* Should Tunnel client close actual socket on termination? */
		defaults.put("Tunnel.maxOpenTunnels", "10000");
		
		defaults.put("Tunnel.initElapsedTimeThreshold", "3000");
		defaults.put("Tunnel.senderElapsedTimeThreshold","70000");
		defaults.put("Tunnel.receiverElapsedTimeThreshold","70000");
		defaults.put("Tunnel.maxOpenTunnels","10000");
		defaults.put("channel.warning.limit","0.9");
	}

}
