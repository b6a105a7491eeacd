/*
 * Drives the course screens under Robolectric against a stub server that setUp logs in to. Each
 * test builds an activity, waits with await for its lists to load and taps a row or button. It
 * then reads the intent that activity started from its shadow and builds the next activity from
 * that intent to carry on. Topic dialogs are reached through static fields on TopicAdapter, which
 * are read again after every tap because each opening replaces them. Where the wait itself is the
 * check, await is wrapped in assertNotNull, so a null from await counts as the condition never
 * holding.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.first;
import static testsupport.AppTest.forgetFileProviderRoots;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.showsPageAndBackLeaves;
import static testsupport.AppTest.started;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes.New_CategoryTestTab;
import com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes.New_Category_Detail;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import adapter3.DialogHolder;
import adapter3.TopicAdapter;
import host.MediaStack;
import server.StubServer;

/** Assigned courses (course → sub course → topic → tests, videos, notes) and the new category design. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    /**
     * Started by logIn in setUp and stopped in tearDown, so every test gets a fresh server and
     * data one test edits does not reach the next.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        forgetFileProviderRoots();
        // logIn hands back the running server that later steps query and edit, for example its
        // stored catalogue lists.
        server = logIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The TextView that reads the text, leading and trailing blanks aside, shown or not. */
    private static TextView withText(View view, String text) {
        // Comparing trimmed text lets a label with surrounding blanks still match the exact words
        // a test looks for, such as Tests (2).
        return first(view, TextView.class, t -> t.getText().toString().trim().equals(text));
    }

    private static int listed(android.app.Dialog dialog, int listId) {
        // Counts the adapter's items rather than the ListView's children, so rows that are not
        // laid out still count; for the Mechanics test list this gives 2.
        return ((ListView) dialog.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void anAssignedCourseListsItsSubCoursesTopicsAndATopicsTestsVideosAndNotes() throws Exception {
        // setup() takes the activity through create, start and resume, so it begins loading its
        // course list before the wait below.
        AssignedCourses courses = Robolectric.buildActivity(AssignedCourses.class).setup().get();
        RecyclerView courseList = courses.findViewById(R.id.courses_recyclerview);
        // Waits for exactly two course rows: the first is opened and the second must be marked
        // Expired.
        assertNotNull(await(() -> courseList.getChildCount() == 2));
        assertEquals("Expired", ((TextView) courseList.getChildAt(1).findViewById(R.id.status)).getText().toString());
        // Robolectric records the started intent instead of launching it, so the test builds the
        // next screen itself from that intent.
        courseList.getChildAt(0).findViewById(R.id.courses_row).performClick();
        Intent open = shadowOf(courses).getNextStartedActivity();
        assertEquals(SubCourses.class.getName(), open.getComponent().getClassName());

        SubCourses subCourses = Robolectric.buildActivity(SubCourses.class, open).setup().get();
        TabLayout tabs = subCourses.findViewById(R.id.courses_tab_layout);
        // Both sub-course tabs must load before topic rows are searched, since the topic labels
        // come with them.
        assertNotNull(await(() -> tabs.getTabCount() == 2));
        assertEquals("Physics", tabs.getTabAt(0).getText().toString());
        // The label carries the count of the topic's tests; await polls the whole decor view until
        // such a row appears.
        TextView tests = await(() -> withText(subCourses.getWindow().getDecorView(), "Tests (2)"));
        assertNotNull("the Mechanics topic shows its two tests", tests);

        tests.performClick();
        // testDialog is static and only set once the dialog opens, so it is checked for null and
        // read again on every poll.
        assertNotNull(await(() -> TopicAdapter.testDialog != null && TopicAdapter.testDialog.isShowing()));
        assertEquals(2, listed(TopicAdapter.testDialog, R.id.test_list));
        ListView testList = TopicAdapter.testDialog.findViewById(R.id.test_list);
        // getView builds the first row straight from the adapter with no recycled view, so its
        // button can be clicked without relying on the dialog's ListView having laid out children.
        View row = testList.getAdapter().getView(0, null, testList);
        TextView takeTest = row.findViewById(R.id.test_btn);
        assertEquals("Take Test", takeTest.getText().toString());
        takeTest.performClick();
        Intent testInfo = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), testInfo.getComponent().getClassName());
        assertEquals("501", testInfo.getStringExtra("test_id"));
        // DialogHolder.dialog tracks the open topic dialog; after Take Test starts TestInfo, that
        // dialog must be closed.
        assertFalse("the test list closes when a test opens", DialogHolder.dialog.isShowing());

        withText(subCourses.getWindow().getDecorView(), "Videos (1)").performClick();
        assertNotNull(await(() -> TopicAdapter.videoDialog != null && TopicAdapter.videoDialog.isShowing()));
        assertEquals(1, listed(TopicAdapter.videoDialog, R.id.video_list));
        // Opening the video dialog replaces the dialog DialogHolder tracks, so both fields must
        // refer to the same object.
        assertTrue(DialogHolder.dialog == TopicAdapter.videoDialog);

        withText(subCourses.getWindow().getDecorView(), "Notes (1)").performClick();
        assertNotNull(await(() -> TopicAdapter.notesDialog != null && TopicAdapter.notesDialog.isShowing()));
        assertEquals(1, listed(TopicAdapter.notesDialog, R.id.notes_list));
    }

    @Test
    @Config(shadows = MediaStack.class)
    public void aTopicsVideoOpensInThePlayerThatGetsTheClip() throws Exception {
        SubCourses subCourses = openCourse();
        await(() -> withText(subCourses.getWindow().getDecorView(), "Videos (1)")).performClick();
        assertNotNull(await(() -> TopicAdapter.videoDialog != null && TopicAdapter.videoDialog.isShowing()));
        ListView videos = TopicAdapter.videoDialog.findViewById(R.id.video_list);
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.video_row).performClick();
        Intent play = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), play.getComponent().getClassName());

        // The player screen is built from the recorded intent; the MediaStack shadow named in
        // @Config is in force for it.
        VideoPlayerExo screen = Robolectric.buildActivity(VideoPlayerExo.class, play).setup().get();
        Player player = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        // isPlaying is polled until the player starts; a null from await means it never did, which
        // the message reports.
        assertNotNull("the clip is not played", await(player::isPlaying));
        // getDuration reports milliseconds, so 2000 is the length, in milliseconds, of the clip
        // the stub server serves.
        assertEquals("the length of the clip served", 2000, player.getDuration());
    }

    /** My Courses → JEE Classroom Programme. */
    private SubCourses openCourse() throws Exception {
        // The same path as the first test: wait for both course rows, open the first, and build
        // SubCourses from the intent it started.
        AssignedCourses courses = Robolectric.buildActivity(AssignedCourses.class).setup().get();
        RecyclerView courseList = courses.findViewById(R.id.courses_recyclerview);
        assertNotNull(await(() -> courseList.getChildCount() == 2));
        courseList.getChildAt(0).findViewById(R.id.courses_row).performClick();
        return Robolectric.buildActivity(SubCourses.class, shadowOf(courses).getNextStartedActivity()).setup().get();
    }

    /** The topic row's count opens its dialog, shown under the topic's name. */
    private android.app.Dialog topicDialog(SubCourses subCourses, String topic, int count, java.util.function.Supplier<android.app.Dialog> dialog) throws Exception {
        // The topic name's parent is the topic row, which also holds the count view whose id is
        // passed in.
        TextView row = await(() -> withText(subCourses.getWindow().getDecorView(), topic));
        assertNotNull(topic, row);
        ((View) row.getParent()).findViewById(count).performClick();
        // The dialog comes as a Supplier because the static field only holds the new dialog after
        // the click. The wait also requires the topic's name inside the dialog, so a dialog left
        // open from an earlier topic is not mistaken for this one.
        assertNotNull(await(() -> dialog.get() != null && dialog.get().isShowing() && withText(dialog.get().getWindow().getDecorView(), topic) != null));
        return dialog.get();
    }

    @Test
    public void aTopicsFrameVideoShowsItsPage() throws Exception {
        SubCourses subCourses = openCourse();
        // Past Papers has a single frame video; its row starts a screen whose link extra is a
        // video path under the server's secure URL.
        ListView videos = topicDialog(subCourses, "Past Papers", R.id.videos_count, () -> TopicAdapter.videoDialog).findViewById(R.id.video_list);
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.video_row).performClick();
        Intent frame = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(server.secureUrl() + "/videos/video_frame-past-paper.mp4", frame.getStringExtra("link"));
        showsPageAndBackLeaves(frame);
    }

    @Test
    public void aTopicsWebTestOpensItsPage() throws Exception {
        SubCourses subCourses = openCourse();
        TabLayout tabs = subCourses.findViewById(R.id.courses_tab_layout);
        assertNotNull(await(() -> tabs.getTabCount() == 2));
        // The second tab holds Physical Chemistry, whose test opens in a web view rather than in
        // TestInfo.
        tabs.getTabAt(1).select();
        ListView testList = topicDialog(subCourses, "Physical Chemistry", R.id.tests_count, () -> TopicAdapter.testDialog).findViewById(R.id.test_list);
        testList.getAdapter().getView(0, null, testList).findViewById(R.id.test_btn).performClick();
        Intent web = shadowOf(subCourses).getNextStartedActivity();
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        String link = web.getStringExtra("link");
        // Only the prefix is fixed, so anything after the test and user ids in the query is
        // accepted.
        assertTrue(link, link.startsWith(server.baseUrl() + "/app/test_platform/html.php?test_id=503&user_id=1001"));

        TestPlatformWebView screen = Robolectric.buildActivity(TestPlatformWebView.class, web).setup().get();
        // The web view must load exactly the link the intent carried.
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Fetching the link directly from the stub server confirms that it serves the page for
        // this test, named Chemistry Mock 1.
        assertTrue(new String(new URL(link).openStream().readAllBytes()).contains("Chemistry Mock 1"));
    }

    @Test
    public void aCategoryLevelsTopicLeadsToItsTestListAndATestOpensTestInfo() throws Exception {
        // Category 11 is opened straight by intent with its id and name as string extras.
        Intent intent = new Intent(context, New_Category_Detail.class).putExtra("cat_id", "11").putExtra("cat_name", "Engineering Entrance");
        New_Category_Detail category = Robolectric.buildActivity(New_Category_Detail.class, intent).setup().get();
        RecyclerView levels = category.findViewById(R.id.main_cat_recycler_view);
        // Two exam levels are expected; the first level's first sub-category fills the topic list
        // searched next.
        assertNotNull(await(() -> levels.getChildCount() == 2));
        RecyclerView topics = category.findViewById(R.id.v_topic_list_recycler_view);
        TextView mechanics = await(() -> withText(topics, "Mechanics"));
        assertNotNull("the first level's first sub-category lists its topics", mechanics);
        TextView schedule = category.findViewById(R.id.schdule_test_label);
        // isShown is true only once the label and all of its ancestors are visible, so await polls
        // until the schedule is offered.
        assertNotNull("the sub-category's test schedule is offered", await(schedule::isShown));
        schedule.performClick();
        // The schedule is a DialogFragment added under the tag Scheduled Test; its view is null
        // until created, so await polls for it.
        View dialog = await(() -> ((DialogFragment) category.getSupportFragmentManager().findFragmentByTag("Scheduled Test")).getView());
        assertNotNull("its earliest test is scheduled first", await(() -> withText(dialog, "Physics Previous Year Paper")));
        assertNotNull(withText(dialog, "2023-12-05"));
        ((androidx.appcompat.widget.Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.close, 0);
        // Once Close dismisses the fragment, the tag lookup returns null.
        assertNotNull("Close closes the schedule", await(() -> category.getSupportFragmentManager().findFragmentByTag("Scheduled Test") == null));
        // Free tests sit in their own list; the row is found by test name and then its action
        // button is found through the name's parent.
        TextView free = withText(category.findViewById(R.id.free_test_recycler_view), "Physics Chapter Test: Motion");
        ((View) free.getParent()).findViewById(R.id.btn_action).performClick();
        Intent freeTest = started(category);
        assertEquals("a free test not yet taken opens to be taken", TestInfo.class.getName(), freeTest.getComponent().getClassName());
        assertEquals("502", freeTest.getStringExtra("test_id"));
        ((View) mechanics.getParent()).findViewById(R.id.btn_action).performClick();

        Intent tab = shadowOf(category).getNextStartedActivity();
        assertEquals(New_CategoryTestTab.class.getName(), tab.getComponent().getClassName());
        // exam_level_id is an int extra, so the default 0 would show if it were missing.
        assertEquals(31, tab.getIntExtra("exam_level_id", 0));
        New_CategoryTestTab tabScreen = Robolectric.buildActivity(New_CategoryTestTab.class, tab).setup().get();
        // Three tabs are expected; tab 0 lists the topic's tests and tab 1 its PDFs, as the later
        // steps rely on.
        assertEquals(3, ((TabLayout) tabScreen.findViewById(R.id.tabs)).getTabCount());
        TextView firstTest = await(() -> withText(tabScreen.getWindow().getDecorView(), "Physics Chapter Test: Motion"));
        assertNotNull("the topic's tests are listed", firstTest);
        // The name's parent is the test row and the row's parent is the RecyclerView; child 0 is
        // the first test row.
        RecyclerView testRows = (RecyclerView) firstTest.getParent().getParent();
        testRows.getChildAt(0).findViewById(R.id.btn_action).performClick();

        Intent testInfo = shadowOf(tabScreen).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), testInfo.getComponent().getClassName());
        assertEquals("501", testInfo.getStringExtra("test_id"));
        // TestInfo also receives the category as main_cat_id, matching the cat_id the screen was
        // opened with.
        assertEquals("11", testInfo.getStringExtra("main_cat_id"));

        ((TabLayout) tabScreen.findViewById(R.id.tabs)).getTabAt(1).select();
        TextView notes = await(() -> withText(tabScreen.getWindow().getDecorView(), "Mechanics Notes"));
        assertNotNull("the PDF tab lists the topic's notes", notes);
        // External storage is reported as mounted before the note is tapped, since the tap saves
        // the PDF there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((View) notes.getParent()).performClick();
        Intent viewer = started(tabScreen);
        assertNotNull("the downloaded PDF is not opened", viewer);
        assertEquals("application/pdf", viewer.getType());

        // Selecting the second level, which has no sub-categories, must hide the Mechanics row
        // shown for the first level.
        levels.getChildAt(1).performClick();
        assertNotNull("a level with no sub-categories shows the first level's topics", await(() -> !mechanics.isShown()));
    }

    @Test
    public void theTestScheduleStillListsItsTestsWhenTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(context, New_Category_Detail.class).putExtra("cat_id", "11").putExtra("cat_name", "Engineering Entrance");
        // The controller is kept, not only the activity, so recreate can rebuild it; screen.get()
        // then returns the new instance.
        org.robolectric.android.controller.ActivityController<New_Category_Detail> screen = Robolectric.buildActivity(New_Category_Detail.class, intent).setup();
        TextView schedule = screen.get().findViewById(R.id.schdule_test_label);
        assertNotNull(await(schedule::isShown));
        schedule.performClick();
        // The dialog must have its view before recreating, so that it is a shown dialog that gets
        // restored.
        assertNotNull(await(() -> ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Scheduled Test")).getView()));
        // recreate destroys and rebuilds the activity. The fragment manager restores the Scheduled
        // Test fragment under the same tag, and its list must fill again for the new instance.
        screen.recreate();
        View dialog = await(() -> ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Scheduled Test")).getView());
        assertNotNull("the recreated schedule lists its test", await(() -> withText(dialog, "Physics Previous Year Paper")));
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough for the sub-category's three topics
    public void aPdfTestAlreadyDownloadedShowsViewAndOpensWithoutDownloadingAgain() throws Exception {
        // The Physics Formula Sheet (PDF test 505) listed under Mechanics and alone in a new Physics topic, its file downloaded earlier
        JsonArray topics = server.list("catalogue_levels").get(0).getAsJsonObject().getAsJsonArray("sub_categories").get(0).getAsJsonObject().getAsJsonArray("topics");
        // The catalogue is edited in the server's stored lists before the screen opens, so the
        // screen loads the changed data.
        topics.get(0).getAsJsonObject().getAsJsonArray("tests").add("505");
        // Gson's parseString reads leniently, which accepts the unquoted keys and single quotes
        // here.
        topics.add(JsonParser.parseString("{topic_id: '74', topic_name: 'Formulae', tests: ['505'], videos: [], notes: []}"));
        // The file goes in the subfolder 1001 of the app's external files folder, the same user id
        // the test links carry, so the screen finds it already present.
        File sheet = new File(context.getExternalFilesDir(null), "1001/physics_formulae.pdf");
        sheet.getParentFile().mkdirs();
        Files.write(sheet.toPath(), "%PDF-1.4".getBytes());

        Intent intent = new Intent(context, New_Category_Detail.class).putExtra("cat_id", "11").putExtra("cat_name", "Engineering Entrance");
        New_Category_Detail category = Robolectric.buildActivity(New_Category_Detail.class, intent).setup().get();
        TextView formulae = await(() -> withText(category.findViewById(R.id.v_topic_list_recycler_view), "Formulae"));
        TextView view = ((View) formulae.getParent()).findViewById(R.id.btn_action);
        // A test whose file already exists shows View on its action button.
        assertEquals("View", view.getText().toString());
        view.performClick();
        // The intent is read at once without await, so the viewer must start straight from the
        // local file.
        Intent viewer = shadowOf(category).getNextStartedActivity();
        assertNotNull("the downloaded PDF is downloaded again instead of opened", viewer);
        assertEquals("application/pdf", viewer.getType());

        // The same test listed under Mechanics must behave the same way on the test tab screen.
        TextView mechanics = withText(category.findViewById(R.id.v_topic_list_recycler_view), "Mechanics");
        ((View) mechanics.getParent()).findViewById(R.id.btn_action).performClick();
        New_CategoryTestTab tabScreen = Robolectric.buildActivity(New_CategoryTestTab.class, shadowOf(category).getNextStartedActivity()).setup().get();
        TextView listed = await(() -> withText(tabScreen.getWindow().getDecorView(), "Physics Formula Sheet"));
        view = ((View) listed.getParent()).findViewById(R.id.btn_action);
        assertEquals("View", view.getText().toString());
        view.performClick();
        viewer = shadowOf(tabScreen).getNextStartedActivity();
        assertNotNull("the downloaded PDF is downloaded again instead of opened", viewer);
        assertEquals("application/pdf", viewer.getType());
    }
}
