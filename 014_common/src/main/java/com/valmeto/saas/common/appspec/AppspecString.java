/*
 * JAXB-bound wrapper, root element AppspecString, carrying a single appspec string that is
 * marshalled through field access.
 */
package com.valmeto.saas.common.appspec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AppspecString")
@XmlAccessorType (XmlAccessType.FIELD)
public class AppspecString {
	private String appspec;

	public String getAppspec() {
		return appspec;
	}

	public void setAppspec(String appspec) {
		this.appspec = appspec;
	}
}
