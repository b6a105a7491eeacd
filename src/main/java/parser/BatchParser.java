/*
 * Turns JSON array text into lists. One method reads batches, each keeping its own attendance as
 * raw JSON text; the other reads that text, passed back in, into one batch's day-wise rows. Every
 * key is read with getString, so one missing key makes the whole call throw JSONException instead
 * of returning a partial list.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.AttendanceItem;
import model.BatchItem;

/** Reads the batches of the attendance_details answer and the day-wise attendance of one batch. */
public class BatchParser {

    public static List<BatchItem> parseBatches(String json) throws JSONException {
        List<BatchItem> list = new ArrayList<>();
        // "[]" yields an empty list. Text that is not a JSON array throws before any row is read.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            BatchItem item = new BatchItem();
            item.setId(o.getString("id"));
            item.setName(o.getString("name"));
            // Left unparsed here; parseAttendance turns this text into rows when it is called with
            // it.
            item.setAttendanceJson(o.getString("attendance"));
            list.add(item);
        }
        return list;
    }

    public static List<AttendanceItem> parseAttendance(String json) throws JSONException {
        List<AttendanceItem> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AttendanceItem item = new AttendanceItem();
            item.setDate(o.getString("date"));
            item.setStatus(o.getString("status"));
            list.add(item);
        }
        return list;
    }
}
