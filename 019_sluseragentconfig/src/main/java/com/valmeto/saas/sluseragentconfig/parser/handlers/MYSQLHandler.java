/*
 * Prepares and applies MySQL driver configuration. The nested Builder turns a DISMYSQLSection into
 * DriverHandler instances for JDBC and ODBC drivers. When an ODBC archive name yields a lib path,
 * it also adds a DSNHandler carrying an odbcinst entry. configure() runs every DriverHandler on
 * the inherited executorService and waits for all of them. It then extracts the ODBC archive with
 * tar in the ODBC target directory, and only after that lets the DSN handler write its entry. The
 * builder has to run before configure, because configure reads the driverHandlers, gzipFileName
 * and dsnHandler that the builder sets.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jdbc.DriverHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.DSNHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.odbc.ODBCType;
import com.valmeto.saas.sluseragentconfig.specification.DISMYSQLSection;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MYSQLHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(MYSQLHandler.class);
    /**
     * Archive file name, resolved against the MySQL ODBC target path by unzipGZFile; while null or
     * empty, no extraction is attempted.
     */
    private String gzipFileName;

    public String getGzipFileName() {
        return this.gzipFileName;
    }

    public void setGzipFileName(String gzipFileName) {
        this.gzipFileName = gzipFileName;
    }

    /**
     * Holds one future per submitted DriverHandler task, so results are collected only after every
     * task has been submitted.
     */
    private List<Future<Boolean>> futures = new ArrayList<>();
    /**
     * Stays null unless the builder found at least one driver; configure guards it with nonEmpty
     * before submitting tasks.
     */
    private List<DriverHandler> driverHandlers;
    /**
     * Starts empty so the isPresent check in configure works even when no builder set a DSN
     * handler.
     */
    private Optional<DSNHandler> dsnHandler = Optional.empty();

    public static class Builder {
        /**
         * Always returns a present Optional, even when the section lists no drivers. JDBC drivers
         * target the external drivers path and ODBC drivers target the MySQL ODBC target path.
         */
        public Optional<MYSQLHandler> build(DISMYSQLSection mysqlSection) {
            MYSQLHandler mysqlHandler = new MYSQLHandler();
            List<DriverHandler> driverHandlers = new ArrayList<>();

            if (mysqlSection.getJdbc() != null) {
                for (ServerlessConfigSpecification.DISJdbcSection.Driver driver : mysqlSection.getJdbc().getDrivers()) {
                    String jdbcPath = ServerlessUserAgentConfigProperties.getInstance().getDisExtDriversPath();
                    driverHandlers.add(new DriverHandler(driver, jdbcPath));
                }
            }

            if (mysqlSection.getOdbc() != null && mysqlSection.getOdbc().getDrivers() != null) {
                for (ServerlessConfigSpecification.DISJdbcSection.Driver driver : mysqlSection.getOdbc().getDrivers()) {
                    String odbcPath = ServerlessUserAgentConfigProperties.getInstance().getMYSQLOdbcDriverTargetPath();
                    driverHandlers.add(new DriverHandler(driver, odbcPath));

                    // An empty lib path means no archive or extracted name could be derived, so
                    // this driver sets neither gzip name nor DSN handler. A later ODBC driver with
                    // a non-empty path overwrites both, so only the last such driver's values are
                    // kept.
                    String libPath = getDriversLibPath(odbcPath, driver.getFileCopy().getSourcePath());
                    if (!libPath.isEmpty()) {
                        mysqlHandler.setGzipFileName(ServerlessUtils.getFileName(driver.getFileCopy().getSourcePath()));

                        mysqlHandler.setDsnHandlers(DSNHandler.getBuilder().build(getOdbcInstEntryForMySql(libPath), ODBCType.MYSQLODBCINST));
                    }
                }
            }
            // An empty list is not stored, leaving driverHandlers null so configure skips both the
            // driver tasks and the archive extraction.
            if (ServerlessUtils.nonEmpty(driverHandlers)) {
                mysqlHandler.setDriverHandlers(driverHandlers);
            }

            return Optional.of(mysqlHandler);
        }

        /**
         * Sets only the gzip name and DSN handler, never driverHandlers. configure therefore skips
         * extraction and, with extracted still true, goes straight to the DSN handler.
         */
        public Optional<MYSQLHandler> buildODBCInstOnly(DISMYSQLSection mysqlSection) {
            MYSQLHandler mysqlHandler = new MYSQLHandler();

            if (mysqlSection.getOdbc() != null && mysqlSection.getOdbc().getDrivers() != null) {
                for (ServerlessConfigSpecification.DISJdbcSection.Driver driver : mysqlSection.getOdbc().getDrivers()) {
                    String odbcPath = ServerlessUserAgentConfigProperties.getInstance().getMYSQLOdbcDriverTargetPath();
                    String libPath = getDriversLibPath(odbcPath, driver.getFileCopy().getSourcePath());
                    if (!libPath.isEmpty()) {
                        mysqlHandler.setGzipFileName(ServerlessUtils.getFileName(driver.getFileCopy().getSourcePath()));
                        mysqlHandler.setDsnHandlers(DSNHandler.getBuilder().build(getOdbcInstEntryForMySql(libPath), ODBCType.MYSQLODBCINST));
                    }
                }
            }

            return Optional.of(mysqlHandler);
        }

        /**
         * Returns "" if either derived name is empty. For example, odbcPath /opt/odbc and an
         * extracted name mysql-odbc give /opt/odbc/mysql-odbc/lib.
         */
        private String getDriversLibPath(String odbcPath, String sourcePath) {
            String fileName = ServerlessUtils.getFileName(sourcePath);
            if (fileName.isEmpty())
                return "";
            String getExtractedFileName = ServerlessUtils.getExtractedFileName(fileName);
            if (getExtractedFileName.isEmpty())
                return "";
            return odbcPath + "/" + getExtractedFileName + "/lib";
        }

        private ServerlessConfigSpecification.DSN getOdbcInstEntryForMySql(String driverPath) {
            // Both Driver and Setup point at the same library inside the lib directory; for
            // example, lib path /opt/odbc/m/lib gives /opt/odbc/m/lib/libmyodbc8w.so.
            String entryDriverWithPath = driverPath + "/libmyodbc8w.so";
            List<ServerlessConfigSpecification.Entry> entries = new ArrayList<>();
            entries.add(new ServerlessConfigSpecification.Entry("Description", "ODBC for MySQL"));
            entries.add(new ServerlessConfigSpecification.Entry("Driver", entryDriverWithPath));
            entries.add(new ServerlessConfigSpecification.Entry("Setup", entryDriverWithPath));
            entries.add(new ServerlessConfigSpecification.Entry("FileUsage", "1"));
            return new ServerlessConfigSpecification.DSN("MySQL ODBC 8.0 Unicode Driver", entries);
        }
    }


    public static Builder getBuilder() {
        return new Builder();
    }

    public List<DriverHandler> getDriverHandlers() {
        return driverHandlers;
    }

    public void setDriverHandlers(List<DriverHandler> driverHandlers) {
        this.driverHandlers = driverHandlers;
    }

    public Optional<DSNHandler> getDsnHandlers() {
        return dsnHandler;
    }

    public void setDsnHandlers(Optional<DSNHandler> dsnHandlers) {
        this.dsnHandler = dsnHandlers;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {

        // configApplied becomes true if any driver task or the DSN handler reports true. extracted
        // defaults to true so the DSN step still runs when there are no driver handlers.
        boolean configApplied = false;
        boolean extracted = true;
        logger.info("MYSQLHandler configure execution started");
        try {
            if (ServerlessUtils.nonEmpty(driverHandlers)) {
                for (DriverHandler driverHandler : driverHandlers) {
                    // Every task is submitted before any result is awaited, so the driver handlers
                    // can run concurrently.
                    futures.add(executorService.submit(() -> {
                        return driverHandler.configure();
                    }));
                }

                // get blocks in submission order; a failed or interrupted task is only logged, and
                // waiting continues for the remaining tasks.
                for (Future<Boolean> future : futures) {
                    try {
                        if (future.get())
                            configApplied = true;
                    } catch (InterruptedException | ExecutionException e) { // Handle exceptions for individual tasks
                        Throwable cause = e.getCause(); // Get the underlying cause
                        if (cause != null) {
                            logger.info("Exception during task execution: " + cause.getMessage(), e);
                        } else {
                            logger.info("Exception during task execution: Unknown cause", e); // Handle missing cause
                        }
                    }
                }

                logger.info("Unzip file");
                // An extraction failure is logged and skips the odbcinst entry below; configApplied
                // keeps whatever the tasks reported.
                if (!unzipGZFile()) {
                    extracted = false;
                    logger.error("Not able to unzip file");
                }
            } //end if
        } catch (Exception ex) {
            // Anything thrown outside the per-task catch lands here with extracted still true, so
            // the DSN step below is still attempted.
            logger.error("Exception during driverHandler execution");
            logger.error(ex.getMessage());
        }

        try {
            // The DSN entry is written only after a successful extraction, because its Driver path
            // points into the extracted lib directory.
            if (extracted && dsnHandler.isPresent() && dsnHandler.get().configure()) {
                configApplied = true;
            }
        } catch (Exception ex) {
            logger.error("Exception during dsnHandler execution");
            logger.error(ex.getMessage());
        }
        return configApplied;
    }

    /**
     * Returns true when no gzip name is set, since nothing needs extracting. Returns false when
     * the archive is missing, tar exits non-zero, or any exception occurs.
     */
    private boolean unzipGZFile() {
        String processDir = ServerlessUserAgentConfigProperties.getInstance().getMYSQLOdbcDriverTargetPath();
        try {
            if (getGzipFileName() != null && !getGzipFileName().isEmpty()) {
                File zipFile = new File(processDir + "/" + getGzipFileName());
                if (!zipFile.exists()) {
                    logger.info("zip file not exist:" + zipFile.getAbsolutePath());
                    return false;
                }

                ProcessBuilder processBuilder = new ProcessBuilder(getCommand(getGzipFileName()))
                        .directory(new File(processDir));
                // Merging stderr into stdout lets a single read capture all of tar's output for
                // the log.
                processBuilder.redirectErrorStream(true);

                Process process = processBuilder.start();
                String result;
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    // Output is read to the end before waitFor so tar cannot stall on a full
                    // output pipe.
                    result = IOUtils.toString(bufferedReader);
                }

                logger.info(result);
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    logger.error("tar exited with code " + exitCode);
                    return false;
                }
            }
        } catch (Exception ex) {
            logger.error("Unzip failed:" + processDir, ex);
            return false;
        }
        logger.info("Unzip successfully finished:" + processDir);
        return true;
    }

    // File name is passed as its own argument so it is never interpreted by a shell
    private List<String> getCommand(String gzipFileName) {
        // The relative archive name resolves against the working directory set on the
        // ProcessBuilder, which is the ODBC target path.
        List<String> command = Arrays.asList("tar", "-xzf", gzipFileName);
        logger.info("tar command:" + String.join(" ", command));
        return command;
    }
}
