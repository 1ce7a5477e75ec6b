/*
 * Runs as an actor that first receives its components bundle and then handles four kinds of
 * message: lifecycle events, certificate generation requests, audit log entries and stop signals.
 * Lifecycle events are passed on to the application lifecycle listener from the bundle.
 * Certificate requests generate a key and certificate and then reply to the sender, including
 * device-encrypted copies of the passwords when device encryption is on. The LCMComponents message
 * must arrive before any event or certificate request, because both handlers dereference the
 * stored bundle.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.valmeto.messages.InfaMessage;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.actorMessages.CertificateGenerationRequest;
import com.valmeto.saas.lcm.lcmnative.actorMessages.CertificateGenerationResponse;
import com.valmeto.saas.lcm.lcmnative.actorMessages.DispatchLifecycleEvent;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.FileNotFoundException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifecycleEventsDispatcher extends AbstractLCMActor {
    /**
     * Wraps an InfaMessage so it can be sent to this actor; handleAuditLogMessage reads the
     * private msg field directly, which the enclosing class is allowed to do.
     */
    public static class AuditLogMessage {
        private final InfaMessage msg;

        public AuditLogMessage(InfaMessage msg) {
            this.msg = msg;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(LifecycleEventsDispatcher.class);
    /**
     * Null until an LCMComponents message arrives, and replaced by each later one; the dispatch
     * and certificate handlers read it without a null check.
     */
    protected LCMComponents lcmComponents;

    @Override
    Logger getLogger() {
        return logger;
    }

    public LifecycleEventsDispatcher() {
        LoggerUtil.debugLog(logger, "LifecycleEventsDispatcher: Actor Path: %s", getSelf().path());
    }

    @Override
    void onRcv(Object message) {
        // Messages are matched by type in this order, and a message of any other type is dropped
        // without calling unhandled.
        if (message instanceof LCMComponents) {
            lcmComponents = (LCMComponents) message;
            LoggerUtil.debugLog(logger, "Setting lcmComponents: %s", lcmComponents.toString());
        } else if (message instanceof DispatchLifecycleEvent) {
            handleDispatchLifecycleEvent((DispatchLifecycleEvent) message);
        } else if (message instanceof CertificateGenerationRequest) {
            handleCertificateGenerationRequest((CertificateGenerationRequest) message);
        } else if (message instanceof AuditLogMessage) {
            handleAuditLogMessage((AuditLogMessage) message);
        } else if (message instanceof NativeLifecycleManager.StopAll) {
            ((NativeLifecycleManager.StopAll) message).future.set(null);
        }
    }

    /**
     * The generator always receives the plaintext passwords, while the response carries the
     * device-encrypted forms; the sender gets exactly one reply, either the success response or a
     * response holding the exception.
     */
    private void handleCertificateGenerationRequest(CertificateGenerationRequest certGenReq) {
        Application app = certGenReq.getApplication();
        String baseName = certGenReq.getBaseName();
        Path destDir = certGenReq.getDestDir();
        String keystorePassword = certGenReq.getKeystorePassword();
        String truststorePassword = certGenReq.getTruststorePassword();
        try {
            // These defaults stay in the response when device encryption is disabled or when
            // encrypt throws SaasException.
            String keyStorePasswordDevice = "";
            String trustStorePasswordDevice = "";
            if (DeviceEncryption.isEnabled()) {
                try {
                    DeviceEncryption deviceEncryption = DeviceEncryption.getInstance();
                    keyStorePasswordDevice = deviceEncryption.encrypt(keystorePassword);
                    trustStorePasswordDevice = deviceEncryption.encrypt(truststorePassword);
                } catch (SaasException e) {
                    LoggerUtil.errorLog(logger, e, LcmMsg.EXCEPTION_DURING_SCRIPT_GENERATION);
                } catch (FileNotFoundException e) {
                    LoggerUtil.errorLog(logger, e, LcmMsg.EXCEPTION_DURING_SCRIPT_GENERATION);
                    System.exit(-1);
                }
            }
            // Any exception thrown here, or by the tell below, is caught by the outer handler, so
            // the sender still gets a reply.
            lcmComponents.getCertificateGenerator().generateKeyAndCertificate(baseName, destDir, keystorePassword, truststorePassword);
            getSender().tell(new CertificateGenerationResponse(app, keyStorePasswordDevice, trustStorePasswordDevice), getSelf());

        } catch (Exception e) {
            LoggerUtil.errorLog(logger, e, LcmMsg.EXCEPTION_DURING_SCRIPT_GENERATION, destDir);
            // The failure response carries the exception, so the requester can tell this case
            // apart from a successful one.
            getSender().tell(new CertificateGenerationResponse(app, e), getSelf());
        }

    }

    private void handleAuditLogMessage(AuditLogMessage message) {
        try {
            // Audit failures are logged and swallowed, so one bad entry does not stop the actor.
            AuditLog.info(message.msg);
        } catch (Exception e) {
            LoggerUtil.errorLog(logger, e, LcmMsg.AUDIT_LOG_FAILED);
        }
    }

    void handleDispatchLifecycleEvent(DispatchLifecycleEvent event) {
        if (logger.isDebugEnabled()) {
            // Dividing a nanoTime difference by 1000.0 gives microseconds, so a gap of 2,500,000
            // ns is logged as 2500.0; this is computed only when debug logging is on.
            double processTime = (System.nanoTime() - event.getEventDispatchTime()) / 1000.0;
            LoggerUtil.debugLog(logger, "Received: %s event from application: %s version: %s. Event has been processed in : %f micro seconds.  Event Obj: %s", event.getEventName(), event.getAppName(),
                    event.getAppVersion(), processTime, event.getLifeCycleEvent());
            LoggerUtil.debugLog(logger, "Lifecycle callback obj: %s", lcmComponents.getAppLifeCycleListener());
        }
        // With no listener configured, the event is dropped without any log entry outside debug
        // mode.
        if (lcmComponents.getAppLifeCycleListener() != null) {
            lcmComponents.getAppLifeCycleListener().stateChanged(event.getLifeCycleEvent());
        }
    }
}
