/*
 * Copies one file from an Azure storage file system to a local directory by running Azure
 * command-line steps in bash. Credentials and storage names are read once from the
 * ServerlessUserAgentConfigProperties singleton when the handler is built. The caller sets the key
 * and the target directory, then calls configure. configure takes the file name from the key and
 * builds an ordered list of commands: an optional service principal login, an existence check,
 * then the download. It runs them one by one and returns true only when every command exits with 0
 * within its wait.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.utils.AzureCopyHandlerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureFileCopyHandler extends AbstractConfigHandler implements ICopyHandler {
    private static final String SPACE = " ";

    private Logger logger = LoggerFactory.getLogger(AzureFileCopyHandler.class);

    private final String serverlessBasePath = ServerlessUserAgentConfigProperties.getInstance().getServerlessBasePath();

    /**
     * Storage key below the configured roots; it must be set through setKey before configure,
     * which uses its last path segment as the file name.
     */
    private String key;

    /**
     * Holds the destination directory until configure appends the file name to it in place, so
     * getTargetPath afterwards returns the full local file path.
     */
    private String targetPath;

    private final String servicePrincipalId = ServerlessUserAgentConfigProperties.getInstance().getServicePrincipalId();

    private final String servicePrincipalSecret = ServerlessUserAgentConfigProperties.getInstance().getServicePrincipalSecret();

    /**
     * Compared with the literal "none" to choose between the managed identity commands and the
     * service principal commands.
     */
    private final String managedIdentity;

    private final String tenantId = ServerlessUserAgentConfigProperties.getInstance().getTenantId();

    private final String fileSystemName;

    private final String accountName;
    /**
     * When true, the service principal commands are used even if a managed identity is configured.
     */
    private final boolean disableXENI = ServerlessUserAgentConfigProperties.getInstance().getDisableXENI();

    private final String serverlessAgentConfPath;

    public AzureFileCopyHandler() {
        managedIdentity = ServerlessUserAgentConfigProperties.getInstance().getManagedIdentity();

        // These getters declare URISyntaxException; it is rethrown unchecked, so a malformed
        // storage URI fails construction rather than configure.
        try {
            fileSystemName = ServerlessUserAgentConfigProperties.getInstance().getFileSystemName();
            accountName = ServerlessUserAgentConfigProperties.getInstance().getAccountName();
            serverlessAgentConfPath = ServerlessUserAgentConfigProperties.getInstance().getSLAgentConfPath();
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid ABFS URI", e);
        }
    }

    /**
     * Used only in log messages here; the path that is actually downloaded is built from
     * serverlessAgentConfPath in configure.
     */
    @Override
    public String getAbsKey(String key) {
        return this.serverlessBasePath + "/" + key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getTargetPath() {
        return this.targetPath;
    }

    @Override
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        try {
            String fileName = getFileName(this.key);
            // An empty name, which a null, empty or "/" key produces, counts as nothing to copy
            // and returns false rather than throwing.
            if(fileName == null || fileName.length() == 0)
                return false;

            // Example: target "/opt/conf" and key "agent/app.conf" give "/opt/conf/app.conf" on a
            // Unix system.
            targetPath = targetPath + File.separator + fileName;
            logger.info("AzureFileCopy:source-" + getAbsKey(this.key) + ":target-" + targetPath);
            ProcessBuilder processBuilder = new ProcessBuilder();
            boolean success = true;
            // Both paths are single-quoted so that spaces or shell characters in them reach the
            // command as one argument each.
            for (String command : getCommands(shellQuote(serverlessAgentConfPath + "/" + this.key), shellQuote(targetPath))) {
                processBuilder.command("bash", "-c", command);
                // Each command gets its own bash process; stderr is merged into stdout so the
                // single reader below drains all of the output.
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line;
                // Output is read to end of stream before waitFor, so the 30-second limit only
                // covers the time the process takes to exit after closing its output.
                while ((line = bufferedReader.readLine()) != null) {
                    logger.info(line);
                }
                bufferedReader.close();
                boolean succeeded = process.waitFor(30, TimeUnit.SECONDS);

                // A command that times out or exits non-zero ends the sequence, so the download
                // never runs after a failed login or existence check.
                if (!(succeeded && process.exitValue() == 0)) {
                    // maskSecret is needed because the service principal login command carries the
                    // secret as plain text.
                    logger.info("Command [" + maskSecret(command) + "] command failed");
                    logger.info("Error during file copy: " + getAbsKey(this.key));
                    logger.info("ProcessExitValue: " + process.exitValue());
                    return false;
                }

                logger.info("Command [" + maskSecret(command) + "] executed successfully");
            }
            return success;
        } catch (Exception ex) {
            logger.error("Exception during AzureFileCopy: " + ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }

    /**
     * The service principal path is taken when no managed identity is set or XENI is disabled, and
     * it then needs both the principal id and the secret to differ from "none". Commands run in
     * this order: login (only when AzureCopyHandlerUtils allows it), existence check, download.
     * The managed identity path runs both steps through a local script with msi auth and adds no
     * separate login.
     */
    private List<String> getCommands(String source, String target) {
        List<String> commands = new ArrayList<>();
        if (managedIdentity.equals("none") || disableXENI) {
            if (servicePrincipalId.equals("none") || servicePrincipalSecret.equals("none")) {
                throw new RuntimeException("Either combination of servicePrincipalId and servicePrincipalSecret or " +
                        "managedIdentity is required.");
            }
            if (AzureCopyHandlerUtils.doAzureServicePrincipalLogin()) {
                logger.info("Login using servicePrincipalId: " + servicePrincipalId);
                commands.add(buildAzureSPLoginCommand(servicePrincipalId, servicePrincipalSecret, tenantId));
            } else {
                logger.info("Skipping login for servicePrincipalId: " + servicePrincipalId);
            }

            commands.add(buildAzureFileExistsCommand(source, fileSystemName, accountName));
            commands.add(buildAzureCopyCommand(source, target, fileSystemName, accountName));
        } else {
            logger.info("Login using managed identity: " + managedIdentity);
            commands.add(buildAzureFileExistsCommandMSI(source, fileSystemName, accountName));
            commands.add(buildAzureCopyCommandMSI(source, target, fileSystemName, accountName));
        }
        if(commands.size() > 0) {
            // Only the last command, the download, is logged, and it holds no secret.
            String logString = commands.get(commands.size() - 1);
            logger.info("CopyCommand: " + logString);
        }
        return commands;
    }

    private String buildAzureSPLoginCommand(String servicePrincipalId, String servicePrincipalSecret, String tenantId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("az").append(SPACE)
                .append("login").append(SPACE)
                .append("--service-principal").append(SPACE)
                .append("--username").append(SPACE)
                .append(servicePrincipalId).append(SPACE)
                .append("--password").append(SPACE)
                .append(servicePrincipalSecret).append(SPACE)
                .append("--tenant").append(SPACE)
                .append(tenantId).append(SPACE);
        return stringBuilder.toString();

    }
    /**
     * Pipes the exists query through jq and compares its exists field with "true". Any other
     * result prints an error and exits 1, so configure stops before the download.
     */
    private String buildAzureFileExistsCommand(String source, String fileSystemName, String accountName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ \"$(az").append(SPACE)
                .append("storage").append(SPACE)
                .append("fs").append(SPACE)
                .append("file").append(SPACE)
                .append("exists").append(SPACE)
                .append("--path").append(SPACE)
                .append(source).append(SPACE)
                .append("--file-system").append(SPACE)
                .append(fileSystemName).append(SPACE)
                .append("--account-name").append(SPACE)
                .append(accountName).append(SPACE)
                .append("--auth-mode").append(SPACE)
                .append("login").append(SPACE)
                .append(" | jq -r '.exists')\" == \"true\" ]").append(SPACE).append(" || { echo \"ERROR: The specified blob does not exist.\"; exit 1; }").append(SPACE);
        return stringBuilder.toString();
    }

    /**
     * Uses login auth mode, so the download relies on the Azure CLI's signed-in credentials rather
     * than an account key.
     */
    private String buildAzureCopyCommand(String source, String target, String fileSystemName, String accountName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("az").append(SPACE)
                .append("storage").append(SPACE)
                .append("fs").append(SPACE)
                .append("file").append(SPACE)
                .append("download").append(SPACE)
                .append("--path").append(SPACE)
                .append(source).append(SPACE)
                .append("--destination").append(SPACE)
                .append(target).append(SPACE)
                .append("--file-system").append(SPACE)
                .append(fileSystemName).append(SPACE)
                .append("--account-name").append(SPACE)
                .append(accountName).append(SPACE)
                .append("--auth-mode").append(SPACE)
                .append("login").append(SPACE);
        return stringBuilder.toString();
    }

    /**
     * Keeps the script's exit status and exits with it when it is non-zero, so a failed check
     * stops the sequence just as the jq test does.
     */
    private String buildAzureFileExistsCommandMSI(String source, String fileSystemName, String accountName) {
        return String.format("/home/cldagnt/serverless/azureStorageUtils.sh --type file --operation exists --path %s --file-system %s --account-name %s" +
                        " --auth-mode msi; res=$?; if [ $res -ne 0 ]; then exit $res; fi",
                source, fileSystemName, accountName);
    }

    private String buildAzureCopyCommandMSI(String source, String target, String fileSystemName, String accountName) {
        return String.format("/home/cldagnt/serverless/azureStorageUtils.sh --type file --operation download --path %s --destination %s --file-system %s --account-name %s" +
                        " --auth-mode msi",
                source, target, fileSystemName, accountName);
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen); for example a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Replaces every occurrence of the secret with "****"; a null or empty secret returns the
     * command unchanged.
     */
    private String maskSecret(String command) {
        if (servicePrincipalSecret == null || servicePrincipalSecret.isEmpty()) {
            return command;
        }
        return command.replace(servicePrincipalSecret, "****");
    }

    /**
     * Returns the segment after the last slash, so "conf/agent/app.yaml" gives "app.yaml".
     * String.split drops trailing empty parts, so "conf/dir/" gives "dir", while "/" splits into
     * an empty array and yields "".
     */
    private String getFileName(String Key) {
        if(Key != null && Key.length() > 0) {
            String[] keyArr = Key.split("/");
            if(keyArr != null && keyArr.length > 0)
                return keyArr[keyArr.length - 1];
        }

        return "";
    }
}
