/*
 * Shows daily GK update posts in a vertical pager, one date at a time, and lets the user share a
 * single post. loadDate sends a dateWise GET request and sets the date header and the prev/next
 * button states. onResponse parses the reply into the shared posts list and builds a new
 * PostPagerAdapter over it. When a day has no updates and useYesterdayFallback is set,
 * getYesterdayDate moves dayOffset one more day back from today and loadDate runs again, stopping
 * at 2014-10-25; dayOffset goes back to 0 once a day has posts. The date picker turns the fallback
 * off, while the prev/next buttons step selectedDate by one day; a page's share button calls
 * loadSinglePost, and its SUB_GK_UPDATES reply opens a share chooser.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import imaging.ImageLoader;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.network.ConnectivityHelper;
import app.network.VolleyGetTask;

import com.android.volley.Request;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.vertical_pager_transforms.VerticalViewPagerNew;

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

import model.Course;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transforms.VerticalPageTransformer;

public class GkUpdatesNew extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    /**
     * One Dialog made in onCreate and reused by showLoadingSimple for every request; onResponse
     * closes it first thing, whichever request type replied.
     */
    private Dialog loadingDialog;
    /**
     * Set from a successful SUB_GK_UPDATES reply, together with shareLink, which goes into the
     * shared text.
     */
    private String headId;
    private String shareLink;

    private PostPagerAdapter adapter;
    TextView emptyText;
    TextView dateText;
    TextView currentDateText;
    ImageButton nextButton;
    ImageButton prevButton;
    ImageView noNetworkView;
    CustomTextviews noItemText;
    DatePicker datePicker;
    /**
     * Date in yyyy-MM-dd form that the prev/next buttons step from; set by onDateSet, by the
     * fallback in onResponse and by the button handlers.
     */
    String selectedDate;
    /**
     * Last date passed to loadDate; onResponse compares it with 2014-10-25 to decide whether the
     * fallback may go back another day.
     */
    String loadedDate;
    /**
     * Scratch calendar that the prev/next handlers reset from selectedDate and then move by one
     * day.
     */
    Calendar calendar;
    RelativeLayout alertFooter;
    View listContainer;
    LinearLayout parentLayout;
    VerticalViewPagerNew viewPager;
    /**
     * The same list instance is handed to every PostPagerAdapter, so clearing or filling it here
     * changes what the current adapter reports.
     */
    List<Course> posts = new ArrayList<>();
    VolleyGetTask currentRequest;
    /**
     * True when loading starts from loadTodayIfEmpty, so an empty day walks back; onDateSet sets
     * it false so an empty chosen day shows the message instead.
     */
    Boolean useYesterdayFallback = true;
    /**
     * Days back from today used by getYesterdayDate; only ever decremented there and reset to 0
     * when a reply has posts.
     */
    private int dayOffset = 0;

    /**
     * Counts from the device's current day, not from loadedDate: with dayOffset 0 the first call
     * gives today minus one day and the second call gives today minus two; each call also changes
     * dayOffset.
     */
    private String getYesterdayDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        dayOffset = dayOffset - 1;
        c.add(Calendar.DATE, dayOffset);
        Date date = c.getTime();
        return simpleDateFormat.format(date);
    }


    private boolean dateSelected = true;

    /**
     * Builds a zero-padded date from the picker's zero-based month, for example year 2023,
     * monthOfYear 0 and dayOfMonth 5 give "2023-01-05", then accepts it only if it is not later
     * than the current date.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month = (monthOfYear + 1) + "";
        month = month.length() == 2 ? month : "0" + month;
        String day = (dayOfMonth) + "";
        day = day.length() == 2 ? day : "0" + day;
        String date = (year) + "-" + month + "-" + day;
        long diff = CommonUtil.parseDateToMillis(date) - CommonUtil.getCurrentDateMillis();

        // A diff of zero or less means today or earlier; the date loads with the fallback off so
        // an empty day shows the server message.
        if (diff <= 0) {
            this.selectedDate = date;
            this.dateSelected = true;
            this.useYesterdayFallback = false;
            loadDate(date);
        } else {
            Date currentDate = new Date();
            CommonUtil.showSimpleDialog(this, "", "Please select a date less than or equal to " + new SimpleDateFormat("MMM dd, yyyy").format(currentDate));
        }
    }

    /**
     * Button states come from comparing millis: the earliest day 2014-10-25 disables prev, today
     * disables next, and any other day enables both.
     */
    private void loadDate(String date) {
        Map<String, String> params = new HashMap<>();

        alertFooter.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        params.put("date", date);

        // Recorded before the request so the fallback check in onResponse refers to this date.
        loadedDate = date;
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
        // Rewrites the header from yyyy-MM-dd to the display form, for example "2024-03-07"
        // becomes "Mar 07, 2024"; a parse failure only leaves the old text.
        try {
            SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = sdfl.parse(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
            Objects.requireNonNull(newDate);
            String currentDateFormat = sdf2.format(newDate);
            currentDateText.setText(currentDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The loading dialog is shown and the content hidden only when a request is actually sent.
        // onResponse closes the dialog and shows the parent layout again.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            currentRequest = new VolleyGetTask(this, params, Request.Method.GET, CommonUtil.getWebUrl(this) + "/app/utils/gk-updates.php", CommonUtil.RequestType.GK_UPDATES, this);
            CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            currentRequest.execute();
        } else {
            if (posts.size() == 0) {
                noNetworkView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResponse(String response, CommonUtil.RequestType reqType, boolean isSuccess) {
        CommonUtil.closeDialog(loadingDialog);
        parentLayout.setVisibility(View.VISIBLE);
        if (isSuccess || CommonUtil.isOnline(this)) {
            // An empty body shows the error text; the pager is hidden only when posts were on
            // screen.
            if (!response.toString().isEmpty()) {
                switch (reqType) {
                    case GK_UPDATES:
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // Old pages are dropped before the success check, so they disappear
                            // even while the fallback goes on to another day.
                            posts.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            // A success value of 0 means no updates for that day. While
                            // useYesterdayFallback is set, this starts another request one day
                            // further back, and the loading dialog comes back through loadDate;
                            // on the earliest day, 2014-10-25, the message is shown instead.
                            if (jObj.getInt("success") == 0) {
                                if (useYesterdayFallback && CommonUtil.parseDateToMillis(loadedDate) > CommonUtil.parseDateToMillis("2014-10-25")) {
                                    // The next date comes from today minus the grown dayOffset,
                                    // for example an empty today, then an empty yesterday, leads
                                    // to today minus two days.
                                    String yesterdayDate = getYesterdayDate();
                                    selectedDate = yesterdayDate;
                                    Log.e("getYesterdayDate", "success=0 " + yesterdayDate);
                                    loadDate(yesterdayDate);

                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(Html.fromHtml(jObj.getString("message")) + "");
                                    dateText.setVisibility(View.GONE);
                                    posts.clear();
                                }
                            } else {
                                // Reset here so a later fallback chain starts again from
                                // yesterday.
                                dayOffset = 0;
                                parentLayout.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                                posts.clear();
                                // Each outer entry is a group with a title and its own gk_updates
                                // array, and every inner item becomes one page, so groups of 3 and
                                // 2 items give 5 pages. A page's code holds the item id used for
                                // sharing, its name the text shown, its term the date, and its
                                // instructor the logo URL.
                                JSONArray array = jObj.getJSONArray("gk_updates");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    JSONArray gkUpdates = object.getJSONArray("gk_updates");
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "GKUpdates=", " size=" + gkUpdates.length());
                                    for (int j = 0; j < gkUpdates.length(); j++) {
                                        JSONObject info = gkUpdates.getJSONObject(j);
                                        Course course = new Course();
                                        course.setTitle(object.getString("title"));
                                        course.setCode(info.getString("id"));
                                        course.setName(info.getString("title"));
                                        course.setTerm(info.getString("date"));
                                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "GKUpdates=", "logo=" + info.getString("logo"));
                                        course.setInstructor(info.getString("logo"));
                                        // Runs for the first item of every group, so the header
                                        // ends up with the date of the last group's first item.
                                        if (j == 0) {
                                            dateText.setText("Date : " + info.getString("date"));
                                        }
                                        posts.add(course);
                                    }
                                }
                                try {

                                    // A fresh adapter is built for every successful load; when one
                                    // already existed, the framework fragment back stack is popped
                                    // first.
                                    if (adapter != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    adapter = new PostPagerAdapter(this, posts);
                                    viewPager.setAdapter(adapter);
                                    viewPager.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "GK Updates=", e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                            CommonUtil.handleError(this, reqType, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Success 1 opens a share chooser with the post's link, and any other value
                    // shows the server message in a dialog; the parent layout hidden by
                    // loadSinglePost was already shown again above.
                    case SUB_GK_UPDATES:
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getInt("success") == 1) {
                                JSONObject gkObject = jObj.getJSONObject("gk_updates");
                                shareLink = Html.fromHtml(gkObject.getString("share_link")).toString();
                                headId = gkObject.getString("headId");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\n\nCheck out:\n" + shareLink + "\n" + "StudyHub");
                                // The send intent is started in a new task.
                                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(sendIntent, "Share Via"));
                            } else {
                                CommonUtil.showSimpleDialog(this, "Information", Html.fromHtml(jObj.getString("message")).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                            CommonUtil.handleError(this, reqType, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            emptyText.setText("Something went wrong. Please try later");
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (posts.size() > 0) {
                    viewPager.setVisibility(View.GONE);
                }
                emptyText.setText("Something went wrong. Please try later");
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // Same offline handling as in loadDate: the image when nothing is loaded, otherwise a
            // snackbar.
            if (posts.size() == 0) {
                noNetworkView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }
        }
    }


    /**
     * Requests one post's share data by id. The reply arrives in onResponse as SUB_GK_UPDATES.
     * Offline, the page is replaced by the no-network image.
     */
    public void loadSinglePost(String postId) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "singlePost");
            params.put("postId", postId);

            CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            currentRequest = new VolleyGetTask(this, params, Request.Method.GET, CommonUtil.getWebUrl(this) + "/app/utils/gk-updates.php", CommonUtil.RequestType.SUB_GK_UPDATES, this);
            currentRequest.execute();
        } else {
            parentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once posts are loaded; otherwise it turns the fallback back on and loads today,
     * so an empty today walks back day by day. Called from onCreate and from the no-network retry.
     */
    public void loadTodayIfEmpty() {
        if (posts.size() == 0) {
            // load today's date or yesterday
            useYesterdayFallback = true;
            loadDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
    }

    /**
     * The dialog opens on today's date and only allows days from 2014-10-25 up to now; a chosen
     * day goes to onDateSet.
     */
    public void showDatePicker() {

        datePicker = new DatePicker(this);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            onDateSet(view, year, monthOfYear, dayOfMonth);
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(CommonUtil.parseDateToMillis("2014-10-25"));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

    /**
     * Finishes the activity after the default handling and plays a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // The header and the date label both open the picker, prev/next step one day, and the
        // no-network image retries.
        switch (v.getId()) {
            case R.id.date_txt:
                showDatePicker();
                break;
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.prev_date:
                // Restores the shared calendar from selectedDate; if that parse throws, the
                // calendar keeps the date it last held before stepping.
                String currentDate = selectedDate;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(currentDate);
                    Objects.requireNonNull(date);
                    calendar.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Steps back one day across month and leap-year bounds, for example "2024-03-01"
                // becomes "2024-02-29".
                calendar.add(Calendar.DATE, -1);
                selectedDate = sdf.format(calendar.getTime());
                try {
                    SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd");
                    Date newDate = sdfl.parse(selectedDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
                    Objects.requireNonNull(newDate);
                    String currentDateFormat = sdf2.format(newDate);
                    currentDateText.setText(currentDateFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Loads with whatever useYesterdayFallback was last set to, so an empty day may
                // still start the fallback from today.
                loadDate(selectedDate);
                break;
            case R.id.next_date:
                String currentNextDate = selectedDate;
                SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdfr.parse(currentNextDate);
                    Objects.requireNonNull(date);
                    calendar.setTime(date);
                } catch (Exception ignored) {

                }
                // Steps forward one day, for example "2023-12-31" becomes "2024-01-01"; loadDate
                // disables this button on today.
                calendar.add(Calendar.DATE, 1);
                selectedDate = sdfr.format(calendar.getTime());
                try {
                    SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd");
                    Date newDate = sdfl.parse(selectedDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
                    Objects.requireNonNull(newDate);
                    String currentDateFormat = sdf2.format(newDate);
                    currentDateText.setText(currentDateFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadDate(selectedDate);
                break;
            // Shows the content again and reloads today, but only if no posts are loaded yet.
            case R.id.no_network:
                parentLayout.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                loadTodayIfEmpty();
                break;
        }
    }

    /**
     * All views must be bound and listeners set before loadTodayIfEmpty at the end, because
     * loadDate and onResponse use them directly.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list_new);
        // The dialog and calendar are created before any request or button handler can use them.
        loadingDialog = new Dialog(this);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the up arrow white before setting it as the home indicator.
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        dateText = (TextView) findViewById(R.id.date_txt);
        dateText.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String strDate = sdf.format(new Date());
        // Shows today's date until a reply puts an item date here.
        dateText.setText("Date : " + strDate);
        listContainer = findViewById(R.id.gk_list);
        viewPager = (VerticalViewPagerNew) listContainer.findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new VerticalPageTransformer());
        noNetworkView = (ImageView) findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.next_date);
        prevButton = (ImageButton) findViewById(R.id.prev_date);
        currentDateText = (TextView) findViewById(R.id.current_date);
        CommonUtil.applyFont(this, currentDateText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        calendar.add(Calendar.DATE, 0);
        alertFooter = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        alertFooter.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.no_item_text_new);
        // Both custom_loading views stay hidden, because loading progress is shown through
        // loadingDialog.
        listContainer.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        noItemText = (CustomTextviews) listContainer.findViewById(R.id.no_item_text);
        noItemText.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        loadTodayIfEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On selecting action bar icons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home runs onBackPressed, which finishes this screen; action_home opens B2bDashboard with
        // CLEAR_TOP and NEW_TASK; both then fall through to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent homeIntent = new Intent(this, B2bDashboard.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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


    /**
     * An inner class so that a page's share button can call the activity's loadSinglePost; it
     * keeps a reference to the activity's posts list rather than a copy.
     */
    public class PostPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        List<Course> posts;
        Context context;

        public PostPagerAdapter(Context context, List<Course> posts) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.posts = posts;
        }

        @Override
        public int getCount() {
            // Live size of the shared list, which is why onResponse calls notifyDataSetChanged
            // right after clearing it.
            return posts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            v = inflater.inflate(R.layout.gk_fragment, container, false);
            TextView text = (TextView) v.findViewById(R.id.textview);
            ImageView logo = (ImageView) v.findViewById(R.id.logo);
            TextView share = (TextView) v.findViewById(R.id.share);
            Course post = posts.get(position);
            ImageLoader.with(context)
                    .load(post.getInstructor())
                    .into(logo);
            text.setText(post.getName());

            share.setOnClickListener(v1 -> onShareClicked(post, v1));

            container.addView(v);

            return v;
        }

        /**
         * The course code holds the item id from the dateWise reply and is sent as postId.
         */
        private void onShareClicked(Course post, View v) {
            loadSinglePost(post.getCode());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
