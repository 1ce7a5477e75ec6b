/*
 * Copies named JCE policy files from the configured unlimited-policy directory into the configured
 * JDK security lib directory, overwriting any file of the same name. configure tries every name,
 * even after a failure, and returns true only if each copy succeeds; a null or empty list returns
 * false. A name is copied only when it exists under the source directory and appears on the
 * properties' allowed list.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jvm.security;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security class that copies the allowed unlimited JCE policy files into the JDK security directory
 * so that the agent can use unlimited permissions on encryption algorithms
 */

public class JDKSecurityHandler extends AbstractConfigHandler {

    private Logger logger = LoggerFactory.getLogger(JDKSecurityHandler.class);

    /**
     * Bare file names, each joined to both the source and the target directory.
     */
    private final List<String> fileNames;

    public JDKSecurityHandler(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean result = true;
        if (ServerlessUtils.nonEmpty(fileNames)) {
            for (String file : fileNames) {
                // No early exit, so later files are still copied after an earlier failure.
                if (copyFile(file) == false) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean copyFile(String file) {
        ServerlessUserAgentConfigProperties properties = ServerlessUserAgentConfigProperties.getInstance();

        // The name is appended after a separator, so for source directory D and name "x.jar" the
        // path is D/x.jar; the target path is built the same way.
        String sourceFilePath = properties.getJdkJreSecurityUnlimitedPath() + File.separator + file;

        File sourceFile = new File(sourceFilePath);

        // Both checks must pass, and the allowed list is matched against the name exactly as
        // given.
        if (sourceFile.exists() && ServerlessUserAgentConfigProperties.ALLOWED_JDK_SECURITY_FILES.contains(file)) {
            String destFilePath = properties.getJdkJreSecurityLibPath() + File.separator + file;

            Path targetFile = Paths.get(destFilePath);

            try {
                // REPLACE_EXISTING lets a second run overwrite earlier copies; without it
                // Files.copy throws when the target exists, and that would be reported as failure.
                Files.copy(sourceFile.toPath(), targetFile, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                logger.error("Error during local file copy");
                logger.error(e.getMessage());
            }
        } else {
            logger.error("Either file does not exit or it is not allowed to copy to jdk security");
        }

        return false;
    }
}
