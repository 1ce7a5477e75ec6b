/*
 * Cloud stand-in area (not the real service discovery and audit services): what each agent reports of
 * its apps, the state the cloud wants them in, and the agents' audit trail, kept in memory.
 *   PUT  /runtime/api/agent/v1/servicediscovery/agent/{id}/service/{name}/{version}     the app's context (state, ...)
 *   GET  /runtime/api/agent/v1/servicediscovery/agent/{id}/service/{name}/{version}/desiredStatus
 *        the state set for it below, else RUNNING
 *   POST /runtime/api/agent/v1/audit        {timestamp, level, code, message}
 *   GET  /ma/home                           200, the network test of the agent
 * For a person (not cloud API):
 *   PUT  /cloudstub/agents/{id}/apps/{name}/{version}/desiredStatus   body: RUNNING, SOFT_STOP, ...
 * All cloud calls but /ma/home need the JWT of a registered agent.
 */
package cloudstub;

import cloudstub.AgentArea.Agent;
import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class ServiceDiscoveryArea {

    private static final String BASE = "/runtime/api/agent/v1/servicediscovery/agent/([^/]+)/service/([^/]+)/([^/]+)";
    private static final Map<CloudStandIn, ServiceDiscoveryArea> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    /** agent id -> "name version" -> last reported state (with sub-state). */
    private final Map<String, Map<String, String>> states = new ConcurrentHashMap<>();
    /** "agent id/name/version" -> desired state. */
    private final Map<String, String> desired = new ConcurrentHashMap<>();
    /** agent id -> audit lines. */
    private final Map<String, List<String>> audit = new ConcurrentHashMap<>();

    private ServiceDiscoveryArea(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        ServiceDiscoveryArea area = new ServiceDiscoveryArea(cloud);
        AREAS.put(cloud, area);
        cloud.route("PUT", BASE, area::registerService);
        cloud.route("GET", BASE + "/desiredStatus", area::desiredStatus);
        cloud.route("POST", "/runtime/api/agent/v1/audit", area::audit);
        cloud.route("GET", "/ma/home", r -> Response.text(200, "ok\n"));
        cloud.route("PUT", "/cloudstub/agents/([^/]+)/apps/([^/]+)/([^/]+)/desiredStatus", area::setDesired);
    }

    private Agent caller(Request r, String agentId) {
        Agent agent = AgentArea.jwtAgent(cloud, r);
        return agent != null && agent.id.equals(agentId) ? agent : null;
    }

    private Response registerService(Request r) throws IOException {
        Agent agent = caller(r, r.group(1));
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "JWT of agent " + r.group(1));
        }
        JsonNode ctx = r.json();
        String state = ctx.path("state").asText("?");
        String sub = ctx.path("subState").asText("");
        String app = r.group(2) + " " + r.group(3);
        states.computeIfAbsent(agent.id, k -> new ConcurrentHashMap<>()).put(app, state + (sub.isEmpty() ? "" : " (" + sub + ")"));
        cloud.event("agent " + agent.id + ": app " + app + " is " + state + (sub.isEmpty() ? "" : " (sub-state " + sub + ")")
                + (ctx.path("listeners").size() > 0 ? ", listeners " + ctx.path("listeners") : ""));
        return new Response(204, null, null);
    }

    private Response desiredStatus(Request r) throws IOException {
        Agent agent = caller(r, r.group(1));
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "JWT of agent " + r.group(1));
        }
        String want = desired.getOrDefault(agent.id + "/" + r.group(2) + "/" + r.group(3), "RUNNING");
        cloud.event("agent " + agent.id + " asked the desired state of " + r.group(2) + " " + r.group(3) + ": " + want);
        return Response.text(200, want);
    }

    private Response setDesired(Request r) {
        String want = r.text().trim();
        desired.put(r.group(1) + "/" + r.group(2) + "/" + r.group(3), want);
        cloud.event("desired state of " + r.group(2) + " " + r.group(3) + " on agent " + r.group(1) + " set to " + want);
        return Response.text(200, want + "\n");
    }

    private Response audit(Request r) throws IOException {
        Agent agent = AgentArea.jwtAgent(cloud, r);
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "agent JWT");
        }
        JsonNode e = r.json();
        String time = e.has("timestamp")
                ? Instant.ofEpochMilli(e.path("timestamp").asLong()).atZone(ZoneId.systemDefault()).toLocalTime().withNano(0).toString()
                : "";
        String line = time + " " + e.path("level").asText() + " " + e.path("code").asText() + " " + e.path("message").asText();
        audit.computeIfAbsent(agent.id, k -> Collections.synchronizedList(new ArrayList<>())).add(line);
        cloud.event("audit of agent " + agent.id + ": " + line.trim());
        return new Response(204, null, null);
    }

    /** Appends the agent's app states and audit lines to the status page. */
    static void describe(CloudStandIn cloud, String agentId, StringBuilder out) {
        ServiceDiscoveryArea area = AREAS.get(cloud);
        area.states.getOrDefault(agentId, Map.of()).forEach((app, state) ->
                out.append("  app ").append(app).append(": ").append(state).append('\n'));
        List<String> lines = area.audit.getOrDefault(agentId, List.of());
        synchronized (lines) {
            for (String line : lines) {
                out.append("  audit ").append(line).append('\n');
            }
        }
    }
}
