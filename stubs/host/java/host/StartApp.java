package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import prefs.PrefsHelper;
import server.StubServer;

/**
 * The start command's host (not a test of the app): runs the app under Robolectric against the backend
 * stand-in. It starts StubServer, points the app's fixed hosts at it, launches the launcher activity
 * SplashScreen, then follows the screens the app opens by itself, printing each one's class and visible text
 * and saving a PNG of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "server_host", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The user allows what the app asks for at its first start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int n = 1; n <= 10; n++) {
            Intent next = nextStarted(activity, 5000);
            System.out.println("== Screen " + n + ": " + activity.getClass().getName());
            printText(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            if (next == null || next.getComponent() == null) {
                System.out.println(next == null ? "== No further screen opened." : "== Leaves the app: " + next);
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        server.stop();
    }

    /** Runs the main looper while the screen's requests finish, until it starts another activity or the time is up. */
    private static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
        }
        return null;
    }

    private static void printText(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printText(((ViewGroup) view).getChildAt(i));
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
