/*
 * Application worker variant that prepares an app's directories and asks the lifecycle events
 * dispatch actor for certificates instead of generating them here. In place of running a start
 * script, it reports the app as DEPLOYED. All message handling is left to the base worker.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.agent.KubernetesAgentApplicationCertificateGenerator;
import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.actorMessages.CertificateGenerationRequest;
import com.valmeto.saas.lcm.lcmnative.actorMessages.DispatchLifecycleEvent;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class ApplicationWorkerK8 extends ApplicationWorker {
    protected static final Logger _logger = LoggerFactory.getLogger(ApplicationWorkerK8.class);

    ApplicationWorkerK8(ActorRef supervisor, LCMComponents lcmComponents) {
        super(supervisor, lcmComponents);
    }

    @Override
    void onRcv(Object message) {
        super.onRcv(message);
    }

    @Override
    boolean setupDirectoryStructure(Application app) {
         List<File> listOfFiles = new ArrayList<>();

        String[] directories = {"conf",
                "logs",
                "data",
                "ext",
                app.getVersion(),
                app.getVersion() + "/.lcm"};
        File f = FileSystems.getDefault().getPath(this.lcmComponents.getProperty("lcm.app.path"), app.getName()).toFile();
        listOfFiles.add(f);
        for (String dir: directories) {
            listOfFiles.add(new File(f + "/" + dir));
        }

        boolean retVal = true;
        String[] canExistBefore = {"conf", "logs", "data", "ext"};
        Set<String> canExistSet = new HashSet<>(Arrays.asList(canExistBefore));

        for (File ff: listOfFiles) {
            try {
                // Existing conf, logs, data and ext directories are skipped; any other path goes
                // to createDirectories, which does not fail when the directory already exists.
                if (ff.exists()) {
                    if (canExistSet.contains(ff.getName())) {
                        LoggerUtil.debugLog(this, String.format("Directory %s: exists", ff.getAbsolutePath()));
                        continue;
                    }
                }
                Files.createDirectories(ff.toPath());
            } catch (IOException e) {
                retVal = false;
                LoggerUtil.log(_logger, Level.WARN, e, "Error creating directory %s: %s", ff.getAbsolutePath(), e.getMessage());
            }
        }
        return retVal;
    }

    @Override
    void setupCertificates() {
        // Certificates are written under <lcm.app.path>/<name>/<version>/.lcm, the directory
        // created by setupDirectoryStructure.
        LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor, self(), LcmMsg.APP_CERT_GEN_REQUEST.getInfaMessage(currentApplication.getQualifiedName()));
        Path destDir =
                Paths.get(this.lcmComponents.getProperty("lcm.app.path"),
                        this.currentApplication.getName(),
                        this.currentApplication.getVersion(),
                        ".lcm");


        // A Kubernetes generator supplies both passwords; any other generator gets a random
        // 20-character alphanumeric string for each.
        if (this.lcmComponents.getCertificateGenerator() instanceof KubernetesAgentApplicationCertificateGenerator) {
            KubernetesAgentApplicationCertificateGenerator kg =
                    (KubernetesAgentApplicationCertificateGenerator)this.lcmComponents.getCertificateGenerator();
            this.keystorePassword = kg.provideKeyStorePassword();
            this.truststorePassword = kg.provideTrustStorePassword();
        } else {
            this.keystorePassword = randomAlphanumericString(20);
            truststorePassword = randomAlphanumericString(20);
        }

        // The request goes to the dispatch actor with this worker as sender; this method does not
        // wait for the outcome.
        this.lcmComponents.lifeCycleEventsDispatchActor.tell(
                new CertificateGenerationRequest(this.currentApplication,"app", destDir, keystorePassword, truststorePassword),
                self());
    }

    @Override
    boolean runStartScript(){
        LoggerUtil.debugLog(this,String.format("runStartScript: - Completed installation - exiting"));
        ApplicationWorker.AppLifeCycleEventImpl event = getAppLifeCycleEvent();
        event.setAppLifeCycleState(AppLifeCycleState.DEPLOYED);
        this.lcmComponents.getLifeCycleEventsDispatchActor().tell(new DispatchLifecycleEvent(event,
                this.currentApplication.getName(),
                this.currentApplication.getVersion(),
                AppLifeCycleState.DEPLOYED.toString()), self());
        return true;
    }
}
