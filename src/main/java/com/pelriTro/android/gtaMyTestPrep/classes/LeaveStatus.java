/*
 * Shows the leave records of the user whose id is stored in preferences, fetched from the server
 * into a list, and lets the user move on to applying for leave. onCreate wires the views with an
 * empty adapter and calls loadLeaveRecords. When a network is available, loadLeaveRecords posts
 * the stored user_id behind a full-screen loading dialog; otherwise it shows the no-network image.
 * onResponse closes that dialog and either rebuilds the list, shows the server's message in the
 * empty view, or shows the message view. Tapping the no-network image or the message view retries
 * the load through onClick.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType.SERVICE_LEAVE_RECORDS;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.closeDialog;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.getMessageFromJson;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.isOnline;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.isSuccess;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showSnackbar;
import static prefs.GlobalState.networkUnavailableMessage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Question;

import adapter3.LeaveRecordRecyclerAdapter;

public class LeaveStatus extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Records parsed from the latest response; a successful response replaces this with a new list
     * rather than clearing it.
     */
    List<Question> leaves;
    LeaveRecordRecyclerAdapter adapter;
    ImageView noNetworkView;
    TextView messageView;
    Button applyButton;

    /**
     * url, requestParams and requestTask are rebuilt on every load, so each retry sends a fresh
     * request.
     */
    String url;
    FormBody.Builder requestParams;
    ServiceRequestTask requestTask;
    /**
     * Created once in onCreate and reused for every load: it is shown before the request runs and
     * closed first thing in onResponse.
     */
    private Dialog progressDialog;
    TextView emptyView;


    /**
     * Hides any earlier message, then either starts the request or swaps the list for the
     * no-network image. The list is made visible before any answer arrives, so onResponse must
     * hide it again on failure.
     */
    private void loadLeaveRecords() {
        messageView.setVisibility(View.GONE);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            url = CommonUtil.getWebUrl(this) + "/app/k12/K12_TA.php/leave_record";
            requestParams = new FormBody.Builder()
                    .add("user_id", PrefsHelper.getString(this, "user_id"));
            requestTask = new ServiceRequestTask(this, url, requestParams, SERVICE_LEAVE_RECORDS, this);
            // The task is handed to the loading dialog before execute, so the dialog is tied to
            // the running request.
            CommonUtil.showLoadingFull(progressDialog, this, requestTask, "Loading...", false, false);
            requestTask.execute();
            noNetworkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(final String response, final RequestType requesttype, final boolean status) {
        closeDialog(progressDialog);
        if (!response.isEmpty()) {
            if (isSuccess(response)) {
                leaves = new ArrayList<>();
                try {
                    JSONArray details;
                    JSONObject json = new JSONObject(response);
                    details = json.getJSONArray("details");
                    // Each entry of details becomes one Question, with fromdate kept as prompt,
                    // todate as explanation, status as option C, reason as option D, batch_name as
                    // option E, status_val as points and month as correct option. A missing key
                    // leaves that slot at its default.
                    for (int i = 0; i < details.length(); i++) {
                        Question question = new Question();
                        JSONObject object = details.getJSONObject(i);

                        if (object.has("fromdate")) {
                            question.setPrompt(object.getString("fromdate"));
                        }
                        if (object.has("todate")) {
                            question.setExplanation(object.getString("todate"));
                        }
                        if (object.has("status")) {
                            question.setOptionC(object.getString("status"));
                        }
                        if (object.has("reason")) {
                            question.setOptionD(object.getString("reason"));
                        }
                        if (object.has("batch_name")) {
                            question.setOptionE(object.getString("batch_name"));
                        }
                        if (object.has("status_val")) {
                            // A non-numeric status_val throws, and because the catch sits outside
                            // the loop, the whole list is abandoned.
                            question.setPoints(object.getInt("status_val"));
                        }
                        if (object.has("month")) {
                            question.setCorrectOption(object.getString("month"));
                        }
                        leaves.add(question);
                    }
                    // An empty details array leaves the adapter set in onCreate in place, so the
                    // list stays empty.
                    if (!leaves.isEmpty()) {
                        // Each successful load attaches a new adapter and layout manager instead
                        // of updating the existing adapter's list.
                        adapter = new LeaveRecordRecyclerAdapter(this, leaves);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Only an explicit success of 0 shows the message. A missing key makes getInt
                    // throw into the catch, and any other value shows nothing.
                    if (new JSONObject(response).getInt("success") == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        // The server message is parsed as HTML, so markup in it is rendered.
                        emptyView.setText(Html.fromHtml(getMessageFromJson(response)));
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An empty response hides both the list and the empty view and leaves only the message
            // view, which onClick turns into a retry.
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(Html.fromHtml(getMessageFromJson(response)));
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen before starting TutorApplyLeave, so backing out of that screen does not
     * return here. When offline, it only shows a snackbar anchored on the list.
     */
    public void applyLeave(View view) {
        if (isOnline(this)) {
            finish();
            startActivity(new Intent(this, TutorApplyLeave.class));
        } else {
            showSnackbar(recyclerView, networkUnavailableMessage);
        }
    }

    @Override
    public void onClick(View view) {
        // Both retry targets are matched by id, and every other view is ignored.
        if (view.getId() == noNetworkView.getId() || view.getId() == messageView.getId()) {
            loadLeaveRecords();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        // Created before loadLeaveRecords runs, because the load shows it immediately.
        progressDialog = new Dialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme supplies no action bar.
        Objects.requireNonNull(actionBar)
                .setDisplayHomeAsUpEnabled(true);
        noNetworkView = findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        messageView = findViewById(R.id.message);
        messageView.setOnClickListener(this);
        leaves = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        // An empty adapter is attached up front, so the list has an adapter before any response
        // arrives.
        adapter = new LeaveRecordRecyclerAdapter(this, leaves);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // emptyView is looked up only after this call, and onResponse uses it.
        loadLeaveRecords();
        applyButton = findViewById(R.id.applyLeave);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * Home acts as back. Every item is reported handled by returning true, without being passed to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
