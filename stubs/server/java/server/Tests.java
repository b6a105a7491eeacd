package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend stand-in (StubServer) operations for downloading, submitting and scoring tests. The seed's
 * "tests" hold each test with its sections, questions, plain answer key and images (zip entry path →
 * Base64 bytes); test_json hands a test out with a new ttaken id (kept in "test_takens") and Base64
 * answers, as the app reads them; SubmitTestJson scores what was sent against the stored key and keeps
 * the result in "results".
 */
class Tests {
    static void register(StubServer server) {
        // test_json (TestInfo, LOAD_TEST; action=test_json with testid from TestAnalysisNew)
        server.register("test_json", request -> {
            JsonObject test = findTest(server, request.param("test_id", request.param("testid", "")));
            if (test == null)
                return Map.of("success", 0, "message", "No such test");
            JsonObject taken = new JsonObject();
            taken.addProperty("ttaken_id", String.valueOf(70001 + server.list("test_takens").size()));
            taken.addProperty("test_id", test.get("test_id").getAsString());
            taken.addProperty("beta_id", request.user != null ? request.user : request.param("user_id", ""));
            server.list("test_takens").add(taken);

            JsonObject json = new JsonObject();
            json.addProperty("success", 1);
            for (String key : new String[]{"test_id", "test_name", "total_time_in_sec", "allow_section_switch", "instruction"})
                if (test.has(key))
                    json.add(key, test.get(key));
            json.add("test_taken_id", taken.get("ttaken_id"));
            json.addProperty("test_images_link", imagesLink(server, test));
            JsonArray sections = new JsonArray();
            int total = 0;
            for (JsonElement element : test.getAsJsonArray("sections")) {
                JsonObject seed = element.getAsJsonObject();
                JsonObject section = seed.deepCopy();
                int count = seed.getAsJsonArray("question_array").size();
                total += count;
                section.addProperty("questions", count);
                section.addProperty("section_marks", num(count * seed.get("correct").getAsDouble()));
                section.addProperty("negative_marking", seed.get("incorrect").getAsString());
                for (JsonElement question : section.getAsJsonArray("question_array")) {
                    String answer = question.getAsJsonObject().get("answer").getAsString();
                    question.getAsJsonObject().addProperty("answer",
                            Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
                }
                sections.add(section);
            }
            json.addProperty("totalquestions", total);
            json.addProperty("totalsections", sections.size());
            json.add("sections", sections);
            return json;
        });

        // The test's images as a zip built from the seed: GET /test_images/<test_id>.zip (the app keeps it under that name)
        server.register("test_images/", request -> {
            JsonObject test = findTest(server, request.operation().replaceAll("\\.zip$", ""));
            if (test == null || !test.has("images"))
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No images"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, JsonElement> image : test.getAsJsonObject("images").entrySet()) {
                    zip.putNextEntry(new ZipEntry(image.getKey()));
                    zip.write(Base64.getDecoder().decode(image.getValue().getAsString()));
                    zip.closeEntry();
                }
            }
            return StubServer.Reply.bytes(bytes.toByteArray(), "application/zip");
        });

        // zip_images (GET_FILE_DOWNLOADLINK): the link of the test's image zip
        server.register("zip_images", request -> {
            String link = imagesLink(server, findTest(server, request.param("test_id", "")));
            return link.isEmpty() ? Map.of("success", 0, "message", "No images for this test") : Map.of("success", 1, "link", link);
        });

        // SubmitTestJson (TestResultUploader, BackgroundUploading): json is URL-encoded once more by the app;
        // a useranswer of "u" (the test page's mark for an unanswered question) or "" counts as unanswered
        server.register("SubmitTestJson", request -> {
            JsonObject sent = JsonParser.parseString(URLDecoder.decode(request.param("json", ""), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject test = findTest(server, sent.get("id").getAsString());
            if (test == null)
                return Map.of("success", 0, "update_entry", 0, "message", "No such test");
            String testId = test.get("test_id").getAsString();
            String user = request.user != null ? request.user : request.param("uid", "");
            String ttakenId = request.param("ttakenid", "");
            for (JsonElement done : server.list("results")) {
                JsonObject old = done.getAsJsonObject();
                if (old.get("test_id").getAsString().equals(testId) && old.get("beta_id").getAsString().equals(user)
                        && old.get("ttaken_id").getAsString().equals(ttakenId))
                    return Map.of("success", 0, "update_entry", 1, "message", "This test has already been submitted");
            }
            Map<String, JsonObject> given = new HashMap<>();
            for (JsonElement question : sent.getAsJsonArray("questions"))
                given.put(question.getAsJsonObject().get("qid").getAsString(), question.getAsJsonObject());

            JsonArray answers = new JsonArray();
            JsonArray sections = new JsonArray();
            Tally overall = new Tally();
            for (JsonElement element : test.getAsJsonArray("sections")) {
                JsonObject section = element.getAsJsonObject();
                double plus = section.get("correct").getAsDouble(), minus = section.get("incorrect").getAsDouble();
                Tally tally = new Tally();
                for (JsonElement q : section.getAsJsonArray("question_array")) {
                    JsonObject question = q.getAsJsonObject();
                    JsonObject reply = given.get(question.get("question_id").getAsString());
                    String answer = reply == null || reply.get("useranswer") == null || reply.get("useranswer").isJsonNull()
                            ? "" : reply.get("useranswer").getAsString().trim();
                    int time = reply == null || !reply.has("time") ? 0 : reply.get("time").getAsInt();
                    String key = question.get("answer").getAsString();
                    String status = answer.isEmpty() || answer.equals("u") || answer.equals("null") ? "unanswered" : answer.equalsIgnoreCase(key) ? "correct" : "incorrect";
                    double marks = status.equals("correct") ? plus : status.equals("incorrect") ? -minus : 0;
                    tally.add(status, marks, plus, time);
                    JsonObject scored = new JsonObject();
                    scored.add("qid", question.get("question_id"));
                    scored.add("sec_no", section.get("section_no"));
                    scored.addProperty("useranswer", answer);
                    scored.addProperty("correctanswer", key);
                    scored.addProperty("status", status);
                    scored.addProperty("marks", num(marks));
                    scored.addProperty("time", time);
                    answers.add(scored);
                }
                JsonObject sectionResult = tally.toJson();
                sectionResult.add("section_no", section.get("section_no"));
                sectionResult.add("name", section.get("name"));
                sections.add(sectionResult);
                overall.add(tally);
            }
            JsonObject result = overall.toJson();
            result.addProperty("test_id", testId);
            result.add("test_name", test.get("test_name"));
            result.addProperty("beta_id", user);
            result.addProperty("user_id", request.param("uid", ""));
            result.addProperty("ttaken_id", ttakenId);
            result.addProperty("lang_id", request.param("lang_id", "1"));
            result.addProperty("category_id", sent.has("WhichCategory") ? sent.get("WhichCategory").getAsString() : "");
            result.addProperty("starttime", sent.has("starttime") && !sent.get("starttime").isJsonNull() ? sent.get("starttime").getAsString() : "");
            result.addProperty("submitted_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            result.add("sections", sections);
            result.add("answers", answers);
            server.list("results").add(result);
            return Map.of("success", 1, "update_entry", 0, "message", "Test submitted successfully", "ttaken_id", ttakenId,
                    "score", result.get("score"), "total_marks", result.get("total_marks"));
        });

        // userLoginLink (TestPlatformWebView, WebLinkNew): checks the encoded credentials, answers the encoded link
        server.register("userLoginLink", request -> {
            String name = EDProcess.newdecryptKey(request.param("u", "")), password = EDProcess.newdecryptKey(request.param("p", ""));
            for (JsonElement element : server.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("user_name").getAsString().equals(name) && user.get("password").getAsString().equals(password)) {
                    request.user = user.get("beta_id").getAsString();
                    return Map.of("success", 1, "link", EDProcess.newdecryptKey(request.param("l", "")), "is_header", 0);
                }
            }
            return Map.of("success", 0, "message", "Invalid user name or password");
        });
    }

    static JsonObject findTest(StubServer server, String testId) {
        for (JsonElement element : server.list("tests"))
            if (element.getAsJsonObject().get("test_id").getAsString().equals(testId))
                return element.getAsJsonObject();
        return null;
    }

    /** The URL of the test's image zip, or "" when it has none (the app then downloads nothing). */
    static String imagesLink(StubServer server, JsonObject test) {
        if (test == null || !test.has("images") || test.getAsJsonObject("images").size() == 0)
            return "";
        return server.baseUrl() + "/test_images/" + test.get("test_id").getAsString() + ".zip";
    }

    /** A whole number without a fraction (16, not 16.0), as the app shows the value. */
    static Number num(double value) {
        return value == Math.rint(value) ? (Number) (long) value : (Number) value;
    }

    /** Counts and marks of a section or of the whole test. */
    static class Tally {
        int questions, correct, incorrect, unanswered, time;
        double score, totalMarks;

        void add(String status, double marks, double full, int seconds) {
            questions++;
            if (status.equals("correct"))
                correct++;
            else if (status.equals("incorrect"))
                incorrect++;
            else
                unanswered++;
            score += marks;
            totalMarks += full;
            time += seconds;
        }

        void add(Tally other) {
            questions += other.questions;
            correct += other.correct;
            incorrect += other.incorrect;
            unanswered += other.unanswered;
            score += other.score;
            totalMarks += other.totalMarks;
            time += other.time;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("total_questions", questions);
            json.addProperty("attempted", correct + incorrect);
            json.addProperty("correct", correct);
            json.addProperty("incorrect", incorrect);
            json.addProperty("unanswered", unanswered);
            json.addProperty("score", num(score));
            json.addProperty("total_marks", num(totalMarks));
            json.addProperty("percentage", totalMarks == 0 ? 0 : Math.round(score * 10000 / totalMarks) / 100.0);
            json.addProperty("time_taken", time);
            return json;
        }
    }
}
