/*
 * Exercises the push notification path. push() hands a message intent to MyFcmListenerService the
 * way the messaging library would, and the tests then look at three things: what was posted to the
 * NotificationManager, what the saved list (Notifications) holds and what the server's list
 * (NotificationsNew) shows. Setup logs a user in against a StubServer whose notifications list the
 * server screen pages through; tests that add rows to it hold server.data()'s lock while doing so.
 * Opening a row raises an AlertDialog, and confirmed() taps its positive button and returns the
 * intent that starts. That is how each test checks where a notification type leads. A push for
 * another user id is neither shown nor saved.
 */
package com.pelriTro.android.gtaMyTestPrep.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.anyWithText;
import static testsupport.AppTest.await;
import static testsupport.AppTest.loadedPage;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.AssignedCourses;
import com.pelriTro.android.gtaMyTestPrep.classes.ClassroomDashboard;
import com.pelriTro.android.gtaMyTestPrep.classes.FacultyActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.LoginActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.FeedbackForm;
import com.pelriTro.android.gtaMyTestPrep.classes.MyAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.classes.NotificationWebView;
import com.pelriTro.android.gtaMyTestPrep.classes.Notifications;
import com.pelriTro.android.gtaMyTestPrep.classes.NotificationsNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.HashSet;
import java.util.Set;

import model.Resource;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // logIn returns the server with a user already logged in; pushes reach that user by
        // carrying user_id 1001.
        server = logIn(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a push to the app's messaging service as the platform does. */
    private void push(String... keysAndValues) {
        // Arguments alternate key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key; every value is put as a String extra.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // create() then startCommand(0, 1) runs the service with no flags and start id 1; tests
        // read shown() right after push returns, relying on the message having been handled by
        // then.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private Notification[] shown() {
        // Reads every notification currently posted through the shadow NotificationManager; the
        // array is empty when none was posted.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
    }

    /** Taps the dialog's positive button and answers the screen it opens. */
    private String confirmLatestDialog(android.app.Activity screen) throws InterruptedException {
        // Throws NullPointerException if the tap starts nothing.
        return confirmed(screen).getComponent().getClassName();
    }

    /** Taps the dialog's positive button and answers what it starts. */
    private Intent confirmed(android.app.Activity screen) throws InterruptedException {
        // Waits for the most recent AlertDialog Robolectric recorded; the button is the
        // R.id.positive view in the dialog's own layout, so it is clicked as a view rather than
        // through the platform's button constants.
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("no dialog", dialog);
        dialog.findViewById(R.id.positive).performClick();
        // May be null when the confirm starts no activity; callers read its component.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aStoredPushIsListedFromTheDashboardAndOpensItsScreen() throws Exception {
        // save 1 makes the push stored, so the Notifications screen lists it later.
        push("type", "6", "title", "New test assigned", "message", "Physics Mock 1 is assigned to you.",
                "user_id", "1001", "notification_id", "504", "save", "1");

        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        home.findViewById(R.id.view_all).performClick();
        // View All shows its sheet as a DialogFragment tagged all_tabs, which appears only after
        // the click is processed; its RecyclerView exists only once the fragment has a view.
        DialogFragment sheet = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("all_tabs"));
        RecyclerView all = await(() -> sheet.getView() == null ? null : sheet.getView().findViewById(R.id.rc));
        // RecyclerView creates views only for laid-out positions, so it is scrolled to the end
        // before searching for the Saved Notifications tile.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        // anyWithText finds the label; its parent is the item that handles the tap.
        TextView tile = await(() -> anyWithText(all, "Saved Notifications"));
        assertNotNull("View All lists the stored notifications", tile);
        ((View) tile.getParent()).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), open.getComponent().getClassName());

        Notifications list = Robolectric.buildActivity(Notifications.class, open).setup().get();
        ListView rows = list.findViewById(R.id.common_list);
        // The single row is the push saved above.
        assertEquals(1, rows.getAdapter().getCount());
        // populateItems makes the ListView create its child views so getChildAt(0) is not null.
        shadowOf(rows).populateItems();
        assertEquals("New test assigned", ((TextView) rows.getChildAt(0).findViewById(R.id.notificationTitle)).getText().toString());
        shadowOf(rows).performItemClick(0);
        // Type 6 leads to MyAssignedTests through the row's confirmation dialog.
        assertEquals(MyAssignedTests.class.getName(), confirmLatestDialog(list));
    }

    @Test
    public void tappingAPushInTheTrayOpensTheListAndThenItsOwnMessage() throws Exception {
        // The course push is posted second, and the search below keeps the last notification whose
        // title matches.
        push("type", "1", "title", "Centre closed", "message", "The centre is closed on Friday for maintenance.",
                "user_id", "1001", "notification_id", "502");
        push("type", "5", "title", "New course assigned", "message", "You are now enrolled in GMAT Verbal.",
                "user_id", "1001", "notification_id", "501");
        Notification notification = null;
        for (Notification n : shown())
            if ("New course assigned".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                notification = n;
        assertNotNull(notification);
        // getSavedIntent returns the intent the PendingIntent wraps without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationsNew.class.getName(), tap.getComponent().getClassName());
        assertEquals("the later push opens its own message", "501", tap.getStringExtra("notification_id"));

        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class, tap).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        // Three rows come from the server's seeded list; the pushes above do not change that
        // count.
        assertNotNull(await(() -> rows.getAdapter().getCount() == 3));
        // No row is clicked: opening with the tray intent's notification_id raises the dialog for
        // 501 by itself, and type 5 leads to AssignedCourses.
        assertEquals(AssignedCourses.class.getName(), confirmLatestDialog(screen));
        // Opening the message must also mark 501 read on the server; the loop checks only that
        // record.
        for (JsonElement n : server.list("notifications"))
            if (n.getAsJsonObject().get("notification_id").getAsString().equals("501"))
                assertEquals("1", n.getAsJsonObject().get("read_status").getAsString());
    }

    @Test
    public void aFeedbackRequestInTheListOpensTheFeedbackForm() throws Exception {
        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        // The adapter is set only when the first page arrives, so it is null-checked before
        // counting.
        assertNotNull(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        shadowOf(rows).populateItems();
        // The third row, index 2, of the seeded list is the feedback request.
        assertEquals("How were your classes?", ((TextView) rows.getChildAt(2).findViewById(R.id.notificationTitle)).getText().toString());
        shadowOf(rows).performItemClick(2);
        assertEquals(FeedbackForm.class.getName(), confirmLatestDialog(screen));
    }

    @Test
    public void aLinkInTheListOpensItsPageUnderItsTitle() throws Exception {
        JsonObject link = new JsonObject();
        // A notification_type 2 row whose link points at the server's own page, so the web view
        // can load it.
        for (String[] field : new String[][]{{"user_id", "1001"}, {"notification_id", "506"}, {"notification_type", "2"},
                {"title", "Crash course open"}, {"message", "Read about the JEE Crash Course."}, {"link", server.baseUrl() + "/pages/jee-crash-course"},
                {"curDate", "2025-03-14 09:00:00"}, {"read_status", "0"}})
            link.addProperty(field[0], field[1]);
        synchronized (server.data()) {
            server.list("notifications").add(link);
        }
        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        assertNotNull(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4));
        // The added row is expected at index 0, ahead of the three seeded ones.
        shadowOf(rows).performItemClick(0);
        Intent page = confirmed(screen);
        assertEquals(NotificationWebView.class.getName(), page.getComponent().getClassName());

        NotificationWebView web = Robolectric.buildActivity(NotificationWebView.class, page).setup().get();
        // The web screen takes its title from the notification's title.
        assertEquals("Crash course open", web.getTitle());
        assertTrue(loadedPage(web).contains("JEE Crash Course"));
    }

    @Test
    public void aPageMissedOfflineIsFetchedOnRetryAndNoRowRepeats() throws Exception {
        synchronized (server.data()) {
            for (int i = 1; i <= 27; i++) { // with the seeded 3: three pages of 10
                JsonObject notice = new JsonObject();
                // The days run from 1 to 27, so every added row has its own date and Notice 1 is
                // the earliest.
                for (String[] field : new String[][]{{"user_id", "1001"}, {"notification_id", String.valueOf(600 + i)}, {"notification_type", "1"},
                        {"title", "Notice " + i}, {"message", "Class notice " + i + "."}, {"link", ""},
                        {"curDate", String.format("2025-02-%02d 09:00:00", i)}, {"read_status", "1"}})
                    notice.addProperty(field[0], field[1]);
                server.list("notifications").add(notice);
            }
        }
        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        // Only the first page of 10 loads on opening; selecting the last row triggers the next
        // page.
        assertNotNull(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10));
        rows.setSelection(rows.getCount() - 1);
        assertNotNull(await(() -> rows.getAdapter().getCount() == 20));

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // An empty NetworkCapabilities has no transport, so the app sees no connection while the
        // active network stays; the real capabilities are kept in wifi to restore later.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // Scrolling to the end again asks for the third page while offline, which must show
        // no_network instead.
        rows.setSelection(rows.getCount() - 1);
        View retry = screen.findViewById(R.id.no_network);
        assertNotNull("the no-network image is not shown", await(() -> retry.isShown() ? retry : null));

        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // With the connection back, tapping no_network retries the missed page.
        retry.performClick();
        // At least 30: the three seeded rows plus the 27 added, once the retried page and the rest
        // have arrived.
        assertNotNull(await(() -> rows.isShown() && rows.getAdapter().getCount() >= 30));
        // A set of titles catches any row the retry added twice; getDescription holds the row's
        // title here, as the Notice 1 check relies on.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            assertTrue("a row repeats", titles.add(((Resource) rows.getAdapter().getItem(i)).getDescription()));
        assertTrue("the last page is not shown", titles.contains("Notice 1"));
    }

    @Test
    public void aClassroomUserRatesTheFacultyAndDeletesASavedNotification() throws Exception {
        for (String key : new String[]{"user_name", "user_id", "beta_id"})
            PrefsHelper.putString(context, key, ""); // no one logged in yet
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("classroom");
        ((EditText) login.findViewById(R.id.password)).setText("class123");
        // The classroom account is user 1003, the user_id the push below is addressed to, and its
        // home is the B2B dashboard.
        login.findViewById(R.id.login_btn).performClick();
        Intent home = started(login);
        assertEquals(B2bDashboard.class.getName(), home.getComponent().getClassName());
        push("type", "3", "title", "Rate your faculty", "message", "Tell us about your faculty in GMAT Morning.",
                "user_id", "1003", "notification_id", "505", "save", "1");
        ClassroomDashboard.database = null; // a later run: nothing holds the database until the hub opens
        // Building the dashboard from the login's intent opens the database the saved
        // notifications use before either list screen is built.
        Robolectric.buildActivity(B2bDashboard.class, home).setup();

        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        // This account's server list has one row, the faculty rating request.
        assertNotNull(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        shadowOf(rows).performItemClick(0);
        assertEquals(FacultyActivity.class.getName(), confirmLatestDialog(screen));

        Notifications saved = Robolectric.buildActivity(Notifications.class).setup().get();
        // The saved list holds the type 3 push from above, and its footer's delete button empties
        // it.
        emptyFromFooter(saved, saved.findViewById(R.id.common_list), R.id.delete);
    }

    @Test
    public void theServersListClearsTheSavedNotificationsFromItsFooter() throws Exception {
        PrefsHelper.putInt(context, "user_type", 1);
        push("type", "1", "title", "Centre closed", "message", "The centre is closed on Friday for maintenance.",
                "user_id", "1001", "notification_id", "502", "save", "1");
        // The dashboard is built only so the saved-notification database is open, as in the
        // classroom test.
        Robolectric.buildActivity(B2bDashboard.class).setup();

        NotificationsNew screen = Robolectric.buildActivity(NotificationsNew.class).setup().get();
        ListView rows = screen.findViewById(R.id.common_list);
        assertNotNull(await(() -> rows.getAdapter().getCount() > 0));
        // Here the footer belongs to the server's list screen, and its clear button must still
        // empty what Notifications shows.
        emptyFromFooter(screen, rows, R.id.clear);
    }

    /** Long-presses the list's first row, taps the footer's button, confirms: the screen reopens and no notification stays saved. */
    private void emptyFromFooter(Activity screen, ListView rows, int button) throws Exception {
        // Children must exist before the first row can be long-pressed; the listener is called
        // directly with position 0 and id 0.
        shadowOf(rows).populateItems();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        screen.findViewById(button).performClick();
        // Confirming restarts the same screen class, which is how the reopening is checked.
        assertEquals(screen.getClass().getName(), confirmLatestDialog(screen));
        // A fresh Notifications screen reads the saved store again, so a count of zero means
        // nothing stayed saved.
        assertEquals(0, ((ListView) Robolectric.buildActivity(Notifications.class).setup().get().findViewById(R.id.common_list)).getAdapter().getCount());
    }

    @Test
    public void aMessageForAnotherUserIsDropped() {
        // user_id 1002 differs from the logged-in user, so nothing is posted and, despite save 1,
        // nothing is stored.
        push("type", "1", "title", "Welcome", "message", "Welcome to the classroom.", "user_id", "1002",
                "notification_id", "503", "save", "1");

        assertEquals(0, shown().length);
        Notifications list = Robolectric.buildActivity(Notifications.class).setup().get();
        assertEquals(0, ((ListView) list.findViewById(R.id.common_list)).getAdapter().getCount());
    }

    @Test
    public void aNewTokenIsKeptForTheNextLogin() {
        // A token refresh arrives as ACTION_NEW_TOKEN with the token in EXTRA_TOKEN; the service
        // must keep it in prefs under fcm_token.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-42");
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
        assertEquals("tok-42", PrefsHelper.getString(context, "fcm_token"));
    }
}
