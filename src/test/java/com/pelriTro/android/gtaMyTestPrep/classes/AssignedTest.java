/*
 * Exercises the remedial, assigned-test, missed-test and missed-presentation screens under
 * Robolectric. Each test starts from logIn's StubServer and clears the adapters' static lists,
 * which would otherwise carry rows from one test into the next. Tests seed or read the server's
 * lists inside synchronized(server.data()), build a screen, and poll it with await until rows
 * appear. They then tap and check the started intent or what the server stored. physicsResult and
 * tally build a stored result of test 501 with one of four questions right, and select drives
 * spinners by calling their listener directly.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.all;
import static testsupport.AppTest.await;
import static testsupport.AppTest.first;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.showsPageAndBackLeaves;
import static testsupport.AppTest.started;
import static testsupport.AppTest.withText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import adapter3.RemedialAdapter;
import app.ralnoren.LeaveRecordAdapter;
import app.ralnoren.MissedPptActivity;
import app.ralnoren.MissedPptAdapter;
import app.ralnoren.MissedPptStatusActivity;
import app.ralnoren.TestHistoryAdapter;
import app.ralnoren.TutorAssignedAdapter;
import prefs.GlobalState;
import prefs.PrefsHelper;
import server.StubServer;

/** Remedial tests, assigned and missed tests, and missed presentations, through their screens against StubServer. */
@RunWith(RobolectricTestRunner.class)
public class AssignedTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = logIn(context);
        // These adapters hold their rows in static lists that outlive an activity, so each is
        // emptied before the next screen is built.
        TutorAssignedAdapter.assignedTests.clear();
        TestHistoryAdapter.items.clear();
        LeaveRecordAdapter.leaveRecords.clear();
        MissedPptAdapter.missedRecords.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void remedialTestIsMadeOfTheWeakTopicsOfASubmittedTestAndOpensInTheTestScreen() throws Exception {
        // Every read and write of the server's lists here is done while holding server.data(), the
        // same object in each test.
        synchronized (server.data()) {
            server.list("results").add(physicsResult());
        }
        Activity activity = Robolectric.buildActivity(RemedialTabList.class, new Intent(context, RemedialTabList.class)).setup().get();

        // Waits until a take_test view is in the remedial list, meaning the server's answer has
        // been bound into a row.
        TextView takeTest = await(() -> first(activity.getWindow().getDecorView(), TextView.class, v -> v.getId() == R.id.take_test));
        assertNotNull("no remedial test is listed", takeTest);
        assertNotNull(withText(activity.getWindow().getDecorView(), "Remedial: Physics (Physics Mock 1)"));
        assertNotNull("3 of 60 minutes' 4 questions: 45 minutes, sent in seconds", withText(activity.getWindow().getDecorView(), "Time: 45 min(s) | Ques: 3"));
        takeTest.performClick();

        // started returns the intent the screen started on the tap.
        Intent started = started(activity);
        assertNotNull("the test screen was not opened", started);
        assertEquals(TestInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("Start", started.getStringExtra("btn"));
        String testId = started.getStringExtra("test_id");
        // Collects the question ids of the test the server built under the started test_id, in
        // section and question order.
        StringBuilder questions = new StringBuilder();
        synchronized (server.data()) {
            for (JsonElement test : server.list("tests"))
                if (test.getAsJsonObject().get("test_id").getAsString().equals(testId))
                    for (JsonElement section : test.getAsJsonObject().getAsJsonArray("sections"))
                        for (JsonElement question : section.getAsJsonObject().getAsJsonArray("question_array"))
                            questions.append(question.getAsJsonObject().get("question_id").getAsString()).append(' ');
        }
        // 9002, 9003 and 9004 are the three answers physicsResult marks incorrect; 9001, the only
        // correct one, is left out. The trailing space comes from the builder appending one after
        // each id.
        assertEquals("the weak questions", "9002 9003 9004 ", questions.toString());
    }

    @Test
    public void aRemedialRowShowsTheWeakTopicsOfItsOwnTest() throws Exception {
        // The second result differs from the first only in id, name and section name, so the two
        // rows can be told apart by their topic text.
        JsonObject optics = physicsResult();
        optics.addProperty("test_id", "502");
        optics.addProperty("test_name", "Physics Mock 2");
        optics.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("name", "Optics");
        synchronized (server.data()) {
            server.list("results").add(physicsResult());
            server.list("results").add(optics);
        }
        Activity activity = Robolectric.buildActivity(RemedialTabList.class, new Intent(context, RemedialTabList.class)).setup().get();
        // Waits for both rows and for a bound holder at position 0, since the holder is reused
        // below.
        RecyclerView list = await(() -> first(activity.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof RemedialAdapter && r.getAdapter().getItemCount() == 2 && r.findViewHolderForAdapterPosition(0) != null));
        assertNotNull("the two remedial tests are not listed", list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Opens the first row's weak topics; 1 of 4 comes from tally(4, 1, 3).
        withText(row.itemView, "Weak topics").performClick();
        assertNotNull(withText(row.itemView, "1) Physics: 1 of 4 correct"));

        // The list scrolls and the row's holder is reused for the other test.
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        // Binding the holder to another test must close the topics left open by the previous one.
        assertNull("the other test's topics stay open", withText(row.itemView, "1) Physics: 1 of 4 correct"));
        withText(row.itemView, "Weak topics").performClick();
        assertNotNull("its own topics do not open", withText(row.itemView, "1) Optics: 1 of 4 correct"));
    }

    @Test
    public void aRemedialListOpenedOfflineIsReturnedToAfterATestWasStarted() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A capabilities object made by newInstance has no transports or capabilities, so the
        // screen finds no usable network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ActivityController<RemedialTabList> screen = Robolectric.buildActivity(RemedialTabList.class, new Intent(context, RemedialTabList.class)).setup();
        assertTrue("the no-network image is not shown", screen.get().findViewById(R.id.no_network).isShown());

        GlobalState.isConnected = true; // raised when a remedial test is started
        // After the lifecycle round trip the no-network image must still be visible, so the screen
        // is still there with its offline state, even though the flag now says connected.
        screen.pause().stop().restart().start().resume();
        assertTrue("the screen is not back", screen.get().findViewById(R.id.no_network).isShown());
    }

    @Test
    public void assignedTestsListWhatTheServerAssignedAndOpenTheTest() throws Exception {
        Activity activity = Robolectric.buildActivity(TutorAssignedTests.class, new Intent(context, TutorAssignedTests.class)).setup().get();

        assertNotNull("the assigned test is not listed", await(() -> withText(activity.getWindow().getDecorView(), "Physics Mock 1")));
        // The adapter's static list holds three assignments, though only one is looked up by name.
        assertEquals(3, TutorAssignedAdapter.assignedTests.size());
        // Only a take button that is shown counts, so a bound but hidden one is not tapped.
        TextView take = await(() -> first(activity.getWindow().getDecorView(), TextView.class, v -> v.getId() == R.id.take_test_btn && v.isShown()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6)); // the screen ignores taps within 5 s of the last (0 at start)
        take.performClick();

        Intent started = started(activity);
        assertEquals(TestInfo.class.getName(), started.getComponent().getClassName());
        // The take button opens test 501, the id of Physics Mock 1.
        assertEquals("501", started.getStringExtra("test_id"));
    }

    @Test
    public void anAssignedPaperIsListedAsSubjectiveAndOpensOnItsDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(TutorAssignedTests.class, new Intent(context, TutorAssignedTests.class)).setup().get();

        TextView title = await(() -> withText(activity.getWindow().getDecorView(), "Physics Descriptive Paper 1 (Subjective)"));
        assertNotNull("the assigned paper is not listed as subjective", title);
        // The title's grandparent is the row, so the download label is looked up within that same
        // row.
        TextView download = ((View) title.getParent().getParent()).findViewById(R.id.upcoming);
        assertEquals("Download", download.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        download.performClick();

        Intent started = started(activity);
        assertEquals(TestPhasesTabs.class.getName(), started.getComponent().getClassName());
        // Unlike the other screens, the paper's id travels as an int extra, with the phase name
        // alongside.
        assertEquals(601, started.getIntExtra("test_id", 0));
        assertEquals("Take Test", started.getStringExtra("phase"));
    }

    @Test
    public void aRequestForAMissedTestIsStoredAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(TutorAssignedTests.class, new Intent(context, TutorAssignedTests.class)).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);

        // Waits until exactly one missed test is in the adapter's list, then checks that its title
        // carries the test id 502.
        assertNotNull("the missed test is not listed", await(() -> TestHistoryAdapter.items.size() == 1 ? TestHistoryAdapter.items.get(0) : null));
        assertEquals("502", TestHistoryAdapter.items.get(0).getTitle());
        TextView request = await(() -> withText(activity.getWindow().getDecorView(), "Request Test"));
        request.performClick();

        // After the tap the label changes to Requested, and the server holds one request carrying
        // the test id and the student id 1001.
        assertNotNull("the request is not shown", await(() -> withText(activity.getWindow().getDecorView(), "Requested")));
        synchronized (server.data()) {
            JsonArray requests = server.list("test_requests");
            assertEquals(1, requests.size());
            assertEquals("502", requests.get(0).getAsJsonObject().get("test_id").getAsString());
            assertEquals("1001", requests.get(0).getAsJsonObject().get("beta_id").getAsString());
        }
    }

    @Test
    public void aMissedPresentationRequestIsStoredAndItsStatusShows() throws Exception {
        Activity activity = Robolectric.buildActivity(MissedPptActivity.class, new Intent(context, MissedPptActivity.class)).setup().get();
        Spinner batches = activity.findViewById(R.id.spinner_batch);
        // The batches spinner must have its three entries before anything is picked.
        assertNotNull("the batches are not shown", await(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 3));
        // Batch, product and topic are picked in that order, each at position 1, and select waits
        // for each spinner to be visible and filled before picking.
        select(batches, 1);
        select(activity.findViewById(R.id.spinner_product), 1);
        select(activity.findViewById(R.id.spinner_topic), 1);
        activity.findViewById(R.id.search_btn).performClick();

        TextView request = await(() -> withText(activity.getWindow().getDecorView(), "Request PPT"));
        assertNotNull("the missed class is not listed", request);
        assertEquals(1, LeaveRecordAdapter.leaveRecords.size());
        // The missed class's row keeps the topic name in its status field.
        assertEquals("Quadratic equations", LeaveRecordAdapter.leaveRecords.get(0).getStatus());
        request.performClick();
        assertNotNull(await(() -> withText(activity.getWindow().getDecorView(), "Requested")));
        synchronized (server.data()) {
            // The stored request carries the id of the chosen topic.
            assertEquals("7002", server.list("ppt_requests").get(0).getAsJsonObject().get("topic_id").getAsString());
        }

        // view_more opens the status screen, which must list the same request with its topic.
        activity.findViewById(R.id.view_more).performClick();
        Intent status = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissedPptStatusActivity.class.getName(), status.getComponent().getClassName());
        Activity statusScreen = Robolectric.buildActivity(MissedPptStatusActivity.class, status).setup().get();
        assertNotNull("the status is not shown", await(() -> withText(statusScreen.getWindow().getDecorView(), "Requested")));
        assertNotNull(withText(statusScreen.getWindow().getDecorView(), "Quadratic equations"));
    }

    @Test
    public void myAssignedTestsListEachAssignedTestVideoAndPdfOnce() throws Exception {
        // the first page is answered only once the type picker, answered before it, is laid out
        CountDownLatch pickerShown = new CountDownLatch(1);
        // A lambda can only capture effectively final locals, so the handler that register returns
        // is kept in a one-element array. The wrapper calls it once the latch opens.
        StubServer.Handler[] pages = new StubServer.Handler[1];
        pages[0] = server.register("my_assign_tests", request -> {
            // Holds each page request up to 10 s for the picker, then answers either way.
            pickerShown.await(10, TimeUnit.SECONDS);
            return pages[0].handle(request);
        });
        MyAssignedTests activity = Robolectric.buildActivity(MyAssignedTests.class, new Intent(context, MyAssignedTests.class)).setup().get();
        Spinner types = activity.findViewById(R.id.types);
        // A width above zero shows the spinner has been laid out, not just given its three-entry
        // adapter.
        assertNotNull("the types are not shown", await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3 && types.getWidth() > 0 ? types : null));
        // 100 ms of main-looper time lets the callbacks that follow layout run before the first
        // page is let through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pickerShown.countDown();
        assertNotNull("the assigned test is not shown", await(() -> withText(activity.getWindow().getDecorView(), "Physics Mock 1")));
        // Each title must appear in exactly one row, so a page added twice would fail here.
        assertListedOnce(activity, "Physics Mock 1", "Physics Chapter Test: Motion");
        // 3600 seconds are shown as 1 hr, with the test's 4 questions.
        assertNotNull("the 60-minute test's time, sent in seconds", withText(activity.getWindow().getDecorView(), "Time: 1 hr | Ques: 4"));

        // Entry 1 of the picker lists videos and entry 2 lists PDFs.
        select(types, 1);
        assertNotNull("the video is not shown", await(() -> withText(activity.getWindow().getDecorView(), "Newton's laws explained")));
        select(types, 2);
        TextView pdf = await(() -> withText(activity.getWindow().getDecorView(), "Formula sheet: mechanics"));
        assertNotNull("the PDF is not shown", pdf);
        pdf.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The link must end with the server's file URL; endsWith allows anything placed before it.
        assertTrue(open.getStringExtra("link").endsWith(server.baseUrl() + "/files/physics_formulae.pdf"));
        showsPageAndBackLeaves(open);
        // Going back to entry 0 must list the tests again without adding the earlier rows a second
        // time.
        select(types, 0);
        assertListedOnce(activity, "Physics Mock 1", "Physics Chapter Test: Motion");
    }

    @Test
    public void afterAnOfflineStartTheNoNetworkImagesTapShowsTheTypePicker() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The Wi-Fi capabilities are kept so they can be restored once the offline start has been
        // seen.
        NetworkCapabilities wifi = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        StubServer stopped = StubServer.start(); // with no network, requests fail as at a server that has stopped
        String unreachable = stopped.baseUrl();
        stopped.stop();
        // domain2 is the preference that points the screen at its server; here it points at a port
        // nothing listens on.
        PrefsHelper.putString(context, "domain2", unreachable);
        MyAssignedTests activity = Robolectric.buildActivity(MyAssignedTests.class, new Intent(context, MyAssignedTests.class)).setup().get();
        View retry = activity.findViewById(R.id.no_network);
        assertNotNull("the no-network image is not shown", await(() -> retry.isShown() ? retry : null));

        // Network and server address are both restored before the retry tap, so the retry's
        // requests reach the live server.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        PrefsHelper.putString(context, "domain2", server.baseUrl());
        retry.performClick();
        assertNotNull("the assigned test is not shown", await(() -> withText(activity.getWindow().getDecorView(), "Physics Mock 1")));
        Spinner types = activity.findViewById(R.id.types);
        // After the retry the type picker must be shown with its three entries, not only the list.
        assertNotNull("the types are not shown", await(() -> types.isShown() && types.getAdapter() != null && types.getAdapter().getCount() == 3 ? types : null));
    }

    /** Each name in one row of the list, once the screen's last request is answered. */
    private static void assertListedOnce(MyAssignedTests activity, String... names) throws InterruptedException {
        // Waits until the screen's load task has finished, then awaits once more for the work that
        // finishing posts.
        await(() -> activity.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        await(() -> true);
        for (String name : names)
            assertEquals(name, 1, all(activity.recyclerView, TextView.class, view -> view.getText().toString().equals(name)).size());
    }

    /** A result of test 501 as SubmitTestJson stores it: 1 of its 4 Physics questions right. */
    private static JsonObject physicsResult() {
        // tally(4, 1, 3) gives 4 attempted, 0 unanswered, score 4 × 1 − 3 = 1 out of 16, and 120 s
        // taken.
        JsonObject result = tally(4, 1, 3);
        result.addProperty("test_id", "501");
        result.addProperty("test_name", "Physics Mock 1");
        result.addProperty("beta_id", "1001");
        result.addProperty("user_id", "1001");
        result.addProperty("ttaken_id", "70001");
        result.addProperty("lang_id", "1");
        result.addProperty("category_id", "11");
        result.addProperty("starttime", "");
        result.addProperty("submitted_at", "2025-03-10 10:00:00");
        JsonObject section = tally(4, 1, 3);
        section.addProperty("section_no", 1);
        section.addProperty("name", "Physics");
        JsonArray sections = new JsonArray();
        sections.add(section);
        result.add("sections", sections);
        JsonArray answers = new JsonArray();
        // Every answer chooses option 2 and takes 30 s; only 9001 is marked correct.
        for (String qid : new String[]{"9001", "9002", "9003", "9004"}) {
            JsonObject answer = new JsonObject();
            answer.addProperty("qid", qid);
            answer.addProperty("sec_no", 1);
            answer.addProperty("useranswer", "2");
            answer.addProperty("status", qid.equals("9001") ? "correct" : "incorrect");
            answer.addProperty("time", 30);
            answers.add(answer);
        }
        result.add("answers", answers);
        return result;
    }

    /**
     * Builds the counts shared by a result and its section: with 4 questions, 1 correct and 3
     * incorrect, the percentage 6.25 equals the score 1 over 16 marks.
     */
    private static JsonObject tally(int questions, int correct, int incorrect) {
        JsonObject tally = new JsonObject();
        tally.addProperty("total_questions", questions);
        tally.addProperty("attempted", correct + incorrect);
        tally.addProperty("correct", correct);
        tally.addProperty("incorrect", incorrect);
        tally.addProperty("unanswered", questions - correct - incorrect);
        // Each correct answer earns 4 and each incorrect one costs 1.
        tally.addProperty("score", 4 * correct - incorrect);
        tally.addProperty("total_marks", 4 * questions);
        tally.addProperty("percentage", 6.25);
        tally.addProperty("time_taken", 30 * questions);
        return tally;
    }

    private void select(Spinner spinner, int position) throws InterruptedException {
        // The spinner must be visible and have an adapter, since the screen fills it only after
        // its request is answered.
        await(() -> spinner.getVisibility() == View.VISIBLE && spinner.getAdapter() != null);
        spinner.setSelection(position);
        // The listener is called directly, with a null view, so the screen reacts now rather than
        // waiting for a later layout pass to report the selection.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        // await is called once more for the main-looper work it lets run, so requests the
        // selection posted can be answered before the caller goes on.
        await(() -> true);
    }
}
