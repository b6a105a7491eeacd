/*
 * Runs ServiceRequestTask against a local StubServer that each test starts and stops. setUp seeds
 * a user and clears the static authKey. post sends a form to an operation path and blocks until
 * the callback has stored the response in answer. Each test then checks what the server recorded,
 * the static session keys, or the answer the callback was given.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTest.seededUser;
import static testsupport.AppTest.serve;
import static testsupport.AppTest.waitFor;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.util.Map;

import okhttp3.FormBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTaskTest {
    private StubServer server;
    private Context context;
    private String answer;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = serve(context, "domain2");
        seededUser(context);
        // authKey is static and outlives a test, so it is cleared here; the assertion on it below
        // then reflects only this test's requests.
        TCYClassrooms.authKey = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(String operation, FormBody.Builder params) throws InterruptedException {
        // answer is reset first so that waitFor cannot end on a response left by an earlier post.
        answer = null;
        // The callback ignores the type and ok arguments and keeps only the response string, which
        // is all the tests assert on.
        new ServiceRequestTask(context, server.baseUrl() + "/app/x.php/" + operation, params, CommonUtil.RequestType.LOGIN,
                (response, type, ok) -> answer = response).execute();
        waitFor(() -> answer != null);
    }

    @Test
    public void sendsCommonFieldsAndTokenAndPassesAValidAnswerOn() throws Exception {
        // reportCrash sends its own report first, so the server holds two crash_reports and the
        // one with test_id 7 and result oops comes first.
        CommonUtil.reportCrash(context, CommonUtil.RequestType.LOGIN, new FormBody.Builder().add("test_id", "7"), "oops", new Exception("boom"));
        post("crash_report", new FormBody.Builder().add("type", "second"));

        assertTrue(answer, CommonUtil.isSuccess(answer));
        JsonArray reports = server.list("crash_reports");
        assertEquals(2, reports.size());
        JsonObject first = reports.get(0).getAsJsonObject();
        assertEquals("7", first.get("test_id").getAsString());
        assertEquals("oops", first.get("result").getAsString());
        // platform and beta_id were not in either form built here, so the request path added them
        // to the report.
        assertEquals("android", first.get("platform").getAsString());
        assertEquals("1001", first.get("beta_id").getAsString());
        // After the exchange, sessionToken equals encKey of 1001 and authKey decrypts back to
        // 1001.
        assertEquals(EDProcess.encKey("1001"), TCYClassrooms.sessionToken);
        assertEquals("1001", EDProcess.newdecryptKey(TCYClassrooms.authKey));
    }

    @Test
    public void anAnswerWithAnotherUsersTokenIsRefused() throws Exception {
        // The handler answers as user 2002 instead of the seeded user, so the task must swap the
        // reply for its fixed unauthorized-error JSON.
        server.register("profile", request -> {
            request.user = "2002";
            return Map.of("success", 1, "name", "Someone Else");
        });
        post("profile", new FormBody.Builder());

        // The whole string is compared, so any change to the key order or the message text of that
        // refusal fails here.
        assertEquals("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", answer);
    }
}
