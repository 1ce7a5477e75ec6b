package com.valmeto.saas.sluseragentconfig.parser.handlers;

import java.util.List;

/**
 * Syncs an S3 folder of the serverless base path recursively into a local directory with
 * "aws s3 sync", under the configured AWS profile.
 */
public class AWSFolderCopyHandler extends AWSFileCopyHandler {

    /** aws s3 sync SOURCE TARGET [--profile PROFILE] */
    @Override
    protected List<String> getCommand(String source) {
        return awsS3Command("sync", source, targetPath);
    }
}
