/*
 * Shows GK update entries either for one day or for one heading, fetched from the server's
 * gk-updates endpoint, and lets the user step through days with previous and next buttons or pick
 * a day in a date picker. onCreate reads the "function" extra: 1 loads by the "date" extra, 2
 * loads by the "headid" extra and hides the footer holding the date controls. loadDate and
 * loadHeading both start a VolleyGetTask with this activity as listener, and onResponse rebuilds
 * gkList as a flat list in which each heading entry is followed by its post entries, then installs
 * a new GkListAdapter over it. currentDate holds the day the buttons step from, calendar is reused
 * for the day arithmetic, and onItemClick indexes gkList by adapter position, so the list and
 * adapter must stay in step.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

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

import app.network.ConnectivityHelper;
import app.network.VolleyGetTask;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Credential;
import model.Course;

import adapter3.GkListAdapter;

public class GkUpdatesDatewise extends AppCompatActivity
        implements ResponseListener, View.OnClickListener, GkListAdapter.GkClickListener {

    /**
     * Container layout holding the recycler and its own no-item text; those child views are looked
     * up through it rather than the whole activity.
     */
    View gkListView;
    AlertDialog datePickerDialog;
    DatePicker datePicker;
    CustomTextviews noItemText;

    LinearLayout parentLayout;

    RecyclerView recyclerView;
    ImageButton nextDateButton, prevDateButton;
    ImageView noNetworkImage;
    TextView currentDateText;
    GkListAdapter adapter;
    RelativeLayout footerLayout;
    /**
     * Replaced on every request; only the most recent task is referenced.
     */
    VolleyGetTask volleyTask;
    /**
     * Scratch calendar; onClick sets it from currentDate before adding or subtracting a day, so
     * stepping never depends on its earlier value.
     */
    Calendar calendar;
    String selectedDate;
    /**
     * Launch mode from the intent: 1 is date-wise and 2 is heading-wise.
     */
    int function;
    TextView noItemTextNew;
    /**
     * Built unpadded in onCreate and the date picker, e.g. "2016-3-5", and padded after a button
     * step, e.g. "2016-03-06"; both parse with the yyyy-MM-dd pattern.
     */
    String currentDate;
    /**
     * One Dialog created in onCreate and shared by both loaders for showing and by onResponse for
     * dismissing.
     */
    private Dialog loadingDialog;
    /**
     * Flat list of heading and post entries; it is the data the adapter shows and onItemClick
     * reads.
     */
    List<Course> gkList = new ArrayList<Course>();
    /**
     * Kept from the launching intent so the no-network retry can repeat the first request; an
     * empty string means that mode was not used.
     */
    String dateExtra = "";
    String headId = "";

    /*
     * Loads the GK updates of the given date (yyyy-MM-dd) and enables or
     * disables the previous/next buttons at the ends of the allowed range.
     */
    private void loadDate(String day) {
        Map<String, String> params = new HashMap<String, String>();
        // The date-wise view needs the footer with the date controls, which heading mode hides.
        footerLayout.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        String url = CommonUtil.getBaseUrl(this) + "/app/utils/gk-updates.php";
        selectedDate = day;
        params.put("date", day);
        // At the fixed earliest date only next is enabled, at today only previous, and between
        // them both; loading today's date, for example, disables next and swaps in its disabled
        // icon.
        if (CommonUtil.parseDateToMillis(day) == CommonUtil
                .parseDateToMillis("2014-10-25")) {
            prevDateButton.setEnabled(false);
            nextDateButton.setEnabled(true);
            prevDateButton.setImageResource(R.drawable.gk_left_disabled);
            nextDateButton.setImageResource(R.drawable.gk_right);
        } else if (CommonUtil.parseDateToMillis(
                day) == CommonUtil.parseDateToMillis(
                CommonUtil.getTodayDate())) {
            prevDateButton.setEnabled(true);
            nextDateButton.setEnabled(false);
            prevDateButton.setImageResource(R.drawable.gk_left);
            nextDateButton.setImageResource(R.drawable.gk_right_disabled);
        } else {
            nextDateButton.setEnabled(true);
            prevDateButton.setEnabled(true);
            nextDateButton.setImageResource(R.drawable.gk_right);
            prevDateButton.setImageResource(R.drawable.gk_left);
        }
        try {
            // Header text is reformatted for display, e.g. "2015-01-05" becomes "Jan 05, 2015" in
            // an English locale; a parse failure leaves the previous header text.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDate.parse(day);
            SimpleDateFormat sd = new SimpleDateFormat(
                    "MMM dd, yyyy");
            String newDateString = sd.format(date);
            currentDateText.setText(newDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The request runs only when connected; the loading dialog is shown and the content hidden
        // until onResponse makes it visible again.
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            volleyTask = new VolleyGetTask(this, params, Request.Method.POST, url,
                    RequestType.GK_UPDATES, this);
            CommonUtil.showLoadingSimple(loadingDialog, this,
                    "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            volleyTask.execute();
        } else {
            // Offline, an already shown list is kept and a no-network message is shown over it;
            // with nothing shown, the content is hidden and the retry image appears, whose click
            // goes to onClick's no_network case. The header and buttons have already moved to the
            // new date either way.
            if (gkList.size() > 0)
                CommonUtil.showNoInternetSnackbar(parentLayout);
            else {

                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Opens the selected GK update post.
     */
    @Override
    public void onItemClick(View view, int position, int id) {
        // position indexes gkList directly; only post entries get postId, date and title set in
        // onResponse.
        Intent intent = new Intent(this, GkDailyPost.class);
        intent.putExtra("postId", gkList.get(position)
                .getPostId());

        intent.putExtra("date", gkList
                .get(position).getDate());
        intent.putExtra("title", gkList.get(position)
                .getName());
        startActivity(intent);
    }

    /**
     * Handles the server response: fills the list with each heading followed
     * by its updates, or shows the server message when nothing was found.
     */
    @Override
    public void onResponse(String response, RequestType requestType, boolean status) {
        // Dismissed first so the dialog closes on every path below.
        CommonUtil.closeDialog(loadingDialog);
        parentLayout.setVisibility(View.VISIBLE);
        // An empty response shows the parent layout but hides the list.
        if (response.isEmpty()) {

            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            try {

                switch (requestType) {

                    case GK_UPDATES:
                        JSONObject root = new JSONObject(response);
                        gkList.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        // success 0 means nothing was found; the message may hold HTML, turned
                        // into plain text by Html.fromHtml and string concatenation, and the
                        // method returns without replacing the adapter.
                        if (root.getInt("success") == 0) {

                            CommonUtil
                                    .showSimpleDialog(
                                            this,
                                            "Information",
                                            ""
                                                    + Html.fromHtml(root
                                                    .getString("message")));
                            gkList.clear();

                            return;
                        } else {
                            gkList.clear();
                        }
                        // Expects an array of headings, each with id, title and a nested
                        // gk_updates array of posts with id, title and date. Two headings with 3
                        // and 1 posts give six entries: heading, post, post, post, heading, post.
                        // A missing key throws JSONException, leaving the entries added so far in
                        // gkList.
                        JSONArray resJsonArray = root
                                .getJSONArray("gk_updates");
                        for (int i = 0; i < resJsonArray.length(); i++) {
                            JSONObject record = resJsonArray.getJSONObject(i);
                            Credential credential = new Credential();
                            credential.setId(record
                                    .getString("id"));
                            credential.setTitle(record
                                    .getString("title"));
                            Course course = new Course();
                            course.setCredential(credential);
                            gkList.add(course);
                            JSONArray posts = record
                                    .getJSONArray("gk_updates");
                            for (int ji = 0; ji < posts
                                    .length(); ji++) {
                                JSONObject subRecord = posts
                                        .getJSONObject(ji);
                                Course subCourse = new Course();
                                // Each post also carries its heading's title.
                                subCourse
                                        .setHeadingTitle(record
                                                .getString("title"));
                                subCourse
                                        .setPostId(subRecord.getString("id"));
                                subCourse.setName(subRecord
                                        .getString("title"));
                                subCourse
                                        .setDate(subRecord.getString("date"));
                                gkList.add(subCourse);
                            }
                        }
                        try {
                            // A new adapter is built over gkList on every response; exceptions
                            // here are only logged so they do not reach the outer handlers that
                            // hide the content.
                            adapter = new GkListAdapter(this, gkList,
                                    2);
                            adapter.setClickListener(this);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noItemTextNew.setVisibility(View.GONE);
                            recyclerView.setLayoutManager(new LinearLayoutManager(this));
                            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));

                        } catch (Exception e) {
                            CommonUtil
                                    .logMessage(
                                            LogLevel.ERROR,
                                            "GK Date wise=",
                                            e.toString());
                        }

                        return;

                    default:
                        return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                parentLayout.setVisibility(View.GONE);
                noItemTextNew.setVisibility(View.GONE);
                noItemTextNew.setText("Something went wrong. Please try later");
                CommonUtil
                        .handleResponseError(this,
                                requestType, response, e);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                parentLayout.setVisibility(View.GONE);

            }

        }
        // Reached only for an empty response or a non-JSON exception; every other path has already
        // returned.
        noItemTextNew.setVisibility(View.VISIBLE);
        noItemTextNew.setText("Something went wrong. Please try later");

    }

    /**
     * Requests the updates of one heading with action headingWise; unlike loadDate it sends a GET
     * instead of a POST and leaves the header and date buttons alone. The
     * response arrives in onResponse under the same GK_UPDATES request type.
     */
    public void loadHeading(String headingId) {
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "headingWise");
            params.put("headId", headingId);
            CommonUtil.showLoadingSimple(loadingDialog, this,
                    "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            volleyTask = new VolleyGetTask(this, params, Request.Method.GET,
                    CommonUtil.getBaseUrl(this) + "/app/utils/gk-updates.php",
                    RequestType.GK_UPDATES, this);
            volleyTask.execute();
        } else {
            // Offline handling matches loadDate, except that the no-item text is also hidden when
            // nothing is shown.
            if (gkList.size() > 0)
                CommonUtil.showNoInternetSnackbar(parentLayout);
            else {
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
                noItemTextNew.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows a date picker limited to the range of available GK updates and
     * loads the updates of the chosen date.
     */

    @SuppressLint("NewApi")
    public void showDatePicker() {
        // A new picker and dialog are built on each call, so the picker opens without the last
        // pick.
        datePicker = new DatePicker(this);
        datePickerDialog = new AlertDialog.Builder(this)
                .create();
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.setView(datePicker);
        // The range limits are set only on API level HONEYCOMB or higher, which the @SuppressLint
        // covers; below it, only the future-date check in Submit limits the choice.
        if (CommonUtil
                .getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(CommonUtil
                    .parseDateToMillis(
                            "2014-10-25"));
            datePicker.setMaxDate(
                    CommonUtil
                            .getCurrentDateMillis());
        }
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, hence +1; the parts are unpadded, so 5
                        // March 2016 gives "2016-3-5".
                        String day = datePicker.getYear()
                                + "-"
                                + (datePicker.getMonth() + 1)
                                + "-"
                                + datePicker.getDayOfMonth();
                        dialog.dismiss();
                        // A future date is refused with an alert; otherwise the day is loaded and
                        // becomes currentDate, so next and previous step from the picked day.
                        if (CommonUtil
                                .parseDateToMillis(day) > CommonUtil
                                .getCurrentDateMillis()) {
                            CommonUtil
                                    .showSimpleDialog(
                                            GkUpdatesDatewise.this,
                                            "",
                                            "Please select a date less than or equal to "
                                                    + CommonUtil
                                                    .getCurrentDateMillis());

                        } else {
                            loadDate(day);
                            currentDate = day;
                        }
                    }
                });
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The slide transition is set after finishing so it applies to leaving this screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Next and previous load the updates of the following or preceding day,
     * the date text opens the date picker and the no-network image retries
     * the last request.
     */

    @Override
    public void onClick(View v) {
        String day;
        SimpleDateFormat sdf;
        Date date;
        switch (v.getId()) {
            // Parses currentDate into calendar, adds one day and formats it back padded, e.g.
            // "2016-3-5" becomes "2016-03-06"; calendar.add rolls over months and years, so
            // "2016-02-29" becomes "2016-03-01". If parsing fails, the day is added to whatever
            // calendar already held.
            case R.id.next_date:
                day = currentDate;
                sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                try {
                    date = sdf.parse(day);
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.add(Calendar.DATE, 1);
                day = sdf.format(calendar.getTime());
                currentDate = day;
                // The header is set here and again by loadDate from the same day.
                try {
                    SimpleDateFormat simpleDate = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    date = simpleDate.parse(day);
                    SimpleDateFormat sd = new SimpleDateFormat(
                            "MMM dd, yyyy");
                    String newDateString = sd.format(date);
                    currentDateText.setText(newDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            // Same steps as next with one day subtracted, e.g. "2016-03-01" becomes "2016-02-29".
            case R.id.prev_date:
                day = currentDate;
                sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                try {
                    date = sdf.parse(day);
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.add(Calendar.DATE,
                        -1);
                day = sdf.format(calendar.getTime());
                currentDate = day;
                try {
                    SimpleDateFormat simpleDate = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    date = simpleDate.parse(day);
                    SimpleDateFormat sd = new SimpleDateFormat(
                            "MMM dd, yyyy");
                    String newDateString = sd.format(date);
                    currentDateText.setText(newDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Opening the picker returns early so the loadDate call at the end is skipped.
            case R.id.current_date:
                showDatePicker();
                return;
            // Retry repeats the launch request: date mode reloads dateExtra, not currentDate,
            // heading mode reloads headId, and with neither nothing happens.
            case R.id.no_network:
                if (dateExtra.length() > 0)
                    day = dateExtra;
                else if (headId.length() > 0) {
                    loadHeading(headId);
                    return;
                } else
                    return;
                break;
            default:
                return;
        }
        // Shared tail for next, previous and a date-mode retry.
        loadDate(day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_sorted);
        // Created before any load, since both loaders pass it to CommonUtil.showLoadingSimple.
        loadingDialog = new Dialog(
                this);
        // Starts at the current time, so currentDate below defaults to today.
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        // The toolbar from the layout serves as this activity's action bar.
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("GK Updates - Top Stories");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // SRC_ATOP tints only the arrow's opaque pixels with the white colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        gkListView = findViewById(R.id.gk_list);
        // The loading view is hidden both inside the list container and where findViewById finds
        // it in the whole layout.
        gkListView.findViewById(R.id.custom_loading)
                .setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        nextDateButton = (ImageButton) findViewById(R.id.next_date);
        prevDateButton = (ImageButton) findViewById(R.id.prev_date);

        currentDateText = (TextView) findViewById(R.id.current_date);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);

        currentDate = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
        noItemTextNew = (TextView) findViewById(R.id.no_item_text_new);
        recyclerView = (RecyclerView) gkListView
                .findViewById(R.id.common_list);
        noItemText = (CustomTextviews) gkListView
                .findViewById(R.id.no_item_text);
        noItemText.setVisibility(View.GONE);
        nextDateButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        CommonUtil.applyTextStyle(this, currentDateText, CommonUtil.WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        footerLayout = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        // Assumes the launching intent carries extras; without them getExtras returns null and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        int function = extras.getInt("function");
        this.function = function;
        // The date extra must have three numeric parts split on "-"; the month is reduced by one
        // for Calendar, so "2016-03-05" sets calendar to 5 March 2016.
        if (function == 1) {
            String day = extras.getString("date");
            dateExtra = day;
            currentDate = day;
            String[] Pieces = day.split("-");
            calendar.set(Calendar.YEAR,
                    Integer.parseInt(Pieces[0]));
            calendar.set(Calendar.MONTH,
                    Integer.parseInt(Pieces[1]) - 1);
            calendar.set(Calendar.DATE,
                    Integer.parseInt(Pieces[2]));
            loadDate(dateExtra);
        } else if (function == 2) {

            headId = getIntent().getExtras().getString(
                    "headid");
            loadHeading(headId);

            footerLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that has the home action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @param menuItem menu item value
     *             <p/>
     *             The up arrow goes back; the home icon opens the dashboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
                Intent homeIntent = new Intent(this, B2bDashboard.class);
                // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, removing this
                // activity and the rest of the back stack.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

            default:
                break;
        }

        // The superclass is still called for every item, including the two handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {

        // Nothing reloads on resume, so the list stays as it was left.
        super.onResume();

    }
}
