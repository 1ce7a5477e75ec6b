/*
 * Handles a provisioning request for one app and completes the request's future with DONE or an
 * exception. It checks that the app's version directory holds a mustache.cache file, generates a
 * key and certificate, and stores their paths and passwords in extraEnvProperties. It then asks
 * the manifest supervisor to re-render templates. The rendering outcome comes back to this actor
 * as a MustacheResult, and the wrapper scripts are then regenerated. provision and
 * currentApplication are set by the first step and read by the second, so AppProvision must
 * precede MustacheResult.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

public class ApplicationWorkerForK8 extends ApplicationWorker {
	ApplicationWorkerForK8(ActorRef supervisor, LCMComponents lcmComponents) {
		super(supervisor, lcmComponents);
	}
	/**
	 * Request carrying the app, the manifest supervisor to render with, and a future that reports
	 * the outcome to the requester.
	 */
	public static class AppProvision {
		Application app;

		public CompletableFuture<String> getResult() {
			return result;
		}

		public Application getApp() {
			return app;
		}

		public void setApp(Application app) {
			this.app = app;
		}

		public ActorRef getManifestSupervisorForK8() {
			return manifestSupervisorForK8;
		}

		public void setManifestSupervisorForK8(ActorRef manifestSupervisorForK8) {
			this.manifestSupervisorForK8 = manifestSupervisorForK8;
		}


		public AppProvision(Application app, ActorRef manifestSupervisorForK8) {
			this.app = app;
			this.manifestSupervisorForK8 = manifestSupervisorForK8;
		}
		final CompletableFuture<String> result = new CompletableFuture<>();

		ActorRef manifestSupervisorForK8 ;
	}

	/**
	 * Holds the request in progress; getManifestSupervisorForK8 works only after AppProvision has
	 * been handled.
	 */
	AppProvision provision = null;
	public ActorRef getManifestSupervisorForK8(){
		return provision.getManifestSupervisorForK8();
	}

	/**
	 * Any other message type is dropped without calling unhandled.
	 */
	@Override
	void onRcv(Object message) {
		if (message instanceof AppProvision){
			handleApplication((AppProvision )message);
		} else if(message instanceof MustacheResult){
			handleMustacheResult((MustacheResult )message);
		}
	}

	void handleApplication(AppProvision message) {
		this.currentApplication = message.app;
		provision = message;
		workerState.initializeScriptVariables(message.app);
		// A version directory that cannot be resolved fails the request before any files are
		// checked.
		if (! updateApplicationVersionDirectory()){
			provision.getResult().completeExceptionally(new Exception("Can not resolve app path --"));
			return;
		}
			try {
				// Any exception from the cache check, certificate generation or the ReMustache
				// send fails the request.
				check();
				setCertProps();
				ManifestSupervisorForK8.ReMustache mus = new ManifestSupervisorForK8.ReMustache(this.currentApplication,this.extraEnvProperties,
						this.getApplicationVersionDirectory());
				this.getManifestSupervisorForK8().tell(mus, ActorRef.noSender());
				// The outcome is forwarded to self as a MustacheResult, so wrapper-script setup
				// runs in this actor's message handling rather than on the thread that completes
				// the future.
				mus.getResult().whenComplete((res, exp)-> {
					if(exp != null){
						exp.printStackTrace();
						provision.getResult().completeExceptionally(exp);
					}
					self().tell(new MustacheResult(res,exp), ActorRef.noSender());
				});

			}catch (Throwable t){
				provision.getResult().completeExceptionally(t);
				return;
			}


	}
	/**
	 * Throws IllegalStateException when <version dir>/mustache.cache is missing, which
	 * handleApplication turns into a failed request.
	 */
	void check(){
		LoggerUtil.debugLog(this, "check():");
		LoggerUtil.debugLog(this, String.format("this.getApplicationVersionDirectory(): %s", this.getApplicationVersionDirectory()));
		File mustache_cache = new File(this.getApplicationVersionDirectory().toFile(),"mustache.cache");
		if(mustache_cache.exists() == false) {
			LoggerUtil.debugLog(this, "isThisSingleAppStartUseCase():--no (mustache cache does not exist)");
			throw new IllegalStateException(String.format("Mustache Cache: %s not found.", mustache_cache.toString()));
		}
		LoggerUtil.debugLog(this, "check():--yes");
	}

	static final String CHANGE_IT = "changeit";
	static final String KEYSTORE_PASSWORD_KEY = "lcm_k8_keystore_password";
	static final String TRUST_STORE_PASSWORD_KEY = "lcm_k8_truststore_password";
	/**
	 * Uses the configured property when set, otherwise the CHANGE_IT constant;
	 * getProvisionedTrustStorePassword does the same with its own key.
	 */
	String getProvisionedKeyStorePassword(){
		String retVal = this.lcmComponents.getProperty(KEYSTORE_PASSWORD_KEY);
		return retVal == null ? CHANGE_IT: retVal;
	}

	String getProvisionedTrustStorePassword(){
		String retVal = this.lcmComponents.getProperty(TRUST_STORE_PASSWORD_KEY);
		return retVal == null ? CHANGE_IT: retVal;
	}

	/**
	 * Value that a successful provisioning request's future completes with.
	 */
	public static String DONE = "DONE";
	void setCertProps() throws IOException, Exception{
		Path destDir =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm");
		this.lcmComponents.getCertificateGenerator().generateKeyAndCertificate("app", destDir, "","");
		Path keystorePath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-keystore.jks");
		Path emptyKeystorePath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-empty-keystore.jks");

		Path truststorePath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-truststore.jks");

		Path keyPath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-key.pem");
		Path certPath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-cert-bundle.pem");
		Path cacertPath =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app-ca-bundle.pem");
		Path appSSLProperties =
				Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
						this.currentApplication.getName(),
						this.currentApplication.getVersion(),
						".lcm",
						"app_ssl.properties");



		LoggerUtil.debugLog(this,"certificate generation succeeded");
		this.extraEnvProperties.put("APP_KEYSTORE_PATH", keystorePath.toString());
		// The _POSIX variants replace backslashes with forward slashes, so "C:\a\b" becomes
		// "C:/a/b".
		this.extraEnvProperties.put("APP_KEYSTORE_PATH_POSIX", keystorePath.toString().replace("\\", "/"));
		this.extraEnvProperties.put("APP_KEYSTORE_PASS", getProvisionedKeyStorePassword());
		this.extraEnvProperties.put("APP_EMPTY_KEYSTORE_PATH", emptyKeystorePath.toString());
		this.extraEnvProperties.put("APP_EMPTY_KEYSTORE_PATH_POSIX", emptyKeystorePath.toString().replace("\\", "/"));
		// The empty keystore is given the same password as the app keystore.
		this.extraEnvProperties.put("APP_EMPTY_KEYSTORE_PASS", getProvisionedKeyStorePassword());
		this.extraEnvProperties.put("APP_TRUSTSTORE_PATH", truststorePath.toString());
		this.extraEnvProperties.put("APP_TRUSTSTORE_PATH_POSIX", truststorePath.toString().replace("\\", "/"));
		this.extraEnvProperties.put("APP_TRUSTSTORE_PASS", getProvisionedTrustStorePassword());

		this.extraEnvProperties.put("APP_KEY_PATH", keyPath.toString());
		this.extraEnvProperties.put("APP_KEY_PATH_POSIX", keyPath.toString().replace("\\", "/"));
		this.extraEnvProperties.put("APP_CERT_PATH", certPath.toString());
		this.extraEnvProperties.put("APP_CERT_PATH_POSIX", certPath.toString().replace("\\", "/"));
		this.extraEnvProperties.put("APP_CACERT_PATH", cacertPath.toString());
		this.extraEnvProperties.put("APP_CACERT_PATH_POSIX", cacertPath.toString().replace("\\", "/"));

		this.extraEnvProperties.put("APP_SSL_KEY_TRUST_STORE_PROPS",appSSLProperties.toString());

	}
	/**
	 * Carries either the rendering output or the failure; handleMustacheResult reads only the
	 * failure.
	 */
	public static class MustacheResult{
		public MustacheResult(String result, Throwable t) {
			this.result = result; this.t = t;
		}

		String result ;
		Throwable t;
	}
	void handleMustacheResult(MustacheResult mr) {
		boolean retVal = false;
		// A rendering failure ends the request before wrapper scripts are touched.
		if (mr.t != null) {
			provision.getResult().completeExceptionally(mr.t);
			return;
		}
		try{
			retVal = this.setupWrapperScripts(this.currentApplication);
			// A false return from setupWrapperScripts is turned into a failed request, just as a
			// thrown error is.
			if (retVal == false) {
				provision.getResult().completeExceptionally(new Exception("Error at wrapper script regeneration"));
				return;
			}
		}catch (Throwable t){
			provision.getResult().completeExceptionally(t);
			return;
		}
		this.provision.getResult().complete(DONE);
	}

}
