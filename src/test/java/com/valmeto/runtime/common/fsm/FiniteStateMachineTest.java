/*
 * Builds a three-state machine that starts in IDLE. nextState must follow the added transitions,
 * including FAIL looping from RUNNING back to RUNNING. An event with no transition from the
 * current state throws IllegalStateException and leaves the state as it was.
 */
package com.valmeto.runtime.common.fsm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FiniteStateMachineTest {

	enum State { IDLE, RUNNING, STOPPED }

	enum Event { START, FAIL, STOP }

	@Test
	void followsItsTransitionsAndRefusesOthers() {
		FiniteStateMachine<State, Event> fsm = new FiniteStateMachineBuilder<>(State.class, Event.class, State.IDLE)
				.addTransition(Event.START, State.IDLE, State.RUNNING)
				.addTransition(Event.FAIL, State.RUNNING, State.RUNNING)
				.addTransition(Event.STOP, State.RUNNING, State.STOPPED)
				.build();
		assertEquals(State.IDLE, fsm.getCurrentState());
		assertEquals(State.RUNNING, fsm.nextState(Event.START));
		assertEquals(State.RUNNING, fsm.nextState(Event.FAIL));

		assertThrows(IllegalStateException.class, () -> fsm.nextState(Event.START));
		assertEquals(State.RUNNING, fsm.getCurrentState());

		assertEquals(State.STOPPED, fsm.nextState(Event.STOP));
		// No transition leads out of STOPPED for STOP, so it is refused there.
		assertThrows(IllegalStateException.class, () -> fsm.nextState(Event.STOP));
	}
}
