/*
 * Applies a web-service consumer section by running one WsdlHandler per configured WSDL in
 * parallel on the executor inherited from AbstractConfigHandler. It then waits for each result in
 * submission order. The nested Builder turns each Wsdl entry into a WsdlHandler, and a null
 * section gives an empty Optional. A null WSDL list leaves the handler Optional empty, so
 * configure submits nothing and returns false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.wsc;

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

public class WSConsumerHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(WSConsumerHandler.class);
    ServerlessConfigSpecification.WSConsumerSection wscSpec;
    private Optional<List<WsdlHandler>> wsdlHandlers;
    /**
     * Futures are kept in a field, so a later configure call on the same instance also waits on
     * and counts the tasks submitted by earlier calls.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();

    public WSConsumerHandler(ServerlessConfigSpecification.WSConsumerSection wscSpec) {
        this.wscSpec = wscSpec;
        this.wsdlHandlers = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean appliedConfig = false;

        if (wsdlHandlers.isPresent()) {
            for (WsdlHandler wsdlHandler : wsdlHandlers.get()) {
                futures.add(executorService.submit(() -> wsdlHandler.configure()));
            }

            for (Future<Boolean> future : futures) {
                try {
                    // One successful WSDL copy is enough for the whole section to report true; for
                    // example, results false, true, false give true.
                    if (future.get()) {
                        appliedConfig = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // For an ExecutionException the cause is whatever WsdlHandler.configure threw,
                    // such as its rethrown ConfigHandlerException. An exception without a cause
                    // takes the unknown branch. Failures are logged at info level and do not stop
                    // the remaining futures from being awaited.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }

        logger.info(Event.configuration_end.name());
        return appliedConfig;
    }


    public static class Builder {
        public Optional<WSConsumerHandler> build(ServerlessConfigSpecification.WSConsumerSection wscSpec) {
            if (wscSpec != null) {
                WSConsumerHandler wscHandler = new WSConsumerHandler(wscSpec);
                if (wscSpec.getWsdls() != null) {
                    List<WsdlHandler> wsdlHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.WSConsumerSection.Wsdl wsdl : wscSpec.getWsdls()) {
                        wsdlHandlers.add(new WsdlHandler(wsdl));
                    }
                    wscHandler.setWsdlHandlers(Optional.of(wsdlHandlers));
                }
                return Optional.of(wscHandler);
            }
            return Optional.empty();
        }
    }


    public static Builder getBuilder() {
        return new Builder();
    }

    public Optional<List<WsdlHandler>> getWsdlHandlers() {
        return wsdlHandlers;
    }

    public void setWsdlHandlers(Optional<List<WsdlHandler>> wsdlHandlers) {
        this.wsdlHandlers = wsdlHandlers;
    }
}
