/*
 * Parses a JSON schedule string from the fragment arguments into test name and date pairs and
 * lists them in a full-screen dialog. The one-argument constructor stores the string under "json",
 * onCreate reads it back, and onViewCreated parses it once the layout exists. Each entry of the
 * "schdule" array becomes a ScheduleItem, which ScheduleAdapter binds to two text views per row.
 * Any toolbar menu item closes the dialog.
 */
package schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledTestDialog extends DialogFragment {

    private String scheduleJson;
    private List<ScheduleItem> scheduleItems;

    public ScheduledTestDialog() {
    }

    /**
     * The string goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public ScheduledTestDialog(String json) {

        Bundle args = new Bundle();
        args.putString("json", json);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleJson = getArguments().getString("json");
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate; STYLE_NORMAL keeps the normal frame and the theme makes the window
        // full-screen.
        int style = STYLE_NORMAL, theme = com.pelriTro.android.gtaMyTestPrep.R.style.FullscreenDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(com.pelriTro.android.gtaMyTestPrep.R.layout.scheduled_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(com.pelriTro.android.gtaMyTestPrep.R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::dismissOnMenuItem);
        RecyclerView rc = view.findViewById(com.pelriTro.android.gtaMyTestPrep.R.id.rc);
        try {
            // The list is created before parsing, so the adapter below always gets a list; if a
            // JSONException hits partway, the entries read before the bad one stay and are shown.
            scheduleItems = new ArrayList<>();
            JSONObject schedule = new JSONObject(scheduleJson),
                    scheduleObj;
            JSONArray jsonArray = schedule.getJSONArray("schdule");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned to text and parsed again, so an element that is not a
                // JSON object, or lacks "test_name" or "date", throws and ends the loop.
                scheduleObj = new JSONObject(jsonArray.get(i).toString());
                ScheduleItem scheduleItem = new ScheduleItem();
                scheduleItem.setTestName(scheduleObj.getString("test_name"));
                scheduleItem.setDate(scheduleObj.getString("date"));
                scheduleItems.add(scheduleItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleAdapter adapter = new ScheduleAdapter(scheduleItems);
        rc.setAdapter(adapter);
        rc.setLayoutManager(new LinearLayoutManager(getContext()));
        // This tells the RecyclerView that its size does not change with the adapter's content;
        // the list is set once here.
        rc.setHasFixedSize(true);
    }

    /**
     * Matches the menu item click listener signature; returning true reports the click as handled.
     */
    private boolean dismissOnMenuItem(MenuItem item) {
        dismiss();
        return true;
    }

    static class ScheduleItem {
        private String testName, date;

        public String getTestName() {
            return testName;
        }

        public String getDate() {
            return date;
        }

        public void setTestName(String testName) {
            this.testName = testName;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Binds the list it is given, without copying it, and uses each position as a direct index
     * into it.
     */
    static class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

        List<ScheduleItem> items;

        ScheduleAdapter(List<ScheduleItem> items) {
            this.items = items;
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.pelriTro.android.gtaMyTestPrep.R.layout.scheduled_test_item, parent, false);

            return new ScheduleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {

            // The name and date are shown as text exactly as read from the JSON, with no date
            // formatting.
            holder.nameView.setText(items.get(position).getTestName());
            holder.timeView.setText(items.get(position).getDate());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView, timeView;

            public ScheduleViewHolder(View itemView) {
                super(itemView);

                nameView = itemView.findViewById(com.pelriTro.android.gtaMyTestPrep.R.id.name);
                timeView = itemView.findViewById(com.pelriTro.android.gtaMyTestPrep.R.id.time);
            }
        }
    }

}
