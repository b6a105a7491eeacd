package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Backend stand-in (StubServer) operations for accounts: classlogin (checks the stored password and answers the
 * user's account data and feature flags, Dashboard.profile), social_login (finds the user by the social id or the
 * email, or makes one, and answers the same plus the email and password the app logs in with later) and signup
 * (makes an unverified user who can then log in with the email and password, and sends the code to a +91 number
 * as send_code does; other numbers are verified by phone sign-in).
 */
class Accounts {
    static void register(StubServer server) {
        server.register("classlogin", request -> {
            String name = request.param("user_name", request.param("username", ""));
            JsonObject user = Dashboard.find(server.list("users"), "user_name", name);
            if (user == null)
                user = Dashboard.find(server.list("users"), "email", name);
            if (user == null || !Dashboard.text(user, "password", "").equals(request.param("password", "")))
                return Map.of("success", 0, "message", "Invalid username or password.");
            user.addProperty("reg_id", request.param("regId", ""));
            request.user = Dashboard.text(user, "beta_id", "");
            JsonObject answer = Dashboard.profile(server, user);
            if (!answer.has("upload_sheets"))
                answer.addProperty("upload_sheets", 0); // the start-up's silent log-in reads it as required
            return answer;
        });
        server.register("social_login", request -> {
            String socialKey = request.param("social_type", "") + ":" + request.param("social_id", "");
            String email = request.param("email", "");
            JsonObject user = Dashboard.find(server.list("users"), "social_key", socialKey);
            if (user == null)
                user = Dashboard.find(server.list("users"), "email", email);
            if (user == null) {
                if (request.param("social_id", "").isEmpty())
                    return Map.of("success", 0, "message", "The sign-in gave no account.");
                user = newUser(server, email.isEmpty() ? socialKey : email, email, UUID.randomUUID().toString().substring(0, 8),
                        request.param("name", ""), request.param("client_id", "4833"));
            }
            user.addProperty("social_key", socialKey);
            request.user = Dashboard.text(user, "beta_id", "");
            JsonObject answer = Dashboard.profile(server, user);
            String login = Dashboard.text(user, "email", "");
            answer.addProperty("email", login.isEmpty() ? Dashboard.text(user, "user_name", "") : login);
            answer.addProperty("password", Dashboard.text(user, "password", ""));
            return answer;
        });
        server.register("signup", request -> {
            String email = request.param("email", "");
            if (Dashboard.find(server.list("users"), "user_name", email) != null || Dashboard.find(server.list("users"), "email", email) != null)
                return Map.of("success", 0, "message", "<b>" + email + "</b> is already registered. Please log in.");
            JsonObject user = newUser(server, email, email, request.param("password", ""), request.param("name", ""),
                    request.param("client_id", "4833"));
            user.addProperty("mobile", request.param("mobile", ""));
            user.addProperty("isd_code", request.param("isd_code", ""));
            if (request.param("isd_code", "").isEmpty() || request.param("isd_code", "").equals("+91"))
                Verification.sendCode(server, Dashboard.text(user, "beta_id", ""), request.param("mobile", "")); // the app's screen waits for it
            return Map.of("success", 1, "user_id", Dashboard.text(user, "beta_id", ""));
        });
    }

    /** Adds an unverified user without a category, with the next free beta_id. */
    private static JsonObject newUser(StubServer server, String userName, String email, String password, String name, String clientId) {
        int betaId = 1000;
        for (JsonElement u : server.list("users"))
            betaId = Math.max(betaId, Integer.parseInt(Dashboard.text(u.getAsJsonObject(), "beta_id", "0")));
        JsonObject user = new JsonObject();
        user.addProperty("user_name", userName);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("beta_id", String.valueOf(betaId + 1));
        user.addProperty("name", name);
        user.addProperty("client_id", clientId);
        user.addProperty("user_type", 0);
        user.addProperty("mobile_verification", 0);
        user.addProperty("cat_assigned", 0);
        server.list("users").add(user);
        return user;
    }
}
