/*
 * Shows the analysis of one taken test as pages in a non-swipeable pager, switched by a row of
 * buttons rather than by swiping. onCreate reads the test id, taken id, category and language
 * extras from the launching intent and builds the page fragments from them. It wires the buttons
 * so that onClick restyles the row and moves the pager, which in turn calls onPageSelected to make
 * the chosen fragment load its content. The DTflag column of the test_info row for this test and
 * user decides whether the four non-brief buttons are usable, and a TEST_UPLOADED broadcast
 * received while the screen is resumed reads it again.
 */
package com.pelriTro.android.gtaMyTestPrep.analytics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.NonSwipeableViewPager;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;
import adapter3.TabPagerAdapter;
import app.analysis.BriefAnalysisFragment;
import app.analysis.ComparativeAnalysisFragment;
import app.analysis.SectionalAnalysisFragment;
import app.analysis.TestAnalysisFragment;
import app.analysis.TimeAnalysisFragment;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * Public and static, so they are reachable without a reference to the activity; onCreate
     * assigns both and onDestroy clears them only while they still hold this instance's views.
     */
    public static NonSwipeableViewPager viewPager;
    public static LinearLayout pageLayout;
    Button briefButton,queWiseButton,sectionWiseButton,timeWiseButton,comparativeButton;
    Toolbar toolbar;
    /**
     * Obtained through CommonUtil in onCreate; used here only for the test_info row that
     * testUserClause selects.
     */
    TestDatabase dbHelper;
    String externalDirPath;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate before createFragments runs, which fills it with the question-wise
     * fragment's arguments; the other fragments use a separate bundle.
     */
    Bundle fragmentArgs;
    /**
     * Held as fields so onPageSelected can call each fragment's load method directly instead of
     * looking it up through the adapter.
     */
    BriefAnalysisFragment briefFragment;
    TestAnalysisFragment testFragment;
    SectionalAnalysisFragment sectionalFragment;
    TimeAnalysisFragment timeFragment;
    ComparativeAnalysisFragment comparativeFragment;
    TabPagerAdapter pagerAdapter;
    /**
     * The order of this list fixes the page indices that onClick and onPageSelected rely on: 0 brief, 1
     * question-wise, 2 sectional, 3 time, 4 comparative.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Tracks whether the four non-brief buttons were last enabled by updateTestButtons;
     * updateTabHighlight reads it so it does not overwrite their disabled look. It starts true, so
     * the buttons stay enabled when no test_info row exists.
     */
    boolean buttonsEnabled = true;

    /**
     * Kept in a field so the same object is registered in onResume and unregistered in onPause,
     * since unregistering needs the identical instance.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
			CommonUtil.log(CommonUtil.LogLevel.ERROR,"broadcast received","received....");
            // Only the action registered in onResume reaches here; the check keeps other actions
            // from refreshing the buttons.
            if(intent.getAction().equals("TEST_UPLOADED"))
            {
                updateTestButtons();
            }
        }
    };

    /**
     * Builds the page list in the index order that onClick and onPageSelected use. The brief,
     * sectional, time and comparative fragments all receive the same briefFragArgs Bundle object
     * holding test_id, ttakenId, main_cat_id and main_cat_name. The question-wise fragment gets
     * the fragmentArgs field, which adds the language, mode and database flags. It expects the
     * intent to carry extras with a test_id, which it dereferences.
     */
    private List<Fragment> createFragments() 
    {
        final List<Fragment> fragments = new ArrayList<>();

        briefFragment = new BriefAnalysisFragment();
        Bundle briefFragArgs = new Bundle();
        briefFragArgs.putString("test_id",getIntent().getStringExtra("test_id"));
        briefFragArgs.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        briefFragArgs.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        briefFragArgs.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        briefFragment.setArguments(briefFragArgs);

        testFragment = new TestAnalysisFragment();
        fragmentArgs.putString("test_id",getIntent().getStringExtra("test_id"));
        fragmentArgs.putString("ttakenId",getIntent().getStringExtra("ttakenId"));
        fragmentArgs.putInt("lang",getIntent().getExtras().getInt("lang"));
        fragmentArgs.putBoolean("languageFlag",getIntent().getExtras().getBoolean("languageFlag"));
        // Fixed values, not copied from the intent.
        fragmentArgs.putInt("test_mode",1);
        fragmentArgs.putBoolean("boolFlag",false);
        fragmentArgs.putString("main_cat_id",getIntent().getExtras().getString("main_cat_id"));
        fragmentArgs.putString("main_cat_name",getIntent().getExtras().getString("main_cat_name"));
        fragmentArgs.putBoolean("no_entry_in_database",getIntent().getExtras().getBoolean("no_entry_in_database"));
        testFragment.setArguments(fragmentArgs);

        sectionalFragment = new SectionalAnalysisFragment();
        sectionalFragment.setArguments(briefFragArgs);

        timeFragment = new TimeAnalysisFragment();
        timeFragment.setArguments(briefFragArgs);

        comparativeFragment = new ComparativeAnalysisFragment();
        comparativeFragment.setArguments(briefFragArgs);

        fragments.add(briefFragment);
        fragments.add(testFragment);
        fragments.add(sectionalFragment);
        fragments.add(timeFragment);
        // General tests have no comparative page
        if(!getIntent().getExtras().getString("test_id").contains("gen"))
        {
            fragments.add(comparativeFragment);
        }
        return fragments;
    }


    /**
     * Puts the row back into its unselected look before onClick styles the tapped button. The
     * brief button is always reset first. When buttonsEnabled is false the method returns there,
     * so the four disabled buttons keep the disabled drawable and grey text that updateTestButtons
     * gave them. Otherwise all five get the analysis_option_selected background and blue text, and
     * onClick then gives the chosen one the pack_selected_btn_states background and white text.
     */
    @SuppressLint({"NewApi", "UseCompatLoadingForDrawables"})
    private void updateTabHighlight() 
    {
        briefButton.setBackgroundResource(R.drawable.analysis_option_selected);
        if(!buttonsEnabled)
            return;

        comparativeButton.setBackgroundResource(R.drawable.analysis_option_selected);
        timeWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
        sectionWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
        queWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);

        briefButton.setTextColor(Color.parseColor("#0086c5"));
        queWiseButton.setTextColor(Color.parseColor("#0086c5"));
        timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
        sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
        comparativeButton.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Reads DTflag from the test_info row for this test and user. A value of "N" in any letter
     * case disables the question-wise, sectional, time and comparative buttons, gives them the
     * disabled drawable and grey text, and clears buttonsEnabled. Any other value enables them
     * with the normal drawable and blue text. The brief button is never touched. This runs from
     * onCreate when a row exists and from uploadReceiver on each TEST_UPLOADED broadcast.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateTestButtons()
    {
        String DTflag = dbHelper.getFirstColumnValue("test_info","DTflag",testUserClause());
        if(DTflag.equalsIgnoreCase("N"))
        {
            buttonsEnabled = false;
            queWiseButton.setEnabled(false);
            comparativeButton.setEnabled(false);
            sectionWiseButton.setEnabled(false);
            timeWiseButton.setEnabled(false);

            comparativeButton.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
            timeWiseButton.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
            sectionWiseButton.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));
            queWiseButton.setBackground(ContextCompat.getDrawable(this,R.drawable.analysis_btn_disabled));

            comparativeButton.setTextColor(Color.parseColor("#BEBBBA"));
            queWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
            sectionWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
            timeWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
        }
        else
        {
            buttonsEnabled = true;
            queWiseButton.setEnabled(true);
            comparativeButton.setEnabled(true);
            sectionWiseButton.setEnabled(true);
            timeWiseButton.setEnabled(true);

            comparativeButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            timeWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectionWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            queWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));

            queWiseButton.setTextColor(Color.parseColor("#0086c5"));
            timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
            sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
            comparativeButton.setTextColor(Color.parseColor("#0086c5"));
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll offsets and scroll state are not used,
     * only the selection handled in onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    {

    }

    @Override
    public void onPageScrollStateChanged(int state) 
    {

    }

    /**
     * Runs when the pager selects a different page, as each setCurrentItem from onClick does, and
     * asks that page's fragment to load its content. Position 4 can occur only when
     * createFragments added the comparative fragment.
     */
    @Override
    public void onPageSelected(int position) 
    {
        switch (position)
        {
            case 0:
                briefFragment.loadBriefAnalysis();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "briefAnalysisFragment ", "briefAnalysisFragment ");
                break;
                
            case 1:
                testFragment.loadTestContent();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "testFrag ", "testFrag ");
                break;
                
            case 2:
                sectionalFragment.loadSectionalAnalysis();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
                break;
                
            case 3:
                timeFragment.loadTimeAnalysis();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "timeAnalysisFragment ", "timeAnalysisFragment ");
                break;
            
            case 4:
                comparativeFragment.loadComparison();
                break; 
        }
    }

    @Override
    public void onBackPressed()
    {
        // Sets the shared GlobalState.isPaused flag before the default back handling runs; the
        // toolbar's up arrow also goes through this method.
        GlobalState.isPaused = true;
        super.onBackPressed();
    }

    /**
     * Maps each button id to its page index in the fragments list; the resulting pager change
     * reaches onPageSelected, which loads the page. A disabled button delivers no clicks, so when
     * DTflag is "N" only the brief case can run.
     */
    @SuppressLint({"NewApi", "UseCompatLoadingForDrawables"})
    @Override
    public void onClick(View v) 
    {
        switch(v.getId())
        {
            case R.id.brief_analysis : 
            updateTabHighlight();
            briefButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            briefButton.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(0);
                break; 
                
            case R.id.que_wise : 
            updateTabHighlight();
			queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            queWiseButton.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(1);
                break; 
                
            case R.id.section_wise : 
            updateTabHighlight();
			sectionWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            sectionWiseButton.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(2);
                break; 
                
            case R.id.time_wise : 
            updateTabHighlight();
			timeWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
            timeWiseButton.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(3);
                break; 
                
            case R.id.comparative_btn:
                updateTabHighlight();
                comparativeButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                comparativeButton.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        // Must exist before createFragments, which writes the question-wise arguments into it.
        fragmentArgs = new Bundle();
        externalDirPath = CommonUtil.getExternalDirPath(this);
        dbHelper = CommonUtil.getDatabase(this);

        viewPager = findViewById(R.id.analysisPager);
        toolbar = findViewById(R.id.analysis_toolbar);
        pageLayout = findViewById(R.id.general_analysis_page);

        setSupportActionBar(toolbar);
        
        // A missing extras bundle or title extra is caught and printed, and the screen keeps its
        // default title and no subtitle.
        try
        {
           setTitle(getIntent().getExtras().getString("test_name"));
           toolbar.setSubtitle(getIntent().getExtras().getString("date")); 
        }
        catch(Exception e){ e.printStackTrace(); }

        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this,R.color.title_color));

        Drawable backArrowIcon = ContextCompat.getDrawable(this,R.drawable.back_arrow);
        // Fails fast with a NullPointerException if the back_arrow drawable cannot be loaded,
        // before the color filter is applied to it.
        Objects.requireNonNull(backArrowIcon);
        backArrowIcon.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(backArrowIcon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        briefButton = findViewById(R.id.brief_analysis);
        queWiseButton = findViewById(R.id.que_wise);
        sectionWiseButton = findViewById(R.id.section_wise);
        timeWiseButton = findViewById(R.id.time_wise);
        comparativeButton = findViewById(R.id.comparative_btn);

        // View.GONE also removes the button's space from the row; this matches createFragments
        // leaving out the comparative page for the same test ids.
        if(getIntent().getExtras().getString("test_id").contains("gen"))
        {
            comparativeButton.setVisibility(View.GONE);
        }

        // Only the button is hidden; the sectional fragment is still created at index 2, so the
        // time and comparative pages keep indices 3 and 4.
        if(getIntent().getExtras().getBoolean("show_sectional_analysis"))
        {
            sectionWiseButton.setVisibility(View.VISIBLE);
        }
        else
        {
            sectionWiseButton.setVisibility(View.GONE);
        }

        fragments.addAll(createFragments());

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
		// A limit of 5 on each side covers every page of a list of at most five, so the pager
		// keeps all fragments alive instead of destroying the pages it moves away from.
		viewPager.setOffscreenPageLimit(5);

        progressDialog = new ProgressDialog(this);

        briefButton.setOnClickListener(this);
        queWiseButton.setOnClickListener(this);
        sectionWiseButton.setOnClickListener(this);
        timeWiseButton.setOnClickListener(this);
        comparativeButton.setOnClickListener(this);

        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so the initial selection does not call onPageSelected.
        viewPager.addOnPageChangeListener(this);

        // Without a matching test_info row the DTflag lookup is skipped, and the buttons keep the
        // enabled state from the layout.
        if(dbHelper.countRows("test_info",testUserClause())>0)
        {
            updateTestButtons();
        }
    }

    /**
     * Builds the WHERE clause that countRows and getFirstColumnValue share for this test and the
     * stored user. sqlEscapeString wraps each value in single quotes and doubles any quote inside
     * it, and String.valueOf turns a missing value into the text null. For test_id 12 and user_id
     * 7 the result is test_id= '12' AND user_id= '7'.
     */
    private String testUserClause()
    {
        return "test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getStringExtra("test_id")))
                + " AND user_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(this,"user_id")));
    }


    /**
     * action_home opens B2bDashboard with NEW_TASK and CLEAR_TOP, which closes any activities
     * above an existing dashboard in its task. The up arrow reuses onBackPressed, so it also sets
     * GlobalState.isPaused. The superclass result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {

        switch(item.getItemId())
            {
                case R.id.action_home :
                    Intent i = new Intent(this,B2bDashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;
                    
				case android.R.id.home : 
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break; 
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // Paired with the registration in onResume. The catch absorbs the exception thrown when
            // the receiver is not registered at this point.
            unregisterReceiver(uploadReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the screen is resumed, so an upload finishing in the background
        // refreshes the button states.
        registerReceiver(uploadReceiver,new IntentFilter("TEST_UPLOADED"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared references only if they still point at this instance's views.
        if(viewPager == findViewById(R.id.analysisPager))
        {
            // If another instance was created in the meantime, it has already replaced both fields
            // with its own views, and the check leaves those in place.
            viewPager = null;
            pageLayout = null;
        }
    }

    /**
     * Only calls the superclass; no state is prepared at this point.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
    }

}
