/*
 * Cloud stand-in area (not the real runtime service): the agents of the orgs, kept in memory.
 *   POST /runtime/internal/api/v2/agent/register           a user's session (IDS-SESSION-ID) registers an agent
 *   POST /runtime/internal/api/v2/agent/registerWithToken  the same with {userName, token} in the body
 *        both -> {id, authId, orgId, password}; without alwaysCreate an agent of the same name in the org is
 *        registered again (same id, new password)
 *   PUT  /runtime/api/agent/v1/agent/version               the agent's session: its version and fingerprint
 *   POST /runtime/api/agent/v1/agent/unregister            the agent's session: it goes offline
 * For a person (not cloud API):
 *   POST /cloudstub/agents/{id}/stop|restart               the agent's next app spec poll lists StopAgent/RestartAgent
 *   GET  /agents                                           the agents, their apps' states and audit entries
 */
package cloudstub;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;
import cloudstub.IdentityArea.Principal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class AgentArea {

    static final class Agent {
        final String id;
        final String authId;
        final String orgId;
        final String name;
        volatile String password;
        volatile String host;
        volatile String platform;
        volatile String group;
        volatile String version = "";
        volatile String fingerprint = "";
        volatile boolean online;
        /** StopAgent or RestartAgent, listed once in the next app spec poll. */
        volatile String order;

        Agent(String id, String orgId, String name) {
            this.id = id;
            this.authId = "agent-" + id + "@" + orgId;
            this.orgId = orgId;
            this.name = name;
        }
    }

    private static final Map<CloudStandIn, AgentArea> AREAS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CloudStandIn cloud;
    final Map<String, Agent> agents = new ConcurrentHashMap<>();

    private AgentArea(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        AgentArea area = new AgentArea(cloud);
        AREAS.put(cloud, area);
        cloud.route("POST", "/runtime/internal/api/v2/agent/register", area::registerWithSession);
        cloud.route("POST", "/runtime/internal/api/v2/agent/registerWithToken", area::registerWithToken);
        cloud.route("PUT", "/runtime/api/agent/v1/agent/version", area::version);
        cloud.route("POST", "/runtime/api/agent/v1/agent/unregister", area::unregister);
        cloud.route("POST", "/cloudstub/agents/([^/]+)/(stop|restart)", area::order);
        cloud.route("GET", "/agents", area::status);
    }

    static AgentArea of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    static Agent byAuthId(CloudStandIn cloud, String authId) {
        for (Agent a : of(cloud).agents.values()) {
            if (a.authId.equals(authId)) {
                return a;
            }
        }
        return null;
    }

    private Response registerWithSession(Request r) throws IOException {
        Principal user = IdentityArea.session(cloud, r);
        if (user == null || user.agentId != null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        return register(r.json(), user.name, user.orgId);
    }

    private Response registerWithToken(Request r) throws IOException {
        JsonNode body = r.json();
        String user = body.path("userName").asText();
        String token = body.path("token").asText();
        if (token.isEmpty() || !token.equals(IdentityArea.of(cloud).tokens.getProperty(user))) {
            cloud.event("registration refused for " + user + ": wrong install token");
            return IdentityArea.error(401, "Invalid user name or install token.");
        }
        return register(body, user, IdentityArea.orgOf(user));
    }

    private Response register(JsonNode req, String user, String orgId) throws IOException {
        String host = req.path("hostName").asText();
        String name = req.path("name").asText(host);
        if (name.isEmpty()) {
            name = host;
        }
        Agent agent = null;
        if (!req.path("alwaysCreate").asBoolean()) {
            for (Agent a : agents.values()) {
                if (a.orgId.equals(orgId) && a.name.equals(name)) {
                    agent = a;
                }
            }
        }
        boolean again = agent != null;
        if (agent == null) {
            agent = new Agent(UUID.randomUUID().toString().replace("-", "").substring(0, 12), orgId, name);
            agents.put(agent.id, agent);
        }
        byte[] pw = new byte[18];
        RANDOM.nextBytes(pw);
        agent.password = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(pw);
        agent.host = host;
        agent.platform = req.path("platform").asText();
        agent.group = req.path("agentGroup").asText();
        agent.fingerprint = req.path("agentFingerPrint").asText();
        IdentityArea.of(cloud).forget(agent.id);
        cloud.event("agent " + agent.id + " '" + name + "' " + (again ? "registered again" : "registered") + " by " + user
                + " (org " + orgId + ", host " + host + ", platform " + agent.platform
                + (agent.group.isEmpty() ? "" : ", group " + agent.group) + ")");
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("id", agent.id);
        out.put("authId", agent.authId);
        out.put("orgId", agent.orgId);
        out.put("name", agent.name);
        out.put("password", agent.password);
        return Response.json(200, out);
    }

    /** The registered agent whose session the request carries, or null. */
    static Agent sessionAgent(CloudStandIn cloud, Request r) {
        Principal p = IdentityArea.session(cloud, r);
        return p == null || p.agentId == null ? null : of(cloud).agents.get(p.agentId);
    }

    /** The registered agent whose JWT the request carries, or null. */
    static Agent jwtAgent(CloudStandIn cloud, Request r) {
        Principal p = IdentityArea.jwt(cloud, r);
        return p == null || p.agentId == null ? null : of(cloud).agents.get(p.agentId);
    }

    private Response version(Request r) throws IOException {
        Agent agent = sessionAgent(cloud, r);
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "agent session");
        }
        JsonNode body = r.json();
        agent.version = body.path("version").asText();
        String fingerprint = body.path("agentFingerprint").asText();
        if (!agent.fingerprint.isEmpty() && !agent.fingerprint.equals(fingerprint)) {
            cloud.event("agent " + agent.id + " refused: its device fingerprint changed since it registered");
            return IdentityArea.error(403, "The agent's device fingerprint does not match its registration.");
        }
        agent.fingerprint = fingerprint;
        agent.online = true;
        cloud.event("agent " + agent.id + " is online, version " + agent.version
                + " (licensed apps " + ("true".equals(r.query.get("addLicensedApps")) ? "added" : "not added") + ")");
        return new Response(204, null, null);
    }

    private Response unregister(Request r) throws IOException {
        Agent agent = sessionAgent(cloud, r);
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "agent session");
        }
        agent.online = false;
        cloud.event("agent " + agent.id + " unregistered: offline");
        return new Response(204, null, null);
    }

    private Response order(Request r) throws IOException {
        Agent agent = agents.get(r.group(1));
        if (agent == null) {
            return Response.text(404, "no agent " + r.group(1));
        }
        agent.order = r.group(2).equals("stop") ? "StopAgent" : "RestartAgent";
        cloud.event("agent " + agent.id + ": " + agent.order + " ordered, for its next app spec poll");
        return Response.text(200, agent.order + " ordered for agent " + agent.id + "\n");
    }

    private Response status(Request r) {
        StringBuilder out = new StringBuilder();
        for (Agent a : agents.values()) {
            out.append("agent ").append(a.id).append(" '").append(a.name).append("' org ").append(a.orgId)
                    .append(a.online ? " online" : " offline").append(", version ").append(a.version)
                    .append(a.order == null ? "" : ", " + a.order + " ordered").append('\n');
            ServiceDiscoveryArea.describe(cloud, a.id, out);
        }
        return Response.text(200, out.length() == 0 ? "no agents registered\n" : out.toString());
    }
}
