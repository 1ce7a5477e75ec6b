/*
 * Applies the native-binary section of the configuration by running one NativeBinResourceHandler
 * per resource in parallel. The builder creates those handlers from the spec's resource list.
 * configure submits each handler's configure to the inherited executorService, then waits on every
 * future in turn. The section counts as applied when at least one resource task returns true. A
 * failed or interrupted task is logged and counted as not applied.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.nativebin;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 *  Handler class that copies native binaries to the agent
 */

public class CDIElasticNativeBinHandler extends AbstractConfigHandler {
    private Logger logger = Logger.getLogger(getClass().getName());

    // Configuration
    ServerlessConfigSpecification.CDIElasticNativeBinSection nativeBinSpec;

    // Handler
    private Optional<List<NativeBinResourceHandler>> resourceHandlers ;

    // Results of submitted resource tasks
    private List<Future<Boolean>> futures = new ArrayList<>();

    /**
     * Starts with no resource handlers, so configure does nothing and returns false until the
     * builder or setResourceHandlers supplies some.
     */
    public CDIElasticNativeBinHandler(ServerlessConfigSpecification.CDIElasticNativeBinSection nativeBinSpec) {
        this.nativeBinSpec = nativeBinSpec;
        resourceHandlers = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean configApplied = false;

        if (resourceHandlers.isPresent()) {
            for(NativeBinResourceHandler resourceHandler : resourceHandlers.get()) {
                // All tasks are submitted before any get, so the resources are copied
                // concurrently. Because the lambda returns a value, it is a Callable, and a
                // checked exception from configure reaches get as an ExecutionException.
                futures.add(executorService.submit(() -> resourceHandler.configure()));
            }
            //Checking the response of all the tasks and evaluating if config is applied.
            for (Future<Boolean> future : futures) {
                try {
                    // A single true is enough: resources returning false, true and false give true
                    // overall.
                    if (future.get() == true) {
                        configApplied = true;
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
        logger.info(Event.configuration_end);
        return configApplied;
    }

    public static class Builder {
        /**
         * Returns empty only for a null spec. A spec whose resource list is null still yields a
         * handler, and its configure returns false.
         */
        public Optional<CDIElasticNativeBinHandler> build(ServerlessConfigSpecification.CDIElasticNativeBinSection nativeBinSpec) {

            if (nativeBinSpec != null) {
                CDIElasticNativeBinHandler nativeBinHandler = new CDIElasticNativeBinHandler(nativeBinSpec);

                if (nativeBinSpec.getResources() != null) {
                    List<NativeBinResourceHandler> resourceHandlers = new ArrayList<>();
                    for (ServerlessConfigSpecification.CDIElasticNativeBinSection.Resource resourceSpec
                            : nativeBinSpec.getResources()) {
                        resourceHandlers.add(new NativeBinResourceHandler(resourceSpec));
                    }
                    nativeBinHandler.setResourceHandlers(Optional.of(resourceHandlers));
                }

                return Optional.of(nativeBinHandler);
            } else {
                return Optional.empty();
            }
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.CDIElasticNativeBinSection getNativeBinSpec() {
        return nativeBinSpec;
    }

    public void setNativeBinSpec(ServerlessConfigSpecification.CDIElasticNativeBinSection nativeBinSpec) {
        this.nativeBinSpec = nativeBinSpec;
    }

    public Optional<List<NativeBinResourceHandler>> getResourceHandlers() {
        return resourceHandlers;
    }

    /**
     * Must be given a non-null Optional, because configure calls isPresent on it directly.
     */
    public void setResourceHandlers(Optional<List<NativeBinResourceHandler>> resourceHandlers) {
        this.resourceHandlers = resourceHandlers;
    }
}
