package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for a submitted test's analysis and rating, all computed from the
 * results that Tests' SubmitTestJson keeps in "results" (totals, per-section tallies and per-question answers
 * with their time): score_card, score_card_gmat, section_wise_analysis, time_wise_analysis, friendsInCommon,
 * remedial_testwise; the K-12 score card (scorecard/scorecard_sas, finished/finished_sas, k12_certificate and its
 * image); and the ratings, kept in "test_ratings" (submit_feedback, test_rating).
 */
class Analysis {
    static void register(StubServer server) {
        // score_card (BriefAnalysisFragment, BRIEF_ANALYSIS): totals of the attempt, and the user's rating of it (0 = not rated)
        server.register("score_card", request -> {
            JsonObject result = result(server, request.param("test_taken_id", ""), null, request);
            if (result == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            int attempted = result.get("attempted").getAsInt(), correct = result.get("correct").getAsInt();
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("score", result.get("score").getAsString() + "/" + result.get("total_marks").getAsString());
            answer.addProperty("accuracy", (attempted == 0 ? 0 : Math.round(correct * 100.0 / attempted)) + "%");
            answer.addProperty("percentage", result.get("percentage").getAsString() + "%");
            answer.addProperty("correct", correct);
            answer.addProperty("total_que", result.get("total_questions").getAsInt());
            answer.addProperty("attempt", attempted);
            answer.addProperty("avg_time_per_que", seconds(attempted == 0 ? 0 : result.get("time_taken").getAsInt() / attempted));
            answer.addProperty("rating", rating(server, result));
            return answer;
        });

        // score_card_gmat (SCORE_CARD_GMAT): the first section is verbal, the second quantitative; scaled 0-60, total 200-800
        server.register("score_card_gmat", request -> {
            JsonObject result = result(server, request.param("ttaken_id", ""), request.param("test_id", ""), request);
            if (result == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            JsonArray sections = result.getAsJsonArray("sections");
            JsonObject score = new JsonObject();
            String[] names = {"verbal", "quantitative"};
            for (int i = 0; i < names.length; i++) {
                JsonObject section = i < sections.size() ? sections.get(i).getAsJsonObject() : new JsonObject();
                score.add(names[i] + "_score", section.has("score") ? section.get("score") : zero());
                score.add(names[i] + "_attempted", section.has("attempted") ? section.get("attempted") : zero());
                score.add(names[i] + "_correct", section.has("correct") ? section.get("correct") : zero());
                score.addProperty(names[i] + "_scaled_score", Math.max(0, Math.round(60 * fraction(section))));
            }
            score.addProperty("total", 200 + Math.max(0, Math.round(600 * fraction(result))));
            JsonArray scores = new JsonArray();
            scores.add(score);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("score", scores);
            return answer;
        });

        // section_wise_analysis (GET_SECTIONAL_ANALYSIS)
        server.register("section_wise_analysis", request -> {
            JsonObject result = result(server, request.param("testtaken_id", ""), null, request);
            if (result == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            JsonArray sections = new JsonArray();
            for (JsonElement element : result.getAsJsonArray("sections")) {
                JsonObject section = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("sec_name", section.get("name"));
                row.addProperty("sec_attempt", section.get("attempted").getAsString());
                row.addProperty("sec_correct", section.get("correct").getAsString());
                row.addProperty("sec_score", section.get("score").getAsString());
                row.addProperty("sec_timetaken", seconds(section.get("time_taken").getAsInt()));
                row.addProperty("sec_ques", section.get("total_questions").getAsString());
                row.addProperty("sec_num", section.get("section_no").getAsString());
                sections.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("user_subscribed", 1);
            answer.add("sections", sections);
            return answer;
        });

        // time_wise_analysis (GET_TIME_ANALYSIS): a question "saved" time when it took no more than the test's time per question
        server.register("time_wise_analysis", request -> {
            JsonObject result = result(server, request.param("ttakenid", ""), request.param("test_id", ""), request);
            if (result == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            JsonObject test = Tests.findTest(server, result.get("test_id").getAsString());
            int questions = result.get("total_questions").getAsInt();
            int allowed = test == null || questions == 0 ? 0 : test.get("total_time_in_sec").getAsInt() / questions;
            JsonArray rows = new JsonArray();
            int saved = 0, number = 0;
            for (JsonElement element : result.getAsJsonArray("answers")) {
                JsonObject question = element.getAsJsonObject();
                int time = question.get("time").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("que_no", ++number);
                row.addProperty("topic_name", sectionName(result, question.get("sec_no").getAsString()));
                row.addProperty("time", seconds(time));
                row.addProperty("saved", time <= allowed ? 1 : 0);
                saved += Math.max(0, allowed - time);
                rows.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("user_subscribed", 1);
            answer.addProperty("saved_time", seconds(saved));
            answer.add("time_analysis", rows);
            return answer;
        });

        // friendsInCommon (FRIENDS_COMPARISON): the user against the best result of the same test
        server.register("friendsInCommon", request -> {
            JsonObject you = result(server, request.param("ttakenid", ""), request.param("test_id", ""), request);
            if (you == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            JsonObject topper = you;
            int below = 0, count = 0;
            for (JsonElement element : server.list("results")) {
                JsonObject other = element.getAsJsonObject();
                if (!other.get("test_id").getAsString().equals(you.get("test_id").getAsString()))
                    continue;
                count++;
                if (other.get("score").getAsDouble() <= you.get("score").getAsDouble())
                    below++;
                if (other.get("score").getAsDouble() > topper.get("score").getAsDouble())
                    topper = other;
            }
            int topperBelow = 0;
            for (JsonElement element : server.list("results"))
                if (element.getAsJsonObject().get("test_id").getAsString().equals(you.get("test_id").getAsString())
                        && element.getAsJsonObject().get("score").getAsDouble() <= topper.get("score").getAsDouble())
                    topperBelow++;
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("user_subscribed", 1);
            JsonObject topperUser = Dashboard.user(server, topper.get("beta_id").getAsString());
            answer.addProperty("topper_name", topperUser == null ? "Topper" : Dashboard.text(topperUser, "name", "Topper"));
            answer.add("image", pair(Dashboard.text(profile(server, you), "image", ""), Dashboard.text(profile(server, topper), "image", "")));
            JsonObject percentile = new JsonObject();
            percentile.addProperty("you", below * 100 / count);
            percentile.addProperty("topper", topperBelow * 100 / count);
            answer.add("percentile", percentile);
            answer.add("score", pair(you.get("score").getAsString(), topper.get("score").getAsString()));
            answer.add("avg_time", pair(seconds(average(you)), seconds(average(topper))));
            answer.add("accuracy", pair(accuracy(you), accuracy(topper)));
            answer.add("graph", pair("'You'," + you.get("attempted") + "," + you.get("correct") + "," + you.get("score"),
                    "'Topper'," + topper.get("attempted") + "," + topper.get("correct") + "," + topper.get("score")));
            return answer;
        });

        // remedial_testwise (REMEDIAL_TESTWISE): one remedial test per section answered below 60 % accuracy
        server.register("remedial_testwise", request -> {
            JsonObject result = result(server, request.param("ttakenid", ""), request.param("test_id", ""), request);
            JsonArray data = new JsonArray();
            for (JsonElement element : result == null ? new JsonArray() : result.getAsJsonArray("sections")) {
                JsonObject section = element.getAsJsonObject();
                if (section.get("attempted").getAsInt() > 0 && section.get("correct").getAsInt() * 100 >= 60 * section.get("attempted").getAsInt())
                    continue;
                JsonObject remedial = new JsonObject();
                remedial.addProperty("test_name", "Remedial: " + section.get("name").getAsString());
                remedial.addProperty("subject_id", section.get("section_no").getAsString());
                remedial.add("total_questions", section.get("total_questions"));
                remedial.addProperty("ttakenid", "0");
                // a remedial test made of this section and taken: its test and the attempt, whose analysis the row opens
                for (JsonElement element2 : server.list("remedial_tests")) {
                    JsonObject made = element2.getAsJsonObject(), taken = latest(server, made.get("beta_id").getAsString(), made.get("test_id").getAsString());
                    if (taken != null && made.get("ttaken_id").getAsString().equals(result.get("ttaken_id").getAsString()) && made.get("section_no").getAsString().equals(section.get("section_no").getAsString())) {
                        remedial.add("test_id", made.get("test_id"));
                        remedial.add("ttakenid", taken.get("ttaken_id"));
                        remedial.add("date", taken.get("submitted_at"));
                    }
                }
                remedial.addProperty("category_name", Assigned.categoryName(server, result.get("category_id").getAsString()));
                data.add(remedial);
            }
            if (data.isEmpty())
                return Map.of("success", 0, "message", "No remedial test for this attempt.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("data", data);
            return answer;
        });

        // submit_feedback (RatingDialog, SUBMIT_FEEDBACK) and test_rating (RateTest, TEST_TYPE): keep the rating
        server.register("submit_feedback", request -> rate(server, request, "Thank you for rating this test."));
        server.register("test_rating", request -> rate(server, request, "Thank you for your feedback."));

        // scorecard / scorecard_sas (TestAnalysisNew, BRIEF_ANALYSIS): the user's latest result of the test
        StubServer.Handler scorecard = request -> {
            String user = request.param("action", "").endsWith("_sas") ? request.param("sas_id", "") : request.param("userid", "");
            JsonObject result = latest(server, user, request.param("testid", ""));
            if (result == null)
                return Map.of("success", 0, "message", "You have not taken this test yet.");
            JsonObject card = new JsonObject();
            card.addProperty("correct", result.get("correct").getAsString());
            card.add("score", result.get("score"));
            card.add("ttaken_id", result.get("ttaken_id"));
            card.add("total_marks", result.get("total_marks"));
            card.addProperty("wrong", result.get("incorrect").getAsString());
            card.add("total_attempted", result.get("attempted"));
            card.add("test_name", result.get("test_name"));
            card.add("test_add", result.get("submitted_at"));
            card.add("percentage", result.get("percentage"));
            card.add("total_questions", result.get("total_questions"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("Score_Card", card);
            return answer;
        };
        server.register("scorecard", scorecard);
        server.register("scorecard_sas", scorecard);

        // finished / finished_sas (TEST_ATTEMTED): the answers of the attempt (ttakenid, else the latest), for the review;
        // answered is the review's state: 0 not attempted ("u"), 1 correct, 2 wrong
        StubServer.Handler finished = request -> {
            String user = request.param("action", "").endsWith("_sas") ? request.param("sas_id", "") : request.param("userid", "");
            JsonObject result = request.params.containsKey("ttakenid") ? result(server, request.param("ttakenid", ""), request.param("testid", ""), request)
                    : latest(server, user, request.param("testid", ""));
            if (result == null)
                return Map.of("success", 0, "message", "You have not taken this test yet.");
            JsonObject resume = new JsonObject();
            for (JsonElement element : result.getAsJsonArray("answers")) {
                JsonObject question = element.getAsJsonObject(), given = new JsonObject();
                String status = question.get("status").getAsString();
                given.addProperty("answer", status.equals("unanswered") ? "u" : question.get("useranswer").getAsString());
                given.addProperty("answered", status.equals("unanswered") ? "0" : status.equals("correct") ? "1" : "2");
                resume.add(question.get("qid").getAsString(), given);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("ttaken_id", result.get("ttaken_id"));
            answer.add("resume", resume);
            return answer;
        };
        server.register("finished", finished);
        server.register("finished_sas", finished);

        // k12_certificate (GET_CERTIFICATE_LINK): the link of the attempt's certificate image
        server.register("k12_certificate", request -> {
            String ttakenId = request.param("ttaken_id", "");
            if (result(server, ttakenId, null, request) == null)
                return Map.of("success", 0, "message", "No result for this attempt yet.");
            return Map.of("success", 1, "link", server.baseUrl() + "/app/k12_certificate_image?ttaken_id=" + ttakenId);
        });
        // The report PDFs: k12-report<test>_<ttaken>.pdf and the SAS Report<beta>_<ttaken>.pdf, from the stored result
        StubServer.Handler report = request -> {
            String name = request.operation();
            JsonObject result = result(server, name.replaceAll(".*_([0-9]+)\\.pdf$", "$1"), null, request);
            if (result == null)
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No result for this attempt yet."));
            return History.pdf(List.of("Report: " + result.get("test_name").getAsString(),
                    "Score: " + result.get("score").getAsString() + " / " + result.get("total_marks").getAsString(),
                    "Correct: " + result.get("correct").getAsString() + "  Incorrect: " + result.get("incorrect").getAsString()
                            + "  Unanswered: " + result.get("unanswered").getAsString()));
        };
        server.register("k12-report", report);
        server.register("Report", report);
        // The certificate: a PNG with the user's name, the test and the score
        server.register("k12_certificate_image", request -> {
            JsonObject result = result(server, request.param("ttaken_id", ""), null, request);
            if (result == null)
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No result for this attempt yet."));
            JsonObject user = profile(server, result);
            BufferedImage image = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 480, 200);
            g.setColor(new Color(0x1565C0));
            g.drawString("Certificate of achievement", 40, 50);
            g.drawString(Dashboard.text(user, "name", "") + " - " + result.get("test_name").getAsString(), 40, 100);
            g.drawString("Score " + result.get("score").getAsString() + "/" + result.get("total_marks").getAsString(), 40, 150);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return StubServer.Reply.bytes(png.toByteArray(), "image/png");
        });
    }

    /** The stored result of the attempt (and test, when given); among several, the one of the request's user. */
    static JsonObject result(StubServer server, String ttakenId, String testId, Request request) {
        JsonObject found = null;
        for (JsonElement element : server.list("results")) {
            JsonObject result = element.getAsJsonObject();
            if (!result.get("ttaken_id").getAsString().equals(ttakenId)
                    || testId != null && !testId.isEmpty() && !result.get("test_id").getAsString().equals(testId))
                continue;
            if (found == null || result.get("beta_id").getAsString().equals(request.user))
                found = result;
        }
        return found;
    }

    /** The last result of the test that the user (beta id or user id) submitted. */
    static JsonObject latest(StubServer server, String user, String testId) {
        JsonObject found = null;
        for (JsonElement element : server.list("results")) {
            JsonObject result = element.getAsJsonObject();
            if (result.get("test_id").getAsString().equals(testId)
                    && (result.get("beta_id").getAsString().equals(user) || result.get("user_id").getAsString().equals(user)))
                found = result;
        }
        return found;
    }

    /** Stores a rating of an attempt (replacing the user's earlier one) with all that the app sent. */
    static Object rate(StubServer server, Request request, String thanks) {
        int rating = (int) Math.round(Double.parseDouble(request.param("rating", "0")));
        if (rating < 1 || rating > 5)
            return Map.of("success", 0, "message", "Please rate this test from 1 to 5 stars.");
        JsonArray ratings = server.list("test_ratings");
        for (int i = ratings.size() - 1; i >= 0; i--) {
            JsonObject old = ratings.get(i).getAsJsonObject();
            if (old.get("ttakenid").getAsString().equals(request.param("ttakenid", ""))
                    && old.get("user_id").getAsString().equals(request.param("user_id", "")))
                ratings.remove(i);
        }
        JsonObject stored = StubServer.GSON.toJsonTree(request.params).getAsJsonObject();
        stored.addProperty("rating", rating);
        ratings.add(stored);
        return Map.of("success", 1, "message", thanks);
    }

    /** The rating the result's user gave its attempt, 0 when none. */
    static int rating(StubServer server, JsonObject result) {
        for (JsonElement element : server.list("test_ratings")) {
            JsonObject rating = element.getAsJsonObject();
            if (rating.get("ttakenid").getAsString().equals(result.get("ttaken_id").getAsString())
                    && (rating.get("user_id").getAsString().equals(result.get("user_id").getAsString())
                    || rating.get("user_id").getAsString().equals(result.get("beta_id").getAsString())))
                return rating.get("rating").getAsInt();
        }
        return 0;
    }

    static JsonObject profile(StubServer server, JsonObject result) {
        JsonObject user = Dashboard.user(server, result.get("beta_id").getAsString());
        return user == null ? new JsonObject() : user;
    }

    static String sectionName(JsonObject result, String sectionNo) {
        for (JsonElement element : result.getAsJsonArray("sections"))
            if (element.getAsJsonObject().get("section_no").getAsString().equals(sectionNo))
                return element.getAsJsonObject().get("name").getAsString();
        return "";
    }

    static double fraction(JsonObject tally) {
        return !tally.has("total_marks") || tally.get("total_marks").getAsDouble() == 0 ? 0
                : tally.get("score").getAsDouble() / tally.get("total_marks").getAsDouble();
    }

    static int average(JsonObject result) {
        int attempted = result.get("attempted").getAsInt();
        return attempted == 0 ? 0 : result.get("time_taken").getAsInt() / attempted;
    }

    static String accuracy(JsonObject result) {
        int attempted = result.get("attempted").getAsInt();
        return (attempted == 0 ? 0 : Math.round(result.get("correct").getAsInt() * 100.0 / attempted)) + "%";
    }

    static String seconds(int seconds) {
        return seconds >= 60 ? seconds / 60 + " min " + seconds % 60 + " sec" : seconds + " sec";
    }

    static JsonObject pair(String you, String topper) {
        JsonObject pair = new JsonObject();
        pair.addProperty("you", you);
        pair.addProperty("topper", topper);
        return pair;
    }

    static JsonElement zero() {
        return new com.google.gson.JsonPrimitive(0);
    }
}
