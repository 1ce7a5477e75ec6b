/*
 * JAXB-bound holder, under root element AppspecDependencyURL, for a dependency URL, its checksum
 * and a dependencyPkgrMetaURL value, each bound straight from its field.
 */
package com.valmeto.saas.common.appspec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AppspecDependencyURL")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppspecDependencyURL {
	private String dependencyURL;
	private String dependencyChecksum;
	private String dependencyPkgrMetaURL;
	public String getDependencyURL() {
		return dependencyURL;
	}
	public void setDependencyURL(String dependencyURL) {
		this.dependencyURL = dependencyURL;
	}
	public String getDependencyPkgrMetaURL() {
		return dependencyPkgrMetaURL;
	}
	public void setDependencyPkgrMetaURL(String dependencyPkgrMetaURL) {
		this.dependencyPkgrMetaURL = dependencyPkgrMetaURL;
	}
	public String getDependencyChecksum() {
		return dependencyChecksum;
	}
	public void setDependencyChecksum(String dependencyChecksum) {
		this.dependencyChecksum = dependencyChecksum;
	}
	
	@Override
	public String toString() {
		// Only the URL and checksum appear in the text; dependencyPkgrMetaURL is not included.
		return "dependencyURL [" + dependencyURL + "]" + " dependencyChecksum[" + dependencyChecksum + "]";
	}
	
	
}
