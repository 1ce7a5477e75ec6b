package com.valmeto.runtime.common.agent.impl;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.saas.common.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class ServerlessDownloadManager implements
		PackageDownloadManager {

	private static Logger LOG = Logger
			.getLogger(ServerlessDownloadManager.class);

	/**
	 * Prefix test only: compares the first packageVersionIndex characters, and is false when
	 * fileName is shorter.
	 */
	private static boolean packageMatches(String fileName,
			String packageName, int packageVersionIndex) {
		// Compare the names up to and including the version separator
		if (LOG.isDebugEnabled()) {
			LOG.debug("File name: " + fileName + ", packageName "
					+ packageName);
		}
		return fileName.regionMatches(0, packageName, 0,
				packageVersionIndex);

	}

	private static String mockPackageInfo = "<packageInfo><packageIdentifier>%s</packageIdentifier><fileMaps/></packageInfo>";

	static final String CHKSUM_FILE_EXTN = ".checksum";

	public String get(String packageName,String destinationFolder) throws IOException {

		// Both paths are built by joining strings, so destinationFolder should not end with a
		// separator.
		String packageLocation = destinationFolder + File.separator + packageName;

		String packageZipfileChecksum = packageLocation + CHKSUM_FILE_EXTN;

		// A package counts as present only through its non-empty checksum file, not the package
		// itself.
		if (!isPackageAvailable(packageZipfileChecksum)) {
			LOG.warn("Package " + packageName + " does not exist");
			// look for another version of the package, otherwise create a folder with a mock packageInfo.
			int versionIndex = packageName.lastIndexOf('.');
			// A name with no dot, or only a leading dot, skips the fallback and is returned
			// unchanged with nothing created.
			if (versionIndex > 0) {
				final int packageVersionIndex = versionIndex;
				// Searches two levels deep for a regular checksum file sharing the name up to and including
				// the last dot. For "package-foo.12" that is "package-foo.". Any match wins, with
				// no version ordering, and the checksum suffix length is cut from its name.
				Optional<String> alternativePackage;
				try (Stream<Path> found = Files
						.find(Paths.get(destinationFolder), 2,
								(p, a) -> a.isRegularFile()
										&& p.getFileName().toString().endsWith(CHKSUM_FILE_EXTN)
										&& packageMatches(
												p.getFileName().toString(),
												packageName,
												packageVersionIndex + 1)
										&& isPackageAvailable(p.toString()))) {
					alternativePackage = found
						.findAny().map(p -> p.getFileName().toString())
						.map(s -> s.substring(0,
								s.length() - CHKSUM_FILE_EXTN.length()));
				}
				if (alternativePackage.isPresent()) {
					String alternativePackageName = alternativePackage.get();
					LOG.warn("Using alternative package "
							+ alternativePackageName + " for " + packageName);
					return alternativePackageName;
				} else {
					LOG.warn("Unable to find alternative package for "
							+ packageName);
					// Drops the first eight characters whatever they are; a name shorter than that
					// throws.
					String xml = String.format(mockPackageInfo,
							packageName.substring("package-".length()));
					LOG.warn("Creating mock packageInfo with " + xml);
					Files.createDirectories(Paths.get(packageLocation));
					Files.write(Paths.get(packageLocation, "packageInfo.xml"),
							xml.getBytes("UTF-8"));
				}
			}
		}
		// The requested name is returned both when it exists and after a mock folder was written.
		return packageName;
	}

	/**
	 * A missing file, a read error or empty content all mean unavailable; errors are logged, not
	 * thrown.
	 */
	private boolean isPackageAvailable(String checksumFile) {
		File cFile = new File(checksumFile);
		boolean packageAvailable = false;
		if (cFile.exists()) {
			try {
				final String checksum = FileUtil.readFile(cFile);
				LOG.info("package checksum in file [" + checksum + "]");
				// an empty checksum means the package is not available
				packageAvailable = !checksum.isEmpty();
			} catch (Exception e) {
				LOG.warn("packageIsAvailable error ["+ e.getLocalizedMessage() +"]");
			}
		}
		return packageAvailable;
	}

}
