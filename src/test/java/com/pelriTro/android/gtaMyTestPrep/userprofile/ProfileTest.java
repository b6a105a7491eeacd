/*
 * Robolectric tests of the student's profile screens, run against StubServer after logIn. Each
 * test opens MyProfile through openProfile, which waits until the course list has an adapter. The
 * tests then read the sections' lists, upload a new photo through the pick and crop screens, and
 * send a username change, checking the texts shown, the server's stored lists and the prefs. rows
 * and collect read a list by laying it out and joining the texts of its visible TextViews.
 * tearDown clears the spinner property that one test sets, so it does not carry over.
 */
package com.pelriTro.android.gtaMyTestPrep.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.all;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.cropimage.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import prefs.PrefsHelper;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // logIn points domain1, domain2 and server_host at the stub, reports Wi-Fi, resets the
        // database handle and session key, and seeds student 1001.
        server = logIn(context);
        PrefsHelper.putString(context, "name", "Test Student");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /** The texts of the rows of the section's list, laid out. */
    private String rows(Activity screen, int section) {
        // Each section holds its own recycler, so it is looked up inside the section view.
        RecyclerView list = screen.findViewById(section).findViewById(R.id.recycler);
        // A RecyclerView binds rows only when laid out; an exact width of 800 and an unspecified
        // height let it take as many rows as it has, with no fixed height cutting them off.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        StringBuilder text = new StringBuilder();
        collect(list, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Only VISIBLE views count; each text is followed by '|', so two rows read "A|B|" with a
        // trailing bar.
        for (TextView shown : all(view, TextView.class, t -> t.getVisibility() == View.VISIBLE))
            text.append(shown.getText()).append('|');
    }

    private MyProfile openProfile() throws InterruptedException {
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        RecyclerView courses = profile.findViewById(R.id.course_view).findViewById(R.id.recycler);
        // await returns null once its 3000 turns run out, and assertNotNull turns that into a
        // failure.
        assertNotNull(await(() -> courses.getAdapter() != null));
        return profile;
    }

    @Test
    public void theProfileShowsTheStudentsCoursesFeesAttendanceAndLeave() throws Exception {
        // Spinners as on a device: setSelection tells the listener later and only of a change (Robolectric's tells it at once, every time).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        MyProfile profile = openProfile();
        profile.findViewById(R.id.course_view).performClick();
        assertEquals("Course|GMAT Complete|Valid till|31 Dec 2025|Batch|GMAT Morning|", rows(profile, R.id.course_view));
        profile.findViewById(R.id.fee_view).performClick();
        assertEquals("Paid|Date: 05 Jan 2025|Amount: 15000|Pending|Date: 05 Apr 2025|Amount: 10000|", rows(profile, R.id.fee_view));
        profile.findViewById(R.id.leave_record_view).performClick();
        assertEquals("Approved|GMAT Morning|05 Mar - 2025|March|Pending|Essay Writing|14 Apr - 2025|April|",
                rows(profile, R.id.leave_record_view));
        profile.findViewById(R.id.attendance_view).performClick();
        // GMAT Morning's 66.7% agrees with its day list checked below: 2 days Present out of 3 is
        // 66.7%.
        assertEquals("GMAT Morning|66.7%|Essay Writing|50.0%|", rows(profile, R.id.attendance_view));

        ((RecyclerView) profile.findViewById(R.id.attendance_view).findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Robolectric starts no activity on its own, so the recorded intent is used to build the
        // detail screen.
        Intent detail = shadowOf(profile).getNextStartedActivity();
        ProfileAllAttendance days = Robolectric.buildActivity(ProfileAllAttendance.class, detail).setup().get();
        assertNotNull(await(() -> ((RecyclerView) days.findViewById(R.id.recycler)).getAdapter() != null));
        StringBuilder text = new StringBuilder();
        RecyclerView list = days.findViewById(R.id.recycler);
        // Laid out the same way rows() lays out a section's list, so that every day's row is
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        collect(list, text);
        assertEquals("2025-03-03|Present|2025-03-04|Present|2025-03-05|Leave|", text.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: decodes the photo natively
    public void aNewPhotoIsUploadedAndShown() throws Exception {
        MyProfile profile = openProfile();
        profile.findViewById(R.id.pencil_icon).performClick();
        // The icons go on at the first layout only: a listener left on would lay the dialog out again without end.
        TextView upload = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upload_image_text);
        // The first layout pass adds the icon; it is then cleared by hand, and a second pass must
        // leave it null, which shows the listener is gone.
        upload.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNotNull(upload.getCompoundDrawables()[1]);
        upload.setCompoundDrawables(null, null, null, null);
        upload.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNull(upload.getCompoundDrawables()[1]);
        upload.performClick();
        // The upload text asks the gallery for a picture, started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery answers with a file Uri; the app takes its path relative to the working directory ("/" on a device).
        File picked = new File("target/picked-photo.png");
        // A real 60 × 40 PNG is written, so there is an image to decode under native graphics.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the pick request the gallery's answer, a file Uri whose path matches the file
        // written above.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///target/picked-photo.png")));

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // Once a picture is picked, the next screen started is the crop screen, for result code
        // 6709.
        assertEquals(6709, crop.requestCode);
        // The crop screen is only created; the result it has set by then is handed back to the
        // profile as the crop's answer.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // A non-empty profile_pic pref marks the end of the upload.
        assertNotNull(await(() -> !PrefsHelper.getString(context, "profile_pic").isEmpty()));
        assertEquals(1, server.list("profile_photos").size());
        JsonObject stored = server.list("profile_photos").get(0).getAsJsonObject();
        byte[] jpeg = Base64.getDecoder().decode(stored.get("data").getAsString());
        // The server stores Base64 data that starts with FF D8, the JPEG start-of-image marker, so
        // the PNG has been re-encoded as JPEG before it is sent.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        ImageView shown = profile.findViewById(R.id.user_img);
        assertNotNull(await(() -> shown.getDrawable() instanceof RoundedBitmapDrawable));
    }

    @Test
    public void aUsernameChangeRequestIsStoredByTheServer() throws Exception {
        MyProfile profile = openProfile();
        View change = profile.findViewById(R.id.change_username);
        // The button is shown before a request and must be GONE once the server has stored one.
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("student.new");
        dialog.findViewById(R.id.submit).performClick();

        assertNotNull(await(() -> server.list("username_requests").size() == 1));
        JsonObject request = server.list("username_requests").get(0).getAsJsonObject();
        // beta_id 1001 comes from the seeded user that logIn leaves in the prefs.
        assertEquals("1001", request.get("beta_id").getAsString());
        assertEquals("student.new", request.get("username").getAsString());
        assertNotNull(await(() -> change.getVisibility() == View.GONE));
        assertEquals("student.new", PrefsHelper.getString(context, "user_name"));
    }
}
