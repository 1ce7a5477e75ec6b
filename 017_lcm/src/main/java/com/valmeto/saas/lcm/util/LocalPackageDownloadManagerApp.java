/*
 * Runs a single local package copy-and-unzip as a demonstration. It uses the default
 * `packages`/`unzipped` subfolders and prints where the archive was extracted; any failure is
 * caught and printed by `main`.
 */
package com.valmeto.saas.lcm.util;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;

public class LocalPackageDownloadManagerApp {

    public static void main( String[] args ){
        try {
            LocalPackageDownloadManagerApp lpdma = new LocalPackageDownloadManagerApp();
            lpdma.run();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void run() throws Exception{

        LocalPackageDownloadManager lpdm = new LocalPackageDownloadManager();

        FileSystem fs = FileSystems.getDefault();
        String pkg = fs.getPath("/scratch/src/abc.zip").toString();
        String root = fs.getPath("/scratch/downloads").toString();

        String result = lpdm.get(pkg, root);
        // `get` returns a path relative to the destination root, so it is joined back onto `root`;
        // for `abc.zip` that is `unzipped/abc`, giving `/scratch/downloads/unzipped/abc`.
        String unzipped = fs.getPath(root, result).toString();

        System.out.println("unzipped to: '" + unzipped + "'");
    }
}
