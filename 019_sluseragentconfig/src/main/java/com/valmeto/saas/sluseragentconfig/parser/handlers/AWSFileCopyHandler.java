/*
 * Copies one object from the serverless base path into a local directory by running the aws
 * command line as a child process. setKey and setTargetPath must be called before configure(): the
 * source is the base path joined with the key, and the target keeps the key's file name.
 * awsS3Command builds the argument list, and subclasses swap the operation by overriding
 * getCommand. configure() reads the child's merged output to the end, logs it, then waits for the
 * exit value and turns it into a boolean.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies one file from the S3 serverless base path into a local directory with the aws command
 * line ("aws s3 cp"), under the AWS profile read from ServerlessUserAgentConfigProperties. The
 * command runs without a shell, each value as its own argument.
 */
public class AWSFileCopyHandler extends AbstractConfigHandler implements ICopyHandler {
    /**
     * getClass() makes subclass instances log under their own class name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Read once per instance at construction, so properties initialised later never reach an
     * existing handler.
     */
    private final String serverlessBasePath = ServerlessUserAgentConfigProperties.getInstance().getServerlessBasePath();

    private final String awsProfile = ServerlessUserAgentConfigProperties.getInstance().getAwsProfile();

    protected String key;

    protected String targetPath;

    @Override
    public String getAbsKey(String key) {
        // The join always uses "/" whatever the local OS; base B with key conf/agent.yml gives
        // B/conf/agent.yml.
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

    /**
     * Returns true when the aws command exits 0; a failed or unstartable command is logged and
     * gives false.
     */
    @Override
    public boolean configure() throws ConfigHandlerException {
        // A key with a blank file name counts as not applied, and no process is started for it.
        if (StringUtils.isBlank(ServerlessUtils.getFileName(key))) {
            return false;
        }
        List<String> command = getCommand(getAbsKey(key));
        logger.info("AWS copy command: " + String.join(" ", command));
        try {
            // Merging stderr into stdout lets one reader drain both, so the child cannot block on
            // an unread error pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String result;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // The output is read to end of stream before waitFor, because waiting first could
                // stall a child that has filled its output buffer.
                result = IOUtils.toString(bufferedReader);
            }
            logger.info(result);
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                logger.error("Error during copy of " + getAbsKey(key) + ", exit value " + exitValue);
                return false;
            }
            return true;
        } catch (Exception ex) {
            logger.error("Exception during copy of " + getAbsKey(key), ex);
            return false;
        }
    }

    /** aws s3 cp SOURCE TARGET/FILENAME [--profile PROFILE] */
    protected List<String> getCommand(String source) {
        // The target is a file path: targetPath, the platform separator, then the key's file name.
        return awsS3Command("cp", source, targetPath + File.separator + ServerlessUtils.getFileName(key));
    }

    protected List<String> awsS3Command(String operation, String source, String target) {
        List<String> command = new ArrayList<>(Arrays.asList("aws", "s3", operation, source, target));
        // With a blank profile, --profile is left off and the aws CLI picks its profile in its
        // usual way.
        if (StringUtils.isNotBlank(awsProfile)) {
            command.addAll(Arrays.asList("--profile", awsProfile));
        }
        return command;
    }
}
