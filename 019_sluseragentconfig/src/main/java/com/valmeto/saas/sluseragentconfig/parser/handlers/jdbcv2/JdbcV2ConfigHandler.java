/*
 * Applies the JDBC v2 section by copying its common and spark driver files through per-driver
 * handlers run on the inherited executorService. On an update event it then triggers a minor
 * version upgrade for the listed apps. The Builder creates one JdbcV2CommonDriverHandler per
 * common entry and one JdbcV2SparkDriverHandler per spark entry. configure() handles the common
 * group first, then the spark group, and runs the upgrade step only if some driver copy was
 * applied. Task and upgrade failures are logged rather than thrown.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jdbcv2;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.common.MinorVersionAppUpgrade;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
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

public class JdbcV2ConfigHandler extends AbstractConfigHandler {
    /**
     * Apps handed to MinorVersionAppUpgrade after an applied update. May be null; the join step
     * below then substitutes an empty string.
     */
    private List<String> minorVersionUpgradeApps;

    private Logger logger = LoggerFactory.getLogger(JdbcV2ConfigHandler.class);
    private ServerlessConfigSpecification.JdbcV2Section jdbcV2Spec;

    /**
     * Both handler lists stay empty unless the Builder finds the matching section entries, and an
     * empty Optional makes configure() skip that group.
     */
    private Optional<List<JdbcV2CommonDriverHandler>> commonDriverHandlers;
    private Optional<List<JdbcV2SparkDriverHandler>> sparkDriverHandlers;

    public JdbcV2ConfigHandler(ServerlessConfigSpecification.JdbcV2Section jdbcV2Spec,List<String> minorVersionUpgradeApps) {
        this.jdbcV2Spec = jdbcV2Spec;
        this.commonDriverHandlers = Optional.empty();
        this.sparkDriverHandlers = Optional.empty();
        this.minorVersionUpgradeApps=minorVersionUpgradeApps;
    }

    /**
     * Shared by both groups, so the spark futures are appended after the common ones.
     */
    private List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();

    @Override
    public boolean configure() throws ConfigHandlerException {
        logger.info(Event.configuration_start.toString());
        boolean configApplied = false;
        if (this.commonDriverHandlers.isPresent()) {
            for (JdbcV2CommonDriverHandler commonHandler : this.commonDriverHandlers.get()) {
                // All common tasks are submitted before any is awaited, so the common driver
                // copies can run in parallel.
                futures.add(executorService.submit(() -> commonHandler.configure()));
            }
            for (Future<Boolean> future : futures) {
                try {
                    if (future.get())
                        configApplied = true;
                } catch (InterruptedException | ExecutionException e) {
                    // For an ExecutionException the cause is the exception thrown inside the
                    // handler's configure(). An InterruptedException typically carries no cause,
                    // which is why the fallback message exists.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        logger.info("Exception during task execution: " + cause.getMessage(), e);
                    } else {
                        logger.info("Exception during task execution: Unknown cause", e);
                    }
                }
            }
        }
        if (this.sparkDriverHandlers.isPresent()) {
            for (JdbcV2SparkDriverHandler sparkHandler : this.sparkDriverHandlers.get()) {
                // Each spark task is submitted and then every future in the shared list is
                // awaited, including the common ones already finished, so spark drivers run one at
                // a time. For example, with two common and two spark drivers, the first spark pass
                // waits on three futures and the second on four.
                futures.add(executorService.submit(() -> sparkHandler.configure()));
                for (Future<Boolean> future : futures) {
                    try {
                        // Re-reading a finished common future can set configApplied to true again
                        // but never back to false, so the result is unchanged.
                        if (future.get())
                            configApplied = true;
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
        }
        // The upgrade runs only for an UPDATE event and only when at least one driver copy was
        // applied. Any other event, or no applied copy, skips it.
        if(AbstractConfigHandler.configevent==ConfigEvent.UPDATE && configApplied){
            // Joined with hyphens only for the log messages; for example, apps a and b are logged
            // as a-b.
            String apps=(this.minorVersionUpgradeApps!=null?String.join("-", minorVersionUpgradeApps):"");
            if(ServerlessUtils.nonEmpty(minorVersionUpgradeApps)){
                try{
                    logger.info("Trigger upgrade for apps:"+apps);
                    MinorVersionAppUpgrade.getInstance().upgradeMinorVersion(minorVersionUpgradeApps);
                }catch (Exception ex){
                    // An upgrade failure is logged but does not change the returned result, which
                    // stays true.
                    logger.error("Minor version upgrade failed for one of the apps: "+apps, ex);
                }
            }
        }

        logger.info(Event.configuration_end.name());
        return configApplied;
    }

    public static class Builder {

        /**
         * A null spec gives an empty Optional. A null common or spark list leaves that handler
         * list empty, so configure() skips that group.
         */
        public Optional<JdbcV2ConfigHandler> build(ServerlessConfigSpecification.JdbcV2Section jdbcV2Spec, List<String> minorVersionUpgradeApps) {

            if (jdbcV2Spec != null) {
                JdbcV2ConfigHandler jdbcV2Handler = new JdbcV2ConfigHandler(jdbcV2Spec, minorVersionUpgradeApps);
                if (jdbcV2Spec.getCommon() != null) {
                    List<JdbcV2CommonDriverHandler> commonDriverHandlers = new ArrayList();
                    for (ServerlessConfigSpecification.JdbcV2Section.Driver driverSpec : jdbcV2Spec.getCommon()) {
                        commonDriverHandlers.add(new JdbcV2CommonDriverHandler(driverSpec));
                    }
                    jdbcV2Handler.setCommonDriverHandlers(Optional.of(commonDriverHandlers));
                }
                if (jdbcV2Spec.getSpark() != null) {
                    List<JdbcV2SparkDriverHandler> sparkDriverHandlers = new ArrayList();
                    for (ServerlessConfigSpecification.JdbcV2Section.Driver driverSpec : jdbcV2Spec.getSpark()) {
                        sparkDriverHandlers.add(new JdbcV2SparkDriverHandler(driverSpec));
                    }
                    jdbcV2Handler.setSparkDriverHandlers(Optional.of(sparkDriverHandlers));
                }
                return Optional.of(jdbcV2Handler);
            }
            return Optional.empty();
        }

    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServerlessConfigSpecification.JdbcV2Section getJdbcV2Spec() {
        return jdbcV2Spec;
    }

    public void setJdbcV2Spec(ServerlessConfigSpecification.JdbcV2Section jdbcV2Spec) {
        this.jdbcV2Spec = jdbcV2Spec;
    }

    public Optional<List<JdbcV2CommonDriverHandler>> getCommonDriverHandlers() {
        return commonDriverHandlers;
    }

    public void setCommonDriverHandlers(Optional<List<JdbcV2CommonDriverHandler>> commonDriverHandlers) {
        this.commonDriverHandlers = commonDriverHandlers;
    }

    public Optional<List<JdbcV2SparkDriverHandler>> getSparkDriverHandlers() {
        return sparkDriverHandlers;
    }

    public void setSparkDriverHandlers(Optional<List<JdbcV2SparkDriverHandler>> sparkDriverHandlers) {
        this.sparkDriverHandlers = sparkDriverHandlers;
    }


}
