/*
 * Robolectric tests that drive the catalogue screens against a StubServer. They cover the walk
 * from exam levels through subcategories to a test list, downloading a test and its images and
 * opening it through TestInfo and TestPlatform, PDF and solution entries, and search with
 * comments, sorting and downloads. They also cover FileDownloader resuming, restarting and giving
 * up. Each screen is built by Robolectric from the intent the previous screen started. Some state
 * outlives a single screen: the server's data, the app database, files under the external dir, and
 * static fields such as SearchTestAdapter.searchTests, SearchTestAdapter.testDownloading and
 * TestFragment.testTimer.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.pointAt;
import static testsupport.AppTest.shown;
import static testsupport.AppTest.started;
import static testsupport.AppTest.withText;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommentDialog;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import adapter3.SearchTestAdapter;
import app.test.TestFragment;
import model.TestItem;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Created fresh in setUp and stopped in tearDown. Some tests change its data or routes, or
     * stop it early.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // logIn hands back the server the screens talk to. The main category prefs below are set
        // so screens that read them see category 11, "Engineering Entrance".
        server = logIn(context);
        pointAt(context, server, "domain4");
        PrefsHelper.putString(context, "main_cat_id", "11");
        PrefsHelper.putString(context, "main_cat_name", "Engineering Entrance");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The activity that the screen started, built and shown. */
    private <A extends Activity> A next(Activity from, Class<A> type) throws InterruptedException {
        Intent intent = started(from);
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of a RecyclerView (its adapter's item view) that shows the text. */
    private View row(Activity activity, String text) throws InterruptedException {
        // Starts at the view showing the text and climbs parents until it reaches the child of a
        // RecyclerView, the item view whose buttons the tests click. The text must lie inside a
        // RecyclerView row for this walk to end there.
        View view = shown(activity, text);
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /**
     * Opens ExamLevels for category 11, picks JEE Main, then Physics Test Series, and returns the
     * Tests screen once Physics Mock 1 is listed.
     */
    private Tests physicsTests() throws InterruptedException {
        Intent intent = new Intent(context, ExamLevels.class).putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance").putExtra("ischallenge", false);
        ExamLevels levels = Robolectric.buildActivity(ExamLevels.class, intent).setup().get();
        // Confirms the levels list is on screen before a row is clicked.
        shown(levels, "JEE Advanced");
        row(levels, "JEE Main").performClick();

        ExamLevelSubCategories subCategories = next(levels, ExamLevelSubCategories.class);
        row(subCategories, "Physics Test Series").performClick();
        Tests tests = next(subCategories, Tests.class);
        shown(tests, "Physics Mock 1");
        return tests;
    }

    @Test
    public void aLevelLeadsToItsTestListThatOpensTheChosenTest() throws Exception {
        // Downloads write under the external dir, so storage must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tests tests = physicsTests();
        // The row shows the question count and the minutes, joined exactly as the adapter formats
        // them, including the double space before "min".
        assertEquals("Q 4 | 15  min", ((TextView) row(tests, "Physics Chapter Test: Motion").findViewById(R.id.quecount_time)).getText().toString());

        row(tests, "Physics Mock 1").findViewById(R.id.download).performClick();
        // Downloading test 501 unzips its images into onlinetest/501. The image appearing shows
        // the zip was fetched and unpacked.
        File image = new File(CommonUtil.getExternalDirPath(context) + "onlinetest/501/block.png");
        assertNotNull(await(image::exists));
        TextView take = shown(tests, "Take Test");
        // Exactly one stored copy of the test JSON for test 501 and user 1001, so a download does
        // not add duplicate rows.
        assertEquals(1, CommonUtil.getDatabase(context).getCount("test_json", "test_id = '501' AND user_id = '1001'"));
        take.performClick();

        Intent started = shadowOf(tests).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("test_id"));
        // "Start" is the button label TestInfo is asked to show.
        assertEquals("Start", started.getStringExtra("btn"));
    }

    @Test
    public void aTwoLanguageTestAsksForTheLanguageAndOpensInTheChosenOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tests tests = physicsTests();
        row(tests, "Physics Chapter Test: Motion").findViewById(R.id.download).performClick();
        shown(tests, "Take Test").performClick();
        // The Take Test button for the chapter test leads to TestInfo, which names the test.
        TestInfo info = next(tests, TestInfo.class);
        assertEquals("Physics Chapter Test: Motion", ((TextView) info.findViewById(R.id.nametest)).getText().toString());

        info.findViewById(R.id.startbtn).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue("no language choice", languages.isShowing());
        // Choosing Hindi in the language dialog must start TestPlatform with languageFlag false.
        // The default of true makes a missing extra fail the check.
        languages.findViewById(R.id.hindi).performClick();
        Intent platform = shadowOf(info).getNextStartedActivity();
        assertEquals(TestPlatform.class.getName(), platform.getComponent().getClassName());
        assertEquals(false, platform.getBooleanExtra("languageFlag", true));

        // TestPlatform is set up so that its "TestView" fragment can be reached.
        TestFragment fragment = (TestFragment) Robolectric.buildActivity(TestPlatform.class, platform).setup().get()
                .getSupportFragmentManager().findFragmentByTag("TestView");
        // The confirm dialog is accepted first; the page hook and the language check come after
        // it.
        fragment.confirmDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand
        // with the asset page's URL.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, "file:///android_asset/index.html");
        assertEquals("hindi", fragment.language);
        assertEquals("the page shows the Hindi text", "javascript:toggleLanguage(true)", shadowOf(fragment.webView).getLastLoadedUrl());
        // The second question of the first section must carry its Hindi text in the loaded test
        // JSON.
        assertEquals("वेग-समय ग्राफ़ का ढाल देता है", fragment.testJson.getJSONArray("sections").getJSONObject(0)
                .getJSONArray("question_array").getJSONObject(1).getString("question_hindi"));
        // The timer is static, so it is cancelled here rather than left running into later tests.
        TestFragment.testTimer.cancel();
    }

    @Test
    public void aPdfTestOfTheListIsDownloadedFromTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tests tests = physicsTests();
        RecyclerView list = tests.findViewById(R.id.testlists);
        // A RecyclerView binds only rows near the visible range, so the list is scrolled to its
        // end to create the row for the last item, the formula sheet.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TextView download = row(tests, "Physics Formula Sheet").findViewById(R.id.action_btn2);
        assertEquals("Download", download.getText().toString());
        download.performClick();

        // PDFs are saved under a folder named by the user id, 1001.
        File sheet = new File(CommonUtil.getExternalDirPath(context) + "1001/physics_formulae.pdf");
        assertNotNull("the sheet is not downloaded", await(() -> sheet.length() > 0));
        // ISO-8859-1 maps each byte to one character, so a PDF text operator can be searched for
        // in the raw bytes.
        assertTrue(new String(java.nio.file.Files.readAllBytes(sheet.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).contains("(v = u + at) Tj"));
    }

    @Test
    public void aSolutionTestOfTheListOpensItsSolutions() throws Exception {
        // Opens the chemistry series list directly, without the level screens or mounted storage.
        Intent intent = new Intent(context, Tests.class).putExtra("test_name", "Chemistry Test Series").putExtra("product_id", "62")
                .putExtra("category_id", "11").putExtra("exam_level_id", "31").putExtra("sub_cat_id", "42").putExtra("ischallenge", false);
        Tests tests = Robolectric.buildActivity(Tests.class, intent).setup().get();
        TextView view = row(tests, "Chemistry Solved Examples").findViewById(R.id.action_btn2);
        assertEquals("View Solution", view.getText().toString());
        view.performClick();

        Intent solution = shadowOf(tests).getNextStartedActivity();
        assertEquals(BookSolution.class.getName(), solution.getComponent().getClassName());
        assertEquals("506", solution.getStringExtra("test_id"));
        // The solution screen gets test 506 and the "data" value as the server gives it, two ids
        // joined by a comma.
        assertEquals("9401,9402", solution.getStringExtra("data"));
    }

    @Test
    public void aDownloadedTestIsUnzippedAndOpensWithoutTheServer() throws Exception {
        Tests tests = seriesWithMock1Downloaded();
        TextView take = shown(tests, "Take Test");
        // The server is stopped before Take Test, so TestInfo must be filled from the stored copy
        // and unzipped images alone.
        server.stop();

        take.performClick();
        Intent started = shadowOf(tests).getNextStartedActivity();
        ActivityController<TestInfo> controller = Robolectric.buildActivity(TestInfo.class, started);
        TestInfo info = controller.setup().get();
        assertEquals("Physics Mock 1", ((TextView) info.findViewById(R.id.nametest)).getText().toString());
        assertTrue(mock1Image().exists());
    }

    @Test
    public void aTestDownloadedAgainOverItsKeptImagesLeavesTheNextDownloadFree() throws Exception {
        // Downloads Mock 1 first, so its images are on the device.
        shown(seriesWithMock1Downloaded(), "Take Test");
        // the stored copy is removed (as the remove dialog does); the image zip stays on the device
        CommonUtil.getDatabase(context).deleteRows("test_json", "test_id = '501'", null);

        // A fresh list with Mock 1 shown as not downloaded. Downloading it again over the kept
        // images must not leave the list blocked, so the chapter test (502) must then save its own
        // row. The latest toast is put in the failure message to show why it was refused.
        Tests tests = Robolectric.buildActivity(Tests.class, physicsSeries()).setup().get();
        row(tests, "Physics Mock 1").findViewById(R.id.download).performClick();
        shown(tests, "Take Test");
        row(tests, "Physics Chapter Test: Motion").findViewById(R.id.download).performClick();
        assertNotNull("the next test is refused: " + ShadowToast.getTextOfLatestToast(),
                await(() -> CommonUtil.getDatabase(context).getCount("test_json", "test_id = '502' AND user_id = '1001'") == 1));
    }

    /**
     * Same path the first test waits on for Mock 1's unzipped image.
     */
    private File mock1Image() {
        return new File(CommonUtil.getExternalDirPath(context) + "onlinetest/501/block.png");
    }

    /**
     * Opens the Physics Test Series list directly, skipping the level and subcategory screens.
     */
    private Intent physicsSeries() {
        return new Intent(context, Tests.class).putExtra("test_name", "Physics Test Series").putExtra("product_id", "61")
                .putExtra("category_id", "11").putExtra("exam_level_id", "31").putExtra("sub_cat_id", "41").putExtra("ischallenge", false);
    }

    /** The Physics Test Series list, once Physics Mock 1 is downloaded and its image unzipped. */
    private Tests seriesWithMock1Downloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tests tests = Robolectric.buildActivity(Tests.class, physicsSeries()).setup().get();
        row(tests, "Physics Mock 1").findViewById(R.id.download).performClick();
        assertNotNull(await(mock1Image()::exists));
        return tests;
    }

    @Test
    public void aSearchListsTheMatchingTestsInTheChosenOrderAndShowsComments() throws Exception {
        Intent intent = new Intent(context, SearchTests.class).putExtra("key", "physics").putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance");
        SearchTests search = Robolectric.buildActivity(SearchTests.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.search_list);
        // Search results load from the server, so the test waits until three items are bound.
        assertNotNull(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // The formula sheet also matches "physics" but is left out; the server's order is kept
        // until a sort is chosen.
        assertEquals("tests only, not the formula sheet", Arrays.asList("Physics Previous Year Paper", "Physics Mock 1", "Physics Chapter Test: Motion"), names());

        row(search, "Physics Mock 1").findViewById(R.id.search_test_cmnts).performClick();
        // Keeps waiting while the latest dialog is not a CommentDialog, and returns it once it is.
        Dialog comments = await(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(comments);
        assertNotNull(await(() -> withText(comments.getWindow().getDecorView(), "The force question needs a clearer figure.")));
        // The count view shows the number of comments for Mock 1, two here.
        assertEquals("2", ((TextView) comments.findViewById(R.id.tv_commentCount)).getText().toString());
        comments.dismiss();

        shadowOf(search).clickMenuItem(R.id.action_sortby);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_layer).performClick();
        // The sort may apply after the click returns, so the test waits for the name order to
        // start with the chapter test, then checks the whole list.
        assertNotNull(await(() -> names().size() == 3 && names().get(0).equals("Physics Chapter Test: Motion")));
        assertEquals(Arrays.asList("Physics Chapter Test: Motion", "Physics Mock 1", "Physics Previous Year Paper"), names());

        // a test whose paper the server no longer gives is refused, and another test then downloads and opens
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub's data is changed under a lock on the same object that server.data() returns,
        // so the removal of test 502 is not mixed with a request being answered.
        synchronized (server.data()) {
            server.list("tests").asList().removeIf(test -> test.getAsJsonObject().get("test_id").getAsString().equals("502"));
        }
        row(search, "Physics Chapter Test: Motion").findViewById(R.id.download).performClick();
        // With 502 gone from the server's tests, its download must end in the generic error toast.
        assertNotNull(await(() -> "Something went wrong. Please try later".equals(ShadowToast.getTextOfLatestToast())));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // room for the paper (Robolectric reports none)
        row(search, "Physics Mock 1").findViewById(R.id.download).performClick();
        // In search, Take Test appears in a dialog after the download, so the test waits for a
        // dialog holding that text.
        TextView take = await(() -> ShadowDialog.getLatestDialog() == null ? null : withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take Test"));
        assertNotNull("the downloaded test offers no Take Test", take);
        take.performClick();
        // Take Test must start TestInfo for test 501.
        Intent info = started(search);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("501", info.getStringExtra("test_id"));
    }

    @Test
    public void aSearchedTestWhoseImagesAreMissingIsNotKeptAsDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Every image download gets a 404 while the test JSON still arrives.
        server.register("test_images/", request -> new StubServer.Reply(404, "text/plain", "Not Found".getBytes()));
        Intent intent = new Intent(context, SearchTests.class).putExtra("key", "physics").putExtra("main_cat_id", "11")
                .putExtra("main_cat_name", "Engineering Entrance");
        SearchTests search = Robolectric.buildActivity(SearchTests.class, intent).setup().get();
        row(search, "Physics Mock 1").findViewById(R.id.download).performClick();
        // Waits until no download is marked running and no test_json row for 501 remains. A failed
        // image fetch must undo the saved test, and the zip file must not be left behind either.
        assertNotNull("the test is kept as downloaded", await(() -> !SearchTestAdapter.testDownloading
                && CommonUtil.getDatabase(context).getCount("test_json", "test_id = '501' AND user_id = '1001'") == 0));
        assertFalse(new File(CommonUtil.getExternalDirPath(context) + "501.zip").exists());
    }

    @Test
    public void aBrokenOffDownloadIsResumedFromWhereItStopped() throws Exception {
        // With Last-Modified sent, the downloader can continue from the bytes it already has.
        assertTrue("the file is not whole", downloadsWholeAfterABreak("Wed, 01 May 2024 10:00:00 GMT"));
    }

    @Test
    public void aBrokenOffDownloadFromAServerWithoutLastModifiedStartsAgain() throws Exception {
        // Without Last-Modified the file must still end whole, by fetching it again from the
        // start.
        assertTrue("the file is not whole", downloadsWholeAfterABreak(null));
    }

    @Test
    public void aDownloadThatKeepsFailingStopsAfterAFewTries() throws Exception {
        // Binding port 0 gets a free port. Closing the socket leaves nothing listening, so every
        // connection attempt is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Starts at -1 so any report from the stop listener is seen. The test waits for the value
        // 1 after repeated failures.
        AtomicInteger stopped = new AtomicInteger(-1);
        FileDownloader downloader = new FileDownloader(context);
        downloader.setStopListener(stopped::set);
        downloader.setProgressListener(progress -> { });
        downloader.startDownload("http://localhost:" + port + "/images.zip", new File(context.getCacheDir(), "images.zip"));
        assertNotNull("the download never stops", await(() -> stopped.get() == 1));
    }

    /** FileDownloader (as the search list starts it) fetching 40000 bytes from a server whose first answer breaks off
     *  after 20000 and that answers a Range with the rest (206), sending Last-Modified if given: whether the file ends whole. */
    private boolean downloadsWholeAfterABreak(String lastModified) throws Exception {
        byte[] whole = new byte[40000];
        // A fixed seed gives the same 40000 bytes on every run.
        new Random(7).nextBytes(whole);
        AtomicInteger answers = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header: "bytes=20000-" becomes 20000. A
            // request without Range starts from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (lastModified != null)
                exchange.getResponseHeaders().set("Last-Modified", lastModified);
            // A ranged request gets 206, otherwise 200. The declared length is what remains: 40000
            // from 0, and 20000 from 20000.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, whole.length - from);
            // Only the first answer breaks off, writing 20000 of the declared 40000 bytes. Every
            // later answer writes all the rest, so a full restart also gets 40000.
            exchange.getResponseBody().write(whole, from, answers.getAndIncrement() == 0 ? 20000 : whole.length - from);
            exchange.close();
        });
        http.start();
        // Free space is registered as in the search test, so the downloader's space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File file = new File(context.getCacheDir(), "images.zip");
        new FileDownloader(context).startDownload("http://127.0.0.1:" + http.getAddress().getPort() + "/images.zip", file);
        try {
            return await(() -> {
                try {
                    // The file is compared whole. A read that fails while the file is missing or
                    // busy counts as not yet whole, so the wait goes on.
                    return Arrays.equals(whole, Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    return false;
                }
            }) != null;
        } finally {
            // The server is stopped even when the wait fails or throws.
            http.stop(0);
        }
    }

    /**
     * Reads the adapter's static list, so it reflects whatever order the search screen last gave
     * it.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (TestItem item : SearchTestAdapter.searchTests)
            names.add(item.getTestName());
        return names;
    }
}
