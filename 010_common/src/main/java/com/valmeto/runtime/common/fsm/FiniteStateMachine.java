package com.valmeto.runtime.common.fsm;

import java.util.Map;

/**
 * A state machine over enum states and events: each event moves the current state along one of
 * the transitions it was built with.
 */
public class FiniteStateMachine<S extends Enum<S>, E extends Enum<E>> {

	private final Map<S, Map<E, S>> transitions;
	private volatile S currentState;

	FiniteStateMachine(Map<S, Map<E, S>> transitions, S initialState) {
		this.transitions = transitions;
		this.currentState = initialState;
	}

	public S getCurrentState() {
		return currentState;
	}

	/**
	 * Moves to the state the event leads to from the current one.
	 *
	 * @throws IllegalStateException when no transition for the event leaves the current state; the
	 *             state stays as it was
	 */
	public synchronized S nextState(E event) {
		Map<E, S> fromCurrent = transitions.get(currentState);
		S next = fromCurrent == null ? null : fromCurrent.get(event);
		if (next == null) {
			throw new IllegalStateException("No transition for event " + event + " from state " + currentState);
		}
		currentState = next;
		return next;
	}
}
