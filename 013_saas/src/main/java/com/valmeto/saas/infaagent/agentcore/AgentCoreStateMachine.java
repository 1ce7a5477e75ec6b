/*
 * Drives the agent core through configuration, login, polling, app updates, network-error recovery
 * and stop, using a finite state machine whose transition table is fixed in the constructor. The
 * public action methods only put events on eventQueue. A consumer thread calls nextState, which
 * blocks until an event arrives, advances the FSM and passes the event to the reached state's
 * handleEvent. Stop requests from shutdown and reconfiguration go to the head of the queue so they
 * run before pending events. The states stack records where to resume after a network error.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.fsm.FiniteStateMachine;
import com.valmeto.runtime.common.fsm.FiniteStateMachineBuilder;
import com.valmeto.runtime.common.retry.BackOffPolicy;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.ConstantBackOffPolicy;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.infaagent.agentcore.admin.Administrator;
import com.valmeto.saas.infaagent.agentcore.impls.AgentCoreUtils;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.lcm.LifecycleManagerFactory;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentCoreStateMachine
{
	private static final Logger LOG = LoggerFactory.getLogger(AgentCoreStateMachine.class);
	private final AgentCoreLifeCycleManager lifeCycleManager;
	private final UrlTester urlTester;
	private final Configurator configurator;
	private final Authenticator authentication;
	private final ApplicationWatchService pollingClient;
	private final AgentCoreUtils agentCoreUtils;
	private final AgentCoreStateEventFactory eventFactory;
	/**
	 * Stack of states to resume after a network error: authenticate pushes CONFIGURED and poll
	 * pushes POLLING on IOException. isUrlAvailable pops it on recovery, and authenticate pops it
	 * on success or on an AuthenticationException.
	 */
	private final Deque<AgentCoreState> states = new ArrayDeque<>(2);
	private final FiniteStateMachine<AgentCoreState, AgentCoreStateEventType> agentCoreFsm;
	/**
	 * Guarded by its own monitor: queueEvent and queueEventAtFirst add and notify while nextState
	 * waits on it.
	 */
	private final Deque<AgentCoreStateEvent> eventQueue = new ArrayDeque<>();
	private final String version;
	private BackOffPolicyFactory backOffPolicyFactory;

	public static class DefaultBackOffPolicyFactory
		implements BackOffPolicyFactory
	{
		@Override
		public BackOffPolicy createPolicy()
		{
			// Each IOException in authenticate or poll calls createPolicy, so every network-error
			// episode starts with its own policy object.
			return new ConstantBackOffPolicy(-1, 5 * 1000L);
		}
	}

	/**
	 * Every field defaults to null except backOffPolicyFactory. build performs no checks and hands
	 * initialState to the FSM as its starting state.
	 */
	public static class AgentCoreStateMachineBuilder
	{
		private AgentCoreLifeCycleManager lifeCycleManager;
		private UrlTester urlTester;
		private Configurator configurator;
		private Authenticator authentication;
		private ApplicationWatchService pollingClient;
		private AgentCoreUtils agentCoreUtils;
		private AgentCoreStateEventFactory eventFactory;
		private AgentCoreState initialState;
		private String version;
		private BackOffPolicyFactory backOffPolicyFactory = new DefaultBackOffPolicyFactory();

		public AgentCoreStateMachineBuilder setLifeCycleManager(AgentCoreLifeCycleManager lifeCycleManager)
		{
			this.lifeCycleManager = lifeCycleManager;
			return this;
		}

		/**
		 * Stored as urlTester, which isUrlAvailable queries after each back-off.
		 */
		public AgentCoreStateMachineBuilder setNetworkTester(UrlTester networkTester)
		{
			this.urlTester = networkTester;
			return this;
		}

		public AgentCoreStateMachineBuilder setConfigurator(Configurator configurator)
		{
			this.configurator = configurator;
			return this;
		}

		public AgentCoreStateMachineBuilder setAuthentication(Authenticator authentication)
		{
			this.authentication = authentication;
			return this;
		}

		public AgentCoreStateMachineBuilder setPollingClient(ApplicationWatchService pollingClient)
		{
			this.pollingClient = pollingClient;
			return this;
		}

		public AgentCoreStateMachineBuilder setAgentCoreUtils(AgentCoreUtils agentCoreUtils)
		{
			this.agentCoreUtils = agentCoreUtils;
			return this;
		}

		public AgentCoreStateMachineBuilder setEventFactory(AgentCoreStateEventFactory eventFactory)
		{
			this.eventFactory = eventFactory;
			return this;
		}

		public AgentCoreStateMachineBuilder setInitialState(AgentCoreState initialState)
		{
			this.initialState = initialState;
			return this;
		}

		public AgentCoreStateMachineBuilder setVersion(String version)
		{
			this.version = version;
			return this;
		}

		public AgentCoreStateMachineBuilder setBackOffPolicyFactory(BackOffPolicyFactory backOffPolicyFactory)
		{
			this.backOffPolicyFactory = backOffPolicyFactory;
			return this;
		}

		public AgentCoreStateMachine build()
		{
			return new AgentCoreStateMachine(this);
		}

	}

	/**
	 * Normal path: NOT_CONFIGURED --LOGIN_SUCCEEDED--> CONFIGURED --LOGIN_SUCCEEDED--> POLLING
	 * --UPDATE_LCM--> UPDATE_STATUS --UPDATED_LCM--> POLLING, repeating. Each of the five non-STOP
	 * states listed has a STOP_REQUESTED edge to STOP. LOGIN_FAILED returns CONFIGURED to
	 * NOT_CONFIGURED but sends POLLING to STOP. NETWORK_ERROR loops on itself until one of the two
	 * recovery events arrives.
	 */
	private AgentCoreStateMachine(AgentCoreStateMachineBuilder builder)
	{
		FiniteStateMachineBuilder<AgentCoreState, AgentCoreStateEventType> fsmBuilder =
			new FiniteStateMachineBuilder<>(AgentCoreState.class, AgentCoreStateEventType.class, builder.initialState);

		fsmBuilder
			.addTransition(AgentCoreStateEventType.LOGIN_SUCCEEDED, AgentCoreState.NOT_CONFIGURED, AgentCoreState.CONFIGURED)
			.addTransition(AgentCoreStateEventType.STOP_REQUESTED, AgentCoreState.NOT_CONFIGURED, AgentCoreState.STOP)
			.addTransition(AgentCoreStateEventType.LOGIN_FAILED, AgentCoreState.CONFIGURED, AgentCoreState.NOT_CONFIGURED)
			.addTransition(AgentCoreStateEventType.NETWORK_ERROR_OCCURED, AgentCoreState.CONFIGURED, AgentCoreState.NETWORK_ERROR)
			.addTransition(AgentCoreStateEventType.LOGIN_SUCCEEDED, AgentCoreState.CONFIGURED, AgentCoreState.POLLING)
			.addTransition(AgentCoreStateEventType.STOP_REQUESTED, AgentCoreState.CONFIGURED, AgentCoreState.STOP)
			.addTransition(AgentCoreStateEventType.LOGIN_FAILED, AgentCoreState.POLLING, AgentCoreState.STOP)
			.addTransition(AgentCoreStateEventType.UPDATE_LCM, AgentCoreState.POLLING, AgentCoreState.UPDATE_STATUS)
			.addTransition(AgentCoreStateEventType.NETWORK_ERROR_OCCURED, AgentCoreState.POLLING, AgentCoreState.NETWORK_ERROR)
			.addTransition(AgentCoreStateEventType.STOP_REQUESTED, AgentCoreState.POLLING, AgentCoreState.STOP)
			.addTransition(AgentCoreStateEventType.UPDATED_LCM, AgentCoreState.UPDATE_STATUS, AgentCoreState.POLLING)
			.addTransition(AgentCoreStateEventType.STOP_REQUESTED, AgentCoreState.UPDATE_STATUS, AgentCoreState.STOP)
			.addTransition(AgentCoreStateEventType.NETWORK_RECOVERED_AUTHENTICATE, AgentCoreState.NETWORK_ERROR, AgentCoreState.CONFIGURED)
			.addTransition(AgentCoreStateEventType.NETWORK_RECOVERED_POLL, AgentCoreState.NETWORK_ERROR, AgentCoreState.POLLING)
			.addTransition(AgentCoreStateEventType.NETWORK_ERROR_OCCURED, AgentCoreState.NETWORK_ERROR, AgentCoreState.NETWORK_ERROR)
			.addTransition(AgentCoreStateEventType.STOP_REQUESTED, AgentCoreState.NETWORK_ERROR, AgentCoreState.STOP);

		agentCoreFsm = fsmBuilder.build();
		this.authentication = builder.authentication;
		this.configurator = builder.configurator;
		this.eventFactory = builder.eventFactory;
		this.lifeCycleManager = builder.lifeCycleManager;
		this.urlTester = builder.urlTester;
		this.pollingClient = builder.pollingClient;
		this.agentCoreUtils = builder.agentCoreUtils;
		this.version = builder.version;
		this.backOffPolicyFactory = builder.backOffPolicyFactory;
	}

	public AgentCoreState getCurrentState()
	{
		return agentCoreFsm.getCurrentState();
	}

	/**
	 * @return the state reached by processing the next queued event, or null if interrupted while waiting
	 */
	public AgentCoreState nextState()
	{
		AgentCoreStateEvent event = null;
		synchronized (eventQueue)
		{
			// A loop rather than an if, so a wakeup with an empty queue waits again instead of
			// calling remove on an empty deque.
			while (eventQueue.isEmpty())
			{
				try
				{
					eventQueue.wait();
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
			event = eventQueue.remove();
		}
		// The FSM step and handleEvent run outside the lock, so other threads can keep queueing
		// events while the reached state handles this one.
		AgentCoreState nextAgentCoreState = agentCoreFsm.nextState(event.getEventType());
		nextAgentCoreState.handleEvent(event);

		return nextAgentCoreState;
	}

	public void configure(com.valmeto.saas.infaagent.appscommon.Credentials credentials)
		throws AuthenticationException, IOException
	{
		try
		{
			configurator.configure(credentials);
			// A first configuration only advances NOT_CONFIGURED to CONFIGURED. In any other state
			// the agent is stopped in RECONFIGURE mode, with the new credentials carried in the
			// stop info.
			if (getCurrentState() == AgentCoreState.NOT_CONFIGURED)
			{
				queueEvent(eventFactory.create(this, AgentCoreStateEventType.LOGIN_SUCCEEDED));
			}
			else
			{
				agentCoreUtils.prepareForShutdown(StopMode.RECONFIGURE);
				queueEventAtFirst(eventFactory.create(this, AgentCoreStateEventType.STOP_REQUESTED, new AgentCoreStopEventInfo(
					StopMode.RECONFIGURE, credentials)));
			}
		}
		catch (AuthenticationException e)
		{
			// Both failures are logged and rethrown, and no event is queued, so the state is
			// unchanged.
			LOG.error(AgentMsg.AUTHENTICATION_ERROR_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			throw e;
		}
		catch (IOException e)
		{
			LOG.error(AgentMsg.CONFIGURATION_FAILED_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			throw e;
		}
	}

	public void authenticate()
	{
		try
		{
			authentication.authenticate();
			// A non-empty stack here must have POLLING on top; that case skips restarting the
			// lifecycle manager. Any other remembered state throws IllegalStateException.
			if (!states.isEmpty())
			{
				AgentCoreState stateBeforeAuthenticationError = states.pop();

				switch (stateBeforeAuthenticationError)
				{
					case POLLING:
						break;
					default:
						throw new IllegalStateException(AgentMsg.ILLEGAL_AUTHENTICATION_STATE_state.getInfaMessage(
							stateBeforeAuthenticationError.name()).getMessage());
				}
			}
			else
			{
				try
				{
					// Reached only when nothing is remembered on the stack. On failure the agent
					// queues a CONFIGURE_ERROR_STOP at the head of the queue and returns without
					// LOGIN_SUCCEEDED.
					lifeCycleManager.start();
					// enable remote life-cycle manager administration
					Administrator.start(lifeCycleManager);

					AuditLog.info(AgentMsg.AGENT_CORE_STARTED_EXT.getInfaMessage(version));
					AuditLog.info(AgentMsg.JAVA_VERSION_version.getInfaMessage(System.getProperty("java.version")));
				}
				catch (Exception e)
				{
					AuditLog.error(AgentMsg.LIFE_CYCLE_MANAGER_FAILED_TO_START_error.getInfaMessage(e.getLocalizedMessage()));
					agentCoreUtils.prepareForShutdown(StopMode.CONFIGURE_ERROR_STOP);
					shutdown(StopMode.CONFIGURE_ERROR_STOP);
					return;
				}
			}
			// From CONFIGURED this moves the FSM to POLLING.
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.LOGIN_SUCCEEDED));
		}
		catch (IOException e)
		{
			LOG.error(AgentMsg.AUTHENTICATION_IO_ERROR_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			// CONFIGURED is remembered so that isUrlAvailable later queues
			// NETWORK_RECOVERED_AUTHENTICATE, which brings the FSM back to CONFIGURED and retries
			// the login.
			states.push(AgentCoreState.CONFIGURED);
			BackOffPolicy backOffPolicy = backOffPolicyFactory.createPolicy();
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.NETWORK_ERROR_OCCURED, backOffPolicy));
		}
		catch (AuthenticationException e)
		{
			LOG.error(AgentMsg.AUTHENTICATION_ERROR_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			// Drops any remembered state before LOGIN_FAILED, so a later network error starts from
			// an empty stack.
			if (!states.isEmpty())
			{
				states.pop();
			}
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.LOGIN_FAILED, e));
		}
	}

	public void poll()
	{
		try
		{
			// The polled list, possibly null, becomes the UPDATE_LCM event data and moves the FSM
			// from POLLING to UPDATE_STATUS.
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.UPDATE_LCM, pollingClient.poll()));
		}
		catch (IOException e)
		{
			LOG.error(AgentMsg.POLLING_IO_ERROR_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			// POLLING is remembered so that recovery queues NETWORK_RECOVERED_POLL and polling
			// resumes directly, without a new login.
			states.push(AgentCoreState.POLLING);
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.NETWORK_ERROR_OCCURED, backOffPolicyFactory.createPolicy()));
		}
		catch (AuthenticationException e)
		{
			LOG.error(AgentMsg.POLLING_ERROR_error.getInfaMessage(e.getLocalizedMessage()).getMessage());
			LOG.error(AgentMsg.AUTHENTICATION_ERROR_SHUTDOWN.getInfaMessage().getMessage());
			// In POLLING, LOGIN_FAILED leads straight to STOP. This event is appended at the tail,
			// unlike the head-of-queue requests from shutdown.
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.LOGIN_FAILED, new AgentCoreStopEventInfo(
				StopMode.AUTHENTICATION_ERROR, null)));
		}
		catch (AgentStopCloudRequestException e)
		{
			// Cloud stop and restart requests are also appended at the tail and differ only in the
			// StopMode that stop receives.
			agentCoreUtils.prepareForShutdown(StopMode.CLOUD_REQUEST_STOP);
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.STOP_REQUESTED, new AgentCoreStopEventInfo(
				StopMode.CLOUD_REQUEST_STOP, null)));
		}
		catch (AgentRestartCloudRequestException e)
		{
			agentCoreUtils.prepareForShutdown(StopMode.CLOUD_REQUEST_RESTART);
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.STOP_REQUESTED, new AgentCoreStopEventInfo(
				StopMode.CLOUD_REQUEST_RESTART, null)));
		}
	}

	public void isUrlAvailable(BackOffPolicy backOffPolicy)
	{
		// The back-off runs before every URL check, including the first after the error.
		backOffPolicy.doBackOff();
		if (urlTester.isUrlAvailable())
		{
			// ArrayDeque.pop throws NoSuchElementException on an empty stack, so this relies on
			// the push made before NETWORK_ERROR_OCCURED was queued.
			AgentCoreState stateBeforeNetworkError = states.pop();

			switch (stateBeforeNetworkError)
			{
				case POLLING:
					queueEvent(eventFactory.create(this, AgentCoreStateEventType.NETWORK_RECOVERED_POLL));
					break;
				case CONFIGURED:
					queueEvent(eventFactory.create(this, AgentCoreStateEventType.NETWORK_RECOVERED_AUTHENTICATE));
					break;
				default:
					throw new IllegalStateException(AgentMsg.ILLEGAL_NETWORK_ERROR_state.getInfaMessage(stateBeforeNetworkError.name())
						.getMessage());
			}
		}
		else
		{
			// Re-queues the same policy instance, so the FSM stays in NETWORK_ERROR and any retry
			// state in the policy carries over to the next attempt.
			queueEvent(eventFactory.create(this, AgentCoreStateEventType.NETWORK_ERROR_OCCURED, backOffPolicy));
		}
	}

	public void updateLifeCycleManager(List<Application> apps)
	{
		// A poll whose wait was interrupted brings no app list: the running apps stay as they are.
		if (apps != null)
		{
			lifeCycleManager.updateRunningApps(apps);
		}
		// Queued whether or not apps was null, so UPDATE_STATUS always returns to POLLING.
		queueEvent(eventFactory.create(this, AgentCoreStateEventType.UPDATED_LCM));
	}

	public void stop(AgentCoreStopEventInfo stopmodeInfo)
	{
		LOG.info("Starting lifecycle manager shutdown");
		// A stop request interrupts this thread to wake it up; that interrupt must not cut short
		// the waits for the apps to stop below.
		Thread.interrupted();
		// The seven listed modes stop all apps through stopAllAndShutdown. Any other StopMode
		// blocks on the future returned by cleanShutdown until it completes.
		switch (stopmodeInfo.getStopMode())
		{
			case USER_REQUEST:
			case AUTHENTICATION_ERROR:
			case CLOUD_REQUEST_STOP:
			case CLOUD_REQUEST_RESTART:
			case RECONFIGURE:
			case CONFIGURE_ERROR_STOP:
			case CONFIG_CHANGE_RESTART:
				try
				{
					lifeCycleManager.stopAllAndShutdown();
				}
				catch (Exception e)
				{
					// Shutdown errors are only logged as warnings, so
					// LifecycleManagerFactory.shutdown below runs in every case.
					LOG.warn("An error occured during shutdown: " + e.getLocalizedMessage());
				}
				break;
			default:
				try
				{
					lifeCycleManager.cleanShutdown().get();
				}
				catch (Exception e)
				{
					LOG.warn("An error occured during shutdown: " + e.getLocalizedMessage());
				}
				break;
		}
		LOG.info("Lifecycle manager shutdown completed");
		LifecycleManagerFactory.shutdown();
	}

	public void shutdown()
	{
		shutdown(StopMode.USER_REQUEST);
	}

	public void shutdown(StopMode stopMode)
	{
		LOG.info("Shutdown " + stopMode + " queued");
		// Placed at the head, so the stop is processed before any events already waiting.
		queueEventAtFirst(eventFactory.create(this, AgentCoreStateEventType.STOP_REQUESTED, new AgentCoreStopEventInfo(stopMode,
			null)));
	}

	private void queueEvent(AgentCoreStateEvent e)
	{
		synchronized (eventQueue)
		{
			eventQueue.add(e);
			// notify wakes a single waiter; nextState is the only method that waits on this
			// monitor.
			eventQueue.notify();
		}
	}

	private void queueEventAtFirst(AgentCoreStateEvent e)
	{
		synchronized (eventQueue)
		{
			// Same as queueEvent, but the event jumps ahead of every queued event; two head
			// insertions process the later one first.
			eventQueue.addFirst(e);
			eventQueue.notify();
		}
	}

	public void handleError(Exception eventData)
	{
		// just log.
		LOG.error(eventData.getMessage());
	}

}
