package com.valmeto.cloud.common.tunnel;

import com.valmeto.saas.common.util.StringUtil;

import java.util.Properties;

public class TunnelProps {

	public static final String MAX_BLOCK_SIZE = "Tunnel.MaxBlockSize";
	
	public static final String INIT_BLOCK_SIZE = "Tunnel.InitBlockSize";

	public static final String MAX_QUEUE_SIZE = "Tunnel.QueueSize";
	/**
	 * The number of times to try to retry delivery of a tunneled message after a communication failure with a listener.
	 */
	public static final String RETRY_COUNT = "Tunnel.RetryCount";
	/**
	 * The interval between delivery retries.
	 */
	public static final String RETRY_WAIT_TIME = "Tunnel.RetryWait";
	
	/**
	 * The interval for sending the cleanup message to the active listener.
	 */
	public static final String CLEANUP_PERIOD = "Tunnel.CleanupPeriod";

	public static final String QUEUE_WAIT_TIME = "Tunnel.QueueWaitTime";

	/**
	 * Reuse the same HTTP client instead of creating new client for every tunnel message 
	 */
	public static final String REUSE_HTTP_CLIENT = "Tunnel.ReuseHttpClient";
	/**
	 * Close the physical sockets after data is sent through the tunnel
	 */
	public static final String CLOSE_PHYSICAL_SOCKETS = "Tunnel.ClosePhysicalSocket";
	
	/**
	 * Time after which a tunnel that has not had its buffer queue flushed, is closed
	 */
	public static final String TUNNEL_TIMEOUT_PERIOD = "TunnelTimeoutPeriod";

	/**
	 *  Http header for the selected org id for all user containers 
	 */
	public static final String SELECTED_ORG_ID_HEADER = "SELECTED_ORG_ID";	

	/** Maximum number of Connections by commons httpclient is allowed per host */
	public static final String COMMONS_MAX_CONNECTION_PER_HOST = "InfaAgent.CommonsHttpMaxConnectionsPerHost";

	/** Timeout for a connection to be successfully checked out from the pool */
	public static final String COMMONS_CONNECTION_POOL_TIMEOUT = "InfaAgent.CommonsConnectionPoolTimeout";

	/** Connection timeout specified for the commons client */
	public static final String COMMONS_CONNECTION_TIMEOUT = "InfaAgent.CommonsConnectionTimeout";

	/** Maximum number of tunnels. */
	public static final String MAX_OPEN_TUNNELS = "Tunnel.maxOpenTunnels";
	
	/** The channel warning limit */
	public static final String CHANNEL_WARNING_LIMIT = "channel.warning.limit";
	
	public final static String KEEP_ALIVE_TIMEOUT = "Tunnel.keepAliveTimeout";
	
	public final static String RECEIVER_TIME_THRESHOLD = "Tunnel.receiverElapsedTimeThreshold";

	public final static String SENDER_TIME_THRESHOLD = "Tunnel.senderElapsedTimeThreshold";

	public final static String INIT_TIME_THRESHOLD = "Tunnel.initElapsedTimeThreshold";
	
	/**
	 * Retrieves the value of the given property, returns 0 if the value of the property is empty
	 * @param properties
	 * @param propertyName
	 * @return
	 */
	public static final long getLongPropertyValue(Properties properties, String propertyName){
		return StringUtil.stringToLong(properties.getProperty(propertyName), 0L);
	}
	
	
}
