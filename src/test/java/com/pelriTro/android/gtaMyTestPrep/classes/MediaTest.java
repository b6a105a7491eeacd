/*
 * Exercises online sessions, doubt posting, web pages opened with auto login, and video playback
 * under Robolectric. The StubServer comes from AppTest.logIn, and its lists can be extended before
 * a screen is built. setUp points the app at that server and stores the password "secret", which
 * the auto-login tests send; one test overwrites it with a wrong value. Sessions are added through
 * addSession before the activity is created. Rows are found by their topic text through row. Waits
 * use await, whose result is asserted non-null.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.pointAt;
import static testsupport.AppTest.shown;
import static testsupport.AppTest.started;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import adapter3.VideoListAdapter;
import model.Option;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = logIn(context);
        // Needs the server that logIn returned, so it must come after that call.
        pointAt(context, server, "domain3", "domain4");
        // The auto-login tests read this stored password; anAutoLoginWithWrongCredentials replaces
        // it before building its screen.
        PrefsHelper.putString(context, "password", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list row that shows the session of that topic. */
    private View row(Activity activity, String topic) throws InterruptedException {
        // The parent of the matched text view is the whole row, so row-level children such as
        // btn_joinNow and tv_timer can be found from it.
        return (View) shown(activity, topic).getParent();
    }

    @Test
    public void offlineSessionsShowTheNoNetworkImageWhoseTapLoadsThemOnceOnline() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The real capabilities are kept so they can be restored later in the test.
        NetworkCapabilities wifi = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // Empty capabilities on the active network make the screen start as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        OnlineSessiosActivity screen = Robolectric.buildActivity(OnlineSessiosActivity.class).setup().get();
        View retry = screen.findViewById(R.id.no_network);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Capabilities are restored before the tap, so the retry finds a network and loads the
        // list.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        retry.performClick();
        assertNotNull(row(screen, "Mock test walkthrough"));
        // Once the list has loaded, the no-network image is hidden again.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void onlineSessionsListUpcomingAndPastAndHandOnTheirLinks() throws Exception {
        // A start five minutes ago plus the 60-minute length set in addSession puts the session in
        // progress, so its join button becomes enabled.
        addSession("Live geometry class", LocalDateTime.now().minusMinutes(5), "https://meet.example/j/live");
        OnlineSessiosActivity screen = Robolectric.buildActivity(OnlineSessiosActivity.class).setup().get();

        View joinable = row(screen, "Live geometry class").findViewById(R.id.btn_joinNow);
        assertNotNull(row(screen, "Mock test walkthrough"));
        // The button is enabled only after the list has been bound, hence the wait before
        // clicking.
        assertNotNull(await(joinable::isEnabled));
        joinable.performClick();
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        // Joining hands the session's link to another app as an ACTION_VIEW intent rather than
        // opening it inside this app.
        assertEquals(Uri.parse("https://meet.example/j/live"), join.getData());

        ((ViewPager) screen.findViewById(R.id.session_viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds past sessions; these topics come from the server's seeded
        // data.
        View past = row(screen, "Algebra revision");
        // The pass text for a past session includes its code.
        assertTrue(((TextView) past.findViewById(R.id.pass)).getText().toString().contains("alg#25"));
        past.findViewById(R.id.btn_joinNow).performClick();
        // For a past session, the same button opens the recording link.
        assertEquals(Uri.parse("https://meet.example/rec/4471"), shadowOf(screen).getNextStartedActivity().getData());
        // A past session with nothing to open shows no join button.
        assertEquals(View.GONE, row(screen, "Physics doubts").findViewById(R.id.btn_joinNow).getVisibility());
    }

    @Test
    public void anUpcomingSessionDaysAwayCountsDownAllTheTimeLeft() throws Exception {
        addSession("Weekend essay class", LocalDateTime.now().plusDays(2), "https://meet.example/j/later");
        // With the start two days ahead and a 60-minute length, the end is 49 hours away less the
        // seconds cut off by truncation.
        OnlineSessiosActivity screen = Robolectric.buildActivity(OnlineSessiosActivity.class).setup().get();

        // Two days and an hour to its end, less the seconds gone: 48:59:xx or 49:00:00.
        TextView timer = row(screen, "Weekend essay class").findViewById(R.id.tv_timer);
        // The countdown shows hours past 24 as hours, not as days. The message argument is the
        // timer text read before the wait starts.
        assertNotNull(timer.getText().toString(), await(() -> timer.getText().toString().matches("48:59:\\d\\d|49:00:00")));
    }

    /** An hour-long session of the student's, starting at the given minute. */
    private void addSession(String topic, LocalDateTime start, String link) {
        JsonObject session = new JsonObject();
        session.addProperty("user_id", "1001");
        session.addProperty("topic", topic);
        // Truncating leaves zero seconds, and LocalDateTime.toString then omits them, so the start
        // goes out in the form yyyy-MM-ddTHH:mm.
        session.addProperty("start", start.truncatedTo(ChronoUnit.MINUTES).toString());
        // The session's end is its start plus these 60 minutes, which the joinable and countdown
        // tests rely on.
        session.addProperty("minutes", 60);
        session.addProperty("link", link);
        // The add happens under the lock of the server's data object, so any code holding that
        // lock never sees the list half-changed.
        synchronized (server.data()) {
            server.list("online_sessions").add(session);
        }
    }

    @Test
    public void postingADoubtOpensTheServersLinkAndCloses() throws Exception {
        // The action extra selects doubt posting; header_text is the screen title.
        Intent intent = new Intent(context, PostDoubtWebView.class).putExtra("action", "post_doubt").putExtra("header_text", "Post Doubt");
        PostDoubtWebView screen = Robolectric.buildActivity(PostDoubtWebView.class, intent).setup().get();

        Intent opened = started(screen);
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link the screen opens is the server's page with the logged-in user's id 1001
        // appended.
        assertEquals(server.baseUrl() + "/app/doubts/ask_doubt.php?user_id=1001", opened.getDataString());
        // After handing the link to a browser, the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAutoLoginWebPageLoadsTheLinkTheServerMade() throws Exception {
        String page = server.baseUrl() + "/app/test_platform/html.php?test_id=501";
        // get_auto_login 1 makes the screen log in with the stored credentials before loading the
        // link.
        Intent intent = new Intent(context, WebLinkNew.class).putExtra("link", page).putExtra("get_auto_login", 1).putExtra("header_text", "Test");
        WebLinkNew screen = Robolectric.buildActivity(WebLinkNew.class, intent).setup().get();

        WebView webView = screen.findViewById(R.id.webview);
        // The WebView ends up loading exactly the link it was given, once auto login succeeds.
        assertEquals(page, await(() -> shadowOf(webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void anAutoLoginWithWrongCredentialsShowsTheServersMessage() throws Exception {
        PrefsHelper.putString(context, "password", "wrong");
        Intent intent = new Intent(context, WebLinkNew.class).putExtra("link", server.baseUrl() + "/page").putExtra("get_auto_login", 1);
        WebLinkNew screen = Robolectric.buildActivity(WebLinkNew.class, intent).setup().get();

        TextView message = screen.findViewById(R.id.something_wrong_txt);
        // The server's text is shown in the screen's error view.
        assertNotNull(await(() -> message.getText().toString().equals("Invalid user name or password")));
        // A null last URL shows that the page was never loaded after the failed login.
        assertEquals(null, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aVideoOfTheListOpensInThePlayerWithItsLink() throws Exception {
        String link = "https://media.example/videos/intro.mp4";
        Option video = new Option();
        video.setLabelA("mp4");
        video.setLabelB("Introduction");
        // Label A is the media type, label B the title shown in the player, and label C the link
        // played.
        video.setLabelC(link);
        // A plain Activity hosts the adapter, so the play click starts its activity from a context
        // whose started intents can be read.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.Adapter adapter = new VideoListAdapter(list, List.of(video));
        // The adapter is driven by hand with a throwaway parent and view type 0, with no
        // RecyclerView laid out.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.play).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), opened.getComponent().getClassName());

        // Gives the link a 60000 ms media info in Robolectric's ShadowMediaPlayer before the
        // player screen is created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(link), null), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, opened).setup().get();
        StyledPlayerView view = player.findViewById(R.id.player_view);
        // The player's current item is the link carried in the intent that the list started.
        assertEquals(Uri.parse(link), view.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        assertEquals("Introduction", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        // Playback is checked after the wait, because it does not begin as soon as the activity is
        // set up.
        assertNotNull(await(() -> view.getPlayer().isPlaying()));
    }
}
