/*
 * Robolectric tests for the content screens, each run against a StubServer after logging in. They
 * check the study material list and a PDF fetched by FileDownloadTask and handed to a viewer
 * through a content URI. They cover GK updates for today and the day before, and the vocabulary
 * list with its card pager. They also check e-book sets opening a book page, and that a WebLink
 * page stays open after loading. FileProvider roots are forgotten before each login, and the
 * server is stopped after every test.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.forgetFileProviderRoots;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.shown;
import static testsupport.AppTest.showsPageAndBackLeaves;
import static testsupport.AppTest.started;
import static testsupport.AppTest.withText;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloadTask;
import com.pelriTro.android.gtaMyTestPrep.vocket.DraneRaPager;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketItem;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketMain;

import java.io.File;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        forgetFileProviderRoots();
        server = logIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void studyMaterialListsTheAssignedItemsAndAPdfDownloadsWholeToTheViewer() throws Exception {
        StudyMaterial screen = Robolectric.buildActivity(StudyMaterial.class).setup().get();
        shown(screen, "Algebra Formulae");
        shown(screen, "2024-01-01 to 2099-12-31");
        // The expired item's control is shown but disabled.
        assertFalse(shown(screen, "Expired").isEnabled());

        shown(screen, "View").performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String link = browser.getDataString();
        // View hands the material's server URL to an outside viewer with ACTION_VIEW.
        assertEquals(server.baseUrl() + "/app/study_material/1/material.pdf", link);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same link is downloaded into Material_1.pdf. When done, the task must start a PDF
        // viewer with a content URI instead of a file path.
        new FileDownloadTask(screen).execute(link, "Material_1.pdf");
        Intent viewer = started(screen);
        assertNotNull("the downloaded PDF is not opened", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        File pdf = new File(screen.getExternalFilesDir(null), screen.getPackageName() + "/files/1001/Material_1.pdf");
        // The link is fetched again so the saved file's length can be matched to what the server
        // sends.
        byte[] served = new java.net.URL(link).openStream().readAllBytes();
        assertEquals(served.length, pdf.length());
    }

    @Test
    public void gkUpdatesShowTheDaysPostsAndStepBackADay() throws Exception {
        GkUpdates screen = Robolectric.buildActivity(GkUpdates.class).setup().get();
        shown(screen, "National");
        shown(screen, "Sports");
        shown(screen, "Budget session of Parliament begins");
        shown(screen, "Chess olympiad gold for the women's team");

        ((View) shown(screen, "Budget session of Parliament begins").getParent()).performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(GkDailyPost.class.getName(), post.getComponent().getClassName());
        assertEquals("301", post.getStringExtra("postId"));

        // Stepping back a day reloads the posts. Today's Sports section must be gone, and the
        // header shows the date in yyyy-MM-dd form.
        screen.findViewById(R.id.prev_date).performClick();
        shown(screen, "New metro line opens");
        shown(screen, "Date : " + LocalDate.now().minusDays(1));
        assertTrue(withText(screen.getWindow().getDecorView(), "Sports") == null);
    }

    @Test
    public void eVocketListsWordsByLetterAndPagesThroughTheirCards() throws Exception {
        VocketMain list = Robolectric.buildActivity(VocketMain.class).setup().get();
        ListView words = list.findViewById(android.R.id.list);
        // The list mixes letter headers with words, seven entries in all: entry 0 is the header
        // "A" and entry 2 is a word.
        assertNotNull(await(() -> words.getAdapter() != null && words.getAdapter().getCount() == 7));
        assertEquals("A", ((VocketItem) words.getAdapter().getItem(0)).getTitle());
        assertEquals("Aberration", ((VocketItem) words.getAdapter().getItem(2)).getTitle());

        // The adapter builds the row for list entry 4, Benevolent.
        View benevolent = words.getAdapter().getView(4, null, words);
        benevolent.findViewById(R.id.row).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DraneRaPager.class.getName(), open.getComponent().getClassName());
        // List entry 4 opens the pager at position 2, so the pager counts only words and not
        // header rows.
        assertEquals(2, open.getIntExtra("position", -1));

        DraneRaPager pager = Robolectric.buildActivity(DraneRaPager.class, open).setup().get();
        shown(pager, "Benevolent");
        ((ViewPager) pager.findViewById(R.id.vpVocket)).setCurrentItem(3);
        shown(pager, "Candid");
    }

    @Test
    public void eBooksShowTheSetsAndABookShowsItsPage() throws Exception {
        Ebook screen = Robolectric.buildActivity(Ebook.class).setup().get();
        shown(screen, "Quantitative Aptitude");
        shown(screen, "Arithmetic Basics");
        shown(screen, "Number Systems");

        ((View) shown(screen, "Verbal Ability").getParent()).performClick();
        TextView book = shown(screen, "Word Power");
        ((View) book.getParent()).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Only the end of the link is checked, so anything placed before the PDF URL is allowed.
        assertTrue(open.getStringExtra("link").endsWith(server.baseUrl() + "/app/ebooks/21/book.pdf"));
        showsPageAndBackLeaves(open);
    }

    @Test
    public void aWebLinkPageThatFinishesBeforeLoadingAnyResourceStaysOpen() {
        String link = server.baseUrl() + "/app/ebooks/21/book.pdf";
        WebLink screen = Robolectric.buildActivity(WebLink.class, new Intent(context, WebLink.class).putExtra("link", link)).setup().get();
        WebView web = screen.findViewById(R.id.web);
        // Calls page-finished without any resource having loaded. The screen must treat this as a
        // normal load and not finish.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertFalse(screen.isFinishing());
    }
}
