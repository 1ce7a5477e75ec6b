/*
 * Cloud stand-in area (not the real identity service): the log-ins of the agent core, on the master
 * URL. A user logs in to register an agent; a registered agent logs in with its authId and the
 * password the registration gave it. Each log-in gives a session (sent back as IDS-SESSION-ID) and a
 * JWT (sent back as the Authorization header), both kept in memory.
 *   POST /identity-service/api/v3/InternalLogin   {username,password} -> sessionId, orgId, serverUrl, jwtToken
 *   POST /identity-service/api/v3/AgentTokenLogin {username,token}    -> podUrl, orgId
 * A wrong user, password or token gets 401. Accounts: <folder>/agent/users.properties (user=password),
 * tokens: <folder>/agent/tokens.properties (user=token). A user's org id is "org-" + the user name.
 */
package cloudstub;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

final class IdentityArea {

    /** Who a session or JWT belongs to: a user, or a registered agent (agentId set). */
    static final class Principal {
        final String name;
        final String orgId;
        final String agentId;

        Principal(String name, String orgId, String agentId) {
            this.name = name;
            this.orgId = orgId;
            this.agentId = agentId;
        }
    }

    private static final Map<CloudStandIn, IdentityArea> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    final Properties users;
    final Properties tokens;
    private final Map<String, Principal> sessions = new ConcurrentHashMap<>();
    private final Map<String, Principal> jwts = new ConcurrentHashMap<>();

    private IdentityArea(CloudStandIn cloud) {
        this.cloud = cloud;
        this.users = load(cloud.folder.resolve("agent").resolve("users.properties"));
        this.tokens = load(cloud.folder.resolve("agent").resolve("tokens.properties"));
    }

    static void register(CloudStandIn cloud) {
        IdentityArea area = new IdentityArea(cloud);
        AREAS.put(cloud, area);
        cloud.route("POST", "/identity-service/api/v3/InternalLogin", area::login);
        cloud.route("POST", "/identity-service/api/v3/AgentTokenLogin", area::tokenLogin);
    }

    static IdentityArea of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    static String orgOf(String user) {
        return "org-" + user;
    }

    private Response login(Request r) throws IOException {
        JsonNode body = r.json();
        String name = body.path("username").asText();
        String password = body.path("password").asText();
        Principal who = null;
        AgentArea.Agent agent = AgentArea.byAuthId(cloud, name);
        if (agent != null && agent.password.equals(password)) {
            who = new Principal(agent.authId, agent.orgId, agent.id);
        } else if (agent == null && password.equals(users.getProperty(name))) {
            who = new Principal(name, orgOf(name), null);
        }
        if (who == null) {
            cloud.event("login refused for " + name + ": wrong user name or password");
            return error(401, "Invalid user name or password.");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        String jwt = "jwt." + UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, who);
        jwts.put(jwt, who);
        cloud.event((who.agentId == null ? "user " + name : "agent " + who.agentId) + " logged in (org " + who.orgId + ")");
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.putObject("userInfo").put("sessionId", sessionId).put("name", name).put("orgId", who.orgId);
        out.put("serverUrl", r.base() + "/saas");
        out.put("jwtToken", jwt);
        return Response.json(200, out);
    }

    private Response tokenLogin(Request r) throws IOException {
        JsonNode body = r.json();
        String user = body.path("username").asText();
        String token = body.path("token").asText();
        if (token.isEmpty() || !token.equals(tokens.getProperty(user))) {
            cloud.event("token login refused for " + user);
            return error(401, "Invalid user name or install token.");
        }
        cloud.event("user " + user + " logged in with an install token (org " + orgOf(user) + ")");
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("podUrl", r.base());
        out.put("orgId", orgOf(user));
        return Response.json(200, out);
    }

    /** The principal of the request's IDS-SESSION-ID, or null. */
    static Principal session(CloudStandIn cloud, Request r) {
        String id = r.header("IDS-SESSION-ID");
        return id == null ? null : of(cloud).sessions.get(id);
    }

    /** The principal of the request's JWT (Authorization header, with or without "Bearer "), or null. */
    static Principal jwt(CloudStandIn cloud, Request r) {
        String token = r.header("Authorization");
        if (token == null) {
            return null;
        }
        return of(cloud).jwts.get(token.startsWith("Bearer ") ? token.substring(7) : token);
    }

    /** Drops every session and JWT of the agent: it must log in again (and can't once it is deleted). */
    void forget(String agentId) {
        sessions.values().removeIf(p -> agentId.equals(p.agentId));
        jwts.values().removeIf(p -> agentId.equals(p.agentId));
    }

    static Response refused(CloudStandIn cloud, Request r, String what) throws IOException {
        cloud.event("401 " + r.method + " " + r.path + ": no valid " + what);
        return error(401, "No valid " + what + " for " + r.method + " " + r.path);
    }

    /** An error answer: {"@type": "error", statusCode, message}, the message the agent's log shows. */
    static Response error(int status, String message) throws IOException {
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("@type", "error");
        out.put("statusCode", status);
        out.put("message", message);
        return Response.json(status, out);
    }

    private static Properties load(Path file) {
        Properties p = new Properties();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return p;
    }
}
