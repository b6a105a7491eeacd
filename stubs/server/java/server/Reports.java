package server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for the app's crash and error reports
 * (CommonUtil.reportCrash / reportCrashSimple).
 */
class Reports {
    static void register(StubServer server) {
        // crash_report: keeps every field the app sent (the failing call's params, type, result,
        // exception) in the data's "crash_reports" list.
        server.register("crash_report", request -> {
            JsonObject report = StubServer.GSON.toJsonTree(request.params).getAsJsonObject();
            report.addProperty("received_at", System.currentTimeMillis());
            server.list("crash_reports").add(report);
            return Map.of("success", 1, "message", "Report saved", "report_id", server.list("crash_reports").size());
        });
    }
}
