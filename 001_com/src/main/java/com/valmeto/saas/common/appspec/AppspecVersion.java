/*
 * Holds an appspec name and a version as a JAXB root element named AppspecVersion, bound by field
 * access, and joins the two into a single string key.
 */
package com.valmeto.saas.common.appspec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AppspecVersion")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppspecVersion {
	private String appspecName;
	private String version;

	public AppspecVersion() {
	}

	public AppspecVersion(String appspecName, String version) {
		this.appspecName = appspecName;
		this.version = version;
	}

	public String getAppspecName() {
		return appspecName;
	}

	public void setAppspecName(String appspecName) {
		this.appspecName = appspecName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String toString() {
		return "appspecName [" + appspecName + "] version [" + version + "]";
	}

	/**
	 * Joins the name and version with an underscore, e.g. name "web" and version "1.2" give
	 * "web_1.2"; a null part appears as the text "null".
	 */
	public String getKey() {
		return appspecName + "_" + version;
	}
}
