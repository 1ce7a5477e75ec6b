package com.valmeto.saas.lcm;

import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.runtime.common.application.Application;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Manages deployed apps; created through LifecycleManagerFactory.Builder.build.
 */
public interface LifecycleManager {

    /**
     * build handles only NATIVE; a null type also makes build throw.
     */
    enum Type {
        NATIVE;
    }

    /**
     * Property keys read from the merged properties that Builder.build assembles.
     */
    String APP_PATH = "lcm.app.path";                   //location to cp apps
    String DOWNLOAD_PATH = "lcm.download.path";         //location to download apps
    String DOWNLOAD_THREADS = "lcm.download.threads";   //how many download threads to make
    String CACHE_PATH = "lcm.cache.path"; //location of the file cache
    String CACHE_SUFFIX = "lcm.cache.suffix"; //the file suffix to use for cache files
    String CACHE_CHARSET_NAME = "lcm.cache.charset.name"; //the charset to use in cache files
    String CACHE_HASH_ALGO = "lcm.cache.hash.algorithm";
    String CACHE_READ_ON_STARTUP = "lcm.cache.read.on.startup";
    String PORT_LOW = "lcm.port.low";
    String PORT_HIGH = "lcm.port.high";
    String MANIFEST_THREADS = "lcm.manifest.threads";  //how many manifest threads to use
    String MANIFEST_USE_SYMLINKS = "lcm.manifest.use.symlinks";
    String PROCESS_CHECK_TIMER_MSEC = "lcm.process.check.timer.msec";
    String TEMP_DIR = "lcm.temp.dir"; //temp dir used by the LCM
    String DEBUG_STOP_AFTER_DEPLOY_SCRIPT = "lcm.stop.after.deploy.script";
    /**
     * Config files must use the key string, whatever the constant is called.
     */
    String MAX_STATUS_TIMEOUT_ERR_ATTEMTPS="lcm.max.status.timeout.attempts";

    String ERROR_NOT_INITIALIZED = "App list not initialized";
    /**
     * Tells the lifecycle manager which apps are currently running.
     * @param appsJustLoggedAsRunning
     */
    public void updateRunningApps(List<Application> appsJustLoggedAsRunning);
  

    /**
     * This method should be called before shutting down the LCM so it can clean up anything it needs to before we shutdown.
     */
    public Future<Object> cleanShutdown();    
    
    /**
     * Stops all apps and shuts down the LCM.
     * @throws Exception 
     */
    public void stopAllAndShutdown() throws Exception;

    /**
     * Returns a list of all currently referenced apps and their dependencies
     * @throws Exception 
     */
    public ActiveAppsAndDependencies getActiveAppsAndDependencies() throws Exception;

}
