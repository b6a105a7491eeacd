package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in (StubServer) operations for the test catalogue, search and assigned courses. The seed's
 * "catalogue_levels" hold each category's exam levels with their sub-categories, products (test lists) and topics;
 * "catalogue_tests" hold each listed test's catalogue facts (lock, language, rating, date...), its name, questions
 * and time coming from the test itself where "tests" has it; "attempted" comes from the stored "results" of the user.
 */
class Catalogue {
    static void register(StubServer server) {
        // exam_levels (ExamLevels): the category's levels with their test counts
        server.register("exam_levels", request -> {
            boolean challenge = request.param("ischallenge", "false").equals("true");
            JsonArray levels = new JsonArray();
            for (JsonObject level : levels(server, request.param("category_id", ""))) {
                List<String> ids = new ArrayList<>();
                for (JsonElement sub : level.getAsJsonArray("sub_categories"))
                    for (JsonElement product : sub.getAsJsonObject().getAsJsonArray("products"))
                        ids.addAll(testIds(server, product.getAsJsonObject(), challenge));
                if (challenge && ids.isEmpty())
                    continue;
                levels.add(counted(server, level, ids, user(request)));
            }
            if (levels.isEmpty())
                return Map.of("success", 0, "message", "No exam levels in this course yet.");
            JsonObject category = new JsonObject();
            category.add("exam_levels", levels);
            JsonArray categories = new JsonArray();
            categories.add(category);
            return answer("category_exam", categories);
        });

        // sub_cats (ExamLevelSubCategories): the level's sub-categories, one tab each
        server.register("sub_cats", request -> {
            JsonObject level = level(server, request.param("exam_level_id", ""));
            JsonArray subs = new JsonArray();
            if (level != null)
                for (JsonElement sub : level.getAsJsonArray("sub_categories")) {
                    JsonObject tab = new JsonObject();
                    tab.add("name", sub.getAsJsonObject().get("name"));
                    tab.addProperty("id", sub.getAsJsonObject().get("id").getAsInt());
                    subs.add(tab);
                }
            if (subs.isEmpty())
                return Map.of("success", 0, "message", "No sub-categories in this exam level yet.");
            return answer("sub_categories", subs);
        });

        server.register("search_test", request -> searchTests(server, request));
        server.register("comment_list", request -> commentList(server, request));

        // exam_level_products (ExamLevelSubcatsFragment): the sub-category's products with their test counts
        server.register("exam_level_products", request -> {
            JsonObject sub = subCategory(server, request.param("exam_level_id", ""), request.param("sub_cat_id", ""));
            JsonArray products = new JsonArray();
            if (sub != null)
                for (JsonElement product : sub.getAsJsonArray("products"))
                    products.add(counted(server, product.getAsJsonObject(), testIds(server, product.getAsJsonObject(), false), user(request)));
            if (products.isEmpty())
                return Map.of("success", 0, "message", "No products in this sub-category yet.");
            return answer("product_list", products);
        });

        // test_list (Tests): the product's tests (exam_prep.php/test_list)
        server.register("test_list", request -> {
            JsonObject product = product(server, request.param("prod_id", ""));
            boolean challenge = request.param("ischallenge", "false").equals("true");
            JsonArray tests = new JsonArray();
            if (product != null)
                for (String id : testIds(server, product, challenge))
                    tests.add(testRow(server, id, user(request)));
            if (tests.isEmpty())
                return Map.of("success", 0, "message", "<b>No tests</b> in this product yet.");
            return answer("test_list", tests);
        });
    }

    /** search_test (SearchTests): the category's tests whose name holds the keyword, sorted, 20 a page. */
    static Object searchTests(StubServer server, Request request) {
        String keyword = request.param("keyword", "").trim().toLowerCase();
        String user = user(request);
        List<JsonObject> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject level : levels(server, request.param("cid", "")))
            for (JsonElement sub : level.getAsJsonArray("sub_categories"))
                for (JsonElement product : sub.getAsJsonObject().getAsJsonArray("products"))
                    for (String id : testIds(server, product.getAsJsonObject(), request.param("ischallenge", "").equals("true"))) {
                        JsonObject test = test(server, id);
                        if (!keyword.isEmpty() && test.get("test_name").getAsString().toLowerCase().contains(keyword) && seen.add(id))
                            found.add(test);
                    }
        if (found.isEmpty())
            return Map.of("success", 0, "message", "No tests found for <b>" + request.param("keyword", "") + "</b>");
        String filter = request.param("filter", "rating");
        Comparator<JsonObject> order = filter.equals("name") ? Comparator.comparing(t -> t.get("test_name").getAsString().toLowerCase())
                : filter.equals("latest") ? Comparator.comparing(t -> t.get("date").getAsString())
                : filter.equals("attempts") ? Comparator.comparingInt(t -> attempts(server, t))
                : Comparator.comparingDouble(t -> t.get("rating").getAsDouble());
        found.sort(request.param("list_order", "desc").equals("asc") ? order : order.reversed());
        int pages = (found.size() + 19) / 20, page = Math.max(1, Math.min(pages, Integer.parseInt(request.param("pg", "1"))));
        JsonArray list = new JsonArray();
        for (JsonObject test : found.subList((page - 1) * 20, Math.min(found.size(), page * 20))) {
            String id = test.get("test_id").getAsString(), taken = takenId(server, id, user);
            JsonObject row = new JsonObject();
            row.add("rating", test.get("rating"));
            row.add("testName", test.get("test_name"));
            row.addProperty("testId", id);
            row.addProperty("comments", String.valueOf(comments(server, id).size()));
            row.addProperty("totalQues", test.get("num_ques").getAsString());
            row.addProperty("totalTime", test.get("total_time").getAsString());
            row.addProperty("totalAttempts", String.valueOf(attempts(server, test)));
            row.addProperty("is_attempt", taken == null ? 0 : 1);
            row.addProperty("ttaken", taken == null ? "" : taken);
            row.add("handle", test.get("handle"));
            row.addProperty("is_header", 0);
            row.addProperty("lock_type", test.get("unlocked").getAsString());
            row.add("date", test.get("date"));
            row.add("play_as_challange", test.get("play_as_challange"));
            row.add("section_cnt", test.get("section_cnt"));
            list.add(row);
        }
        JsonObject answer = answer("test_list", list);
        answer.addProperty("current_page", String.valueOf(page));
        answer.addProperty("totalPages", String.valueOf(pages));
        return answer;
    }

    /** comment_list (SearchTestAdapter, CommentDialog): the test's comments, 10 a page; "message" when it has none. */
    static Object commentList(StubServer server, Request request) {
        String testId = request.param("testId", "");
        List<JsonObject> all = comments(server, testId);
        if (all.isEmpty())
            return Map.of("success", 0, "message", "No comments yet");
        int pages = (all.size() + 9) / 10, page = Math.max(1, Math.min(pages, Integer.parseInt(request.param("pg", "1"))));
        JsonArray list = new JsonArray();
        for (JsonObject comment : all.subList((page - 1) * 10, Math.min(all.size(), page * 10)))
            list.add(Dashboard.pick(comment, "uid", "image", "uname", "postedon", "comment"));
        JsonObject answer = answer("comments", list);
        answer.addProperty("testId", testId);
        answer.addProperty("current_page", page);
        answer.addProperty("total_pages", pages);
        answer.addProperty("total_comments", String.valueOf(all.size()));
        answer.addProperty("attempted", takenId(server, testId, request.param("uId", "")) != null);
        answer.addProperty("rated", false);
        return answer;
    }

    static List<JsonObject> comments(StubServer server, String testId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement comment : server.list("catalogue_comments"))
            if (comment.getAsJsonObject().get("test_id").getAsString().equals(testId))
                found.add(comment.getAsJsonObject());
        return found;
    }

    /** The seed's attempts of a test plus the results stored since. */
    static int attempts(StubServer server, JsonObject test) {
        int attempts = test.has("attempts") ? test.get("attempts").getAsInt() : 0;
        for (JsonElement result : server.list("results"))
            if (result.getAsJsonObject().get("test_id").getAsString().equals(test.get("test_id").getAsString()))
                attempts++;
        return attempts;
    }

    /** A product-list test row, as Tests reads it. */
    static JsonObject testRow(StubServer server, String testId, String user) {
        JsonObject test = test(server, testId);
        JsonObject row = new JsonObject();
        String taken = takenId(server, testId, user);
        if (taken != null)
            row.addProperty("test_taken_id", taken);
        row.addProperty("id", testId);
        row.addProperty("test_type", Dashboard.text(test, "test_type", "4"));
        row.addProperty("q_ids", Dashboard.text(test, "q_ids", ""));
        row.addProperty("name", Dashboard.text(test, "test_name", ""));
        row.addProperty("unlocked", test.get("unlocked").getAsInt());
        row.addProperty("total_time", test.get("total_time").getAsInt());
        row.addProperty("isMock", test.get("isMock").getAsInt());
        row.addProperty("lang", test.get("lang").getAsInt());
        row.addProperty("date", Dashboard.text(test, "date", ""));
        row.addProperty("section_cnt", test.get("section_cnt").getAsInt());
        row.addProperty("play_as_challange", test.get("play_as_challange").getAsInt());
        row.addProperty("offline_online", Dashboard.text(test, "offline_online", "1"));
        row.addProperty("link", Dashboard.text(test, "link", ""));
        row.addProperty("attempted", taken == null ? 0 : 1);
        row.addProperty("num_ques", test.get("num_ques").getAsInt());
        row.addProperty("handle", test.get("handle").getAsInt());
        row.addProperty("is_header", 0);
        return row;
    }

    /** The catalogue facts of a test joined with what the test itself holds (name, questions, time, sections). */
    static JsonObject test(StubServer server, String testId) {
        JsonObject entry = Dashboard.find(server.list("catalogue_tests"), "test_id", testId);
        JsonObject test = entry == null ? new JsonObject() : entry.deepCopy();
        JsonObject full = Tests.findTest(server, testId);
        test.addProperty("test_id", testId);
        test.addProperty("section_cnt", 1);
        if (full != null) {
            test.add("test_name", full.get("test_name"));
            test.add("total_time", full.get("total_time_in_sec"));
            int questions = 0;
            StringBuilder ids = new StringBuilder();
            for (JsonElement section : full.getAsJsonArray("sections"))
                for (JsonElement question : section.getAsJsonObject().getAsJsonArray("question_array")) {
                    questions++;
                    ids.append(ids.length() == 0 ? "" : ",").append(question.getAsJsonObject().get("question_id").getAsString());
                }
            test.addProperty("num_ques", questions);
            test.addProperty("q_ids", ids.toString());
            test.addProperty("section_cnt", full.getAsJsonArray("sections").size());
        }
        if (test.has("link") && test.get("link").getAsString().startsWith("/"))
            test.addProperty("link", server.baseUrl() + test.get("link").getAsString());
        return test;
    }

    /** The ttaken id of the user's last submitted result of the test, or null when the user has not taken it. */
    static String takenId(StubServer server, String testId, String user) {
        String taken = null;
        for (JsonElement element : server.list("results")) {
            JsonObject result = element.getAsJsonObject();
            if (result.get("test_id").getAsString().equals(testId) && result.get("beta_id").getAsString().equals(user))
                taken = result.get("ttaken_id").getAsString();
        }
        return taken;
    }

    /** A level or product row: name, id and how many of its tests there are and the user has taken. */
    static JsonObject counted(StubServer server, JsonObject item, List<String> testIds, String user) {
        int attempted = 0;
        for (String id : testIds)
            if (takenId(server, id, user) != null)
                attempted++;
        JsonObject row = new JsonObject();
        row.add("name", item.get("name"));
        row.add("id", item.get("id"));
        row.addProperty("total_attempted", attempted);
        row.addProperty("total_tests", testIds.size());
        return row;
    }

    /** The product's test ids; in challenge mode only those that can be played as a challenge. */
    static List<String> testIds(StubServer server, JsonObject product, boolean challenge) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : product.getAsJsonArray("tests")) {
            JsonObject test = test(server, id.getAsString());
            if (!challenge || test.has("play_as_challange") && test.get("play_as_challange").getAsInt() == 1)
                ids.add(id.getAsString());
        }
        return ids;
    }

    static List<JsonObject> levels(StubServer server, String categoryId) {
        List<JsonObject> levels = new ArrayList<>();
        for (JsonElement level : server.list("catalogue_levels"))
            if (Dashboard.text(level.getAsJsonObject(), "category_id", "").equals(categoryId))
                levels.add(level.getAsJsonObject());
        return levels;
    }

    static JsonObject level(StubServer server, String levelId) {
        return Dashboard.find(server.list("catalogue_levels"), "id", levelId);
    }

    static JsonObject subCategory(StubServer server, String levelId, String subId) {
        JsonObject level = level(server, levelId);
        return level == null ? null : Dashboard.find(level.getAsJsonArray("sub_categories"), "id", subId);
    }

    static JsonObject product(StubServer server, String productId) {
        for (JsonElement level : server.list("catalogue_levels"))
            for (JsonElement sub : level.getAsJsonObject().getAsJsonArray("sub_categories")) {
                JsonObject product = Dashboard.find(sub.getAsJsonObject().getAsJsonArray("products"), "id", productId);
                if (product != null)
                    return product;
            }
        return null;
    }

    /** The user a request is for: its token's user, else the user_id it sends. */
    static String user(Request request) {
        return request.user != null ? request.user : request.param("user_id", request.param("uId", request.param("userid", "")));
    }

    static JsonObject answer(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add(key, value);
        return answer;
    }
}
