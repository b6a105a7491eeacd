package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloadTask;
import com.pelriTro.android.gtaMyTestPrep.vocket.DraneRaPager;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketItem;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketMain;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.testdata.TestDatabase;
import prefs.GlobalState;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Each test gets its own files folder, while FileProvider keeps the roots it found first.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        TestDatabase.instance = null;
        TCYClassrooms.authKey = "";
        GlobalState.defaultText = "4833";
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        for (String key : new String[]{"domain1", "domain2", "server_host"})
            PrefsHelper.putString(context, key, server.baseUrl());
        PrefsHelper.putString(context, "user_name", "student");
        PrefsHelper.putString(context, "beta_id", "1001");
        PrefsHelper.putString(context, "user_id", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = probe.get();
            if (found != null && !Boolean.FALSE.equals(found))
                return found;
            Thread.sleep(10);
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private TextView shown(Activity activity, String text) throws InterruptedException {
        TextView view = await(() -> withText(activity.getWindow().getDecorView(), text));
        assertNotNull(text + " is not shown", view);
        return view;
    }

    @Test
    public void studyMaterialListsTheAssignedItemsAndAPdfDownloadsWholeToTheViewer() throws Exception {
        StudyMaterial screen = Robolectric.buildActivity(StudyMaterial.class).setup().get();
        shown(screen, "Algebra Formulae");
        shown(screen, "2024-01-01 to 2099-12-31");
        assertFalse(shown(screen, "Expired").isEnabled());

        shown(screen, "View").performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String link = browser.getDataString();
        assertEquals(server.baseUrl() + "/app/study_material/1/material.pdf", link);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new FileDownloadTask(screen).execute(link, "Material_1.pdf");
        Intent viewer = await(() -> shadowOf(screen).getNextStartedActivity());
        assertNotNull("the downloaded PDF is not opened", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        File pdf = new File(screen.getExternalFilesDir(null), screen.getPackageName() + "/files/1001/Material_1.pdf");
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

        screen.findViewById(R.id.prev_date).performClick();
        shown(screen, "New metro line opens");
        shown(screen, "Date : " + LocalDate.now().minusDays(1));
        assertTrue(withText(screen.getWindow().getDecorView(), "Sports") == null);
    }

    @Test
    public void eVocketListsWordsByLetterAndPagesThroughTheirCards() throws Exception {
        VocketMain list = Robolectric.buildActivity(VocketMain.class).setup().get();
        ListView words = list.findViewById(android.R.id.list);
        assertNotNull(await(() -> words.getAdapter() != null && words.getAdapter().getCount() == 7));
        assertEquals("A", ((VocketItem) words.getAdapter().getItem(0)).getTitle());
        assertEquals("Aberration", ((VocketItem) words.getAdapter().getItem(2)).getTitle());

        View benevolent = words.getAdapter().getView(4, null, words);
        benevolent.findViewById(R.id.row).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DraneRaPager.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("position", -1));

        DraneRaPager pager = Robolectric.buildActivity(DraneRaPager.class, open).setup().get();
        shown(pager, "Benevolent");
        ((ViewPager) pager.findViewById(R.id.vpVocket)).setCurrentItem(3);
        shown(pager, "Candid");
    }

    @Test
    public void eBooksShowTheSetsAndTheirBooks() throws Exception {
        Ebook screen = Robolectric.buildActivity(Ebook.class).setup().get();
        shown(screen, "Quantitative Aptitude");
        shown(screen, "Arithmetic Basics");
        shown(screen, "Number Systems");

        ((View) shown(screen, "Verbal Ability").getParent()).performClick();
        TextView book = shown(screen, "Word Power");
        ((View) book.getParent()).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewClass.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("link").endsWith(server.baseUrl() + "/app/ebooks/21/book.pdf"));
    }
}
