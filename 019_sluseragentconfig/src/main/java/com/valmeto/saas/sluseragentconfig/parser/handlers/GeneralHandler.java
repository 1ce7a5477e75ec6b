/*
 * Applies the general section of a serverless configuration; here that means its SSL entries. The
 * nested Builder turns a DISGeneralSection into a GeneralHandler holding one SSLHandler for each
 * SSL entry that builds successfully. configure submits all the SSL handlers to the inherited
 * executorService, then waits for each one and reports whether at least one applied a change.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.ssl.SSLHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralHandler  extends AbstractConfigHandler  {
    private Logger logger = LoggerFactory.getLogger(GeneralHandler.class);
    /**
     * Collects the futures submitted by configure; nothing clears the list between calls.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();
    private ServerlessConfigSpecification.DISGeneralSection disGeneralSection;
    List<SSLHandler> sslHandlers;

    public static class Builder {
            public Optional<GeneralHandler> build(final ServerlessConfigSpecification.DISGeneralSection disGeneralSection) {
                // A null section yields an empty Optional, so callers can skip this handler.
                if (disGeneralSection == null) {
                    return Optional.empty();
                }

                GeneralHandler generalHandler = new GeneralHandler(disGeneralSection);
                // With no SSL entries, the handler keeps the empty list from the constructor;
                // entries whose builder returns empty are dropped without a log.
                if(disGeneralSection.getSsls() != null && disGeneralSection.getSsls().size() > 0) {
                    List<SSLHandler> sslHandlers = new ArrayList<>();
                    for(ServerlessConfigSpecification.SSL ssl : disGeneralSection.getSsls()) {
                        Optional<SSLHandler> sslHandler = SSLHandler.getBuilder().build(ssl);
                        sslHandler.ifPresent(sslHandler1 -> sslHandlers.add(sslHandler1));
                    }
                    generalHandler.setSslHandlers(sslHandlers);
                }
                return Optional.of(generalHandler);
            }
    }

    public static GeneralHandler.Builder getBuilder() {
        return new GeneralHandler.Builder();
    }

    public GeneralHandler(ServerlessConfigSpecification.DISGeneralSection disGeneralSection) {
        this.disGeneralSection = disGeneralSection;
        this.sslHandlers = new ArrayList<>();
    }

    public List<SSLHandler> getSslHandlers() {
        return sslHandlers;
    }

    public void setSslHandlers(List<SSLHandler> sslHandlers) {
        this.sslHandlers = sslHandlers;
    }

    @Override
    public boolean configure() {
        boolean appliedConfig = false;
        if(sslHandlers != null && sslHandlers.size() > 0) {
            try {
                for(SSLHandler sslHandler : sslHandlers) {
                    // Each SSL handler's configure runs as its own task, so the handlers may run
                    // in parallel.
                    futures.add(executorService.submit(() -> sslHandler.configure()));
                }
                // Waits in submission order and records true if any handler returned true. An
                // exception from any future stops the waiting, and the result seen up to that
                // point is kept.
                for(Future<Boolean> future : futures) {
                    if(future.get()) {
                        appliedConfig = true;
                    }
                }
            } catch (Exception ex) {
                logger.error("Error in general handler", ex);
            }
        }

        return appliedConfig;
    }
}
