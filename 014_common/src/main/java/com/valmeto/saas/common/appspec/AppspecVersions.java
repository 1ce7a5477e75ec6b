/*
 * JAXB root element AppspecVersions wrapping a list of AppspecVersion entries, bound directly
 * through its field.
 */
package com.valmeto.saas.common.appspec;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AppspecVersions")
@XmlAccessorType (XmlAccessType.FIELD)
public class AppspecVersions {
	// required = true marks the element as mandatory in a generated schema; plain unmarshalling
	// does not enforce it.
	@XmlElement(required = true)
	private List<AppspecVersion> appspecVersions;

	public List<AppspecVersion> getAppspecVersions() {
		return appspecVersions;
	}

	public void setAppspecVersions(List<AppspecVersion> appspecVersions) {
		this.appspecVersions = appspecVersions;
	}
}
