/*
 * Fronts login and logout for callers by handing each call to one internal delegate chosen at
 * construction: the Florence one when the configuration targets Florence, else the legacy one.
 * Both share this object's configuration, mapper and context, so the session the inner delegate
 * stores is visible to the caller.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.florence.FlorenceUserDelegate;
import com.valmeto.saas.utils.Configuration;

public class UserDelegate extends BaseDelegate {

	private IUserDelegate userDelegateInternal;

    public UserDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
        super(configuration, om, context);
		// Turn off debug level logging for user delegate
		this.isDebug = false;
		
		if (configuration.isTargetEnvFlorence()) {
			userDelegateInternal = new FlorenceUserDelegate(configuration, om, context);
		} else {
			userDelegateInternal = new LegacyICSUserDelegate(configuration, om, context);
		}
	}

    public JsonNode login(String login, String password) {
		return userDelegateInternal.login(login, password);
    }

    public JsonNode logout() {
		return userDelegateInternal.logout();
	}


}
