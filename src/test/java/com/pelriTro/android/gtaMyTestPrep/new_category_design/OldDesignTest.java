/*
 * Checks CategoryDetailModel and CategoryTestTab against category 11 as the StubServer serves it:
 * banners, plans, free tests, topics and the tests, notes and videos a topic leads to. Each test
 * opens the category with openCategory and waits for server-fed views by their text. It then taps
 * through, building each next screen from the intent the previous one started. Sections of the
 * category screen each contain a list with the same recycler_view id, so list() looks it up inside
 * a given section. One test edits the server's catalogue before opening the screen to reach a
 * layout the seed alone does not give.
 */
package com.pelriTro.android.gtaMyTestPrep.new_category_design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.await;
import static testsupport.AppTest.loadedPage;
import static testsupport.AppTest.logIn;
import static testsupport.AppTest.pointAt;
import static testsupport.AppTest.withText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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
        // logIn returns the server with a user already logged in, which every screen here runs
        // under.
        server = logIn(context);
        pointAt(context, server, "domain3", "domain4");
        PrefsHelper.putString(context, "password", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CategoryDetailModel openCategory() {
        // cat_id picks seeded category 11, and cat_name carries its display name.
        Intent intent = new Intent(context, CategoryDetailModel.class).putExtra("cat_id", "11").putExtra("cat_name", "Engineering Entrance");
        return Robolectric.buildActivity(CategoryDetailModel.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int section) {
        // Several sections contain a list with the id recycler_view, so the search starts from the
        // section's own view; findViewById on the activity would return only the first match.
        return activity.findViewById(section).findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheSeededBannersPlansAndFreeTests() throws Exception {
        CategoryDetailModel screen = openCategory();
        View root = screen.getWindow().getDecorView();

        // The free test's title comes from the server, so its appearance shows the data has
        // loaded; the plan texts are then checked without waiting.
        assertNotNull(await(() -> withText(root, "Physics Chapter Test: Motion")));
        assertNotNull(withText(root, "Starter"));
        assertNotNull(withText(root, "Complete"));
        assertNotNull(withText(root, "Rs 1499 for 12 months"));
        RecyclerView banners = list(screen, R.id.v_banner);
        // The banner list gets its adapter and is shown only after the banner data arrives.
        assertNotNull(await(() -> banners.isShown() && banners.getAdapter() != null));
        assertEquals(2, banners.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: decodes the picture natively
    public void aBannerShowsAPictureAndItsLinkOpensTheServersPageUnderItsTitle() throws Exception {
        CategoryDetailModel screen = openCategory();
        RecyclerView banners = list(screen, R.id.v_banner);
        // Children exist only once the adapter has bound the served banners.
        assertNotNull(await(() -> banners.getChildCount() > 0));
        ImageView picture = banners.getChildAt(0).findViewById(R.id.banner_ic);
        // Glide fades from the placeholder to the fetched picture
        assertNotNull("the banner shows the served picture", await(() -> picture.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable));

        // The first banner's link is passed to WebLinkNew as the link extra and points back at
        // this server.
        banners.getChildAt(0).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebLinkNew.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/pages/jee-crash-course", page.getStringExtra("link"));
        WebLinkNew web = Robolectric.buildActivity(WebLinkNew.class, page).setup().get();
        assertEquals("JEE Crash Course", web.getTitle());
        assertTrue(loadedPage(web).contains("JEE Crash Course"));
    }

    @Test
    public void aTopicsChipsLeadToItsTestsPdfAndVideos() throws Exception {
        CategoryDetailModel screen = openCategory();
        View root = screen.getWindow().getDecorView();
        TextView topic = await(() -> withText(root, "Mechanics"));
        assertNotNull(topic);
        // The topic label's parent is its row, which holds the action button and the three count
        // chips.
        View row = (View) topic.getParent();
        // The action button opens the tests tab (type 1); each later pass taps the next chip, so
        // v_count1 itself is never tapped.
        row.findViewById(R.id.btn_action).performClick();
        String[] shown = {"Physics Chapter Test: Motion", "Mechanics Notes", "Newton's Laws Explained"};
        int[] chips = {R.id.v_count1, R.id.v_count2, R.id.v_count3};
        // type runs 1 to 3 and indexes shown and chips, so the step data lines up by position.
        for (int type = 1; type <= 3; type++) {
            if (type > 1)
                row.findViewById(chips[type - 1]).performClick();
            // Each tap starts CategoryTestTab with the type as an int extra;
            // getNextStartedActivity removes it from the queue, so each pass sees only its own
            // tap.
            Intent tab = shadowOf(screen).getNextStartedActivity();
            assertEquals(CategoryTestTab.class.getName(), tab.getComponent().getClassName());
            assertEquals(type, tab.getIntExtra("type", 0));
            CategoryTestTab tests = Robolectric.buildActivity(CategoryTestTab.class, tab).setup().get();
            // Copied to a local because the lambda below needs an effectively final value while
            // type changes.
            String name = shown[type - 1];
            View listed = await(() -> withText(tests.getWindow().getDecorView(), name));
            assertNotNull(name, listed);
            if (type == 3) {
                // Climbs from the title text to the RecyclerView's item view, the view that
                // handles the tap.
                while (!(listed.getParent() instanceof RecyclerView))
                    listed = (View) listed.getParent();
                listed.performClick();
                // The video link uses the server's secure URL rather than its base URL.
                assertEquals(server.secureUrl() + "/videos/newton.mp4", shadowOf(tests).getNextStartedActivity().getStringExtra("video_link"));
            }
        }
        // Tapping the second exam level replaces the topics, so the Mechanics label stops being
        // shown.
        list(screen, R.id.v_exam_level).getChildAt(1).performClick();
        assertNotNull("a level with no sub-categories shows the first level's topics", await(() -> !topic.isShown()));
    }

    @Test
    public void aTopicsTestsAreListedAgainWhenItsTabsAreRecreated() throws Exception {
        CategoryDetailModel screen = openCategory();
        TextView topic = await(() -> withText(screen.getWindow().getDecorView(), "Mechanics"));
        assertNotNull(topic);
        ((View) topic.getParent()).findViewById(R.id.btn_action).performClick();
        // The controller is kept rather than the activity so recreate() can be called on it.
        ActivityController<CategoryTestTab> tests = Robolectric.buildActivity(CategoryTestTab.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertNotNull(await(() -> withText(tests.get().getWindow().getDecorView(), "Physics Chapter Test: Motion")));
        // recreate destroys and rebuilds the activity; tests.get() is called inside the lambda so
        // it reads the new instance.
        tests.recreate();
        assertNotNull("the restored page lists its tests again", await(() -> withText(tests.get().getWindow().getDecorView(), "Physics Chapter Test: Motion")));
    }

    @Test
    public void aSingleTestTopicOpensItsWebTest() throws Exception {
        // The Physical Chemistry topic has a single test, so its action button goes straight to
        // the web test with that test's id, 503, in the link.
        CategoryDetailModel screen = tapPhysicalChemistry();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebLinkNew.class.getName(), web.getComponent().getClassName());
        // Only the start of the link is checked, up to the & after test_id, since more query
        // parameters follow.
        assertTrue(web.getStringExtra("link").startsWith(server.baseUrl() + "/app/test_platform/html.php?test_id=503&"));
        assertTrue(loadedPage(Robolectric.buildActivity(WebLinkNew.class, web).setup().get()).contains("Chemistry Mock 1"));
    }

    @Test
    public void aTopicOfSeveralTestsInTheCompactRowsOpensItsTests() throws Exception {
        // Chemistry shows its topics in the compact rows ("m"); its topic gets a second test.
        for (JsonElement level : server.list("catalogue_levels"))
            for (JsonElement sub : level.getAsJsonObject().getAsJsonArray("sub_categories"))
                if (sub.getAsJsonObject().get("id").getAsString().equals("42"))
                    sub.getAsJsonObject().getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonArray("tests").add("506");
        // With a second test on sub-category 42's topic, the same tap opens CategoryTestTab with
        // type 1 instead of a web test.
        CategoryDetailModel screen = tapPhysicalChemistry();
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryTestTab.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra("type", 0));
        CategoryTestTab tests = Robolectric.buildActivity(CategoryTestTab.class, tab).setup().get();
        assertNotNull(await(() -> withText(tests.getWindow().getDecorView(), "Chemistry Solved Examples")));
    }

    /** The category's Chemistry sub-category → its Physical Chemistry topic's action button. */
    private CategoryDetailModel tapPhysicalChemistry() throws Exception {
        CategoryDetailModel screen = openCategory();
        RecyclerView subCategories = list(screen, R.id.v_sub_cat_list);
        // Two sub-categories are expected; the second is Chemistry, whose topics include Physical
        // Chemistry.
        assertNotNull(await(() -> subCategories.getChildCount() == 2));
        subCategories.getChildAt(1).performClick();
        TextView topic = await(() -> withText(screen.getWindow().getDecorView(), "Physical Chemistry"));
        assertNotNull(topic);
        ((View) topic.getParent()).findViewById(R.id.btn_action).performClick();
        return screen;
    }
}
