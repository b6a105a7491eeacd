/*
 * Follows a printed book from its code to its content. The scanner screen takes a typed code or a
 * QR picture and opens the details screen. The details screen shows the book's cards, and from
 * there the audio list, the book solutions and the online or offline test choice each open their
 * own screen. Tests run with native graphics so bitmaps hold real pixels.
 * LifecycleCameraController.pointAt sets the picture the camera sees, and tearDown sets it back to
 * null so the next test starts with none. logIn starts the stub server that answers every lookup,
 * and setUp also seeds a password preference.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.loadedPage;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.started;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.view.LifecycleCameraController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.New_QR_Scanner.New_BarcodeBook;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.test_solution.BookSolution;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub server answers every book, media and test request made below.
        server = logIn(context);
        PrefsHelper.putString(context, "password", "secret");
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no picture is left for the next test's camera.
        LifecycleCameraController.pointAt(null);
        server.stop();
    }

    /** The book's details screen as the scanner opens it, once its cards have loaded. */
    private BarcodeDetails openDetails(Intent intent) throws InterruptedException {
        BarcodeDetails screen = Robolectric.buildActivity(BarcodeDetails.class, intent).setup().get();
        // content_layer becomes visible once the server's card data has arrived; if it never does,
        // await gives null and the message names the failure.
        assertNotNull("cards not shown", await(() -> screen.findViewById(R.id.content_layer).getVisibility() == View.VISIBLE));
        return screen;
    }

    private BarcodeDetails openDetails(String code, String isOmr) throws InterruptedException {
        // is_omr travels as the string "0" or "1"; only the test-choice case below passes "1".
        return openDetails(new Intent(context, BarcodeDetails.class).putExtra("barcodeId", code).putExtra("is_omr", isOmr));
    }

    @Test
    public void typedOrScannedCodeOpensTheBooksDetails() throws Exception {
        New_BarcodeBook typing = Robolectric.buildActivity(New_BarcodeBook.class).setup().get();
        ((EditText) typing.findViewById(R.id.ed_test_id)).setText("BK-101");
        typing.findViewById(R.id.btn_search_sol).performClick();
        Intent typed = started(typing);
        assertEquals(BarcodeDetails.class.getName(), typed.getComponent().getClassName());

        // a printed QR code is a link whose tid is the encoded code
        String link = "https://www.prep-portal.example/book?tid="
                + Base64.getEncoder().encodeToString(EDProcess.encVal("BK-101").getBytes(StandardCharsets.UTF_8));
        // QRCodeWriter scales the code to fill 300x300, so each matrix bit becomes exactly one
        // pixel, black where set.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        New_BarcodeBook scanning = Robolectric.buildActivity(New_BarcodeBook.class).setup().get();
        // The scanner decodes the picture and passes on the decoded code BK-101, not the link
        // itself.
        LifecycleCameraController.pointAt(picture);
        Intent scanned = started(scanning);
        assertEquals(BarcodeDetails.class.getName(), scanned.getComponent().getClassName());
        assertEquals("BK-101", scanned.getStringExtra("barcodeId"));

        BarcodeDetails details = openDetails(scanned);
        // The title and the card labels come from the stub's record for BK-101.
        assertEquals("Physics Workbook", details.getTitle().toString());
        assertEquals("Book Solution", ((TextView) details.findViewById(R.id.book_solution_text)).getText().toString());
        assertEquals("Audio", ((TextView) details.findViewById(R.id.audio_text)).getText().toString());
    }

    /** A camera picture of the QR code of that text. */
    private static Bitmap qrCode(String text) throws Exception {
        // Same drawing as above: every matrix bit becomes one pixel, black where set, white
        // elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return picture;
    }

    @Test
    public void aRejectedOrEmptyTypedCodeOrAnEmptyLinkLeavesTheCameraScanning() throws Exception {
        New_BarcodeBook screen = Robolectric.buildActivity(New_BarcodeBook.class).setup().get();
        ((EditText) screen.findViewById(R.id.ed_test_id)).setText("BK 101");
        screen.findViewById(R.id.btn_search_sol).performClick();
        ((EditText) screen.findViewById(R.id.ed_test_id)).setText("");
        screen.findViewById(R.id.btn_search_sol).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a printed link with no test id after its marker is refused, and scanning goes on
        LifecycleCameraController.pointAt(qrCode("https://www.prep-portal.example/book?tid="));
        // Lets the scanner handle the frame before checking that nothing was started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A link with a real encoded code after the marker is still read, proving the refused scan
        // did not stop the camera.
        LifecycleCameraController.pointAt(qrCode("https://www.prep-portal.example/book?tid="
                + Base64.getEncoder().encodeToString(EDProcess.encVal("BK-101").getBytes(StandardCharsets.UTF_8))));
        Intent scanned = started(screen);
        assertNotNull("the scan was ignored", scanned);
        assertEquals("BK-101", scanned.getStringExtra("barcodeId"));
    }

    @Test
    public void theSearchButtonAndTheCodeHelpCanBeScrolledIntoViewOnASmallScreen() {
        New_BarcodeBook screen = Robolectric.buildActivity(New_BarcodeBook.class).setup().get(); // 320x470 dp
        for (int id : new int[]{R.id.btn_search_sol, R.id.help_test_code}) {
            View view = screen.findViewById(id);
            // With immediate set to true, any scrolling parent jumps at once; the view's whole
            // height must then be visible, so both views need to sit inside something that scrolls
            // on a short screen.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Rect visible = new Rect();
            assertTrue(view.getGlobalVisibleRect(visible));
            assertEquals(view.getHeight(), visible.height());
        }
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        New_BarcodeBook typing = Robolectric.buildActivity(New_BarcodeBook.class).setup().get();
        ((EditText) typing.findViewById(R.id.ed_test_id)).setText("ZZ-999");
        typing.findViewById(R.id.btn_search_sol).performClick();
        // The lookup finishes after the click, so await polls the dialog that CommonUtil keeps in
        // a static field until it is showing.
        AlertDialog dialog = await(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing() ? CommonUtil.alertDialog : null);
        assertNotNull(dialog);
        // The text comes from the server's answer for the unknown code ZZ-999.
        assertEquals("No book or test has the code ZZ-999.", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertNull(shadowOf(typing).getNextStartedActivity());
    }

    @Test
    public void audioSectionPlaysTheFileTheServerNames() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, and gives every source a 3000 ms duration so the
        // shadow player can prepare and play without a real file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        BarcodeDetails details = openDetails("BK-101", "0");
        details.findViewById(R.id.audio_layer).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(BarcodeAudio.class.getName(), intent.getComponent().getClassName());

        BarcodeAudio audio = Robolectric.buildActivity(BarcodeAudio.class, intent).setup().get();
        RecyclerView sections = audio.findViewById(R.id.audio_recycler);
        // The stub lists three sections for this book: the first is audio and the third is a
        // video.
        assertNotNull(await(() -> sections.getChildCount() == 3));
        assertEquals("Chapter 1: Forces", ((TextView) sections.getChildAt(0).findViewById(R.id.ques_name)).getText().toString());
        sections.getChildAt(0).performClick();

        MediaPlayer player = await(() -> players.isEmpty() ? null : players.get(0));
        assertNotNull(player);
        assertTrue(await(player::isPlaying));
        // The player's source joins the server base URL, the book_media.php path and the file name
        // the server gave.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/app/books/book_media.php?file=listening1.wav"),
                shadowOf(player).getDataSource());

        // a video section opens the player on its clip
        sections.getChildAt(2).performClick();
        Intent video = shadowOf(audio).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/books/book_media.php?file=forces.mp4", video.getStringExtra("link"));
    }

    @Test
    public void bookSolutionShowsTheQuestionAndItsAnswer() throws Exception {
        BarcodeDetails details = openDetails("BK-101", "0");
        details.findViewById(R.id.book_sol_layer).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(BookSolution.class.getName(), intent.getComponent().getClassName());

        BookSolution solution = Robolectric.buildActivity(BookSolution.class, intent).setup().get();
        RecyclerView numbers = solution.findViewById(R.id.ques_recycler);
        // Four question numbers; each row's first child takes the click, so tapping row 1 opens
        // Q.2.
        assertNotNull(await(() -> numbers.getChildCount() == 4));
        ((ViewGroup) numbers.getChildAt(1)).getChildAt(0).performClick();

        WebView page = solution.findViewById(R.id.web_view);
        // The answer page is loaded with loadDataWithBaseURL, so await polls until the shadow has
        // recorded that load.
        assertNotNull(await(() -> shadowOf(page).getLastLoadDataWithBaseURL()));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>Q.2</b>") && html.contains("A 2 kg block accelerates at 3 m/s^2"));
        assertTrue(html, html.contains("<b>Answer:</b> 6 N"));
        // The test name is shown inside content_view, above the answer page.
        assertEquals("Physics Mock 1", ((TextView) solution.findViewById(R.id.content_view).findViewById(R.id.test_name)).getText().toString());

        // a practice (PTE) book's solutions: the task, its model answer and the prompt's player
        BarcodeDetails practice = openDetails("PTE-SPK-1", "0");
        practice.findViewById(R.id.book_sol_layer).performClick();
        BookSolution spoken = Robolectric.buildActivity(BookSolution.class, shadowOf(practice).getNextStartedActivity()).setup().get();
        RecyclerView tasks = spoken.findViewById(R.id.ques_recycler);
        // Three tasks for this practice book; the second row is tapped to open its model answer.
        assertNotNull(await(() -> tasks.getChildCount() == 3));
        ((ViewGroup) tasks.getChildAt(1)).getChildAt(0).performClick();
        WebView answer = spoken.findViewById(R.id.web_view);
        assertNotNull(await(() -> shadowOf(answer).getLastLoadDataWithBaseURL()));
        html = shadowOf(answer).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Repeat Sentence") && html.contains("The library stays open late during the examination weeks."));
        // A task with a spoken prompt shows the audio_layer that holds its player.
        assertEquals(View.VISIBLE, spoken.findViewById(R.id.audio_layer).getVisibility());
    }

    @Test
    public void aTasksPromptPlaysAndPausesAndStopsWhenTheOtherLanguageIsShown() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
            players.add(player);
        });
        // A 60-second duration keeps the prompt playing through the pause and resume taps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BarcodeDetails practice = openDetails("PTE-SPK-1", "0");
        practice.findViewById(R.id.book_sol_layer).performClick();
        // Adds lang = 2 to the intent the details screen built; the language switch is flipped
        // further down.
        Intent bilingual = shadowOf(practice).getNextStartedActivity().putExtra("lang", 2);
        BookSolution spoken = Robolectric.buildActivity(BookSolution.class, bilingual).setup().get();
        RecyclerView tasks = spoken.findViewById(R.id.ques_recycler);
        assertNotNull(await(() -> tasks.getChildCount() == 3));
        ((ViewGroup) tasks.getChildAt(1)).getChildAt(0).performClick();
        // Opening the task creates exactly one player, for its prompt.
        MediaPlayer prompt = await(() -> players.size() == 1 ? players.get(0) : null);
        View play = spoken.findViewById(R.id.ButtonTestPlayPause);
        // Each tap on the same button alternates play and pause on that one player.
        play.performClick();
        assertTrue(await(prompt::isPlaying));
        play.performClick();
        assertFalse("the second tap pauses the prompt", prompt.isPlaying());
        play.performClick();
        assertTrue(await(prompt::isPlaying));

        ((CompoundButton) spoken.findViewById(R.id.language)).setChecked(true);
        // Showing the other language creates a second player for that language's prompt.
        assertEquals(2, players.size());
        assertNotEquals("the first prompt plays on, out of reach of the button", ShadowMediaPlayer.State.STARTED, shadowOf(prompt).getState());
    }

    @Test
    public void offlineOrOnlineChoiceOpensTheSheetOrTheTest() throws Exception {
        // With is_omr set to "1" the details screen offers a test, and its card leads to the
        // online or offline choice.
        BarcodeDetails details = openDetails("S-IELTS-7", "1");
        details.findViewById(R.id.take_test_layer).performClick();
        Intent choice = shadowOf(details).getNextStartedActivity();
        assertEquals(SelectTestType.class.getName(), choice.getComponent().getClassName());

        // The same choice intent builds two separate screens, so each path starts from a fresh
        // screen.
        SelectTestType online = Robolectric.buildActivity(SelectTestType.class, choice).setup().get();
        online.findViewById(R.id.online_test_layer).performClick();
        Intent test = shadowOf(online).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), test.getComponent().getClassName());
        assertEquals("501", test.getStringExtra("test_id"));

        SelectTestType offline = Robolectric.buildActivity(SelectTestType.class, choice).setup().get();
        offline.findViewById(R.id.offline_test_layer).performClick();
        // The offline path asks for a time in a dialog; the 30 typed here shows up again in the
        // sheet link.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_time)).setText("30");
        dialog.findViewById(R.id.btn_submit).performClick();
        Intent sheet = shadowOf(offline).getNextStartedActivity();
        assertEquals(WebLinkNew.class.getName(), sheet.getComponent().getClassName());
        String link = sheet.getStringExtra("link");
        // The link is the OMR login URL with r_url set to the Base64 form of a path.
        String prefix = server.baseUrl() + "/app/omr/omr_login.php?r_url=";
        assertTrue(link, link.startsWith(prefix));
        String path = new String(Base64.getDecoder().decode(link.substring(prefix.length())), StandardCharsets.UTF_8);
        assertTrue(path, path.contains("test_id=501&time=30&JSONParameters="));
        // JSONParameters is Base64 text that newdecryptKey turns back into a query string, which
        // carries beta_id 1001 besides the test id and time.
        String parameters = path.substring(path.indexOf("JSONParameters=") + "JSONParameters=".length());
        assertEquals("test_id=501&beta_id=1001&time=30",
                EDProcess.newdecryptKey(new String(Base64.getDecoder().decode(parameters), StandardCharsets.UTF_8)));
        // loadedPage returns the page that the WebLinkNew web view loaded from the stub.
        assertTrue(loadedPage(Robolectric.buildActivity(WebLinkNew.class, sheet).setup().get()).contains("OMR answer sheet"));
    }
}
