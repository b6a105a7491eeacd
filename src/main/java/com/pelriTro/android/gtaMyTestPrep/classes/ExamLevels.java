/*
 * Lists the exam levels of one main category and opens ExamLevelSubCategories for the level that
 * is tapped. onCreate sets up the toolbar and list, then calls loadExamLevels, which posts the
 * user id, category id and challenge flag to the exam_levels service. onResponse closes the dialog
 * and passes EXAM_LEVEL_ID replies to parseExamLevels. That method flattens the levels of every
 * category into examLevels and attaches an adapter that reports taps back to onLevelClick.
 * onLevelClick forwards the chosen level's id and name, together with the main category from this
 * screen's own extras.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.ExamLevelAdapter;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.Standing;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevels extends AppCompatActivity implements ResponseListener, ExamLevelAdapter.OnLevelClickListener, View.OnClickListener {
    CustomTextviews noItemText;
    RecyclerView recyclerView;
    ServiceRequestTask examLevelsTask;
    /**
     * Standing fields are reused: teamName holds the level name, playerName the level id, losses
     * total_attempted and wins total_tests.
     */
    ArrayList<Standing> examLevels;
    ExamLevelAdapter examLevelsAdapter;
    RelativeLayout examLevelsLayout;
    ImageView noNetworkImage;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog, views and list are created before loadExamLevels runs, because that method
        // and the response handlers use all of them.
        setContentView(R.layout.exam_level);

        progressDialog = new Dialog(this);
        Toolbar toolBar = findViewById(R.id.exm_lvl_header);

        setSupportActionBar(toolBar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("main_cat_name"));
        examLevelsLayout = findViewById(R.id.examlevels);
        noItemText = findViewById(R.id.noitemfound);
        recyclerView = findViewById(R.id.exam_level);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        examLevels = new ArrayList<Standing>();
        noNetworkImage = findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        loadExamLevels();
    }

    private void parseExamLevels(String s, CommonUtil.RequestType requestType) {
        try {
            JSONObject jsonObj = new JSONObject(s);
            // A success value of 0 means the server sent a message to show instead of levels; it
            // may contain HTML, which fromHtml renders.
            if (jsonObj.getInt("success") == 0) {
                noItemText.setText(Html.fromHtml(jsonObj.getString("message")));
                noItemText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // The exam_levels arrays of all category_exam entries are joined in order; for
                // example, categories with 2 and 3 levels give 5 rows, with the first category's
                // rows first.
                JSONArray mainCategories = jsonObj.getJSONArray("category_exam");
                for (int i = 0; i < mainCategories.length(); i++) {
                    JSONObject categoryObj = mainCategories.getJSONObject(i);
                    JSONArray levelArray = categoryObj.getJSONArray("exam_levels");
                    for (int j = 0; j < levelArray.length(); j++) {
                        Standing level = new Standing();
                        JSONObject levelObject = levelArray.getJSONObject(j);
                        level.setTeamName(levelObject.getString("name"));
                        level.setPlayerName(levelObject.getString("id"));
                        level.setLosses(levelObject.getInt("total_attempted"));
                        level.setWins(levelObject.getInt("total_tests"));
                        // Rows are appended to examLevels, and this method does not clear the list
                        // first.
                        this.examLevels.add(level);
                    }
                }
                // Adapter setup errors are only logged, so no message is shown and the list stays
                // without an adapter.
                try {
                    examLevelsAdapter = new ExamLevelAdapter(this, examLevels);
                    recyclerView.setAdapter(examLevelsAdapter);
                    // Each successful parse adds another divider decoration to the same
                    // RecyclerView.
                    recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                    examLevelsAdapter.setOnLevelClickListener(this);
                } catch (Exception e) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exam_level=", e.toString());

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are reported with the raw response; other exceptions fall to the
            // next handler, which shows the same text.
            CommonUtil.handleRequestError(this, requestType, s, e);
            noItemText.setText("Something went wrong. Please try later");
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            noItemText.setText("Something went wrong. Please try later");
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String s, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(progressDialog);
        if (s.isEmpty()) {
            noItemText.setText("Something went wrong. Please try later");
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (requestType == CommonUtil.RequestType.EXAM_LEVEL_ID) {
            parseExamLevels(s, requestType);
        }
    }

    public void loadExamLevels() {
        // Returns early while an earlier request is still running, so repeated taps on the
        // no-network image do not start duplicate requests.
        if (examLevelsTask != null && examLevelsTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", PrefsHelper.getString(this, "user_id"));
        params.add("category_id", getIntent().getExtras().getString("main_cat_id"));
        // getBoolean yields false when the extra is absent; the value is sent as the text "true"
        // or "false".
        params.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            examLevelsTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels",
                    params, CommonUtil.RequestType.EXAM_LEVEL_ID,this);
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            // The task is passed with the dialog so the loading helper is tied to this request.
            CommonUtil.showLoadingWithTask(progressDialog, this, "Loading...", examLevelsTask, false);
            examLevelsTask.execute();
        } else if (examLevels.size() > 0) {
            CommonUtil.showNoInternetSnackbar(examLevelsLayout);

        } else {
            // When offline with nothing listed, the tappable no-network image replaces the list.
            recyclerView.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onLevelClick(View view, int position) {
        // The position indexes examLevels directly, because the adapter was built from this same
        // list in the same order.
        Standing mStanding = examLevels.get(position);
        Intent intent = new Intent(this, ExamLevelSubCategories.class);
        intent.putExtra("exam_level_id", mStanding.getPlayerName());
        intent.putExtra("exam_level_name", mStanding.getTeamName());
        // The next screen always receives false for ischallenge, whatever this screen was given.
        intent.putExtra("ischallenge", false);
        intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        intent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        // If ExamLevelSubCategories is already in the back stack, the activities above it are
        // cleared instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when they come from the no-network image, the one view
        // registered with this listener.
        if (v.getId() == noNetworkImage.getId()) {
            loadExamLevels();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

        }
        // super is still called after either menu action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
