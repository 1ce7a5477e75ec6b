package com.valmeto.saas.lcm.util;

import com.google.common.io.Files;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.saas.common.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/**
 * <pre>
 * The LocalPackageDownloadManager is an implementation of {@link PackageDownloadManager} for downloading a local file.
 * Sample usage:
 * <pre>
 *     LocalPackageDownloadManager pdm = new LocalPackageDownloadManager();
 *     String src = "/absolute/path/to/example.zip";
 *     String dest = "/absolute/path/to/destination_root_folder";
 *
 *     String unzipDir = pdm.get(src, dest);
 *
 * Result:
 *     /absolute/path/to/destination_root_folder/packages/example.zip
 *     /absolute/path/to/destination_root_folder/unzipped/example/...(uncompressed content)...
 * </pre>
 */
public class LocalPackageDownloadManager implements PackageDownloadManager {

    //always 'true'
    private final boolean useAbsolutePaths = true;

    //archived zip subdir
    protected final String packagesFolder;

    //unzipped zip subdir
    protected final String unzipFolder;

    /**
     * Both folder names are resolved under the destination root passed to get: the archive copy
     * goes in packagesFolder and the extracted content goes in unzipFolder.
     */
    public LocalPackageDownloadManager(String packagesFolder, String unzipFolder) {
        this.packagesFolder = packagesFolder;
        this.unzipFolder = unzipFolder;
    }

    /**
     * The default names give the layout shown in the class example: root/packages/example.zip and
     * root/unzipped/example.
     */
    public LocalPackageDownloadManager() {
        this("packages", "unzipped");
    }

    /**
     * Copy a local package into a local directory and unzip it there.
     * Case1: Provide a local zip file, it will be unzipped to a destination folder.
     * Case2: Provide a package path without the .zip extension, the same path with .zip appended should exist.
     * Case 3: Exception is thrown
     *
     * @param packageName
     * @param destinationFolder
     * @return returns relative path of the unzipped folder
     * @throws IOException
     */
    @Override
    public synchronized String get(String packageName, String destinationFolder) throws IOException {
        Path srcPath = null;
        Path rootDestPath = null;
        FileSystem fs = FileSystems.getDefault();
        // useAbsolutePaths is always true, so srcPath and rootDestPath are always set before they
        // are used below.
        if (useAbsolutePaths) {
            srcPath = fs.getPath(packageName);
            rootDestPath = fs.getPath(destinationFolder);
        }


        //destination of the zip file copy
        Path pkgDestPath = fs.getPath(rootDestPath.toString(), packagesFolder, srcPath.getFileName().toString());

        //ensure the target folder exists
        File cf = pkgDestPath.getParent().toFile();
        cf.mkdirs();

        //check the src and copy
        File srcFileOrFolder = srcPath.toFile();
        // The .zip fallback is tried only when the given path is missing. An existing path is
        // copied as it is, whatever its extension.
        if (!srcFileOrFolder.exists()) {

            //case 1
            if (Files.getFileExtension(packageName).equals("zip")) {
                // A missing name that already ends in .zip gets no second lookup.
                throw new IOException("package [" + packageName + "] does not exist");
            }

            //case 2
            srcPath = new File(srcPath.toString() + ".zip").toPath();
            if (!srcPath.toFile().exists()) {
                throw new IOException("package [" + packageName + "] does not exist");
            }
        }
        //copy the .zip to the root/packages folder
        Files.copy(srcPath.toFile(), pkgDestPath.toFile());


        //unzip to the new location
        String unzipDirName = FilenameUtils.removeExtension(srcPath.getFileName().toString());
        String relativeUnzipDir = fs.getPath(unzipFolder, unzipDirName).toString();
        Path absoluteUnzipDir = fs.getPath(rootDestPath.toString(), relativeUnzipDir);

        FileUtil.unzipFile(pkgDestPath, absoluteUnzipDir);
        // The returned path is relative to destinationFolder, for example "unzipped/example".
        // Callers join it with that root.
        return relativeUnzipDir;
    }
}
