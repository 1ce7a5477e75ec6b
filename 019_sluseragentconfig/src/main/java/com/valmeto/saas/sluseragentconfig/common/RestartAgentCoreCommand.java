/*
 * Restarts the agent core by running its console manager script through a shell in the agent core
 * directory, then logs the script's combined output. The directory comes from the
 * ServerlessUserAgentConfigProperties singleton, so its init must have run first. Any failure,
 * including a missing instance, is caught and logged instead of propagating.
 */
package com.valmeto.saas.sluseragentconfig.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartAgentCoreCommand implements Runnable{

    Logger logger = LoggerFactory.getLogger(RestartAgentCoreCommand.class);

    public static RestartAgentCoreCommand getInstance() {
        return new RestartAgentCoreCommand();
    }

    @Override
    public void run() {
        try {
            String agentCorePath = ServerlessUserAgentConfigProperties.getInstance().getAgentCorePath();
            logger.info("Trigger agent restart from process dir:" + agentCorePath);
            // The working directory makes the relative script path resolve inside the agent core
            // folder.
            ProcessBuilder processBuilder = new ProcessBuilder(
                            "/bin/sh", "-c",
                            getCommand()
                    )
                    .directory(new File(agentCorePath));

            // Merging stderr into stdout lets the single read below capture both streams.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();

            String result;
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                result = IOUtils.toString(bufferedReader);
            }

            logger.info(result);

        }catch(Exception ex)
        {
            // Failures go to the logger with their stack trace.
            logger.error("Agent core restart failed: " + ex.getMessage(), ex);
        }
    }

    private String getCommand() {
        String command = "./consoleAgentManager.sh restart";
        logger.info("Command:" + command);
        return command;
    }
}
