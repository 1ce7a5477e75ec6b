/*
 * Request paths for the four tunnel operations (init, send, receive and deinit) and the names of
 * the parameters sent with them, such as id, ports, sequence number, credentials and application
 * details. They are plain constants, so a renamed value must still match whatever endpoint reads
 * it.
 */
package com.valmeto.cloud.common.tunnel;

public class TunnelHttpConstants {

    public static final String PATH_INIT   = "/init"; // init operation
    public static final String PATH_SEND   = "/send"; // send  operation
    public static final String PATH_RECV   = "/receive"; // receive operation
    public static final String PATH_DEINIT = "/deinit"; // deinit operation

    public static final String KEY_ID    = "id";   /* parameter name for ID    */

    public static final String LISTENER_PORT = "port"; /* parameter name for listener port    */
    public static final String TUNNEL_PORT = "tunnelPort"; /* parameter name for tunnel port    */

    public static final String KEY_SEQ = "seqNum"; /* sequence number */
    public static final String KEY_USER = "user";
    public static final String KEY_PASS  = "pass";
    public static final String KEY_LOGGING_LEVEL = "level";

    /**
     * Parameter names for the poll period, tunnel timeout, listener name and host, application
     * name and version, and org and agent ids.
     */
    public static final String POLLING_PERIOD = "poll";
    public static final String TUNNEL_TIMEOUT = "timeout";
    public static final String LISTENER_NAME = "listenerName";
    public static final String LISTENER_HOST = "listenerHost";
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String ORG_ID = "orgId";
    public static final String AGENT_ID = "agentId";
}
