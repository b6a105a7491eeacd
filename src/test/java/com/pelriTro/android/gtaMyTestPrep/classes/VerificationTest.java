/*
 * Drives the sign-up verification and password screens end to end against a StubServer. Each test
 * seeds the logged-in state through PrefsHelper, builds the screen with Robolectric and types into
 * its fields. It then checks both the next activity the screen starts and the record the server
 * holds. Codes are read back from what the server or PhoneAuthProvider recorded as sent, so every
 * wait is on that record appearing, not on a fixed delay. A screen that follows another is built
 * from the intent the previous one started, so it receives whatever extras that screen put on it.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.seededUser;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.New_OTP_Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dialogs.ChangeNumberDialog;
import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * A new server is made for each test in setUp and stopped in tearDown, so served data does not
     * carry over between tests.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = serve(context, "domain1", "domain2");
        // authKey is a static field, so it is set before each test instead of keeping what an
        // earlier test left in it.
        TCYClassrooms.authKey = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the server's users list for the record whose beta_id matches and returns it, or null
     * when none does; a caller that then calls get() on that result fails with
     * NullPointerException.
     */
    private JsonObject user(String betaId) {
        for (int i = 0; i < server.list("users").size(); i++)
            if (server.list("users").get(i).getAsJsonObject().get("beta_id").getAsString().equals(betaId))
                return server.list("users").get(i).getAsJsonObject();
        return null;
    }

    /** The code the server "sent" by SMS or email to the contact. */
    private String sentCode(String contact) throws InterruptedException {
        // The screen's request reaches the server asynchronously, so this polls until an otps
        // entry exists for the contact; the read then holds server.data()'s lock so it does not
        // interleave with other code synchronising on it.
        waitFor(() -> server.data().has("otps") && server.data().getAsJsonObject("otps").has(contact));
        synchronized (server.data()) {
            return server.data().getAsJsonObject("otps").getAsJsonObject(contact).get("code").getAsString();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns from Robolectric's queue, so the polled
     * result is kept in a one-slot array the lambda can assign; a second call would give the next
     * start, not this one.
     */
    private Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    @Test
    public void anUnverifiedUserVerifiesTheNumberWithTheSmsCodeAndGoesOnToTheCategories() throws Exception {
        // A user who has logged in but not verified a mobile; with +91 the code goes through the
        // server, which the +44 test contrasts with phone sign-in.
        PrefsHelper.putString(context, "user_name", "newcomer");
        PrefsHelper.putString(context, "beta_id", "1002");
        PrefsHelper.putString(context, "user_id", "1002");
        PrefsHelper.putString(context, "mobile_num", "9123456780");
        PrefsHelper.putString(context, "country_code", "+91");
        Activity screen = Robolectric.buildActivity(CodeVarificationActivity.class).setup().get();

        // Resend makes the screen request a code, and sentCode reads the one the server stored
        // under the mobile number; typing it into code_ver submits it, as no other button is
        // pressed.
        screen.findViewById(R.id.btn_resend).performClick();
        ((EditText) screen.findViewById(R.id.code_ver)).setText(sentCode("9123456780"));

        assertEquals("com.pelriTro.android.gtaMyTestPrep.classes.SelectMainCat", nextStarted(screen).getComponent().getClassName());
        // Verification has to land both on the server's user 1002 record and in the local prefs.
        assertEquals(1, user("1002").get("mobile_verification").getAsInt());
        assertEquals(1, PrefsHelper.getInt(context, "mobile_verification"));
    }

    @Test
    public void aNumberOutsideIndiaIsVerifiedThroughPhoneSignIn() throws Exception {
        PrefsHelper.putString(context, "user_name", "newcomer");
        PrefsHelper.putString(context, "beta_id", "1002");
        PrefsHelper.putString(context, "user_id", "1002");
        PrefsHelper.putString(context, "mobile_num", "7700900123");
        PrefsHelper.putString(context, "country_code", "+44");
        // Cleared first so the wait below ends only on a code sent by this screen, not one left
        // over from another test.
        PhoneAuthProvider.lastSentCode = null;
        Activity screen = Robolectric.buildActivity(CodeVarificationActivity.class).setup().get();

        // For this country code the screen sends through PhoneAuthProvider on its own when it
        // opens, with no resend tap.
        waitFor(() -> PhoneAuthProvider.lastSentCode != null);
        ((EditText) screen.findViewById(R.id.code_ver)).setText(PhoneAuthProvider.lastSentCode);

        assertEquals("com.pelriTro.android.gtaMyTestPrep.classes.SelectMainCat", nextStarted(screen).getComponent().getClassName());
        // Phone sign-in writes the ISD code and number from prefs onto the server record.
        assertEquals("+44", user("1002").get("isd_code").getAsString());
        assertEquals("7700900123", user("1002").get("mobile").getAsString());
    }

    @Test
    public void cancellingTheNumberDialogOpensTheLoginScreenOnce() throws Exception {
        PrefsHelper.putString(context, "user_name", "newcomer");
        PrefsHelper.putString(context, "beta_id", "1002");
        PrefsHelper.putString(context, "user_id", "1002");
        // No mobile_num or country_code is set here, and countryDialog is the number dialog the
        // screen holds as a field.
        CodeVarificationActivity screen = Robolectric.buildActivity(CodeVarificationActivity.class).setup().get();

        screen.countryDialog.cancel();

        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // A second start would mean the cancel path launched the login screen twice.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheEmailedCode() throws Exception {
        // ChangeNumberDialog.layout is static, so the dialog that forgot_pswrd opens is reached
        // through it rather than through the login activity's views.
        PrefsHelper.putString(context, "show_sign_up", "1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pswrd).performClick();
        ((EditText) ChangeNumberDialog.layout.findViewById(R.id.email_mobile)).setText("student@example.com");
        ChangeNumberDialog.layout.findViewById(R.id.submit_btn).performClick();

        // Built from the intent the login screen started, so the OTP screen gets whatever extras
        // that screen passed on.
        Activity otpScreen = Robolectric.buildActivity(New_OTP_Screen.class, nextStarted(login)).setup().get();
        ((EditText) otpScreen.findViewById(R.id.code_ver)).setText(sentCode("student@example.com"));

        Activity passwordScreen = Robolectric.buildActivity(ChangeForgotPassword.class, nextStarted(otpScreen)).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.new_pass)).setText("fresh-pass");
        ((EditText) passwordScreen.findViewById(R.id.confirm_pass)).setText("fresh-pass");
        passwordScreen.findViewById(R.id.change_pass_btn).performClick();

        // The change reaches the server asynchronously; user 1001 is the server record this email
        // belongs to in the seed.
        waitFor(() -> "fresh-pass".equals(user("1001").get("password").getAsString()));
        assertEquals("fresh-pass", user("1001").get("password").getAsString());
    }

    @Test
    public void aLoggedInUserChangesThePassword() throws Exception {
        // seededUser fills the prefs of the logged-in user whose server record is 1001; the
        // current password typed below is the same value put in prefs here.
        seededUser(context);
        PrefsHelper.putString(context, "password", "secret");
        Activity screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.current_pass)).setText("secret");
        ((EditText) screen.findViewById(R.id.new_pass)).setText("better-secret");
        ((EditText) screen.findViewById(R.id.confirm_pass)).setText("better-secret");
        screen.findViewById(R.id.change_pass_btn).performClick();

        // Waiting on the prefs value shows the screen finished; the server record is then checked
        // to have been updated too.
        waitFor(() -> "better-secret".equals(PrefsHelper.getString(context, "password")));
        assertEquals("better-secret", user("1001").get("password").getAsString());
    }
}
