/*
 * Downloads a named package into a destination folder and unzips it there, skipping the work when
 * a non-empty checksum marker file already exists beside it. getPackage checks that marker and
 * otherwise enters a retry loop. Each attempt clears old files, asks the service for the package's
 * download URLs and tries the sources in order: CDN URLs, then the PDM URL, then the old PDM URL.
 * A zip counts only if its checksum passes, and it is deleted once unzipped. The
 * notEnoughSpaceInVm flag is shared across the chain, so a disk-full failure on one source stops
 * the later PDM attempts. When the loop ends, a checksum of the unzipped directory is written as
 * the new marker.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.runtime.common.appspec.AppSpecDependencyAllURLs;
import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.retry.BoundedExponentialBackOffPolicy;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.infaagentv3.agentcore.Messages;
import com.valmeto.saas.infaagentv3.agentcore.appspec.mapper.DependencyURLsMapperImpl;
import com.valmeto.saas.infaagentv3.agentcore.appspec.model.DownloadArtifactUrls;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PackageDownload {
  private static Logger log = LoggerFactory.getLogger(PackageDownload.class);
  private String agentid ;
  private String serviceURL;
  private ItemGetter itemGetter;
  AgentCoreCfg agentcoreCfg ;
  private final DependencyURLsMapperImpl dependencyURLsMapper;

  private boolean notEnoughSpaceInVm;

  /**
   * Bytes per megabyte, used to turn usable disk space into whole MB.
   */
  private static final long BYTES_TO_MEG = (1024 * 1024);


  /**
   * Set by getPackage and read by availableMemoryInMB, so the disk-space checks need getPackage to
   * have run first on this instance.
   */
  String destFolder;

  public PackageDownload(JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) {
    agentid = agentProperties.getId();
    serviceURL = agentProperties.getSaasUrl();
    // The service URL is passed both to the getter and kept in serviceURL, which
    // getPackageGrossURLs uses to build the URL-lookup request.
    itemGetter = ItemGetterFactory.newItemGetter(jwtTokenManager, agentProperties, serviceURL,  0L,  0L);
    this.agentcoreCfg = agentcoreCfg;
    dependencyURLsMapper = new DependencyURLsMapperImpl();
  }

  /**
   * Works on three paths derived from the folder and name. For folder "/d" and name "p", the
   * directory is "/d/p", the zip is "/d/p.zip" and the marker is "/d/p.checksum". Returns the
   * package name it was given, not a path, and rethrows only the IOException raised when the
   * marker cannot be written.
   */
  public String getPackage(final String packageName, String destinationFolder) throws IOException {
    String packageLocation = destinationFolder + File.separator + packageName;
    String packageZipfile = packageLocation + ".zip";
    String packageZipfileChecksum = packageLocation + ".checksum";
    this.destFolder = destinationFolder;
    if (!packageIsAvailable(packageZipfileChecksum)) {
      log.info("package is not available [{}]", packageName);
      getPackageGrossInfoImpl(packageName, packageLocation, packageZipfile, packageZipfileChecksum);
    } else {
      log.info("package is available [{}]", packageName);
    }
    return packageName;
  }

  /**
   * A package counts as present only when the marker file exists and has non-empty content. A read
   * error is logged and treated as not present, which leads to a fresh download.
   */
  private boolean packageIsAvailable(String checksumFile) {
    File cFile = new File(checksumFile);
    boolean packageAvailable = false;
    if (cFile.exists()) {
      try {
        String checksum = FileUtil.readFile(cFile);
        log.info("package checksum in file [{}]", checksum );
        packageAvailable = ! checksum.isEmpty();
      } catch (Exception e) {
        log.info("packageIsAvailable error [{}]", e.getLocalizedMessage());
      }
    }
    return packageAvailable;
  }

  /**
   * Retries the whole fetch-and-unzip sequence until an attempt succeeds or the back-off policy
   * refuses another wait. It then writes the marker from the unzipped directory.
   */
  private void getPackageGrossInfoImpl(String packageName, String packageLocation, String packageZipfile,
      String packageZipFileChecksum) throws IOException {
    log.debug("getPackageImpl() packageName [{}] , packageLocation [{}] , packageZipfile  [{}] and packageZipfileChecksum [{}] .", packageName,
        packageLocation,
        packageZipfile,
        packageZipFileChecksum);
    boolean packageDownloaded = false;
    DownloadArtifactUrls packageGrossInfo = null ;
     // The configured back-off times are in seconds and are multiplied by 1000, so an initial time
     // of 5 becomes 5000 ms.
     BoundedExponentialBackOffPolicy  policy = new BoundedExponentialBackOffPolicy(-1, agentcoreCfg.getPackageDownloadBackoffInitTime()* 1000L, agentcoreCfg.getPackageDownloadBackoffMaxTime() *1000L);
     do{
      try {
        // Each attempt starts from an empty state, so files left by a failed attempt cannot be
        // mistaken for a complete package.
        FileUtil.deleteFile(packageZipfile);
        FileUtil.deleteFile(packageZipFileChecksum);
        FileUtil.deletePath(packageLocation);
        // The URL set is fetched again on every attempt rather than cached, so each retry uses
        // whatever the service returns at that moment.
        packageGrossInfo = dependencyURLsMapper.toEntity(itemGetter.getItem(AppSpecDependencyAllURLs.class, getPackageGrossURLs(packageName)));
        packageDownloaded = downloadPackageAndUnzip(packageGrossInfo,packageZipfile, packageLocation);
        if (packageDownloaded) {
          AuditLog.info(AgentMsg.AGENTCORE_DOWNLOAD_PACKAGE.getInfaMessage(packageName, "success"));
        }
      } catch (Throwable th) {
        // Any Throwable, including an IOException from downloadPackageAndUnzip, is only logged
        // here. The loop condition then decides whether to wait and try again.
        log.info("getPackage retry attempt [{}] , wait time [{}] seconds, error :[{}] ", (policy.getNumberOfAttempts() + 1) , policy.getBackOffTime()/1000L, th.getMessage());

      }
    }while((!packageDownloaded) && policy.doBackOff())   ;

    // The marker holds a checksum of the extracted directory rather than of the zip. The zip
    // itself is already deleted at this point by unzipDownloadedArtifact.
    try {
      String checksumDirectory = FileUtil.calculateChecksumForDirectory(packageLocation);
      FileUtil.createFile(packageZipFileChecksum, checksumDirectory);
    } catch (Exception e) {
      log.error("getPackageImpl() error [{}]", e.getLocalizedMessage());
      throw new IOException("Unable to create checksum file [" + packageZipFileChecksum + "]." + " Error:[" + e.getLocalizedMessage() + "]");
    }
  }

  /**
   * A null or empty expected checksum skips validation and returns true. Otherwise the zip on disk
   * is hashed and compared exactly, and a mismatch is written to the audit log.
   */
  private boolean validateZipfile(String zipfile, String checksum) {

    if (StringUtil.isNullOrEmpty(checksum)) {
      return true;
    }
    String checksumActual = FileUtil.calculateChecksum(zipfile) ;
    boolean valid = checksum.equals(checksumActual) ;
    if (! valid) {
      AuditLog.error(AgentMsg.AGENTCORE_DEPENDENCY_CHECKSUM_ERROR.getInfaMessage(checksum, checksumActual));
    }
    return valid ;
  }

  /**
   * Fallback check used when the expected checksum fails. It fetches a platform-specific ".sha256"
   * file next to the download URL. For zip "/d/p.zip" on platform X, it writes "/d/p_X.sha256"
   * from the URL with ".zip" replaced by "_X.sha256". Returns false on any download error, on
   * empty content or on a mismatch.
   */
  private boolean validateZipFileChecksumUsingDirectUrl(String zipFile,String pdmDownLoadUrl,String packageLocation) {
    String platform = Platform.getPlatform().name();
    String shaZipFile = zipFile.replace(".zip", "") + "_" + platform + ".sha256";
    String checksumFileDownloadUrl = pdmDownLoadUrl.replace(".zip", "") + "_" + platform +".sha256";
    log.info("Inside validateZipFileChecksumUsingDirectUrl for agent [{}] to check the checksum for downloading zip [{}] from {}",agentid,zipFile,pdmDownLoadUrl);
    log.info("Agent Will download sha256 file {} for platform {} from url {} at location {} ",shaZipFile,platform,checksumFileDownloadUrl,packageLocation);
    String checksumFromSha256File=  "";
    try {
      // downloadZipUsingURL also deletes the package directory and its marker before fetching.
      // That is harmless here because the zip has not been unzipped yet.
      downloadZipUsingURL(checksumFileDownloadUrl, shaZipFile, packageLocation);
       checksumFromSha256File = new String(Files.readAllBytes(Paths.get(shaZipFile)));
      log.info("Checksum for zip file {} by reading contents From Sha 256 downloaded file is [{}] ",zipFile,checksumFromSha256File);
      if (checksumFromSha256File.isEmpty()) {
        log.info ("checksum for file downloaded from old pdm url is not found . So failing the checksum validation for direct pdm.. ") ;
      }
    } catch (IOException ioe) {
      // Both branches return false, and a 404 is only logged differently. The finally block still
      // removes the sha file and the package directory before returning.
      if (ioe.getMessage().contains("HTTP 404 response")) {
        log.error("IOException occurred while fetching the checksum file [{}] for file {} from [{}].. failing checksum validation since sha 256 file not found.", shaZipFile , zipFile,checksumFileDownloadUrl) ;
        log.error("<Not found the checksum file > {} and Message is : {}",shaZipFile,ioe.getMessage());
        return false ;
      } else {
        log.error("IOException occurred while fetching the checksum file {} for file {} from {} .So failing the checksum validation for direct pdm with error {}", shaZipFile, zipFile, checksumFileDownloadUrl, ioe.getMessage());
        return false ;
      }
    } catch (Exception e) {
      log.error("Some issue occurred while fetching the checksum file {} for file {} from {} . So failing the checksum validation for direct pdm", shaZipFile , zipFile,checksumFileDownloadUrl) ;
      log.error("Exception while validating checksum for old download url {}", e.getMessage()) ;
      return false ;
    } finally {
      FileUtil.deleteFile(shaZipFile);
      FileUtil.deletePath(packageLocation);
    }
    if (StringUtil.isNullOrEmpty(checksumFromSha256File)) {
      return false;
    }
    String checksumActual = FileUtil.calculateChecksum(zipFile) ;
    log.info("Checksum for zip file {} by actual reading file contents is {} .",zipFile,checksumActual);
    // The file content is compared as read, with no trimming, so any extra whitespace or newline
    // in the sha256 file makes the comparison fail.
    boolean valid = checksumFromSha256File.equals(checksumActual) ;
    if (! valid) {
      AuditLog.error(AgentMsg.AGENTCORE_DEPENDENCY_CHECKSUM_ERROR.getInfaMessage(checksumFromSha256File, checksumActual));
      log.error("Checksum validation failed , checksum from sha 256 file is [{}] and checksum actual is [{}]  ", checksumFromSha256File , checksumActual) ;
    }
    if (valid) {
      log.info("Inside [validateZipFileChecksumUsingDirectUrl] , checksum matched for file downloaded from old pdm url for zip file {} .",zipFile);
    }
    return valid ;
  }


  /**
   * Fails fast when free space in the destination folder is not above the configured minimum,
   * returning false without trying any source. Otherwise it tries the three sources and throws an
   * IOException when all fail.
   */
  private boolean downloadPackageAndUnzip(DownloadArtifactUrls packageGrossInfo, String zipFile, String packageLocation) throws IOException {
    boolean logErrorsToAudit = true;
    try {
      log.info("Trying to download file [{}] for agent {}", zipFile,agentid);
      notEnoughSpaceInVm = !checkIfEnoughSpace();
      if (notEnoughSpaceInVm)
      {
        loggingToAuditLogForNotEnoughSpaceInCustomerVM();
        log.info("Could not download file [{}] due to insufficient disk space (i.e. minimum {} MB ) for agent {}" ,zipFile,agentcoreCfg.getMinimumRequiredMemoryForEachPackageDownload() ,agentid);
        return false ;
      }
      /*  Try the CDN urls first, then the pdm url, then the old pdm url, moving on only when the previous source failed.
       *  */
      boolean isDownloadSucceed = downloadAndUnZipArtifactFromCDNUrls(packageGrossInfo, zipFile, packageLocation, logErrorsToAudit)
              || downloadAndUnZipArtifactFromPDM(packageGrossInfo, zipFile, packageLocation, logErrorsToAudit,"pdm url") ||
              downloadAndUnZipArtifactFromOldPDM(packageGrossInfo, zipFile, packageLocation, logErrorsToAudit);

      if (! isDownloadSucceed) {
        throw new IOException("zip file download { "+ zipFile + " } from CDN ["+ packageGrossInfo.getCdnDownloadURLs() + "] and from PDM ["+ packageGrossInfo.getPdmDownloadURL()+ " , " + packageGrossInfo.getOldPdmDownloadURL()+ "] failed..") ;
      }
      return true;
    } catch (Exception e) {
      log.error("downloadPackageAndUnzip() error [{}]", e.getLocalizedMessage());
      throw new IOException(Messages.getDownloadFileError(packageGrossInfo.getPdmDownloadURL(), e.getLocalizedMessage()));
    }
  }

  /**
   * Returns false for a null or empty CDN list. Streams are lazy, so limit(1) after the filter
   * stops at the first URL that succeeds, and later URLs are never downloaded.
   */
  private boolean downloadAndUnZipArtifactFromCDNUrls(DownloadArtifactUrls packageGrossInfo, String zipFile, String packageLocation, boolean logErrorsToAudit) {
    if (Objects.nonNull(packageGrossInfo.getCdnDownloadURLs()) && !packageGrossInfo.getCdnDownloadURLs().isEmpty()){
      return packageGrossInfo.getCdnDownloadURLs().stream().map(i -> downloadAndUnZipArtifactFromCDN(i , packageGrossInfo.getChecksum(), zipFile, packageLocation, logErrorsToAudit)).filter(i -> i == true).limit(1).count() > 0 ;
    }
    return false;
  }

  /**
   * Downloads and unzips the artifact from CDN
   * @param cdnDownloadURL
   *@param checksum
   * @param zipFile
   * @param packageLocation
   * @param isLogErrorsToAudit
   * @return boolean depending on successful or not
   */
  private boolean downloadAndUnZipArtifactFromCDN(String cdnDownloadURL,String checksum, String zipFile, String packageLocation, boolean isLogErrorsToAudit) {

    // Any failure in download, checksum or unzip is caught, audited and turned into false, so the
    // caller can move on to the next source.
    try {

      AuditLog.info(AgentMsg.AGENTCORE_DEPENDENCY_DOWNLOADING.getInfaMessage(cdnDownloadURL, packageLocation));
      downloadZipUsingURL(cdnDownloadURL, zipFile, packageLocation);
      if  (! validateZipfile(zipFile, checksum )) {
        throw new IOException ("Checksum comparison failed for package at path "+ zipFile) ;
      }
      unzipDownloadedArtifact(zipFile,packageLocation,Paths.get(packageLocation), Paths.get(zipFile));
    } catch (Exception ex) {
      log.error("Error while downloading artifact [{}] from cdn [{}] is [{}]", zipFile, cdnDownloadURL, ex.getLocalizedMessage());
      if (isLogErrorsToAudit) {
        AuditLog.error(AgentMsg.AGENTCORE_DEPENDENCY_DOWNLOAD_ERROR
                .getInfaMessage("Download failed for zip file {" + zipFile + "}from CDN url {" + cdnDownloadURL + "} with error " +ex.getLocalizedMessage() ));
      }
      // A disk-space error message sets notEnoughSpaceInVm through the logging helper. That makes
      // the following PDM attempts skip without downloading.
      if (isDownloadFailedWithDiskSpaceError(ex.getLocalizedMessage())){
        loggingToAuditLogForNotEnoughSpaceInCustomerVM();
      }
      return false;
    }

   log.info("Successfully downloaded file [{}] from cdn url [{}] .", zipFile,cdnDownloadURL) ;
    log.info(" Download of zip file [{}]  is successful from CDN for agent {}" ,zipFile,agentid);
    AuditLog.info(AgentMsg.AGENTCORE_DOWNLOAD_PACKAGE.getInfaMessage(zipFile + " successfully from CDN", cdnDownloadURL));
    // A success clears any low-space flag left by an earlier failed URL.
    notEnoughSpaceInVm = false;
    return true;
  }


  /**
   * Downloads and unzips the artifact from PDM
   * @param packageGrossInfo
   * @param zipFile
   * @param packageLocation
   * @param isLogErrorsToAudit
   * @param type
   * @return boolean denoting whether the download from the PDM was successful or not
   */
  private boolean downloadAndUnZipArtifactFromPDM(DownloadArtifactUrls packageGrossInfo,
                                                  String zipFile,
                                                  String packageLocation,
                                                  boolean isLogErrorsToAudit,
                                                  String type) {

    // Set by a CDN failure caused by disk space, or by the pre-download space check. In that case
    // PDM is skipped and this returns false.
    if(notEnoughSpaceInVm)
      return skipTryingPDMDownloadDueToLowDiskSpaceAvailable(zipFile);

    // Any type string containing "old" selects the old PDM URL. downloadAndUnZipArtifactFromOldPDM
    // relies on this when it passes "old pdm url".
    String pdmDownloadURL = type.contains("old") ? packageGrossInfo.getOldPdmDownloadURL() : packageGrossInfo.getPdmDownloadURL();

    try {

      AuditLog.info(AgentMsg.AGENTCORE_DEPENDENCY_DOWNLOADING.getInfaMessage(pdmDownloadURL, packageLocation) );
      downloadZipUsingURL(pdmDownloadURL, zipFile, packageLocation);

      log.info("Successfully downloaded file [{}] from {} pdm [{}]", zipFile, type , pdmDownloadURL) ;

      // The sha256 fallback runs only when the expected-checksum check fails. Either check passing
      // lets the unzip go ahead.
      if  ((! validateZipfile(zipFile, packageGrossInfo.getChecksum())) && (!validateZipFileChecksumUsingDirectUrl(zipFile,pdmDownloadURL,packageLocation)))
      {
        log.error ("Checksum comparison failed for package at path [{}] downloaded from {} pdm {} ",zipFile, type  , pdmDownloadURL);
        throw new IOException ("Checksum comparison failed for package at path "+ zipFile) ;
      }

      unzipDownloadedArtifact(zipFile,packageLocation,Paths.get(packageLocation), Paths.get(zipFile));
    } catch (Exception ex) {

      log.error("Error while downloading artifact [{}] from {} [{}] is [{}]", zipFile, type,pdmDownloadURL, ex.getLocalizedMessage());
      if (isLogErrorsToAudit) {
        AuditLog.error(AgentMsg.AGENTCORE_DEPENDENCY_DOWNLOAD_ERROR
                .getInfaMessage("Download failed for zip file {" + zipFile + "}from " + type +" {" + pdmDownloadURL + "} with error " + ex.getLocalizedMessage()));
      }
      if (isDownloadFailedWithDiskSpaceError(ex.getLocalizedMessage())) {
        loggingToAuditLogForNotEnoughSpaceInCustomerVM();
      }
      return false;
    }

    log.info(" Download of zip file {} is successful from {} pdm url {} for agent [{}] ", zipFile , type , pdmDownloadURL ,agentid);
    AuditLog.info(AgentMsg.AGENTCORE_DOWNLOAD_PACKAGE.getInfaMessage(zipFile + " successfully from " + type + "  ", pdmDownloadURL));
    notEnoughSpaceInVm = false;
    return true;
  }


  /**
   * Downloads and unzips the artifact from the old PDM url, falling back to the PDM url when it is empty
   * @param packageGrossInfo
   * @param zipFile
   * @param packageLocation
   * @param isLogErrorsToAudit
   * @return boolean denoting whether the download from the Old PDM was successful or not
   */
  private boolean downloadAndUnZipArtifactFromOldPDM(DownloadArtifactUrls packageGrossInfo,
                                                     String zipFile,
                                                     String packageLocation,
                                                     boolean isLogErrorsToAudit) throws IOException {

    // When the old URL is null or empty, the PDM URL is written back into packageGrossInfo. This
    // is needed because downloadAndUnZipArtifactFromPDM reads the old URL from that object, so the
    // same PDM URL is tried a second time. If both URLs are empty, this returns false without
    // attempting a download.
    String oldPdmDownloadURL = packageGrossInfo.getOldPdmDownloadURL();
    if( null == oldPdmDownloadURL || oldPdmDownloadURL.isEmpty() ){
      //old pdm url is empty, so use the pdm url instead
      oldPdmDownloadURL = packageGrossInfo.getPdmDownloadURL() ;
      packageGrossInfo.setOldPdmDownloadURL(oldPdmDownloadURL);
      log.info("Old Pdm url coming is null/empty from runtime, using global pdm url as old pdm only to retry again.");
    }
    log.info("Inside downloadAndUnZipArtifactFromOldPDM to download the artifact [{}] from old pdm url {} ",zipFile, oldPdmDownloadURL);
    return (null != oldPdmDownloadURL && !oldPdmDownloadURL.isEmpty())
            && downloadAndUnZipArtifactFromPDM(packageGrossInfo, zipFile, packageLocation, isLogErrorsToAudit,"old pdm url");
  }


  /**
   * Downloads the artifact using the given URL
   * @param artifactUrl
   * @param zipFile
   * @param packageLocation
   * @throws IOException
   */
  private void downloadZipUsingURL(String artifactUrl, String zipFile, String  packageLocation) throws  IOException{
    // Cleanup failures are logged and ignored so the download still runs. An exception from
    // downloadFile propagates to the caller.
    try {
      // The marker path is derived from packageLocation, not from zipFile, so it matches the
      // marker that getPackage checks.
      String packageZipFileChecksum = packageLocation + ".checksum";
      FileUtil.deleteFile(zipFile);
      FileUtil.deleteFile(packageZipFileChecksum);
      FileUtil.deletePath(packageLocation);
    }catch (Exception e){
      log.error("Some issue occurred while cleaning up the existing directory before download", e);
    }
    itemGetter.downloadFile(artifactUrl, zipFile);
    log.info("downloaded file [{}]", zipFile);
  }

  /**
   * Produces serviceURL + "/api/agent/v1/appspec/dependency/package/all/urls/" + packageName + "/"
   * + agentid, which is the request whose response lists the CDN and PDM URLs.
   */
  private String getPackageGrossURLs(String  packageName) {
    return  serviceURL + "/api/agent/v1/appspec/dependency/package/all/urls/" + packageName +"/" + agentid;
  }


  /**
   * Unzips the downloaded artifact into the package location and deletes the zip file
   * @param zipFile
   * @param packageLocation
   * @param packageLocationPath
   * @param zipPath
   * @throws IOException
   */
  private void unzipDownloadedArtifact(String zipFile, String packageLocation, Path packageLocationPath, Path zipPath) throws IOException {
    log.info("unzipping file [{}] to [{}]", zipFile, packageLocation);
    AuditLog.info(AgentMsg.AGENTCORE_DEPENDENCY_UNZIPPING.getInfaMessage(zipPath.toString(), packageLocationPath.toString()));
    FileUtil.unzipFile(zipPath, packageLocationPath);
    log.info("unzipped file [{}] to [{}]", zipFile, packageLocation);
    log.info("deleting file [{}]", zipFile);
    // After this only the extracted directory remains, which is what the marker checksum is
    // computed over.
    FileUtil.deleteFile(zipFile);
    log.info("deleted file [{}]", zipFile);
  }

  /**
   * Returns usable disk space of the destination folder in MB .
   */
  private long availableMemoryInMB()
  {
    File file = new File(destFolder);
    // Integer division rounds down, so 1,572,864 usable bytes gives 1 MB. A null destFolder would
    // make the File constructor throw.
    return file.getUsableSpace()/ (BYTES_TO_MEG);
  }


  /**
   * Sets notEnoughSpaceInVm first, so the flag is raised even if measuring the space or writing
   * the audit entry then fails. Those failures are only logged.
   */
  private void loggingToAuditLogForNotEnoughSpaceInCustomerVM() {
    try {
      notEnoughSpaceInVm = true;
      String availableSpaceInMB = String.valueOf(availableMemoryInMB());
      log.info("Not Enough space in customer VM for agent [{}] i.e available is  [{}] MB while minimum required is [{}] MB.", agentid ,availableSpaceInMB, agentcoreCfg.getMinimumRequiredMemoryForEachPackageDownload());
      AuditLog.error(AgentMsg.AGENT_CORE_DEPENDENCY_DOWNLOAD_STOPPED_DUE_TO_DISK_SPACE_ISSUE_IN_mb.getInfaMessage(availableSpaceInMB));
    } catch (Exception e) {
      log.error("Some exception while logging the not enough space message to audit log .{} ",e.getMessage());
    }
  }

  private boolean checkIfEnoughSpace() {
    long diskSpaceAvailableInMB = availableMemoryInMB() ;
    // The comparison is strict, so a minimum of 500 MB with exactly 500 MB free counts as not
    // enough.
    return  diskSpaceAvailableInMB > agentcoreCfg.getMinimumRequiredMemoryForEachPackageDownload() ;
  }

  /**
   * Matches on the lowercased message, so "Disk quota exceeded" and "No space left on device" both
   * count. A null message counts as no match.
   */
  private boolean isDownloadFailedWithDiskSpaceError (String errorMessage) {
    if (errorMessage == null) {
      return false;
    }
    errorMessage = errorMessage.toLowerCase() ;
    return (errorMessage.contains("disk") && errorMessage.contains("quota exceeded")) || errorMessage.contains("no space left on device") ||
            errorMessage.contains("not enough space on the disk") ;
  }

  /**
   * Always returns false, so the caller treats a skipped PDM source the same as a failed one.
   */
  private boolean  skipTryingPDMDownloadDueToLowDiskSpaceAvailable (String zipFile) {
    log.info ("Agent-core ,skipping downloading zip file [{}] from PDM download url since CDN trial failed with low memory available issue. Kindly resolve the issue by free up some space. Agent download will automatically starts post that. ",zipFile );
    log.info("Agent core , not Enough space in  VM for agent [{}] ",agentid );
    return false ;
  }


}
