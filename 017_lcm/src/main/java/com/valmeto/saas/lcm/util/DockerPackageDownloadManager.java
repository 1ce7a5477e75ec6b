/*
 * Package source that works only with files already on local disk. A package counts as ready when
 * a folder named after it exists under the destination; otherwise a matching .zip there is
 * unzipped into that folder. get is synchronized, so concurrent calls on one instance cannot unzip
 * the same package at the same time.
 */
package com.valmeto.saas.lcm.util;

import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.saas.common.file.FileUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerPackageDownloadManager implements PackageDownloadManager {
    final static Logger LOG = LoggerFactory.getLogger(DockerPackageDownloadManager.class);

    @Override
    public synchronized String get(String packageName, String destinationFolder) throws IOException {
        LOG.info(String.format("packageName=%s, destinationFolder=%s",packageName,destinationFolder));

        File path = new File(destinationFolder);
        File folder = new File(path,packageName);
        LOG.info("Checking if package has been unzipped: PackageName=" + packageName + " Folder we are looking:" + folder.toString());
        // An existing folder is accepted as is; its contents are not checked, so a partly unzipped
        // folder also counts as ready.
        if(folder.exists())
        {
            LOG.info("Package:" + packageName + " has been unzipped to folder:" + folder.toString());
            return packageName;
        }

        File fn = new File(path,packageName + ".zip");
        LOG.info("Checking package has not been unzipped: PackageName=" + packageName + " Folder we were looking:" + folder.toString() + " I will check if package zip file: " + fn.toString() + " exists; and try to unzip this one");
        if(!fn.exists())
        {
            // Neither the folder nor the zip exists, so the caller gets an IOException naming the
            // zip path that was checked.
            throw new IOException("package [" + packageName +  "] does not exist" + fn.getAbsolutePath());
        }
        String unzipDirName = packageName;
        File unzipFolder  = new File(path,unzipDirName);
        FileUtil.unzipFile(fn.toPath(), unzipFolder.toPath());
        // Returns the package name, not a path. For example, get("pkg", "apps") looks for
        // apps/pkg, then apps/pkg.zip, and unzips the zip into apps/pkg.
        return packageName;
    }
}
