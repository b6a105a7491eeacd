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
 * "catalogue_courses" hold the courses assigned to users: their sub courses name catalogue topics (tests, videos, notes).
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
        registerFiles(server);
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

        // mob_services_11.php assigned courses (AssignedCourses, SubCourses, SubCourseFragment, adapter3.TopicAdapter)
        server.register("get_course", request -> {
            String user = request.param("userid", user(request)), today = java.time.LocalDate.now().toString();
            JsonArray courses = new JsonArray();
            for (JsonElement element : server.list("catalogue_courses")) {
                JsonObject course = element.getAsJsonObject();
                if (!course.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(user)))
                    continue;
                JsonObject row = Dashboard.pick(course, "course_id", "client_id", "cat_id", "course_name", "allow_type");
                String start = course.get("start").getAsString(), end = course.get("end").getAsString();
                row.addProperty("date", start + " to " + end);
                row.addProperty("status", today.compareTo(start) < 0 ? 1 : today.compareTo(end) > 0 ? 2 : 0);
                courses.add(row);
            }
            if (courses.isEmpty())
                return Map.of("success", 0, "message", "No courses assigned to you yet.");
            return answer("data", courses);
        });
        server.register("get_sub_course", request -> {
            JsonObject course = Dashboard.find(server.list("catalogue_courses"), "course_id", request.param("course_id", ""));
            JsonArray subs = new JsonArray();
            if (course != null)
                for (JsonElement sub : course.getAsJsonArray("sub_courses"))
                    subs.add(Dashboard.pick(sub.getAsJsonObject(), "sub_course_id", "sub_course_name"));
            if (subs.isEmpty())
                return Map.of("success", 0, "message", "No sub courses in this course yet.");
            return answer("data", subs);
        });
        server.register("get_topics", request -> {
            JsonArray rows = new JsonArray();
            for (JsonObject topic : courseTopics(server, request.param("sub_course_id", ""))) {
                JsonObject row = Dashboard.pick(topic, "topic_id", "topic_name");
                row.addProperty("test_count", String.valueOf(topic.getAsJsonArray("tests").size()));
                row.addProperty("video_count", String.valueOf(topic.getAsJsonArray("videos").size()));
                row.addProperty("note_count", String.valueOf(topic.getAsJsonArray("notes").size()));
                rows.add(row);
            }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "No topics in this sub course yet.");
            return answer("data", rows);
        });
        server.register("get_topics_data", request -> {
            String topicId = request.param("topicid", ""), user = user(request);
            JsonObject topic = OldCategory.topic(server, topicId);
            JsonArray rows = new JsonArray();
            String type = request.param("type", "1");
            for (JsonElement element : topic == null ? new JsonArray() : topic.getAsJsonArray(type.equals("1") ? "tests" : type.equals("2") ? "videos" : "notes")) {
                JsonObject row = new JsonObject();
                if (type.equals("1")) {
                    String id = element.getAsString(), taken = takenId(server, id, user);
                    JsonObject test = test(server, id), level = levelOfTopic(server, topicId);
                    row.addProperty("test_id", id);
                    row.add("test_name", test.get("test_name"));
                    row.addProperty("total_ques", test.get("num_ques").getAsString());
                    row.addProperty("time", test.get("total_time").getAsString());
                    row.addProperty("marks", test.get("num_ques").getAsString());
                    row.addProperty("ttakenid", taken == null ? "0" : taken);
                    row.add("cat_id", level.get("category_id"));
                    row.add("lang", test.get("lang"));
                    row.add("handle", test.get("handle"));
                    row.addProperty("analysis_link", Dashboard.text(test, "handle", "1").equals("0") ? webTest(server, id, user, taken) : "");
                    row.addProperty("is_header", 0);
                    row.add("isMock", test.get("isMock"));
                    row.addProperty("attempted", taken == null ? 0 : 1);
                    row.add("cat_name", level.get("name"));
                    row.add("section_count", test.get("section_cnt"));
                    row.add("start_date", test.get("date"));
                } else if (type.equals("2")) {
                    row.add("video_name", element.getAsJsonObject().get("test_name"));
                    row.addProperty("video_link", videoLink(server, element.getAsJsonObject().get("video_link").getAsString()));
                } else {
                    row.add("id", element.getAsJsonObject().get("test_id"));
                    row.add("file_name", element.getAsJsonObject().get("test_name"));
                    row.addProperty("file_link", absolute(server, element.getAsJsonObject().get("notes_link").getAsString()));
                }
                rows.add(row);
            }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "Nothing in this topic yet.");
            return answer("data", rows);
        });
    }

    /** Serves each file the catalogue links under /files/ (a PDF test's sheet, a topic's notes): the item's name and text as a PDF. */
    static void registerFiles(StubServer server) {
        List<JsonObject> items = new ArrayList<>();
        server.list("catalogue_tests").forEach(test -> items.add(test.getAsJsonObject()));
        for (JsonElement level : server.list("catalogue_levels"))
            for (JsonElement sub : level.getAsJsonObject().getAsJsonArray("sub_categories"))
                for (JsonElement topic : sub.getAsJsonObject().has("topics") ? sub.getAsJsonObject().getAsJsonArray("topics") : new JsonArray())
                    topic.getAsJsonObject().getAsJsonArray("notes").forEach(note -> items.add(note.getAsJsonObject()));
        for (JsonObject item : items) {
            String link = Dashboard.text(item, "link", Dashboard.text(item, "notes_link", ""));
            if (link.startsWith("/files/") && item.has("text"))
                server.register(link.substring("/files/".length()), request -> {
                    List<String> lines = new ArrayList<>(List.of(item.get("test_name").getAsString(), ""));
                    lines.addAll(List.of(item.get("text").getAsString().split("\n")));
                    return StubServer.Reply.bytes(History.pdf(lines), "application/pdf");
                });
        }
    }

    /** A web test's page (html.php) for the user, as a handle-0 test row links it. */
    static String webTest(StubServer server, String testId, String user, String taken) {
        return server.baseUrl() + "/app/test_platform/html.php?test_id=" + testId + "&user_id=" + user + "&t_taken_id=" + (taken == null ? "0" : taken);
    }

    static JsonObject levelOfTopic(StubServer server, String topicId) {
        for (JsonElement level : server.list("catalogue_levels"))
            for (JsonElement sub : level.getAsJsonObject().getAsJsonArray("sub_categories"))
                if (sub.getAsJsonObject().has("topics") && Dashboard.find(sub.getAsJsonObject().getAsJsonArray("topics"), "topic_id", topicId) != null)
                    return level.getAsJsonObject();
        return new JsonObject();
    }

    /** The catalogue topics of an assigned sub course. */
    static List<JsonObject> courseTopics(StubServer server, String subCourseId) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement course : server.list("catalogue_courses")) {
            JsonObject sub = Dashboard.find(course.getAsJsonObject().getAsJsonArray("sub_courses"), "sub_course_id", subCourseId);
            if (sub != null)
                for (JsonElement id : sub.getAsJsonArray("topics")) {
                    JsonObject topic = OldCategory.topic(server, id.getAsString());
                    if (topic != null)
                        topics.add(topic);
                }
        }
        return topics;
    }

    static String absolute(StubServer server, String link) {
        return link.startsWith("/") ? server.baseUrl() + link : link;
    }

    /** A video link of the data, made absolute at the server's https address: the app plays videos over https only. */
    static String videoLink(StubServer server, String link) {
        return link.startsWith("/") ? server.secureUrl() + link : link;
    }

    /**
     * search_test (SearchTests): the category's tests whose name holds the keyword, sorted, 20 a page. Only tests (type 4):
     * the answer names no type, so the app takes every row for a test, and a PDF or solution row would fetch no paper.
     */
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
                        if (!keyword.isEmpty() && test.get("test_name").getAsString().toLowerCase().contains(keyword)
                                && Dashboard.text(test, "test_type", "4").equals("4") && seen.add(id))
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
