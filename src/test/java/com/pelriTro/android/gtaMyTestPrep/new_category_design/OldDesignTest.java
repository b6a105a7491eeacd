package com.pelriTro.android.gtaMyTestPrep.new_category_design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.testdata.TestDatabase;
import prefs.GlobalState;
import prefs.PrefsHelper;
import server.StubServer;

/** The old category design (CategoryDetailModel, CategoryTestTab) against the stub server's seed category 11. */
@RunWith(RobolectricTestRunner.class)
public class OldDesignTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        TestDatabase.instance = null;
        TCYClassrooms.authKey = "";
        GlobalState.defaultText = "4833";
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        for (String key : new String[]{"domain1", "domain2", "domain3", "domain4", "server_host"})
            PrefsHelper.putString(context, key, server.baseUrl());
        PrefsHelper.putString(context, "user_name", "student");
        PrefsHelper.putString(context, "password", "secret");
        PrefsHelper.putString(context, "beta_id", "1001");
        PrefsHelper.putString(context, "user_id", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T found = probe.get();
            if (found != null && !Boolean.FALSE.equals(found))
                return found;
            Thread.sleep(10);
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private CategoryDetailModel openCategory() {
        Intent intent = new Intent(context, CategoryDetailModel.class).putExtra("cat_id", "11").putExtra("cat_name", "Engineering Entrance");
        return Robolectric.buildActivity(CategoryDetailModel.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int section) {
        return activity.findViewById(section).findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheSeededBannersPlansAndFreeTests() throws Exception {
        CategoryDetailModel screen = openCategory();
        View root = screen.getWindow().getDecorView();

        assertNotNull(await(() -> withText(root, "Physics Chapter Test: Motion")));
        assertNotNull(withText(root, "Starter"));
        assertNotNull(withText(root, "Complete"));
        assertNotNull(withText(root, "Rs 1499 for 12 months"));
        RecyclerView banners = list(screen, R.id.v_banner);
        assertNotNull(await(() -> banners.isShown() && banners.getAdapter() != null));
        assertEquals(2, banners.getAdapter().getItemCount());
    }

    @Test
    public void aTopicLeadsToItsTests() throws Exception {
        CategoryDetailModel screen = openCategory();
        RecyclerView subCategories = list(screen, R.id.v_sub_cat_list);
        assertNotNull(await(() -> subCategories.getChildCount() == 2));
        subCategories.getChildAt(1).performClick();

        View root = screen.getWindow().getDecorView();
        TextView topic = await(() -> withText(root, "Physical Chemistry"));
        assertNotNull(topic);
        ((View) topic.getParent()).findViewById(R.id.v_count1).performClick();

        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryTestTab.class.getName(), tab.getComponent().getClassName());
        assertEquals(73, tab.getIntExtra("topic_id", 0));
        CategoryTestTab tests = Robolectric.buildActivity(CategoryTestTab.class, tab).setup().get();
        assertNotNull(await(() -> withText(tests.getWindow().getDecorView(), "Chemistry Mock 1")));
    }
}
