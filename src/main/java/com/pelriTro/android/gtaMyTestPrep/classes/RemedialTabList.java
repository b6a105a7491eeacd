/*
 * Shows a user's remedial tests as one swipeable page per category. onCreate wires up the toolbar,
 * tab strip and pager. loadRemedialTests then posts the stored user_id to the remedial service,
 * and onResponse hands the reply to parseTabs, which fills categoryList and calls setupTabs to
 * build one RemedialFragment per category. A page's content is loaded by calling loadOverall on
 * its fragment with the category name and id: first for page 0, then on each page selection, and
 * again in onRestart when GlobalState.isConnected was set.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import adapter3.SectionsPagerAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testhistory.RemedialFragment;
import okhttp3.FormBody;
import model.UrlPair;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own network replies, for pager page changes and for taps on the
 * no-network image.
 */
public class RemedialTabList extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    RelativeLayout subcategoryLayout;
    ServiceRequestTask requestTask;
    SectionsPagerAdapter pagerAdapter;
    /**
     * Holds one entry per category from the last reply: setUrl holds category_name, which becomes
     * the tab title, and setCaption holds category_id. Each index matches the pager page at the
     * same position.
     */
    List<UrlPair> categoryList;
    ImageView noNetworkImage;
    TabLayout tabLayout;
    ViewPager viewPager;
    private Dialog progressDialog;

    /**
     * Last page the user chose, read by onRestart to reload that page; it stays 0 until a page is
     * selected.
     */
    private int selectedTabIndex;
    TextView noItemText;

    private void parseTabs(String jsonData, CommonUtil.RequestType requestType) {
        // Cleared first so that a repeated load replaces the tabs instead of appending to them.
        categoryList.clear();
        try {
            JSONObject object = new JSONObject(jsonData);
            int success = object.getInt("success");
            // success 0 means there are no categories, so the pager area is hidden and the
            // server's message is shown instead.
            if (success == 0) {
                CommonUtil.closeDialog(progressDialog);
                subcategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(object.getString("message"));
            } else {
                JSONArray jsonArray = object.getJSONArray("data");

                // The tab strip only appears for two or more categories; with one category the
                // user sees a single page and no tabs.
                if (jsonArray.length() < 2) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UrlPair tab = new UrlPair();
                    tab.setUrl(jsonObject.getString("category_name"));
                    tab.setCaption(jsonObject.getString("category_id"));

                    categoryList.add(tab);
                }

                // The adapter is set before setupWithViewPager, which builds one tab per adapter
                // page.
                setupTabs(viewPager);
                tabLayout.setupWithViewPager(viewPager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.closeDialog(progressDialog);

            CommonUtil.reportCrashSimple(this, requestType, jsonData, e);

            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.closeDialog(progressDialog);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    private void setupTabs(ViewPager viewPager) {
        // A new adapter is built on each call, so the pages always match the current categoryList.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < categoryList.size(); i++) {
            pagerAdapter.addFragment(new RemedialFragment(), categoryList.get(i).getUrl());
        }

        // A lone page gets a fixed tab mode and no selection indicator.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        viewPager.setAdapter(pagerAdapter);

        // Page 0 is loaded here because no page change happens when the adapter is first set. The
        // guard skips this when the reply held an empty data array.
        if (pagerAdapter.getCount() > 0) {
            ((RemedialFragment) pagerAdapter.getItem(0)).loadOverall(
                    this,
                    categoryList.get(0).getUrl(),
                    categoryList.get(0).getCaption());
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        // The layout is shown before any check; an empty reply hides it again and shows the
        // generic error.
        subcategoryLayout.setVisibility(View.VISIBLE);
        if (response.isEmpty()) {
            CommonUtil.closeDialog(progressDialog);
            subcategoryLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
            return;
        }
        // Only the tab-list reply is handled; for any other request type the only change is the
        // layout made visible above.
        if (requestType == CommonUtil.RequestType.REMEDIAL_TAB_LIST) {
            CommonUtil.closeDialog(progressDialog);
            parseTabs(response, requestType);
        }

    }

    /**
     * Load remedial tests
     */
    public void loadRemedialTests() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "remedial_tab_list");
        builder.add("user_id", PrefsHelper.getString(this, "user_id"));

        // When online, the loading dialog is shown and the form posts action=remedial_tab_list
        // with the stored user_id; the reply arrives in onResponse.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            subcategoryLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(progressDialog, this, requestTask, "", false, false);
            requestTask = new ServiceRequestTask(
                    this,
                    CommonUtil.getWebUrl(this) + "/app/common_services/remedial_test_services.php",
                    builder,
                    CommonUtil.RequestType.REMEDIAL_TAB_LIST,
                    this
            );

            requestTask.execute();
        } else {
            // Offline with tabs already loaded, only a snackbar appears and the current pages
            // stay. With no tabs, the no-network image replaces everything, and tapping it calls
            // loadRemedialTests again through onClick.
            if (categoryList.size() > 0) {
                CommonUtil.showNoInternetSnackbar(subcategoryLayout);
            } else {
                subcategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);

            }
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saved so that onRestart can reload the same page.
        selectedTabIndex = position;
        // Each selection resets the fragment to page 0 and reloads it with the matching category
        // name and id; the size check stops this from running before any tabs exist.
        if (categoryList.size() != 0) {
            ((RemedialFragment) pagerAdapter.getItem(position)).setCurrentPage(0);
            ((RemedialFragment) pagerAdapter.getItem(position)).loadOverall(
                    this,
                    categoryList.get(position).getUrl(),
                    categoryList.get(position).getCaption());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds slide animations to the finish done by super.onBackPressed.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image registers this listener, so any click here is a retry.
        loadRemedialTests();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new Dialog(this);
        // Cleared on entry so that a flag raised earlier does not trigger a reload on the first
        // onRestart.
        GlobalState.isConnected = false;
        setContentView(R.layout.remedial_tab_list);

        subcategoryLayout = findViewById(R.id.subcategory_class);


        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // requireNonNull fails at once if setSupportActionBar left no action bar.
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable up = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // Tints the back arrow white before it becomes the up indicator.
        up.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(up);
        toolbar.setTitle("Remedial Tests");
        noItemText = findViewById(R.id.no_item_text);
        noNetworkImage = findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        categoryList = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        // Hidden until parseTabs knows how many categories there are.
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so swiping back does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        loadRemedialTests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.closeDialog(progressDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home arrow behaves like the back key, including its slide animation.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    // Reloads the selected tab when the shared flag was raised elsewhere
    @Override
    protected void onRestart() {
        super.onRestart();
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "RTL", "onRestart " + GlobalState.isConnected);
        // The flag is reset before the guards, so it is used up even when there is nothing to
        // reload.
        if (GlobalState.isConnected) {
            GlobalState.isConnected = false;
            if (pagerAdapter == null || pagerAdapter.getCount() < 1) {
                return;
            }

            if (categoryList == null || categoryList.size() < 1) {
                return;
            }

            // Guards against an index kept from an earlier, longer category list after a reload
            // returned fewer tabs.
            if (selectedTabIndex >= categoryList.size()) {
                return;
            }

            ((RemedialFragment) pagerAdapter.getItem(selectedTabIndex)).setCurrentPage(0);
            ((RemedialFragment) pagerAdapter.getItem(selectedTabIndex)).loadOverall(
                    this,
                    categoryList.get(selectedTabIndex).getUrl(),
                    categoryList.get(selectedTabIndex).getCaption());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
