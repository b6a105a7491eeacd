package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations of the category screens (api_init.php): a category's banners, its exam
 * levels with plans, free tests, sub-categories and topics, one sub-category's topics, and a topic's tests, videos or
 * notes. Levels, sub-categories and topics come from the seed's "catalogue_levels" (tests joined with
 * "catalogue_tests" through Catalogue.test); banners and plans from "category_banners" and "category_plans". A
 * banner's link is served as a page made from the banner, and each picture the data names under /images/ gets the
 * placeholder picture shipped in stubs/server/images.
 */
class OldCategory {
    static final Path PICTURE = Paths.get("stubs/server/images/banner.png");

    static void register(StubServer server) {
        // banner (CategoryDetailModel): the category's banners
        server.register("banner", request -> {
            JsonArray banners = new JsonArray();
            for (JsonElement element : server.list("category_banners")) {
                JsonObject banner = element.getAsJsonObject();
                if (Dashboard.text(banner, "category_id", "").equals(request.param("category_id", ""))) {
                    JsonObject row = banner.deepCopy();
                    row.remove("category_id");
                    for (String key : new String[]{"image", "link"})
                        if (row.has(key))
                            row.addProperty(key, Catalogue.absolute(server, row.get(key).getAsString()));
                    banners.add(row);
                }
            }
            return Catalogue.answer("data", banners);
        });

        // pages/ (a banner's link, opened in WebLinkNew): the page of the banner that links to it, made from its title
        server.register("pages/", request -> {
            JsonObject banner = Dashboard.find(server.list("category_banners"), "link", request.path);
            if (banner == null)
                return new StubServer.Reply(404, "text/html; charset=utf-8", "<html><body><p>No such page</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return StubServer.Reply.page("<h3>" + Dashboard.text(banner, "title", "").replace("<", "&lt;") + "</h3><img src=\""
                    + Catalogue.absolute(server, Dashboard.text(banner, "image", "")) + "\">");
        });

        // images/ (a picture named in the data, such as a banner's image): the placeholder picture in stubs/server/images
        server.register("images/", request -> {
            if (!Media.linked(server.data(), request.path))
                return new StubServer.Reply(404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
            return StubServer.Reply.bytes(Files.readAllBytes(PICTURE), "image/png");
        });

        // get_exams_level: every level of the category (with plans and rating), or one level (exam_level_id)
        server.register("get_exams_level", request -> {
            String categoryId = request.param("category_id", ""), user = Catalogue.user(request);
            List<JsonObject> levels = Catalogue.levels(server, categoryId);
            if (levels.isEmpty())
                return Map.of("success", 0, "message", "No exam levels in this course yet.");
            if (!request.param("exam_level_id", "").isEmpty()) {
                JsonObject level = Catalogue.level(server, request.param("exam_level_id", ""));
                if (level == null || !levels.contains(level))
                    return Map.of("success", 0, "message", "No such exam level.");
                JsonObject answer = levelRow(server, level, user);
                answer.addProperty("success", 1);
                return answer;
            }
            JsonArray rows = new JsonArray(), plans = new JsonArray();
            double ratings = 0;
            int rated = 0;
            for (JsonObject level : levels) {
                rows.add(levelRow(server, level, user));
                for (JsonElement sub : level.getAsJsonArray("sub_categories"))
                    for (JsonElement product : sub.getAsJsonObject().getAsJsonArray("products"))
                        for (JsonElement id : product.getAsJsonObject().getAsJsonArray("tests")) {
                            JsonObject test = Catalogue.test(server, id.getAsString());
                            if (test.has("rating")) {
                                ratings += test.get("rating").getAsDouble();
                                rated++;
                            }
                        }
            }
            for (JsonElement plan : server.list("category_plans"))
                if (Dashboard.text(plan.getAsJsonObject(), "category_id", "").equals(categoryId))
                    plans.add(Dashboard.pick(plan.getAsJsonObject(), "name", "desc", "pricing"));
            JsonObject answer = Catalogue.answer("exam_level", rows);
            answer.add("plans", plans);
            if (rated > 0)
                answer.addProperty("rating", String.format(java.util.Locale.ROOT, "%.1f", ratings / rated));
            return answer;
        });

        // get_exams_level_topic: the topics of one sub-category of a level
        server.register("get_exams_level_topic", request -> {
            JsonObject sub = Catalogue.subCategory(server, request.param("exam_level_id", ""), request.param("sub_id", ""));
            if (sub == null)
                return Map.of("success", 0, "message", "No such sub-category.");
            JsonObject answer = Catalogue.answer("topic_list", topics(server, sub, Catalogue.user(request)));
            answer.addProperty("display_type", Dashboard.text(sub, "display_type", "l"));
            answer.addProperty("id", sub.get("id").getAsString());
            return answer;
        });

        // test_list: a topic's tests, videos or notes (api_init.php, feature_type 0/1/2); else a product's tests
        // (exam_prep.php/test_list, as Catalogue answers it)
        server.register("test_list", request -> {
            String user = Catalogue.user(request);
            if (request.param("feature_type") == null) {
                JsonObject product = Catalogue.product(server, request.param("prod_id", ""));
                JsonArray tests = new JsonArray();
                if (product != null)
                    for (String id : Catalogue.testIds(server, product, request.param("ischallenge", "false").equals("true")))
                        tests.add(Catalogue.testRow(server, id, user));
                if (tests.isEmpty())
                    return Map.of("success", 0, "message", "<b>No tests</b> in this product yet.");
                return Catalogue.answer("test_list", tests);
            }
            JsonObject topic = topic(server, request.param("topic_id", ""));
            String type = request.param("feature_type", "0");
            String key = type.equals("1") ? "video_list" : type.equals("2") ? "notes_list" : "test_list";
            JsonArray rows = new JsonArray();
            if (topic != null && type.equals("0"))
                for (JsonElement id : topic.getAsJsonArray("tests")) {
                    // a topic's test list names each row by its test
                    JsonObject row = testRow(server, id.getAsString(), topic, user);
                    row.add("topic_name", row.get("test_name"));
                    rows.add(row);
                }
            else if (topic != null)
                for (JsonElement item : topic.getAsJsonArray(type.equals("1") ? "videos" : "notes")) {
                    JsonObject row = item.getAsJsonObject().deepCopy();
                    String link = type.equals("1") ? "video_link" : "notes_link";
                    String path = row.get(link).getAsString();
                    row.addProperty(link, type.equals("1") ? Catalogue.videoLink(server, path) : Catalogue.absolute(server, path));
                    rows.add(row);
                }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "No record found.");
            return Catalogue.answer(key, rows);
        });
    }

    /** A level as the category screens read it: ids, names, its sub-categories with topics, and its free tests. */
    static JsonObject levelRow(StubServer server, JsonObject level, String user) {
        JsonObject row = new JsonObject();
        row.addProperty("exam_level_id", level.get("id").getAsInt());
        row.add("exam_level_name", level.get("name"));
        row.addProperty("exam_level_name_hindi", Dashboard.text(level, "name_hindi", ""));
        JsonArray subs = new JsonArray();
        for (JsonElement element : level.getAsJsonArray("sub_categories")) {
            JsonObject sub = element.getAsJsonObject(), subRow = new JsonObject();
            subRow.addProperty("sub_id", sub.get("id").getAsInt());
            subRow.add("sub_cat_name", sub.get("name"));
            subRow.addProperty("sub_cat_id", sub.get("id").getAsString());
            subRow.addProperty("refer_id", 0);
            subRow.addProperty("display_type", Dashboard.text(sub, "display_type", "l"));
            subRow.add("topic_list", topics(server, sub, user));
            subRow.addProperty("schduleHtml", schedule(server, sub));
            subs.add(subRow);
        }
        row.add("sub_cat", subs);
        JsonArray free = new JsonArray();
        if (level.has("free_tests"))
            for (JsonElement id : level.getAsJsonArray("free_tests")) {
                JsonObject test = testRow(server, id.getAsString(), topicOf(level, id.getAsString()), user);
                test.addProperty("offline_online", 0);
                free.add(test);
            }
        row.add("free_tests", Catalogue.answer("test_list", free));
        return row;
    }

    /** The sub-category's test schedule as ScheduledTestDialog reads it ({"schdule": [{test_name, date}]}, its tests by date), "" when it has none. */
    static String schedule(StubServer server, JsonObject sub) {
        java.util.Map<String, JsonObject> tests = new java.util.LinkedHashMap<>();
        for (JsonElement product : sub.getAsJsonArray("products"))
            for (JsonElement id : product.getAsJsonObject().getAsJsonArray("tests"))
                tests.putIfAbsent(id.getAsString(), Catalogue.test(server, id.getAsString()));
        JsonArray rows = new JsonArray();
        tests.values().stream().sorted(java.util.Comparator.comparing(t -> Dashboard.text(t, "date", "")))
                .forEach(t -> rows.add(Dashboard.pick(t, "test_name", "date")));
        JsonObject schedule = new JsonObject();
        schedule.add("schdule", rows);
        return rows.isEmpty() ? "" : schedule.toString();
    }

    /** The topic rows of a sub-category: each topic's first test, with its test, video and note counts. */
    static JsonArray topics(StubServer server, JsonObject sub, String user) {
        JsonArray rows = new JsonArray();
        if (sub.has("topics"))
            for (JsonElement element : sub.getAsJsonArray("topics")) {
                JsonObject topic = element.getAsJsonObject();
                JsonArray tests = topic.getAsJsonArray("tests");
                JsonObject row = tests.isEmpty() ? new JsonObject() : testRow(server, tests.get(0).getAsString(), topic, user);
                row.addProperty("topic_id", topic.get("topic_id").getAsInt());
                row.addProperty("test_count", tests.size());
                row.addProperty("video_count", topic.getAsJsonArray("videos").size());
                row.addProperty("pdf_count", topic.getAsJsonArray("notes").size());
                rows.add(row);
            }
        return rows;
    }

    /** One test as a topic or free-test row. */
    static JsonObject testRow(StubServer server, String testId, JsonObject topic, String user) {
        JsonObject test = Catalogue.test(server, testId), row = new JsonObject();
        String taken = Catalogue.takenId(server, testId, user);
        row.addProperty("test_id", testId);
        row.addProperty("test_name", Dashboard.text(test, "test_name", ""));
        row.addProperty("topic_name", topic == null ? "" : topic.get("topic_name").getAsString());
        row.addProperty("num_ques", test.has("num_ques") ? test.get("num_ques").getAsInt() : 0);
        row.addProperty("total_time", test.has("total_time") ? test.get("total_time").getAsInt() : 0);
        row.addProperty("date", Dashboard.text(test, "date", ""));
        row.addProperty("ttaken_id", taken == null ? "0" : taken);
        row.addProperty("attempted", taken == null ? 1 : 0);
        row.addProperty("locked", test.has("unlocked") && test.get("unlocked").getAsInt() == 1 ? 0 : 1);
        row.addProperty("test_type", Integer.parseInt(Dashboard.text(test, "test_type", "4")));
        row.addProperty("lang", test.has("lang") ? test.get("lang").getAsInt() : 1);
        row.addProperty("q_ids", Dashboard.text(test, "q_ids", ""));
        row.addProperty("handle", test.has("handle") ? test.get("handle").getAsInt() : 1);
        row.addProperty("is_header", 0);
        row.addProperty("mobile_site_url", Catalogue.webTest(server, testId, user, taken));
        row.addProperty("link", Dashboard.text(test, "link", ""));
        row.addProperty("is_challenge", test.has("play_as_challange") ? test.get("play_as_challange").getAsInt() : 0);
        row.addProperty("section_count", test.get("section_cnt").getAsString());
        return row;
    }

    static JsonObject topic(StubServer server, String topicId) {
        for (JsonElement level : server.list("catalogue_levels"))
            for (JsonElement sub : level.getAsJsonObject().getAsJsonArray("sub_categories"))
                if (sub.getAsJsonObject().has("topics")) {
                    JsonObject topic = Dashboard.find(sub.getAsJsonObject().getAsJsonArray("topics"), "topic_id", topicId);
                    if (topic != null)
                        return topic;
                }
        return null;
    }

    /** The level's topic that holds the test, or null. */
    static JsonObject topicOf(JsonObject level, String testId) {
        for (JsonElement sub : level.getAsJsonArray("sub_categories"))
            if (sub.getAsJsonObject().has("topics"))
                for (JsonElement topic : sub.getAsJsonObject().getAsJsonArray("topics"))
                    for (JsonElement id : topic.getAsJsonObject().getAsJsonArray("tests"))
                        if (id.getAsString().equals(testId))
                            return topic.getAsJsonObject();
        return null;
    }
}
