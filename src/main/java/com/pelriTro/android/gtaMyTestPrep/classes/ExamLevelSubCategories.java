/*
 * Shows the sub-categories of one exam level as swipeable tabs, with one ExamLevelSubcatsFragment
 * per sub-category. onCreate reads the level and main-category ids from the launching intent and
 * calls loadSubCategories, which posts them with the user id to the sub_cats service. The reply
 * arrives in onResponse, which hands GET_SUBCATS replies to parseSubCategories. Parsing refills
 * the shared subCategories list. setupTabs then builds a new adapter titled from that list and
 * asks the first fragment to load its products, and onPageSelected does the same for each page
 * swiped to. Tapping the no-network image, or a restart with GlobalState.isRetrying set, repeats
 * the request.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import adapter3.FragmentTabAdapter;
import app.testhistory.ExamLevelSubcatsFragment;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.CountItem;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubCategories extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    ServiceRequestTask subCategoriesTask;
    TabLayout tabLayout;
    ViewPager viewPager;
    FragmentTabAdapter pagerAdapter;
    /**
     * Parsed sub-categories in tab order: item i backs adapter page i, and each item's count field
     * holds the sub-category id rather than a count.
     */
    List<CountItem> subCategories;
    RelativeLayout contentLayout;
    private Dialog progressDialog;
    ImageView noNetworkImage;
    /**
     * Copied from the intent extras and passed unchanged to every loadProducts call.
     */
    String mainCatId, examLevelId, mainCatName;
    TextView noItemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_level_ids_secondlevel);
        // One dialog is reused for every load; showLoadingFull shows it and onResponse closes it.
        progressDialog = new Dialog(this);
        contentLayout = findViewById(R.id.subcategory_class);
        Toolbar toolBar = findViewById(R.id.common_header);
        setSupportActionBar(toolBar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // getExtras() is dereferenced without a check here and below, so starting this screen
        // without extras throws a NullPointerException.
        toolBar.setTitle(getIntent().getExtras().getString("exam_level_name"));
        examLevelId = getIntent().getExtras().getString("exam_level_id");
        mainCatName = getIntent().getExtras().getString("main_cat_name");
        mainCatId = getIntent().getExtras().getString("main_cat_id");
        noItemText = findViewById(R.id.no_item_text);
        noNetworkImage = findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        subCategories = new ArrayList<CountItem>();
        tabLayout = findViewById(R.id.test_tab_layout);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // their fragments.
        viewPager.setOffscreenPageLimit(3);
        setTitle(getIntent().getExtras().getString("exam_level_name"));
        // Runs last because loadSubCategories reads the ids and views assigned above.
        loadSubCategories();
    }

    private void parseSubCategories(String jsonresponse, CommonUtil.RequestType requestType) {
        // Cleared first so a reload replaces the tabs rather than appending to them; after any
        // failure the list stays empty.
        subCategories.clear();
        try {
            JSONObject jsonObj = new JSONObject(jsonresponse);
            if (jsonObj.getInt("success") == 0) {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jsonObj.getString("message"));
            } else {
                noItemText.setVisibility(View.GONE);
                JSONArray subCategoryArray = jsonObj.getJSONArray("sub_categories");
                for (int i = 0; i < subCategoryArray.length(); i++) {
                    JSONObject subCat = subCategoryArray.getJSONObject(i);
                    CountItem subCatItem = new CountItem();
                    subCatItem.setLabel(subCat.getString("name"));
                    // The numeric id is stored in the count field and later turned into a string
                    // for loadProducts, so id 12 is sent as "12".
                    subCatItem.setCount(subCat.getInt("id"));
                    subCategories.add(subCatItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are reported with the raw response; any other exception just shows
            // the generic message below.
            CommonUtil.handleRequestError(this, requestType, jsonresponse, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
        // Runs after every outcome, errors included, so the pager is rebuilt from whatever the
        // list holds; an empty list yields an adapter with no pages.
        setupTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        for (int i = 0; i < subCategories.size(); i++) {
            pagerAdapter.addFragment(new ExamLevelSubcatsFragment(), subCategories.get(i).getLabel());
        }
        // With a single tab the tabs are fixed and the indicator height becomes 0 (0 × density),
        // which hides it.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight((int) (0 * getResources().getDisplayMetrics().density));
        }
        viewPager.setAdapter(pagerAdapter);

        // The first page gets its products requested here directly, while later pages are loaded
        // from onPageSelected.
        if (pagerAdapter.getCount() > 0)
            ((ExamLevelSubcatsFragment) pagerAdapter.getItem(0)).loadProducts(this, subCategories.get(0).getCount() + "", mainCatName, mainCatId, examLevelId);
    }

    @Override
    public void onResponse(String jsonresponse, CommonUtil.RequestType requestType, boolean succeeded) {
        // The dialog is closed and the content shown before branching; replies of other request
        // types are otherwise ignored.
        CommonUtil.closeDialog(progressDialog);
        contentLayout.setVisibility(View.VISIBLE);
        if (jsonresponse.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } else if (requestType == CommonUtil.RequestType.GET_SUBCATS) {
            parseSubCategories(jsonresponse, requestType);
        }

    }

    public void loadSubCategories() {
        FormBody.Builder params = new FormBody.Builder();

        params.add("user_id", PrefsHelper.getString(this, "user_id"));
        params.add("category_id", mainCatId);
        params.add("exam_level_id", examLevelId);
        // getBoolean returns false when the extra is absent, and concatenation sends the flag as
        // "true" or "false".
        params.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            subCategoriesTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/sub_cats",
                    params, CommonUtil.RequestType.GET_SUBCATS, this);
            CommonUtil.showLoadingFull(progressDialog, this, subCategoriesTask, "Please Wait..", false, false);
            subCategoriesTask.execute();
        } else if (subCategories.size() > 0) {
            CommonUtil.showNoInternetSnackbar(contentLayout);

        } else {
            // When offline with nothing loaded, the tappable no-network image replaces the
            // content, and its click calls this method again.
            contentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes both the adapter and the list, because setupTabs added one fragment
        // per item in the same order.
        if (subCategories.size() != 0)
            (((ExamLevelSubcatsFragment) pagerAdapter.getItem(position))).loadProducts(this, subCategories.get(position).getCount() + "", mainCatName, mainCatId, examLevelId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // The no-network image is the only view that registers this listener.
        loadSubCategories();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(ExamLevelSubCategories.this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

        }
        // super is still called after either menu action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Reload once when a retry was requested while this screen was in the background
        if (GlobalState.isRetrying) {
            // The flag is reset before the reload so that one retry request triggers only one
            // reload.
            GlobalState.isRetrying = false;
            loadSubCategories();
        }
        super.onRestart();
    }
}
