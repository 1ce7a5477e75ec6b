/*
 * Runs the SAP part of the configuration by fanning out to JCO, NWRFC and Hana sub-handlers, one
 * per entry of the DISSapSection. The nested Builder turns each non-null entry list into a list of
 * sub-handlers. configure() then submits every handler of one kind to the inherited
 * executorService and waits for all collected futures before starting the next kind, in the order
 * JCO, NWRFC, Hana. The overall result is true if any sub-handler reports an applied copy. Task
 * exceptions are logged, not rethrown.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.sap;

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

public class SAPConfigHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(SAPConfigHandler.class);

    ServerlessConfigSpecification.DISSapSection disSapSection;

    /**
     * Each list stays Optional.empty() unless the Builder finds entries of that kind, and
     * configure skips any empty kind.
     */
    Optional<List<JCOHandler>> jcoHandlers;
    Optional<List<HanaHandler>> hanaHandlers;
    Optional<List<NwrfcHandler>> nwrfcHandlers;

    /**
     * Futures accumulate here across the three blocks and across calls to configure, because the
     * list is never cleared.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();

    public static class Builder {
        /**
         * Builds a SAPConfigHandler instance from the provided DISSapSection.
         * This method constructs and returns a new instance of SAPConfigHandler initialized with the given
         * DISSapSection. If the provided DISSapSection is null, an empty Optional will be returned.
         *
         * @param disSapSection The DISSapSection containing SAP configuration data.
         * @return An Optional containing a SAPConfigHandler instance if the provided DISSapSection is not null,
         * or an empty Optional otherwise.
         */
        public Optional<SAPConfigHandler> build(ServerlessConfigSpecification.DISSapSection disSapSection) {
            // A null section yields Optional.empty(). A non-null section whose three lists are all
            // null still yields a handler, and its configure returns false.
            if(disSapSection !=null) {
                SAPConfigHandler sapConfigHandler = new SAPConfigHandler(disSapSection);
                // For example, a section with two JCO entries and null NWRFC and Hana lists gives
                // one handler holding a two-element JCO list and two empty Optionals.
                if(disSapSection.getJcos() !=null) {
                    List<JCOHandler> jcoHandlers = new ArrayList<JCOHandler>();
                    for (ServerlessConfigSpecification.DISSapSection.JCO jco : disSapSection.getJcos()) {
                        jcoHandlers.add(new JCOHandler(jco));
                    }
                    sapConfigHandler.setJcoHandlers(Optional.of(jcoHandlers));
                }

                if (disSapSection.getNwrfcs() != null) {
                    List<NwrfcHandler>  nwrfcHandlers = new ArrayList<NwrfcHandler>();
                    for (ServerlessConfigSpecification.DISSapSection.NWRFC  nwrfcSpec : disSapSection.getNwrfcs()) {
                        nwrfcHandlers.add(new NwrfcHandler(nwrfcSpec));
                    }
                    sapConfigHandler.setNwrfcHandlers(Optional.of(nwrfcHandlers));
                }

                if (disSapSection.getHanas() != null) {
                    List<HanaHandler> hanaHandlers = new ArrayList<HanaHandler>();
                    for (ServerlessConfigSpecification.DISSapSection.Hana hanaSpec : disSapSection.getHanas()) {
                        hanaHandlers.add(new HanaHandler(hanaSpec));
                    }
                    sapConfigHandler.setHanaHandlers(Optional.of(hanaHandlers));
                }

                return Optional.of(sapConfigHandler);
            }
            return Optional.empty();

        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }


    /**
     * All three handler lists start empty, so a handler built directly, without the Builder,
     * configures nothing until its setters are called.
     */
    public SAPConfigHandler(ServerlessConfigSpecification.DISSapSection disSapSection) {
        this.disSapSection = disSapSection;
        this.nwrfcHandlers = Optional.empty();
        this.jcoHandlers = Optional.empty();
        this.hanaHandlers = Optional.empty();
    }


    public Optional<List<JCOHandler>> getJcoHandlers() {
        return jcoHandlers;
    }

    public void setJcoHandlers(Optional<List<JCOHandler>> jcoHandlers) {
        this.jcoHandlers = jcoHandlers;
    }

    public Optional<List<HanaHandler>> getHanaHandlers() {
        return hanaHandlers;
    }

    public void setHanaHandlers(Optional<List<HanaHandler>> hanaHandlers) {
        this.hanaHandlers = hanaHandlers;
    }

    public Optional<List<NwrfcHandler>> getNwrfcHandlers() {
        return nwrfcHandlers;
    }

    public void setNwrfcHandlers(Optional<List<NwrfcHandler>> nwrfcHandlers) {
        this.nwrfcHandlers = nwrfcHandlers;
    }

    public boolean configure() throws ConfigHandlerException {
        boolean result=false;
        logger.info(Event.configuration_start.toString());
        if (jcoHandlers.isPresent()) {
            for (JCOHandler jcoHandler : jcoHandlers.get()) {
                // Each JCOHandler runs as its own task, so JCO copies may run concurrently,
                // depending on the executor.
                futures.add(executorService.submit(() -> jcoHandler.configure()));
            }
            // The loop blocks on each future in turn. If the two JCO tasks return false and true,
            // result becomes true, and later false results never reset it.
            for( Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        result = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // ExecutionException carries the exception thrown inside a handler's configure
                    // as its cause. An InterruptedException has no cause set by get, so it usually
                    // reaches the Unknown cause branch.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }

        if (nwrfcHandlers.isPresent()) {
            for (NwrfcHandler nwrfcHandler : nwrfcHandlers.get()) {
                futures.add(executorService.submit(() -> nwrfcHandler.configure()));
            }
            // Since futures still holds the JCO futures, this loop reads them again, already
            // finished, along with the new ones. With two JCO tasks and one NWRFC task, it calls
            // get three times.
            for( Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        result = true;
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
        // Hana tasks are submitted only after every earlier future has completed, so the three
        // kinds never overlap, though handlers of one kind may.
        if (hanaHandlers.isPresent()) {
            for (HanaHandler hanaHandler : hanaHandlers.get()) {
                futures.add(executorService.submit(() -> hanaHandler.configure()));
            }
            for( Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        result = true;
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

        // The result is false when no handler kind is present, or when no future returned true
        // without throwing.
        return result;
    }

}
