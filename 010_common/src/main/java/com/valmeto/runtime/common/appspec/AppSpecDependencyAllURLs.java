package com.valmeto.runtime.common.appspec;

import java.util.List;

/**
 * Where a package can be downloaded, as the cloud answers for it: CDN locations, the package
 * service URL and its older form, and the zip's checksum.
 */
public class AppSpecDependencyAllURLs {

	private List<String> cdnDownloadURLs;
	private String pdmDownloadURL;
	private String checksum;
	private String oldPdmDownloadURL;

	public List<String> getCdnDownloadURLs() {
		return cdnDownloadURLs;
	}

	public void setCdnDownloadURLs(List<String> cdnDownloadURLs) {
		this.cdnDownloadURLs = cdnDownloadURLs;
	}

	public String getPdmDownloadURL() {
		return pdmDownloadURL;
	}

	public void setPdmDownloadURL(String pdmDownloadURL) {
		this.pdmDownloadURL = pdmDownloadURL;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getOldPdmDownloadURL() {
		return oldPdmDownloadURL;
	}

	public void setOldPdmDownloadURL(String oldPdmDownloadURL) {
		this.oldPdmDownloadURL = oldPdmDownloadURL;
	}
}
