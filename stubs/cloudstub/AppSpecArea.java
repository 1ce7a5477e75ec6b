/*
 * Cloud stand-in area (not the real app spec and package services): the app specs every agent runs are
 * the YAML files of <folder>/appspecs (read again on every request, so adding or removing a file changes
 * what the agents run); a spec with a platform runs only on agents of that platform. The packages are
 * <folder>/packages/<name>.zip, or a folder <folder>/packages/<name>/ that is zipped when asked.
 *   GET      /runtime/api/agent/v1/appspec/versions/agent/{id}        {appspecVersions:[{appspecName, version}]}
 *                                                                     (plus StopAgent/RestartAgent once ordered)
 *   GET|POST /runtime/api/agent/v1/appspec/agent/{id}/{name}/{ver}/   {appspec: <the YAML text>}
 *   POST     /runtime/api/agent/v1/appspec/register                   the asked names this stand-in serves
 *   GET      /runtime/api/agent/v1/appspec/dependency/package/all/urls/{pkg}/{id}
 *                                  {cdnDownloadURLs, pdmDownloadURL, checksum (SHA-256 of the zip), oldPdmDownloadURL}
 *   GET      /cdn/packages/{pkg}.zip, /package-manager/packages/{pkg}.zip    the zip (no log-in, as from a CDN)
 *   GET      /package-manager/packages/{pkg}_{platform}.sha256               its checksum
 * All but the downloads need the JWT of a registered agent.
 */
package cloudstub;

import cloudstub.AgentArea.Agent;
import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.yaml.snakeyaml.Yaml;

final class AppSpecArea {

    private static final String BASE = "/runtime/api/agent/v1/appspec";

    /** One YAML file of the folder. */
    static final class Spec {
        final String name;
        final String version;
        final String platform;
        final String text;

        Spec(String text) {
            Object doc = new Yaml().load(text);
            Map<?, ?> map = doc instanceof Map ? (Map<?, ?>) doc : Map.of();
            this.name = String.valueOf(map.get("name"));
            this.version = String.valueOf(map.get("version"));
            this.platform = map.get("platform") == null ? null : String.valueOf(map.get("platform"));
            this.text = text;
        }
    }

    private final CloudStandIn cloud;

    private AppSpecArea(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        AppSpecArea area = new AppSpecArea(cloud);
        cloud.route("GET", BASE + "/versions/agent/([^/]+)", area::versions);
        cloud.route("GET", BASE + "/agent/([^/]+)/([^/]+)/([^/]+)/?", area::spec);
        cloud.route("POST", BASE + "/agent/([^/]+)/([^/]+)/([^/]+)/?", area::spec);
        cloud.route("POST", BASE + "/register", area::licensed);
        cloud.route("GET", BASE + "/dependency/package/all/urls/([^/]+)/([^/]+)", area::packageUrls);
        cloud.route("GET", "/(cdn|package-manager)/packages/([^/]+)\\.zip", area::download);
        cloud.route("GET", "/package-manager/packages/([^/]+)_([a-z0-9]+)\\.sha256", area::checksum);
    }

    private List<Spec> specs() throws IOException {
        Path dir = cloud.folder.resolve("appspecs");
        List<Spec> out = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : files.filter(p -> p.toString().matches(".*\\.ya?ml")).sorted().collect(Collectors.toList())) {
                    out.add(new Spec(Files.readString(f)));
                }
            }
        }
        return out;
    }

    private List<Spec> specsOf(Agent agent) throws IOException {
        return specs().stream().filter(s -> s.platform == null || s.platform.equals(agent.platform))
                .collect(Collectors.toList());
    }

    /** The agent of the JWT, if it is the agent the path names. */
    private Agent caller(Request r, String agentId) {
        Agent agent = AgentArea.jwtAgent(cloud, r);
        return agent != null && agent.id.equals(agentId) ? agent : null;
    }

    private Response versions(Request r) throws IOException {
        Agent agent = caller(r, r.group(1));
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "JWT of agent " + r.group(1));
        }
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        ArrayNode list = out.putArray("appspecVersions");
        StringBuilder names = new StringBuilder();
        for (Spec s : specsOf(agent)) {
            list.addObject().put("appspecName", s.name).put("version", s.version);
            names.append(' ').append(s.name).append(' ').append(s.version).append(',');
        }
        String order = agent.order;
        agent.order = null;
        if (order != null) {
            list.addObject().put("appspecName", order).put("version", "1");
            names.append(' ').append(order).append(',');
        }
        cloud.event("agent " + agent.id + " polled its app specs:" + (names.length() == 0 ? " none" : names.substring(0, names.length() - 1)));
        return Response.json(200, out);
    }

    private Response spec(Request r) throws IOException {
        Agent agent = caller(r, r.group(1));
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "JWT of agent " + r.group(1));
        }
        for (Spec s : specsOf(agent)) {
            if (s.name.equals(r.group(2)) && s.version.equals(r.group(3))) {
                cloud.event("agent " + agent.id + " fetched app spec " + s.name + " " + s.version);
                return Response.json(200, Map.of("appspec", s.text));
            }
        }
        cloud.event("agent " + agent.id + " asked for unknown app spec " + r.group(2) + " " + r.group(3));
        return IdentityArea.error(404, "No app spec " + r.group(2) + " " + r.group(3));
    }

    private Response licensed(Request r) throws IOException {
        Agent agent = AgentArea.jwtAgent(cloud, r);
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "agent JWT");
        }
        List<String> served = specs().stream().map(s -> s.name).collect(Collectors.toList());
        ArrayNode out = CloudStandIn.JSON.createArrayNode();
        for (JsonNode asked : r.json().path("appspecVersions")) {
            if (served.contains(asked.path("appspecName").asText())) {
                out.addObject().put("appspecName", asked.path("appspecName").asText());
            }
        }
        cloud.event("agent " + agent.id + " is licensed for " + out.size() + " of the apps it asked for");
        return Response.json(200, out);
    }

    private Response packageUrls(Request r) throws IOException {
        Agent agent = caller(r, r.group(2));
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "JWT of agent " + r.group(2));
        }
        String pkg = r.group(1);
        byte[] zip = zip(pkg);
        if (zip == null) {
            cloud.event("agent " + agent.id + " asked for unknown package " + pkg);
            return IdentityArea.error(404, "No package " + pkg);
        }
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.putArray("cdnDownloadURLs").add(r.base() + "/cdn/packages/" + pkg + ".zip");
        out.put("pdmDownloadURL", r.base() + "/package-manager/packages/" + pkg + ".zip");
        out.put("checksum", sha256(zip));
        out.put("oldPdmDownloadURL", "");
        cloud.event("agent " + agent.id + " asked where to download package " + pkg);
        return Response.json(200, out);
    }

    private Response download(Request r) throws IOException {
        byte[] zip = zip(r.group(2));
        if (zip == null) {
            cloud.event("404 download of unknown package " + r.group(2));
            return Response.text(404, "no package " + r.group(2));
        }
        cloud.event("package " + r.group(2) + " downloaded from the " + r.group(1) + " URL (" + zip.length + " bytes)");
        return new Response(200, zip, "application/zip");
    }

    private Response checksum(Request r) throws IOException {
        byte[] zip = zip(r.group(1));
        return zip == null ? Response.text(404, "no package " + r.group(1)) : Response.text(200, sha256(zip));
    }

    /** The package's zip: the file as it is, or the folder zipped with its entries in name order. */
    private byte[] zip(String pkg) throws IOException {
        Path packages = cloud.folder.resolve("packages");
        Path file = packages.resolve(pkg + ".zip");
        if (Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        }
        Path dir = packages.resolve(pkg);
        if (!Files.isDirectory(dir) || !dir.normalize().startsWith(packages.normalize())) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(p -> !p.equals(dir)).sorted().collect(Collectors.toList())) {
                String name = dir.relativize(p).toString().replace('\\', '/') + (Files.isDirectory(p) ? "/" : "");
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0L);
                zip.putNextEntry(entry);
                if (Files.isRegularFile(p)) {
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
