package com.valmeto.saas.common.agent;

import java.io.IOException;

/*
 * Provides agent packages for download.
 */
public interface PackageDownloadManager
{
    /*
     * Gets the package specified in URL and returns the path of the package
     * @param agentPkgType - String defining package type
     * @param pkgURL - URL to the package
     * @return String containing local path to package built for the type.
     * @throws IOException in case of any failure to download/get package.
     */
    public String get(String agentPkgType, String pkgURL) throws IOException;

    /*
     * Deletes a package this manager downloaded into location. A manager that keeps no
     * copies of its own has nothing to delete.
     */
    public default void deletePackage(String packageName, String location) {
    }
} // PackageDownloadManager
