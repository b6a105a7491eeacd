/*
 * Shows the analysis of one taken test as a set of pages in a non-swipeable pager, with a row of
 * buttons that choose the page. onCreate reads the launching intent's extras, hides the
 * comparative button for test ids containing "gen", shows or hides the sectional button by flag,
 * and builds the page fragments through createFragments before handing them to a TabPagerAdapter.
 * Button clicks restyle the buttons and move the pager to a fixed index, while pager scroll-state
 * callbacks call a fragment's load method. Every onStart writes an analysis record for this user,
 * category, test and attempt through TestDatabase.
 */
package com.pelriTro.android.gtaMyTestPrep.analytics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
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

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapter3.TabPagerAdapter;

import app.analysis.BriefAnalysisFragment;
import app.analysis.TestAnalysisFragment;
import app.analysis.ComparativeAnalysisFragment;
import app.analysis.TimeAnalysisFragment;
import app.analysis.SectionalAnalysisFragment;
import app.testdata.TestDatabase;

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Static, so it is shared across instances and reassigned by each onCreate.
	 */
	public static NonSwipeableViewPager viewPager;
	public static LinearLayout pageLayout;
	/** The answers of the last test submitted, {"resume": {question id: {answer, answered}}}, for the question-wise page whose attempt neither its opener ("testattempted") nor the server's finished hands on. */
	public static String lastAttempt = "";
	Button briefButton, queWiseButton, sectionWiseButton, timeWiseButton, comparativeButton;
	Toolbar toolbar;
	TestDatabase analysisLoader;
	String externalDirPath;
	ProgressDialog progressDialog;
	/**
	 * Must be created before createFragments runs, because that method fills it and hands it to
	 * the question-wise fragment.
	 */
	Bundle fragmentArgs;
	BriefAnalysisFragment briefAnalysisFragment;
	TestAnalysisFragment testFragment;
	SectionalAnalysisFragment sectionalFragment;
	TimeAnalysisFragment timeAnalysisFragment;
	ComparativeAnalysisFragment comparativeFragment;
	TabPagerAdapter pagerAdapter;
	/**
	 * Filled once in onCreate and given to the pager adapter, so its order fixes the page indices
	 * used by onClick.
	 */
	private final List<Fragment> fragments = new ArrayList<>();

	/**
	 * Builds the pages in the order brief, question-wise, sectional, time, and then comparative,
	 * giving indices 0 to 4. The intent must carry extras, since getExtras() is dereferenced
	 * directly.
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<>();
		briefAnalysisFragment = new BriefAnalysisFragment();
		Bundle sharedArgs = new Bundle();
		sharedArgs.putString("test_id", getIntent().getStringExtra("test_id"));
		sharedArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		sharedArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		sharedArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		// The same sharedArgs instance is also given to the sectional, time and comparative
		// fragments, so those four share one argument Bundle.
		briefAnalysisFragment.setArguments(sharedArgs);

		testFragment = new TestAnalysisFragment();
		fragmentArgs.putString("test_id", getIntent().getStringExtra("test_id"));
		fragmentArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		// Only the question-wise fragment receives the language, test_mode, boolFlag and
		// no_entry_in_database values.
		fragmentArgs.putInt("lang", getIntent().getExtras().getInt("lang"));
		fragmentArgs.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
		fragmentArgs.putInt("test_mode", 1);
		fragmentArgs.putBoolean("boolFlag", false);
		fragmentArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		fragmentArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		fragmentArgs.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
		testFragment.setArguments(fragmentArgs);

		sectionalFragment = new SectionalAnalysisFragment();
		sectionalFragment.setArguments(sharedArgs);
		timeAnalysisFragment = new TimeAnalysisFragment();
		timeAnalysisFragment.setArguments(sharedArgs);
		comparativeFragment = new ComparativeAnalysisFragment();
		comparativeFragment.setArguments(sharedArgs);
		fragments.add(briefAnalysisFragment);
		fragments.add(testFragment);
		fragments.add(sectionalFragment);
		// The sectional page is always added, even when its button is hidden, so the time page
		// stays at index 3. For example, test_id "gen12" yields four pages, and "mock7" yields
		// five.
		fragments.add(timeAnalysisFragment);
		// General tests have no comparative analysis page
		if (!getIntent().getExtras().getString("test_id").contains("gen")) {
			fragments.add(comparativeFragment);
		}
		return fragments;
	}

	@SuppressLint({"NewApi", "UseCompatLoadingForDrawables"})
	private void resetTabButtons() {
		briefButton.setBackgroundResource(R.drawable.analysis_option_selected);
		if(!highlightAll)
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

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Starts true, and is read only by resetTabButtons.
	 */
	boolean highlightAll=true;

	@Override
	public void onPageSelected(int position) {
		// The switch is on the selected page, and cases 0 to 4 each call one fragment's load method.
		switch (position) {
			case 0:
				briefAnalysisFragment.loadBriefAnalysis();
				CommonUtil.log(CommonUtil.LogLevel.ERROR,
						"briefAnalysisFragment ", "briefAnalysisFragment ");
				break;
			case 1:
				testFragment.loadTestContent();
				CommonUtil.log(CommonUtil.LogLevel.ERROR,
						"testFrag ", "testFrag ");
				break;
			case 2:
				sectionalFragment.loadSectionalAnalysis();
				CommonUtil.log(CommonUtil.LogLevel.ERROR,
						"sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
				break;
			case 3:
				timeAnalysisFragment.loadTimeAnalysis();
				CommonUtil.log(CommonUtil.LogLevel.ERROR,
						"timeAnalysisFragment ", "timeAnalysisFragment ");
				break;
			case 4:
				comparativeFragment.loadComparison();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({"NewApi", "UseCompatLoadingForDrawables"})
	@Override
	public void onClick(View view) {
		// Each case resets all buttons, then gives the pressed one the pack_selected_btn_states
		// background and white text, then moves the pager. The indices follow the fragment order,
		// not the button order: time is 3 and comparative is 4.
		switch (view.getId()) {

			case R.id.brief_analysis:
				resetTabButtons();
				briefButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				briefButton.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(0);
				break;
			case R.id.que_wise:
				resetTabButtons();
				queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				queWiseButton.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(1);
				break;
			case R.id.section_wise:
				resetTabButtons();
				sectionWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				sectionWiseButton.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(2);
				break;
			case R.id.comparative_btn:
				resetTabButtons();
				comparativeButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				comparativeButton.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(4);
				break;
			case R.id.time_wise:
				resetTabButtons();
				timeWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				timeWiseButton.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(3);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_analysis);
		fragmentArgs = new Bundle();
		externalDirPath = CommonUtil.getExternalDirPath(this);
		analysisLoader = CommonUtil.getDatabase(this);

		viewPager = findViewById(R.id.analysisPager);
		toolbar = findViewById(R.id.analysis_toolbar);
		pageLayout = findViewById(R.id.general_analysis_page);
		setSupportActionBar(toolbar);
		CommonUtil.requestReview();
		// A missing title or date extra only prints the stack trace and leaves the default title.
		// The extras read later in onCreate have no such guard.
		try {
			setTitle(getIntent().getExtras().getString("test_name"));
			toolbar.setSubtitle(getIntent().getExtras().getString("date"));
		} catch (Exception exppMsg) {
			exppMsg.printStackTrace();
		}

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));


		// requireNonNull throws if the drawable cannot be loaded. SRC_ATOP then tints the arrow
		// white while keeping its shape.
		@SuppressLint("UseCompatLoadingForDrawables") Drawable backArrow = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.back_arrow));
		backArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(backArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		briefButton = findViewById(R.id.brief_analysis);
		queWiseButton = findViewById(R.id.que_wise);
		sectionWiseButton = findViewById(R.id.section_wise);
		timeWiseButton = findViewById(R.id.time_wise);
		comparativeButton = findViewById(R.id.comparative_btn);

		// This uses the same "gen" substring test as createFragments, so the hidden button matches
		// the missing comparative page.
		if (getIntent().getExtras().getString( "test_id" ).contains( "gen" )) {
			comparativeButton.setVisibility( View.GONE );
		}
		if(getIntent().getExtras().getBoolean("show_sectional_analysis")){
			sectionWiseButton.setVisibility( View.VISIBLE );
		}
		else{
			sectionWiseButton.setVisibility( View.GONE );
		}
		// This must come after fragmentArgs is created and after the intent checks above.
		fragments.addAll( createFragments() );
		pagerAdapter = new TabPagerAdapter( getSupportFragmentManager(), fragments );
		viewPager.setAdapter( pagerAdapter );
		// A limit of 5 pages on each side keeps every page alive, so the fragment fields keep
		// pointing at attached instances.
		viewPager.setOffscreenPageLimit( 5 );


		progressDialog = new ProgressDialog(this);

		briefButton.setOnClickListener(this);
		queWiseButton.setOnClickListener(this);
		sectionWiseButton.setOnClickListener(this);
		timeWiseButton.setOnClickListener(this);
		comparativeButton.setOnClickListener(this);


		GlobalState.isCancelled = true;
		// The page-change listener is added only after this call, so setting the initial page does
		// not reach onPageScrollStateChanged.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_home:
				// These flags clear the existing task, so the dashboard becomes the only activity,
				// and back will not return here.
				Intent intentDash = new Intent(GeneralAnalysis.this, B2bDashboard.class);
				intentDash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentDash);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;

			case android.R.id.home:
				// The toolbar arrow acts like the system back button, using the same slide
				// animation as the home action.
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
		}
		// Both handled items still fall through to the superclass result instead of returning
		// true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This local variable shadows the analysisLoader field, and a new TestDatabase is built on
		// each start. The record is saved every time the activity becomes visible, including when
		// it returns from the background.
		TestDatabase analysisLoader = new TestDatabase(this);
		analysisLoader.saveAnalysis(PrefsHelper.getString(this, "user_id"),getIntent().getExtras().getString("main_cat_id"),getIntent().getStringExtra("test_id"), getIntent().getStringExtra("ttakenId"));
	}

	@Override
	protected void onDestroy() {
		if (viewPager == findViewById(R.id.analysisPager)) {
			viewPager = null;
		}
		if (pageLayout == findViewById(R.id.general_analysis_page)) {
			pageLayout = null;
		}
		super.onDestroy();
	}
}
