/*
 * Cloud stand-in area (not the real service): running tasks for the run-a-job tools. The tasks are
 * the catalogue <folder>/cli/tasks.json, a list of {id, guid, name, type, path, outcome, rows,
 * failedRows} with outcome success|warning|failure. A run stays in the activity monitor for
 * -Dcloudstub.run.millis ms (default 3000) after it starts, then it is logged with its task's outcome.
 * A v2 run keeps the request's runtime {parameterFileName, parameterFileDir} in its event line and entries.
 *   GET  /saas/api/v2/activity/activityMonitor        runs still going
 *   GET  /saas/api/v2/activity/activityLog            finished runs, newest first (taskId, runId, rowLimit)
 *   POST /saas/api/v2/job                             start a run of {taskId|taskFederatedId|taskName, taskType, runtime}
 *   POST /saas/public/core/v3/lookup                  {objects:[{path,type}]} -> their ids (guid)
 *   GET  /frs/api/v1/Documents?$filter=...            MI_TASK documents by repoInfo/repoHandle, name, documentType
 *   GET  /mftsaas/api/v1/mitasks/{guid}/job           the MI_TASK's run still going, or 204
 *   POST /mftsaas/api/v1/job                          start an MI_TASK run of {taskId: guid}
 *   GET  /mftsaas/api/v1/job/{runId}/status           its state
 *   GET  /active-bpel/tf|rt/{name}[/paramset/{p}]     start a TASKFLOW run (p: a stored parameter set)
 *   GET  /active-bpel/services/tf/status/{runId}      its state
 * Every call but the logins needs a session of UserLoginArea.
 */
package cloudstub;

import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;
import cloudstub.UserLoginArea.Session;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RunJobArea {

    static final class Task {
        final String id, guid, name, type, path, outcome;
        final int rows, failedRows;

        Task(JsonNode n) {
            id = n.path("id").asText();
            guid = n.path("guid").asText();
            name = n.path("name").asText();
            type = n.path("type").asText();
            path = n.path("path").asText();
            outcome = n.path("outcome").asText("success");
            rows = n.path("rows").asInt();
            failedRows = n.path("failedRows").asInt();
        }

        boolean is(String t) {
            return type.equalsIgnoreCase(t);
        }
    }

    static final class Run {
        final Task task;
        final long runId, logId, start, end;
        final String user;
        final JsonNode runtime;

        Run(Task task, long runId, long logId, String user, JsonNode runtime) {
            this.task = task;
            this.runId = runId;
            this.logId = logId;
            this.user = user;
            this.runtime = runtime;
            this.start = System.currentTimeMillis();
            this.end = start + Long.getLong("cloudstub.run.millis", 3000);
        }

        boolean done() {
            return System.currentTimeMillis() >= end;
        }

        String errorMsg() {
            return "success".equals(task.outcome) ? "" : task.failedRows + " of " + task.rows + " rows rejected";
        }
    }

    private interface SessionHandler {
        Response handle(Request r, Session s) throws Exception;
    }

    private static final Pattern CLAUSE = Pattern.compile("(\\S+) eq '((?:[^']|'')*)'");

    private final CloudStandIn cloud;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Run> runs = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(7000);

    private RunJobArea(CloudStandIn cloud) throws Exception {
        this.cloud = cloud;
        Path file = cloud.folder.resolve("cli").resolve("tasks.json");
        if (Files.exists(file)) {
            for (JsonNode n : CloudStandIn.JSON.readTree(file.toFile())) {
                tasks.add(new Task(n));
            }
        }
    }

    static void register(CloudStandIn cloud) {
        RunJobArea a;
        try {
            a = new RunJobArea(cloud);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the task catalogue", e);
        }
        a.route("GET", "/saas/api/v2/activity/activityMonitor", a::activityMonitor);
        a.route("GET", "/saas/api/v2/activity/activityLog", a::activityLog);
        a.route("POST", "/saas/api/v2/job/?", a::startJob);
        a.route("POST", "/saas/public/core/v3/lookup", a::lookup);
        a.route("GET", "/frs/api/v1/Documents", a::documents);
        a.route("GET", "/mftsaas/api/v1/mitasks/([^/]+)/job", a::activeMiJob);
        a.route("POST", "/mftsaas/api/v1/job", a::startMiJob);
        a.route("GET", "/mftsaas/api/v1/job/(\\d+)/status", a::miJobStatus);
        a.route("GET", "/active-bpel/(tf|rt)/([^/]+)(?:/paramset/([^/]+))?", a::startTaskflow);
        a.route("GET", "/active-bpel/services/tf/status/(\\d+)", a::taskflowStatus);
    }

    private void route(String method, String regex, SessionHandler h) {
        cloud.route(method, regex, r -> {
            Session s = UserLoginArea.session(cloud, r);
            return s == null ? UserLoginArea.refused(cloud, r) : h.handle(r, s);
        });
    }

    private Task find(Predicate<Task> p) {
        return tasks.stream().filter(p).findFirst().orElse(null);
    }

    private synchronized Run start(Task t, String user, JsonNode runtime) {
        long n = runs.stream().filter(x -> x.task == t).count() + 1;
        long logId = ids.incrementAndGet();
        Run run = new Run(t, t.is("MI_TASK") || t.is("TASKFLOW") ? logId : n, logId, user, runtime);
        runs.add(run);
        cloud.event("run " + t.type + " " + t.name + " runId=" + run.runId + " by " + user + ", "
                + t.outcome + " in " + (run.end - run.start) + " ms" + (runtime == null ? "" : ", parameterFileName="
                + runtime.path("parameterFileName").asText() + " parameterFileDir=" + runtime.path("parameterFileDir").asText()));
        return run;
    }

    private Run runOf(String kind, long runId) {
        return runs.stream().filter(x -> x.task.is(kind) && x.runId == runId).findFirst().orElse(null);
    }

    private static boolean v2(Task t) {
        return !t.is("MI_TASK") && !t.is("TASKFLOW");
    }

    private Response activityMonitor(Request r, Session s) throws Exception {
        ArrayNode out = CloudStandIn.JSON.createArrayNode();
        for (Run run : runs) {
            if (v2(run.task) && !run.done()) {
                ObjectNode e = out.addObject();
                e.put("@type", "activityMonitorEntry");
                e.put("id", String.valueOf(run.logId));
                e.put("type", run.task.type);
                e.put("taskId", run.task.id);
                e.put("taskName", run.task.name);
                e.put("runId", run.runId);
                e.put("startedBy", run.user);
                e.put("runContextType", "REST_API");
                e.put("startTime", Instant.ofEpochMilli(run.start).toString());
                e.put("executionState", "RUNNING");
                e.set("runtime", run.runtime);
            }
        }
        return Response.json(200, out);
    }

    private Response activityLog(Request r, Session s) throws Exception {
        String taskId = r.query.get("taskId");
        String runId = r.query.get("runId");
        int limit = Integer.parseInt(r.query.getOrDefault("rowLimit", "200"));
        List<Run> done = new ArrayList<>();
        for (Run run : runs) {
            if (v2(run.task) && run.done() && (taskId == null || run.task.id.equalsIgnoreCase(taskId))
                    && (runId == null || String.valueOf(run.runId).equals(runId))) {
                done.add(run);
            }
        }
        done.sort(Comparator.comparingLong((Run x) -> x.end).thenComparingLong(x -> x.logId).reversed());
        ArrayNode out = CloudStandIn.JSON.createArrayNode();
        for (Run run : done.subList(0, Math.min(limit, done.size()))) {
            Task t = run.task;
            ObjectNode e = out.addObject();
            e.put("@type", "activityLogEntry");
            e.put("id", String.valueOf(run.logId));
            e.put("type", t.type);
            e.put("objectId", t.id);
            e.put("objectName", t.name);
            e.put("runId", run.runId);
            e.put("startTime", Instant.ofEpochMilli(run.start).toString());
            e.put("endTime", Instant.ofEpochMilli(run.end).toString());
            e.put("state", "success".equals(t.outcome) ? 1 : "warning".equals(t.outcome) ? 2 : 3);
            e.put("successSourceRows", t.rows);
            e.put("successTargetRows", t.rows - t.failedRows);
            e.put("failedTargetRows", t.failedRows);
            e.put("errorMsg", run.errorMsg());
            e.set("runtime", run.runtime);
        }
        return Response.json(200, out);
    }

    private Response startJob(Request r, Session s) throws Exception {
        JsonNode b = r.json();
        String type = b.path("taskType").asText("");
        Task t;
        if (b.hasNonNull("taskId")) {
            String id = b.get("taskId").asText();
            t = find(x -> x.id.equals(id));
            if (t == null) {
                return UserLoginArea.error(400, "Invalid taskId: " + id);
            }
        } else if (b.hasNonNull("taskFederatedId")) {
            String guid = b.get("taskFederatedId").asText();
            t = find(x -> x.guid.equals(guid));
            if (t == null) {
                return UserLoginArea.error(400, "Invalid taskFederatedId: " + guid);
            }
        } else if (b.hasNonNull("taskName")) {
            String name = b.get("taskName").asText();
            t = find(x -> x.name.equalsIgnoreCase(name) && x.is(type));
            if (t == null && find(x -> x.name.equalsIgnoreCase(name)) == null) {
                return UserLoginArea.error(400, "Invalid task name: " + name);
            }
        } else {
            return UserLoginArea.error(400, "Invalid taskId: a taskId, taskFederatedId or taskName is needed");
        }
        if (t == null || !t.is(type) || !v2(t)) {
            return UserLoginArea.error(400, "Invalid taskType: " + type);
        }
        // The runtime's parameterFileName and parameterFileDir are only echoed in the event line
        // and activity entries. No parameter file is read, so the run's rows and outcome always
        // come from the catalogue entry, unlike the real service, where the parameter file feeds
        // the task's run.
        Run run = start(t, s.user, b.get("runtime"));
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("@type", "job");
        out.put("taskId", t.id);
        out.put("taskFederatedId", t.guid);
        out.put("taskName", t.name);
        out.put("taskType", t.type);
        out.put("runId", run.runId);
        return Response.json(200, out);
    }

    private Response lookup(Request r, Session s) throws Exception {
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        ArrayNode objects = out.putArray("objects");
        for (JsonNode o : r.json().path("objects")) {
            String path = o.path("path").asText();
            String type = o.path("type").asText();
            Task t = find(x -> (x.path + "/" + x.name).equals(path) && x.is(type));
            if (t == null) {
                return UserLoginArea.error(404, "Object not found: " + path + " of type " + type);
            }
            objects.addObject().put("id", t.guid).put("path", path).put("type", t.type);
        }
        return Response.json(200, out);
    }

    private Response documents(Request r, Session s) throws Exception {
        Predicate<Task> match = x -> true;
        for (String clause : r.query.getOrDefault("$filter", "").split(" and ")) {
            Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) {
                return UserLoginArea.error(400, "Cannot read the filter clause: " + clause);
            }
            String value = m.group(2).replace("''", "'");
            switch (m.group(1)) {
            case "repoInfo/repoHandle":
                match = match.and(x -> x.id.equals(value));
                break;
            case "name":
                match = match.and(x -> x.name.equals(value));
                break;
            case "documentType":
                match = match.and(x -> x.is(value));
                break;
            default:
                return UserLoginArea.error(400, "Unknown filter field: " + m.group(1));
            }
        }
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        ArrayNode value = out.putArray("value");
        for (Task t : tasks) {
            if (match.test(t)) {
                ObjectNode d = value.addObject().put("id", t.guid).put("name", t.name).put("documentType", t.type);
                d.putObject("repoInfo").put("repoHandle", t.id);
            }
        }
        return Response.json(200, out);
    }

    private Response activeMiJob(Request r, Session s) throws Exception {
        Task t = find(x -> x.guid.equals(r.group(1)) && x.is("MI_TASK"));
        if (t == null) {
            return UserLoginArea.error(404, "No MI_TASK with id " + r.group(1));
        }
        for (Run run : runs) {
            if (run.task == t && !run.done()) {
                ObjectNode out = CloudStandIn.JSON.createObjectNode();
                out.put("runId", run.runId);
                out.put("startedBy", run.user);
                out.put("startTime", Instant.ofEpochMilli(run.start).toString());
                return Response.json(200, out);
            }
        }
        return new Response(204, null, null);
    }

    private Response startMiJob(Request r, Session s) throws Exception {
        String guid = r.json().path("taskId").asText();
        Task t = find(x -> x.guid.equals(guid) && x.is("MI_TASK"));
        if (t == null) {
            return UserLoginArea.error(404, "No MI_TASK with id " + guid);
        }
        Run run = start(t, s.user, null);
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("runId", run.runId);
        out.put("status", "RUNNING");
        out.put("message", "Job " + run.runId + " of " + t.name + " started");
        return Response.json(200, out);
    }

    private Response miJobStatus(Request r, Session s) throws Exception {
        Run run = runOf("MI_TASK", Long.parseLong(r.group(1)));
        if (run == null) {
            return UserLoginArea.error(404, "No MI_TASK job " + r.group(1));
        }
        Task t = run.task;
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("jobStatus", !run.done() ? "RUNNING" : "success".equals(t.outcome) ? "SUCCESS"
                : "warning".equals(t.outcome) ? "WARNING" : "FAILED");
        ObjectNode d = out.putObject("jobDetails");
        d.put("jobNumber", run.runId);
        d.put("startTime", Instant.ofEpochMilli(run.start).toString());
        if (run.done()) {
            d.put("endTime", Instant.ofEpochMilli(run.end).toString());
            d.put("successFiles", t.rows - t.failedRows);
            d.put("failedFiles", t.failedRows);
            d.put("messageText", run.errorMsg());
        }
        return Response.json(200, out);
    }

    private Response startTaskflow(Request r, Session s) throws Exception {
        String name = r.group(2);
        String paramSet = r.group(3);
        Task t = find(x -> x.name.equals(name) && x.is("TASKFLOW"));
        if (t == null) {
            return UserLoginArea.error(404, "No taskflow named " + name);
        }
        // The named parameter set only has to exist. Its content is never read and has no effect
        // on the run or its outcome, unlike the real service, which runs the taskflow with the
        // values from that set.
        if (paramSet != null && !ParamSetArea.exists(cloud, paramSet)) {
            return UserLoginArea.error(404, "No parameter set named " + paramSet);
        }
        Run run = start(t, s.user, null);
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("RunId", String.valueOf(run.runId));
        return Response.json(200, out);
    }

    private Response taskflowStatus(Request r, Session s) throws Exception {
        Run run = runOf("TASKFLOW", Long.parseLong(r.group(1)));
        if (run == null) {
            return UserLoginArea.error(404, "No taskflow run " + r.group(1));
        }
        Task t = run.task;
        ObjectNode out = CloudStandIn.JSON.createObjectNode();
        out.put("RunId", String.valueOf(run.runId));
        out.put("assetName", t.name);
        out.put("status", !run.done() ? "RUNNING" : "success".equals(t.outcome) ? "SUCCESS"
                : "warning".equals(t.outcome) ? "SUSPENDED" : "FAILED");
        out.put("startTime", Instant.ofEpochMilli(run.start).toString());
        if (run.done()) {
            out.put("endTime", Instant.ofEpochMilli(run.end).toString());
            out.put("errorMessage", run.errorMsg());
            out.put("subtasks", t.rows);
        }
        return Response.json(200, out);
    }
}
