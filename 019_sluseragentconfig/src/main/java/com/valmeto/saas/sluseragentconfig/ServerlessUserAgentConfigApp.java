/*
 * Reads the command line, loads ServerlessUserAgentConfigProperties for AWS or Azure, and sets two
 * statics: the cloud type on CopyHandlerProvider and the event on AbstractConfigHandler. It then
 * builds the execution plan that the event picks for the yml and runs it. The exit code is 2 on a
 * usage error, 0 when execute() returns true, and 1 when it returns false or throws. The shared
 * executor is shut down once the plan has finished or failed.
 */
package com.valmeto.saas.sluseragentconfig;

import com.valmeto.saas.sluseragentconfig.common.ConfigEvent;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.CopyHandlerProvider;
import com.valmeto.saas.sluseragentconfig.parser.plan.AWSConfigureExecutionPlan;
import com.valmeto.saas.sluseragentconfig.parser.plan.AWSINITExecutionPlan;
import com.valmeto.saas.sluseragentconfig.parser.plan.AWSUpdateExecutionPlan;
import com.valmeto.saas.sluseragentconfig.parser.plan.ExecutionPlan;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Start of the serverless user agent config: applies a serverless agent config yml to an agent
 * directory. Exits 0 when the plan reports success.
 *
 * <pre>
 * INIT|UPDATE|CONFIGURE_K8 agentDir yml AWS serverlessUri awsProfile
 * INIT|UPDATE|CONFIGURE_K8 agentDir yml AZURE serverlessUri servicePrincipalId servicePrincipalSecret tenantId disableXENI managedIdentity
 * </pre>
 */
public class ServerlessUserAgentConfigApp {

	public static void main(String[] args) {
		// AZURE needs ten arguments and AWS six; because || short-circuits, args[3] is read only
		// once there are at least six, so a short list cannot throw here.
		if (args.length < 6 || (args[3].equals(ExecutionPlan.CloudProvider.AZURE.name()) && args.length < 10)) {
			System.err.println("Usage: INIT|UPDATE|CONFIGURE_K8 <agentDir> <yml> AWS <serverlessUri> <awsProfile>\n"
					+ "   or: INIT|UPDATE|CONFIGURE_K8 <agentDir> <yml> AZURE <serverlessUri> <servicePrincipalId> "
					+ "<servicePrincipalSecret> <tenantId> <disableXENI> <managedIdentity>");
			System.exit(2);
		}
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);

		// valueOf throws IllegalArgumentException on an unknown name, and this runs outside the
		// try below, so that failure is not logged or turned into exit code 1 by it.
		ConfigEvent event = ConfigEvent.valueOf(args[0]);
		ExecutionPlan.CloudProvider cloud = ExecutionPlan.CloudProvider.valueOf(args[3]);
		if (cloud == ExecutionPlan.CloudProvider.AZURE) {
			// The Azure order is agentDir, serverlessUri, servicePrincipalId,
			// servicePrincipalSecret, tenantId, disableXENI and managedIdentity; parseBoolean
			// gives false for anything other than "true" in any case.
			ServerlessUserAgentConfigProperties.init(args[1], args[4], args[5], args[6], args[7], Boolean.parseBoolean(args[8]), args[9]);
		} else {
			ServerlessUserAgentConfigProperties.init(args[1], args[4], args[5]);
		}
		// Both statics are set before any plan is built, so code that reads them during build() or
		// execute() sees this run's values.
		CopyHandlerProvider.CloudPlatformType = cloud;
		AbstractConfigHandler.configevent = event;

		boolean applied = false;
		try {
			// INIT and UPDATE get their plans from the yml through their own factories, and every
			// other event gets an AWSConfigureExecutionPlan; the AWS-named plans serve both
			// clouds.
			ExecutionPlan plan = event == ConfigEvent.INIT ? AWSINITExecutionPlan.getBuilder().getPlan(args[2])
					: event == ConfigEvent.UPDATE ? AWSUpdateExecutionPlan.getPlan(args[2]) : new AWSConfigureExecutionPlan(args[2]);
			applied = plan.build().execute();
		} catch (Exception ex) {
			Logger.getLogger(ServerlessUserAgentConfigApp.class).error("Failed to apply " + args[2], ex);
		} finally {
			AbstractConfigHandler.executorService.shutdown();
		}
		System.exit(applied ? 0 : 1);
	}
}
