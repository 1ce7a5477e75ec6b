/*
 * Wraps another Configurator. The wrapped one is configured with the credentials first, and then
 * every application spec from the provider is handed to the storage in list order. Construction
 * only keeps the three collaborators; all the work happens in configure.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.infaagent.agentcore.AppSpecProvider;
import com.valmeto.saas.infaagent.agentcore.AppSpecStorage;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Configurator;
import com.valmeto.saas.infaagent.appscommon.Credentials;

import java.io.IOException;
import java.util.List;

public class ServerlessConfigurator implements Configurator {

	private final Configurator delegate;
	
	private final AppSpecProvider appSpecProvider;
	
	private final AppSpecStorage appSpecStorage;
	
	public ServerlessConfigurator(Configurator delegate, AppSpecProvider appSpecProvider, AppSpecStorage appStorage) {
		this.delegate = delegate;
		this.appSpecProvider = appSpecProvider;
		this.appSpecStorage = appStorage;
	}

	@Override
	public void configure(Credentials c) throws AuthenticationException, IOException {
		delegate.configure(c);
		// Any failure after the delegate succeeds comes out as an IOException wrapping the cause,
		// including the empty-list check below. Specs stored before a failing one stay stored.
		try { 
			List<Application> appSpecs = appSpecProvider.getAppSpecs();
			if(appSpecs.isEmpty()) {
				throw new IllegalStateException("No AppSpecs found to run!");
			}
			
			for(Application a : appSpecs) {
				appSpecStorage.store(a);
			}
		} catch(Exception e) {
			throw new IOException(e);
		}
	}

}
