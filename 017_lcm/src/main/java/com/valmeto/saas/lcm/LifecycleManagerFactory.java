/*
 * Creates LifecycleManager instances through a fluent Builder that gathers configuration,
 * collaborators and callbacks. build merges properties from an optional config URL with explicitly
 * set properties and fills in defaults. It then hands the Builder itself to
 * NativeLifecycleManager, which can reach those settings only through the public getters. When no
 * ActorSystem is supplied, a lazily created default system is shared across builders; shutdown
 * terminates it and clears it so the next request creates a new one.
 */
package com.valmeto.saas.lcm;

import akka.actor.ActorSystem;

import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.lcmnative.NativeLifecycleManager;
import com.valmeto.saas.lcm.util.AkkaUtil;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifecycleManagerFactory {

    private static final Logger logger = LoggerFactory.getLogger(LifecycleManagerFactory.class);

    /**
     * Shared fallback system, created lazily under the class lock; null before first use and after
     * shutdown.
     */
    private static ActorSystem defaultActorSystem;

    private LifecycleManagerFactory() {

    }

    /**
     * The class-level lock makes concurrent first callers share one system instead of each
     * creating their own.
     */
    private static ActorSystem acquireDefaultActorSystem() {
        synchronized (LifecycleManagerFactory.class) {
            if (defaultActorSystem == null) {
                LoggerUtil.debugLog(logger, "creating the default actor system");
                defaultActorSystem = ActorSystem.create("LifecycleManagerFactoryDefault");   //$NON-NLS-1$ 
            }
            return defaultActorSystem;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the shared default is shut down; systems passed to setActorSystem are left alone, and a
     * Builder that already fetched the default keeps its reference to the old system.
     */
    public static void shutdown() {
        if (defaultActorSystem != null) {
            LoggerUtil.debugLog(logger, "shutting down the default actor system");
            AkkaUtil.shutdown(defaultActorSystem);
            defaultActorSystem = null;
        }
    }

    public static class Builder {

        /**
         * Copied over the file values during build, so these win on duplicate keys.
         */
        private Properties initial_properties; // properties initially set by user
        private URL configFile; // alternative to fully specified properties if you want to use a file
        private ActorSystem actorSystem;

        private PackageDownloadManager pkgDownloadManager;
        private AgentApplicationCertificateGenerator certificateGenerator;        
        private AppLifeCycleListener appLifeCycleListener;
        private Map<String, String> appProperties;

        /**
         * Used unless replaced: every application gets the mode "stop".
         */
        private AppShutdownModeProvider appShutdownModeProvider = new AppShutdownModeProvider() {
            @Override
            public String getShutdownMode(Application app) {
                return "stop";
            }
        };

        private SettableFuture<List<Application>> appListFromFileCacheAtStartupFuture;

        /**
         * Null until build runs, so getProperties before build returns null.
         */
        private Properties final_properties;

        private Builder() {

        }

        public Builder setLCMProperties(Properties properties) {
            this.initial_properties = properties;
            return this;
        }
        
        public Properties getProperties() { 
             return this.final_properties;
        }
        
        public Builder setConfigFile(URL configFile) {
            this.configFile = configFile;
            return this;
        }
        
        public Builder setActorSystem(ActorSystem actorSystem) {
            this.actorSystem = actorSystem;
            return this;
        }

        /**
         * Falls back to the shared default and stores it, so later calls on this Builder return
         * the same system even after the factory default is replaced.
         */
        public ActorSystem getActorSystem() {
            if (this.actorSystem == null) {
                this.actorSystem = acquireDefaultActorSystem();
            }
            return this.actorSystem;
        }

        public Builder setLifecycleEventCallback(AppLifeCycleListener appLifeCycleListener) {
            this.appLifeCycleListener = appLifeCycleListener;
            return this;
        }

        public Builder setApplistReadFromFileCacheFuture(SettableFuture<List<Application>> appListAtStartupFuture) {
            this.appListFromFileCacheAtStartupFuture = appListAtStartupFuture;
            return this;
        }

        public SettableFuture<List<Application>> getAppListFromFileCacheAtStartupFuture() {
            return this.appListFromFileCacheAtStartupFuture;
        }

        public AppLifeCycleListener getLifecycleEventCallback() {
            return this.appLifeCycleListener;
        }

        
        
        public Builder setPackageDownloadManager(PackageDownloadManager pkgDownloadManager) {
            this.pkgDownloadManager = pkgDownloadManager;
            return this;
        }

        public PackageDownloadManager getPackageDownloadManager() {
            return pkgDownloadManager;
        }
        
        public Builder setCertificateGenerator(AgentApplicationCertificateGenerator certificateGenerator) {
        	this.certificateGenerator = certificateGenerator;
        	return this;
        }
        
        public Builder setAppShutdownModeProvider(AppShutdownModeProvider appShutdownModeProvider) { 
            this.appShutdownModeProvider = appShutdownModeProvider;
            return this;
        }
        
        public AgentApplicationCertificateGenerator getCertificateGenerator() {
        	return certificateGenerator;
        }
        
        public AppShutdownModeProvider getAppShutdownModeProvider() {
            return appShutdownModeProvider;
        }
        
        public Builder setGlobalAppEnvironmentProperties(Map<String, String> appProperties) {
            // Guava copies the map, so later changes to the caller's map are not seen; a null map,
            // key or value throws NullPointerException here.
            this.appProperties = ImmutableMap.copyOf(appProperties);
            return this;
        }

        public Map<String, String> getGlobalAppEnvironmentProperties() {
            return appProperties;
        }

        public LifecycleManager build(LifecycleManager.Type type) throws Exception {

            this.final_properties = new Properties();

            if (configFile != null) {
                // The stream is closed even if loading fails; an IOException from opening or
                // reading propagates out of build.
                try (InputStream is = configFile.openStream();) {
                    final_properties.load(is);
                }
            }

            if (initial_properties != null) {
                // Iterates entrySet, which excludes any defaults chained into the supplied
                // Properties; for example, file lcm.port.low=1000 and explicit lcm.port.low=2000
                // give 2000.
                for (Map.Entry<Object, Object> entry : initial_properties.entrySet()) {
                    this.final_properties.put(entry.getKey(), entry.getValue());
                }
            }

            // Gives the manager an empty map rather than null when no environment properties were
            // set.
            if (this.appProperties == null) {
                this.appProperties = Collections.<String, String> emptyMap();
            }

            if (type == LifecycleManager.Type.NATIVE) {
                logger.debug("creating a new NativeLifecycleManager"); //$NON-NLS-1$
                // The manager receives the Builder itself and reads its configuration from the
                // getters.
                return new NativeLifecycleManager(this);
            }

            // NATIVE is the only Type constant, so this is reached only for a null type.
            throw new Exception("unknown LifecycleManager type");
        }
    }

}
