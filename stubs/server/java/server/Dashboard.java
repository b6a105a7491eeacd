package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for the dashboard hub and category choice: categories (the centre's
 * main categories), course_enrollment (enrols the user, so later logins report cat_assigned 1), new_dashboard (the
 * footer sections of the user's category with each test's question count, a taken test with its latest attempt) and logout (forgets the device's push id).
 */
class Dashboard {
    /** The feature flags a login answer carries (ints), and the ones it sends as strings. */
    static final String[] FLAGS = {"home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book",
            "show_cz", "show_doubt", "assign_ppt", "show_user_profile", "show_online_sesion", "upload_sheets"};

    static void register(StubServer server) {
        server.register("categories", request -> {
            JsonArray categories = new JsonArray();
            for (JsonElement c : server.list("categories"))
                if (text(c.getAsJsonObject(), "client_id", "").equals(request.param("client_id", "")))
                    categories.add(pick(c.getAsJsonObject(), "id", "name"));
            if (categories.isEmpty())
                return Map.of("success", 0, "message", "No course is open for your centre yet.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("categories", categories);
            return answer;
        });
        server.register("course_enrollment", request -> {
            JsonObject user = user(server, request.param("user_id", ""));
            JsonObject category = find(server.list("categories"), "id", request.param("cat_id", ""));
            if (user == null || category == null)
                return Map.of("success", 0, "message", user == null ? "Unknown user." : "Unknown course.");
            user.addProperty("cat_id", text(category, "id", ""));
            user.addProperty("cat_assigned", 1);
            request.user = text(user, "beta_id", "");
            return profile(server, user);
        });
        server.register("new_dashboard", request -> {
            JsonObject user = user(server, request.param("user_id", ""));
            if (user == null)
                return Map.of("success", 0, "message", "Unknown user.");
            JsonArray sections = new JsonArray();
            for (JsonElement s : server.list("dashboard_sections"))
                if (text(s.getAsJsonObject(), "cat_id", "").equals(text(user, "cat_id", ""))) {
                    JsonObject section = s.getAsJsonObject().deepCopy();
                    // a test the user has taken: its latest attempt, whose analysis the footer's button opens
                    if (section.has("tests"))
                        for (JsonElement test : section.getAsJsonArray("tests")) {
                            // the card's question count is that of the test it opens
                            test.getAsJsonObject().addProperty("que_count", text(Catalogue.test(server, text(test.getAsJsonObject(), "test_id", "")), "num_ques", "0"));
                            JsonObject taken = Analysis.latest(server, text(user, "beta_id", ""), text(test.getAsJsonObject(), "test_id", ""));
                            if (taken != null)
                                test.getAsJsonObject().add("ttaken_id", taken.get("ttaken_id"));
                        }
                    sections.add(section);
                }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("sections", sections);
            JsonObject category = find(server.list("categories"), "id", text(user, "cat_id", ""));
            answer.addProperty("main_cat_id", text(user, "cat_id", ""));
            answer.addProperty("main_cat_name", category == null ? "" : text(category, "name", ""));
            return answer;
        });
        server.register("logout", request -> {
            JsonObject user = user(server, request.param("user_id", ""));
            if (user == null)
                return Map.of("success", 0, "message", "Unknown user.");
            user.remove("reg_id");
            return Map.of("success", 1, "message", "Logged out.");
        });
    }

    /**
     * What a login or an enrolment answers about the user: the centre's look, the user's state and feature flags,
     * from the user's record, with the centre's name and logo from its client record where the user has none.
     */
    static JsonObject profile(StubServer server, JsonObject user) {
        String clientId = text(user, "client_id", "4833");
        JsonObject client = find(server.list("clients"), "client_id", clientId);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        for (String flag : FLAGS)
            if (user.has(flag))
                answer.addProperty(flag, user.get(flag).getAsInt());
        answer.addProperty("attendance", text(user, "attendance", "0"));
        answer.addProperty("user_id", text(user, "beta_id", ""));
        answer.addProperty("beta_id", text(user, "beta_id", ""));
        answer.addProperty("center_logo", text(user, "center_logo", client == null ? "" : text(client, "logo", "")));
        answer.addProperty("center_name", text(user, "center_name", client == null ? "" : text(client, "client_name", "")));
        answer.addProperty("name", text(user, "name", ""));
        answer.addProperty("colour", text(user, "colour", "#3F51B5"));
        answer.addProperty("profile_pic", text(user, "profile_pic", ""));
        answer.addProperty("user_type", Integer.parseInt(text(user, "user_type", "0")));
        answer.addProperty("assign_course", text(user, "assign_course", ""));
        answer.addProperty("course_assigned", Integer.parseInt(text(user, "course_assigned", "0")));
        answer.addProperty("cat_assigned", Integer.parseInt(text(user, "cat_assigned", "0")));
        answer.addProperty("mobile_verification", Integer.parseInt(text(user, "mobile_verification", "0")));
        answer.addProperty("client_id", clientId);
        return answer;
    }

    /** The user whose beta_id (the app's user_id after login) is given. */
    static JsonObject user(StubServer server, String betaId) {
        return find(server.list("users"), "beta_id", betaId);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (text(e.getAsJsonObject(), key, "").equals(value) && !value.isEmpty())
                return e.getAsJsonObject();
        return null;
    }

    static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys)
            if (o.has(key))
                copy.add(key, o.get(key));
        return copy;
    }
}
