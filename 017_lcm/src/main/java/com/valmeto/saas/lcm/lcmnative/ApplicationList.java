/*
 * An ArrayList of applications filled by copying the given list, handled by AppListManager as the
 * desired set.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.valmeto.runtime.common.application.Application;

import java.util.ArrayList;
import java.util.List;

class ApplicationList extends ArrayList<Application> {
    ApplicationList(List<Application> appList){
	        this.addAll(appList);
	}
}
