/*
 * Opens and closes channel tunnels for an agent's applications, keyed by application name and
 * version. createTunnelIfNeeded registers the application and schedules one open task on a daemon
 * pool for each listener that uses a tunnel. Each task retries until its tunnel opens and is added
 * to the application's list, or is closed because the application was unregistered in the
 * meantime. An observer on every tunnel replaces tunnels that enter the error state.
 * closeTunnelIfNeeded unregisters an application and closes its tunnels in the background, close
 * stops the pool and then closes whatever remains, and all access to the tunnel map is
 * synchronized on the map.
 */
package com.valmeto.saas.discovery.client;

import com.valmeto.cloud.common.tunnel.Credentials;
import com.valmeto.cloud.common.tunnel.Tunnel;
import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.cloud.common.tunnel.TunnelFactory;
import com.valmeto.cloud.common.tunnel.impls.TunnelListenerImpl;
import com.valmeto.cloud.common.tunnel.netty4.NettyThreadPools;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.Listener;
import com.valmeto.runtime.common.retry.BoundedExponentialBackOffPolicy;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.discovery.ServiceMsg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.tunnel.TunnelFatalException;
import com.valmeto.saas.tunnel.TunnelHttpNonFatalException;
import com.valmeto.saas.tunnel.client.TunnelClient;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.event.Level;

public class ChannelClientService implements Closeable {

  private static final org.slf4j.Logger LOG =
      org.slf4j.LoggerFactory.getLogger(ChannelClientService.class);
  private final TunnelFactory tunnelFactory;
  private final AgentProperties agentProperties;

  /**
   * Map key for an application; equality and hash use name and version, so a freshly built
   * instance finds an existing entry. Both values must be non-null because hashCode and equals
   * dereference them.
   */
  private final class Application {
    private final String appName;
    private final String appVersion;

    private Application(String appName, String appVersion) {
      super();
      this.appName = appName;
      this.appVersion = appVersion;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + this.appName.hashCode();
      result = prime * result + this.appVersion.hashCode();
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      Application o = (Application) obj;
      return this.appName.equals(o.appName) && this.appVersion.equals(o.appVersion);
    }

    @Override
    public String toString() {
      return this.appName + "_" + this.appVersion;
    }
  }

  /**
   * Registered applications and the tunnels opened for them; an application counts as registered
   * while it has an entry, even one with an empty list.
   */
  private final Map<Application, List<Tunnel>> applicationTunnels = new HashMap<>();

  /**
   * The threads are daemons, so pending open retries never keep the JVM running; all of them share
   * one name carrying the agent id.
   */
  private final ExecutorService cachedThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "channel-service-daemon-thread-" + agentProperties.getId());
      thread.setDaemon(true);
      return thread;
    }
  });

  /**
   * Acts only on the error state. Under the lock it drops the failed tunnel from its application's
   * list and schedules a replacement with the same context and timeout, then closes the failed
   * tunnel outside the lock. If the application is no longer registered, nothing is reopened or
   * closed here.
   */
  private final Observer observer = new Observer() {
    @Override
    public void update(Observable o, Object arg) {
      Tunnel t = (Tunnel) o;
      Tunnel.State state = (Tunnel.State) arg;
      if (state == Tunnel.State.error) {
        List<Tunnel> tunnelsToClose = null;
        synchronized (applicationTunnels) {
          TunnelContext tunnelContext = t.getTunnelContext();
          Application app =
              new Application(tunnelContext.getAppName(), tunnelContext.getAppVersion());
          List<Tunnel> openTunnels = applicationTunnels.get(app);
          if (openTunnels != null) {
            tunnelsToClose = new ArrayList<>();
            for (Iterator<Tunnel> iter = openTunnels.iterator(); iter.hasNext(); ) {
              Tunnel openTunnel = iter.next();
              if (openTunnel.equals(t)) {
                tunnelsToClose.add(openTunnel);
                iter.remove();
              }
            }
            LOG.info("Tunnel error occurred for application [" + app.toString() + "] listener ["
                + tunnelContext.getListener().getName() + "]. [" + t.getBrokenErrMsg() + "]");
            LOG.info(
                "Attempt to re-establish new tunnel for application [" + app.toString()
                    + "] listener [" + tunnelContext.getListener().getName() + "]");

            // The cast requires every observed tunnel to be a TunnelClient so its timeout can be
            // read.
            asynchOpenTunnel(t.getTunnelContext(), ((TunnelClient) t).getTunnelTimeout());
          }
        }
        closeTunnelsForAppContext(tunnelsToClose);
      }
    }
  };

  /**
   * User and password are read from the agent properties each time they are requested, not
   * captured when the service is built.
   */
  private final Credentials agentCredentials = new Credentials() {
    @Override
    public String getUser() {
      return ChannelClientService.this.agentProperties.getAuthId();
    }

    @Override
    public String getPassword() {
      return ChannelClientService.this.agentProperties.getDecryptedPassword();
    }
  };

  public ChannelClientService(AgentProperties agentProperties,TunnelFactory factory) {
    this.agentProperties = agentProperties;
    this.tunnelFactory = factory;
  }

  public void createTunnelIfNeeded(AppContext appContext) {
    LOG.info("Check we need to open tunnels for application [" + appContext.getName() + "_"
        + appContext.getVersion() + "]");
    for (Listener listener : appContext.getListeners()) {
      if (listener.usesTunnel()) {
        synchronized (applicationTunnels) {
          TunnelContext tunnelContext = TunnelContext.builder()
              .setAppName(appContext.getName())
              .setAppVersion(appContext.getVersion())
              .setListener(new TunnelListenerImpl(listener.getName(), listener.getHost(), listener.getPort()))
              .setCredentials(agentCredentials)
              .build();

          Application app = new Application(appContext.getName(), appContext.getVersion());

          // The list must exist before the open task runs, or the task finds no entry and closes
          // the tunnel it just opened. An existing list is kept, so calling again for a registered
          // application adds further tunnels to it.
          if (!applicationTunnels.containsKey(app)) {
            applicationTunnels.put(app, new ArrayList<>());
          }
          asynchOpenTunnel(tunnelContext, getTunnelTimeout(appContext));
        }
      } else {
        LOG.info("Listener " + listener.getName() + " does not use a tunnel.");
      }
    }
  }

  /**
   * Passes -1 as the fallback when TunnelTimeoutPeriod is absent, and ChannelServiceTunnelFactory
   * replaces a negative timeout with its configured one. The cast assumes the property value is a
   * String.
   */
  private long getTunnelTimeout(AppContext appContext) {
    String value = (String) appContext.getProperties().get("TunnelTimeoutPeriod");
    return StringUtil.stringToLong(value, -1);
  }

  private class OpenTunnelTask implements Runnable {
    private final TunnelContext tunnelContext;
    private final long timeout;

    private OpenTunnelTask(TunnelContext tunnelContext, long timeout) {
      this.tunnelContext = tunnelContext;
      this.timeout = timeout;
    }

    /**
     * Loops until a tunnel opens, a TunnelFatalException ends the attempts, or the back-off policy
     * refuses another wait; every other Throwable is logged and retried.
     */
    @Override
    public void run() {
      BoundedExponentialBackOffPolicy policy = new BoundedExponentialBackOffPolicy(-1, 5000, 120000);

      Tunnel t = null;
      while (true) {
        try {
          t = tunnelFactory.create(tunnelContext, getLevel(), timeout);
          // The observer is attached before open so that an error during or after opening reaches
          // it.
          t.addObserver(observer);
          t.open();

          AuditLog.info(
              ServiceMsg.TUNNEL_OPENED.getInfaMessage(tunnelContext.getListener().getName(),
                  tunnelContext.getAppName(), tunnelContext.getAppVersion()));
          // Registration is checked under the lock only after the tunnel is open, so if the
          // application was unregistered while the tunnel was opening, the tunnel is closed below
          // rather than left untracked.
          synchronized (applicationTunnels) {
            Application application = new Application(tunnelContext.getAppName(), tunnelContext.getAppVersion());
            List<Tunnel> listeners = applicationTunnels.get(application);
            if (listeners != null) {
              listeners.add(t);
              break;
            }
          }
          // The application is no longer registered, so close the tunnel that was just opened.
          AuditLog.info(
              ServiceMsg.CLOSE_RECENTLY_OPENED_TUNNEL.getInfaMessage(
                  tunnelContext.getListener().getName(), tunnelContext.getAppName(),
                  tunnelContext.getAppVersion()));
          t.close();
          break;
        } catch (Throwable e) {
          if (t != null) {
            t = null;
          }
          AuditLog.error(
              ServiceMsg.FAILED_TO_OPEN_TUNNEL.getInfaMessage(tunnelContext.getListener().getName(),
                  tunnelContext.getAppName(), tunnelContext.getAppVersion(), e.getMessage()));
          // A non-fatal HTTP failure also logs its detailed message and is then retried like any
          // other error.
          if (e instanceof TunnelHttpNonFatalException) {
            LOG.error(((TunnelHttpNonFatalException) e).getDetailedMessage());
          }
          if (e instanceof TunnelFatalException) {
            LOG.error("Service does not exist. Do not attempt to re-open tunnel for {}", tunnelContext);
            break;
          }

          if (!policy.doBackOff())
            break;
        }
      }
    }

  }

  /**
   * Runs on the cached pool; once close has shut the pool down, execute rejects new tasks with
   * RejectedExecutionException.
   */
  private void asynchOpenTunnel(final TunnelContext tunnelContext, final long timeout) {

    cachedThreadPool.execute(new OpenTunnelTask(tunnelContext, timeout));
  }

  public void closeTunnelIfNeeded(AppContext appContext) {
    LOG.info("Check we need to close tunnels for application [" + appContext.getName() + "_"
        + appContext.getVersion() + "]");

    List<Tunnel> openTunnels;
    // Removing the entry unregisters the application, so open tasks still in flight close what
    // they open and the observer stops reopening these tunnels. openTunnels is null for an unknown
    // application, and the close task ignores null.
    synchronized (applicationTunnels) {
      Application app = new Application(appContext.getName(), appContext.getVersion());
      openTunnels = applicationTunnels.remove(app);
    }
    asynchCloseTunnels(openTunnels);
  }

  private void asynchCloseTunnels(final List<Tunnel> tunnelsToClose) {
    cachedThreadPool.execute(new CloseTunnelTask(tunnelsToClose));
  }

  private class CloseTunnelTask implements Runnable {
    private final List<Tunnel> tunnelsToClose;

    private CloseTunnelTask(List<Tunnel> tunnelsToClose) {
      this.tunnelsToClose = tunnelsToClose;
    }

    @Override
    public void run() {
      closeTunnelsForAppContext(tunnelsToClose);
    }

  }

  private void closeTunnelsForAppContext(Collection<Tunnel> tunnels) {
    closeTunnelsForAppContext(tunnels, 0);
  }

  /**
   * A null collection is a no-op. An IOException from one tunnel is logged and the loop moves on
   * to the next; the single-argument form passes a wait period of 0.
   */
  private void closeTunnelsForAppContext(Collection<Tunnel> tunnels, long waitPeriod) {
    if (tunnels != null) {
      for (Tunnel tunnel : tunnels) {
        TunnelContext tunnelContext = tunnel.getTunnelContext();
        try {
          tunnel.close(waitPeriod);
          AuditLog.info(ServiceMsg.TUNNEL_CLOSED.getInfaMessage(
              tunnelContext.getListener().getName(), tunnelContext.getAppName(),
              tunnelContext.getAppVersion()));
        } catch (IOException e) {
          AuditLog.error(ServiceMsg.FAILED_TO_CLOSE_TUNNEL.getInfaMessage(
              tunnelContext.getListener().getName(), tunnelContext.getAppName(),
              tunnelContext.getAppVersion(), e.getMessage()));
        }
      }
    }
  }

  /**
   * Starts the thread at once, so tunnels of different applications close in parallel.
   */
  private Thread newShutdownTunnelThread(String threadName, List<Tunnel> openTunnels, long waitPeriod) {
    Thread thread = new Thread(() -> closeTunnelsForAppContext(openTunnels, waitPeriod), threadName);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void close() throws IOException {
    LOG.info("Shutting down channel service for agent " + agentProperties.getId());
    // shutdown refuses new open and close tasks but lets running ones continue, waiting up to 60
    // seconds before shutdownNow interrupts the rest, so retrying open tasks are stopped before
    // the remaining tunnels are swept.
    cachedThreadPool.shutdown();
    if (!cachedThreadPool.isTerminated()) {
      try {
        cachedThreadPool.awaitTermination(60, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        LOG.warn(e.getMessage(), e);
      }
      if (!cachedThreadPool.isTerminated()) {
        LOG.debug("cachedThreadPool tasks remain after shutdown, calling shutdownNow");
        cachedThreadPool.shutdownNow();
      }
    }

    // The wait period is 5000 unless the agent property sets it, and it is passed both to each
    // tunnel's close and to each join.
    long waitPeriod =
        StringUtil.stringToLong(agentProperties.getProperty("InfaAgent.TunnelCloseWaitPeriod"), 5000);

    List<Thread> tunnelShutdownThreads = new ArrayList<>();

    synchronized (applicationTunnels) {
      for (Map.Entry<Application, List<Tunnel>> applicationTunnelEntry : applicationTunnels.entrySet()) {
        Application openApp = applicationTunnelEntry.getKey();
        LOG.debug("Closing open tunnels for application " + openApp);

        tunnelShutdownThreads.add(newShutdownTunnelThread("Tunnel-Shutdown-Thread-" + openApp.toString(),
            applicationTunnelEntry.getValue(), waitPeriod));
      }
      // Clearing the map unregisters every application, so observer callbacks that arrive later
      // neither reopen nor close tunnels.
      applicationTunnels.clear();
    }

    // now wait for all the closeTunnelsForAppContexts with wait period to
    // finish.
    for (Thread t : tunnelShutdownThreads) {
      try {
        // The joins run one after another, each up to the wait period, so with three applications
        // and a period of 5000, close can wait up to 15000 milliseconds; an interrupt cuts a join
        // short and is ignored.
        t.join(waitPeriod);
      } catch (InterruptedException e) {
      }
    }
    // After tunnel close, always shutdown thread pool
    NettyThreadPools.shutdown();
    LOG.info("Channel service shutdown completed for agent " + agentProperties.getId());
  }

  /**
   * Returns TRACE when this class's logger has trace enabled, else DEBUG when debug is enabled,
   * else INFO; this level is passed to each tunnel the factory creates.
   */
  public static String getLevel() {
    String level = Level.INFO.name();
    if (LOG.isTraceEnabled())
      level = Level.TRACE.name();
    else if (LOG.isDebugEnabled())
      level = Level.DEBUG.name();
    return level;
  }
}
