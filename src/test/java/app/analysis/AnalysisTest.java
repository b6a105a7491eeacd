/*
 * Drives the analysis screens end to end under Robolectric, against a local server that starts
 * each test holding one submitted attempt of test 501. Some tests open an analysis or score card
 * directly on that stored result. Others take a test through TestInfo and TestPlatform, feed
 * answers through the page's JavaScript bridge, then follow each activity that a screen starts by
 * building it by hand. Static state such as the last attempt and the test timer is cleared after
 * every test so runs cannot leak into one another, and stored ratings and results are checked in
 * the server's lists.
 */
package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTest.anyWithText;
import static testsupport.AppTest.await;
import static testsupport.AppTest.forgetFileProviderRoots;
import static testsupport.AppTest.seededUser;
import static testsupport.AppTest.started;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.shown;
import static testsupport.AppTest.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysisRemedial;
import com.pelriTro.android.gtaMyTestPrep.classes.MyAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.classes.TestHistoryTabList;
import com.pelriTro.android.gtaMyTestPrep.classes.TutorAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.classes.SearchTests;
import com.pelriTro.android.gtaMyTestPrep.testplatform.RateTest;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestAnalysisNew;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import app.test.TestFragment;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import server.StubServer;
import zenronix.QuizJsBridge;

/**
 * Robolectric runs the activities on the JVM, so each screen is built and driven through
 * ActivityController and shadows rather than on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * Started afresh in setUp and stopped in tearDown, so each test sees only the seeded result
     * plus whatever it adds itself.
     */
    private StubServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The returned server's lists, results and test_ratings, are what the tests later read,
        // change or empty.
        server = serve(context, "domain1", "domain2");
        seededUser(context);
        PrefsHelper.putString(context, "main_cat_id", "11");
        // Clears a static key and the database singleton left by an earlier test in the same JVM,
        // so the app builds them again for this one.
        TCYClassrooms.authKey = "";
        TestDatabase.instance = null;
        // A submitted attempt of test 501 as Tests' SubmitTestJson stores it (marks +4 / -1):
        // 9001 right in 20 s, 9002 wrong in 30 s, 9003 skipped in 5 s, 9004 right in 15 s.
        JsonArray answers = new JsonArray();
        // Each row holds qid, given answer, correct answer, status, marks and seconds. The marks
        // add up to 4 - 1 + 0 + 4 = 7.
        String[][] given = {{"9001", "2", "2", "correct", "4", "20"}, {"9002", "4", "3", "incorrect", "-1", "30"},
                {"9003", "", "1", "unanswered", "0", "5"}, {"9004", "3", "3", "correct", "4", "15"}};
        for (String[] g : given)
            answers.add(JsonParser.parseString("{\"qid\":\"" + g[0] + "\",\"sec_no\":1,\"useranswer\":\"" + g[1] + "\",\"correctanswer\":\"" + g[2]
                    + "\",\"status\":\"" + g[3] + "\",\"marks\":" + g[4] + ",\"time\":" + g[5] + "}"));
        // The tally agrees with the rows: 3 of 4 attempted, 2 right, a score of 7 out of 4 × 4 =
        // 16, 7 / 16 = 43.75 %, and 20 + 30 + 5 + 15 = 70 s taken.
        String tally = "\"total_questions\":4,\"attempted\":3,\"correct\":2,\"incorrect\":1,\"unanswered\":1,\"score\":7,\"total_marks\":16,"
                + "\"percentage\":43.75,\"time_taken\":70";
        // The one section repeats the whole-test tally, so the sectional figures must equal the
        // test's own.
        JsonObject result = JsonParser.parseString("{" + tally + ",\"test_id\":\"501\",\"test_name\":\"Physics Mock 1\",\"beta_id\":\"1001\","
                + "\"user_id\":\"1001\",\"ttaken_id\":\"70001\",\"lang_id\":\"1\",\"category_id\":\"11\",\"starttime\":\"\","
                + "\"submitted_at\":\"2025-03-05 10:30:00\",\"sections\":[{" + tally + ",\"section_no\":1,\"name\":\"Physics\"}]}").getAsJsonObject();
        result.add("answers", answers);
        // The only result at first. Later tests edit it in place or remove it before submitting an
        // attempt of their own.
        server.list("results").add(result);
    }

    @After
    public void tearDown() {
        // Static fields outlive the activity. Without this reset, the next test would start with
        // this test's last attempt and a live timer.
        GeneralAnalysis.lastAttempt = "";
        // Cancelled before it is dropped, so a pending tick cannot fire during the next test.
        if (TestFragment.testTimer != null) TestFragment.testTimer.cancel();
        TestFragment.testTimer = null;
        server.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GeneralAnalysis openAnalysis(String ttakenId) throws InterruptedException {
        // Opens the analysis of one attempt of test 501 in category 11, with the sectional tab
        // enabled.
        Intent intent = new Intent(context, GeneralAnalysis.class).putExtra("test_id", "501").putExtra("ttakenId", ttakenId)
                .putExtra("main_cat_id", "11").putExtra("main_cat_name", "Engineering Entrance").putExtra("test_name", "Physics Mock 1")
                .putExtra("show_sectional_analysis", true);
        ActivityController<GeneralAnalysis> controller = Robolectric.buildActivity(GeneralAnalysis.class, intent);
        GeneralAnalysis activity = controller.setup().get();
        // setup() returns before the server's answer arrives. Waiting for the score text lets the
        // caller's checks see the loaded result.
        waitFor(() -> !text(activity, R.id.score_value).isEmpty());
        return activity;
    }

    @Test
    public void briefAnalysisShowsTheScoreOfTheStoredResult() throws Exception {
        GeneralAnalysis activity = openAnalysis("70001");

        // Accuracy is correct over attempted, 2 / 3 = 66.7, shown as 67 %. Average time is 70 s
        // over 3 attempted questions, 23.3, shown as 23 sec.
        assertEquals("7/16", text(activity, R.id.score_value));
        assertEquals("67%", text(activity, R.id.accuracy_value));
        assertEquals("43.75%", text(activity, R.id.percentage_val));
        assertEquals("3", text(activity, R.id.attempt_count));
        assertEquals("2", text(activity, R.id.correct_val));
        assertEquals("23 sec", text(activity, R.id.avg_time_per_que_val));
    }

    @Test
    public void sectionalAndTimeTabsShowTheFiguresOfEachSectionAndQuestion() throws Exception {
        GeneralAnalysis activity = openAnalysis("70001");

        activity.findViewById(R.id.section_wise).performClick();
        RecyclerView sections = activity.findViewById(R.id.sectional_data);
        waitFor(() -> sections.getAdapter() != null);
        // The list is not attached to a window, so measuring and laying it out by hand is what
        // creates the row views read below.
        sections.measure(0, 0);
        sections.layout(0, 0, 1000, 1000);
        assertEquals(1, sections.getAdapter().getItemCount());
        android.view.View row = sections.getChildAt(0);
        assertEquals("Physics", ((TextView) row.findViewById(R.id.section_name)).getText().toString());
        assertEquals("3/4", ((TextView) row.findViewById(R.id.attempt_total)).getText().toString());
        // Shown as correct over wrong: 2 right and 1 wrong.
        assertEquals("2/1", ((TextView) row.findViewById(R.id.correct_wrong)).getText().toString());

        activity.findViewById(R.id.time_wise).performClick();
        RecyclerView times = activity.findViewById(R.id.time_data);
        waitFor(() -> times.getAdapter() != null);
        // One row per entry of the stored answers array.
        assertEquals(4, times.getAdapter().getItemCount());
        // 3600 s for 4 questions allows 900 s each: 880 + 870 + 895 + 885 s were saved.
        assertEquals("58 min 50 sec", text(activity, R.id.time_txt));
    }

    @Test
    public void ratingDialogOfTheAnalysisStoresTheRating() throws Exception {
        // RatingDialog offers itself once per attempt and process, so this test rates an attempt of its own.
        server.list("results").get(0).getAsJsonObject().addProperty("ttaken_id", "70002");
        openAnalysis("70002");
        // The rating dialog is picked out by type from every dialog shown, since other dialogs can
        // be open at the same time.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((RatingBar) dialog.findViewById(R.id.qual_rel)).setRating(4);
        ((CheckBox) ((LinearLayout) dialog.findViewById(R.id.check_box_container)).getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.comment_test)).setText("More diagrams please");
        // Saving posts the rating, and waitFor holds until the server has stored it.
        dialog.findViewById(R.id.save_rating).performClick();
        waitFor(() -> server.list("test_ratings").size() > 0);

        JsonObject rating = server.list("test_ratings").get(0).getAsJsonObject();
        assertEquals(4, rating.get("rating").getAsInt());
        assertEquals("20", rating.get("feedback_id").getAsString());
        // The rating is stored against the attempt id, 70002, that the analysis was opened with.
        assertEquals("70002", rating.get("ttakenid").getAsString());
        assertEquals("More diagrams please", rating.get("comment").getAsString());
    }

    /** Opens the test from TestInfo (in Hindi where it asks for the language), taps Start Now and lets the page load. */
    private TestFragment startTest(String testId, String name, boolean hindi) throws Exception {
        // With hindi set, the lang extra is 2 and the Hindi button of the dialog that follows
        // Start is pressed; otherwise lang is 0.
        Intent info = new Intent(context, TestInfo.class).putExtra("test_id", testId).putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance").putExtra("btn", "Start").putExtra("isMock", 0).putExtra("lang", hindi ? 2 : 0);
        TestInfo infoScreen = Robolectric.buildActivity(TestInfo.class, info).setup().get();
        shown(infoScreen, name);
        infoScreen.findViewById(R.id.startbtn).performClick();
        if (hindi)
            ShadowDialog.getLatestDialog().findViewById(R.id.hindi).performClick();
        // Robolectric does not launch started activities, so the intent TestInfo started is taken
        // and built into a TestPlatform here.
        TestPlatform platform = Robolectric.buildActivity(TestPlatform.class, started(infoScreen)).setup().get();
        TestFragment test = (TestFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
        // Confirms the start dialog, then reports the page as finished, since the WebView loads
        // nothing under Robolectric.
        test.confirmDialog.findViewById(R.id.dialog_pos_btn).performClick();
        shadowOf(test.webView).getWebViewClient().onPageFinished(test.webView, "file:///android_asset/index.html");
        return test;
    }

    /** Gives the answers ("u" skips) as the page does, submits what its calculateResult hands on: the RateTest screen it opens. */
    private Intent submit(TestFragment test, String... given) throws Exception {
        // The object the page reaches as interface_obj; calling its methods here does what the
        // page's script would.
        QuizJsBridge bridge = (QuizJsBridge) shadowOf(test.webView).getJavascriptInterface("interface_obj");
        org.json.JSONArray questions = test.testJson.getJSONArray("sections").getJSONObject(0).getJSONArray("question_array");
        StringBuilder rows = new StringBuilder();
        int attempted = 0, correct = 0;
        for (int i = 0; i < given.length; i++) {
            // Each question is first saved as visited at index i, then given its answer.
            bridge.saveInDB(i, 0, i);
            bridge.insertAns(given[i]);
            // "u" counts as unattempted, and only an exact match with the fragment's answer key
            // counts as correct.
            attempted += given[i].equals("u") ? 0 : 1;
            correct += given[i].equals(test.correctAnswers[i]) ? 1 : 0;
            // The per-question rows the page sends: number, id, given and correct answer, section
            // 1, 10 s each, none marked.
            rows.append(i == 0 ? "[" : ",").append("{\"no\":").append(i + 1).append(",\"id\":\"").append(questions.getJSONObject(i).getString("question_id"))
                    .append("\",\"given\":\"").append(given[i]).append("\",\"correct\":\"").append(test.correctAnswers[i])
                    .append("\",\"section\":1,\"time\":10,\"marked\":\"0\"}");
        }
        // Marks are +4 / -1, so 3 attempted with 2 right gives 4 × 2 - (3 - 2) = 7 out of 4 × 4 =
        // 16.
        bridge.saveTestInfo(1, given.length, 4 * given.length, attempted, correct, 4 * correct - (attempted - correct));
        bridge.saveTestDetails(rows + "]");
        // The activity the test screen starts after submitting, which is the rating screen.
        return started(test.getActivity());
    }

    /** The question-wise page of the analysis, its page loaded. */
    private static TestAnalysisFragment review(androidx.fragment.app.FragmentActivity analysis) throws InterruptedException {
        // Opens the question-wise tab, then finds its fragment among those attached.
        analysis.findViewById(R.id.que_wise).performClick();
        TestAnalysisFragment review = (TestAnalysisFragment) analysis.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TestAnalysisFragment).findFirst().get();
        waitFor(() -> shadowOf(review.webView).getLastLoadedUrl() != null); // after the server's finished where the opener handed on no attempt
        // Reports the page as finished so the fragment hands the review to it.
        shadowOf(review.webView).getWebViewClient().onPageFinished(review.webView, "file:///android_asset/index.html");
        return review;
    }

    @Test
    public void aSubmittedTestIsRatedThenReviewedQuestionByQuestion() throws Exception {
        Intent rate = submit(startTest("501", "Physics Mock 1", false), "2", "4", "u", "3");
        assertEquals(RateTest.class.getName(), rate.getComponent().getClassName());
        // The new attempt's id, used to check that the stored rating belongs to it.
        String ttakenId = rate.getStringExtra("ttakenId");

        RateTest activity = Robolectric.buildActivity(RateTest.class, rate).setup().get();
        ((RatingBar) activity.findViewById(R.id.qual_rel)).setRating(5);
        ((EditText) activity.findViewById(R.id.comment_test)).setText("Great test");
        activity.findViewById(R.id.save_rating).performClick();
        // The screen finishes once saving is done, so the stored rating can be read.
        waitFor(() -> activity.isFinishing());

        JsonObject rating = server.list("test_ratings").get(0).getAsJsonObject();
        assertEquals(5, rating.get("rating").getAsInt());
        assertEquals(ttakenId, rating.get("ttakenid").getAsString());
        assertEquals("Great test", rating.get("comment").getAsString());
        // After rating, the general analysis is what gets started; it is built by hand below.
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());

        // The question-wise page shows the attempt's answers, which the upload has deleted from test_details.
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, analysis).setup().get());
        // The last URL loaded is showReview, so the page was switched into review mode.
        assertEquals("javascript:showReview()", shadowOf(review.webView).getLastLoadedUrl());
        // Answers come back in question order, with "u" still marking the skipped one.
        assertEquals(java.util.Arrays.asList("2", "4", "u", "3"), java.util.Arrays.asList(review.answers));
        // What the page reports for the wrong answer is shown under the question.
        ((QuizJsBridge) shadowOf(review.webView).getJavascriptInterface("interface_obj"))
                .setAnsStatusText("Incorrect: 9 N. Right answer: 6 N", "#C62828", 2, "9002");
        // Waits until the status view is visible before reading its text.
        waitFor(() -> review.answerStatusView.isShown());
        assertEquals("Incorrect: 9 N. Right answer: 6 N", review.answerStatusView.getText().toString());
    }

    @Test
    public void afterARestartHistoryAndTheScoreCardReviewTheAttemptsOwnAnswers() throws Exception {
        // Removes the seeded result, so the server's only result is this submit's attempt.
        server.list("results").remove(0);
        submit(startTest("501", "Physics Mock 1", false), "1", "3", "u", "3");
        // A fresh process: the submit's answers are no longer in memory, and the upload deleted test_details.
        GeneralAnalysis.lastAttempt = "";

        TestHistoryTabList history = Robolectric.buildActivity(TestHistoryTabList.class).setup().get();
        // Tapping the attempt's Analysis starts the general analysis built next.
        shown(history, "Analysis").performClick();
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, started(history)).setup().get());
        assertEquals(java.util.Arrays.asList("1", "3", "u", "3"), java.util.Arrays.asList(review.answers));
        // The skipped third question has state 0; the answered ones carry non-zero states.
        assertTrue(java.util.Arrays.equals(new int[]{2, 1, 0, 1}, review.answerStates));

        TestAnalysisNew scoreCard = Robolectric.buildActivity(TestAnalysisNew.class, new Intent(context, TestAnalysisNew.class)
                .putExtra("test_id", "501").putExtra("main_cat_id", "11")).setup().get();
        // Its "analysis" opens the review once the server's finished answer is in.
        Intent platform = await(() -> {
            // The tap is repeated on each poll, because a tap made before the finished answer
            // arrives starts no intent that carries the attempt.
            scoreCard.findViewById(R.id.analysis).performClick();
            Intent next = shadowOf(scoreCard).getNextStartedActivity();
            // Only an intent with a non-empty testattempted extra ends the wait; returning null
            // makes await try again.
            return next != null && next.hasExtra("testattempted") && !next.getStringExtra("testattempted").isEmpty() ? next : null;
        });
        TestFragment reviewed = (TestFragment) Robolectric.buildActivity(TestPlatform.class, platform).setup().get()
                .getSupportFragmentManager().findFragmentByTag("TestView");
        // The review reached from the score card shows the same answers and states as the route
        // through history.
        assertEquals(java.util.Arrays.asList("1", "3", "u", "3"), java.util.Arrays.asList(reviewed.answers));
        assertTrue(java.util.Arrays.equals(new int[]{2, 1, 0, 1}, reviewed.answerStates));
        // Its page loads at once and is handed the questions to review.
        assertEquals("file:///android_asset/index.html", shadowOf(reviewed.webView).getLastLoadedUrl());
        shadowOf(reviewed.webView).getWebViewClient().onPageFinished(reviewed.webView, "file:///android_asset/index.html");
        // The questions handed to the page include 9001, the first question of test 501.
        assertTrue(shadowOf(reviewed.webView).getLastEvaluatedJavascript().contains("\"question_id\":\"9001\""));
        assertEquals("javascript:showReview()", shadowOf(reviewed.webView).getLastLoadedUrl());
    }

    @Test
    public void anAssignedTestsAnalysisOfATestTheDeviceKeepsNoCopyOfReviewsItsAnswers() throws Exception {
        // setUp's result was taken elsewhere, or before the app's data was cleared: no test_json is kept.
        TutorAssignedTests assigned = Robolectric.buildActivity(TutorAssignedTests.class).setup().get();
        // The Analysis action of the listed assigned test, which corresponds to the result seeded
        // in setUp.
        TextView analysis = shown(assigned, "Analysis");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6)); // the list ignores taps within 5 s of the last (0 at start)
        analysis.performClick(); // its intent says nothing of the kept copy
        // The answers still come from the server's stored result, 2, 4, u, 3, as seeded.
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, started(assigned)).setup().get());
        assertEquals(java.util.Arrays.asList("2", "4", "u", "3"), java.util.Arrays.asList(review.answers));
    }

    @Test
    public void afterARestartAnOpenerThatHandsOnNoAttemptReviewsTheAttemptsOwnAnswers() throws Exception {
        // This submit's attempt is added after the seeded result, which stays on the server.
        submit(startTest("501", "Physics Mock 1", false), "2", "4", "u", "3");
        GeneralAnalysis.lastAttempt = ""; // a fresh process
        MyAssignedTests assigned = Robolectric.buildActivity(MyAssignedTests.class).setup().get();
        shown(assigned, "Analysis").performClick(); // its intent hands on testattempted ""
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, started(assigned)).setup().get());
        assertEquals(java.util.Arrays.asList("2", "4", "u", "3"), java.util.Arrays.asList(review.answers));
    }

    /** The action of the brief analysis's first remedial row, the list laid out. */
    private static TextView remedialRow(GeneralAnalysis analysis) throws InterruptedException {
        // The remedial list of the brief analysis.
        RecyclerView rows = analysis.findViewById(R.id.recycler_remedial);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // An exact 1000 px spec gives the list a real size, so laying it out creates its first
        // row.
        int size = android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY);
        rows.measure(size, size);
        rows.layout(0, 0, 1000, 1000);
        // The row's action, whose label becomes Analysis once the remedial test has been taken.
        return rows.getChildAt(0).findViewById(R.id.take_test);
    }

    @Test
    public void aTakenRemedialTestsRowReviewsItsAttempt() throws Exception {
        server.list("results").remove(0);
        // 1 of 3 attempted right: the section is weak, and its remedial test is made of 9001-9003.
        String ttakenId = submit(startTest("501", "Physics Mock 1", false), "1", "4", "u", "3").getStringExtra("ttakenId");
        GeneralAnalysis brief = openAnalysis(ttakenId);
        // Starts the remedial test whose id the brief analysis put in the started intent.
        remedialRow(brief).performClick();
        // Takes the remedial test, answering two of its three questions.
        submit(startTest(started(brief).getStringExtra("test_id"), "Remedial: Physics", false), "2", "u", "1");
        GeneralAnalysis.lastAttempt = ""; // a fresh process

        // Reopening the same attempt now finds the remedial test taken.
        GeneralAnalysis again = openAnalysis(ttakenId);
        TextView row = remedialRow(again);
        assertEquals("Analysis", row.getText().toString());
        row.performClick();
        Intent opened = started(again);
        JsonArray results = server.list("results");
        // The row passes on the date of the last result the server stored, which is the remedial
        // attempt.
        assertEquals(results.get(results.size() - 1).getAsJsonObject().get("submitted_at").getAsString(), opened.getStringExtra("date"));
        assertEquals("Engineering Entrance", opened.getStringExtra("main_cat_name"));
        // A remedial attempt opens in GeneralAnalysisRemedial, and its review shows the remedial
        // answers, not the main test's.
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysisRemedial.class, opened).setup().get());
        assertEquals(java.util.Arrays.asList("2", "u", "1"), java.util.Arrays.asList(review.answers));
    }

    @Test
    public void aReviewRunsNoClockNorSectionNoticeAndTheNextTestShowsItsOwnTime() throws Exception {
        RateTest rating = Robolectric.buildActivity(RateTest.class, submit(startTest("501", "Physics Mock 1", false), "2", "4", "u", "3")).setup().get();
        // Captures the timer text right after submit, so any later tick would show up as a change.
        String header = TestFragment.quesTimerView.getText().toString();
        // Skipping the rating also goes on to the analysis.
        rating.findViewById(R.id.skip_rating).performClick();
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, started(rating)).setup().get());
        // What the page's questionView does for the first question.
        ((QuizJsBridge) shadowOf(review.webView).getJavascriptInterface("interface_obj")).markQuestionVisited(9001, 0, 0);
        // Three seconds of main-loop time would move a running question clock, so unchanged text
        // shows that none is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(header, TestFragment.quesTimerView.getText().toString());
        // Nor is a section-switch dialog showing.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && anyWithText(d.getWindow().getDecorView(), "Switching to Physics") != null));

        // A test started afterwards has to run a clock of its own.
        startTest("502", "Physics Chapter Test: Motion", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds in, the new test shows 14:58, counting down from its own length rather than
        // anything left over from the review.
        assertEquals("14:58", TestFragment.quesTimerView.getText().toString());
    }

    @Test
    public void afterRatingTheAnalysisOpensInTheLanguageTheTestWasTakenIn() throws Exception {
        // Test 502 is taken in Hindi, with all four questions answered.
        RateTest rating = Robolectric.buildActivity(RateTest.class,
                submit(startTest("502", "Physics Chapter Test: Motion", true), "2", "2", "3", "1")).setup().get();
        ((RatingBar) rating.findViewById(R.id.qual_rel)).setRating(4);
        rating.findViewById(R.id.save_rating).performClick();
        TestAnalysisFragment review = review(Robolectric.buildActivity(GeneralAnalysis.class, started(rating)).setup().get());
        // The review page uses the language the test was taken in.
        assertEquals("hindi", review.language);
    }

    @Test
    public void aSearchedChallengeTestOpensItsScoreCard() throws Exception {
        PrefsHelper.putInt(context, "user_type", 0);
        Intent search = new Intent(context, SearchTests.class).putExtra("key", "physics").putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance");
        SearchTests list = Robolectric.buildActivity(SearchTests.class, search).setup().get();
        android.view.View row = shown(list, "Physics Mock 1");
        // Climbs from the name's view to the row that is a direct child of the list, so the row's
        // second action can be found.
        while (!(row.getParent() instanceof RecyclerView))
            row = (android.view.View) row.getParent();
        // As a device does, the tap throws unless the manifest declares the score card.
        shadowOf(context).checkActivities(true);
        row.findViewById(R.id.action_btn2).performClick();
        // Switched off again, so later starts in this test are not checked against the manifest.
        shadowOf(context).checkActivities(false);
        Intent intent = started(list);
        // The search row's second action opens the score card for this test.
        assertEquals(TestAnalysisNew.class.getName(), intent.getComponent().getClassName());
        ActivityController<TestAnalysisNew> controller = Robolectric.buildActivity(TestAnalysisNew.class, intent);
        TestAnalysisNew activity = controller.setup().get();
        waitFor(() -> !text(activity, R.id.score_value).isEmpty());

        // The score card shows the same seeded figures: 7/16, 2 right and 1 wrong.
        assertEquals("7/16", text(activity, R.id.score_value));
        assertEquals("2", text(activity, R.id.correct_val));
        assertEquals("1", text(activity, R.id.incorrect_val));
        assertEquals("1", text(activity, R.id.attempted_val));
        assertEquals("Physics Mock 1", text(activity, R.id.txt_testname));
        assertEquals("Mar 05, 2025", text(activity, R.id.txt_date_stamp));

        forgetFileProviderRoots();
        activity.findViewById(R.id.report).performClick();
        Intent viewer = started(activity);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // Finds the viewed file by name under the app's external files dir and reads it as
        // Latin-1, which maps each byte to one char so the text check works on the PDF.
        String file = viewer.getData().getLastPathSegment();
        try (java.util.stream.Stream<java.nio.file.Path> found = java.nio.file.Files.walk(context.getExternalFilesDir(null).toPath())) {
            java.nio.file.Path report = found.filter(path -> path.endsWith(file)).findFirst().get();
            assertTrue(new String(java.nio.file.Files.readAllBytes(report), java.nio.charset.StandardCharsets.ISO_8859_1).contains("Score: 7 / 16"));
        }
    }

    @Test
    public void aGoodScoresCertificateIsSharedThroughTheAppsFileProvider() throws Exception {
        server.list("results").get(0).getAsJsonObject().addProperty("score", 12); // 12/16, over the 60 % that offers Share
        ResolveInfo messenger = new ResolveInfo(); // an app on the device that takes a shared image
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Send";
        // Registers an image-share target so the chooser has something to offer.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messenger);
        TestAnalysisNew scoreCard = Robolectric.buildActivity(TestAnalysisNew.class, new Intent(context, TestAnalysisNew.class)
                .putExtra("test_id", "501").putExtra("main_cat_id", "11")).setup().get();
        android.view.View share = scoreCard.findViewById(R.id.share_content_holder);
        // Share only appears once the score has loaded.
        waitFor(share::isShown);
        assertTrue("a good score offers Share", share.isShown());
        // As on a device, the public Downloads folder lies in external storage (external-path of the FileProvider).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        forgetFileProviderRoots();
        share.performClick();
        // Waits for the certificate dialog, then presses its positive button once the progress bar
        // has gone.
        AlertDialog certificate = (AlertDialog) await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        waitFor(() -> !certificate.findViewById(R.id.progressbar).isShown());
        certificate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chooser = started(scoreCard);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messenger", sent.getPackage());
        // The image is shared as a content Uri with read permission granted, not as a file path.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
