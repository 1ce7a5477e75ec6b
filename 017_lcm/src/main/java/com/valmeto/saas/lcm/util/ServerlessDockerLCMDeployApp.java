/*
 * Deploys one application described by an appspec file through a NATIVE lifecycle manager and
 * waits for the result. It parses and validates the command line, then assembles LCM properties,
 * global environment properties and a certificate supplier from the optional files. The manager is
 * built with a listener that completes a future when the app reaches DEPLOYED or ERROR. After the
 * appspec is submitted, `main` blocks on that future for at most the linger time, and in every
 * case ends by shutting down the lifecycle manager factory.
 */
package com.valmeto.saas.lcm.util;

import com.google.common.collect.Lists;
import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.runtime.common.agent.impl.ServerlessDownloadManager;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.lcm.AppLifeCycleEvent;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * This application deploy the given app on a docker container.
 *
 */
public class ServerlessDockerLCMDeployApp {
    static final Logger LOG = LoggerFactory.getLogger(ServerlessDockerLCMDeployApp.class);

    /**
     * Holds the raw string values of the command line; nothing is converted or checked until
     * `validate` and `main` use them.
     */
    public static class ServerlessDockerLCMDeployAppArguments {
        static final Logger LOG = LoggerFactory.getLogger(ServerlessDockerLCMDeployAppArguments.class);


        String appSpec = null;
        String config = null;

        /**
         * Kept as a string and parsed as whole seconds only when `main` waits, so a non-numeric
         * value fails at that point, not during parsing.
         */
        String linger = "120";
        String certificateDirectory = null;
        String globalProperties = null;

        /**
         * Each option consumes the following argument through `++i`, so the loop skips over option
         * values. For example, `-c x.properties spec.json` sets config to `x.properties`;
         * `spec.json` then hits the default case as the last argument and becomes the appspec. Any
         * other unknown token exits with status -1.
         */
        public ServerlessDockerLCMDeployAppArguments(String[] args) {

            if (args.length > 0) {

                for (int i = 0; i < args.length; i++) {
                    switch (args[i]) {

                        case "-a":
                        case "--application-specification":
                            appSpec = args[++i];
                            LOG.info("--application-specification ( -a ) = " + appSpec);
                            break;
                        case "-c":
                            config = args[++i];
                            LOG.info(" ( -c { this is config } ) = " + config);
                            break;
                        case "-l":
                        case "--max-wait-deployment-seconds":
                            linger = args[++i];
                            LOG.info(" ( -l, --max-wait-deployment-seconds ) = " + linger);
                            break;

                        case "--certificate-directory":
                            certificateDirectory = args[++i];
                            LOG.info(" ( --certificate-directory ) = " + certificateDirectory);
                            break;
                        case "--global-properties-path":
                            globalProperties = args[++i];
                            break;
                        // Help logs the option list and exits with status 0 at once; arguments
                        // after `-h` are never read.
                        case "-h":
                            LOG.info("options:");
                            LOG.info("-a, --application-specification  load up an appspec");
                            LOG.info("-c          load a config file");
                            LOG.info("-l, --max-wait-deployment-seconds  max wait for deployment in seconds");
                            LOG.info("--global-properties-path   Path to Global application properties file path( file produced by agentcore light provision app )(required)");
                            System.exit(0);
                            break;
                        default: {

                            // a trailing bare argument is taken as the appspec
                            if (i == (args.length - 1)) {
                                appSpec = args[i];
                            } else {
                                LOG.info("unknown command line argument: " + args[i]);
                                System.exit(-1);
                            }
                            break;
                        }
                    }
                }
            }



            LOG.info(
                    String.format("ServerlessDockerLCMDeployAppArguments=> appSpec: %s\n, config: %s, \n, --max-wait-deploymnent-seconds: %s, \n --certificate-directory=%s ",
                            appSpec, config, linger, certificateDirectory));
        }

        /**
         * Collects every problem into one message before throwing, so a user sees all bad
         * arguments in a single run. The certificate directory is checked only when non-empty and
         * must contain `certificateConfig.ini`, the appspec is required and must exist, and the
         * global properties file is checked only when given.
         */
        void validate() throws Exception {
            StringBuilder errorCode = new StringBuilder();
            if (!StringUtil.isNullOrEmpty(certificateDirectory)) {
                File f = new File(certificateDirectory, "certificateConfig.ini");
                if (!f.exists()) {
                    errorCode.append(String.format("[Can not find the file: %s] ", f.toString()));
                }

            }
            if (StringUtil.isNullOrEmpty(appSpec)) {
                errorCode.append(String.format("[ appSpec: %s argument is needed ]", appSpec));
            } else {
                File appSpecFile = new File(appSpec);
                if (!appSpecFile.exists()) {
                    errorCode.append(String.format("[ appSpec: %s file does not exist ]", appSpec));
                }
            }
            if (globalProperties != null) {
                File globalPropertiesFile = new File(globalProperties);
                if (!globalPropertiesFile.exists()) {
                    errorCode.append(String.format("[ globalProperties: %s file does not exist ]", globalProperties));
                }
            }
            if (errorCode.length() > 0) {
                LOG.error(errorCode.toString());
                throw new Exception(errorCode.toString());
            }
        }
    }

    public static void main(String[] args) throws MalformedURLException, Exception {
        ServerlessDockerLCMDeployAppArguments arguments = new ServerlessDockerLCMDeployAppArguments(args);
        arguments.validate();

        // Completed by the lifecycle listener: DEPLOYED completes it with "DONE", ERROR completes
        // it exceptionally, and any other state leaves it pending.
        CompletableFuture<String> isDoneFut = new CompletableFuture<String>();

        // These two flags are set before the config file is loaded, so a config file that defines
        // the same keys overrides them.
        Properties prop = new Properties();
        prop.setProperty("lcm_docker_deploy", "true");
        prop.setProperty("lcm_ignore_symlink_create_exception", "true");

        // Every entry of the global properties file is copied as a string pair; a read failure
        // prints the stack trace and exits with status -1.
        Map<String, String> glob = new HashMap<>();
        if (arguments.globalProperties != null) {
            File globF = new File(arguments.globalProperties);
            try (FileInputStream fis = new FileInputStream(globF)) {

                Properties gProp = new Properties();
                gProp.load(fis);
                for (Map.Entry<Object, Object> s : gProp.entrySet()) {
                    glob.put((String) s.getKey(), (String) s.getValue());
                    LOG.info(String.format("Reading Global Properties: Key=%s; Value=%s", s.getKey(), s.getValue()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
        // Set after the file entries are copied, so this key is always "true" even if the file
        // gives it another value.
        glob.put("INFA_KUBERNETES", "true");

        // The same config file is also handed to the builder as a URL through `setConfigFile`.
        if (arguments.config != null) {
            try (FileInputStream configIn = new FileInputStream(new File(arguments.config))) {
                prop.load(configIn);
            }
        }

        glob.entrySet().stream().forEachOrdered(x -> LOG.info("Dump: Key=>" + x.getKey() + " Value=>" + x.getValue()));

        // Stays null unless a certificate directory was given; then it holds that directory's
        // `certificateConfig.ini`.
        Properties certProp = null;
        if (arguments.certificateDirectory != null) {

            File pf = new File(arguments.certificateDirectory, "certificateConfig.ini");
            certProp = new Properties();
            try (FileInputStream certIn = new FileInputStream(pf)) {
                certProp.load(certIn);
            }
        }

        // With no certificate directory a placeholder supplier is used; otherwise the supplier
        // gets the directory and the loaded properties.
        AgentApplicationCertificateGenerator sup = arguments.certificateDirectory == null ? new CertificatePlaceHolderSupplier() :
                new CertificateSupplier(arguments.certificateDirectory, certProp);
        ServerlessDownloadManager serverlessDM = new ServerlessDownloadManager();

        // Built with no actor system. The listener logs every state change as name-version ->
        // state, and only DEPLOYED and ERROR touch the future.
        LifecycleManager lcm = LifecycleManagerFactory.builder().setActorSystem(null).setCertificateGenerator(sup).setLifecycleEventCallback(new AppLifeCycleListener() {

            @Override
            public void stateChanged(AppLifeCycleEvent event) {
                AppContext ctx = event.getContext();
                LOG.info(ctx.getName() + "-" + ctx.getVersion() + " -> " + ctx.getState());
                if (ctx.getState() == AppLifeCycleState.DEPLOYED) {
                    System.out.println("Completing the future");
                    isDoneFut.complete("DONE");
                } else if (ctx.getState() == AppLifeCycleState.ERROR) {
                    isDoneFut.completeExceptionally(new Exception("Deploy Error"));
                }
            }
        }).setConfigFile(arguments.config == null ? null : new File(arguments.config).toURI().toURL()).setLCMProperties(prop).setGlobalAppEnvironmentProperties(glob)
                .setPackageDownloadManager(serverlessDM).build(LifecycleManager.Type.NATIVE);

        // The appspec is read into a single `Application` and passed as a one-element list; the
        // listener was attached at build time, before the app is submitted.
        try (InputStream is = new FileInputStream(new File(arguments.appSpec))) {
            lcm.updateRunningApps(Lists.newArrayList(new Application[]{ApplicationFactory.readFrom(is)}));
        }

        try {
            // Blocks for at most the linger time. A timeout, an ERROR state or a bad linger value
            // all land in the catch block and are logged and rethrown, so the process ends with an
            // exception instead of a normal return.
            isDoneFut.get(Integer.parseInt(arguments.linger), TimeUnit.SECONDS);

        } catch (Exception ex) {
            LOG.error("Error:", ex);
            throw ex;
        } finally {
            LOG.info("Future-Done");
            // Runs on success, failure and timeout alike, so the factory's lifecycle managers are
            // always shut down before `main` exits.
            LifecycleManagerFactory.shutdown();
        }
    }

}
