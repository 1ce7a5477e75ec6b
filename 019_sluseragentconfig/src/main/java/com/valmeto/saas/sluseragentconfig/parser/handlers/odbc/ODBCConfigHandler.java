/*
 * Runs the driver and DSN handlers for one ODBC section on the inherited executorService. The
 * Builder makes one DriverHandler per driver and one DSNHandler per DSN, leaves out any that their
 * builders reject, and gives every DSN handler the same ODBCType. configure submits all driver
 * handlers and waits for them before it submits the DSN handlers, so drivers are copied before DSN
 * sections are written. It returns true when at least one awaited task returns true.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.odbc;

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

public class ODBCConfigHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(ODBCConfigHandler.class);

    ServerlessConfigSpecification.DISOdbcSection disOdbcSection;

    /**
     * Stays empty unless the Builder sets a list, as when the section lists no drivers; the same
     * holds for dsnHandlers.
     */
    Optional<List<DriverHandler>> driverHandlers;
    private Optional<List<DSNHandler>> dsnHandlers;


    public static class Builder {

        public Optional<ODBCConfigHandler> build(ServerlessConfigSpecification.DISOdbcSection disOdbcSection, ODBCType odbcType) {
            // A section with neither drivers nor DSNs still yields a handler, whose configure
            // submits nothing and returns false.
            if (disOdbcSection != null) {
                ODBCConfigHandler odbcConfigHandler = new ODBCConfigHandler(disOdbcSection);

                if (disOdbcSection.getDrivers() != null && disOdbcSection.getDrivers().size() > 0) {
                    List<DriverHandler> driverHandlers = new ArrayList<>();
                    for(ServerlessConfigSpecification.Driver driver: disOdbcSection.getDrivers()) {
                        Optional<DriverHandler> driverHandler = DriverHandler.getBuilder().build(driver);
                        // Drivers without a file-copy section are left out here, so the list can
                        // be empty even when the spec lists drivers.
                        driverHandler.ifPresent((value) -> {driverHandlers.add(value);});
                    }
                    odbcConfigHandler.setDriverHandlers(Optional.of(driverHandlers));
                }
                if (disOdbcSection.getDsns() != null && disOdbcSection.getDsns().size() > 0) {
                    List<DSNHandler> dsnHandlers = new ArrayList<>();
                    // Every DSN handler gets the same odbcType, so all of them write the same ini
                    // file, one at a time (DSNHandler.configure).
                    for(ServerlessConfigSpecification.DSN dsn: disOdbcSection.getDsns()) {
                        Optional<DSNHandler> dsnHandler = DSNHandler.getBuilder().build(dsn, odbcType);
                        dsnHandler.ifPresent((value) -> {dsnHandlers.add(value);});
                    }
                    odbcConfigHandler.setDsnHandlers(Optional.of(dsnHandlers));
                }
                return Optional.of(odbcConfigHandler);
            }
            return Optional.empty();
        }

    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ODBCConfigHandler(ServerlessConfigSpecification.DISOdbcSection disOdbcSection) {
        this.disOdbcSection = disOdbcSection;
        this.driverHandlers = Optional.empty();
        this.dsnHandlers = Optional.empty();
    }

    public Optional<List<DriverHandler>> getDriverHandlers() {
        return driverHandlers;
    }

    public void setDriverHandlers(Optional<List<DriverHandler>> driverHandlers) {
        this.driverHandlers = driverHandlers;
    }

    public Optional<List<DSNHandler>> getDsnHandlers() {
        return dsnHandlers;
    }

    public void setDsnHandlers(Optional<List<DSNHandler>> dsnHandlers) {
        this.dsnHandlers = dsnHandlers;
    }
    /**
     * Holds the future of every task submitted by configure; items are added and never removed,
     * and each wait loop walks the whole list.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();

    @Override
    public boolean configure() throws ConfigHandlerException {
        // Stays false unless some awaited task returns true, so having no handlers, or only
        // failures, gives false.
        boolean result = false;
        logger.info(Event.configuration_start.toString());
        if (driverHandlers.isPresent()) {
            for (DriverHandler driverHandler : driverHandlers.get()) {
                futures.add(executorService.submit(() -> driverHandler.configure()));
            }

            // Blocks on each future in turn, and this loop finishes before any DSN task is
            // submitted below.
            for (Future<Boolean> future : futures) {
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
        if (dsnHandlers.isPresent()) {
            for (DSNHandler dsnHandler : dsnHandlers.get()) {
                // DSN tasks may run at the same time, but they are submitted only after every
                // driver future above has been waited on.
                futures.add(executorService.submit(() -> dsnHandler.configure()));
            }
            for (Future<Boolean> future : futures) {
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
        logger.info(Event.configuration_end.name());
        return result;
    }
}
