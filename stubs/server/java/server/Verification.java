package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Random;

/**
 * Backend stand-in (StubServer) operations for mobile verification, OTP, forgotten and changed passwords.
 * forgot_password finds the user by email or mobile; it and send_code make a 4-digit code for an email or a
 * +91 number and keep it in the data under "otps" (keyed by the number or email, with the user it is for:
 * a test reads it there, as the user reads the SMS). verify_resend_code checks that code, mobile_verify_fcm
 * takes a phone sign-in's uid; for a password recovery (the request names the "username") either lets the
 * user set a new password once ("password_resets"), otherwise it marks the number verified.
 * change_password needs the current password, or that permission, and sets the new one.
 */
class Verification {
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        server.register("forgot_password", request -> {
            String value = request.param("username", "").trim();
            String isdCode = request.param("isd_code", "");
            JsonObject user = Dashboard.find(server.list("users"), isdCode.isEmpty() ? "email" : "mobile", value);
            if (user == null)
                return fail("No account is registered with " + value);
            String userId = Dashboard.text(user, "beta_id", "");
            if (isdCode.isEmpty() || isdCode.equals("+91"))
                sendCode(server, userId, value);
            return Map.of("success", 1, "user_id", userId, "message", "Code sent");
        });
        server.register("send_code", request -> {
            JsonObject user = Dashboard.user(server, request.param("user_id", ""));
            String phone = request.param("phone", "").trim();
            if (user == null || phone.isEmpty())
                return fail("Please enter a valid mobile number");
            sendCode(server, Dashboard.text(user, "beta_id", ""), phone);
            return Map.of("success", 1, "message", "Code sent");
        });
        server.register("verify_resend_code", request -> {
            String phone = request.param("phone", "").trim();
            JsonObject user = Dashboard.user(server, request.param("user_id", ""));
            JsonObject otp = otps(server).has(phone) ? otps(server).getAsJsonObject(phone) : null;
            if (user == null || otp == null || !Dashboard.text(otp, "user_id", "").equals(Dashboard.text(user, "beta_id", ""))
                    || !Dashboard.text(otp, "code", "").equals(request.param("code", "")))
                return fail("Invalid verification code");
            otps(server).remove(phone);
            return verified(server, user, request.params.containsKey("username"), phone, request.param("isd_code", ""));
        });
        server.register("mobile_verify_fcm", request -> {
            JsonObject user = Dashboard.user(server, request.param("user_id", ""));
            boolean recovery = request.params.containsKey("username");
            String mobile = request.param("mobile", "");
            if (user == null || request.param("uid", "").isEmpty()
                    || (recovery && !mobile.equals(Dashboard.text(user, "mobile", ""))))
                return fail("The mobile number could not be verified");
            return verified(server, user, recovery, mobile, request.param("isd_code", ""));
        });
        server.register("change_password", request -> {
            JsonObject user = Dashboard.user(server, request.param("user_id", ""));
            String currentPassword = request.param("current_pass");
            String newPassword = request.param("new_pass", "");
            if (user == null)
                return fail("Unknown user");
            if (currentPassword != null ? !currentPassword.equals(Dashboard.text(user, "password", ""))
                    : !server.list("password_resets").remove(new JsonPrimitive(Dashboard.text(user, "beta_id", ""))))
                return fail("Your current password is incorrect");
            user.addProperty("password", newPassword);
            return Map.of("success", 1, "message", "Your password has been changed successfully.");
        });
    }

    private static JsonObject otps(StubServer server) {
        if (!server.data().has("otps"))
            server.data().add("otps", new JsonObject());
        return server.data().getAsJsonObject("otps");
    }

    static void sendCode(StubServer server, String userId, String contact) {
        JsonObject otp = new JsonObject();
        otp.addProperty("user_id", userId);
        otp.addProperty("code", String.valueOf(1000 + RANDOM.nextInt(9000)));
        otps(server).add(contact, otp);
    }

    private static Map<String, Object> verified(StubServer server, JsonObject user, boolean recovery, String mobile, String isdCode) {
        if (recovery) {
            server.list("password_resets").add(Dashboard.text(user, "beta_id", ""));
            return Map.of("success", 1, "message", "Verified. Please set a new password.");
        }
        user.addProperty("mobile", mobile);
        user.addProperty("isd_code", isdCode);
        user.addProperty("mobile_verification", 1);
        return Map.of("success", 1, "message", "Your mobile number is verified.", "client_id", Dashboard.text(user, "client_id", ""));
    }

    private static Map<String, Object> fail(String message) {
        return Map.of("success", 0, "message", message);
    }
}
