/*
 * onCreate sets up the toolbar, list and loading dialog. It then posts the stored beta_id and the
 * batch, subject and topic extras to the schedule-topic service and shows the loading dialog until
 * onResponse runs. onResponse rebuilds the adapter's static record list from the reply's
 * missed_topics, keeping only entries whose request_ppt is nonzero. It then refreshes the list and
 * shows the message text only when no record was kept. The toolbar's up button finishes the
 * activity.
 */
package app.ralnoren;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ServiceRequestTask;
import listeners.ResponseListener;
import okhttp3.FormBody;
import prefs.PrefsHelper;

/**
 * The status of the student's presentation requests for the topic chosen in MissedPptFragment (extras batch_id,
 * subject_id, topic_id = the topic): the topic's missed classes that were requested, each with its state, in
 * MissedPptAdapter.
 */
public class MissedPptStatusActivity extends AppCompatActivity implements ResponseListener {
    TextView noItemText;
    MissedPptAdapter adapter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missed_ppt_status);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.missed_ppt_status_title);
        noItemText = findViewById(R.id.no_item_text);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MissedPptAdapter(this);
        recyclerView.setAdapter(adapter);
        // Created before the request so showLoadingSimple has a dialog to show and onResponse one
        // to close.
        loadingDialog = new Dialog(this);

        // The topic_id extra is sent under the form key topic.
        FormBody.Builder params = new FormBody.Builder()
                .add("beta_id", PrefsHelper.getString(this, "beta_id"))
                .add("batch_id", getIntent().getStringExtra("batch_id"))
                .add("subject_id", getIntent().getStringExtra("subject_id"))
                .add("topic", getIntent().getStringExtra("topic_id"));
        ServiceRequestTask task = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/common_services/module_student_records.php/student_schedule_topic_ppts",
                params, CommonUtil.RequestType.GET_MISSED_PPT, this);
        CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
        task.execute();
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType request, boolean success) {
        CommonUtil.closeDialog(loadingDialog);
        // The record list is static on MissedPptAdapter, so without this clear, rows from an
        // earlier load would remain.
        MissedPptAdapter.missedRecords.clear();
        // This fallback survives when the reply is not JSON or lacks an expected field, since the
        // catch only logs.
        String message = "Something went wrong. Please try later";
        try {
            JSONObject data = new JSONObject(result);
            if (data.getInt("success") == 1) {
                JSONArray topics = data.getJSONArray("missed_topics");
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject topic = topics.getJSONObject(i);
                    // Entries with request_ppt 0 are skipped; for example three topics with
                    // request_ppt 1, 0 and 2 give two rows.
                    if (topic.getInt("request_ppt") == 0)
                        continue;
                    RecordItem record = new RecordItem();
                    // Title holds the request_ppt value, status the topic name and detail the
                    // topic id.
                    record.setTitle(topic.getInt("request_ppt"));
                    record.setDate(topic.getString("date"));
                    record.setStatus(topic.getString("topic_name"));
                    record.setDetail(topic.getString("topic_id"));
                    MissedPptAdapter.missedRecords.add(record);
                }
                // Seen only when success is 1 but every entry was skipped or the array was empty.
                message = getString(R.string.missed_ppt_no_request);
            } else {
                // When success is not 1, the server's own message is shown.
                message = data.getString("message");
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "MissedPptStatus", e.toString());
        }
        adapter.notifyDataSetChanged();
        noItemText.setText(message);
        // The message appears only when no record was kept, so after a partial parse failure the
        // rows already added show and the error text stays hidden.
        noItemText.setVisibility(MissedPptAdapter.missedRecords.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
