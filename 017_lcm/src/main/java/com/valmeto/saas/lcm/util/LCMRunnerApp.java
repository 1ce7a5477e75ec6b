/*
 * Command-line entry point that runs the lifecycle manager in one of four modes: validate an app
 * spec and print its canonical YAML, run one app spec locally for a linger period, act as a remote
 * agent, or act as a controller console ("ics"). In both remote modes each side creates an Akka
 * remoting actor system. The agent's ClientActor sends keepalives every three seconds to the ics
 * ServerActor, which adopts a sender as its agent and drops it after 8 seconds of silence. Console
 * lines on the ics side become Command objects. On "flush" the ServerActor sends its list of spec
 * paths as a "list;..." message, and the agent loads those files into its LCMRunner and answers
 * with a "list-response;" summary. On Windows the agent also watches its working directory for a
 * trigger file and relaunches itself through a batch script when that file appears.
 */
package com.valmeto.saas.lcm.util;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SystemUtils;

import scala.concurrent.duration.Duration;

public class LCMRunnerApp
{

  public static void main(String[] args)
  {
    try
    {
      LCMRunnerApp lcmra = new LCMRunnerApp();

      // useful arguments:
      // -a [file] - specify an app to read
      // -l [msec] - specify how long to linger before quitting
      // -c [file] - specify a config file
      // -n - run the deploy script then stop

      String appSpec = null;
      String config = null;
      // A linger of Integer.MAX_VALUE milliseconds (about 24.8 days) keeps a local run going until
      // it is killed.
      int linger = Integer.MAX_VALUE;
      boolean dontCallStartScriptAfterDeploy = false;
      boolean validateAndQuit = false;
      String connectionString = null;
      String icsListenString = null;
      if (args.length > 0)
      {
        for (int i = 0; i < args.length; i++)
        {
          // Options that take a value consume the next element with ++i, so "-a spec.yml -l 5000"
          // sets appSpec and then a linger of 5000.
          switch (args[i])
          {
          case "-a":
            appSpec = args[++i];
            break;
          case "-V":
            validateAndQuit = true;
            break;
          case "-c":
            config = args[++i];
            break;
          case "-l":
            linger = Integer.parseInt(args[++i]);
            break;
          case "-n":
            dontCallStartScriptAfterDeploy = true;
            break;
          case "--be-agent":
            connectionString = args[++i];
            break;
          case "--be-ics":
            icsListenString = args[++i];
            break;
          case "-h":
            System.out.println("options:");
            System.out.println("-a          load up an appspec");
            System.out.println("-v          validate the specified appspec");
            System.out.println("-c          load a config file");
            System.out.println("-n          run the deploy script then stop");
            System.out.println("--be-agent  act as an agent - must specify an ip:port of the 'ics' version");
            System.out.println("--be-ics    act as ics - must specify an ip:port on which to listen");
            System.exit(0);
            break;
          default:

            // the last arg by itself is taken as the appSpec file
            if (i == args.length - 1)
            {
              appSpec = args[i];
            }
            else
            {
              // An unrecognised token anywhere except the last position ends the process with
              // status -1 before any mode runs.
              System.out.println("unknown command line argument: " + args[i]);
              System.exit(-1);
            }
          }
        }
      }
      // Only one mode runs, in this precedence: -V, then --be-agent, then --be-ics, and otherwise
      // a local run.
      if (validateAndQuit)
      {
        validateAndQuit(appSpec);
      }
      else
        if (connectionString != null)
        {
          // The watcher receives the original arguments so a restart can repeat them; off Windows
          // it returns null and be_agent does not wait.
          SettableFuture<String> fut = startWatcher(args);
          lcmra.be_agent(connectionString, config, fut);
        }
        else
          if (icsListenString != null)
          {
            lcmra.be_ics(icsListenString);
          }
          else
          {
            lcmra.start(appSpec, config, linger, dontCallStartScriptAfterDeploy);
          }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Filled in by startWatcher and read by be_agent when relaunching; it stays null when no watcher
   * was started.
   */
  static StringBuilder restartCmd;

  protected static SettableFuture<String> startWatcher(String[] args)
  {
    
    
    if(!SystemUtils.IS_OS_WINDOWS){
      System.out.println("Auto-restart upon detecting "+RESTART_APP_TRIGGER_FILE+" is not supported in linux");
      return null;
    }
    
    restartCmd = new StringBuilder();
    // For args ["--be-agent", "host:2552"] this gives "bin\lcmrunner.bat --be-agent host:2552 "
    // with a trailing space, a path relative to the working directory.
    restartCmd.append("bin" + File.separator + "lcmrunner.bat ");

    for (String arg : args)
    {
      restartCmd.append(arg).append(" ");
    }

    // The watcher thread completes this future with the trigger file name, and be_agent blocks on
    // it.
    final SettableFuture<String> fut = SettableFuture.<String> create();
    Runnable r = new Runnable()
    {

      @Override
      public void run()
      {
        System.out.println("fut:" + fut);
        System.out.println("restartCmd:" + (restartCmd == null ? "null"
            : restartCmd.toString()));
        watchVersionChanged(fut);

      }

    };

    // The thread is not marked daemon, so it inherits main's non-daemon status and keeps the JVM
    // alive while it loops.
    new Thread(r).start();

    return fut;
  }

  /**
   * Compared against the bare name of each newly created entry in the working directory.
   */
  static String RESTART_APP_TRIGGER_FILE = "RESTART_APP.txt";

  protected static void watchVersionChanged(SettableFuture<String> isShutDown)
  {
    System.out.println("watchVersionChanged--has started");
    // The empty path resolves against the process working directory. Registration is not
    // recursive, so the trigger file must be created directly in that directory.
    Path currentWorkingDir = Paths.get("");

    try (WatchService watchService =
        FileSystems.getDefault().newWatchService();)
    {
      // Files created during this five-second pause, before registration, are never reported.
      Thread.sleep(5000);
      WatchKey keyAtRegister =
          currentWorkingDir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

      WatchKey key = null;
      int cntr = 0;
      System.out.println("Starting to loop:" + keyAtRegister + " watchService:" +
          watchService);
      while (true)
      {
        // The one-second timeout lets the loop check the future every second even when no event
        // arrives; on timeout the key is null.
        key = watchService.poll(1, TimeUnit.SECONDS);

        if (isShutDown != null && isShutDown.isDone())
        {
          watchService.close();
          System.out.println("Got shutdown signal");
          break;
        }
        cntr++;
        // cntr counts every iteration, event or not, so while idle a status line appears about
        // every ten seconds.
        if (cntr % 10 == 0)
          System.out.println("Watch-Service Timed-out without event [ cntr: " +
              cntr + " ] key:" + key);
        if (key == null)
        {
          continue;
        }

        for (WatchEvent<?> watchEvent : key.pollEvents())
        {
          final WatchEvent.Kind<?> kind = watchEvent.kind();

          // OVERFLOW means events were dropped; it is skipped, so a trigger file created during an
          // overflow goes unseen.
          if (StandardWatchEventKinds.OVERFLOW == kind)
          {
            continue;
          }
          else
            if (StandardWatchEventKinds.ENTRY_CREATE == kind)
            {
              // context() is the created entry's name relative to the watched directory.
              final Path newPath = ((WatchEvent<Path>) watchEvent).context();
              System.out.println("New path created: " + newPath);
              // With no future supplied, creation events are only logged and nothing can end the
              // loop this way.
              if (isShutDown != null)
              {

                if (newPath.getFileName()
                    .toString()
                    .equals(RESTART_APP_TRIGGER_FILE))
                {
                  isShutDown.set(RESTART_APP_TRIGGER_FILE);
                  // Only a name matching the trigger file completes the future and ends the
                  // watch.
                  watchService.close();
                  break;
                }
              }
            }
        }
        // Leaves the outer loop after the inner for-loop broke on the trigger file.
        if (isShutDown != null && isShutDown.isDone())
        {
          break;
        }
        // reset re-arms the key for further events. If it fails, watching stops and the future
        // stays incomplete.
        if (key != null && key.isValid() && !key.reset())
        {
          System.out.println("Breaking the loop at: key!=null && key.isValid() && !key.reset(), key:" +
              key);
          break; // loop
        }
      }
    }
    catch (IOException x)
    {
      // Errors are printed and the watcher thread ends.
      x.printStackTrace();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  protected void restart(String[] args)
  {

  }

  private void be_ics(String icsListenString) throws Exception
  {
    // akka.remote.netty.tcp.hostname and akka.remote.netty.tcp.port
    Map<String, Object> map = new HashMap<String, Object>();
    // These entries take precedence over the same keys from ConfigFactory.load() because the map
    // is the primary config and load() is only the fallback.
    map.put("akka.actor.provider", "akka.remote.RemoteActorRefProvider");
    map.put("akka.remote.enabled-transports",
        Lists.newArrayList("akka.remote.netty.tcp"));

    try
    {
      // "host:2552" gives hostname "host" and port "2552". Without a colon, pieces[1] throws, and
      // the catch prints usage and exits with status -1.
      String[] pieces = icsListenString.split(":");
      map.put("akka.remote.netty.tcp.hostname", pieces[0]);
      map.put("akka.remote.netty.tcp.port", pieces[1]);
    }
    catch (Exception e)
    {
      System.out.println("--be-ics should be followed by an ip:port");
      System.exit(-1);
    }

    // create config
    Config config = ConfigFactory.parseMap(map)
        .withFallback(ConfigFactory.load());

    // create actor system
    ActorSystem system = ActorSystem.create("ICSSystem", config);

    ActorRef serverActor =
        system.actorOf(Props.create(ServerActor.class), "server");

    Thread.sleep(2000);

    System.out.println("\navailable commands:");
    System.out.println("add [path_to_appspec]   add the appspec to the list");
    System.out.println("list                    returns the current list of appspecs");
    System.out.println("remove [index]          removes appsepc at specified index");
    System.out.println("flush                   push the current list to the agent");
    System.out.println("kill                    attempt a clean shutdown of the agent");
    System.out.println("killkill                tell the agent to exit immediately");
    System.out.print("\n>> ");

    String input;
    try (BufferedReader br =
        new BufferedReader(new InputStreamReader(System.in));)
    {
      // Each console line becomes one Command, and get() blocks until the actor completes it, so
      // commands run one at a time. A flush can hold the prompt for up to the 5-second reply
      // timeout. End of input ends the loop.
      while ((input = br.readLine()) != null)
      {
        Command cmd = new Command(input);
        serverActor.tell(cmd, ActorRef.noSender());
        cmd.future.get();
        System.out.print(">> ");
      }
    }
  }

  public static class Command
  {
    /**
     * Completed with null by ServerActor once the command is finished; the value carries no data.
     */
    final SettableFuture<Object> future;
    final String command;

    public Command(String aString)
    {
      future = SettableFuture.<Object> create();
      command = aString;
    }
  }

  public static class ServerActor extends UntypedActor
  {
    final static String CHECK_TIMER = "check_timer";
    final static String CMD_TIMEOUT = "cmd_timeout";

    /**
     * CHECK_TIMER fires one second after creation and then every five seconds.
     */
    public ServerActor()
    {
      super();

      // set up a timer to check if we've lost connection with the agent
      context().system()
          .scheduler()
          .schedule(Duration.create(1, TimeUnit.SECONDS),
              Duration.create(5, TimeUnit.SECONDS),
              self(),
              CHECK_TIMER,
              context().dispatcher(),
              null);
    }

    /**
     * last_sender is the agent currently adopted. last_activity holds the millis of its last
     * accepted keepalive, with 0 meaning none. fileList holds unique paths in insertion order.
     * pending_command is a flush still awaiting its reply.
     */
    ActorRef last_sender = null;
    long last_activity = 0;
    List<String> fileList = new ArrayList<String>();
    Command pending_command = null;
    Cancellable timeout_timer = null;

    @Override
    public void onReceive(Object message) throws Exception
    {
      if (message.equals("keepalive"))
      {
        ActorRef current_sender = sender();
        // Keepalives from any other sender are ignored while one is adopted. A second agent is
        // taken over only after a check has cleared the first.
        if (last_sender == null)
        {
          last_sender = current_sender;
          last_activity = System.currentTimeMillis();
        }
        else
          if (current_sender.path().equals(last_sender.path()))
          {
            // current sender matches...record activity
            last_activity = System.currentTimeMillis();
          }

      }
      else
        if (message.equals(CHECK_TIMER))
        {
          // check if it's been too long since last activity
          if (last_activity == 0)
          {
            // no activity - nothing to do
            return;
          }
          long current_time = System.currentTimeMillis();
          // With checks every 5 s and an 8 s limit, an agent silent since time t is dropped at the
          // first check after t+8 s, so between 8 and 13 seconds later.
          if ((current_time - last_activity) > 8000)
          {
            last_sender = null;
            last_activity = 0;
          }
        }
        else
          if (message instanceof Command)
          {
            // While a flush awaits its reply, any other command is rejected here.
            if (pending_command != null)
            {
              System.out.println("there's already a pending command");
              return;
            }

            Command cmd = (Command) message;
            if (cmd.command.equals("list"))
            {
              System.out.println("Current List:");
              int i = 0;
              for (i = 0; i < fileList.size(); i++)
              {
                System.out.println(" " + i + ") " + fileList.get(i));
              }
            }
            else
              if (cmd.command.startsWith("add "))
              {

                // "add " is four characters, so "add /tmp/a.yml" stores "/tmp/a.yml". Duplicates
                // are detected by exact string match.
                String newFile = cmd.command.substring(4);
                if (fileList.contains(newFile))
                {
                  System.out.println("List already contains: " + newFile);
                }
                else
                {
                  System.out.println("Adding: " + newFile);
                  fileList.add(newFile);
                }
              }
              else
                if (cmd.command.startsWith("remove "))
                {
                  try
                  {
                    // "remove " is seven characters, so "remove 2" removes index 2. A negative or
                    // non-numeric index throws inside remove or parseInt and is printed by the
                    // catch.
                    int removeIndex = Integer.parseInt(cmd.command.substring(7));
                    if (removeIndex >= fileList.size())
                    {
                      System.out.println("!! Pick a number between 0 and " +
                          (fileList.size() - 1));
                    }
                    else
                    {
                      String removed = fileList.remove(removeIndex);
                      System.out.println("Removed: " + removed);
                    }
                  }
                  catch (Exception e1)
                  {
                    e1.printStackTrace();
                  }

                }
                else
                  if (cmd.command.equals("flush"))
                  {
                    if (last_sender == null)
                    {
                      System.out.println("There's no agent currently hooked up...");
                    }
                    else
                    {
                      // The message is "list" plus ";path" for each entry, for example [a.yml,
                      // b.yml] becomes "list;a.yml;b.yml". An empty list sends "list;", so the
                      // agent still matches the prefix and loads zero apps.
                      StringBuilder sb = new StringBuilder();
                      sb.append("list");
                      if (fileList.isEmpty())
                      {
                        sb.append(";");
                      }
                      else
                      {
                        for (String filename : fileList)
                        {
                          sb.append(";" + filename);
                        }
                      }
                      pending_command = cmd;
                      last_sender.tell(sb.toString(), self());

                      // keep thread open waiting for reply
                      timeout_timer =
                          context().system()
                              .scheduler()
                              .scheduleOnce(Duration.create(5, TimeUnit.SECONDS),
                                  self(),
                                  CMD_TIMEOUT,
                                  context().dispatcher(),
                                  null);

                      return;
                    }
                  }
                  else
                    if (cmd.command.equals("kill"))
                    {
                      // kill and killkill are forwarded only when an agent is adopted; otherwise
                      // the command just completes.
                      if (last_sender != null)
                      {
                        last_sender.tell("kill", self());
                      }
                    }
                    else
                      if (cmd.command.equals("killkill"))
                      {
                        if (last_sender != null)
                        {
                          last_sender.tell("killkill", self());
                        }
                      }
                      else
                      {
                        System.out.println("malformed command: " + cmd.command);
                      }

            // Every branch except a sent flush reaches here and releases the waiting console.
            cmd.future.set(null);
          }
          else
            if (message instanceof String &&
                ((String) message).startsWith("list-response;"))
            {
              if (pending_command == null)
              {
                // we must have timed out already - nothing to do
                return;
              }

              // 14 is the length of "list-response;".
              String response = ((String) message).substring(14);
              System.out.println(response);
              pending_command.future.set(null);
              pending_command = null;
              // Cancels the pending timeout so CMD_TIMEOUT does not later act on this finished
              // command.
              timeout_timer.cancel();
            }
            else
              if (message.equals(CMD_TIMEOUT))
              {
                if (pending_command == null)
                {
                  // we must have already responded already - nothing to do
                  return;
                }

                System.out.println("pending command timed out");
                // Releases the console after 5 s without a reply; a response arriving later is
                // dropped by the null check above.
                pending_command.future.set(null);
                pending_command = null;
              }
              else
              {
                unhandled(message);
              }
    }

  }

  private void be_agent(String connectionString, String lcmConfig, SettableFuture<String> fut)
      throws Exception
  {
    // akka.remote.netty.tcp.hostname and akka.remote.netty.tcp.port
    Map<String, Object> map = new HashMap<String, Object>();
    // The agent binds to loopback, and port 0 lets the OS choose a free port.
    map.put("akka.actor.provider", "akka.remote.RemoteActorRefProvider");
    map.put("akka.remote.enabled-transports",
        Lists.newArrayList("akka.remote.netty.tcp"));
    map.put("akka.remote.netty.tcp.hostname", "127.0.0.1");
    map.put("akka.remote.netty.tcp.port", 0);

    // create config
    Config config = ConfigFactory.parseMap(map)
        .withFallback(ConfigFactory.load());

    // create actor system
    ActorSystem system = ActorSystem.create("AgentSystem", config);

    // fire up LCM
    LCMRunner lcmr = new LCMRunner(system,
        lcmConfig,
        null,
        new LocalPackageDownloadManager());

   // Props passes connectionString and the LCMRunner to ClientActor's constructor; the actor is
   // named "client".
   system.actorOf(Props.create(ClientActor.class,
        connectionString,
        lcmr),
        "client");

    // Without a watcher future the method returns at once and the work is left to the actors.
    if (fut != null)
    {
      System.out.println("be_agent function--waiting the signal from filewatch service");
      // Wait until we get the shutdown signal
      if (fut.get() != null)
      {

        // Shutdown lcmr and restart
        String futVal = fut.get();
        // The watcher sets only the trigger file name, so this matches whenever the future
        // completes.
        if (futVal.equals(RESTART_APP_TRIGGER_FILE))
        {

          System.out.println("Restarting the LCMRunner-App cmd is:" +
              restartCmd.toString());
          lcmr.shutdown();
          // "cmd /c start" launches the rebuilt batch command as a separate process before this
          // JVM exits.
          Runtime.getRuntime().exec("cmd /c start " + restartCmd.toString());
          System.exit(0);
        }
      }
    }

  }

  public static class ClientActor extends UntypedActor
  {

    // actor selection for 'ics'
    final ActorSelection ics;

    // the lcm runner instance
    final LCMRunner lcmRunner;

    final static String SEND_KEEPALIVE = "send keepalive";

    public ClientActor(String connectionString, LCMRunner lcmr)
    {
      // who is 'ics'?
      lcmRunner = lcmr;
      String fullConnectionString =
          "akka.tcp://ICSSystem@" + connectionString + "/user/server";
      System.out.println("connecting to 'ics' at: [" + fullConnectionString +
          "]");
      // The selection is resolved per message, so keepalives sent before the ics runs are simply
      // not delivered.
      ics = context().system()
          .actorSelection(fullConnectionString);

      // send a keepalive to 'ics' periodically
      context().system()
          .scheduler()
          .schedule(Duration.create(1, TimeUnit.SECONDS),
              Duration.create(3, TimeUnit.SECONDS),
              self(),
              SEND_KEEPALIVE,
              context().dispatcher(),
              null);
    }

    @Override
    public void onReceive(Object message) throws Exception
    {
      // Sent every three seconds, starting one second after creation, which keeps it under the
      // ics's 8-second drop limit.
      if (message.equals(SEND_KEEPALIVE))
      {
        ics.tell("keepalive", self());
      }
      else
        if (message instanceof String && ((String) message).startsWith("list;"))
        {
          String listCommand = (String) message;
          // split drops trailing empty strings, so "list;" yields ["list"] (zero files) and
          // "list;a;b" yields three pieces (two files).
          String[] pieces = listCommand.split(";");

          System.out.println("number of elements in new list: " +
              (pieces.length - 1));

          // create the list of appspecs from the files specified in the command
          // so the array will look like this:
          // list <file1> <file2>...
          int i = 0;

          List<Application> appList = new ArrayList<Application>();
          final List<String> errorList = new ArrayList<String>();
          final List<String> ignoreList = new ArrayList<String>();

          for (i = 1; i < pieces.length; i++)
          {
            System.out.println(" --> " + pieces[i]);
            File file = new File(pieces[i]);

            // Missing files go to ignoreList and unreadable ones to errorList. Both are reported,
            // and the remaining apps are still applied.
            if (file.exists())
            {
              try (InputStream is = Files.asByteSource(file).openStream();)
              {
                try
                {
                  appList.add(ApplicationFactory.readFrom(is));
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                  errorList.add(pieces[i]);
                }
              }
            }
            else
            {
              ignoreList.add(pieces[i]);
            }
          }
          // Only the specs that parsed are applied; the list is empty when none did.
          lcmRunner.updateApps(appList);
          StringBuilder sb = new StringBuilder();
          sb.append("Running the following apps:\n");
          for (Application app : appList)
          {
            sb.append(" - " + app.getQualifiedName() + "\n");
          }
          if (!errorList.isEmpty())
          {
            sb.append("An error occurred reading the following files:\n");
            for (String error : errorList)
            {
              sb.append(" - " + error + "\n");

            }
          }
          if (!ignoreList.isEmpty())
          {
            sb.append("The following files were not found:\n");
            for (String ignore : ignoreList)
            {
              sb.append(" - " + ignore + "\n");
            }
          }
          String response = sb.toString();
          // Replies to the ics actor that sent the list, using the prefix ServerActor recognises.
          sender().tell("list-response;" + response, self());
          System.out.println(response);
        }
        else
          if (message instanceof String && ((String) message).equals("kill"))
          {
            System.out.println("Attempting clean shutdown");
            // close can wait up to ten seconds, so it runs on its own thread rather than blocking
            // this actor; the process then exits with status 0.
            Thread shutdownThread = new Thread(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  lcmRunner.close();
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
                System.out.println("Shutdown complete");
                System.exit(0);
              }
            });
            shutdownThread.start();
          }
          else
            if (message instanceof String &&
                ((String) message).equals("killkill"))
            {
              // Exits at once without shutting down the lifecycle manager.
              System.exit(0);
            }
            else
            {
              unhandled(message);
            }
    }

  }

  /**
   * An IOException is reported as a read failure and any other exception as an invalid spec;
   * otherwise the canonical YAML dump is printed.
   */
  private static void validateAndQuit(String appSpecFilename)
  {
    Path appSpecPath = Paths.get(appSpecFilename);
    try
    {
      ApplicationSpecification appSpec =
          ApplicationSpecificationFactory.createAppSpecFromYaml(appSpecPath);

      ApplicationSpecificationFactory.validateAppSpec(appSpec);
      String canonicalAppSpecYaml =
          ApplicationSpecificationFactory.dumpAppSpecYaml(appSpec);

      System.out.println("Valided appSpec:");
      System.out.println(canonicalAppSpecYaml);
    }
    catch (IOException e)
    {
      System.err.println("Error reading " + appSpecFilename);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      System.err.println("Invalid appSpec " + appSpecFilename);
      e.printStackTrace();
    }

  }

  private void start(String appSpec,
      String config,
      int linger,
      boolean dontCallStartScriptAfterDeploy) throws Exception
  {

    // Both error cases exit with status 0.
    if (appSpec == null)
    {
      System.out.println("ERROR: must specify an appSpec to read (via the -a option)");
      System.exit(0);
    }
    System.out.println("reading app spec at: " + appSpec);
    File appSpecFile = new File(appSpec);

    if (!appSpecFile.exists())
    {
      System.out.println("ERROR: appSpec file does not exist!");
      System.exit(0);
    }

    // configure properties
    Properties pr = null;
    // The property is set only with -n; otherwise the LCMRunner gets null properties.
    if (dontCallStartScriptAfterDeploy)
    {
      // configure LCM to shut down immediately after the deploy phase
      pr = new Properties();
      pr.setProperty("lcm.stop.after.deploy.script", "true");
    }

    // launch the lcm runner into it's own context
    // so that it will shut down when this context is closed
    try (LCMRunner lcmRunner = new LCMRunner(null,
        config,
        pr,
        new LocalPackageDownloadManager());

        InputStream is = Files.asByteSource(appSpecFile)
            .openStream();)
    {
      // read the app spec and hand it to the LCM
      lcmRunner.readAppSpec(is);
      // Closes the spec file right after parsing, so it is not held open during the linger.
      is.close();

      // After sleeping linger milliseconds the try block ends and closes the LCMRunner, so "-l
      // 5000" runs the apps for 5 s and then shuts down cleanly.
      Thread.sleep(linger);
      System.out.println("Linger " + linger + " msec expired, exiting.");
    }
  }

}
