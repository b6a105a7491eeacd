package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for book and test codes, book audio sections and book solutions. The
 * seed's "books" hold each printed code with its name, the test of "tests" it belongs to (its questions are the
 * book's solutions; taking it is the code's test; a practice book's test is a PTE test of "pte_questions"), whether it
 * is an OMR (offline sheet) test, and its audio or video
 * sections (files in stubs/server/books, served by book_media.php; local_track 1 ones play once, in order). testid_barcode answers a code with
 * its four cards (solutions, test, audio, writing sheets); a book with local tracks opens its solutions to a user
 * once enable_solution says the user heard them all ("book_solution_users"). question_detail answers a question of
 * "tests", or a practice book's question of "pte_questions" with its model answer and prompt.
 */
class Books {
    static final Path FILES = Paths.get("stubs/server/books");

    static void register(StubServer server) {
        // testid_barcode (New_BarcodeBook / BarcodeBook: barcode_id; BarcodeDetails: testid), BARCODE_BOOK
        server.register("testid_barcode", request -> {
            String code = request.param("barcode_id", request.param("testid", "")).trim();
            String user = request.param("beta_id", "");
            JsonObject book = null;
            for (JsonElement element : server.list("books"))
                if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code))
                    book = element.getAsJsonObject();
            if (book == null)
                return Map.of("success", 0, "message", "No book or test has the code " + code + ".");
            JsonObject test = Tests.findTest(server, book.get("test_id").getAsString());
            if (test == null)
                test = Pte.test(server, book.get("test_id").getAsString());
            String testId = test.get("test_id").getAsString(), name = book.get("name").getAsString();
            List<String> qids = new ArrayList<>();
            int maxScore = 0;
            for (JsonElement section : test.getAsJsonArray("sections"))
                for (JsonElement question : section.getAsJsonObject().getAsJsonArray("question_array")) {
                    qids.add(question.getAsJsonObject().get("question_id").getAsString());
                    maxScore += section.getAsJsonObject().get("correct").getAsInt();
                }

            boolean solutionOpen = !hasLocalTracks(book) || enabled(server, testId, user);
            Map<String, Object> solution = card(0, "Book Solution", solutionOpen, "Listen to every audio section to open the solutions.");
            solution.put("test_id", testId);
            solution.put("num_ques", String.valueOf(qids.size()));
            solution.put("maxscore", String.valueOf(maxScore));
            solution.put("total_time", String.valueOf(test.get("total_time_in_sec").getAsInt() / 60));
            solution.put("test_name", name);
            solution.put("qids", String.join(",", qids));

            int ttakenId = 0;
            for (JsonElement element : server.list("results")) {
                JsonObject result = element.getAsJsonObject();
                if (result.get("test_id").getAsString().equals(testId) && result.get("beta_id").getAsString().equals(user))
                    ttakenId = result.get("ttaken_id").getAsInt();
            }
            Map<String, Object> take = card(1, "Test", true, "");
            take.put("c_test", "0");
            take.put("handle", 1);
            take.put("ttakenid", ttakenId);
            take.put("testid", testId);
            take.put("isMock", "0");
            take.put("category_id", book.get("category_id").getAsString());
            take.put("cat_name", book.get("cat_name").getAsString());
            take.put("s_name", name);
            take.put("qids", String.join(",", qids));

            List<Object> sections = new ArrayList<>();
            JsonArray bookSections = book.has("sections") ? book.getAsJsonArray("sections") : new JsonArray();
            for (int i = 0; i < bookSections.size(); i++) {
                JsonObject section = bookSections.get(i).getAsJsonObject();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(i + 1));
                row.put("ques_title", section.get("title").getAsString());
                row.put("audio_link", fileLink(server, section, "audio"));
                row.put("video_link", fileLink(server, section, "video"));
                row.put("html", section.get("transcript").getAsString());
                row.put("local_track", section.has("local_track") ? section.get("local_track").getAsInt() : 0);
                List<Object> parts = new ArrayList<>();
                for (JsonElement element : section.has("parts") ? section.getAsJsonArray("parts") : new JsonArray()) {
                    JsonObject part = element.getAsJsonObject();
                    List<Object> questions = new ArrayList<>();
                    for (JsonElement q : part.getAsJsonArray("questions"))
                        questions.add(Map.of("id", q.getAsJsonObject().get("id").getAsString(), "ques", q.getAsJsonObject().get("no").getAsInt(),
                                "audio_link", fileLink(server, q.getAsJsonObject(), "audio"), "video_link", fileLink(server, q.getAsJsonObject(), "video")));
                    parts.add(Map.of("instruction", part.get("instruction").getAsString(), "audio_link", fileLink(server, part, "audio"),
                            "video_link", fileLink(server, part, "video"), "ques_arr", questions));
                }
                row.put("main_arr", parts);
                sections.add(row);
            }
            Map<String, Object> audio = card(2, "Audio", !sections.isEmpty(), "This book has no audio.");
            audio.put("test_id", testId);
            audio.put("data", sections);

            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", 1);
            answer.put("test_name", name);
            int omr = book.has("omr") ? book.get("omr").getAsInt() : 0;
            answer.put("is_omr", omr);
            answer.put("practice", book.has("practice") ? book.get("practice").getAsInt() : 0);
            if (omr == 1) {
                String parameters = Base64.getEncoder().encodeToString(EDProcess.encVal("test_id=" + testId + "&beta_id=" + user).getBytes(StandardCharsets.UTF_8));
                String path = "/app/omr/omr_test.php?test_id=" + testId + "&JSONParameters=" + parameters;
                answer.put("login_link", server.baseUrl() + "/app/omr/omr_login.php?r_url=");
                answer.put("r_url", Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)));
            }
            answer.put("type", List.of(solution, take, audio, card(3, "Writing Sheets", false, "This book has no writing sheets.")));
            return answer;
        });

        // book_media.php (the audio_link or video_link of a book's section or part): the file
        server.register("book_media.php", request -> {
            Path file = FILES.resolve(request.param("file", "")).normalize();
            if (!file.startsWith(FILES) || !Files.isRegularFile(file))
                return new StubServer.Reply(404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return StubServer.Reply.bytes(Files.readAllBytes(file), file.toString().endsWith(".mp4") ? "video/mp4" : "audio/wav");
        });

        // enable_solution (BarcodeAudio, ENABLE_SOLUTION): the user heard every local track of the book's test
        server.register("enable_solution", request -> {
            String testId = request.param("testid", ""), user = request.param("beta_id", "");
            if (Tests.findTest(server, testId) == null)
                return Map.of("success", 0, "message", "No such test");
            if (!enabled(server, testId, user)) {
                JsonObject row = new JsonObject();
                row.addProperty("test_id", testId);
                row.addProperty("beta_id", user);
                server.list("book_solution_users").add(row);
            }
            return Map.of("success", 1, "message", "The book solutions are now open for you.");
        });

        // question_detail (test_solution.BookSolution, classes.BookSolution, QUESTION_DETAIL): a question with its answer
        server.register("question_detail", request -> {
            JsonObject test = Tests.findTest(server, request.param("test_id", ""));
            if (test != null)
                for (JsonElement section : test.getAsJsonArray("sections"))
                    for (JsonElement element : section.getAsJsonObject().getAsJsonArray("question_array")) {
                        JsonObject question = element.getAsJsonObject();
                        if (!question.get("question_id").getAsString().equals(request.param("question_id", "")))
                            continue;
                        JsonArray options = question.getAsJsonArray("options");
                        StringBuilder html = new StringBuilder("<p><b>Q.Placeholder</b> " + question.get("question").getAsString() + "</p><ol>");
                        for (JsonElement option : options)
                            html.append("<li>").append(option.getAsString()).append("</li>");
                        html.append("</ol><p><b>Answer:</b> ").append(options.get(question.get("answer").getAsInt() - 1).getAsString()).append("</p>");
                        return Map.of("success", 1, "data", Map.of("test_name", test.get("test_name").getAsString(),
                                "html", html.toString(), "html_hindi", html.toString()));
                    }
            // a practice book's question (PTE): its task and model answer, and its prompt for the audio player
            for (JsonElement element : server.list("pte_questions")) {
                JsonObject question = element.getAsJsonObject();
                if (!question.get("test_id").getAsString().equals(request.param("test_id", "")) || !question.get("id").getAsString().equals(request.param("question_id", "")))
                    continue;
                JsonObject book = Dashboard.find(server.list("books"), "test_id", question.get("test_id").getAsString());
                String name = book == null ? "" : book.get("name").getAsString();
                String html = "<p><b>Q.Placeholder</b> " + question.get("type").getAsString() + "</p><p><b>Answer:</b> " + question.get("answer").getAsString() + "</p>";
                Map<String, Object> data = new LinkedHashMap<>(Map.of("test_name", name, "html", html, "html_hindi", html));
                if (question.get("audio_seconds").getAsInt() > 0) {
                    data.put("audio_link", server.baseUrl() + "/testPlatforms/pte_audio.php?questionId=" + question.get("id").getAsString());
                    data.put("player", 1);
                }
                return Map.of("success", 1, "data", data);
            }
            return Map.of("success", 0, "message", "No such question");
        });

        // omr_login.php (SelectTestType's offline test link: login_link + Base64 of the test path)
        server.register("omr_login.php", request -> {
            String path = new String(Base64.getDecoder().decode(request.param("r_url", "").replace(' ', '+')), StandardCharsets.UTF_8);
            String parameters = path.substring(path.indexOf("JSONParameters=") + 15);
            parameters = EDProcess.newdecryptKey(new String(Base64.getDecoder().decode(parameters), StandardCharsets.UTF_8));
            return StubServer.Reply.page("<h3>OMR answer sheet</h3><p>" + parameters.replace("&", "<br>") + "</p>");
        });
    }

    private static Map<String, Object> card(int type, String name, boolean open, String closedMessage) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("type", type);
        card.put("type_name", name);
        card.put("success", open ? 1 : 0);
        card.put("disabled_message", closedMessage);
        return card;
    }

    private static String fileLink(StubServer server, JsonObject owner, String kind) {
        return owner.has(kind) ? server.baseUrl() + "/app/books/book_media.php?file=" + owner.get(kind).getAsString() : "";
    }

    private static boolean hasLocalTracks(JsonObject book) {
        if (book.has("sections"))
            for (JsonElement section : book.getAsJsonArray("sections"))
                if (section.getAsJsonObject().has("local_track") && section.getAsJsonObject().get("local_track").getAsInt() == 1)
                    return true;
        return false;
    }

    private static boolean enabled(StubServer server, String testId, String user) {
        for (JsonElement element : server.list("book_solution_users"))
            if (element.getAsJsonObject().get("test_id").getAsString().equals(testId) && element.getAsJsonObject().get("beta_id").getAsString().equals(user))
                return true;
        return false;
    }
}
