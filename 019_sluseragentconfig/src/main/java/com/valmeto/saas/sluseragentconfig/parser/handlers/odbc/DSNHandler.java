/*
 * Keeps one DSN section of an ODBC ini file in step with a DSN specification. The Builder only
 * creates a handler when the spec, its name and its entry list are all present. configure copies
 * the name and entries from the spec and, under a class-wide lock, calls updateIniFile.
 * updateIniFile creates the directory and file if needed and strips any existing section with that
 * name. appendToIniFile then writes the section again at the end of the file.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.odbc;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSNHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(DSNHandler.class);

    ServerlessConfigSpecification.DSN dsn;

    private String name;
    /**
     * name and entries stay null until configure copies them from dsn, and updateIniFile and
     * appendToIniFile read them, so those two methods must only run after that copy.
     */
    private List<ServerlessConfigSpecification.Entry> entries;
    /**
     * Fixed at construction as the ini directory, a separator and the type's file name; for
     * example, a directory "/etc" with ODBC gives "/etc/odbc.ini".
     */
    private final String iniTargetPath;
    private final String driverTargetPath;
    private final ODBCType odbcType;

    public static class Builder {

        /**
         * Returns empty rather than a handler without a name or entry list; an empty entry list
         * still passes here and is skipped later in configure.
         */
        public Optional<DSNHandler> build(ServerlessConfigSpecification.DSN dsnSpec, ODBCType odbcType) {
            if ((dsnSpec != null) &&
                    (dsnSpec.getName() != null) &&
                    (dsnSpec.getEntries() != null)) {
                DSNHandler dsnHandler = new DSNHandler(dsnSpec, odbcType);
                return Optional.of(dsnHandler);
            }
            return Optional.empty();
        }

    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public DSNHandler(ServerlessConfigSpecification.DSN dsn, ODBCType odbcType) {
        this.dsn = dsn;
        this.odbcType = odbcType;
        // The properties are read once here, so later changes to the configured paths do not move
        // this handler's file.
        this.iniTargetPath = ServerlessUserAgentConfigProperties.getInstance()
                .getOdbcIniTargetPath() + File.separator + odbcType.getFileName();
        this.driverTargetPath = ServerlessUserAgentConfigProperties.getInstance().getOdbcDriverTargetPath();
    }

    private void updateIniFile() throws ConfigHandlerException {

        logger.info("iniTargetPath: " + iniTargetPath);
        logger.info("driverTargetPath: " + driverTargetPath);
        BufferedReader br;
        StringBuffer sb;
        try {
            // A failed mkdirs is only logged; if the directory is still missing, the createNewFile
            // call below throws IOException, which the catch turns into ConfigHandlerException.
            File targetDir = new File(ServerlessUserAgentConfigProperties.getInstance().getOdbcIniTargetPath());
            if (!targetDir.exists()) {
                logger.info("Creating: " + targetDir.getAbsolutePath());
                boolean dirsCreated = targetDir.mkdirs();
                if (!dirsCreated) {
                    logger.warn("Cannot create all the dirs in the provided path: " + targetDir.getAbsolutePath());
                }
            }
            File file = new File(iniTargetPath);

            // createNewFile returns true only when the file did not exist, so a new file needs no
            // stripping and only gets the section appended.
            if (file.createNewFile()) {
                logger.info("Created the " + odbcType.getFileName() + " file");
                appendToIniFile();
            } else {
                logger.info("Updating " + odbcType.getFileName() + " file");
                br = new BufferedReader(new FileReader(iniTargetPath));
                sb = new StringBuffer();
                try {
                // Drop any existing section for this DSN (up to the next blank line) before appending it again
                String line = br.readLine();
                while (line != null) {
                    if (line.equals("[" + name + "]")) {
                        // Skips the header and every line up to the next blank line, and the outer
                        // readLine after this discards that blank line too; for example, "[a]",
                        // "x=1", "", "[b]" with name a keeps only "[b]".
                        while ((line != null) && (!line.isEmpty())) {
                            line = br.readLine();
                        }
                    } else {
                        sb.append(line);
                        sb.append('\n');
                    }
                    line = br.readLine();
                }
                } finally {
                    br.close();
                }
                // Truncates the file and writes back only the kept lines, so the section appended
                // next replaces the old one instead of duplicating it; getBytes uses the platform
                // default charset.
                FileOutputStream outFile = new FileOutputStream(iniTargetPath);
                try {
                    outFile.write(sb.toString().getBytes());
                } finally {
                    outFile.close();
                }
                appendToIniFile();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ConfigHandlerException("Failed to update the " + odbcType.getFileName() + " file");
        }
    }

    private void appendToIniFile() throws IOException {
        // Append mode writes after whatever updateIniFile left in the file; entries with a null
        // key or value are left out.
        BufferedWriter bw = new BufferedWriter(new FileWriter(iniTargetPath, true));
        try {
        bw.write("[" + name + "]");
        bw.newLine();
        for (ServerlessConfigSpecification.Entry entry : entries) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // For every type except MYSQLODBCINST, a Driver value (key matched ignoring case)
                // is joined to the driver directory, so "libx.so" with "/opt/drv" becomes
                // "Driver=/opt/drv/libx.so"; other keys, and MYSQLODBCINST drivers, are written as
                // given.
                if (entry.getKey().equalsIgnoreCase("Driver") && !odbcType.getKey().equalsIgnoreCase(ODBCType.MYSQLODBCINST.getKey())) {
                    bw.write(entry.getKey() + "=" + driverTargetPath + File.separator + entry.getValue());
                } else {
                    bw.write(entry.getKey() + "=" + entry.getValue());
                }
                bw.newLine();
            }
        }
        // This blank line ends the section, and it is what the removal loop in updateIniFile stops
        // at on the next run.
        bw.newLine();
        } finally {
            bw.close();
        }
    }

    @Override
    public boolean configure() throws ConfigHandlerException {

        // The name and entries are copied on every call, so the written section reflects the
        // spec's current name and entries.
        this.name = dsn.getName();
        this.entries = dsn.getEntries();

        if (dsn != null) {
            try {
                // An empty name or entry list writes nothing, and the method still returns true.
                if (name != null && !name.isEmpty() && !entries.isEmpty()) {
                    // updateIniFile rewrites the whole ini file, so its updates run one at a time.
                    synchronized (DSNHandler.class) {
                        updateIniFile();
                    }
                }
            } catch (ConfigHandlerException e) {
                logger.error("Error in DSNHandler", e);
                // Failure is reported to the caller as false; the exception is not passed on.
                return false;
            }
        }
        return true;
    }
}
