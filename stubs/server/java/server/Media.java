package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * html.php serves a web test of the seed's "tests" to a user; each video link in the data (/videos/...) gets one clip, over http and https.
 */
class Media {
    static final Path CLIP = Paths.get("stubs/server/videos/clip.mp4");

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

        // html.php (WebLinkNew: a web test opened from a test list, a search or a topic's mobile_site_url)
        server.register("html.php", request -> testPage(server, request));

        // videos/ (a video link in the data, such as a topic's /videos/newton.mp4): the clip shipped in stubs/server/videos
        server.register("videos/", request -> {
            if (!linked(server.data(), request.path))
                return new StubServer.Reply(404, "text/plain", "No such video".getBytes(StandardCharsets.UTF_8));
            return StubServer.Reply.bytes(Files.readAllBytes(CLIP), "video/mp4");
        });
    }

    /** The web-test page: the test's name and questions as a form for the user, or 404 when either is unknown. */
    static StubServer.Reply testPage(StubServer server, Request request) {
        JsonObject test = Tests.findTest(server, request.param("test_id", ""));
        JsonObject user = Dashboard.user(server, request.param("user_id", ""));
        if (test == null || user == null)
            return new StubServer.Reply(404, "text/html; charset=utf-8", "<html><body><p>No such test</p></body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder page = new StringBuilder("<h3>").append(plain(test.get("test_name").getAsString()))
                .append("</h3><p>").append(plain(user.get("name").getAsString())).append("</p><form method=\"post\">");
        int number = 0;
        for (JsonElement section : test.getAsJsonArray("sections"))
            for (JsonElement element : section.getAsJsonObject().getAsJsonArray("question_array")) {
                JsonObject question = element.getAsJsonObject();
                page.append("<p>").append(++number).append(". ").append(question.get("question").getAsString()).append("</p>");
                int option = 0;
                for (JsonElement text : question.getAsJsonArray("options"))
                    page.append("<label><input type=\"radio\" name=\"q").append(question.get("question_id").getAsString())
                            .append("\" value=\"").append(++option).append("\">").append(plain(text.getAsString())).append("</label><br>");
            }
        page.append("<button>Submit</button></form>");
        return StubServer.Reply.page(page.toString());
    }

    /** Whether a value anywhere in the data is that link. */
    static boolean linked(JsonElement data, String link) {
        if (data.isJsonPrimitive())
            return data.getAsString().equals(link);
        if (data.isJsonArray())
            for (JsonElement element : data.getAsJsonArray())
                if (linked(element, link))
                    return true;
        if (data.isJsonObject())
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet())
                if (linked(entry.getValue(), link))
                    return true;
        return false;
    }

    private static String plain(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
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
