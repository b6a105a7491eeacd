/*
 * Turns each list in a student's profile from JSON array text into model objects, one method per
 * list, walking each array in order and keeping every row. Courses use optString, so a missing key
 * gives "" and the row is still kept. Fees, attendance and leaves use getString and getInt, so any
 * missing key aborts that whole list with JSONException. The methods share no state and can be
 * called in any order.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.AttendanceBatch;
import model.CourseEnrollment;
import model.FeePayment;
import model.LeaveRecord;

/** Reads the lists of the student_profile answer (each a JSON array, given as its text). */
public class ProfileParser {

    public static List<CourseEnrollment> parseCourses(String json) throws JSONException {
        List<CourseEnrollment> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CourseEnrollment item = new CourseEnrollment();
            // optString returns "" for an absent key, so a course without end_date still appears,
            // with an empty date.
            item.setCourseName(o.optString("course_name"));
            item.setBatchName(o.optString("batch_name"));
            item.setEndDate(o.optString("end_date"));
            list.add(item);
        }
        return list;
    }

    public static List<FeePayment> parseFees(String json) throws JSONException {
        List<FeePayment> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            FeePayment item = new FeePayment();
            item.setDate(o.getString("date"));
            item.setAmount(o.getString("amount"));
            item.setStatus(o.getString("status"));
            list.add(item);
        }
        return list;
    }

    public static List<AttendanceBatch> parseAttendance(String json) throws JSONException {
        List<AttendanceBatch> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AttendanceBatch item = new AttendanceBatch();
            item.setId(o.getString("id"));
            item.setBatchName(o.getString("batch_name"));
            // Kept as text, so the caller formats it and deals with non-numeric values itself.
            item.setPercentage(o.getString("percentage"));
            list.add(item);
        }
        return list;
    }

    public static List<LeaveRecord> parseLeaves(String json) throws JSONException {
        List<LeaveRecord> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            LeaveRecord item = new LeaveRecord();
            item.setBatchName(o.getString("batch_name"));
            item.setDate(o.getString("date"));
            item.setYear(o.getString("year"));
            // The "month" key is stored as the month name, next to the year, which is also kept as
            // text.
            item.setMonthName(o.getString("month"));
            item.setStatus(o.getString("status"));
            // Read with getInt, so a value that cannot be read as an int throws and the whole
            // leave list is lost. The text status read above is kept beside this code.
            item.setStatusCode(o.getInt("status_val"));
            list.add(item);
        }
        return list;
    }
}
