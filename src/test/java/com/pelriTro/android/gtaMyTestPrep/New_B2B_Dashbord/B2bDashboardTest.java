/*
 * Drives the classroom dashboard and the category picker that leads to it, each against a stub
 * server that logIn starts. setUp seeds the preferences the dashboard reads: client id, centre
 * name, and the show_gk and show_e_book feature flags. Each test builds a screen with Robolectric,
 * clicks through it and checks the next started intent, a toast, a tile's alpha, or the users and
 * results the stub server holds. tearDown stops the server so one test's stub does not outlive it.
 */
package com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.shown;
import static testsupport.AppTest.started;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.ChangePassword;
import com.pelriTro.android.gtaMyTestPrep.classes.LoginActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.SelectMainCat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import server.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class B2bDashboardTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = logIn(context);
        PrefsHelper.putString(context, "client_id", "4833");
        PrefsHelper.putString(context, "center_name", "Demo Classroom");
        // show_gk 1 and show_e_book 0 decide which of the two tiles checked below is enabled and
        // which is dimmed.
        PrefsHelper.putInt(context, "show_gk", 1);
        PrefsHelper.putInt(context, "show_e_book", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The grid tile (the adapter's row view) that shows the feature of that name. */
    private View tile(Activity activity, String name) throws InterruptedException {
        // shown waits for a view with that text; the parent is returned because the assertions
        // read alpha and send clicks to the tile, not to its label.
        return (View) shown(activity, name, AppTest::anyWithText).getParent();
    }

    @Test
    public void choosingACategoryEnrolsTheUserAndOpensTheDashboard() throws Exception {
        SelectMainCat screen = Robolectric.buildActivity(SelectMainCat.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_main_cat);
        // The category list fills from the stub after the screen starts, so await polls until both
        // rows are bound; clicking the second row selects it before submit.
        assertNotNull(await(() -> list.getChildCount() == 2));
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.submit).performClick();

        // started returns the activity the screen opened, and the check after it makes sure a
        // second start did not follow.
        Intent next = started(screen);
        assertEquals(B2bDashboard.class.getName(), next.getComponent().getClassName());
        assertNull("the dashboard is opened once", shadowOf(screen).getNextStartedActivity());
        // Finds the stub's record for user 1001 among all users; if none matches, user stays null
        // and the lookups after the loop throw NullPointerException instead of failing an
        // assertion.
        JsonObject user = null;
        for (JsonElement u : server.list("users"))
            if (u.getAsJsonObject().get("beta_id").getAsString().equals("1001"))
                user = u.getAsJsonObject();
        // Submitting stored category 12 and the assigned flag both on the server and in the local
        // preferences.
        assertEquals("12", user.get("cat_id").getAsString());
        assertEquals(1, user.get("cat_assigned").getAsInt());
        assertEquals(1, PrefsHelper.getInt(context, "cat_assigned"));
    }

    @Test
    public void theDashboardEnablesFeaturesByTheLoginFlagsAndADisabledOneSaysSo() throws Exception {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        assertEquals("Demo Classroom", ((TextView) home.findViewById(R.id.center_name)).getText().toString());

        // An enabled tile is fully opaque and a disabled one is drawn at half alpha; a disabled
        // tile still takes clicks and answers with a toast.
        assertEquals(1.0f, tile(home, "GK Updates").getAlpha(), 0.01);
        View eBook = tile(home, "E-Book");
        assertEquals(0.5f, eBook.getAlpha(), 0.01);
        eBook.performClick();
        assertEquals("This feature is not available for you.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAllTabsSheetOutlivesARotation() throws Exception {
        ActivityController<B2bDashboard> controller = Robolectric.buildActivity(B2bDashboard.class).setup();
        // Waits until the grid is bound before the sheet opens.
        tile(controller.get(), "GK Updates");
        controller.get().findViewById(R.id.view_all).performClick();
        // Runs the pending main-thread work so the sheet's fragment is added before the activity
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity as a rotation does; the fragment manager must restore the
        // sheet under its all_tabs tag.
        controller.recreate();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("all_tabs"));
    }

    @Test
    public void aFeatureWhoseScreenIsBuiltOpensIt() throws Exception {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        ((ViewPager2) home.findViewById(R.id.feature_pager)).setCurrentItem(2, false);
        tile(home, "Change Password").performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTakenFooterTestOpensItsAnalysis() throws Exception {
        JsonObject taken = new JsonObject(); // the fields of a SubmitTestJson result that name the attempt
        taken.addProperty("test_id", "501");
        taken.addProperty("beta_id", "1001");
        taken.addProperty("user_id", "1001");
        taken.addProperty("ttaken_id", "70001");
        // Adding this result to the stub makes the footer offer Analysis for test 501, and its
        // ttaken_id is the value GeneralAnalysis must receive.
        server.list("results").add(taken);
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        shown(home, "Analysis").performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), next.getComponent().getClassName());
        assertEquals("70001", next.getStringExtra("ttakenId"));
    }

    @Test
    public void logoutForgetsTheUserAndGoesBackToLogin() throws Exception {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        // Logout clears the saved user name, starts the login screen and finishes the dashboard.
        home.findViewById(R.id.logout).performClick();

        Intent next = started(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsHelper.getString(context, "user_name").isEmpty());
        assertTrue(home.isFinishing());
    }
}
