/*
 * Turns the JDBC section of the serverless config into one DriverHandler per listed driver and
 * runs them in parallel. The Builder creates the handler and fills driverHandlers, giving every
 * driver the JDBC driver target path read from the properties singleton. configure() submits each
 * driver handler to the inherited executorService and waits on the futures. It returns true if at
 * least one driver copy was applied.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jdbc;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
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

public class JDBCConfigHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(JDBCConfigHandler.class);
    ServerlessConfigSpecification.DISJdbcSection disJdbcSection;
    /**
     * Empty until the Builder sets it, which happens only when the section lists drivers. While it
     * is empty, configure() only logs the start and end events and returns false.
     */
    Optional<List<DriverHandler>> driverHandlers;

    public static class Builder {

        /**
         * Returns empty for a null section. A section whose driver list is null still yields a
         * handler, one with no drivers, whose configure() returns false.
         */
        public Optional<JDBCConfigHandler> build(ServerlessConfigSpecification.DISJdbcSection jdbcSection) {

            if (jdbcSection != null) {
                JDBCConfigHandler jdbcConfigHandler = new JDBCConfigHandler(jdbcSection);
                if (jdbcSection.getDrivers() != null) {
                    List<DriverHandler> driverHandlers = new ArrayList();
                    for (ServerlessConfigSpecification.DISJdbcSection.Driver driver : jdbcSection.getDrivers()) {
                        // The same target path is read for each driver, so all drivers in the
                        // section share one destination.
                        String  jdbcPath = ServerlessUserAgentConfigProperties.getInstance().getJdbcDriverTargetPath();
                        driverHandlers.add(new DriverHandler(driver,jdbcPath));
                        }
                    jdbcConfigHandler.setDriverHandlers(Optional.of(driverHandlers));
                }
                return Optional.of(jdbcConfigHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public JDBCConfigHandler(ServerlessConfigSpecification.DISJdbcSection disJdbcSection) {
        this.disJdbcSection = disJdbcSection;
        this.driverHandlers = Optional.empty();
    }

    public Optional<List<DriverHandler>> getDriverHandlers() {
        return driverHandlers;
    }

    public void setDriverHandlers(Optional<List<DriverHandler>> driverHandlers) {
        this.driverHandlers = driverHandlers;
    }

    /**
     * Holds the futures of submitted driver tasks; configure() appends one per driver and then
     * waits on the entries.
     */
    private List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();

    @Override
    public boolean configure() throws ConfigHandlerException {

        boolean configApplied = false;
        logger.info(Event.configuration_start.toString());
        // Handle Driver

        if (this.driverHandlers.isPresent()) {
            try {
                for (DriverHandler driverHandler : this.driverHandlers.get()) {
                    // All tasks are submitted before any is awaited, so the driver copies can run
                    // concurrently instead of one after another.
                    futures.add(executorService.submit(() -> driverHandler.configure()));
                }
                for (Future<Boolean> future : futures) {
                    try {
                        // Any single true result sets the outcome. For example, results false,
                        // true, false make configure() return true.
                        if (future.get())
                            configApplied = true;
                    } catch (InterruptedException | ExecutionException e) {
                        // A failed or interrupted task is logged and skipped, so one bad driver
                        // does not stop the remaining futures from being checked.
                        logger.info(Event.configuration_error.name(), e);
                    }
                }
            } catch (Exception ex) {
                // Anything else thrown while submitting or iterating is also only logged, so
                // configure() returns whatever was gathered so far.
                logger.info(Event.configuration_error.name(), ex);
            }
        }

        logger.info(Event.configuration_end.name());
        return configApplied;
    }


}
