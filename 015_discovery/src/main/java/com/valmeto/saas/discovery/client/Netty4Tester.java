/*
 * Decides whether an application should use the Netty4 tunnel client, using the local
 * comma-separated list when it has entries and otherwise a remote list fetched on every check.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.saas.common.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class Netty4Tester {
  private static final org.slf4j.Logger LOG =
      org.slf4j.LoggerFactory.getLogger(Netty4Tester.class);
  private Set<String> localSupportedApps;
  private Supplier<String> remoteSupportedAppList;

  public Netty4Tester(Supplier<String> localSupportedAppList, Supplier<String> remoteSupportedAppList) {
    String nettyEnvVar = localSupportedAppList.get();
    if (!StringUtil.isNullOrEmptyTrim(nettyEnvVar)) {
      // Entries are not trimmed, and a value made only of commas, such as ",", splits to no
      // entries, so the set stays empty and the remote list is used.
      localSupportedApps = new HashSet<>(Arrays.asList(nettyEnvVar.split(",")));
    } else {
      localSupportedApps = Collections.emptySet();
    }
    this.remoteSupportedAppList = remoteSupportedAppList;
  }

  public boolean isSupported(String appName) {
    boolean isSupported = isSupportedHelper(appName);
    LOG.info("{} {} Netty4", appName, isSupported ? "does support" : "does not support");
    return isSupported;
  }

  private boolean isSupportedHelper(String appName) {
    // A non-empty local set decides on its own, and the remote supplier is never called.
    if (!localSupportedApps.isEmpty()) {
      return localSupportedApps.contains(appName);
    } else {
      try {
        // comma separated list, possibly wrapped in quotes; empty means all apps are supported
        String supportedApps = StringUtil.trimLeadingOrEndingCharacters(remoteSupportedAppList.get(),'"');
        // An empty or missing remote list means every app is supported, while any failure fetching
        // or parsing it means none is.
        if (StringUtil.isNullOrEmpty(supportedApps)) {
          return true;
        }
        List<String> remoteSupported = Arrays.asList(supportedApps.split(","));
        return remoteSupported.contains(appName);
      } catch (Throwable t) {
        LOG.error("Remote call to determine netty version failed", t);
        return false;
      }
    }
  }
}
