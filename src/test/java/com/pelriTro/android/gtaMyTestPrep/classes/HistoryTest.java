/*
 * Checks the test history, its category filter, and subjective papers whose answer sheets are
 * photographed and uploaded, by driving the screens under Robolectric against a stub server.
 * Results are created by posting straight to the server's submit endpoint with OkHttp. The
 * server's stored lists (results, answer_sheets, sheet_evaluations) are then read or edited to set
 * up and check what the screens show. Pagers and tabs keep several pages alive, so views are
 * looked up only among those shown. Screens started for a result get their results handed back by
 * hand through receiveResult.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.all;
import static testsupport.AppTest.await;
import static testsupport.AppTest.forgetFileProviderRoots;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.started;
import static testsupport.AppTest.withText;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.camera.CameraActivity;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import host.CameraDevice;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)

@Config(shadows = CameraDevice.class)
public class HistoryTest {
    private StubServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        forgetFileProviderRoots();
        server = logIn(context);
        // Granting these up front lets the camera and file steps run without a permission prompt.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Puts a client_id in the app's preferences before any screen reads it.
        PrefsHelper.putString(context, "client_id", "4833");
        // CommonUtil.alertDialog is static, so clearing it keeps a dialog left by an earlier test
        // from being clicked in place of the one this test opens.
        CommonUtil.alertDialog = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Submits test 501 as the app's result upload does: every answer right, in the given category. */
    private JsonObject submit(String ttakenId, String category) throws Exception {
        // Builds one answer object per question with the stored correct answer as the user's
        // answer, joined by commas; the first entry gets no comma because the builder is still
        // empty. For example, questions 11 with answer A and 12 with answer C give
        // {…"qid":11,"useranswer":"A"…},{…"qid":12,"useranswer":"C"…}.
        StringBuilder answers = new StringBuilder();
        for (JsonElement q : questions())
            answers.append(answers.length() == 0 ? "" : ",").append("{\"sec_no\":1,\"type\":1,\"qid\":")
                    .append(q.getAsJsonObject().get("question_id").getAsString()).append(",\"useranswer\":\"")
                    .append(q.getAsJsonObject().get("answer").getAsString()).append("\",\"correctanswer\":\"\",\"result\":0,\"time\":30}");
        String json = "{\"username\":\"student\",\"name\":\"Physics Mock 1\",\"id\":\"501\",\"ip\":\"\",\"starttime\":\"\",\"WhichCategory\":\""
                + category + "\",\"questions\":[" + answers + "]}";
        // The json field is URL-encoded here, and FormBody encodes field values again as it writes
        // the form body.
        FormBody form = new FormBody.Builder().add("uid", "1001").add("lang_id", "1").add("ttakenid", ttakenId)
                .add("json", URLEncoder.encode(json, StandardCharsets.UTF_8.name())).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson").post(form).build()).execute()) {
            assertTrue(response.body().string().contains("\"success\":1"));
        }
        // The last entry of the results list is taken as the one this call stored; its score and
        // total marks are what the screens must show.
        JsonElement last = server.list("results").get(server.list("results").size() - 1);
        return last.getAsJsonObject();
    }

    private Iterable<JsonElement> questions() {
        // The questions of the first section of the first stored test, whose ids and answers feed
        // submit.
        return server.list("tests").get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("question_array");
    }

    /** The shown views of that id, depth first. */
    private static List<View> find(View view, int id) {
        // Hidden views are left out, so of a ViewPager's kept pages only the one on screen
        // matches.
        return all(view, View.class, v -> v.getId() == id && v.isShown());
    }

    /** The shown view of that id (the one on the current page when a pager holds several). */
    private static View shown(Activity activity, int id) {
        List<View> found = find(activity.getWindow().getDecorView(), id);
        // Returns null while no shown view has the id, which lets await keep polling.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown history list that has that many rows. */
    private RecyclerView historyList(Activity activity, int rows) throws InterruptedException {
        // Several pages share the id common_list. Matching the row count picks the list that has
        // loaded the expected number of rows, and null keeps await polling.
        return await(() -> {
            for (View list : find(activity.getWindow().getDecorView(), R.id.common_list))
                if (((RecyclerView) list).getChildCount() == rows)
                    return (RecyclerView) list;
            return null;
        });
    }

    /** The shown history row of the test of that name. */
    private View historyRow(Activity activity, String testName) throws InterruptedException {
        // startsWith lets a name followed by more text still match; the row is the name's parent.
        return await(() -> {
            for (View name : find(activity.getWindow().getDecorView(), R.id.test_name))
                if (((TextView) name).getText().toString().startsWith(testName))
                    return (View) name.getParent();
            return null;
        });
    }

    /** The next screen the activity started for a result (plain starts have no request code). */
    private static Intent startedForResult(Activity activity) {
        // Robolectric records plain starts in the same queue with a request code of -1, so they
        // are skipped. With a plain start queued ahead of a camera start, the first is dropped and
        // the second returned; null comes back when the queue runs out.
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do
            started = shadowOf(activity).getNextStartedActivityForResult();
        while (started != null && started.requestCode < 0);
        return started == null ? null : started.intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubmittedTestIsListedInTheHistoryAndOpensItsAnalysis() throws Exception {
        // Test taken id 70001 in category 11; the stored result supplies the score and total marks
        // expected on the row and in the analysis.
        JsonObject result = submit("70001", "11");
        TestHistoryTabList screen = Robolectric.buildActivity(TestHistoryTabList.class).setup().get();

        View row = historyList(screen, 1).getChildAt(0);
        assertEquals(View.GONE, screen.findViewById(R.id.test_tab_layout).getVisibility());
        assertEquals("Physics Mock 1", text(row, R.id.test_name));
        // The row reads Score : score/total, for example Score : 8/10 for 8 out of 10 marks.
        assertEquals("Score : " + result.get("score").getAsString() + "/" + result.get("total_marks").getAsString(), text(row, R.id.score_card_time));
        row.findViewById(R.id.download_btn).performClick();

        Intent analysis = started(screen);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        // The analysis screen receives the test taken id the submission used.
        assertEquals("70001", analysis.getStringExtra("ttakenId"));
        GeneralAnalysis opened = Robolectric.buildActivity(GeneralAnalysis.class, analysis).setup().get();
        String score = result.get("score").getAsString() + "/" + result.get("total_marks").getAsString();
        // The analysis loads its own numbers, so the score text is polled until it matches.
        assertNotNull(await(() -> score.equals(((TextView) opened.findViewById(R.id.score_value)).getText().toString())));
    }

    @Test
    public void theFilterNarrowsTheHistoryToACategory() throws Exception {
        // Two results in categories 11 and 12, so the unfiltered history shows two rows.
        submit("70001", "11");
        submit("70002", "12");
        TestHistory screen = Robolectric.buildActivity(TestHistory.class).setup().get();
        historyList(screen, 2);

        // clickMenuItem fires the options item as if it were tapped; the filter dialog is then
        // found as the latest AlertDialog shown.
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        AlertDialog filter = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        Spinner categories = filter.findViewById(R.id.category);
        assertEquals("Medical Entrance", categories.getItemAtPosition(2));
        categories.setSelection(2);
        // Idling the main looper lets the spinner's selection callback run before Apply reads the
        // choice.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.apply).performClick();

        View row = historyList(screen, 1).getChildAt(0);
        // The remaining row is the second submission's, the one made in category 12, recognised by
        // its submitted_at date.
        assertEquals("Attempted on : " + server.list("results").get(1).getAsJsonObject().get("submitted_at").getAsString(), text(row, R.id.date));
    }

    @Test
    public void theFilterNarrowsTheShownHistoryAfterTheScreenIsRecreated() throws Exception {
        submit("70001", "11");
        submit("70002", "12");
        ActivityController<TestHistory> controller = Robolectric.buildActivity(TestHistory.class).setup();
        assertNotNull(historyList(controller.get(), 2));
        // recreate returns the controller holding the new activity; the filter must then act on
        // this instance's lists, not on the destroyed one's.
        TestHistory screen = controller.recreate().get();
        assertNotNull(historyList(screen, 2));

        shadowOf(screen).clickMenuItem(R.id.action_filter);
        AlertDialog filter = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        ((Spinner) filter.findViewById(R.id.category)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.apply).performClick();
        assertNotNull("the shown list is not filtered", historyList(screen, 1));
    }

    @Test
    public void leavingTheHistoryWhileBothListsLoadAndTheConnectionThenFailsDoesNotCrash() throws Exception {
        // AsyncTask work is queued on a paused executor, so no request runs until runAll.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ActivityController<TestHistory> controller = Robolectric.buildActivity(TestHistory.class).setup();
        ((androidx.viewpager2.widget.ViewPager2) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed while both requests are still pending.
        controller.pause().stop().destroy();

        // Stopping the server first makes the queued requests fail when they finally run.
        server.stop();
        requests.runAll();
        // Idling delivers the failure callbacks to the destroyed screen; the test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestPhasesTabs openSubjectiveTest(String testId, String lotId, String phase) {
        // test_id and lot_id are parsed into int extras, and both phase and phase1 get the phase
        // passed in.
        Intent intent = new Intent(context, TestPhasesTabs.class).putExtra("test_id", Integer.parseInt(testId))
                .putExtra("test_name", "Descriptive paper").putExtra("que_count", 3).putExtra("lot_id", Integer.parseInt(lotId))
                .putExtra("phase", phase).putExtra("phase1", phase);
        return Robolectric.buildActivity(TestPhasesTabs.class, intent).setup().get();
    }

    /** On the Upload tab: photographs that many sheets, reviews and uploads them; the upload dialog's done button once all are sent. */
    private View uploadPhotographedSheets(TestPhasesTabs tabs, int sheets) throws Exception {
        // Tab 1 is the upload tab; idling lets its page be created before its button is looked up.
        tabs.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        shown(tabs, R.id.take_photos).performClick();
        // The camera is started for a result, so its intent comes from the for-result queue.
        Intent cameraIntent = startedForResult(tabs);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // ShadowCamera registers a back-facing camera so CameraActivity has one to open.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        TextView count = await(() -> (TextView) camera.findViewById(R.id.image_number));
        // Each tap of fab takes one sheet. Waiting for the counter to read i, such as 2 after the
        // second tap, keeps the shots one at a time.
        for (int i = 1; i <= sheets; i++) {
            String taken = String.valueOf(i);
            camera.findViewById(R.id.fab).performClick();
            assertNotNull(await(() -> taken.equals(count.getText().toString())));
            Thread.sleep(100);
        }
        camera.findViewById(R.id.fab_done).performClick();
        // fab_done sets the camera's result, and receiveResult hands that intent back to the tabs
        // screen as onActivityResult would.
        shadowOf(tabs).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        shown(tabs, R.id.upload_sheets).performClick();
        Intent reviewIntent = startedForResult(tabs);
        // The review screen receives one photo path per sheet taken.
        assertEquals(sheets, reviewIntent.getStringArrayListExtra("photos").size());
        CustomPhotoPagerActivity review = Robolectric.buildActivity(CustomPhotoPagerActivity.class, reviewIntent).setup().get();
        // The OK action asks for confirmation; its positive button accepts, and the review
        // screen's result intent is then passed back.
        shadowOf(review).clickMenuItem(R.id.action_ok);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tabs).receiveResult(reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());

        // The upload dialog is a DialogFragment tagged upload_sheets inside the
        // UploadSheetFragment page's child manager. Its dismiss button is returned only while
        // VISIBLE, and null keeps await polling until then.
        return await(() -> {
            androidx.fragment.app.DialogFragment upload = null;
            for (androidx.fragment.app.Fragment page : tabs.getSupportFragmentManager().getFragments())
                if (page instanceof app.testhistory.UploadSheetFragment)
                    upload = (androidx.fragment.app.DialogFragment) page.getChildFragmentManager().findFragmentByTag("upload_sheets");
            View button = upload == null || upload.getDialog() == null ? null : upload.getDialog().findViewById(R.id.btn_dismiss);
            return button != null && button.getVisibility() == View.VISIBLE ? button : null;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: decodes the sheets natively
    public void aSubjectivePaperDownloadsAndTwoPhotographedSheetsUpload() throws Exception {
        // Paper 601 with lot 0, opened on the Take Test phase.
        TestPhasesTabs tabs = openSubjectiveTest("601", "0", "Take Test");

        View download = await(() -> shown(tabs, R.id.download));
        download.performClick();
        // The download asks for confirmation through CommonUtil.alertDialog, which setUp cleared,
        // so this is the dialog just opened.
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        File paper = new File(context.getExternalFilesDir(null), "1001/TestUpload/QuePapers/Ques_Paper_601.pdf");
        Intent viewer = started(tabs);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The PDF bytes are read as ISO-8859-1 so each byte maps to one char; PDF keeps text in
        // parenthesised strings, hence the opening bracket in the search.
        assertTrue(new String(Files.readAllBytes(paper.toPath()), StandardCharsets.ISO_8859_1).contains("(1. Derive the equations of motion"));

        View done = uploadPhotographedSheets(tabs, 2);
        List<JsonObject> stored = new ArrayList<>();
        // Only sheets of test 601 are kept, in the order the server stored them.
        for (JsonElement sheet : server.list("answer_sheets"))
            if (sheet.getAsJsonObject().get("test_id").getAsString().equals("601"))
                stored.add(sheet.getAsJsonObject());
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).get("sheet_no").getAsString());
        assertEquals("2", stored.get(1).get("sheet_no").getAsString());
        // Both sheets must share one lot id, which is later expected in tab_lot_id.
        String lot = stored.get(0).get("paper_lot_id").getAsString();
        assertEquals(lot, stored.get(1).get("paper_lot_id").getAsString());
        assertTrue(stored.get(1).get("image").getAsString().startsWith("/9j/"));

        done.performClick();
        // Pressing done stores the lot id in preferences under tab_lot_id.
        assertEquals(Integer.parseInt(lot), PrefsHelper.getInt(context, "tab_lot_id"));
        WebView solution = (WebView) await(() -> shown(tabs, R.id.web));
        // The solution tab's web view must load the paper's solution PDF from the server.
        assertNotNull(await(() -> (server.baseUrl() + "/app/subjective_papers/601/solution.pdf").equals(shadowOf(solution).getLastLoadedUrl())));
    }

    @Test
    public void aCheckedSubjectiveTestOpensFromTheHistoryOnItsReport() throws Exception {
        TestHistory history = Robolectric.buildActivity(TestHistory.class).setup().get();
        ((androidx.viewpager2.widget.ViewPager2) history.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        View row = historyRow(history, "Chemistry Descriptive Paper 2");
        assertEquals("Result Available", text(row, R.id.download_btn));
        row.findViewById(R.id.download_btn).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        // The row opens TestPhasesTabs on the checked lot, 90001.
        assertEquals(90001, opened.getIntExtra("lot_id", 0));

        TestPhasesTabs tabs = Robolectric.buildActivity(TestPhasesTabs.class, opened).setup().get();
        JsonObject evaluation = server.list("sheet_evaluations").get(0).getAsJsonObject();
        // Marks come from the stored evaluation and are shown out of 40, for example 37/40 for 37
        // marks.
        String marks = evaluation.get("marks").getAsString() + "/40";
        assertNotNull(await(() -> {
            View score = shown(tabs, R.id.score_no);
            return score != null && marks.equals(((TextView) score).getText().toString());
        }));
    }

    /** Paper 601 as its row in Assigned Tests opens it, on the phase and lot the list gives. */
    private TestPhasesTabs openAssignedPaper() throws Exception {
        Activity list = Robolectric.buildActivity(TutorAssignedTests.class).setup().get();
        TextView title = await(() -> withText(list.getWindow().getDecorView(), "Physics Descriptive Paper 1 (Subjective)"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((View) title.getParent().getParent()).findViewById(R.id.upcoming).performClick();
        return Robolectric.buildActivity(TestPhasesTabs.class, started(list)).setup().get();
    }

    /** The teacher checks the lot: its marks are kept as the server keeps an evaluation. */
    private void check(int lot, int marks) {
        // The lot id is stored as a string, the form in which sheetsOfLot compares lot ids, and
        // the marks as a number.
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("paper_lot_id", String.valueOf(lot));
        evaluation.addProperty("marks", marks);
        evaluation.addProperty("remarks", "");
        server.list("sheet_evaluations").add(evaluation);
    }

    /** The report tab's marks once shown. */
    private static String shownScore(TestPhasesTabs tabs) throws InterruptedException {
        return await(() -> {
            View score = shown(tabs, R.id.score_no);
            // Empty text counts as not shown yet, so await waits until the marks have been filled
            // in.
            return score == null || ((TextView) score).getText().length() == 0 ? null : ((TextView) score).getText().toString();
        });
    }

    /** The numbers of the sheets the server holds in that lot. */
    private List<String> sheetsOfLot(int lot) {
        List<String> numbers = new ArrayList<>();
        for (JsonElement sheet : server.list("answer_sheets"))
            if (sheet.getAsJsonObject().get("paper_lot_id").getAsString().equals(String.valueOf(lot)))
                numbers.add(sheet.getAsJsonObject().get("sheet_no").getAsString());
        return numbers;
    }

    @Test
    public void eachUploadAfterACheckedLotSendsOnlyTheSheetsTakenSinceIntoANewLotShownWithItsOwnResult() throws Exception {
        TestPhasesTabs paper = openAssignedPaper();
        // Two sheets go into a first lot, and done is pressed.
        uploadPhotographedSheets(paper, 2).performClick();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(paper); // leaving keeps the grid
        int first = PrefsHelper.getInt(context, "tab_lot_id");
        // The first lot holds sheets 1 and 2.
        assertEquals(List.of("1", "2"), sheetsOfLot(first));
        // Checking the lot with 37 marks makes the next opening show its result.
        check(first, 37);

        TestPhasesTabs tabs = openAssignedPaper();
        // The assigned paper's report reads marks out of 50, so 37 marks show as 37/50.
        assertEquals("37/50", shownScore(tabs));
        uploadPhotographedSheets(tabs, 3).performClick();
        int second = PrefsHelper.getInt(context, "tab_lot_id");
        // Once a lot is checked, the next upload goes into a new lot with a larger id, and its
        // sheet numbers start again at 1.
        assertTrue(second > first);
        assertEquals(List.of("1", "2", "3"), sheetsOfLot(second));
        assertEquals("the grid shows only the sheets taken since", 3, ((android.widget.GridView) tabs.findViewById(R.id.sheet_grid)).getAdapter().getCount());
        // The first lot keeps its two sheets unchanged.
        assertEquals(List.of("1", "2"), sheetsOfLot(first));
        // Tab 3 is the report; for the new, unchecked lot it says the sheets are being checked.
        tabs.selectTab(3);
        assertNotNull(await(() -> {
            View report = shown(tabs, R.id.no_report);
            return report != null && ((TextView) report).getText().toString().startsWith("Your answer sheets are being checked");
        }));
        check(second, 12);

        TestPhasesTabs again = openAssignedPaper();
        assertEquals("12/50", shownScore(again));
        uploadPhotographedSheets(again, 2).performClick();
        // After the second lot is checked too, the next two sheets again start a fresh lot
        // numbered from 1.
        assertEquals(List.of("1", "2"), sheetsOfLot(PrefsHelper.getInt(context, "tab_lot_id")));
    }
}
