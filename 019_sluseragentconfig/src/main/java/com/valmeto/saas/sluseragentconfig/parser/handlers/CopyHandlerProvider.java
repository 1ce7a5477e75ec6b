/*
 * Picks the copy handler for the current cloud: Azure handlers when CloudPlatformType is AZURE,
 * AWS handlers otherwise.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers;

import com.valmeto.saas.sluseragentconfig.parser.plan.ExecutionPlan;

public class CopyHandlerProvider {
    /**
     * Mutable global with no default value; while it is null, both factories return AWS handlers.
     */
    public static ExecutionPlan.CloudProvider CloudPlatformType;

    public static ICopyHandler createFileCopyHandler() {
        if (CloudPlatformType == ExecutionPlan.CloudProvider.AZURE) {
            return new AzureFileCopyHandler();
        }

        return new AWSFileCopyHandler();
    }

    public static ICopyHandler createFolderCopyHandler() {
        if (CloudPlatformType == ExecutionPlan.CloudProvider.AZURE) {
            return new AzureFolderCopyHandler();
        }

        return new AWSFolderCopyHandler();
    }
}
