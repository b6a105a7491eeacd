package com.pelriTro.android.gtaMyTestPrep.new_category_design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.pointAt;
import static testsupport.AppTest.withText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PrefsHelper;
import server.StubServer;

/** The old category design (CategoryDetailModel, CategoryTestTab) against the stub server's seed category 11. */
@RunWith(RobolectricTestRunner.class)
public class OldDesignTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = logIn(context);
        pointAt(context, server, "domain3", "domain4");
        PrefsHelper.putString(context, "password", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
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
