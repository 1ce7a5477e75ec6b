/*
 * Mirrors a whole storage folder into a local directory with azcopy sync, run through bash.
 * Storage account, file system and credentials come from the ServerlessUserAgentConfigProperties
 * singleton when the handler is built. The caller sets the key and the target path, then calls
 * configure. getCommands prefers service principal credentials, falls back to a managed identity
 * login, and always ends with one recursive sync. configure runs the commands in order, passes the
 * principal secret through the environment, and stops at the first command that fails or times
 * out.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.utils.AzureCopyHandlerUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureFolderCopyHandler extends AbstractConfigHandler implements ICopyHandler {
    /**
     * Name of the environment variable that azcopy reads the service principal secret from, so the
     * login command never carries the secret as an argument.
     */
    private static final String AZCOPY_SPA_CLIENT_SECRET = "AZCOPY_SPA_CLIENT_SECRET";
    private Logger logger = LoggerFactory.getLogger(AzureFolderCopyHandler.class);

    private final String serverlessBasePath = ServerlessUserAgentConfigProperties.getInstance().getServerlessBasePath();

    private String key;

    private String targetPath;

    private final String servicePrincipalId = ServerlessUserAgentConfigProperties.getInstance().getServicePrincipalId();
    private final String servicePrincipalSecret = ServerlessUserAgentConfigProperties.getInstance().getServicePrincipalSecret();
    /**
     * Consulted only when the principal id or secret is "none"; it must then not be "none" itself,
     * and XENI must not be disabled.
     */
    private final String managedIdentity;
    private final String tenantId = ServerlessUserAgentConfigProperties.getInstance().getTenantId();
    private final String fileSystemName;
    private final String accountName;
    private final boolean disableXENI = ServerlessUserAgentConfigProperties.getInstance().getDisableXENI();


    /**
     * Used only for log messages; the URL that is synced is built from the account and file-system
     * names in getCommands.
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
    public AzureFolderCopyHandler() {
        managedIdentity = ServerlessUserAgentConfigProperties.getInstance().getManagedIdentity();
        try {
            this.fileSystemName = ServerlessUserAgentConfigProperties.getInstance().getFileSystemName();
            this.accountName =  ServerlessUserAgentConfigProperties.getInstance().getAccountName();
        } catch (URISyntaxException e) {
            // Rethrown unchecked, so a malformed storage URI fails construction; the stack trace
            // goes into the message as text.
            throw new RuntimeException("Invalid ABFS URI: " + ExceptionUtils.getStackTrace(e));
        }
    }
    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean success = false;
        try {
            // A null, empty or whitespace-only key returns false without running any command.
            if (StringUtils.isBlank(key)) {
                return false;
            }
            logger.info("AzureFolderCopy:source-" + getAbsKey(this.key) + ":target-" + targetPath);
            ProcessBuilder processBuilder = new ProcessBuilder();
            // Unlike the file handler, the raw key is the source (it is quoted later inside the
            // URL), and targetPath is used unchanged.
            for (String command : getCommands(key, targetPath)) {
                processBuilder.command("bash", "-c", command);
                processBuilder.redirectErrorStream(true);
                Map<String, String> env = processBuilder.environment();
                // ProcessBuilder keeps its environment map across starts, so every command, the
                // sync included, sees the secret.
                env.put(AZCOPY_SPA_CLIENT_SECRET, this.servicePrincipalSecret);
                Process process = processBuilder.start();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                try {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        logger.info(line);
                    }
                    // The exit code is checked only after the output has been drained; success can
                    // only remain true if every command passes, because any failure returns false
                    // at once.
                    boolean succeeded = process.waitFor(30, TimeUnit.SECONDS);
                    if(succeeded && process.exitValue() == 0) {
                        logger.info("command" +command.toString() + "executed successfully");
                        success = true;
                    } else {
                        logger.info("Error during Folder copy:" + getAbsKey(this.key));
                        logger.info("ProcessExitValue:" +process.exitValue());
                        return false;
                    }
                } finally {
                    // Runs on every path, including the early false return and exceptions thrown
                    // while reading, so the reader is closed and the process destroyed.
                    bufferedReader.close();
                    process.destroy();
                }
            }
            return success;
        } catch (Exception ex) {
            logger.error("Exception during AzureFileCopy:" , ex);
            return false;
        }
    }

    /**
     * Service principal credentials are used when both the id and the secret differ from "none",
     * with the login added only when AzureCopyHandlerUtils allows it. Otherwise a managed identity
     * login is added, or a RuntimeException is thrown, which configure turns into false.
     */
    private List<String> getCommands(String source, String target) {
        List<String> commands = new ArrayList<>();
        if (servicePrincipalId.equals("none") || servicePrincipalSecret.equals("none")) {
            if (managedIdentity.equals("none") || disableXENI) {
                throw new RuntimeException("Either combination of servicePrincipalId and servicePrincipalSecret or " +
                        "managedIdentity is required.");
            }
            logger.info("logging using managed identity-"+managedIdentity);
            commands.add(buildAzureIdentityLoginCommand(managedIdentity));
        } else {
            if (AzureCopyHandlerUtils.doAzureServicePrincipalLogin()) {
                logger.info("Login using servicePrincipalId: " + servicePrincipalId);
                commands.add(buildAzureSPLoginCommand(servicePrincipalId, servicePrincipalSecret, tenantId));
            } else {
                logger.info("Skipping login for servicePrincipalId: " + servicePrincipalId);
            }
        }
        String url = shellQuote("https://"+accountName + ".blob.core.windows.net/"+fileSystemName + "/"+source);
        commands.add(buildAzureSyncCommand(url, shellQuote(target)));
        // Logs all commands joined with spaces; the secret is not among them because it travels in
        // the environment.
        if(commands.size() > 0) {
            String logString = commands.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" "));
            logger.info("SyncCommand: " + logString);
        }
        return commands;
    }

    /**
     * Passes no secret argument; azcopy takes it from AZCOPY_SPA_CLIENT_SECRET, which configure
     * sets.
     */
    private String buildAzureSPLoginCommand(String servicePrincipalId, String servicePrincipalSecret, String tenantId) {
        String   space = " ";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("azcopy").append(space)
                .append("login").append(space)
                .append("--service-principal").append(space)
                .append("--application-id").append(space)
                .append(servicePrincipalId).append(space)
                .append("--tenant-id").append(space)
                .append(tenantId).append(space);
        return stringBuilder.toString();
    }

    private String buildAzureIdentityLoginCommand(String identity) {
        String   space = " ";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("azcopy").append(space)
                .append("login").append(space)
                .append("--identity-client-id").append(space)
                .append(identity).append(space);
        return stringBuilder.toString();
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * The --recursive flag makes the sync include the subfolders of the source.
     */
    private String buildAzureSyncCommand(String source, String target) {
        String   space = " ";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("azcopy").append(space)
                .append("sync").append(space)
                .append(source).append(space)
                .append(target).append(space)
                .append("--recursive");
        return stringBuilder.toString();
    }

}
