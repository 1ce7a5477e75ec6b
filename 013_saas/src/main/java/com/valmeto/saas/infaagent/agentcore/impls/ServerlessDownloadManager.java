/*
 * Resolves a package name against a local folder without downloading anything; a package counts as
 * present when its .checksum file has non-empty content. A missing package is replaced by a
 * present one that shares its name up to the last dot. Failing that, a placeholder folder holding
 * a minimal packageInfo.xml is written and the requested name is returned.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.saas.common.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerlessDownloadManager implements PackageDownloadManager {

  private static Logger LOG = LoggerFactory.getLogger(ServerlessDownloadManager.class);

  private static String mockPackageInfo =
      "<packageInfo><packageIdentifier>%s</packageIdentifier><fileMaps/></packageInfo>";

  private static boolean packageMatches(String fileName, String packageName, int packageVersionIndex) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("File name: " + fileName + ", packageName " + packageName);
    }
    // Compares only the first packageVersionIndex characters, so a file name shorter than that
    // never matches.
    return fileName.regionMatches(0, packageName, 0, packageVersionIndex);
  }

  @Override
  public String get(String packageName, String destinationFolder) throws IOException {
    final String packageLocation = destinationFolder + File.separator + packageName;
    final String packageZipfileChecksum = packageLocation + ".checksum";
    if (!isPackageAvailable(packageZipfileChecksum)) {
      LOG.warn("Package " + packageName + " does not exist");
      // Example: for package-foo.123 the last dot is at index 11, so candidates must start with
      // the 12 characters package-foo., as package-foo.456.checksum does, giving package-foo.456.
      int packageVersionIndex = packageName.lastIndexOf('.');
      if (packageVersionIndex > 0) {
        Optional<String> alternativePackage;
        // Searches the folder and one level of subfolders; findAny picks one match with no defined
        // preference when several versions qualify.
        try (Stream<Path> candidates = Files.find(Paths.get(destinationFolder), 2,
                (Path p, BasicFileAttributes a) -> a.isRegularFile()
                    && p.getFileName().toString().endsWith(".checksum")
                    && packageMatches(p.getFileName().toString(), packageName, packageVersionIndex + 1)
                    && isPackageAvailable(p.toString()))) {
          alternativePackage = candidates.findAny().map(p -> p.getFileName().toString()).map(
                        s -> s.substring(0, s.length() - ".checksum".length()));
        }

        if (alternativePackage.isPresent()) {
          String alternativePackageName = alternativePackage.get();
          LOG.warn("Using alternative package " + alternativePackageName + " for " + packageName);
          return alternativePackageName;
        }
        
        LOG.warn("Unable to find alternative package for " + packageName);
        // The identifier drops the first eight characters, the length of package-, so
        // package-foo.123 gives foo.123.
        String xml = String.format(mockPackageInfo, packageName.substring("package-".length()));
        LOG.warn("Creating mock packageInfo with " + xml);
        Files.createDirectories(Paths.get(packageLocation));
        Files.write(Paths.get(packageLocation, "packageInfo.xml"), xml.getBytes("UTF-8"));
      }
    }
    return packageName;
  }

  private boolean isPackageAvailable(String checksumFile) {
    File cFile = new File(checksumFile);
    boolean packageAvailable = false;

    // A missing, unreadable or empty checksum file all count as unavailable, and read errors are
    // only logged.
    if (cFile.exists()) {
      try {
        String checksum = FileUtil.readFile(cFile);
        LOG.info("package checksum in file [" + checksum + "]");
        packageAvailable = !checksum.isEmpty();
      } catch (Exception e) {
        LOG.warn("packageIsAvailable error [" + e.getLocalizedMessage() + "]");
      }
    }

    return packageAvailable;
  }

}
