/*
 * Builds a native LifecycleManager from an optional actor system, an optional config file path,
 * optional properties and a package download manager, and prints every application state change to
 * stdout. Callers pass application definitions, either parsed from a stream or as a ready list, to
 * the manager's running-app update. Closing waits up to ten seconds for a clean manager shutdown
 * and then shuts the factory down.
 */
package com.valmeto.saas.lcm.util;

import akka.actor.ActorSystem;

import com.google.common.collect.Lists;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class LCMRunner implements Closeable
{

  private final LifecycleManager lcm;

  public LCMRunner(String config,
      Properties properties,
      PackageDownloadManager pkgDownloadManager) throws Exception
  {
    this(null, config, properties, pkgDownloadManager);
  }

  public LCMRunner(ActorSystem actor,
      String config,
      Properties properties,
      PackageDownloadManager pkgDownloadManager) throws Exception
  {
    // A null actor system is passed straight to the builder, as the three-argument constructor
    // does. A null config yields no config URL; otherwise the path is turned into a file: URL.
    lcm = LifecycleManagerFactory.builder()
        .setActorSystem(actor)
        .setLifecycleEventCallback(new AppLifeCycleListener()
        {
          @Override
          public void stateChanged(AppLifeCycleEvent event)
          {
            AppContext ctx = event.getContext();
            // Prints lines of the form "name-version -> state" for every lifecycle event.
            System.out.println(ctx.getName() + "-" + ctx.getVersion() + " -> " +
                ctx.getState());
          }
        })
        .setConfigFile(config == null ? null : new File(config).toURI().toURL())
        .setLCMProperties(properties)
        .setPackageDownloadManager(pkgDownloadManager)
        .build(LifecycleManager.Type.NATIVE);
  }

  public void shutdown()
  {
    try
    {
      // Exceptions, a ten-second timeout included, are only printed, so the factory shutdown below
      // runs regardless.
      lcm.cleanShutdown().get(10, TimeUnit.SECONDS);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    LifecycleManagerFactory.shutdown();
  }

  public void readAppSpec(InputStream is) throws Exception
  {
    // readFrom yields one Application, which is wrapped in a single-element list and handed to
    // updateApps.
    updateApps(Lists.newArrayList(ApplicationFactory.readFrom(is)));
  }

  public void updateApps(List<Application> appList) throws Exception
  {
    lcm.updateRunningApps(appList);
  }

  @Override
  public void close() throws IOException
  {
    // Lets try-with-resources use the same shutdown path.
    shutdown();
  }

}
