package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for notifications and the profile: the user's notification list by
 * page and one notification's detail (which marks it read); the student profile (courses, fees, attendance per
 * batch computed from the day-wise records, leave records) and the day-wise attendance; the profile photo upload
 * (stored, pending approval, served back by profile_photo) and the username change request (stored, and the
 * login name changed).
 */
class Notify {
    static final int PAGE_SIZE = 10;
    static final String[] LEAVE_STATUS = {"Pending", "Approved", "Rejected"};

    static void register(StubServer server) {
        server.register("get_all_notification", request -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : server.list("notifications"))
                if (Dashboard.text(e.getAsJsonObject(), "user_id", "").equals(request.param("user_id", "")))
                    mine.add(e.getAsJsonObject());
            mine.sort((a, b) -> Dashboard.text(b, "curDate", "").compareTo(Dashboard.text(a, "curDate", "")));
            int page = Integer.parseInt(request.param("current_page", "1"));
            int pages = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page < 1 || page > pages)
                return Map.of("success", 0, "message", "No notifications.");
            JsonArray data = new JsonArray();
            for (JsonObject n : mine.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, mine.size())))
                data.add(Dashboard.pick(n, "title", "message", "notification_id", "notification_type", "link", "curDate", "read_status"));
            return Map.of("success", 1, "current_page", String.valueOf(page), "total_page", pages, "data", data);
        });
        server.register("get_notification_detail", request -> {
            JsonObject n = null;
            for (JsonElement e : server.list("notifications"))
                if (Dashboard.text(e.getAsJsonObject(), "user_id", "").equals(request.param("user_id", ""))
                        && Dashboard.text(e.getAsJsonObject(), "notification_id", "").equals(request.param("notification_id", "")))
                    n = e.getAsJsonObject();
            if (n == null)
                return Map.of("success", 0, "message", "This notification is no longer available.");
            if (request.param("read_status", "").equals("1"))
                n.addProperty("read_status", "1");
            return Map.of("success", 1, "data", Dashboard.pick(n, "notification_type", "title", "message", "link", "notification_id"));
        });
        server.register("student_profile", request -> {
            JsonObject p = Dashboard.find(server.list("student_profiles"), "beta_id", request.param("beta_id", ""));
            if (p == null)
                return Map.of("success", 0, "error", 1, "message", "No profile found for this student.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("pic_status", p.get("pic_status").getAsInt());
            answer.addProperty("username_change", Dashboard.find(server.list("username_requests"), "beta_id",
                    request.param("beta_id", "")) == null ? 1 : 0);
            if (!Dashboard.text(p, "profile_pic", "").isEmpty())
                answer.addProperty("profile_pic", Dashboard.text(p, "profile_pic", ""));
            answer.add("course", p.get("courses"));
            answer.add("fee", p.get("fees"));
            JsonArray attendance = new JsonArray();
            for (JsonElement b : p.getAsJsonArray("batches")) {
                JsonObject row = Dashboard.pick(b.getAsJsonObject(), "id");
                row.addProperty("batch_name", Dashboard.text(b.getAsJsonObject(), "name", ""));
                row.addProperty("percentage", percentage(b.getAsJsonObject().getAsJsonArray("attendance")));
                attendance.add(row);
            }
            answer.add("attendance", attendance);
            JsonArray leaves = new JsonArray();
            for (JsonElement l : p.getAsJsonArray("leaves")) {
                JsonObject leave = l.getAsJsonObject();
                String[] from = Dashboard.text(leave, "from", "").split("-"); // yyyy-MM-dd
                JsonObject row = new JsonObject();
                row.addProperty("batch_name", batchName(p, Dashboard.text(leave, "batch_id", "")));
                row.addProperty("date", from[2] + " " + MONTHS[Integer.parseInt(from[1]) - 1].substring(0, 3));
                row.addProperty("year", from[0]);
                row.addProperty("month", MONTHS[Integer.parseInt(from[1]) - 1]);
                row.addProperty("status_val", leave.get("status_val").getAsInt());
                row.addProperty("status", LEAVE_STATUS[leave.get("status_val").getAsInt()]);
                leaves.add(row);
            }
            answer.add("leave_records", leaves);
            return answer;
        });
        server.register("attendance_details", request -> {
            JsonObject p = Dashboard.find(server.list("student_profiles"), "beta_id", request.param("beta_id", ""));
            if (p == null)
                return Map.of("success", 0, "error", 1, "message", "No attendance found for this student.");
            return Map.of("success", 1, "batch", p.getAsJsonArray("batches"));
        });
        server.register("browse_image", request -> {
            String betaId = request.param("user_id", "");
            JsonObject p = Dashboard.find(server.list("student_profiles"), "beta_id", betaId);
            Request.Part photo = request.files.get("edit_pro_pic");
            if (p == null || photo == null || photo.bytes.length == 0)
                return Map.of("success", 0, "message", "No image received.");
            request.user = betaId;
            JsonObject stored = new JsonObject();
            stored.addProperty("beta_id", betaId);
            stored.addProperty("file_name", photo.filename);
            stored.addProperty("data", Base64.getEncoder().encodeToString(photo.bytes));
            server.list("profile_photos").add(stored);
            String url = server.baseUrl() + "/app/uploads/profile_photo.php?action=profile_photo&beta_id=" + betaId
                    + "&v=" + server.list("profile_photos").size();
            p.addProperty("profile_pic", url);
            p.addProperty("pic_status", 0); // a new photo waits for approval
            return Map.of("filepath", url);
        });
        server.register("profile_photo", request -> {
            JsonObject last = null;
            for (JsonElement e : server.list("profile_photos"))
                if (Dashboard.text(e.getAsJsonObject(), "beta_id", "").equals(request.param("beta_id", "")))
                    last = e.getAsJsonObject();
            if (last == null)
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No photo."));
            return StubServer.Reply.bytes(Base64.getDecoder().decode(Dashboard.text(last, "data", "")), "image/jpeg");
        });
        server.register("username_change_request", request -> {
            String name = request.param("username", "").trim();
            String betaId = request.param("beta_id", "");
            JsonObject user = Dashboard.user(server, betaId);
            if (user == null || name.length() < 4 || name.length() > 20)
                return Map.of("success", 0, "message", "Please enter a username of 4 to 20 characters.");
            for (JsonElement e : server.list("users"))
                if (e != user && Dashboard.text(e.getAsJsonObject(), "user_name", "").equalsIgnoreCase(name))
                    return Map.of("success", 0, "message", "The username " + name + " is already taken.");
            JsonObject change = new JsonObject();
            change.addProperty("beta_id", betaId);
            change.addProperty("old_username", Dashboard.text(user, "user_name", ""));
            change.addProperty("username", name);
            server.list("username_requests").add(change);
            user.addProperty("user_name", name);
            return Map.of("success", 1, "message", "Your username is now " + name + ".");
        });
    }

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    /** The share of the days marked Present, as the app shows it (e.g. "66.7"). */
    static String percentage(JsonArray days) {
        int present = 0;
        for (JsonElement d : days)
            if (Dashboard.text(d.getAsJsonObject(), "status", "").equalsIgnoreCase("Present"))
                present++;
        return days.size() == 0 ? "0" : String.format(Locale.ENGLISH, "%.1f", present * 100.0 / days.size());
    }

    static String batchName(JsonObject profile, String batchId) {
        JsonObject batch = Dashboard.find(profile.getAsJsonArray("batches"), "id", batchId);
        return batch == null ? "" : Dashboard.text(batch, "name", "");
    }
}
