package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Backend stand-in (StubServer) operations for attendance, leave and feedback. They read the student's batches,
 * day-wise attendance and leaves from the profile data (student_profiles, shared with Notify) and the faculty of
 * each batch from batch_faculty: the batches and their faculty (student_batch, student_faculty), the course-wise
 * attendance with the leave record (leave_record), the monthly attendance of a year (view_attendance), the days
 * missed in a month (view_absent), a leave application (apply_leave, stored as pending), and faculty feedback,
 * app feedback and messages to the CEO (feedback, messageCEO), which are stored.
 */
class Records {
    static void register(StubServer server) {
        server.register("student_batch", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            if (p == null || p.getAsJsonArray("batches").size() == 0)
                return Map.of("success", 0, "message", "No batch is assigned to you.");
            JsonArray batches = new JsonArray();
            for (JsonElement b : p.getAsJsonArray("batches"))
                batches.add(Dashboard.pick(b.getAsJsonObject(), "id", "name"));
            return Map.of("success", 1, "batch", batches);
        });
        server.register("student_faculty", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            String batchId = request.param("batch_id", "");
            if (p == null || Dashboard.find(p.getAsJsonArray("batches"), "id", batchId) == null)
                return Map.of("success", 0, "message", "This batch is not yours.");
            JsonArray faculty = new JsonArray();
            for (JsonElement f : server.list("batch_faculty"))
                if (Dashboard.text(f.getAsJsonObject(), "batch_id", "").equals(batchId))
                    faculty.add(Dashboard.pick(f.getAsJsonObject(), "id", "name"));
            if (faculty.size() == 0)
                return Map.of("success", 0, "message", "No faculty is listed for this batch.");
            return Map.of("success", 1, "faculty", faculty);
        });
        server.register("leave_record", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            if (p == null)
                return Map.of("success", 0, "message", "No attendance or leave record found.");
            JsonArray courses = new JsonArray();
            for (JsonElement b : p.getAsJsonArray("batches")) {
                JsonObject batch = b.getAsJsonObject();
                String name = Dashboard.text(batch, "name", "");
                for (JsonElement c : p.getAsJsonArray("courses"))
                    if (Dashboard.text(c.getAsJsonObject(), "batch_name", "").equals(name))
                        name = Dashboard.text(c.getAsJsonObject(), "course_name", name);
                JsonObject row = new JsonObject();
                row.addProperty("course_name", name);
                row.addProperty("attendance", Double.parseDouble(Notify.percentage(batch.getAsJsonArray("attendance"))));
                courses.add(row);
            }
            List<JsonObject> leaves = new ArrayList<>();
            for (JsonElement l : p.getAsJsonArray("leaves"))
                leaves.add(l.getAsJsonObject());
            leaves.sort((a, b) -> Dashboard.text(b, "from", "").compareTo(Dashboard.text(a, "from", "")));
            JsonArray details = new JsonArray();
            for (JsonObject leave : leaves) {
                LocalDate from = LocalDate.parse(Dashboard.text(leave, "from", ""));
                LocalDate to = LocalDate.parse(Dashboard.text(leave, "to", from.toString()));
                int status = leave.get("status_val").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("fromdate", display(from));
                row.addProperty("todate", display(to));
                row.addProperty("status", Notify.LEAVE_STATUS[status]);
                row.addProperty("reason", Dashboard.text(leave, "reason", ""));
                row.addProperty("batch_name", Notify.batchName(p, Dashboard.text(leave, "batch_id", "")));
                row.addProperty("status_val", status);
                row.addProperty("month", Notify.MONTHS[from.getMonthValue() - 1].substring(0, 3));
                details.add(row);
            }
            return Map.of("success", 1, "course_attendance_detail", courses, "details", details);
        });
        server.register("apply_leave", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            if (p == null)
                return Map.of("success", 0, "message", "No student found.");
            String reason = request.param("reason", "").trim();
            LocalDate from, to;
            try {
                from = LocalDate.parse(request.param("from_date", ""));
                to = LocalDate.parse(request.param("to_date", ""));
            } catch (DateTimeParseException e) {
                return Map.of("success", 0, "message", "Please give the dates of your leave.");
            }
            if (to.isBefore(from))
                return Map.of("success", 0, "message", "'To Date' can't be before 'From Date'.");
            if (reason.isEmpty())
                return Map.of("success", 0, "message", "Please give a reason for your leave.");
            List<String> batchIds = new ArrayList<>();
            for (String id : request.param("batch_id", "").split(","))
                if (!id.trim().isEmpty()) {
                    if (Dashboard.find(p.getAsJsonArray("batches"), "id", id.trim()) == null)
                        return Map.of("success", 0, "message", "Batch " + id.trim() + " is not yours.");
                    batchIds.add(id.trim());
                }
            if (batchIds.isEmpty())
                return Map.of("success", 0, "message", "Please select batch.");
            for (String batchId : batchIds) {
                JsonObject leave = new JsonObject();
                leave.addProperty("batch_id", batchId);
                leave.addProperty("from", from.toString());
                leave.addProperty("to", to.toString());
                leave.addProperty("reason", reason);
                leave.addProperty("status_val", 0);
                p.getAsJsonArray("leaves").add(leave);
            }
            return Map.of("success", 1, "message", "Your leave application has been sent.");
        });
        server.register("view_attendance", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            String year = request.param("year", "");
            Map<Integer, int[]> months = new LinkedHashMap<>(); // month -> {present, days}
            for (JsonObject day : days(p))
                if (Dashboard.text(day, "date", "").startsWith(year + "-")) {
                    int[] count = months.computeIfAbsent(LocalDate.parse(Dashboard.text(day, "date", "")).getMonthValue(), m -> new int[2]);
                    count[0] += Dashboard.text(day, "status", "").equalsIgnoreCase("Present") ? 1 : 0;
                    count[1]++;
                }
            if (months.isEmpty())
                return Map.of("success", 0, "message", "No attendance found for " + year + ".");
            JsonArray rows = new JsonArray();
            for (int month : new TreeSet<>(months.keySet())) {
                int[] count = months.get(month);
                JsonObject row = new JsonObject();
                row.addProperty("month", Notify.MONTHS[month - 1]);
                row.addProperty("percentage", String.format(Locale.ENGLISH, "%.1f %%", count[0] * 100.0 / count[1]));
                row.addProperty("attendance_message", "Present on " + count[0] + " of " + count[1] + " days");
                rows.add(row);
            }
            return Map.of("success", 1, "Attendance", rows);
        });
        server.register("view_absent", request -> {
            JsonObject p = profile(server, request.param("user_id", ""));
            String prefix = request.param("year", "") + "-" + request.param("month", "") + "-";
            TreeSet<String> absent = new TreeSet<>();
            for (JsonObject day : days(p))
                if (Dashboard.text(day, "date", "").startsWith(prefix) && !Dashboard.text(day, "status", "").equalsIgnoreCase("Present"))
                    absent.add(Dashboard.text(day, "date", ""));
            if (absent.isEmpty())
                return Map.of("success", 0, "message", "You were not absent this month.");
            JsonArray dates = new JsonArray();
            for (String date : absent) {
                LocalDate d = LocalDate.parse(date);
                JsonObject row = new JsonObject();
                row.addProperty("date", d.getYear() + "-" + Notify.MONTHS[d.getMonthValue() - 1] + "-" + String.format("%02d", d.getDayOfMonth()));
                dates.add(row);
            }
            return Map.of("success", 1, "Absent_dates", dates); // no message: the app reads the dates only then
        });
        server.register("feedback", request -> {
            String comment = request.param("comment", "").trim();
            double rating = Double.parseDouble(request.param("rating", "0"));
            boolean faculty = request.params.containsKey("faculty_id");
            if (Dashboard.user(server, request.param("student_id", "")) == null)
                return Map.of("success", 0, "message", "No student found.");
            if (rating <= 0 || (faculty && comment.isEmpty()))
                return Map.of("success", 0, "message", "Please give a rating and your comments.");
            if (faculty && Dashboard.find(server.list("batch_faculty"), "id", request.param("faculty_id")) == null)
                return Map.of("success", 0, "message", "No such faculty member.");
            JsonObject stored = new JsonObject();
            for (String key : faculty ? new String[]{"faculty_id", "student_id", "rating", "comment"}
                    : new String[]{"student_id", "rating", "title", "comment"})
                stored.addProperty(key, request.param(key, "").trim());
            server.list(faculty ? "faculty_feedback" : "app_feedback").add(stored);
            return Map.of("success", 1, "message", "Thank you for your feedback.");
        });
        server.register("messageCEO", request -> {
            String subject = request.param("subject", "").trim();
            String message = request.param("message", "").trim();
            if (Dashboard.user(server, request.param("user_id", "")) == null)
                return Map.of("success", 0, "message", "No student found.");
            if (subject.isEmpty() || message.isEmpty())
                return Map.of("success", 0, "message", "Please write a subject and a message.");
            JsonObject stored = new JsonObject();
            stored.addProperty("user_id", request.param("user_id"));
            stored.addProperty("subject", subject);
            stored.addProperty("message", message);
            server.list("ceo_messages").add(stored);
            return Map.of("success", 1, "message", "Your message has been sent to the CEO.");
        });
    }

    /** The profile (batches, courses, day-wise attendance, leaves) of the student whose user_id is given. */
    static JsonObject profile(StubServer server, String userId) {
        return Dashboard.find(server.list("student_profiles"), "beta_id", userId);
    }

    /** Every attendance day of the student, over all batches. */
    static List<JsonObject> days(JsonObject profile) {
        List<JsonObject> days = new ArrayList<>();
        if (profile != null)
            for (JsonElement b : profile.getAsJsonArray("batches"))
                for (JsonElement d : b.getAsJsonObject().getAsJsonArray("attendance"))
                    days.add(d.getAsJsonObject());
        return days;
    }

    static String display(LocalDate date) {
        return String.format("%02d-%02d-%d", date.getDayOfMonth(), date.getMonthValue(), date.getYear());
    }
}
