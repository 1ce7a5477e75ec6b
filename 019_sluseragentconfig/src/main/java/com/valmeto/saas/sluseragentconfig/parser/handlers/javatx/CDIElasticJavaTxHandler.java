/*
 * Configures every Java transaction resource listed in a javaTx section in parallel and folds
 * their results into one flag. Builder turns each listed resource into a JavaTxResourceHandler.
 * configure() submits each handler's configure() to the inherited executorService, keeps the
 * futures, and then waits on them in submission order. A failing task is logged and counted as not
 * applied, so one failing resource stops neither the others nor the overall call.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.javatx;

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

public class CDIElasticJavaTxHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(CDIElasticJavaTxHandler.class);
    ServerlessConfigSpecification.CDIElasticJavaTxSection javaTxSpec;
    /**
     * Empty when the section has no resource list. configure() then only logs the start and end
     * events and returns false.
     */
    private Optional<List<JavaTxResourceHandler>> resourceHandlers;
    /**
     * Holds the futures of the submitted resource tasks. configure() fills this list and then
     * reads it back in the same call.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();

    public CDIElasticJavaTxHandler(ServerlessConfigSpecification.CDIElasticJavaTxSection javaTxSpec) {
        this.javaTxSpec = javaTxSpec;
        resourceHandlers = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean configApplied = false;
        if(resourceHandlers.isPresent()) {
            for(JavaTxResourceHandler resourceHandler : resourceHandlers.get()) {
                // All tasks are submitted before any of them is awaited, so resources can run
                // concurrently. Their results are gathered only in the loop below.
                futures.add(executorService.submit(() ->  resourceHandler.configure()));
            }

            for(Future<Boolean> future : futures) {
                try {
                    // get() blocks until that task finishes. Any single true result makes the
                    // whole result true.
                    if(future.get())
                        configApplied = true;
                } catch (InterruptedException | ExecutionException e) {
                    // For an ExecutionException, the cause is the exception the resource task
                    // threw. When no cause is attached, the generic message is logged instead, at
                    // info level either way.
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
        public Optional<CDIElasticJavaTxHandler> build(ServerlessConfigSpecification.CDIElasticJavaTxSection javaTxSpec) {
            if(javaTxSpec != null) {
                CDIElasticJavaTxHandler javaTxHandler = new CDIElasticJavaTxHandler(javaTxSpec);

                // A null resource list leaves resourceHandlers empty, while an empty list gives a
                // present but empty list. In both cases configure() returns false.
                if(javaTxSpec.getResources()!= null){
                    List<JavaTxResourceHandler> resourceHandlers =
                            new ArrayList<JavaTxResourceHandler>();
                    for (ServerlessConfigSpecification.CDIElasticJavaTxSection.Resource resourceSpec : javaTxSpec.getResources()) {
                        resourceHandlers.add(new JavaTxResourceHandler(resourceSpec));
                    }
                    javaTxHandler.setResourceHandlers(Optional.of(resourceHandlers));
                }
                return Optional.of(javaTxHandler);
            }
            return Optional.empty();
        }
    }

    public  static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.CDIElasticJavaTxSection getJavaTxSpec() {
        return javaTxSpec;
    }

    public void setJavaTxSpec(ServerlessConfigSpecification.CDIElasticJavaTxSection javaTxSpec) {
        this.javaTxSpec = javaTxSpec;
    }

    public Optional<List<JavaTxResourceHandler>> getResourceHandlers() {
        return resourceHandlers;
    }

    public void setResourceHandlers(Optional<List<JavaTxResourceHandler>> resourceHandlers) {
        this.resourceHandlers = resourceHandlers;
    }
}
