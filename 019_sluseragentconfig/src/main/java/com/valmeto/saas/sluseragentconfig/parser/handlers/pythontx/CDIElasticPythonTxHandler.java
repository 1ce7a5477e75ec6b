/*
 * Runs the file copy step for each resource of the Python transformation section at the same time
 * on the inherited executorService, then waits for all of them. The nested Builder turns a section
 * into a handler with one PythonTxResourceHandler per listed resource; without a section it
 * returns an empty Optional. configure returns true when at least one resource task returned true,
 * and logs instead of rethrowing a failed or interrupted task.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.pythontx;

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

public class CDIElasticPythonTxHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(CDIElasticPythonTxHandler.class);
    ServerlessConfigSpecification.CDIElasticPythonTxSection pythonTxSpec;
    /**
     * Stays empty until the builder sets it, so a handler made directly by the constructor has no
     * tasks and configure returns false.
     */
    private Optional<List<PythonTxResourceHandler>> resourceHandlers;
    /**
     * Holds the futures of submitted tasks, which configure then waits on in submission order.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();

    public CDIElasticPythonTxHandler(ServerlessConfigSpecification.CDIElasticPythonTxSection pythonTxSpec) {
        this.pythonTxSpec = pythonTxSpec;
        this.resourceHandlers = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean configApplied = false;

        if (resourceHandlers.isPresent()) {
            for (PythonTxResourceHandler resourceHandler : resourceHandlers.get()) {
                futures.add(executorService.submit(() -> resourceHandler.configure()));
            }
            // Each get blocks, so configure returns only after every task has finished or failed;
            // one failure does not stop the wait on the rest.
            for (Future<Boolean> future : futures) {
                try {
                    if (future.get()) {
                        configApplied = true;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // For an ExecutionException the cause is what the resource handler's configure
                    // threw.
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
        return configApplied;
    }

    public static class Builder {
        public Optional<CDIElasticPythonTxHandler> build(ServerlessConfigSpecification.CDIElasticPythonTxSection pythonTxSpec) {

            if (pythonTxSpec != null) {
                CDIElasticPythonTxHandler pythonTxHandler = new CDIElasticPythonTxHandler(pythonTxSpec);

                // A section with null resources still yields a handler, whose configure then does
                // nothing and returns false.
                if (pythonTxSpec.getResources() != null) {
                    List<PythonTxResourceHandler> resourceHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.CDIElasticPythonTxSection.Resource resourceSpec : pythonTxSpec.getResources()) {
                        resourceHandlers.add(new PythonTxResourceHandler(resourceSpec));
                    }
                    pythonTxHandler.setResourceHandlers(Optional.of(resourceHandlers));
                }

                return Optional.of(pythonTxHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.CDIElasticPythonTxSection getPythonTxSpec() {
        return pythonTxSpec;
    }

    public void setPythonTxSpec(ServerlessConfigSpecification.CDIElasticPythonTxSection pythonTxSpec) {
        this.pythonTxSpec = pythonTxSpec;
    }

    public Optional<List<PythonTxResourceHandler>> getResourceHandlers() {
        return resourceHandlers;
    }

    public void setResourceHandlers(Optional<List<PythonTxResourceHandler>> resourceHandlers) {
        this.resourceHandlers = resourceHandlers;
    }
}
