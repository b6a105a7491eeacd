package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for online sessions, doubts, web pages and videos. The seed's
 * "online_sessions" hold each session of a user with its start (local date-time), length in minutes, join link,
 * and recording link and password; online_session splits them by their end into past and upcoming. post_doubt
 * checks the encoded credentials and answers the link of the user's doubt page, which ask_doubt.php serves.
 */
class Media {
    static void register(StubServer server) {
        // online_session (OnlineSessiosActivity, ONLINE_SESSIONS)
        server.register("online_session", request -> {
            long now = System.currentTimeMillis() / 1000;
            List<Map<String, Object>> past = new ArrayList<>(), upcoming = new ArrayList<>();
            for (JsonElement element : server.list("online_sessions")) {
                JsonObject session = element.getAsJsonObject();
                if (!session.get("user_id").getAsString().equals(request.param("user_id", "")))
                    continue;
                LocalDateTime start = LocalDateTime.parse(session.get("start").getAsString());
                long from = start.atZone(ZoneId.systemDefault()).toEpochSecond();
                long to = from + session.get("minutes").getAsLong() * 60;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("topic", session.get("topic").getAsString());
                row.put("date", start.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
                row.put("time", start.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)));
                row.put("link", session.get("link").getAsString());
                row.put("activateFrom", from);
                row.put("activateTo", to);
                if (to <= now) {
                    row.put("password", session.has("password") ? session.get("password").getAsString() : "");
                    row.put("zoomrecLink", session.has("recording") ? session.get("recording").getAsString() : "");
                    past.add(row);
                } else {
                    upcoming.add(row);
                }
            }
            return Map.of("success", 1, "data", Map.of("past_sessions", past, "upcoming_sessions", upcoming));
        });

        // post_doubt (PostDoubtWebView, POST_DOUBT): the doubt page of the user the encoded credentials name
        server.register("post_doubt", request -> {
            JsonObject user = findUser(server, EDProcess.newdecryptKey(request.param("u", "")), EDProcess.newdecryptKey(request.param("p", "")));
            if (user == null)
                return Map.of("success", 0, "message", "Invalid user name or password");
            request.user = user.get("beta_id").getAsString();
            return Map.of("success", 1, "link", server.baseUrl() + "/app/doubts/ask_doubt.php?user_id=" + request.user, "is_header", 0);
        });

        // ask_doubt.php (the page post_doubt links to, opened in the browser)
        server.register("ask_doubt.php", request -> {
            JsonObject user = null;
            for (JsonElement element : server.list("users"))
                if (element.getAsJsonObject().get("beta_id").getAsString().equals(request.param("user_id", "")))
                    user = element.getAsJsonObject();
            String name = user == null ? "Guest" : user.get("name").getAsString();
            String page = "<html><body><h3>Ask a doubt</h3><p>" + name.replace("<", "&lt;") + "</p>"
                    + "<form method=\"post\"><textarea name=\"doubt\"></textarea><button>Post</button></form></body></html>";
            return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JsonObject findUser(StubServer server, String name, String password) {
        for (JsonElement element : server.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_name").getAsString().equals(name) && user.get("password").getAsString().equals(password))
                return user;
        }
        return null;
    }
}
