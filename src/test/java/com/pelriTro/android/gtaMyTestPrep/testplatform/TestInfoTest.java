/*
 * Robolectric tests that run the test-info screen and the upload of finished tests against
 * StubServer, for the seeded student 1001. The first test drives TestInfo from downloading test
 * 501 (its JSON and an image) to starting TestPlatform. The others fill the local test_info and
 * test_details tables through finishTest. They then run TestResultUploader, or
 * BackgroundUploading's work method, and check what the server stored, which broadcast went out
 * and which rows are left. setUp resets the static TestDatabase.instance and TCYClassrooms.authKey
 * before it fetches the database.
 */
package com.pelriTro.android.gtaMyTestPrep.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.seededUser;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.waitFor;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.backgroundservices.BackgroundUploading;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.testdata.TestDatabase;
import server.StubServer;
import tasks.TestResultUploader;

@RunWith(RobolectricTestRunner.class)
public class TestInfoTest {
    /**
     * Where clause for the rows of test 501 and user 1001, used with both getValue and getCount.
     */
    private static final String MINE = "test_id = '501' AND user_id = '1001'";
    private StubServer server;
    private Application context;
    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Points the domain1 and domain2 prefs at the stub server's base URL and sets ANDROID_ID.
        server = serve(context, "domain1", "domain2");
        seededUser(context);
        TCYClassrooms.authKey = "";
        // Cleared before getDatabase below, so the handle is not the one left in the static field.
        TestDatabase.instance = null;
        db = CommonUtil.getDatabase(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsTheTestWithItsImagesAndStartsIt() throws Exception {
        // The test expects the image under the external dir path, so storage is reported mounted
        // before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(context, TestInfo.class).putExtra("test_id", "501").putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance").putExtra("btn", "Start").putExtra("isMock", 1).putExtra("lang", 0);
        ActivityController<TestInfo> controller = Robolectric.buildActivity(TestInfo.class, intent);
        TestInfo activity = controller.setup().get();
        File image = new File(CommonUtil.getExternalDirPath(activity) + "onlinetest/501/block.png");
        // waitFor gives up silently after 3000 turns, so it is the assertion below that fails on a
        // timeout.
        waitFor(image::exists);

        assertTrue(image.exists());
        assertEquals("Physics Mock 1", ((TextView) activity.findViewById(R.id.nametest)).getText().toString());
        assertEquals(4, new org.json.JSONObject(db.getValue("test_json", "Jsonstring", MINE)).getInt("totalquestions"));
        // The attempt id the server recorded; the started TestPlatform must carry this same id as
        // its ttakenId extra.
        String ttakenId = server.list("test_takens").get(0).getAsJsonObject().get("ttaken_id").getAsString();

        activity.startButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestPlatform.class.getName(), started.getComponent().getClassName());
        assertEquals(ttakenId, started.getStringExtra("ttakenId"));
        // Pressing Start also flags the stored test row with test_started = 1.
        assertEquals(1, db.getCount("test_json", MINE + " AND test_started = 1"));
    }

    /** The rows TestInfo and TestFragment leave when a test ends: 9001 right, 9002 wrong (its key claimed as given), 9003 skipped, 9004 right. */
    private void finishTest(String ttakenId) {
        finishTest("501", ttakenId);
    }

    private void finishTest(String testId, String ttakenId) {
        // The attempt needs a test_json row for the test alongside its test_info and test_details
        // rows.
        db.insertTestJsonIfAbsent("1001", "11", testId, "{}", 1, 0, "Physics Mock 1", 4, "1:00", 3600L, 1, 0);
        ContentValues info = new ContentValues();
        info.put("user_id", "1001");
        info.put("test_id", testId);
        info.put("test_name", "Physics Mock 1");
        info.put("ttakenId", ttakenId);
        info.put("language", "english");
        info.put("DTflag", "N");
        db.insertRow("test_info", info);
        // Each triple is question id, answer given and seconds spent; "u" leaves 9003 skipped. The
        // times add up to 20 + 30 + 5 + 15 = 70, the time_taken the upload test expects.
        String[][] answers = {{"9001", "2", "20"}, {"9002", "4", "30"}, {"9003", "u", "5"}, {"9004", "3", "15"}};
        for (String[] answer : answers) {
            ContentValues row = new ContentValues();
            row.put("user_id", "1001");
            row.put("test_id", testId);
            row.put("section_no", 1);
            row.put("ques_type", "1");
            row.put("question_id", answer[0]);
            row.put("answer_given", answer[1]);
            // correct is set to the answer given for every row, yet the upload test expects 2
            // correct and 1 incorrect, so the score does not rest on this column.
            row.put("correct", answer[1]);
            row.put("result", 1);
            row.put("time", Integer.parseInt(answer[2]));
            db.insertRow("test_details", row);
        }
    }

    private List<Intent> broadcasts() {
        // Robolectric keeps the application's broadcasts in the order they were sent, so index 0
        // is the first.
        return shadowOf(context).getBroadcastIntents();
    }

    @Test
    public void anUploadedResultIsScoredFromTheAnswerKeyAndKept() throws Exception {
        finishTest("70001");
        // The uploader finishes off the test thread; its broadcast marks the end.
        new TestResultUploader(context).execute();
        waitFor(() -> !broadcasts().isEmpty());

        assertEquals("TEST_UPLOADED", broadcasts().get(0).getAction());
        assertEquals(1, server.list("results").size());
        JsonObject result = server.list("results").get(0).getAsJsonObject();
        assertEquals("1001", result.get("beta_id").getAsString());
        assertEquals("70001", result.get("ttaken_id").getAsString());
        assertEquals(2, result.get("correct").getAsInt());
        assertEquals(1, result.get("incorrect").getAsInt());
        assertEquals(1, result.get("unanswered").getAsInt());
        // The figures agree with 4 marks a question and 1 taken off per wrong answer: 4 × 4 = 16
        // in all, 2 × 4 − 1 = 7.
        assertEquals(7.0, result.get("score").getAsDouble(), 0);
        assertEquals(16.0, result.get("total_marks").getAsDouble(), 0);
        assertEquals(70, result.get("time_taken").getAsInt());
        // Once its result is stored, the attempt's test_info row is removed.
        assertEquals(0, db.getCount("test_info", MINE));
    }

    @Test
    public void aTestLeftPendingEarlierIsUploadedOnceWithTheNextOne() throws Exception {
        // Test 502 (attempt 70003) is left unsent from before; the one run sends it with 70001,
        // giving 2 results and no test_info rows left.
        finishTest("502", "70003");
        finishTest("70001");
        new TestResultUploader(context).execute();
        waitFor(() -> !broadcasts().isEmpty());
        assertEquals("TEST_UPLOADED", broadcasts().get(0).getAction());
        assertEquals(2, server.list("results").size());
        assertEquals(0, db.getCount("test_info", "user_id = '1001'"));
    }

    @Test
    public void theSameAttemptSentAgainIsRefusedAndKeptForLater() throws Exception {
        // onHandleWork is called directly through reflection on the test thread, so its broadcast
        // is there as soon as invoke returns.
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        BackgroundUploading service = Robolectric.buildService(BackgroundUploading.class).create().get();
        finishTest("70002");
        work.invoke(service, new Intent());
        assertEquals("TEST_UPLOADED", broadcasts().get(0).getAction());
        assertEquals(0, db.getCount("test_info", MINE));

        // The same attempt 70002 again: the server refuses it, no second result is stored, and its
        // test_info row stays for a later try.
        finishTest("70002");
        work.invoke(service, new Intent());
        assertEquals("TEST_UPLOAD_ERROR", broadcasts().get(1).getAction());
        assertEquals("This test has already been submitted", broadcasts().get(1).getStringExtra("message"));
        assertEquals(1, server.list("results").size());
        assertEquals(1, db.getCount("test_info", MINE));
    }
}
