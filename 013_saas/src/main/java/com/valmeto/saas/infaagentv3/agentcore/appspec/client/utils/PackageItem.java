/*
 * Tracks one package's download state and makes sure that at most one thread per instance runs the
 * download. getPackageLocation locks the instance, downloads through a new PackageDownload only
 * while the state is not available, then records the access time. A download that throws leaves
 * the state unchanged, so the next call tries again. Once the state is available, later calls
 * return the stored value without downloading.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PackageItem {
  enum PackageDownloadState {
    PACKAGE_NOT_AVAILABLE,
    PACKAGE_AVAILABLE
  }

  private static Logger log = LoggerFactory.getLogger(PackageItem.class);
  private String packageName;
  private String packageLocation;
  private PackageDownloadState packageState;
  /**
   * Milliseconds since the epoch of the last getPackageLocation call. It is written and read under
   * the instance lock.
   */
  private long lastAccess;

  public PackageItem(String packageName) {
    this.packageName = packageName;
    this.packageLocation = null;
    this.packageState = PackageDownloadState.PACKAGE_NOT_AVAILABLE;
  }

  private void download(String destinationFolder, JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) throws IOException {
    PackageDownload packageDownload = new PackageDownload(jwtTokenManager,agentProperties, agentcoreCfg);
    // Stores the value getPackage returns, which is the package name it was given.
    this.packageLocation = packageDownload.getPackage(this.packageName, destinationFolder);
    this.packageState = PackageDownloadState.PACKAGE_AVAILABLE;
  }

  public String getPackageLocation(String destinationFolder, JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) throws IOException {
    log.info("getPackageLocation() beginning for package ["+ this.packageName +"]");
    // Holding the instance lock makes concurrent callers for the same package wait, so only one of
    // them downloads while the rest see the available state.
    synchronized (this) {
      if (this.packageState != PackageDownloadState.PACKAGE_AVAILABLE) {
        log.info("package ["+ this.packageName +"] is not available");
        this.download(destinationFolder, jwtTokenManager,agentProperties, agentcoreCfg);
      } else {
        log.info("package ["+ this.packageName +"] is available");
      }
      this.lastAccess = System.currentTimeMillis();
    }
    log.info("getPackageLocation() end for package ["+ this.packageName +"]");
    return this.packageLocation;
  }

  public synchronized long getLastAccess() {
    return lastAccess;
  }

}
