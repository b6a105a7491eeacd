/*
 * Drives TestPlatform's test screen under Robolectric, playing the page's part through the
 * JavaScript bridge it registers. setUp clears the test tables and caches a test of two timed
 * sections with two questions each. start opens the activity, taps Start Now, fires onPageFinished
 * and fetches the bridge. Tests then call bridge methods and idle the main looper to move the
 * clock, and check the fragment's arrays, the database rows and the scripts loaded into the
 * WebView. The database helper, TestFragment.testTimer and answerStore are all static and outlive
 * an activity. So tearDown cancels the timer, and tests that reopen the screen destroy the
 * controller and cancel the timer before calling start again.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import server.StubServer;
import testsupport.AppTest;
import zenronix.QuizJsBridge;

/** Drives the test screen in TestPlatform the way its page does: through the bridge registered as interface_obj. */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {
    /**
     * Every intent, preference and row in these tests uses user 1001 and test 501.
     */
    private static final String USER = "1001", TEST = "501";
    private Context context;
    private TestDatabase db;
    /**
     * controller stays null until a test opens the screen; fragment and bridge are replaced on
     * each start, so after a reopen they point at the new screen.
     */
    private ActivityController<TestPlatform> controller;
    private TestFragment fragment;
    private QuizJsBridge bridge;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives any code reading the device id the same value on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        PrefsHelper.putString(context, "user_id", USER);
        PrefsHelper.putString(context, "main_cat_id", "11");
        db = CommonUtil.getDatabase(context);
        // The database helper is a process-wide instance: empty the test tables left by an earlier test.
        for (String table : new String[]{"test_json", "resume_test", "resume_question", "question_not_visited",
                "sectional_timing", "test_info", "test_details"})
            db.deleteRows(table, null, null);
        // As TestInfo leaves it: the test's JSON cached in test_json, two timed sections of two questions.
        JSONObject test = new JSONObject().put("test_name", "Physics Mock 1").put("totalquestions", 4)
                .put("total_time_in_sec", 10).put("allow_section_switch", 0).put("totalsections", "2")
                .put("instruction", "Read carefully");
        // Each section gets 5 s of the 10 s total and 4 marks per correct answer over two
        // questions, which gives its section_marks of 8; the timeout test relies on the 5 s.
        JSONArray sections = new JSONArray();
        for (int s = 0; s < 2; s++) {
            JSONArray questions = new JSONArray();
            // Question ids are "90" plus the section index plus the question index, so section 1's
            // first question is 9010; each correct answer is the Base64 of "2".
            for (int q = 0; q < 2; q++)
                questions.put(new JSONObject().put("question_id", "90" + s + q).put("ques_type", "1")
                        .put("question", "Q" + s + q).put("options", new JSONArray().put("a").put("b"))
                        .put("answer", Base64.encodeToString("2".getBytes(), Base64.NO_WRAP)));
            sections.put(new JSONObject().put("section_no", s + 1).put("name", "Section " + (s + 1))
                    .put("correct", 4).put("incorrect", 1).put("time_sec", 5).put("questions", 2)
                    .put("section_marks", "8").put("negative_marking", "1").put("question_array", questions));
        }
        test.put("sections", sections);
        // The tables were just emptied, so this row is the only cached test the screen can load
        // for user 1001 and test 501.
        db.insertTestJsonIfAbsent(USER, "11", TEST, test.toString(), 1, 0, "Physics Mock 1", 4, "10", 10, 1, 0);
    }

    @After
    public void tearDown() {
        // The static timer would keep ticking into the next test's screen, so it is cancelled and
        // dropped before the activity goes.
        if (TestFragment.testTimer != null) TestFragment.testTimer.cancel();
        TestFragment.testTimer = null;
        // Destroying the controller runs the fragment's teardown; tests that never opened the
        // screen leave it null.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the screen with TestPlatform's extras, taps Start Now and lets the page finish loading. */
    private void start() {
        Intent intent = new Intent(context, TestPlatform.class);
        intent.putExtra("test_id", TEST).putExtra("test_name", "Physics Mock 1").putExtra("boolFlag", true)
                .putExtra("lang", 0).putExtra("languageFlag", true).putExtra("testattempted", "")
                .putExtra("ttakenId", "0").putExtra("main_cat_id", "11");
        open(intent);
        // The positive button of confirmDialog is Start Now, and tapping it makes the fragment
        // load the asset page checked next.
        fragment.confirmDialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertEquals("file:///android_asset/index.html", shadowOf(fragment.webView).getLastLoadedUrl());
        // Robolectric runs no page, so the page-finished callback is fired by hand before the
        // bridge is taken from the WebView under interface_obj.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, "file:///android_asset/index.html");
        bridge = (QuizJsBridge) shadowOf(fragment.webView).getJavascriptInterface("interface_obj");
    }

    /** Opens the screen with the intent, its start dialog up. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(TestPlatform.class, intent);
        controller.setup();
        // setup takes the activity through create, start and resume, so the start dialog is
        // already up when the fragment is fetched by its TestView tag.
        fragment = (TestFragment) controller.get().getSupportFragmentManager().findFragmentByTag("TestView");
    }

    @Test
    public void laterOnAFreshStartLeavesTheTest() {
        // No timer has been built yet in this process.
        TestFragment.testTimer = null;
        open(new Intent(context, TestPlatform.class).putExtra("test_id", TEST).putExtra("test_name", "Physics Mock 1")
                .putExtra("boolFlag", true).putExtra("testattempted", "").putExtra("ttakenId", "0").putExtra("main_cat_id", "11"));
        // The negative button, Later, finishes the activity when no timer exists.
        fragment.confirmDialog.findViewById(R.id.dialog_neg_btn).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backOnATestOpenedWithoutAnAttemptAsksToSave() {
        // This intent carries no testattempted or lang extra; after Start Now, back raises
        // exitDialog instead of leaving.
        open(new Intent(context, TestPlatform.class).putExtra("test_id", TEST).putExtra("test_name", "Physics Mock 1")
                .putExtra("boolFlag", true).putExtra("ttakenId", "0").putExtra("main_cat_id", "11"));
        fragment.confirmDialog.findViewById(R.id.dialog_pos_btn).performClick();
        controller.get().onBackPressed();
        assertTrue(fragment.exitDialog.isShowing());
    }

    /** What the page's questionView does for a question: store the position and mark it visited. */
    private void view(int counter, int section, int inSection) {
        // The question id passed to markQuestionVisited follows setUp's scheme; for example,
        // section 0, question 1 gives 9001.
        bridge.saveInDB(counter, section, inSection);
        bridge.markQuestionVisited(9000 + 10 * section + inSection, section, inSection);
    }

    private void seconds(int n) {
        // idleFor moves the main looper's clock forward and runs every tick that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private String resumeAnswer(String questionId) {
        // Unanswered questions read "u" here, as the assertions below show.
        return db.getFirstValue("resume_test", "answer_given",
                "test_id = '" + TEST + "' AND user_id = '" + USER + "' AND question_id = '" + questionId + "'");
    }

    @Test
    public void answersAndReviewMarksReachTheStoreAndThePalette() {
        start();
        seconds(1);
        // The first tick seeds one resume_test row per question, all unanswered.
        assertEquals(4, db.countRows("resume_test", "test_id = '" + TEST + "'"));
        // Q9000 is viewed and marked for review but left unanswered, then Q9001 at counter 1 is
        // answered with 2.
        view(0, 0, 0);
        fragment.toggleMark();
        view(1, 0, 1);
        bridge.insertAns("2");
        // answers is indexed by the overall counter given to saveInDB, so counter 1 lands in
        // answers[1].
        assertEquals("2", fragment.answers[1]);
        assertEquals("2", resumeAnswer("9001"));
        assertEquals("u", resumeAnswer("9000"));
        assertTrue(fragment.answeredFlags[0]);
        assertEquals("1", db.getFirstValue("resume_question", "ans_counter", "test_id = '" + TEST + "'"));

        // openQuestionTrack(0) opens the palette for section 0, whose badges count answered,
        // marked-for-review and answered-and-marked questions: 1, 1 and 0 at this point.
        bridge.openQuestionTrack(0);
        assertEquals("1", ((TextView) fragment.dialog.findViewById(R.id.round_answer_text)).getText().toString());
        assertEquals("1", ((TextView) fragment.dialog.findViewById(R.id.round_mark_review_text)).getText().toString());
        assertEquals("0", ((TextView) fragment.dialog.findViewById(R.id.round_answer_mark_review_text)).getText().toString());
        // Answering the marked question moves it to answered-and-marked.
        view(0, 0, 0);
        bridge.insertAns("1");
        bridge.openQuestionTrack(0);
        // Answered stays 1 because it counts only Q9001, while Q9000, now answered while still
        // marked, moves from the marked badge to the answered-and-marked one.
        assertEquals("1", ((TextView) fragment.dialog.findViewById(R.id.round_answer_text)).getText().toString());
        assertEquals("0", ((TextView) fragment.dialog.findViewById(R.id.round_mark_review_text)).getText().toString());
        assertEquals("1", ((TextView) fragment.dialog.findViewById(R.id.round_answer_mark_review_text)).getText().toString());
    }

    @Test
    public void aClearedAnswerIsScoredAsUnanswered() {
        start();
        seconds(1);
        view(1, 0, 1);
        // A non-empty choice sets the question's state to 2, and an empty one resets the answer to
        // "u" and the state to 0; the checked-option path is held to the same rule.
        bridge.setSelectedOption("4");
        assertEquals(2, fragment.answerStates[1]);
        bridge.setSelectedOption("");
        assertEquals("u", fragment.answers[1]);
        assertEquals(0, fragment.answerStates[1]);
        bridge.setCheckedOption("4");
        bridge.setCheckedOption("");
        assertEquals(0, fragment.answerStates[1]);
    }

    @Test
    public void theHeaderRowStaysShownOnceTheSectionOpens() {
        start();
        seconds(1);
        // The section spinner's first selection has opened the first section (moveToSection).
        for (View header : new View[]{fragment.questionView, fragment.flagIcon, TestFragment.markIcon, TestFragment.optionMenuView})
            assertTrue(header.isShown());
    }

    @Test
    public void aSectionMoveIsResumedWithItsAnswers() {
        start();
        seconds(1);
        view(1, 0, 1);
        bridge.insertAns("2");
        // Section 0 holds two questions, so moving to section 1 sets answerCounter to 2 plus the
        // in-section position, which is 2 at that section's first question.
        fragment.moveToSection(1);
        assertEquals(2 + fragment.inSectionCounter, fragment.answerCounter);
        // The move is saved in resume_question as section_counter 1, which the reopened screen
        // reads back.
        assertEquals("1", db.getFirstValue("resume_question", "section_counter", "test_id = '" + TEST + "'"));
        // The activity is destroyed and the static timer cancelled so that the old clock does not
        // tick into the reopened screen.
        controller.pause().stop().destroy();
        TestFragment.testTimer.cancel();

        // Reopened: the saved answers come back and the second tick moves to the saved question.
        start();
        assertEquals("2", fragment.answers[1]);
        assertEquals("u", fragment.answers[0]);
        seconds(1);
        seconds(1);
        assertEquals(1, fragment.sectionIndex);
        // The restored counter is 2, the two questions of section 0 plus position 0 in section 1.
        assertEquals(2, fragment.answerCounter);
    }

    @Test
    public void aResumedTestOpensOnTheQuestionLeftWithItsAnswers() {
        start();
        seconds(1);
        // Q9000 is answered and the screen is left while on Q9001, so the saved position is
        // counter 1 at in-section 1.
        view(0, 0, 0);
        bridge.insertAns("2");
        view(1, 0, 1);
        controller.pause().stop().destroy();
        TestFragment.testTimer.cancel();

        start();
        seconds(1);
        assertEquals(1, fragment.answerCounter);
        assertEquals(1, fragment.inSectionCounter);
        assertEquals("2", fragment.answers[0]);
        // Two views leave a single resume_question row, so the position is overwritten in one row
        // per test rather than added.
        assertEquals(1, db.countRows("resume_question", "test_id = '" + TEST + "'"));
        assertEquals("1", db.getFirstValue("resume_question", "insection_counter", "test_id = '" + TEST + "'"));
    }

    /** Keeps every javascript: call the fragment loads into its page, in order. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        /**
         * The list is static, so the test can read it without the shadow instance; the one test
         * using it clears it before the part it checks.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing on to ShadowWebView keeps its own record, so getLastLoadedUrl still works
            // under this shadow.
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = PageCalls.class)
    public void aResumedTestHandsThePageTheTimesOfTheFirstSitting() {
        start();
        seconds(1);
        // What the page sends on Next from Q1 (saveScore, questionView) and on Save & Exit at Q2.
        bridge.saveScoreNew("2", false, "9000", 7);
        view(1, 0, 1);
        bridge.saveScoreNew("u", false, "9001", 12);
        controller.pause().stop().destroy();
        TestFragment.testTimer.cancel();

        start();
        // The times come back in question order as one pipe-separated string: 7 and 12, then 0 for
        // the two questions never timed.
        assertEquals("javascript:getTimeValues('7|12|0|0')", shadowOf(fragment.webView).getLastEvaluatedJavascript());
        // The page's timeTicked writes under the question it is on: the first tick comes before the
        // restore puts it on Q2, so no time may reach it before that, and only Q2's time grows.
        PageCalls.urls.clear();
        seconds(2);
        // resumeTest(1,0,1) puts the page on counter 1, section 0, question 1; the next tick must
        // be timeTicked(13), Q9001's 12 s plus one.
        int restored = PageCalls.urls.indexOf("javascript:resumeTest(1,0,1)");
        assertFalse(String.join(" ", PageCalls.urls.subList(0, restored)).contains("timeTicked"));
        assertTrue(PageCalls.urls.indexOf("javascript:timeTicked(13)") > restored);
        // answerStore[0] holds Q9000's 7 s, not its answer of 2.
        assertEquals("7", TestFragment.answerStore[0]);
    }

    @Test
    public void aDownloadedTestsPicturesNameTheFilesItsZipWasUnzippedTo() throws Exception {
        // Test 501's Q9002 in the stand-in's seed, its picture where the download unzips the test's zip (CatalogueTest).
        File picture = new File(CommonUtil.getExternalDirPath(context) + "onlinetest/501/block.png");
        // An empty file is enough, since only the existence of the path each link names is
        // checked.
        assertTrue(picture.getParentFile().mkdirs() && picture.createNewFile());
        JSONObject test = new JSONObject(db.getFirstValue("test_json", "Jsonstring", "test_id = '" + TEST + "'"));
        // The question's src is unquoted and the option's is quoted, so both link forms must come
        // out rewritten.
        test.getJSONArray("sections").getJSONObject(0).getJSONArray("question_array").getJSONObject(0)
                .put("question", "<img src=/onlinetest/501/block.png> A 2 kg block").put("options", new JSONArray().put("<img src=\"/onlinetest/501/block.png\">"));
        ContentValues json = new ContentValues();
        json.put("Jsonstring", test.toString());
        // The cached JSON is edited before start, so the screen loads the question with the
        // pictures.
        db.update("test_json", json, "test_id = ?", new String[]{TEST});
        start();
        // What the page is handed (getJsonWhole) and puts in as it comes: each picture link names the unzipped file.
        String handed = shadowOf(fragment.webView).getLastEvaluatedJavascript();
        // The script is a call whose first argument is the test JSON; the text between the first
        // '(' and the last ',' is that argument.
        JSONObject question = new JSONObject(handed.substring(handed.indexOf('(') + 1, handed.lastIndexOf(',')))
                .getJSONArray("sections").getJSONObject(0).getJSONArray("question_array").getJSONObject(0);
        for (String html : new String[]{question.getString("question"), question.getJSONArray("options").getString(0)}) {
            Matcher link = Pattern.compile("src=\"?([^\" >]+)").matcher(html);
            assertTrue(html, link.find() && link.group(1).startsWith("file://") && new File(link.group(1).substring(7)).exists());
        }
    }

    @Test
    public void runningOutOfTimeMovesSectionThenSubmits() {
        start();
        // Six seconds take section 1 past its 5 s.
        seconds(6);
        // Section 1's time is over: after the notice the next section starts with its own timer.
        seconds(3);
        assertEquals(1, fragment.selectedSection);
        // One sectional_timing row exists while the second section runs.
        assertEquals(1, db.countRows("sectional_timing", "test_id = '" + TEST + "'"));
        // The second section runs out the same way; with no section left the rows are cleared, the
        // page is told to calculateResult, and Next is disabled.
        seconds(6);
        seconds(3);
        assertEquals(0, db.countRows("sectional_timing", "test_id = '" + TEST + "'"));
        assertEquals("javascript:calculateResult()", shadowOf(fragment.webView).getLastLoadedUrl());
        assertFalse(fragment.nextButton.isEnabled());

        // The page's result reaches test_info.
        assertTrue(bridge.saveTestInfo(2, 4, 16, 1, 1, 4f));
        // The saved result marks the test attempted with Y.
        assertEquals("Y", db.getFirstValue("test_info", "test_attempted", "test_id = '" + TEST + "'"));
    }

    @Test
    public void aFailedRecordingUploadClosesTheWaitAndSaysSoAndCanBeSubmittedAgain() throws Exception {
        // The stand-in has no recordings endpoint, so the upload fails.
        StubServer server = AppTest.serve(context, "domain2");
        try {
            onWifi();
            PrefsHelper.putString(context, "main_cat_id", "107197");
            start();
            seconds(1);
            // hasRecordings is forced on and an empty 9000.3gp is placed in the test_user
            // recordings folder, so submitTest has a recording to upload.
            fragment.hasRecordings = true;
            File recording = new File(CommonUtil.getExternalDirPath(context) + "pte_rec/" + TEST + "_" + USER + "/9000.3gp");
            assertTrue(recording.getParentFile().mkdirs() && recording.createNewFile());
            bridge.submitTest();
            AppTest.shown(controller.get(), "Recordings could not be submitted. Please try again.");
            // After the failure, no dialog shown during the test, including the upload wait, may
            // still be showing.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                assertFalse("a dialog is left up", dialog.isShowing());
            // Submit from the menu again: Yes uploads the recordings once more.
            shadowOf(controller.get()).clickMenuItem(R.id.evaluate_test);
            fragment.submitDialog.findViewById(R.id.dialog_pos_btn).performClick();
            Dialog uploading = ShadowDialog.getLatestDialog();
            assertTrue(uploading instanceof ProgressDialog && uploading.isShowing());
            AppTest.waitFor(() -> !uploading.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSpokenAnswerIsRecordedIntoTheTestsFolderOnlyOnceTheAnnouncedWaitIsOver() throws Exception {
        onWifi();
        // Every media source reports a length of 1000 ms, the 1 s prompt.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start();
        // A 1 s prompt with time1 8: "Your recording will start in N seconds" counts down 7 s.
        bridge.loadAudioTest(new JSONObject().put("question_id", "9000").put("ques_type", "36").put("folder_name", TEST)
                .put("audio_sol", "q1.mp3").put("time1", "8").put("time2", "20").toString());
        AppTest.await(() -> fragment.timerText.getText().toString().startsWith("Your recording will start in"));
        seconds(5);
        // 2 s of the announced wait are left: nothing records yet; after it (and the beep) the answer is recorded.
        assertNull(fragment.recorder);
        // Seven more seconds cover the rest of the wait and the beep; the recording goes to
        // pte_rec/501_1001/9000.3gp, the folder the upload test uses.
        seconds(7);
        assertEquals(CommonUtil.getExternalDirPath(context) + "pte_rec/" + TEST + "_" + USER + "/9000.3gp",
                shadowOf(fragment.recorder).getOutputPath());
    }

    /** Puts the device on Wi-Fi, which the recording paths check before they run. */
    private void onWifi() {
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The Wi-Fi capabilities are attached to whatever network getActiveNetwork returns, which
        // is the network the recording paths check.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }
}
