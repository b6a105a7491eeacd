package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLink;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.testdata.TestDatabase;
import prefs.GlobalState;
import prefs.PrefsHelper;
import server.StubServer;

/** What the Robolectric tests that drive the app against StubServer share: set-up, bounded waits, finding views. */
public final class AppTest {
    private AppTest() {
    }

    /** Starts the stub server and points the app at it: ANDROID_ID set (FormBody refuses null), each pref key = its base URL. */
    public static StubServer serve(Context context, String... keys) throws Exception {
        StubServer server = StubServer.start();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        pointAt(context, server, keys);
        return server;
    }

    /** Saves the server's base URL under each pref key (domain1..domain4, server_host). */
    public static void pointAt(Context context, StubServer server, String... keys) {
        for (String key : keys)
            PrefsHelper.putString(context, key, server.baseUrl());
    }

    /** The seeded student 1001, as a login leaves him in the prefs. */
    public static void seededUser(Context context) {
        PrefsHelper.putString(context, "user_name", "student");
        PrefsHelper.putString(context, "beta_id", "1001");
        PrefsHelper.putString(context, "user_id", "1001");
    }

    /** Starts the stub server and logs the seeded student in against it, on Wi-Fi, with a fresh database and no session key. */
    public static StubServer logIn(Context context) throws Exception {
        StubServer server = serve(context, "domain1", "domain2", "server_host");
        TestDatabase.instance = null;
        TCYClassrooms.authKey = "";
        GlobalState.defaultText = "4833";
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        seededUser(context);
        return server;
    }

    /** Each test gets its own files folder, while FileProvider keeps the roots it found first: forgets them. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper 20 ms (of its clock) at a time until the probe answers neither null nor false (bounded: 3000 turns). */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = probe.get();
            if (found != null && !Boolean.FALSE.equals(found))
                return found;
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs what is due on the main looper, its clock standing still, until done (bounded: 3000 turns). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen the activity starts (await), or null. */
    public static Intent started(Activity from) throws InterruptedException {
        return await(() -> shadowOf(from).getNextStartedActivity());
    }

    /**
     * The page the web screen loads, fetched as its WebView would. "Loading..." covers the screen until the page calls
     * the screen's bridge once loaded: the page must make that call, and as Robolectric runs no page script, this makes
     * it as the page would; then no dialog is left and Back leaves the screen. Answers the page.
     */
    public static String loadedPage(WebLinkNew screen) throws Exception {
        WebView web = screen.findViewById(R.id.webview);
        String link = await(() -> shadowOf(web).getLastLoadedUrl());
        assertNotNull("the screen loads no page", link);
        String page = new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("ANDROID_FUNCTION.STOPLOADING()"));
        assertTrue("Loading... is not shown", ShadowDialog.getLatestDialog().isShowing());
        ((WebLinkNew.JavaScriptBridge) shadowOf(web).getJavascriptInterface("ANDROID_FUNCTION")).STOPLOADING();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("a dialog covers the page", dialog.isShowing());
        screen.onBackPressed();
        assertTrue("Back does not leave the page", screen.isFinishing());
        return page;
    }

    /** The views of the tree, depth first, of that type that match. */
    public static <V extends View> List<V> all(View view, Class<V> type, Predicate<? super V> match) {
        List<V> found = new ArrayList<>();
        collect(view, type, match, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> type, Predicate<? super V> match, List<V> found) {
        if (type.isInstance(view) && match.test(type.cast(view)))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, match, found);
    }

    /** The first of those views, or null. */
    public static <V extends View> V first(View view, Class<V> type, Predicate<? super V> match) {
        List<V> found = all(view, type, match);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown TextView that reads exactly the text. */
    public static TextView withText(View view, String text) {
        return first(view, TextView.class, t -> t.isShown() && text.contentEquals(t.getText()));
    }

    /** A TextView that reads exactly the text, shown or not. */
    public static TextView anyWithText(View view, String text) {
        return first(view, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** Waits for the activity to show the text; fails if it does not. */
    public static TextView shown(Activity activity, String text) throws InterruptedException {
        return shown(activity, text, AppTest::withText);
    }

    /** Waits for the finder to find the text in the activity's views; fails if it does not. */
    public static TextView shown(Activity activity, String text, BiFunction<View, String, TextView> finder) throws InterruptedException {
        TextView view = await(() -> finder.apply(activity.getWindow().getDecorView(), text));
        assertNotNull(text + " is not shown", view);
        return view;
    }

    /** Opens the WebLink page the intent starts, loads it as a WebView would (a resource, then the finish), and checks
     *  that the link is shown with no "Loading..." dialog left and that Back leaves the page. */
    public static void showsPageAndBackLeaves(Intent open) {
        assertEquals(WebLink.class.getName(), open.getComponent().getClassName());
        WebLink screen = Robolectric.buildActivity(WebLink.class, open).setup().get();
        WebView web = screen.findViewById(R.id.web);
        String link = open.getStringExtra("link");
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, link);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, link);
        assertFalse("the Loading... dialog is left", loading.isShowing());
        screen.onBackPressed();
        assertTrue("Back does not leave the page", screen.isFinishing());
    }
}
