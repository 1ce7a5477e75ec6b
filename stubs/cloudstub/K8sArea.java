/*
 * Cloud stand-in area (not the real runtime service): the runtime environments that Kubernetes pods
 * of an agent join, and the user calls the Kubernetes tools make on the agents of AgentArea. Every
 * call needs a user's session (IDS-SESSION-ID of IdentityArea) of the org that owns what it names.
 *   GET    /runtime/api/v2/runtimeEnvironment/{id}                  {id, name, orgId, agents:[{id, name}]}:
 *                                                                   the registered agents whose group is its name
 *   GET    /runtime/api/v2/runtimeEnvironment/{id}/configs/details  {app: [{category: [{name, value}]}]} its settings
 *   GET    /runtime/api/v2/runtimeEnvironment/{id}/configs          the same shape: the values overridden in it
 *   PUT    /runtime/api/v2/agent/confighash                         {agentId, hash, imageVersion} kept on the agent
 *   GET    /runtime/api/v2/agent/{id}                               the agent, its config hash and pending order
 *   PUT    /runtime/api/v2/agent/shutdown/{name}                    the agent's next app spec poll lists StopAgent
 *   DELETE /runtime/api/v2/agent/{id}                               the agent is deleted; its sessions end
 * Runtime environments: <folder>/k8s/runtimeEnvironments.json, a list of {id, name, orgId, configs, overrides}.
 */
package cloudstub;

import cloudstub.AgentArea.Agent;
import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;
import cloudstub.IdentityArea.Principal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class K8sArea {

    private final CloudStandIn cloud;
    private final Map<String, JsonNode> environments = new LinkedHashMap<>();
    /** Per agent id: the last {hash, imageVersion} its configurator reported. */
    private final Map<String, JsonNode> configHashes = new ConcurrentHashMap<>();

    private K8sArea(CloudStandIn cloud) throws IOException {
        this.cloud = cloud;
        Path file = cloud.folder.resolve("k8s").resolve("runtimeEnvironments.json");
        if (Files.exists(file)) {
            for (JsonNode env : CloudStandIn.JSON.readTree(file.toFile())) {
                environments.put(env.path("id").asText(), env);
            }
        }
    }

    static void register(CloudStandIn cloud) {
        K8sArea area;
        try {
            area = new K8sArea(cloud);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the runtime environments of " + cloud.folder, e);
        }
        String env = "/runtime/api/v2/runtimeEnvironment/([^/]+)";
        cloud.route("GET", env, area::environment);
        cloud.route("GET", env + "/configs/details", r -> area.configs(r, "configs"));
        cloud.route("GET", env + "/configs", r -> area.configs(r, "overrides"));
        cloud.route("PUT", "/runtime/api/v2/agent/confighash", area::configHash);
        cloud.route("PUT", "/runtime/api/v2/agent/shutdown/([^/]+)", area::shutdown);
        cloud.route("GET", "/runtime/api/v2/agent/([^/]+)", area::agent);
        cloud.route("DELETE", "/runtime/api/v2/agent/([^/]+)", area::delete);
    }

    /** The user (not agent) whose session the request carries, or null. */
    private Principal user(Request r) {
        Principal p = IdentityArea.session(cloud, r);
        return p == null || p.agentId != null ? null : p;
    }

    /** The runtime environment named in the path, if the user's org owns it; else null. */
    private JsonNode env(Request r, Principal user) {
        JsonNode env = environments.get(r.group(1));
        return env != null && env.path("orgId").asText().equals(user.orgId) ? env : null;
    }

    /** The registered agent with this id, if the user's org owns it; else null. */
    private Agent agentOf(String id, Principal user) {
        Agent a = AgentArea.of(cloud).agents.get(id);
        return a != null && a.orgId.equals(user.orgId) ? a : null;
    }

    private Response environment(Request r) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        JsonNode env = env(r, user);
        if (env == null) {
            return notFound("runtime environment " + r.group(1));
        }
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("id", env.path("id").asText());
        out.put("name", env.path("name").asText());
        out.put("orgId", user.orgId);
        for (Agent a : AgentArea.of(cloud).agents.values()) {
            if (a.orgId.equals(user.orgId) && env.path("name").asText().equals(a.group)) {
                out.withArray("agents").addObject().put("id", a.id).put("name", a.name);
            }
        }
        return Response.json(200, out);
    }

    private Response configs(Request r, String which) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        JsonNode env = env(r, user);
        if (env == null) {
            return notFound("runtime environment " + r.group(1));
        }
        return Response.json(200, env.path(which).isObject() ? env.path(which) : CloudStandIn.JSON.createObjectNode());
    }

    private Response configHash(Request r) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        JsonNode body = r.json();
        Agent agent = agentOf(body.path("agentId").asText(), user);
        if (agent == null) {
            return notFound("agent " + body.path("agentId").asText());
        }
        ObjectNode kept = CloudStandIn.JSON.createObjectNode();
        kept.set("hash", body.path("hash"));
        kept.set("imageVersion", body.path("imageVersion"));
        configHashes.put(agent.id, kept);
        cloud.event("agent " + agent.id + " config hash " + body.path("hash").asText()
                + " (image version " + body.path("imageVersion").asText() + ")");
        return new Response(200, null, null);
    }

    private Response agent(Request r) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        Agent a = agentOf(r.group(1), user);
        if (a == null) {
            return notFound("agent " + r.group(1));
        }
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("id", a.id);
        out.put("name", a.name);
        out.put("orgId", a.orgId);
        out.put("agentGroup", a.group);
        out.put("platform", a.platform);
        out.put("active", a.online);
        if (a.order != null) {
            out.put("pendingOrder", a.order);
        }
        JsonNode hash = configHashes.get(a.id);
        if (hash != null) {
            out.set("configHash", hash.path("hash"));
            out.set("imageVersion", hash.path("imageVersion"));
        }
        return Response.json(200, out);
    }

    private Response shutdown(Request r) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        String name = r.group(1);
        Agent agent = null;
        for (Agent a : AgentArea.of(cloud).agents.values()) {
            if (a.orgId.equals(user.orgId) && a.name.equals(name)) {
                agent = a;
            }
        }
        if (agent == null) {
            return notFound("agent named " + name);
        }
        agent.order = "StopAgent";
        cloud.event("agent " + agent.id + " '" + name + "': shutdown requested by " + user.name
                + ", StopAgent for its next app spec poll");
        return new Response(200, null, null);
    }

    private Response delete(Request r) throws IOException {
        Principal user = user(r);
        if (user == null) {
            return IdentityArea.refused(cloud, r, "user session");
        }
        Agent agent = agentOf(r.group(1), user);
        if (agent == null) {
            return notFound("agent " + r.group(1));
        }
        AgentArea.of(cloud).agents.remove(agent.id);
        configHashes.remove(agent.id);
        IdentityArea.of(cloud).forget(agent.id);
        cloud.event("agent " + agent.id + " '" + agent.name + "' deleted by " + user.name);
        return new Response(200, null, null);
    }

    private Response notFound(String what) throws IOException {
        cloud.event("404 no " + what);
        return UserLoginArea.error(404, "No " + what + ".");
    }
}
