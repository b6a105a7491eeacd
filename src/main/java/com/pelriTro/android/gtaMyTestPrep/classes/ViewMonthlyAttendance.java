/*
 * Shows the stored user's attendance month by month for one calendar year, and lets the user step
 * that year up or down. onCreate starts at the current year and calls loadAttendance, which posts
 * a form request and shows a loading dialog. The reply arrives in onResponse, which closes the
 * dialog and then either fills the RecyclerView from the "Attendance" array or hides the list and
 * shows the server's message instead. The year field is shared by onClick, the year text and each
 * request, so the year shown and the year requested stay in step.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import adapter3.AttendanceAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Media;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMonthlyAttendance extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    TextView headerTitle, yearText, increaseButton, decreaseButton, studentNameText, attendanceText, noItemText;
    Toolbar toolbar;
    ServiceRequestTask attendanceTask;
    /**
     * The year currently shown and requested; each tap moves it by exactly one with no upper or
     * lower bound, so Y becomes Y+1 or Y-1.
     */
    public int year;
    RecyclerView attendanceList;
    AttendanceAdapter adapter;
    private Dialog loadingDialog;
    RelativeLayout parentLayout;
    /**
     * One Media per month, reused across replies and handed to each new adapter.
     */
    List<Media> monthlyList = new ArrayList<>();

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(loadingDialog);

        if (requestType == CommonUtil.RequestType.MONTHLY_STAT) {
            try {
                // An empty body gives only a snackbar and leaves the list exactly as it was.
                if (response.isEmpty()) {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    return;
                }

                JSONObject jsonResponse = new JSONObject(response);
                // On failure the message appears both in a dialog and in noItemText, and the list
                // is hidden so months from a previous year do not stay visible.
                if (jsonResponse.getInt("success") == 0) {
                    CommonUtil.showSimpleDialog(this, "", jsonResponse.getString("message"));
                    attendanceList.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(jsonResponse.getString("message"));
                    return;
                }
                JSONArray attendanceArray = jsonResponse.getJSONArray("Attendance");
                // Zero months shows the same empty state. The text is still read from "message",
                // so a reply without that key throws and is routed to handleError.
                if (attendanceArray.length() == 0) {
                    attendanceList.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(jsonResponse.getString("message"));
                    return;
                }
                JSONObject jsonObject;
                // Clearing before refilling makes a year change replace the old months instead of
                // appending to them.
                monthlyList.clear();
                Media media;
                for (int i = 0; i < attendanceArray.length(); i++) {
                    jsonObject = attendanceArray.getJSONObject(i);
                    media = new Media();
                    // The generic Media fields carry the attendance data: url holds the month,
                    // title the percentage and type the attendance message.
                    media.setUrl(jsonObject.getString("month"));
                    media.setTitle(jsonObject.getString("percentage"));
                    media.setType(jsonObject.getString("attendance_message"));
                    monthlyList.add(media);
                }
                try {
                    // A fresh adapter is bound on every successful reply; if this step fails the
                    // error is only logged and the earlier visibility stays.
                    adapter = new AttendanceAdapter(this, monthlyList);
                    attendanceList.setAdapter(adapter);
                    attendanceList.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.GONE);
                } catch (Exception e) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "monthly attendance=", e.toString());
                }

            } catch (JSONException e) {
                // Malformed JSON or a missing key ends here, with the raw response passed along.
                CommonUtil.handleError(this, requestType, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends user type, user id and the given year, all taken from preferences except the year. If
     * no network is available, only a connectivity dialog appears, and no request or loading
     * dialog is started.
     */
    public void loadAttendance(int year) {
        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("action", "view_attendance");
        requestParams.add("user_type", "" + PrefsHelper.getInt(this, "user_type"));
        requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
        requestParams.add("year", "" + year);

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // MONTHLY_STAT is the type onResponse matches on, and this activity is passed as the
            // listener that receives the reply.
            attendanceTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", requestParams, CommonUtil.RequestType.MONTHLY_STAT, this);
            // The loading dialog is shown before execute(), so onResponse can close it.
            CommonUtil.showLoadingFull(loadingDialog, this, attendanceTask, "Loading List...", false, false);
            attendanceTask.execute();
        } else {
            CommonUtil.showSimpleDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The year is changed before the text is set and the request is sent, so both use the new
        // value.
        int id = v.getId();
        if (id == R.id.increase) {
            year++;
            yearText.setText(year + "");
            loadAttendance(year);
        } else if (id == R.id.decrease) {
            year--;
            yearText.setText(year + "");
            loadAttendance(year);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance_monthly);
        // Created before loadAttendance runs, because that method hands it to showLoadingFull and
        // onResponse later closes it.
        loadingDialog = new Dialog(this);
        parentLayout = findViewById(R.id.parent);
        toolbar = findViewById(R.id.view_monthly_attendance_header);
        setSupportActionBar(toolbar);
        // The header layout is inflated with no parent and set as the custom action-bar view; its
        // "name" TextView serves as the screen title.
        ViewGroup rightCustomBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(rightCustomBarView);
        headerTitle = rightCustomBarView.findViewById(R.id.name);
        headerTitle.setText("Attendance");
        headerTitle.setVisibility(View.VISIBLE);

        increaseButton = findViewById(R.id.increase);
        decreaseButton = findViewById(R.id.decrease);
        yearText = findViewById(R.id.year);
        studentNameText = findViewById(R.id.student_name_text);
        attendanceText = findViewById(R.id.attendance);
        attendanceList = findViewById(R.id.monthly_attendance_list);
        noItemText = findViewById(R.id.no_itm_txt);
        // Taken from the device calendar. The first request is sent before the year text and click
        // listeners are set.
        year = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
        loadAttendance(year);
        yearText.setText(year + "");
        CommonUtil.applyFont(this, yearText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, decreaseButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtil.applyFont(this, increaseButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        studentNameText.setText(PrefsHelper.getString(this, "name"));
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
