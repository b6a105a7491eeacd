/*
 * Checks the splash screen's start-up against a stub server that serve points the server_host
 * preference at. The splash asks the server's common_url endpoint for its domains, then requests
 * permissions; once they are granted it saves the domains, opens login and finishes. The second
 * test swaps in its own common_url handler to check the fallback to the cloud host.
 */
package com.pelriTro.android.gtaMyTestPrep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.waitFor;

import android.app.Application;
import android.content.Intent;

import com.pelriTro.android.gtaMyTestPrep.classes.LoginActivity;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = serve(app, "server_host");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the splash and answers its permission request with "allow"; returns the screen it opens next. */
    private Intent startAndAllow() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // waitFor polls until the splash has asked for permissions, which it does only after its
        // common_url call completes.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("no permission request after common_url", asked);
        // Robolectric does not answer a permission request on its own, so the test grants the
        // permissions on the shadow application and then delivers the result itself.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // reads as allowed.
        int[] granted = new int[asked.requestedPermissions.length];
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshStartSavesTheServersDomainsAndOpensLogin() throws Exception {
        Intent next = startAndAllow();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        String[] domains = {PrefsHelper.getString(app, "domain1"), PrefsHelper.getString(app, "domain2"), PrefsHelper.getString(app, "domain4")};
        // All three saved domains point at the stub, so the screens that follow talk to it.
        assertArrayEquals(new String[]{server.baseUrl(), server.baseUrl(), server.baseUrl()}, domains);
        assertEquals("1", PrefsHelper.getString(app, "show_sign_up"));
    }

    @Test
    public void aMainAnswerThatIsNotJsonFallsBackToTheCloudHost() throws Exception {
        String cloud = server.baseUrl() + "/cloud";
        // Paths containing _cloud.php get JSON naming the cloud host; any other common_url request
        // gets an HTML page, so the splash's main answer cannot be parsed as JSON.
        server.register("common_url", request -> request.path.contains("_cloud.php")
                ? Map.of("success", 1, "domain1", cloud, "domain2", cloud, "domain3", cloud, "domain4", cloud,
                        "show_social_login", "0", "show_sign_up", "0", "white_lable", "0")
                : StubServer.Reply.bytes("<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8), "text/html"));

        Intent next = startAndAllow();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The saved domain is the cloud host, not the stub's base URL that the main request would
        // have given.
        assertEquals(cloud, PrefsHelper.getString(app, "domain2"));
    }
}
