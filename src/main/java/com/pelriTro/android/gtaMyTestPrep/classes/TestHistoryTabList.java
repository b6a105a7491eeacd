/*
 * Shows a user's test history as tabs, one per history category fetched from the server. onCreate
 * wires the views and calls loadHistory, which either starts a ServiceRequestTask or, when
 * offline, shows a snackbar or the no-network icon. The task calls back onResponse, which passes
 * the JSON to parseHistoryResponse. That fills historyItems with each category's name and type,
 * and setupTabs then builds one TestHistoryFragment per item and asks the first one to load. Page
 * selection and onRestart both fetch the adapter item at an index and reload it with historyItems
 * at that same index, so the list and the adapter must stay in the same order.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testhistory.TestHistoryFragment;
import adapter3.TabPagerAdapter2;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.RangeBounds;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryTabList extends AppCompatActivity  implements  ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener
{

    /**
     * Parsed categories in tab order. Each holds the category name in low, used as the tab title,
     * and its type in high, passed to the fragment's loadHistory. Index i corresponds to adapter
     * page i.
     */
    List<RangeBounds> historyItems;
    private Dialog progressDialog;
    ImageView noNetworkIcon;
    RelativeLayout contentLayout;
    TextView noItemText;
    /**
     * The request in flight, handed to the loading dialog as well as being executed.
     */
    ServiceRequestTask activeTask;

    TabPagerAdapter2 pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Last selected page index, set by onPageSelected and used by onRestart to reload that tab. It
     * starts at 0, which matches the first tab.
     */
    private int currentPosition;

    private void parseHistoryResponse(String jsonResponce, CommonUtil.RequestType requestType)
    {
        // Clearing first means a repeated load replaces the categories rather than appending to
        // them.
        historyItems.clear();
        try
        {

            JSONObject jsonObject = new JSONObject(jsonResponce);

            // A success of 0 means there is no history, so the server's message replaces the
            // content. The list stays empty, so the tabs rebuilt below get no pages.
            if(jsonObject.getInt("success") == 0)
            {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jsonObject.getString("message"));
            }
            else
            {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // Tabs are only shown when there is more than one history category
                tabLayout.setVisibility(jsonArray.length() > 1 ? View.VISIBLE : View.GONE);

                // Example: a data array with two entries yields two items and a visible tab strip.
                // A single entry hides the strip, but its one page is still built.
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    RangeBounds rangeBounds = new RangeBounds();
                    rangeBounds.setLow(jsonObject1.getString("name"));
                    rangeBounds.setHigh(jsonObject1.getString("type"));

                    historyItems.add(rangeBounds);

                }

            }
        }
        catch (JSONException e)
        {
            // Items parsed before the failing entry stay in the list, so the tabs built below may
            // hold only part of the data.
            e.printStackTrace();
            CommonUtil.handleJsonError(this, requestType, jsonResponce, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }

        // Runs on every path, including the error paths, so the pager always reflects whatever
        // historyItems now contains.
        setupTabs(viewPager);

        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * Builds a fresh adapter each time, with one TestHistoryFragment per category titled by its
     * name. Only page 0 is loaded here, because setting the adapter does not itself trigger
     * onPageSelected. Other pages load when they are selected.
     */
    private void setupTabs(ViewPager viewPager)
    {
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());

        for(int i = 0; i < historyItems.size(); i++)
        {

            pagerAdapter.addFragment(new TestHistoryFragment(), historyItems.get(i).getLow());
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager.setAdapter(pagerAdapter);

        // Guards the empty case, where historyItems.get(0) would throw.
        if(pagerAdapter.getCount() > 0)
        {
            ((TestHistoryFragment)pagerAdapter.getItem(0)).loadHistory(this, historyItems.get(0).getHigh());
        }
    }
    /**
     * Called by the ServiceRequestTask. The loading dialog is always dismissed, an empty body is
     * shown as a failure, and only HISTORY_TAB responses are parsed.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean ack)
    {
        contentLayout.setVisibility(View.VISIBLE);

        CommonUtil.dismissDialog(progressDialog);

        if(response.isEmpty())
        {
            contentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
        else
        {
            if (requestType == CommonUtil.RequestType.HISTORY_TAB)
            {
                parseHistoryResponse(response, requestType);
            }
        }

    }

    /**
     * Posts action history_tab with the user_id from prefs, but only when a network is available.
     */
    public void loadHistory()
    {
        FormBody.Builder objRequestParamsBuilder = new FormBody.Builder();

        objRequestParamsBuilder.add("action", "history_tab");
        objRequestParamsBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));

        if(ConnectivityHelper.getInstance(this).isNetworkAvailable())
        {
            contentLayout.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);

            activeTask =
                    new ServiceRequestTask(this,
                            CommonUtil.getWebUrl(this) + "/app/common_services/remedial_test_services.php",
                            objRequestParamsBuilder,
                            CommonUtil.RequestType.HISTORY_TAB,
                            this);

            CommonUtil.showLoadingFull(progressDialog, this, activeTask, "", false, false);
            activeTask.execute();
        }
        else
        {
            // Offline with tabs already loaded, the tabs stay and a snackbar is shown. With
            // nothing loaded yet, the no-network icon replaces the content, and tapping it reaches
            // onClick, which calls this method again.
            if(historyItems.size() > 0)
            {
                CommonUtil.showNoInternetSnackbar(contentLayout);
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Resets the selected tab's fragment to page 1 and reloads it with that category's type, so
     * every tab switch refetches from the start.
     */
    @Override
    public void onPageSelected(int position)
    {
        currentPosition = position;

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestHistoryTabList", "onPageSelected position=" + position);

        if(historyItems.size() != 0)
        {
            ((TestHistoryFragment) pagerAdapter.getItem(position)).setCurrentPage(1);
            ((TestHistoryFragment) pagerAdapter.getItem(position)).loadHistory(TestHistoryTabList.this, historyItems.get(position).getHigh());
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Applied after super.onBackPressed so the closing activity slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view)
    {
        loadHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remedial_tab_list);

        progressDialog = new Dialog(this);

        contentLayout = (RelativeLayout)findViewById(R.id.subcategory_class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        // Throws if there is no support action bar. The toolbar set just above supplies one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        toolbar.setTitleTextColor(ContextCompat.getColor(TestHistoryTabList.this, R.color.title_color));

        Drawable drawable = ContextCompat.getDrawable(TestHistoryTabList.this, R.drawable.back_arrow);

        drawable.setColorFilter(ContextCompat.getColor(TestHistoryTabList.this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setTitle("Test History");

        noItemText =(TextView) findViewById(R.id.no_item_text);

        noNetworkIcon =(ImageView) findViewById(R.id.no_network);
        // The icon doubles as the retry button through onClick.
        noNetworkIcon.setOnClickListener(TestHistoryTabList.this);

        // Created before loadHistory runs at the end of onCreate, because both the offline branch
        // and the parser read it.
        historyItems = new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        // Stays hidden until a parse finds more than one category.
        tabLayout.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.test_viewpager);

        viewPager.addOnPageChangeListener(TestHistoryTabList.this);

        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(2);

        setTitle("Test History");

        loadHistory();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it gets the same slide animation as the back
        // key.
        if (id == android.R.id.home)
        {
            // app icon in action bar clicked; goto parent activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart()
    {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RTL", "onRestart ");

        // Skips the reload until a parse has produced at least one tab. The bound check keeps
        // currentPosition from indexing past the current list.
        if(pagerAdapter != null && pagerAdapter.getCount() >= 1 && historyItems != null && historyItems.size() >= 1)
        {
            if(currentPosition < historyItems.size())
            {
                // Reload the currently selected tab from its first page
                ((TestHistoryFragment) pagerAdapter.getItem(currentPosition)).setCurrentPage(1);
                ((TestHistoryFragment) pagerAdapter.getItem(currentPosition)).loadHistory(TestHistoryTabList.this, historyItems.get(currentPosition).getHigh());
            }
        }

        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
