/*
 * Command-line entry point that deploys one application through a native lifecycle manager and
 * waits for the outcome. main parses and validates the arguments, then loads global, config and
 * certificate properties. It builds the manager with a listener that completes a shared future on
 * DEPLOYED or fails it on ERROR. Next it assigns ports in the spec, writes the result beside the
 * input as AppSpec_with_ports.yaml, and submits the application read back from that file. Finally
 * it blocks on the future for up to the linger seconds and shuts the manager factory down whether
 * or not deployment succeeded.
 */
package com.valmeto.saas.lcm.util;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.runtime.common.application.AppContext;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerLCMDeployApp {
    final static Logger LOG = LoggerFactory.getLogger(DockerLCMDeployApp.class);
    /**
     * First port handed to spec ports whose assigned port is 0; it is public and non-final, so it
     * can be changed before main runs.
     */
    public static int APP_START_PORT=14530;

    /**
     * Parses the command line into string fields. validate() must be called afterwards, because
     * the constructor accepts any values and only stops the process on -h or an unknown token.
     */
    public static class DockerLCMDeployAppArguments {
        final static Logger LOG = LoggerFactory.getLogger(DockerLCMDeployAppArguments.class);
        String appSpec = null;
        String config = null;
        /**
         * Maximum number of seconds main waits for deployment. It is kept as text and parsed with
         * Integer.parseInt only when the wait begins, so a non-numeric value fails at that point.
         */
        String linger = "120";
        String certificateDirectory = null;
        String globalProperties = null;

        public DockerLCMDeployAppArguments(String[] args) {
            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    // Each option that takes a value advances i past that value, so the loop never
                    // reads the value again as an option.
                    switch (args[i]) {
                        case "-a":
                        case "--aplication-specification":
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
                            // Unlike the other options, this one is not logged here; validate()
                            // checks that the file exists and main loads it.
                            globalProperties = args[++i];
                            break;
                        case "-h":
                            LOG.info("options:");
                            LOG.info("-a, --application-specification  load up an appspec");
                            LOG.info("-c          load a config file");
                            LOG.info("-l, --max-wait-deployment-seconds  max wait for deployment in seconds");
                            LOG.info("--global-properties-path   Path to Global application properties file path( file produced by agentcore light provision app )(required)");
                            // Help ends the process with status 0 after printing, even if other
                            // options came before it.
                            System.exit(0);
                            break;
                        default:
                            // A bare token in last position is taken as the spec path and
                            // overrides any earlier -a. For example, args -l 60 spec.yaml set
                            // linger to 60 and then appSpec to spec.yaml. Any other unknown token
                            // exits with status -1.
                            if (i == args.length-1) {
                                appSpec = args[i];
                            } else {
                                LOG.info("unknown command line argument: " + args[i]);
                                System.exit(-1);
                            }
                    }
                }
            }
            LOG.info(String.format("DockerLCMDeployAppArguments=> appSpec: %s\n, config: %s, \n, --max-wait-deploymnent-seconds: %s, \n --certificate-directory=%s ",appSpec,config, linger, certificateDirectory));
        }

        /**
         * Collects every problem into one message before throwing, so a single run reports all of
         * them. For example, a missing spec file and a missing global file produce two bracketed
         * entries in one exception.
         */
        void validate() throws Exception
        {
            StringBuilder errorCode = new StringBuilder();
            // The certificate directory is optional, but when given it must contain
            // certificateConfig.ini, which main loads later.
            if(!StringUtil.isNullOrEmpty(certificateDirectory))
            {
                File f = new File(certificateDirectory,"certificateConfig.ini");
                if(!f.exists())
                {
                    errorCode.append(String.format("[Can not find the file: %s] ",f.toString()));
                }
            }

            if(StringUtil.isNullOrEmpty(appSpec))
            {
                errorCode.append(String.format("[ appSpec: %s argument is needed ]",appSpec));
            }
            else
            {
                File appSpecFile = new File(appSpec);
                if(!appSpecFile.exists())
                {
                    errorCode.append(String.format("[ appSpec: %s file does not exist ]",appSpec));
                }
            }

            if(globalProperties != null)
            {
                File globalPropertiesFile = new File(globalProperties);
                if(!globalPropertiesFile.exists())
                {
                    errorCode.append(String.format("[ globalProperties: %s file does not exist ]",globalProperties));
                }
            }

            if(errorCode.length()>0)
            {
                LOG.error(errorCode.toString());
                throw new Exception(errorCode.toString());
            }
        }
    }

    /**
     * Runs the whole deployment. The order matters: the future must exist before the listener that
     * completes it is built, and ports must be assigned before the spec is written and submitted.
     */
    public static void main(String[] args) throws MalformedURLException,Exception
    {

        DockerLCMDeployAppArguments arguments = new DockerLCMDeployAppArguments(args);
        arguments.validate();

        // Shared with the lifecycle listener below; the manager's callbacks complete it, and main
        // waits on it at the end.
        CompletableFuture<String> isDoneFut = new CompletableFuture<>();
        Properties prop = new Properties();
        // Set before the config file is loaded, so a config file that defines lcm_docker_deploy
        // overrides this value.
        prop.setProperty("lcm_docker_deploy","true");
        Map<String , String> glob = new HashMap<>();
        if(arguments.globalProperties != null) {
            File globF = new File(arguments.globalProperties);
            try (FileInputStream fis = new FileInputStream(globF)) {
                Properties gProp = new Properties();
                gProp.load(fis);
                // Each global property is copied into a string map that is passed to the manager
                // as global app environment properties.
                for(Map.Entry<Object, Object> s: gProp.entrySet() )
                {
                    glob.put((String) s.getKey(),(String) s.getValue());
                    LOG.info(String.format("Reading Global Properties: Key=%s; Value=%s" , s.getKey() , s.getValue()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A global properties file that cannot be read ends the process with status -1
                // instead of continuing without it.
                System.exit(-1);
            }
        }
        // Put after the file is loaded, so this value replaces any INFA_KUBERNETES entry from the
        // global properties file.
        glob.put("INFA_KUBERNETES","true");
        if(arguments.config != null) {
            try (FileInputStream cfgIn = new FileInputStream(new File(arguments.config))) {
                prop.load(cfgIn);
            }
        }

        glob.entrySet().stream().forEachOrdered(x->LOG.info("Dump: Key=>" + x.getKey() + " " + "Value=>"+x.getValue()));

        Properties certProp = null;
        // certProp stays null when no directory is given; the placeholder supplier chosen in that
        // case never receives it.
        if(arguments.certificateDirectory != null) {
            File pf = new File(arguments.certificateDirectory , "certificateConfig.ini");
            certProp = new Properties();
            try (FileInputStream certIn = new FileInputStream(pf)) {
                certProp.load(certIn);
            }
        }


        // Without a certificate directory the placeholder generator is used and no certificate
        // files are produced; with one, prepared files are copied from that directory.
        AgentApplicationCertificateGenerator sup = arguments.certificateDirectory == null ? new CertificatePlaceHolderSupplier() : new CertificateSupplier(arguments.certificateDirectory,certProp);


        DockerPackageDownloadManager dpd = new DockerPackageDownloadManager();

        // Configures the manager with the certificate supplier, the listener, the optional config
        // file URL, the LCM and global properties, and the local package manager. The config file
        // therefore reaches the manager both as a URL and as the properties loaded above.
        LifecycleManager lcm = LifecycleManagerFactory.builder()
                .setActorSystem(null)
                .setCertificateGenerator(sup)
                .setLifecycleEventCallback(new AppLifeCycleListener() {
                    @Override
                    public void stateChanged(AppLifeCycleEvent event) {
                        AppContext ctx = event.getContext();
                        LOG.info(ctx.getName()+"-"+ctx.getVersion()+" -> "+ctx.getState());
                        // The listener is the only link between the manager and main's wait.
                        // DEPLOYED completes the future, ERROR completes it exceptionally, and
                        // other states are only logged. A CompletableFuture settles once, so later
                        // state changes do not alter the result.
                        if(ctx.getState()== AppLifeCycleState.DEPLOYED)
                        {
                            System.out.println("Completing the future");
                            isDoneFut.complete("DONE");
                        }
                        else if(ctx.getState()== AppLifeCycleState.ERROR)
                        {
                            isDoneFut.completeExceptionally(new Exception("Deploy Error"));
                        }
                    }
                }).setConfigFile(arguments.config == null ? null : new File(arguments.config).toURI().toURL())
                .setLCMProperties(prop).setGlobalAppEnvironmentProperties(glob)
                .setPackageDownloadManager(dpd).build(LifecycleManager.Type.NATIVE);


        LOG.info("Reading initial AppSpec from {}", arguments.appSpec);

        File runtime = new File(arguments.appSpec);
        // Parses the user's spec so its ports and platform can be adjusted before it is written
        // back out.
        ApplicationSpecification rtAppSpec = ApplicationSpecificationFactory.createAppSpecFromYaml(runtime.toPath());

        List<ApplicationSpecification.Port> ports = rtAppSpec.getPorts();

        int startPort = APP_START_PORT;
        // Only ports whose assigned port is 0 receive numbers, counting up from APP_START_PORT in
        // list order. For example, ports assigned 0, 8080 and 0 become 14530, 8080 and 14531. New
        // numbers are not compared with ports already set.
        for(ApplicationSpecification.Port p: ports)
        {
            if(p.getAssignedPort() == 0)
            {
                p.setAssignedPort(startPort);
                LOG.info(String.format("[ Name: %s, Assigning port: %s ]",p.getName(),p.getAssignedPort()));
                startPort++;
            }
        }

        rtAppSpec.setPorts(ports);

        // A spec without a platform is deployed as kubernetes; an explicit platform is kept.
        if(rtAppSpec.getPlatform() == null)
            rtAppSpec.setPlatform(ApplicationSpecification.Platform.kubernetes);

        String runtimePortAssignedAppspec = ApplicationSpecificationFactory.dumpAppSpecYaml(rtAppSpec);

        // drop YAML literal block markers from the dumped spec
        runtimePortAssignedAppspec=runtimePortAssignedAppspec.replaceAll(": \\|\\n",": \n");

        LOG.debug("Final appspec: {}",runtimePortAssignedAppspec);

        // The output goes beside the input spec and replaces any earlier AppSpec_with_ports.yaml
        // there; the path is joined with a forward slash.
        String finalAppSpecPath = runtime.getAbsoluteFile().getParent() + "/AppSpec_with_ports.yaml";

        File finalAppSpecFile = new File(finalAppSpecPath);
        LOG.info("Writing to {}", finalAppSpecFile.getAbsoluteFile());
        // getBytes uses the JVM's default charset, so how non-ASCII text in the spec is written
        // depends on that setting.
        Files.write(runtimePortAssignedAppspec.getBytes(),
                finalAppSpecFile);

        LOG.info("Loading Final AppSpec from {}", finalAppSpecPath);
        // The application is read back from the written file rather than built from rtAppSpec, so
        // the manager sees exactly the YAML on disk. It is submitted as a one-element list of
        // running apps.
        try (InputStream is = new FileInputStream(new File(finalAppSpecPath))) {
            lcm.updateRunningApps(Lists.newArrayList(new Application[]{ApplicationFactory.readFrom(is)}));
        }

        try {
            // Blocks for at most linger seconds. A timeout, an ERROR state (seen as an
            // ExecutionException) or a non-numeric linger all land in the catch below.
            isDoneFut.get(Integer.parseInt(arguments.linger), TimeUnit.SECONDS);
        }
        catch (Exception ex)
        {
            LOG.error("Error:" , ex);
            // Rethrown after logging, so main ends abnormally, but only after the finally block
            // has shut the factory down.
            throw ex;
        }
        finally {
            LOG.info("Future-Done");
            // Runs after success and failure alike, so the manager factory is shut down before
            // main returns or throws from this block.
            LifecycleManagerFactory.shutdown();
        }

    }
}
