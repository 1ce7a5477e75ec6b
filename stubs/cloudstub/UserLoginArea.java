/*
 * Cloud stand-in area (not the real service): user sign-in for the command-line tools. Two kinds of
 * login, each giving a session that is only valid in its own header:
 *   POST /ma/api/v2/user/login        {"@type":"login",username,password} -> icSessionId, serverUrl (.../saas)
 *   POST /saas/api/v2/user/logout     header icSessionId
 *   POST /ma/api/v3/InternalLogin     {username,password} -> userInfo.sessionId, serverUrl (host)
 *   POST /ma/api/v3/Logout            header IDS-SESSION-ID
 * v3 sessions are also accepted in the INFA-SESSION-ID header. Accounts: <folder>/cli/users.properties
 * (user=password).
 */
package cloudstub;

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

final class UserLoginArea {

    static final String V2_HEADER = "icSessionId";
    static final String[] V3_HEADERS = {"IDS-SESSION-ID", "INFA-SESSION-ID"};

    /** A session: who signed in, and whether through the v3 InternalLogin. */
    static final class Session {
        final String user;
        final boolean v3;

        Session(String user, boolean v3) {
            this.user = user;
            this.v3 = v3;
        }
    }

    private static final Map<CloudStandIn, Map<String, Session>> SESSIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private UserLoginArea() {
    }

    static void register(CloudStandIn cloud) {
        Map<String, Session> sessions = new ConcurrentHashMap<>();
        SESSIONS.put(cloud, sessions);
        Properties users = new Properties();
        Path file = cloud.folder.resolve("cli").resolve("users.properties");
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                users.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }

        cloud.route("POST", "/ma/api/v2/user/login/?", r -> {
            JsonNode body = r.json();
            String user = body.path("username").asText();
            if (!body.path("password").asText().equals(users.getProperty(user))) {
                cloud.event("v2 login refused for " + user);
                return error(401, "Invalid user name or password.");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, new Session(user, false));
            cloud.event("v2 login " + user);
            ObjectNode out = CloudStandIn.JSON.createObjectNode();
            out.put("@type", "user");
            out.put("name", user);
            out.put("icSessionId", id);
            out.put("serverUrl", r.base() + "/saas");
            return CloudStandIn.Response.json(200, out);
        });
        cloud.route("POST", "/ma/api/v3/InternalLogin", r -> {
            JsonNode body = r.json();
            String user = body.path("username").asText();
            if (!body.path("password").asText().equals(users.getProperty(user))) {
                cloud.event("v3 login refused for " + user);
                return error(401, "Invalid user name or password.");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, new Session(user, true));
            cloud.event("v3 login " + user);
            ObjectNode out = CloudStandIn.JSON.createObjectNode();
            out.putObject("userInfo").put("sessionId", id).put("name", user);
            out.put("serverUrl", r.base());
            return CloudStandIn.Response.json(200, out);
        });
        cloud.route("POST", "/saas/api/v2/user/logout", r -> logout(cloud, r));
        cloud.route("POST", "/ma/api/v3/Logout", r -> logout(cloud, r));
    }

    private static CloudStandIn.Response logout(CloudStandIn cloud, CloudStandIn.Request r) throws IOException {
        String id = sessionId(cloud, r);
        if (id == null) {
            return refused(cloud, r);
        }
        Session s = SESSIONS.get(cloud).remove(id);
        cloud.event("logout " + s.user);
        return new CloudStandIn.Response(200, null, null);
    }

    /** The id of the valid session the request carries in the header of its kind, or null. */
    private static String sessionId(CloudStandIn cloud, CloudStandIn.Request r) {
        Map<String, Session> sessions = SESSIONS.get(cloud);
        String id = r.header(V2_HEADER);
        if (id != null && sessions.containsKey(id) && !sessions.get(id).v3) {
            return id;
        }
        for (String header : V3_HEADERS) {
            id = r.header(header);
            if (id != null && sessions.containsKey(id) && sessions.get(id).v3) {
                return id;
            }
        }
        return null;
    }

    /** The session the request carries, or null when it carries none that is valid in its header. */
    static Session session(CloudStandIn cloud, CloudStandIn.Request r) {
        String id = sessionId(cloud, r);
        return id == null ? null : SESSIONS.get(cloud).get(id);
    }

    /** The 401 answer to a request without a valid session; names the headers it was sent. */
    static CloudStandIn.Response refused(CloudStandIn cloud, CloudStandIn.Request r) throws IOException {
        StringBuilder sent = new StringBuilder();
        for (String h : new String[] {V2_HEADER, V3_HEADERS[0], V3_HEADERS[1]}) {
            String id = r.header(h);
            if (id != null) {
                Session s = SESSIONS.get(cloud).get(id);
                sent.append(' ').append(h).append(s == null ? " (unknown session)"
                        : s.v3 ? " (v3 session)" : " (v2 session)");
            }
        }
        String msg = "No valid session for " + r.method + " " + r.path + "; sent:"
                + (sent.length() == 0 ? " no session header" : sent.toString());
        cloud.event("401 " + msg);
        return error(401, msg);
    }

    static CloudStandIn.Response error(int status, String description) throws IOException {
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("@type", "error");
        out.put("statusCode", status);
        out.put("description", description);
        return CloudStandIn.Response.json(status, out);
    }
}
