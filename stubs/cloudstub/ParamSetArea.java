/*
 * Cloud stand-in area (not the real service): the parameter set store of the paramset CLI. It keeps
 * the parameter files it is sent in memory, by parameter set name.
 *   POST   /active-bpel/paramset/upload           {paramSetName, parameterFileName, parameterFileContent, force, ...};
 *                                                  an existing name is refused (409) unless force is true,
 *                                                  a missing name or content with 400
 *   GET    /active-bpel/paramset/download/{name}  the stored set with its parameterFileContent
 *   GET    /active-bpel/paramset/list/?page=&pagesize=   the sets, by name, one page
 *   DELETE /active-bpel/paramset/delete/{name}
 * Every call needs a session of UserLoginArea.
 */
package cloudstub;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;
import cloudstub.UserLoginArea.Session;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

final class ParamSetArea {

    private static final Map<CloudStandIn, Map<String, ObjectNode>> STORES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ParamSetArea() {
    }

    static boolean exists(CloudStandIn cloud, String name) {
        Map<String, ObjectNode> store = STORES.get(cloud);
        return store != null && store.containsKey(name);
    }

    static void register(CloudStandIn cloud) {
        Map<String, ObjectNode> store = Collections.synchronizedMap(new TreeMap<>());
        STORES.put(cloud, store);
        String base = "/active-bpel/paramset/";
        cloud.route("POST", base + "upload", r -> {
            Session s = UserLoginArea.session(cloud, r);
            if (s == null) {
                return UserLoginArea.refused(cloud, r);
            }
            JsonNode b = r.json();
            String name = b.path("paramSetName").asText();
            String content = b.path("parameterFileContent").asText();
            boolean force = b.path("force").asBoolean();
            if (name.isEmpty()) {
                return UserLoginArea.error(400, "paramSetName is missing");
            }
            if (!b.hasNonNull("parameterFileContent")) {
                return UserLoginArea.error(400, "parameterFileContent is missing");
            }
            if (store.containsKey(name) && !force) {
                cloud.event("paramset upload of existing " + name + " refused");
                return UserLoginArea.error(409, "Parameter set " + name + " already exists; upload with force to replace it");
            }
            ObjectNode set = CloudStandIn.JSON.createObjectNode();
            set.put("paramSetName", name);
            set.put("parameterFileName", b.path("parameterFileName").asText());
            set.put("parameterFileSize", String.valueOf(content.getBytes(StandardCharsets.UTF_8).length));
            set.put("creationDate", Instant.now().toString());
            set.put("createdBy", s.user);
            set.put("parameterFileContent", content);
            boolean replaced = store.put(name, set) != null;
            cloud.event("paramset " + (replaced ? "replaced " : "stored ") + name + " by " + s.user);
            return Response.json(200, summary(set).put("replaced", replaced));
        });
        cloud.route("GET", base + "download/[^/]+", r -> {
            if (UserLoginArea.session(cloud, r) == null) {
                return UserLoginArea.refused(cloud, r);
            }
            ObjectNode set = store.get(lastSegment(r));
            return set == null ? UserLoginArea.error(404, "No parameter set named " + lastSegment(r))
                    : Response.json(200, set);
        });
        cloud.route("GET", base + "list/?", r -> {
            if (UserLoginArea.session(cloud, r) == null) {
                return UserLoginArea.refused(cloud, r);
            }
            int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
            int size = Math.max(1, Integer.parseInt(r.query.getOrDefault("pagesize", "50")));
            List<ObjectNode> all;
            synchronized (store) {
                all = new ArrayList<>(store.values());
            }
            ObjectNode out = CloudStandIn.JSON.createObjectNode();
            out.put("page", page);
            out.put("pageSize", size);
            out.put("total", all.size());
            ArrayNode sets = out.putArray("paramSets");
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                sets.add(summary(all.get(i)));
            }
            return Response.json(200, out);
        });
        cloud.route("DELETE", base + "delete/[^/]+", r -> {
            Session s = UserLoginArea.session(cloud, r);
            if (s == null) {
                return UserLoginArea.refused(cloud, r);
            }
            String name = lastSegment(r);
            if (store.remove(name) == null) {
                return UserLoginArea.error(404, "No parameter set named " + name);
            }
            cloud.event("paramset deleted " + name + " by " + s.user);
            ObjectNode out = CloudStandIn.JSON.createObjectNode();
            out.put("paramSetName", name);
            out.put("deleted", true);
            return Response.json(200, out);
        });
    }

    /** The set without its content. */
    private static ObjectNode summary(ObjectNode set) {
        ObjectNode out = set.deepCopy();
        out.remove("parameterFileContent");
        return out;
    }

    /** The name at the end of the path; the client form-encodes it ("a b" as "a+b"). */
    private static String lastSegment(Request r) {
        String raw = r.exchange.getRequestURI().getRawPath();
        return URLDecoder.decode(raw.substring(raw.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
    }
}
