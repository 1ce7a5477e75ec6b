/*
 * Holds an artifact's download locations: CDN URLs, a PDM URL, an old PDM URL and a checksum. Each
 * setter returns the same instance so calls chain, as the mapper uses them.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadArtifactUrls {
    private List<String> cdnDownloadURLs;
    private String pdmDownloadURL;
    private String checksum;
    private String oldPdmDownloadURL;

    /**
     * Starting with an empty list means an instance whose CDN list is never set returns an empty
     * list rather than null.
     */
    public DownloadArtifactUrls() {
        this.cdnDownloadURLs = new ArrayList<>();
    }

    public List<String> getCdnDownloadURLs() {
        return this.cdnDownloadURLs;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getCdnDownloadURLs.
     */
    public DownloadArtifactUrls setCdnDownloadURLs(List<String> cdnDownloadURLs) {
        this.cdnDownloadURLs = cdnDownloadURLs;
        return this;
    }

    public String getPdmDownloadURL() {
        return this.pdmDownloadURL;
    }

    public DownloadArtifactUrls setPdmDownloadURL(String pdmDownloadURL) {
        this.pdmDownloadURL = pdmDownloadURL;
        return this;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public DownloadArtifactUrls setChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    public String getOldPdmDownloadURL() {
        return this.oldPdmDownloadURL;
    }

    public DownloadArtifactUrls setOldPdmDownloadURL(String oldPdmDownloadURL) {
        this.oldPdmDownloadURL = oldPdmDownloadURL;
        return this;
    }
}
