/*
 * Actor that hands out network ports to applications from a configured inclusive range and takes
 * them back. It must first receive an LCMComponents message, which supplies lcm.port.low and
 * lcm.port.high to build the PortRange; until a range exists, every port request gets -1.
 * AssignPorts walks the application's "ports" property, picks a port for each entry, writes it
 * back, audit-logs it and asks the state manager to record the app. FreePorts does the reverse and
 * resets each entry to -1. PortRange keeps a free list and an owner map, and after each assign or
 * free it checks them against each other, only logging warnings.
 */
package com.valmeto.saas.lcm.lcmnative;

import com.google.common.base.Preconditions;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.AssignablePort;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.lcmnative.actorMessages.AssignPorts;
import com.valmeto.saas.lcm.lcmnative.actorMessages.FreeApplicationData;
import com.valmeto.saas.lcm.lcmnative.actorMessages.FreePorts;
import com.valmeto.saas.lcm.lcmnative.actorMessages.RecordApplicationData;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PortAssignmentManager extends AbstractLCMActor {
	private static final Logger logger =
			LoggerFactory.getLogger(PortAssignmentManager.class);
	@Override
	Logger getLogger() {
		return logger;
	}

	/**
	 * Ports in unassigned_ports are candidates for handing out, and assigned_ports maps each owned
	 * port to its owner id; ports outside the range can sit in the map but never in the list.
	 */
	static class PortRange {
		private final int low, high;
		final LinkedList<Integer> unassigned_ports; //free ports that might be in use, so we can't assume owned by us, have to try binding to see if we can/are allowed to
		final Map<Integer, String> assigned_ports;

		// low and high are inclusive
		public PortRange(int low, int high) throws Exception {
			this.low = low;
			this.high = high;
			// Checks run after the fields are set, so a bad range throws a plain Exception and no
			// lists are built.
			if (low > high) throw new Exception("low port must be lower than the high port");
			if (low < 1) throw new Exception("low port must not be less than 1");
			if (high > 65535) throw new Exception("high port must nto be gretaer than 65535");
			unassigned_ports = new LinkedList<>();
			for (int port = low;port <= high;port++) unassigned_ports.addLast(port);
			// Shuffling spreads free-port picks over the range; for (5000,5002) the list holds
			// 5000, 5001 and 5002 in random order.
			Collections.shuffle(unassigned_ports);
			assigned_ports = new Hashtable<>();
		}

		private String getRangeString() {
			return "("+low+","+high+")";
		}

		private void sanityCheckWarn(String message) {
			LoggerUtil.warnLog(logger, LcmMsg.PORT_SANITY_CHECK_FAIL, message);
		}

		/**
		 * Three checks: every listed port lies in range, every range port missing from the list
		 * has an owner, and no owned port is still listed; it warns but never repairs.
		 */
		private void sanityCheck() {
			final boolean feelingSaucy = false;
			// The flag is a constant false, so the checks always run.
			if(feelingSaucy) return;
			int port;
			HashSet<Integer> not_in_unassigned_list = new HashSet<>();
			// Starts with every range port, and the loop below removes listed ones, leaving those
			// that should be owned.
			for(port = low;port <= high;port++) not_in_unassigned_list.add(port);
			Iterator<Integer> iterator;
			int current;
			for (iterator = unassigned_ports.iterator(); iterator.hasNext(); ) {
				current = iterator.next();
				//check for ports that aren't in the range
				if(current < low || current > high) {
					sanityCheckWarn("found unassigned port " + current + " outside of range " + getRangeString());
				}
				not_in_unassigned_list.remove(current);
			}
			for (iterator = not_in_unassigned_list.iterator(); iterator.hasNext(); ) {
				current = iterator.next();
				if(assigned_ports.get(current) == null) {
					sanityCheckWarn("found (supposedly) assigned port " + current + " that is not in the assigned ports map");
				}
			}
			//check for ports assigned but in unassigned
			for (Map.Entry<Integer, String> entry : assigned_ports.entrySet()) {
				port = entry.getKey();
				if(unassigned_ports.contains(port)) {
					sanityCheckWarn("found assigned port " + port + " (assigned to " + entry.getValue() + ")" + " in the unassigned ports list");
				}
			}
		}

		/**
		 * Probes listed ports in order by binding a ServerSocket, which fails if another process
		 * holds the port; the socket closes before the method returns.
		 */
		public int assignFreePort(String newOwner) {
			if(unassigned_ports.isEmpty()) {
				LoggerUtil.errorLog(logger, LcmMsg.OUT_OF_PORTS, newOwner);
				return -1;
			}
			Iterator<Integer> iter = unassigned_ports.iterator();
			int port;
			while(iter.hasNext()) {
				port = iter.next();
				try(ServerSocket ss = new ServerSocket(port)) {
					// assignPort removes this port from the list being iterated, which works only
					// because the method returns at once.
					return assignPort(port, newOwner);
				} catch (IOException e) {
					// A busy port stays in the list and is probed again on the next request.
					LoggerUtil.warnLog(logger, LcmMsg.UNASSIGNED_PORT_IN_USE, port);
				}
			}
			// Reached when no listed port could be bound.
			LoggerUtil.errorLog(logger, LcmMsg.OUT_OF_PORTS, newOwner);
			return -1;
		}

		/**
		 * Returns the port on success, else -1. With range (5000,5010), assignPort(80,"a") stores
		 * 80 to "a" without touching the list; a second call for "b" returns -1.
		 */
		public int assignPort(int port, String newOwner) {
			try {
				Preconditions.checkNotNull(newOwner);
				String currentOwner = assigned_ports.get(port);
				if(currentOwner != null) {
					LoggerUtil.warnLog(logger, LcmMsg.PORT_ALREADY_OWNED, port, newOwner, currentOwner);
					return -1;
				}
				else {
					if (port < low || port > high) {
						LoggerUtil.debugLog(logger, "assigning port " + port + " outside of range " + getRangeString() + " to " + newOwner);
						assigned_ports.put(port, newOwner);
						return port;
					}
					else if(unassigned_ports.remove((Integer)port)) {
						LoggerUtil.debugLog(logger, "assigning port " + port + " inside of range " + getRangeString() + " to " + newOwner);
						assigned_ports.put(port, newOwner);
						return port;
					}
					else {
						LoggerUtil.warnLog(logger, LcmMsg.PORT_ASSIGN_FAIL, port, newOwner);
						return -1;
					}
				}
			} finally {
				// Runs on every path, including the -1 returns.
				sanityCheck();
			}
		}

		/**
		 * An owned in-range port goes back to the end of the list; an out-of-range one only leaves
		 * the map. Freeing an unowned port, such as -1, just warns.
		 */
		public void freePort(int port) {
			try {
				String previousOwner = assigned_ports.remove(port);
				if (previousOwner == null) {
					LoggerUtil.warnLog(logger, LcmMsg.PORT_FREE_FAIL, port);
				} else {
					if (port < low || port > high) {
						LoggerUtil.debugLog(logger, "freed port " + port + " outside of range " + getRangeString() + " from " + previousOwner);
					}
					else {
						LoggerUtil.debugLog(logger, "freed port " + port + " inside of range " + getRangeString() + " from " + previousOwner);
						unassigned_ports.addLast(port);
					}
				}
			} finally {
				sanityCheck();
			}
		}
	}

	/**
	 * Null until an LCMComponents message yields a valid range.
	 */
	PortRange portRange;

	@Override
	void onRcv(Object message) {
		if(message instanceof LCMComponents) {
			this.lcmComponents = (LCMComponents) message;
			try {
				// A parse or range error is printed and leaves portRange as it was, so the first
				// failure keeps it null.
				portRange = new PortRange(
						Integer.parseInt(lcmComponents.getProperty("lcm.port.low")),
						Integer.parseInt(lcmComponents.getProperty("lcm.port.high"))
				);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(message instanceof AssignPorts) {
			handleAssignPortsMessage((AssignPorts) message);
		} else if(message instanceof FreePorts) {
			handleFreePortsMessage((FreePorts) message);
		} else {
			unhandled(message);
		}
	}

	private void handleAssignPortsMessage(AssignPorts ap) {
		LoggerUtil.debugLog(logger, "assigning ports to: " + ap.getApplication());
		Application app = ap.getApplication();
		List<AssignablePort> ports = (List<AssignablePort>) app.getProperty("ports");
		if(ports != null) {
			int assigned, configured;
			String port_id;
			for (AssignablePort port : ports) {
				configured = port.getConfiguredPort();
				// The owner id combines app name, port name and configured port, so freeing
				// matches on the port number alone.
				port_id = app.getQualifiedName() + ":" + port.getName() + ":" + configured;
				assigned = getAssignedPort(port.getAssignedPort(), configured, port_id);
				port.setAssignedPort(assigned);
				LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(), LcmMsg.PORT_ASSIGN.getInfaMessage(app.getQualifiedName(), port.getName(), port.getAssignedPort()));
			}
		}
		LoggerUtil.debugLog(logger, "telling state manager to record app data for: " + ap.getApplication());
		lcmComponents.stateManager.tell(new RecordApplicationData(ap.getApplicationSupervisor(), ap.getApplication()), self());
	}

	/**
	 * A prior assignment other than -1 is re-claimed; otherwise configured 0 asks for any free
	 * port and other values claim that exact port, e.g. assigned -1, configured 8080 calls
	 * assignPort(8080, id).
	 */
	private int getAssignedPort(int assigned, int configured, String port_id) {
		if(portRange == null) {
			LoggerUtil.errorLog(logger, LcmMsg.PORT_ASSIGN_FAIL, configured, port_id);
			return -1;
		}
		if(assigned == -1) {
			if(configured == 0) {
				return portRange.assignFreePort(port_id);
			} else {
				return portRange.assignPort(configured, port_id);
			}
		}
		else return portRange.assignPort(assigned, port_id);
	}

	private void handleFreePortsMessage(FreePorts fp) {
		LoggerUtil.debugLog(logger, "freeing ports from: " + fp.getApplication());
		Application app = fp.getApplication();
		List<AssignablePort> ports = (List<AssignablePort>) fp.getApplication().getProperty("ports");
		if(ports != null) {
			int freedPort;
			for (AssignablePort port : ports) {
				freedPort = port.getAssignedPort();
				// A port whose assignment failed holds -1, which freePort only warns about.
				if(portRange != null) portRange.freePort(freedPort);
				// Resetting to -1 makes the next AssignPorts choose a port afresh.
				port.setAssignedPort(-1);
				LoggerUtil.infoAuditLogAsync(lcmComponents.lifeCycleEventsDispatchActor,
						self(), LcmMsg.PORT_FREE.getInfaMessage(app.getQualifiedName(), port.getName(), freedPort));
			}
		}
		LoggerUtil.debugLog(logger, "telling state manager to free app data for: " + fp.getApplication());
		// Sent even when the app has no ports property.
		lcmComponents.stateManager.tell(new FreeApplicationData(fp.getApplicationSupervisor(), fp.getApplication()), self());
	}

}
