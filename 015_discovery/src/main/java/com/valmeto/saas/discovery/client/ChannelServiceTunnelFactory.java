/*
 * Builds tunnel clients for the channel service, choosing an HTTP client or a Netty4 client for
 * each application. The constructor installs its TunnelConfig as Tunnel's static config. Each
 * create call first loads agent and proxy settings into that config if the service URL is not yet
 * set, then settles the timeout and the endpoint version and builds the endpoint URL from them.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.cloud.common.tunnel.Tunnel;
import com.valmeto.cloud.common.tunnel.TunnelConfig;
import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.cloud.common.tunnel.TunnelFactory;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.tunnel.TunnelAuthInfoProvider;
import com.valmeto.saas.tunnel.client.TunnelClientHttp4Impl;
import com.valmeto.saas.tunnel.netty4.client.Netty4TunnelClientImpl;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

public class ChannelServiceTunnelFactory implements TunnelFactory {

  private static final org.slf4j.Logger LOG =
      org.slf4j.LoggerFactory.getLogger(ChannelServiceTunnelFactory.class);
  private final AgentProperties agentProperties;
  private final String agentConfDirectory;

  private final TunnelConfig config = new TunnelConfig();
  private final TunnelAuthInfoProvider tunnelProvider;
  private Predicate<String> netty4Tester;

  public ChannelServiceTunnelFactory(final AgentProperties agentProperties,
      final String agentConfDirectory,TunnelAuthInfoProvider tunnelProvider, Predicate<String> netty4Tester) throws Exception {
    this.agentProperties = agentProperties;
    this.agentConfDirectory = agentConfDirectory;
    this.tunnelProvider = tunnelProvider;
    this.netty4Tester = netty4Tester;

    Tunnel.setConfig(config);
  }

  /**
   * Loads the ini files only while Channel.ServiceUrl is empty, so they are read once. The lock on
   * config keeps concurrent create calls from loading twice, and if loading throws before the URL
   * is defined, the next create tries again.
   */
  private void loadConfig() throws IOException {
    synchronized (config) {
      if (StringUtil.isNullOrEmpty(config.getProperty("Channel.ServiceUrl"))) {

        config.loadUserProperty(agentConfDirectory + File.separator + "infaagent.ini");
        config.loadAdditionalUserProperty(agentConfDirectory + File.separator + "proxy.ini");
        config.defineUserProperty("Channel.ServiceUrl",
            agentProperties.getPodUrl() + "/channel/tunnel");
      }
    }
  }

  @Override
  public Tunnel create(final TunnelContext tunnelContext, final String logLevel, final long timeOut)
      throws IOException {
    loadConfig();
    // A negative timeout falls back to the configured TunnelTimeoutPeriod
    long tempTimeOut = timeOut;
    if (tempTimeOut < 0) {
      tempTimeOut = StringUtil.stringToLong(config.getProperty("TunnelTimeoutPeriod"), 0);
    }

    // Netty4 apps use the endpoint version from the environment (default 3.0), others use 2.0
    String version = System.getenv("CHANNEL_ENDPOINT_VERSION");
    // Example: for an app the tester accepts, with CHANNEL_ENDPOINT_VERSION unset or blank, the
    // URL ends in /channel/tunnel/3.0; for an app it rejects, the URL ends in /channel/tunnel/2.0
    // whatever the variable holds.
    boolean netty4Supported = netty4Tester.test(tunnelContext.getAppName());
    if (!netty4Supported) {
      version = "2.0";
    } else if (StringUtil.isNullOrEmptyTrim(version)) {
      version = "3.0";
    }

    // Read through Tunnel's static config, where loadConfig defined the service URL.
    String url = (Tunnel.getConfig().getProperty("Channel.ServiceUrl")+"/"+version);
    LOG.info("Channel endpoint is {}", url);
    if (!netty4Supported) {
      return new TunnelClientHttp4Impl(url, tunnelContext, logLevel, tempTimeOut,tunnelProvider, agentProperties.getOrgId(), agentProperties.getId());
    } else {
      return new Netty4TunnelClientImpl(url, tunnelContext, logLevel, tempTimeOut,tunnelProvider, agentProperties.getOrgId(), agentProperties.getId());
    }
  }


}
