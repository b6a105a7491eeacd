/*
 * Shows GK update posts for one date at a time. loadDate sends a dateWise request for a yyyy-MM-dd
 * date and sets the arrow buttons, and onResponse turns the JSON into a flat list of heading rows,
 * each followed by its post rows, for GkListAdapter. The date comes from today at start-up, from
 * the picker, from the arrows stepping queryDate by one day, or, when the server reports no
 * posts, from getOffsetDate counting back from today. Taps on rows open either a heading's
 * date-wise list or a single post. items is shared by the parser, the adapter and the offline
 * checks, which treat an empty list as nothing shown yet.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Course;
import model.Credential;

import adapter3.GkListAdapter;

import app.network.ConnectivityHelper;
import app.network.VolleyGetTask;

import com.android.volley.Request;

public class GkUpdates extends AppCompatActivity implements ResponseListener, View.OnClickListener, GkListAdapter.GkClickListener {
    LinearLayout parentLayout;
    ImageView noNetworkImage;
    GkListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Flat list that holds heading rows (with only a Credential set) and post rows in display
     * order; it is the same list object handed to the adapter, so clearing it empties what the
     * adapter sees.
     */
    List<Course> items = new ArrayList<Course>();
    TextView dateText,emptyText,dateHeader;
    Calendar calendar;
    ImageButton nextButton, prevButton;
    RelativeLayout alertFooter;
    VolleyGetTask fetchTask;
    /**
     * pickedDate is written only by the date picker and by the arrow buttons, never by loadDate.
     * The arrows step from queryDate, the date last sent by loadDate.
     */
    String queryDate,pickedDate;
    View gkList;
    CustomTextviews noItemText;
    DatePicker datePicker;
    private Dialog loadingDialog;
    Boolean firstLoad = Boolean.TRUE;
    /**
     * Days back from today used by getOffsetDate; it is 0 at start and is reset to 0 whenever a
     * response has posts.
     */
    private int dayOffset = 0;

    /**
     * Decrements dayOffset before use, so successive calls with no success in between return
     * yesterday, then the day before, and so on, always counted from today rather than from the
     * last queried date.
     */
    private String getOffsetDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, --dayOffset);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Builds a yyyy-MM-dd string from the picker values, refuses dates after today with a dialog,
     * and otherwise stores the date in pickedDate and loads it.
     */
    private void onDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month = monthOfYear + 1 + "";
        // DatePicker months are 0-based, so a monthOfYear of 3 becomes "4" and is padded to "04".
        // A day of 7 becomes "07". Two-digit values are left as they are.
        month = month.length() != 2 ? "0" + month : month;
        String day = dayOfMonth + "";
        day = day.length() != 2 ? "0" + day : day;
        String userSelectedDate = year + "-" + month + "-" + day;
        // The picker's maximum is already set to now, but this check compares whole-day millis and
        // shows the dialog instead of loading if a later date still arrives.
        if (CommonUtil.parseDateToMillis(userSelectedDate)
                > CommonUtil.getCurrentDateMillis()) {
            Date todayDate = new Date();
            CommonUtil.showSimpleDialog(this, "",
                    "Please select a date less than or equal to " +
                            new SimpleDateFormat("MMM dd, yyyy").format(todayDate));
            return;
        }
        pickedDate = userSelectedDate;
        loadDate(userSelectedDate);
    }

    /**
     * Sends the request for one date and prepares the screen for its result. The params map always
     * carries action=dateWise and the given date.
     */
    private void loadDate(String date) {
        Map<String, String> params = new HashMap<>();
        alertFooter.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        params.put("date", date);
        queryDate = date;
        // Button state depends on the date: on the fixed earliest date only next is active, on
        // today only previous is active, and on any other date both are active with their enabled
        // icons.
        if (CommonUtil.parseDateToMillis(date) == CommonUtil.parseDateToMillis("2014-10-25")) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
            prevButton.setImageResource(R.drawable.gk_left_disabled);
            nextButton.setImageResource(R.drawable.gk_right);
        } else if (CommonUtil.parseDateToMillis(date) == CommonUtil.parseDateToMillis(CommonUtil.getTodayDate())) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(false);
            prevButton.setImageResource(R.drawable.gk_left);
            nextButton.setImageResource(R.drawable.gk_right_disabled);
        } else {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.gk_right);
            prevButton.setImageResource(R.drawable.gk_left);
        }
        // Shows the date as, for example, "Oct 25, 2014". If parsing fails, the stack trace is
        // printed and dateText keeps its old text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateFormat = "MMM dd, yyyy";
            SimpleDateFormat s = new SimpleDateFormat(dateFormat);
            Date fdate = sdf.parse(date);
            date = s.format(fdate);
            dateText.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With a network, any open loading dialog is closed before a new one is shown, so chained
        // calls do not stack dialogs. The list, the no-network image and the empty text are hidden
        // until onResponse runs. Without a network, an empty screen shows the no-network image and
        // a filled screen keeps its items and shows a snackbar.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            fetchTask = new VolleyGetTask(this, params, Request.Method.GET, CommonUtil.getWebUrl(this) + "/app/utils/gk-updates.php",
                    CommonUtil.RequestType.GK_UPDATES, this);
            CommonUtil.closeDialog(loadingDialog);
            CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            fetchTask.execute();
        } else if (items.size() == 0) {
            noNetworkImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else CommonUtil.showNoInternetSnackbar(parentLayout);
    }

    @Override
    public void onItemClick(View view, int position,int isDate) {
        if(isDate==1){
            Intent intent=new Intent(GkUpdates.this, GkUpdatesDatewise.class);
            intent.putExtra("function",2);
            intent.putExtra("headid",items.get(position).getCredential().getPassword());
            startActivity(intent);
        }else
        if(isDate==2){
            Intent intent=new Intent(GkUpdates.this, GkDailyPost.class);
            intent.putExtra("postId",items.get(position).getCode());
            intent.putExtra("date",items.get(position).getTitle());
            intent.putExtra("title",items.get(position).getTerm());
            startActivity(intent);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(loadingDialog);
        parentLayout.setVisibility(View.VISIBLE);
        // A response counts as offline only when the request failed and the device is offline. An
        // empty list then shows the no-network image, and a filled list keeps its content and
        // shows a snackbar.
        if (!succeeded && !CommonUtil.isOnline(GkUpdates.this)) {
            if (items.size() == 0) {
                noNetworkImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else CommonUtil.showNoInternetSnackbar(parentLayout);

        } else {
            // An empty body shows the error text. The old list is hidden only if items exist.
            if (response.isEmpty()) {
                if (items.size() > 0) recyclerView.setVisibility(View.GONE);
                emptyText.setText("Something went wrong. Please try later");
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
            if (requestType == CommonUtil.RequestType.GK_UPDATES) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // items is cleared before success is checked, so the previous date's rows are
                    // dropped even when the new date has none.
                    items.clear();
                    if (jObject.getInt("success") == 0) {
                        // nothing for this date: step one more day back from today
                        String olderDate = getOffsetDate();
                        if (CommonUtil.parseDateToMillis(olderDate) >= CommonUtil.parseDateToMillis("2014-10-25")) {
                            loadDate(olderDate);
                        } else {
                            dayOffset = 0;
                        }
                        // loadDate has already hidden emptyText and started the next request.
                        // Setting the server message afterwards keeps it visible while the earlier
                        // day loads. This repeats one day further back for each response whose
                        // success is 0, stopping at the fixed earliest date.
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(Html.fromHtml(jObject.getString("message")) + "");
                        dateHeader.setVisibility(View.GONE);
                        items.clear();
                        return;
                    } else {
                        // A successful response ends the step-back chain, so the next empty day
                        // starts again from yesterday.
                        dayOffset = 0;
                        parentLayout.setVisibility(View.VISIBLE);
                        dateHeader.setVisibility(View.VISIBLE);
                        items.clear();
                    }

                    JSONArray jsonResponse = jObject.getJSONArray("gk_updates");

                    // Each top-level entry becomes one heading row followed by one row per entry
                    // in its nested gk_updates array. For example, two headings with 3 and 2 posts
                    // give 7 rows.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject heading = jsonResponse.getJSONObject(i);
                        Credential cred = new Credential();
                        cred.setPassword(heading.getString("id"));
                        cred.setTitle(heading.getString("title"));

                        Course parentItem = new Course();
                        parentItem.setCredential(cred);

                        items.add(parentItem);

                        JSONArray posts = heading.getJSONArray("gk_updates");
                        for (int j = 0; j < posts.length(); j++) {
                            JSONObject post = posts.getJSONObject(j);
                            Course childItem = new Course();
                            // Each post row carries its heading's title in term so that a tap can
                            // pass it on as the title extra.
                            childItem.setTerm(heading.getString("title"));
                            childItem.setCode(post.getString("id"));
                            childItem.setName(post.getString("title"));
                            childItem.setTitle(post.getString("date"));
                            // The header shows the date of the first post under each heading, so
                            // the last heading with posts sets the final text.
                            if(j==0) dateHeader.setText("Date : " + post.getString("date"));
                            items.add(childItem);
                        }
                    }
                    // A new adapter and layout manager are set on every successful response,
                    // rather than updating the old adapter. Any failure here is only logged and
                    // leaves the list as it was.
                    try {
                        adapter = new GkListAdapter(GkUpdates.this, items, 1);
                        adapter.setClickListener(this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(
                                    ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                        }
                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "GK Updates=", e.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    parentLayout.setVisibility(View.GONE);
                    emptyText.setText("Something went wrong. Please try later");
                    emptyText.setVisibility(View.VISIBLE);
                    CommonUtil.reportCrashSimple(GkUpdates.this, requestType, response, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    parentLayout.setVisibility(View.GONE);
                    emptyText.setText("Something went wrong. Please try later");
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads today's date only when nothing is shown. This is used at start-up and when the
     * no-network image is tapped as a retry.
     */
    public void loadTodayIfEmpty() {
        if (items.size() == 0) {
            firstLoad = Boolean.TRUE;
            loadDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date
                    ()));
        }
    }
    /**
     * Opens a date dialog that starts on today. Its chosen value goes through onDatePicked for the
     * future-date check before anything is loaded.
     */
    public void showDatePicker() {
        datePicker = new DatePicker(this);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, day) -> onDatePicked(view, year, month, day),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
        // Limits selection to the same fixed earliest date that loadDate uses to disable the
        // previous button, and to the current moment.
        datePickerDialog.getDatePicker().setMinDate(CommonUtil.parseDateToMillis("2014-10-25"));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        SimpleDateFormat sdf;
        switch (view.getId()) {
            case R.id.date_txt:
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.next_date:
                String nextDate= queryDate;
                sdf= new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // If queryDate is null or cannot be parsed, the exception is swallowed and
                    // calendar keeps its last value (the time set in onCreate, or the last arrow
                    // step), so the day is added to that.
                    calendar.setTime(Objects.requireNonNull(sdf.parse(nextDate)));
                } catch (Exception e) {
                }
                // loadDate stores the new date in queryDate, so repeated taps keep stepping
                // from it. For example, 2015-03-01 becomes 2015-03-02.
                calendar.add(Calendar.DATE, 1);  // number of days to add
                nextDate = sdf.format(calendar.getTime());
                pickedDate=nextDate;
                try {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat s1 = new SimpleDateFormat("MMM dd, yyyy");
                    Date fdate = s.parse(nextDate);
                    String shortDate = s1.format(fdate);
                    dateText.setText(shortDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadDate(nextDate);
                break;
            case R.id.prev_date:
                // Mirrors the next branch with a step of one day back. Parse failures are printed
                // rather than silently ignored.
                String previousDate= queryDate;
                sdf= new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(Objects.requireNonNull(sdf.parse(previousDate)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, 2015-03-01 becomes 2015-02-28, because Calendar rolls the month
                // back.
                calendar.add(Calendar.DATE, -1);  // number of days to add
                previousDate = sdf.format(calendar.getTime());
                pickedDate=previousDate;
                try {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat s1 = new SimpleDateFormat("MMM dd, yyyy");
                    Date fdate = s.parse(previousDate);
                    String shortDate = s1.format(fdate);
                    dateText.setText(shortDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadDate(previousDate);
                break;
            case R.id.no_network:
                loadTodayIfEmpty();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view that loadDate touches (the footer, the arrows, dateText, parentLayout and the
        // empty text) is bound before loadTodayIfEmpty runs at the end. Calling it earlier would
        // fail on null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);
        loadingDialog = new android.app.Dialog(this);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = Objects.requireNonNull(ContextCompat.getDrawable(this,
                R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        dateHeader = (TextView) findViewById(R.id.date_txt);
        dateHeader.setOnClickListener(this);

        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date currdate = new Date();
        String todayDateStr = dateFormat.format(currdate).toString();
        // Shows today's date in the header until a response replaces it with the date of its
        // posts.
        dateHeader.setText("Date : " + todayDateStr);
        gkList = findViewById(R.id.gk_list);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.next_date);
        prevButton = (ImageButton) findViewById(R.id.prev_date);
        dateText = (TextView) findViewById(R.id.current_date);
        CommonUtil.applyTextStyle(this, dateText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, 0);
        calendar.add(Calendar.DATE, 0);
        alertFooter = findViewById(R.id.exam_alert_footer);
        alertFooter.setVisibility(View.GONE);
        emptyText = findViewById(R.id.no_item_text_new);
        // Both the list's own loading view and the layout's loading view are hidden, because
        // progress is shown through loadingDialog instead.
        gkList.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        recyclerView = gkList.findViewById(R.id.common_list);
        noItemText = gkList.findViewById(R.id.no_item_text);
        noItemText.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        loadTodayIfEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed already calls finish and sets the slide animation. The up arrow
                // reuses it.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent homeIntent = new Intent(GkUpdates.this, B2bDashboard.class);
                // Opens the dashboard as the only activity in a new task, so back from there does
                // not return to this screen.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
