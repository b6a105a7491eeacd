/*
 * Drives the login, sign-up and social sign-in screens under Robolectric against a StubServer,
 * checking which screen each flow opens next and what it leaves in preferences or in the server's
 * stored lists. The server is started in setUp and stopped in tearDown. Each test builds an
 * activity, fills its fields, clicks, then calls nextScreen to wait for the started intent. The
 * sign-up test builds the following activity from that intent, so one flow spans several screens.
 * Static fields outlive a test in the same JVM, so setUp clears TCYClassrooms.authKey and
 * CommonUtil.alertDialog before each one.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Compared with Intent.getComponent().getClassName(), so it must be the fully qualified class
     * name, not a short one.
     */
    private static final String DASHBOARD = "com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What the common_url answer saves at start-up.
        server = serve(app, "domain1", "domain2");
        // Both flags are written before any activity is built, so the login screen finds them
        // already stored when it is created.
        PrefsHelper.putString(app, "show_social_login", "1");
        PrefsHelper.putString(app, "show_sign_up", "1");
        TCYClassrooms.authKey = "";
        // Without this reset, a dialog left by an earlier test would already be non-null when
        // aWrongPasswordShowsTheServersMessage starts waiting for one.
        CommonUtil.alertDialog = null;
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the server started in setUp is always
        // stopped.
        server.stop();
    }

    /** Runs the main looper until the activity starts another screen; returns its class name. */
    private String nextScreen(Activity activity) throws InterruptedException {
        // peek, not get, keeps the intent queued; the sign-up test later takes it with
        // getNextStartedActivity to build the verification screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // If the wait ends with no screen started, this fails with a readable message instead of a
        // NullPointerException on getComponent.
        assertNotNull("no next screen", next);
        return next.getComponent().getClassName();
    }

    private LoginActivity logIn(String userName, String password) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns as soon as the click is made, without waiting for the request; callers wait
        // through nextScreen or on the dialog.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void theVerifiedUserLogsInToTheDashboard() throws Exception {
        LoginActivity login = logIn("student", "secret");

        assertEquals(DASHBOARD, nextScreen(login));
        // The user id and the int flag come from the stub server's answer for this account; the
        // password is stored exactly as typed.
        assertEquals("1001", PrefsHelper.getString(app, "user_id"));
        assertEquals("secret", PrefsHelper.getString(app, "password"));
        assertEquals(1, PrefsHelper.getInt(app, "show_gk"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        logIn("student", "wrong");
        // A request left from an earlier test may open its own error dialog first: wait for the server's message.
        waitFor(() -> CommonUtil.alertDialog != null && ((TextView) CommonUtil.alertDialog.findViewById(R.id.text))
                .getText().toString().startsWith("Invalid"));

        // The exact text is compared only after the wait has seen a message beginning with
        // "Invalid", so a dialog from another request cannot be read here.
        assertEquals("Invalid username or password.", ((TextView) CommonUtil.alertDialog.findViewById(R.id.text)).getText().toString());
        // An empty user_name shows that the failed login saved no account.
        assertEquals("", PrefsHelper.getString(app, "user_name"));
    }

    @Test
    public void aNewUserSignsUpTypesTheCodeSentAndCanThenLogIn() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) signUp.findViewById(R.id.et_email)).setText("asha@example.com");
        ((EditText) signUp.findViewById(R.id.et_mobNumber)).setText("09988776655");
        ((EditText) signUp.findViewById(R.id.et_password)).setText("pass123");
        // The mobile number is typed with a leading 0; the stored user checked below has it
        // without, and the otps entry is keyed by that shorter form.
        signUp.findViewById(R.id.btn_signUp).performClick();

        assertEquals(CodeVarificationActivity.class.getName(), nextScreen(signUp));
        assertTrue("the filled form stays under the new account's screens", signUp.isFinishing());
        // The last element of "users" is the account this sign-up created.
        JsonObject user = server.list("users").get(server.list("users").size() - 1).getAsJsonObject(); // the user just added
        assertEquals("9988776655", user.get("mobile").getAsString());
        // After sign-up, the saved user id is the new account's beta_id rather than a fixed id.
        assertEquals(user.get("beta_id").getAsString(), PrefsHelper.getString(app, "user_id"));
        // The screen says the code has been sent: the user types the one the SMS brought, with no Resend.
        Activity verify = Robolectric.buildActivity(CodeVarificationActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.code_ver)).setText(server.data().getAsJsonObject("otps").getAsJsonObject("9988776655").get("code").getAsString());
        // Only the code is typed and no button is clicked, so the verification screen moves on as
        // soon as the field holds the right code.
        assertEquals(SelectMainCat.class.getName(), nextScreen(verify));

        // The newly verified account lands on SelectMainCat, not on the dashboard that the seeded
        // user reaches.
        assertEquals(SelectMainCat.class.getName(), nextScreen(logIn("asha@example.com", "pass123")));
    }

    @Test
    public void googleSignInLogsTheAccountsUserIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click starts the account chooser; its intent is then answered by hand below.
        login.findViewById(R.id.button_sign_in).performClick();
        // The Google account chooser answers with the chosen account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-77").putExtra("email", "student@example.com").putExtra("displayName", "Test Student"));

        assertEquals(DASHBOARD, nextScreen(login));
        assertEquals("student@example.com", PrefsHelper.getString(app, "user_name"));
        // No password was typed, so the stored one is that of the account matched by the chosen
        // email.
        assertEquals("secret", PrefsHelper.getString(app, "password"));
    }

    @Test
    public void facebookLogInMakesANewUnverifiedUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_fb).performClick();
        // The Facebook profile arrives as one JSON string extra, not as separate extras.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("profile", "{\"id\":\"fb-9\",\"name\":\"Ravi K\",\"email\":\"ravi@example.com\",\"gender\":\"male\"}"));

        // A first-time social user goes to code verification, not to the dashboard.
        assertEquals(CodeVarificationActivity.class.getName(), nextScreen(login));
        JsonObject user = server.list("users").get(server.list("users").size() - 1).getAsJsonObject(); // the user just added
        // The stored social key joins a provider prefix to the profile id.
        assertEquals("facebook:fb-9", user.get("social_key").getAsString());
        // The account gets a server-side password, and that same value is saved locally.
        assertEquals(user.get("password").getAsString(), PrefsHelper.getString(app, "password"));
    }
}
