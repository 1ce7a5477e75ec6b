/*
 * Common abstract base for the AWS plans; it adds no members.
 */
package com.valmeto.saas.sluseragentconfig.parser.plan;

public abstract class AWSExecutionPlan extends ExecutionPlan {
}
