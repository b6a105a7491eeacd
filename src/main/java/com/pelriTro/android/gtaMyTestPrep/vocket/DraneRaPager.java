/*
 * Shows a list of items as swipeable detail pages, starting at a page chosen by the caller.
 * onCreate reads the start index and the item list from the launching intent, then initViews sets
 * up the toolbar and hint overlay and populatePager builds one DraneRaFragment per non-header
 * item. Each time a page is selected, onPageSelected asks that page's fragment to load the
 * matching item. The info menu item shows the hint overlay, and a tap on the overlay dismisses it
 * and records a preference flag.
 */
package com.pelriTro.android.gtaMyTestPrep.vocket;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;
import dranera.DraneRaFragment;

import java.util.List;

public class DraneRaPager extends AppCompatActivity
        implements ViewPager.OnPageChangeListener {

    private int startPosition;
    private List<VocketItem> vocketList;
    private ViewPager viewPager;
    private VocketPagerAdapter pagerAdapter;
    public View hintView;
    public TextView swipeHintView;
    /*-------------------------------------------------------------------
     *  Activity setup
     *-------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocket_detail_pager);
        // Defaults to 0 when the intent has no position extra; it is later used as a pager index,
        // which counts only non-header items.
        startPosition = getIntent().getIntExtra("position", 0);
        // The intent must carry the data list: the log below and populatePager call size() on it
        // without a null check.
        vocketList = getIntent().getParcelableArrayListExtra("data");
        CommonUtil.log(CommonUtil.LogLevel.ERROR,
                "DraneRaPager", "position=" + startPosition + " vocketList=" + vocketList.size());
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evocket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /*-------------------------------------------------------------------
     *  Workflow initialization
     *-------------------------------------------------------------------*/

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow;
        upArrow = ContextCompat.getDrawable(this,R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("eVocket");
        setTitle("eVocket");
        viewPager = (ViewPager) findViewById(R.id.vpVocket);
        hintView=findViewById(R.id.vocket_detail_hint);
        swipeHintView=(TextView)findViewById(R.id.tvSwipeHint);
        hintView.setOnClickListener(hintClickListener);
        viewPager.addOnPageChangeListener(this);
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"VDP","vocketList size"+vocketList.size());
        // Must run after viewPager is assigned above, since populatePager sets the adapter and
        // current item on it.
        populatePager(viewPager);
        CommonUtil.applyFont(DraneRaPager.this, swipeHintView,
                CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }


    /*-------------------------------------------------------------------
     *  Options menu
     *-------------------------------------------------------------------*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.evocket_info:
                // Hides the keyboard before revealing the hint overlay; the overlay stays up until
                // it is tapped.
                CommonUtil.hideKeyboard(DraneRaPager.this);
                hintView.setVisibility(View.VISIBLE);
                break;

        }
        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    private void populatePager(ViewPager pager) {
        pagerAdapter = new VocketPagerAdapter(getSupportFragmentManager());

        // Header rows get no page, so pager index k maps to the k-th non-header item; e.g. list
        // [header, A, B] gives pages 0→A and 1→B, whose entries keep list indices 1 and 2.
        for (int i = 0; i < vocketList.size(); i++) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDP", "isHeader=" + this.vocketList.get(i).isHeader());
            if (!vocketList.get(i).isHeader() ) {
                pagerAdapter.addFragment(new DraneRaFragment(), i, vocketList.get(i));
            } else {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDP", "else header" + i);
            }
        }
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDP", "vocketList size" + pagerAdapter.entryCount());
        pager.setAdapter(pagerAdapter);
        if (pagerAdapter.getCount() > 0) {
            // At start page 0 the first fragment is loaded here directly with the item of the first
            // page's entry, rather than waiting for a page selection.
            if (startPosition == 0) {
                DraneRaFragment frag = (DraneRaFragment) pagerAdapter.getItem(0);

                frag.loadVocket(this, pagerAdapter.getEntry(0).getVocket());
            }
            // Only runs when at least one page exists; with an empty or all-header list nothing is
            // selected.
            viewPager.setCurrentItem(startPosition);
        }
    }

    /*-------------------------------------------------------------------
     *  ViewPager callbacks
     *-------------------------------------------------------------------*/

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "onPageScrolled", "position=" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "onPageScrollStateChanged", "state=" + state);

    }

    @Override
    public void onPageSelected(int position) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "onPageSelected", "position=" + position);
        // Guards on the source list, not the adapter; position is a pager index, so the item comes
        // from the adapter entry at that index rather than from vocketList.
        if (vocketList.size() != 0) {
            // getItem returns the stored fragment instance, so this cast reaches the same fragment
            // each time for a given page.
            DraneRaFragment frag = (DraneRaFragment) pagerAdapter.getItem(position);
            frag.loadVocket(this, pagerAdapter.getEntry(position).getVocket());
        }
    }

    /**
     * Dismissing the hint stores true under vocket_detail_hint in preferences before hiding the
     * overlay.
     */
    View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrefsHelper.putBoolean(DraneRaPager.this, "vocket_detail_hint", true);
            DraneRaPager.this.hintView.setVisibility(View.GONE);
        }
    };

}
