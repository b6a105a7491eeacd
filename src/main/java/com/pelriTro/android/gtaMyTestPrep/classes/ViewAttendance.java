/*
 * Shows one month of a user's attendance as a seven-column calendar grid with absent days marked,
 * and fetches the absences from a web service each time the month changes. onCreate takes the
 * starting month (1 to 12) and the year from the intent extras and calls loadAttendance, which
 * posts the user and month to the service. The reply arrives in onResponse, which refills
 * absentDates and calls showMonth to put a new CalendarAdapter on the grid and set the month
 * label. The previous and next buttons step the shared month and year fields, wrapping across
 * years, and then reload.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.WidgetType;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the month buttons and as the ResponseListener for its own
 * requests, so both entry points read and update the same month, year, monthText and list fields.
 */
public class ViewAttendance extends AppCompatActivity implements View.OnClickListener,
        ResponseListener {
    private TextView monthLabel;
    private TextView prevMonthButton;
    private TextView nextMonthButton;
    private GridView calendarGrid;
    private Dialog loadingDialog;
    private Calendar calendar;
    /**
     * Displayed month as 1 to 12, not Calendar's 0 to 11; onClick keeps it in that range when it
     * wraps.
     */
    @SuppressLint("NewApi")
    private int month;
    /**
     * Year of the displayed month, stepped together with month when January or December wraps.
     */
    @SuppressLint("NewApi")
    private int year;
    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
    private final DateFormat dateFormat = new DateFormat();
    RelativeLayout attendanceContainer;
    Toolbar toolbar;
    ServiceRequestTask attendanceTask;
    @SuppressLint("NewApi")
    private int selectedMonth;
    /**
     * Month as sent to the service and parsed back by showMonth, zero-padded below 10, e.g. 3
     * becomes "03".
     */
    String monthText;
    int initialMonth;
    /**
     * Absent dates from the latest response; each adapter is handed this same list object, not a
     * copy.
     */
    ArrayList<String> absentDates = new ArrayList<String>();

    /**
     * Builds a fresh adapter for the given 1-based month, so the grid's cells are recomputed on
     * every call rather than updated in place.
     */
    private void showMonth(int month, int year, ArrayList<String> absentDates) {
        BaseAdapter adapter = new CalendarAdapter(getApplicationContext(), month, year, absentDates);
        // Calendar months are 0-based, hence month - 1. The day is set to the 1st, and only
        // month and year matter for the "MMMM yyyy" label.
        calendar.set(year, month - 1, 1);
        monthLabel.setText(android.text.format.DateFormat.format("MMMM yyyy",
                calendar.getTime()));
        adapter.notifyDataSetChanged();
        calendarGrid.setAdapter(adapter);
    }

    /**
     * The list is cleared first. If success is 0, the month is redrawn with no absences. An empty
     * body only shows a snackbar and leaves the grid as it was.
     */
    @Override
    public void onResponse(String response, RequestType requestType,
                               boolean isSuccess) {
        CommonUtil.closeDialog(loadingDialog);
        if (requestType == RequestType.VIEW_ATTENDANCE) {
            absentDates.clear();
            try {
                if (response.isEmpty()) {
                    CommonUtil.showSnackbar(attendanceContainer, "Something went wrong. Please try later");
                } else {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("success") == 0) {
                        CommonUtil.showSimpleDialog(this, "", object.getString("message"));
                        showMonth(Integer.parseInt(this.monthText), year, absentDates);
                    } else {
                        // Reading the message decides the path. getString throws JSONException
                        // when the reply has no message key, which lands in the catch below and
                        // leads to parsing the dates.
                        try {
                            CommonUtil.showSimpleDialog(this, "", object.getString("message"));
                            showMonth(Integer.parseInt(this.monthText), year, absentDates);
                        } catch (Exception e) {
                            // Falls back to reading the absent dates when the message cannot be shown
                            try {
                                JSONArray absentDatesJsonArray = object.getJSONArray("Absent_dates");
                                // An empty array still reads the message. If that key is missing
                                // here too, the inner JSONException handler runs and no grid is
                                // drawn.
                                if (absentDatesJsonArray.length() == 0) {
                                    CommonUtil.showSimpleDialog(this, "", object.getString("message"));
                                    showMonth(Integer.parseInt(this.monthText), year, absentDates);
                                } else {
                                    // Each date string is kept whole. getView later splits it on
                                    // dashes, reading the month name from the second field and the
                                    // day from the third.
                                    for (int i = 0; i < absentDatesJsonArray.length(); i++) {
                                        JSONObject absDatesObject = absentDatesJsonArray.getJSONObject(i);
                                        // Dates are appended to the activity's list, which was
                                        // emptied when this response arrived, so it holds only
                                        // this response's entries.
                                        absentDates.add(absDatesObject.getString("date"));
                                    }
                                    showMonth(Integer.parseInt(this.monthText), year, absentDates);
                                }
                            } catch (JSONException e1) {
                                CommonUtil.handleJsonError(this, requestType,
                                        response, e1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                CommonUtil.handleJsonError(this, requestType,
                        response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts action view_absent, the stored user_type and user_id, and the year and month. The
     * month goes as already formatted text, e.g. "09". The grid changes only when onResponse runs.
     */
    public void loadAttendance(String month, int year) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "view_absent");
        params.add("user_type", PrefsHelper.getInt(this, "user_type") + "");
        params.add("user_id", PrefsHelper.getString(this, "user_id"));
        params.add("year", year + "");
        params.add("month", month);

        // Without a network only the connectivity dialog appears. No request is made, so
        // onResponse is not called and the grid and label stay as they were.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {

            attendanceTask = new ServiceRequestTask(
                    this,
                    CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                    params, RequestType.VIEW_ATTENDANCE,
                    this);
            // The dialog is given the task; onResponse closes it.
            CommonUtil.showLoadingFull(loadingDialog, this, attendanceTask, "Loading...", false, false);
            attendanceTask.execute();

        } else {
            CommonUtil.showSimpleDialog(
                    this,
                    getString(R.string.error_connectivity_heading),
                    getString(R.string.error_connectivity_details));
        }

    }

    /**
     * Steps month back or forward by one and reloads. month and year change before the request is
     * sent, so they already name the new month when onResponse redraws. Example: going back from
     * month 1 of 2024 gives month 12 of 2023 and monthText "12"; going forward from 12 gives 1 of
     * the next year and "01".
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View view) {
        if (view == prevMonthButton) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            selectedMonth = month;
            // %02d pads single digits, e.g. 7 becomes "07"; two-digit months are used as they are.
            if (selectedMonth < 10) {
                monthText = String.format("%02d", selectedMonth);
            } else {
                monthText = "" + month;
            }
            loadAttendance(monthText, year);
        }
        if (view == nextMonthButton) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            selectedMonth = month;
            if (selectedMonth < 10) {
                monthText = String.format("%02d", selectedMonth);
            } else {
                monthText = "" + month;
            }
            loadAttendance(monthText, year);
        }
    }

    /**
     * Supplies one text cell per grid slot: the last days of the previous month, every day of the
     * shown month, then the first days of the next month until the last week is full. Cells are
     * built once in the constructor as strings and parsed again in getView.
     */
    public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
        private final Context context;
        private final List<String> cells;
        private final String[] weekdayNames = new String[]{"Sun", "Mon", "Tue",
                "Wed", "Thu", "Fri", "Sat"};
        private final String[] monthNames = new String[]{"January", "February",
                "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
        private final int[] daysPerMonth = new int[]{31, 28, 31, 30, 31, 30,
                31, 31, 30, 31, 30, 31};
        /**
         * Current day of the month at construction time, used to mark today's cell.
         */
        private int today;
        private int firstWeekday;

        /**
         * Last absent day and month matched in getView. These are kept across calls, so later
         * cells are checked against the most recent match.
         */
        String absentDay;
        String absentMonth;
        ArrayList<String> absentDates;

        /**
         * month is 1-based here, as in the activity's fields.
         */
        public CalendarAdapter(Context context, int month, int year, ArrayList<String> absentDates) {
            this.context = context;
            cells = new ArrayList<String>();
            Calendar calendar = Calendar.getInstance();
            this.absentDates = absentDates;
            setToday(calendar.get(Calendar.DAY_OF_MONTH));
            setFirstWeekday(calendar.get(Calendar.DAY_OF_WEEK));
            buildCells(month, year);
        }

        /**
         * month is 0-based here: 0 for January through 11 for December.
         */
        private String monthName(int month) {
            return monthNames[month];
        }

        /**
         * Fixed lengths with February as 28; buildCells adds the leap day itself.
         */
        private int daysInMonth(int month) {
            return daysPerMonth[month];
        }

        // Each cell is encoded as "day-COLOR-monthName-year"
        @SuppressLint("DefaultLocale")
        private void buildCells(int month, int year) {
            // Converts to the 0-based index used by the arrays and GregorianCalendar, e.g. 3
            // (March) becomes 2.
            int month0 = month - 1;
            int daysInCurrMonth = daysInMonth(month0);
            GregorianCalendar cal = new GregorianCalendar(year, month0, 1);
            // Starts at 11 so January gets December as its previous month; the other branches
            // overwrite it.
            int prevMonth = 11;
            int daysInPrevMonth;
            int nextYear;
            int nextMonth;
            int prevYear;
            int lead;
            // For December the next month rolls to January of the next year. In the January branch
            // the previous month is December of the year before.
            if (month0 == 11) {
                prevMonth = month0 - 1;
                daysInPrevMonth = daysInMonth(prevMonth);
                nextYear = year + 1;
                nextMonth = 0;
                prevYear = year;
            } else if (month0 == 0) {
                daysInPrevMonth = daysInMonth(11);
                nextYear = year;
                nextMonth = 1;
                prevYear = year - 1;
            } else {
                prevMonth = month0 - 1;
                daysInPrevMonth = daysInMonth(prevMonth);
                nextYear = year;
                nextMonth = month0 + 1;
                prevYear = year;
            }
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so lead counts the slots
            // before the 1st in a week starting on Sunday. A month starting on Wednesday has lead
            // 3.
            lead = cal.get(GregorianCalendar.DAY_OF_WEEK) - 1;
            // In a leap year February gets 29 days, whether it is the shown month (2) or March's
            // previous month (3).
            if (cal.isLeapYear(cal.get(GregorianCalendar.YEAR))) {
                if (month == 2) {
                    ++daysInCurrMonth;
                } else if (month == 3) {
                    ++daysInPrevMonth;
                }
            }

            // Previous-month days run up to its last day, e.g. lead 3 after a 30-day month gives
            // 28, 29 and 30.
            for (int i = 0; i < lead; i++) {
                cells.add(String.valueOf(daysInPrevMonth - lead + 1 + i) + "-GREY-" + monthName(prevMonth) + "-" + prevYear);
            }

            for (int i = 1; i <= daysInCurrMonth; i++) {
                // Today is marked only when the shown month and year are the current ones.
                if (i == getToday() && month0 == Calendar.getInstance().get(Calendar.MONTH) && year == Calendar.getInstance().get(Calendar.YEAR)) {
                    cells.add(String.format("%s-BLUE-%s-%d", i,
                            monthName(month0), year));
                } else {
                    cells.add(i + "-WHITE-" + monthName(month0) + "-" + year);
                }
            }

            // The bound is re-read after each add, and the remainder grows by one as the index
            // does. The loop therefore stops exactly when the count reaches a multiple of 7.
            // Example: 33 cells give remainder 5, then 34 gives 6 and 35 gives 0, so two
            // next-month days are added. A count already divisible by 7 adds none.
            for (int i = 0; i < cells.size() % 7; i++) {
                cells.add((i + 1) + "-GREY-" + monthName(nextMonth) + "-"
                        + nextYear);
            }
        }

        private void setToday(int day) {
            today = day;
        }

        public int getToday() {
            return today;
        }

        public String getItem(int position) {
            return cells.get(position);
        }

        public void setFirstWeekday(int firstWeekday) {
            this.firstWeekday = firstWeekday;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "ViewHolder"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call and convertView is not reused, so no
            // colour or background from an earlier cell carries over.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.gridcell,
                    parent, false);
            convertView.setPadding(5, 5, 5, 5);
            TextView dayText = convertView.findViewById(
                    R.id.calendar_day_gridcell);

            String date = cells.get(position);
            // Fields after splitting: 0 is the day, 1 the colour tag, 2 the month name and 3 the
            // year.
            String[] day_color = date.split("-");
            String day = day_color[0];
            String month = day_color[2];
            String year = day_color[3];
            // A match needs the absent date's third field to equal the cell's day and its second
            // field to equal the cell's month name, ignoring case. The background set on a match
            // stays even when later dates in the list do not match.
            for (int i = 0; i < absentDates.size(); i++) {
                String datesArray[] = absentDates.get(i).split("-");
                // Days below 10 lose their leading zeros, so "05" compares equal to the cell's
                // "5".
                if (Integer.parseInt(datesArray[2]) < 10) {
                    datesArray[2] = datesArray[2].replaceFirst("^0*", "");
                }
                if (day.equals(datesArray[2]) && month.equalsIgnoreCase(datesArray[1])) {
                    absentDay = datesArray[2];
                    absentMonth = datesArray[1];
                    dayText.setTextColor(Color.WHITE);
                    dayText.setBackgroundResource(R.drawable.absent_days_bg);
                } else {
                    dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this, R.color.white));
                }
            }
            if (day_color[1].equals("GREY")) {
                dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this, R.color.lightgray02));
            }
            if (day_color[1].equals("WHITE")) {
                dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this, R.color.white));
            }
            if (day_color[1].equals("BLUE")) {
                dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this, R.color.green));
            }
            dayText.setText(day);
            // Day, month name and year, e.g. "5-March-2024".
            dayText.setTag(day + "-" + month + "-" + year);
            // These later checks set the final text colour. GREY cells get light grey and today's
            // BLUE cell gets green. WHITE cells get white only when they match the last stored
            // absent day and month; otherwise they get color666.
            if (day_color[1].equals("GREY")) {
                dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this,
                        R.color.lightgray02));
            }
            if (day_color[1].equals("WHITE")) {
                if (day.equals(absentDay) && month.equalsIgnoreCase(absentMonth)) {
                    dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this,
                            R.color.white));
                } else {
                    dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this, R.color.color666));
                }
            }
            if (day_color[1].equals("BLUE")) {
                dayText.setTextColor(ContextCompat.getColor(ViewAttendance.this,
                        R.color.green));
            }


            return convertView;
        }

        @Override
        public void onClick(View arg0) {
        }
    }

    /**
     * Each configuration change delivered here requests portrait orientation again.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance);
        loadingDialog = new Dialog(this);
        attendanceContainer = findViewById(R.id.parent);
        initialMonth = getIntent().getExtras().getInt("month");
        toolbar = findViewById(R.id.view_attendance_header);
        setSupportActionBar(toolbar);
        // The inflated header layout replaces the action bar title, and its name view shows the
        // screen title.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        TextView title = actionBarLayout.findViewById(R.id.name);
        title.setText("Attendance");
        title.setVisibility(View.VISIBLE);
        // Used only by showMonth to format the month label.
        calendar = Calendar.getInstance(Locale.getDefault());
        month = initialMonth;
        selectedMonth = month;
        if (selectedMonth < 10) {
            monthText = String.format("%02d", selectedMonth);
        } else {
            monthText = "" + month;
        }
        year = getIntent().getExtras().getInt("year");
        prevMonthButton = findViewById(R.id.prevMonth);
        prevMonthButton.setOnClickListener(this);
        monthLabel = findViewById(R.id.currentMonth);
        nextMonthButton = findViewById(R.id.nextMonth);
        nextMonthButton.setOnClickListener(this);
        calendarGrid = findViewById(R.id.calendar);
        // The grid is first drawn from the response in onResponse, so until then only the
        // header is set up.
        loadAttendance(monthText, year);
        CommonUtil.applyFont(this, prevMonthButton,
                WidgetType.TEXTVIEW, FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtil.applyFont(this, nextMonthButton,
                WidgetType.TEXTVIEW, FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts as back, and the call still passes on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
