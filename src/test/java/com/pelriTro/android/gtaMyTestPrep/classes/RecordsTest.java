/*
 * Each test builds one screen, waits for it to fill from the StubServer, acts on its views, then
 * checks either the next screen or the newest record the server stored. Text lookups go through
 * the local shown, which also matches views that are not visible. Dialog text is read from the
 * static CommonUtil.alertDialog, which setUp clears so that a stale dialog cannot satisfy
 * dialogMessage. The counts and values asserted here, such as two courses, three leave rows and
 * faculty id 302, follow from the server's seeded data. The spinner tests set a Robolectric system
 * property before building their screen.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.started;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.time.Duration;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import server.StubServer;
import testsupport.AppTest;

/** Attendance, leave and feedback screens against the backend stand-in (seeded student 1001). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = logIn(context);
        CommonUtil.alertDialog = null;
        // Stored before any screen is built, so screens that show the student's name find it
        // already saved.
        PrefsHelper.putString(context, "name", "Test Student");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for a view that reads the text, shown or not. */
    private static TextView shown(Activity screen, String text) throws InterruptedException {
        // anyWithText is passed as the matcher, so no visibility check is applied.
        return AppTest.shown(screen, text, AppTest::anyWithText);
    }

    private String dialogMessage() throws InterruptedException {
        // Yields null until a dialog exists and is showing, so await keeps waiting; after that it
        // yields the dialog's text.
        return await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing()
                ? ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString() : null);
    }

    private static JsonObject last(StubServer server, String list) {
        // Takes the list's last element as the record the action just stored.
        return server.list(list).get(server.list(list).size() - 1).getAsJsonObject();
    }

    @Test
    public void attendanceShowsTheSeededDaysByCourseAndMonth() throws Exception {
        UserAttendance courses = Robolectric.buildActivity(UserAttendance.class).setup().get();
        ListView courseList = courses.findViewById(R.id.course_attendance_list);
        // The adapter is filled only when the server's answer arrives, so the wait checks both
        // that it exists and that it holds exactly two courses.
        assertNotNull(await(() -> courseList.getAdapter() != null && courseList.getAdapter().getCount() == 2));
        shown(courses, "GMAT Complete");
        shown(courses, "66.7 %");
        shown(courses, "50.0 %");

        ViewMonthlyAttendance months = Robolectric.buildActivity(ViewMonthlyAttendance.class).setup().get();
        // The screen opens on the current year; one click per year down to 2026 leaves it on 2025.
        // If the current year is N, that is N − 2025 clicks.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year > 2025; year--)
            months.findViewById(R.id.decrease).performClick();
        TextView march = shown(months, "March");
        shown(months, "60.0 %");

        ((View) march.getParent()).performClick();
        // Clicking the month row starts the calendar with month 3 and year 2025 as int extras.
        Intent calendar = shadowOf(months).getNextStartedActivity();
        assertEquals(3, calendar.getIntExtra("month", 0));
        assertEquals(2025, calendar.getIntExtra("year", 0));
        ViewAttendance days = Robolectric.buildActivity(ViewAttendance.class, calendar).setup().get();
        GridView grid = days.findViewById(R.id.calendar);
        assertNotNull(await(() -> grid.getChildCount() > 0));
        StringBuilder absent = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            // The grid can include days from the months on either side, so only cells whose tag
            // ends in the wanted month and year are kept. White text marks an absent day.
            if (cell.getTag().toString().endsWith("-March-2025") && cell.getCurrentTextColor() == Color.WHITE)
                absent.append(cell.getText()).append(' ');
        }
        // Days 5 and 6 are the seeded absences in that month.
        assertEquals("5 6 ", absent.toString());
    }

    @Test
    public void theSameMonthAYearLaterShowsNoneOfTheAbsencesSeenBefore() throws Exception {
        Intent march = new Intent(RuntimeEnvironment.getApplication(), ViewAttendance.class).putExtra("month", 3).putExtra("year", 2025);
        ViewAttendance days = Robolectric.buildActivity(ViewAttendance.class, march).setup().get();
        GridView grid = days.findViewById(R.id.calendar);
        TextView label = days.findViewById(R.id.currentMonth);
        // The seeded absences must appear first, so the later empty result comes from a month
        // change and not from a grid that has not loaded yet.
        assertNotNull(await(() -> absentDays(grid, "-March-2025").equals("5 6 ")));
        for (int i = 1; i <= 12; i++) {
            days.findViewById(R.id.nextMonth).performClick();
            // Locale.US fixes the English month names, so the expected label does not depend on
            // the JVM's default locale.
            String shown = YearMonth.of(2025, 3).plusMonths(i).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US));
            // Waiting for each label keeps the clicks from running ahead of the grid's reloads.
            assertNotNull(shown, await(() -> label.getText().toString().equals(shown)));
        }
        // Twelve clicks reach March 2026; none of its cells is white.
        assertEquals("", absentDays(grid, "-March-2026"));
    }

    /**
     * Returns an empty string when no cell matches. Each day is followed by a space, so two
     * absences give "5 6 ".
     */
    private static String absentDays(GridView grid, String monthAndYear) {
        StringBuilder absent = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            if (cell.getTag().toString().endsWith(monthAndYear) && cell.getCurrentTextColor() == Color.WHITE)
                absent.append(cell.getText()).append(' ');
        }
        return absent.toString();
    }

    @Test
    public void aLeaveAppliedForIsListedWithItsStatus() throws Exception {
        TutorApplyLeave apply = Robolectric.buildActivity(TutorApplyLeave.class).setup().get();
        LinearLayout batches = apply.findViewById(R.id.BatchLayout);
        // One checkbox per batch is added after the server answers; two are expected.
        assertNotNull(await(() -> batches.getChildCount() == 2));
        ((CheckBox) shown(apply, "Essay Writing")).setChecked(true);
        ((EditText) apply.findViewById(R.id.from_date)).setText("20-01-2027");
        ((EditText) apply.findViewById(R.id.to_date)).setText("22-01-2027");
        ((EditText) apply.findViewById(R.id.reason)).setText("Family function");
        shown(apply, "Submit").performClick();

        Intent next = started(apply);
        assertEquals(LeaveStatus.class.getName(), next.getComponent().getClassName());
        LeaveStatus status = Robolectric.buildActivity(LeaveStatus.class, next).setup().get();
        RecyclerView list = status.findViewById(R.id.recycler);
        // Three rows means the new leave plus those already stored.
        assertNotNull(await(() -> list.getChildCount() == 3));
        // The newest leave is listed first, at child 0.
        View newest = list.getChildAt(0);
        assertEquals("Essay Writing", ((TextView) newest.findViewById(R.id.batch_name)).getText().toString());
        assertEquals("20-01-2027 - 22-01-2027", ((TextView) newest.findViewById(R.id.date)).getText().toString());
        assertEquals("Pending", ((TextView) newest.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void facultyFeedbackIsStoredByTheServer() throws Exception {
        // A spinner tells its listener of a selection only when it changes, as on a device (the screen re-selects
        // the chosen position in its listener).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property must be set before the activity is built, so the spinner behaves as it does
        // on a device from the start.
        FacultyActivity faculty = Robolectric.buildActivity(FacultyActivity.class).setup().get();
        Spinner batches = faculty.findViewById(R.id.batchspinner);
        assertNotNull(await(() -> batches.getAdapter().getCount() == 3));
        // Position 1 is a batch, which loads that batch's faculty into the list.
        batches.setSelection(1);
        shown(faculty, "Vikram Shah").performClick();

        Intent next = shadowOf(faculty).getNextStartedActivity();
        FacultyFeedback form = Robolectric.buildActivity(FacultyFeedback.class, next).setup().get();
        shown(form, "Vikram Shah");
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(3.5f);
        ((EditText) form.findViewById(R.id.description)).setText("Clear explanations");
        form.findViewById(R.id.submit).performClick();

        assertEquals("Thank you for your feedback.", dialogMessage());
        JsonObject stored = last(server, "faculty_feedback");
        // The faculty id sent is the one the server holds for the faculty clicked, not anything
        // typed on the form.
        assertEquals("302", stored.get("faculty_id").getAsString());
        // The half-star rating reaches the server as the string "3.5".
        assertEquals("3.5", stored.get("rating").getAsString());
        assertEquals("Clear explanations", stored.get("comment").getAsString());
    }

    @Test
    public void anotherBatchListsOnlyItsOwnFaculty() throws Exception {
        // Set before building the screen, for the same reason as in
        // facultyFeedbackIsStoredByTheServer.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        FacultyActivity faculty = Robolectric.buildActivity(FacultyActivity.class).setup().get();
        Spinner batches = faculty.findViewById(R.id.batchspinner);
        assertNotNull(await(() -> batches.getAdapter().getCount() == 3));
        batches.setSelection(1);
        shown(faculty, "Vikram Shah");
        batches.setSelection(2);
        shown(faculty, "Meera Iyer");
        // A null result means no view on the screen still shows the first batch's faculty after
        // switching.
        assertNull(AppTest.anyWithText(faculty.getWindow().getDecorView(), "Vikram Shah"));
    }

    @Test
    public void appFeedbackIsStoredByTheServer() throws Exception {
        FeedbackFormNew form = Robolectric.buildActivity(FeedbackFormNew.class).setup().get();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) form.findViewById(R.id.message)).setText("Nice tests");
        form.findViewById(R.id.submit_rating).performClick();

        assertEquals("Thank you for your feedback.", dialogMessage());
        JsonObject stored = last(server, "app_feedback");
        assertEquals("4", stored.get("rating").getAsString());
        // No title is typed; "Good" is the title that goes with a rating of 4.
        assertEquals("Good", stored.get("title").getAsString());
        assertEquals("Nice tests", stored.get("comment").getAsString());
    }

    @Test
    public void aMessageToTheCeoIsStoredByTheServer() throws Exception {
        MessageToCEO form = Robolectric.buildActivity(MessageToCEO.class).setup().get();
        ((EditText) form.findViewById(R.id.subject)).setText("Weekend batches");
        ((EditText) form.findViewById(R.id.suggesstion)).setText("Please add a Sunday batch.");
        form.findViewById(R.id.ceo_submit).performClick();

        assertEquals("Your message has been sent to the CEO.", dialogMessage());
        JsonObject stored = last(server, "ceo_messages");
        assertEquals("Weekend batches", stored.get("subject").getAsString());
        // The suggestion field's text is stored under "message".
        assertEquals("Please add a Sunday batch.", stored.get("message").getAsString());
    }

    @Test
    public void anEmptySubjectShowsTheFormsOwnMessageAndSendsNothing() throws Exception {
        FeedbackForm form = Robolectric.buildActivity(FeedbackForm.class).setup().get();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(3);
        ((EditText) form.findViewById(R.id.cfe_description)).setText("Good app");
        form.findViewById(R.id.submitFeedback).performClick();

        // The form's own check reports the empty subject as a toast, not through the alert dialog.
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());
        // Lets the main looper run for 200 ms, so any request posted by the click would have been
        // handled before the server's list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(server.list("app_feedback").isEmpty());
        // The null dialog confirms that no server reply was shown.
        assertNull(CommonUtil.alertDialog);
    }
}
