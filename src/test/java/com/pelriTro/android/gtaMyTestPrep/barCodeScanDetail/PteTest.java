/*
 * Drives the app's screens under Robolectric against a StubServer that logIn starts for each test
 * and tearDown stops. The PTE test goes from a practice book's code through the device check and
 * the question palette to one spoken answer. It then reads the attempt the server stored and the
 * rubric screen built from it. nextStarted links these steps by running the main looper until a
 * screen of the wanted class has been started. The two SpeechToText tests feed results into
 * Robolectric's shadow recognizer and read the text box it fills.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.SpeechToText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import host.Microphone;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class PteTest {
    /**
     * Each test gets its own server from setUp; the PTE test later reads the server's pte_attempts
     * list to check what the upload stored.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = logIn(app);
        // Granted before any screen is built, so screens that check RECORD_AUDIO or
        // WRITE_EXTERNAL_STORAGE find both already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device's MIME table knows .mp3, the name the app gives its recording
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity the app starts, waiting for the server's answers (bounded). */
    private Intent nextStarted(Class<?> screen) throws InterruptedException {
        // At most 3000 rounds of about 10 ms each, roughly 30 s, before the test fails.
        for (int i = 0; i < 3000; i++) {
            // Runs the callbacks posted to the main thread, so server answers that arrived on
            // background threads can start the next screen.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off Robolectric's queue, so an intent for
            // another screen is dropped here; callers must ask for screens in the order they are
            // started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && new ComponentName(app, screen).equals(intent.getComponent()))
                return intent;
            // Gives the server and the app's background threads time to answer before the next
            // round.
            Thread.sleep(10);
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    @Test
    public void aRecordedAnswerIsUploadedScoredAndTheRubricScreenShowsTheScores() throws Exception {
        // a practice book's code leads to its PTE test, through the device check to the question palette
        BarcodeDetails details = Robolectric.buildActivity(BarcodeDetails.class,
                new Intent(app, BarcodeDetails.class).putExtra("barcodeId", "PTE-SPK-1").putExtra("is_omr", "0")).setup().get();
        assertNotNull("cards not shown", await(() -> details.findViewById(R.id.content_layer).isShown()));
        details.findViewById(R.id.take_test_layer).performClick();
        // Robolectric only records the intent the button started, so the screen is built here from
        // that recorded intent.
        InstructionPTE check = Robolectric.buildActivity(InstructionPTE.class, nextStarted(InstructionPTE.class)).setup().get();
        check.findViewById(R.id.btn_next).performClick();
        // Pressing next before the sample was played is refused with this toast.
        assertEquals("Please check your Headset/Speaker once.", ShadowToast.getTextOfLatestToast());
        // the sample plays to its end; a short recording is made, then played back to its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        check.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        check.findViewById(R.id.btn_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        check.findViewById(R.id.btn_record_stop).performClick();
        check.findViewById(R.id.btn_record_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Clears the info provider so later players in this or other tests are not described as 2
        // s clips.
        ShadowMediaPlayer.resetStaticState();
        check.findViewById(R.id.btn_next).performClick();
        Intent palletIntent = nextStarted(PracticeQuestionPallet.class);
        PracticeQuestionPallet pallet = Robolectric.buildActivity(PracticeQuestionPallet.class, palletIntent).setup().get();
        RecyclerView numbers = pallet.findViewById(R.id.ques_recycler);
        // The palette lists three question numbers, and the first one is opened.
        assertEquals(3, numbers.getAdapter().getItemCount());
        numbers.getChildAt(0).findViewById(R.id.ques_circle).performClick();

        Intent questionIntent = nextStarted(PracticeQuestionType1.class);
        PracticeQuestionType1 question = Robolectric.buildActivity(PracticeQuestionType1.class, questionIntent).setup().get();
        // 3 s before recording, then 6 s of speech of the 8 s a full answer takes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Submitting before the 8 s are up ends the answer early, so the stored attempt records
        // about 6 seconds.
        question.findViewById(R.id.submit).performClick();

        // Waiting for the rubric screen first means the attempt is read only after the app has
        // moved on from the upload.
        Intent rubricIntent = nextStarted(Pte_Rubrics_Details.class);
        JsonObject attempt = server.list("pte_attempts").get(0).getAsJsonObject();
        assertEquals("501", attempt.get("question_id").getAsString());
        assertEquals(6.0, attempt.get("seconds").getAsDouble(), 0.1);
        Pte_Rubrics_Details rubrics = Robolectric.buildActivity(Pte_Rubrics_Details.class, rubricIntent).setup().get();
        // content 0 (no transcript), pronunciation 5 (all voiced), fluency round(5 * 6 / 8) = 4
        assertEquals(9, attempt.get("score").getAsInt());
        // The header shows the sum 0 + 5 + 4 = 9 against 15.
        assertEquals("9 / 15", ((TextView) rubrics.findViewById(R.id.tv_head_score)).getText().toString());
        // tv_score_1 repeats the total, and tv_score_2 to tv_score_4 hold content, pronunciation
        // and fluency in that order.
        assertEquals("9", ((TextView) rubrics.findViewById(R.id.tv_score_1)).getText().toString());
        assertEquals("0", ((TextView) rubrics.findViewById(R.id.tv_score_2)).getText().toString());
        assertEquals("5", ((TextView) rubrics.findViewById(R.id.tv_score_3)).getText().toString());
        assertEquals("4", ((TextView) rubrics.findViewById(R.id.tv_score_4)).getText().toString());
        // The explanation text is expected to start with the question's model answer.
        assertTrue(((TextView) rubrics.findViewById(R.id.right_ans_exp)).getText().toString().startsWith("Coastal cities"));
    }

    @Test
    public void speechToTextShowsTheRecognizersResult() {
        SpeechToText screen = Robolectric.buildActivity(SpeechToText.class).setup().get();
        screen.findViewById(R.id.button1).performClick();
        // The click creates the recognizer; a non-null recognizer intent shows that listening was
        // started.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        // Two candidates are given, and only the first is expected in the text box.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("read the passage aloud", "red the passage")));
        // Results are delivered to the screen's listener, and idling runs whatever it posts to the
        // main thread.
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("read the passage aloud", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void speechToTextListensAgainAfterTheUserComesBackAndHearingNothingLeavesTheText() {
        // A full pause, stop, restart round trip before the click checks that listening still
        // starts after the user comes back.
        SpeechToText screen = Robolectric.buildActivity(SpeechToText.class).setup().pause().stop().restart().start().resume().get();
        screen.findViewById(R.id.button1).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        // An empty candidate list must leave the text box as it was, which is empty here.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
    }
}
