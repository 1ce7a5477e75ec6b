package com.valmeto.runtime.common.fsm;

import java.util.EnumMap;
import java.util.Map;

public class FiniteStateMachineBuilder<S extends Enum<S>, E extends Enum<E>> {

	private final Class<S> stateClass;
	private final Class<E> eventClass;
	private final S initialState;
	private final Map<S, Map<E, S>> transitions;

	public FiniteStateMachineBuilder(Class<S> stateClass, Class<E> eventClass, S initialState) {
		this.stateClass = stateClass;
		this.eventClass = eventClass;
		this.initialState = initialState;
		this.transitions = new EnumMap<>(stateClass);
	}

	/** The event moves the machine from one state to the other. */
	public FiniteStateMachineBuilder<S, E> addTransition(E event, S from, S to) {
		transitions.computeIfAbsent(from, s -> new EnumMap<>(eventClass)).put(event, to);
		return this;
	}

	/** Later transitions added to this builder don't reach the machine built. */
	public FiniteStateMachine<S, E> build() {
		Map<S, Map<E, S>> copy = new EnumMap<>(stateClass);
		transitions.forEach((from, byEvent) -> copy.put(from, new EnumMap<>(byEvent)));
		return new FiniteStateMachine<>(copy, initialState);
	}
}
