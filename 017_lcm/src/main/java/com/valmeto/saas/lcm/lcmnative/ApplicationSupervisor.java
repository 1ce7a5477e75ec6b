package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationRecordDeleted;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationRecorded;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationSupervisorCommand;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ApplicationSupervisorCommandResponse;
import com.valmeto.saas.lcm.lcmnative.actorMessages.AssignPorts;
import com.valmeto.saas.lcm.lcmnative.actorMessages.FreePorts;
import com.valmeto.saas.lcm.lcmnative.actorMessages.ProcessApplication;
import com.valmeto.saas.lcm.lcmnative.actorMessages.StopApplicationMessage;
import com.valmeto.saas.lcm.util.LoggerUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One per application, created by AppListManager. It walks the application through port
 * assignment and recording, starts the worker that runs the scripts, and on stop frees the ports
 * and the record before telling AppListManager that the application is gone.
 */
class ApplicationSupervisor extends AbstractLCMActor {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationSupervisor.class);

	@Override
	Logger getLogger() {
		return logger;
	}

	private Application application;
	private ActorRef worker;
	private ApplicationSupervisorCommand stopCommand;

	ApplicationSupervisor(LCMComponents lcmComponents) {
		this.lcmComponents = lcmComponents;
	}

	@Override
	void onRcv(Object message) {
		if (message instanceof ProcessApplication) {
			application = ((ProcessApplication) message).getApplication();
			lcmComponents.portAssignmentManager.tell(new AssignPorts(self(), application), self());
		} else if (message instanceof ApplicationRecorded) {
			worker = context().actorOf(Props.create(workerClass(), self(), lcmComponents), "worker");
			worker.tell(new ApplicationSupervisorCommand(ApplicationWorkerCommandTypes.START_COMMAND, application), self());
			// a stop that came before the worker existed follows the start: the worker first learns
			// the state of the application (a deployed one may be running), then stops it
			if (stopCommand != null) {
				worker.tell(stopCommand, self());
			}
		} else if (message instanceof StopApplicationMessage) {
			String command = ApplicationWorkerCommandTypes.SOFT_STOP_COMMAND.equals(((StopApplicationMessage) message).getShutdownMode())
					? ApplicationWorkerCommandTypes.SOFT_STOP_COMMAND : ApplicationWorkerCommandTypes.STOP_COMMAND;
			stopCommand = new ApplicationSupervisorCommand(command, application);
			if (worker != null) {
				worker.tell(stopCommand, self());
			}
		} else if (message instanceof ApplicationSupervisorCommandResponse) {
			ApplicationSupervisorCommandResponse response = (ApplicationSupervisorCommandResponse) message;
			LoggerUtil.debugLog(logger, "%s answered %s with %s in state %s", application, response.getCommand(),
					response.getCommandResult(), response.getAppState());
			if (ApplicationWorkerCommandTypes.STOP_COMMAND.equals(response.getCommand())) {
				context().stop(worker);
				lcmComponents.portAssignmentManager.tell(new FreePorts(self(), application), self());
			}
		} else if (message instanceof ApplicationRecordDeleted) {
			lcmComponents.appListManager.tell(new ApplicationRecordDeleted(self(), application), self());
			context().stop(self());
		} else {
			unhandled(message);
		}
	}

	private Class<? extends ApplicationWorker> workerClass() {
		if (lcmComponents.isK8UseCase()) {
			return ApplicationWorkerK8.class;
		}
		if (lcmComponents.isServerlessUseCase()) {
			return ApplicationWorkerServerless.class;
		}
		return ApplicationWorker.class;
	}
}
