/*
 * Turns the REST v2 section's swagger, keystore and truststore entries into one handler per entry
 * and runs each group's handlers as parallel tasks. The nested Builder fills a group's Optional
 * list only when the section's list for that group is not null. configure handles the groups in a
 * fixed order: swagger, then keystore, then truststore. For each group it submits every handler to
 * executorService, then waits on the futures list before starting the next group, and returns true
 * when any awaited task returned true.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.restv2;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Restv2ConfigHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(Restv2ConfigHandler.class);
    /**
     * Shared by all three groups and never cleared, so each wait loop walks every future added so
     * far, including those from earlier groups and earlier calls. Calling get on a finished future
     * just returns its stored result again.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();
    ServerlessConfigSpecification.DISRestv2Section disRestv2Section;
    /**
     * Empty means the section had no swagger list, while a present empty list means the section
     * gave an empty one; the other two fields follow the same rule.
     */
    Optional<List<SwaggerHandler>> swaggerHandlers = Optional.empty();
    Optional<List<KeystoreHandler>> keystoreHandlers = Optional.empty();
    Optional<List<TruststoreHandler>> truststoreHandlers = Optional.empty();

    public static class Builder {
        /**
         * Returns empty for a null section. A section with all three lists null still yields a
         * handler, and its configure returns false.
         */
        public Optional<Restv2ConfigHandler> build(ServerlessConfigSpecification.DISRestv2Section disRestv2Section) {
            if (disRestv2Section != null) {
                Restv2ConfigHandler restv2ConfigHandler = new Restv2ConfigHandler(disRestv2Section);
                // Each element gets its own handler, so a null element becomes a handler whose
                // configure returns false.
                if (disRestv2Section.getSwaggers() != null) {
                    List<SwaggerHandler> swaggerHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.DISRestv2Section.Swagger swagger : disRestv2Section.getSwaggers()) {
                        swaggerHandlers.add(new SwaggerHandler(swagger));
                    }
                    restv2ConfigHandler.setSwaggerHandlers(Optional.of(swaggerHandlers));
                }
                if (disRestv2Section.getKeystores() != null) {
                    List<KeystoreHandler> keystoreHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.DISRestv2Section.Keystore keystore : disRestv2Section.getKeystores()) {
                        keystoreHandlers.add(new KeystoreHandler(keystore));
                    }
                    restv2ConfigHandler.setKeystoreHandlers(Optional.of(keystoreHandlers));
                }
                if (disRestv2Section.getTruststores() != null) {
                    List<TruststoreHandler> truststoreHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.DISRestv2Section.Truststore truststore : disRestv2Section.getTruststores()) {
                        truststoreHandlers.add(new TruststoreHandler(truststore));
                    }
                    restv2ConfigHandler.setTruststoreHandlers(Optional.of(truststoreHandlers));
                }
                return Optional.of(restv2ConfigHandler);
            } else {
                return Optional.empty();
            }
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * Stores the section only. The handler lists stay empty unless set, as Builder does.
     */
    public Restv2ConfigHandler(ServerlessConfigSpecification.DISRestv2Section disRestv2Section) {
        this.disRestv2Section = disRestv2Section;
    }

    public Optional<List<SwaggerHandler>> getSwaggerHandlers() {
        return swaggerHandlers;
    }

    public void setSwaggerHandlers(Optional<List<SwaggerHandler>> swaggerHandlers) {
        this.swaggerHandlers = swaggerHandlers;
    }

    public Optional<List<KeystoreHandler>> getKeystoreHandlers() {
        return keystoreHandlers;
    }

    public void setKeystoreHandlers(Optional<List<KeystoreHandler>> keystoreHandlers) {
        this.keystoreHandlers = keystoreHandlers;
    }

    public Optional<List<TruststoreHandler>> getTruststoreHandlers() {
        return truststoreHandlers;
    }

    public void setTruststoreHandlers(Optional<List<TruststoreHandler>> truststoreHandlers) {
        this.truststoreHandlers = truststoreHandlers;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Becomes true if any awaited future yields true. For example, swagger results false and
        // true plus a keystore result of false give true.
        boolean appliedConfig = false;
        logger.info(Event.configuration_start.toString());
        if (swaggerHandlers.isPresent()) {
            for(SwaggerHandler swaggerHandler: swaggerHandlers.get()) {
                // All of a group's tasks are submitted before any wait, which lets them run
                // concurrently on executorService.
                futures.add(executorService.submit(() -> swaggerHandler.configure()));
            }
            for (Future<Boolean> future : futures) {
                try {
                    // get blocks until that task finishes. An interrupted wait or a task that
                    // threw is logged and the loop moves on, so one failure neither stops the
                    // other waits nor changes the result.
                    if (future.get()) {
                        appliedConfig = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // For an ExecutionException the cause is the exception thrown inside
                    // configure. An InterruptedException normally carries no cause, hence the
                    // fallback message.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }

        // Keystore tasks are submitted only after every swagger future has been awaited, so the
        // groups run one after another.
        if (keystoreHandlers.isPresent()) {
            for(KeystoreHandler keystoreHandler: keystoreHandlers.get()) {
                futures.add(executorService.submit(() -> keystoreHandler.configure()));
            }
            for (Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        appliedConfig = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }

        // Truststore tasks start last, after every earlier future has been awaited.
        if (truststoreHandlers.isPresent()) {
            for(TruststoreHandler truststoreHandler: truststoreHandlers.get()) {
                futures.add(executorService.submit(() -> truststoreHandler.configure()));
            }
            for (Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        appliedConfig = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }
        // Logged only after all waits, so it follows the completion of every submitted task.
        logger.info(Event.configuration_end.name());
        return appliedConfig;
    }
}
