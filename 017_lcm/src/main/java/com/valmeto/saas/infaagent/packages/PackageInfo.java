package com.valmeto.saas.infaagent.packages;

import java.util.List;

/**
 * Where each part of a package's package/ folder goes in the application's version folder, as
 * its packageInfo.xml lists it.
 */
public class PackageInfo {

    /**
     * Copies package/&lt;from&gt; (a file or a folder) to &lt;version folder&gt;/&lt;to&gt;.
     */
    public static class FileMap {
        private final String from;
        private final String to;

        public FileMap(String from, String to) {
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    private final List<FileMap> fileMaps;

    public PackageInfo(List<FileMap> fileMaps) {
        this.fileMaps = fileMaps;
    }

    public List<FileMap> getFileMaps() {
        return fileMaps;
    }
}
