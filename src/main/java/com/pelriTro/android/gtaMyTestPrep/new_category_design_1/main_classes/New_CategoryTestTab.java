/*
 * Builds the same topic screen on ViewPager2: up to three pages (tests, PDFs, videos) are chosen
 * by counts in the launching Intent, and TabLayoutMediator keeps custom tabs in step with the
 * adapter. onCreate follows a fixed order: read extras, bind views, set up the toolbar, create an
 * empty adapter, register a fragment callback, attach the pager and mediator, and finally fill the
 * pages. tabTitles and the adapter's fragment list are built in the same pass, so tab i and page i
 * always match. PDF pages request their list whenever they resume, through the lifecycle callback
 * rather than a page-change listener.
 */
package com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefsHelper;
import app.testlist.PdfListFragment;
import app.testlist2.TestListFragment;
import app.testlist2.VideoListFragment;

public class New_CategoryTestTab extends AppCompatActivity {
	private int type, totalTests, totalPdf, totalVideo;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	private ViewPager2 viewPager;
	private String topicName;
	/**
	 * Rebuilt in setupViewPagerContent. setupTabView reads it by position, so it must hold a title
	 * for every page before the mediator builds tabs.
	 */
	private List<String> tabTitles = new ArrayList<>();
	private CategoryStateAdapter adapter;

	private void readIntentExtras()
	{
		getIntent().getStringExtra("category_id");
		getIntent().getStringExtra("category_name");
		// Only topicName, type and the three totals are kept; a missing int extra reads as 0.
		topicName = getIntent().getStringExtra("topic_name");
		getIntent().getIntExtra("exam_level_id", 0);
		getIntent().getStringExtra("sub_cat_id");
		getIntent().getIntExtra("topic_id", 0);
		type = getIntent().getIntExtra("type", 0);
		totalTests = getIntent().getIntExtra("total_test", 0);
		totalPdf = getIntent().getIntExtra("total_pdf", 0);
		totalVideo = getIntent().getIntExtra("total_video", 0);
	}

	private void setupTabView(TabLayout.Tab tab, int position)
	{
		ConstraintLayout tabView = (ConstraintLayout)
				LayoutInflater.from(this).inflate(R.layout.new_category_custom_tab, tabLayout, false);
		TextView tabIcon = tabView.findViewById(R.id.tab_ic);
		TextView tabTitle = tabView.findViewById(R.id.tab_title);
		// The trailing space is trimmed off again before setTabIcon, so matching sees the bare
		// title.
		tabTitle.setText(tabTitles.get(position) + "" + " ");
		tab.setCustomView(tabView);
		setTabIcon(tabIcon, tabTitle.getText().toString().trim());
	}

	private void setTabIcon(TextView tabIcon, String tab_title) {
		// Case is ignored, so "PDF" matches the Pdf branch; a title matching none of the three
		// leaves the icon as inflated.
		if (tab_title.equalsIgnoreCase("Tests")) {
			tabIcon.setText(getResources().getString(R.string.category_test_icon));
		} else if (tab_title.equalsIgnoreCase("Pdf")) {
			tabIcon.setText(getResources().getString(R.string.category_pdf_icon));
		} else if (tab_title.equalsIgnoreCase("Videos")) {
			tabIcon.setText(getResources().getString(R.string.category_video_icon));
		}
	}

	private void setupToolbar()
	{
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		// Tints the back arrow white with SRC_ATOP to match the white title.
		Drawable dr = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		dr.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(dr);
		// readIntentExtras must run before this, or topicName is still null here.
		getSupportActionBar().setTitle(topicName);
	}

	private void bindViews()
	{
		toolbar = findViewById(R.id.toolbar);
		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.viewpager);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void setupViewPagerContent()
	{
		int total = 0;
		List<Fragment> fragments = new ArrayList<>();
		// Starts a fresh list on each call. Pages are added in the order Tests, PDF, Videos,
		// skipping any kind whose count is zero or below, and each gets the whole extras Bundle as
		// its arguments.
		tabTitles = new ArrayList<>();
		if (totalTests > 0) {
			total++;
			TestListFragment fragment = new TestListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			fragments.add(fragment);
			tabTitles.add("Tests");
		}
		if (totalPdf > 0) {
			total++;
			PdfListFragment fragment = new PdfListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			fragments.add(fragment);
			tabTitles.add("PDF");
		}
		if (totalVideo > 0) {
			total++;
			VideoListFragment fragment = new VideoListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			fragments.add(fragment);
			tabTitles.add("Videos");
		}

		// With zero or one page the tab strip is hidden.
		if (total <= 1) {
			tabLayout.setVisibility(View.GONE);
		}

		// Called before setCurrentItem because ViewPager2 clamps the index against the adapter's
		// item count and ignores the call while that count is zero. For example, with tests and
		// PDFs only, type 3 asks for index 2, which is clamped to 1.
		adapter.setFragments(fragments);
		if (type == 3) {
			viewPager.setCurrentItem(2);
		} else if (type == 2) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}
		// Tells the pager and the mediator that the whole list changed. The mediator then rebuilds
		// every tab, calling setupTabView for each position.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_category_test_tab);
		readIntentExtras();
		bindViews();
		setupToolbar();
		// Created empty and set on the pager before any pages exist; the pages arrive later
		// through setFragments.
		adapter = new CategoryStateAdapter(getSupportFragmentManager(), getLifecycle());
		// The PDF page asks the server for its list only when its host calls loadPdfList(), as
		// CategoryTestTab does on selecting it; ViewPager2 resumes the page that is selected.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentResumed(FragmentManager fm, Fragment f) {
				// Fires on every resume of a PDF page, including after returning to this screen,
				// so the list is requested each time. The false flag limits this to fragments held
				// directly by the activity's FragmentManager, which is where this adapter places
				// its pages.
				if (f instanceof PdfListFragment) {
					((PdfListFragment) f).loadPdfList();
				}
			}
		}, false);
		viewPager.setAdapter(adapter);
		// The mediator needs the adapter already set on the pager, and it calls setupTabView for
		// each tab it creates.
		new TabLayoutMediator(tabLayout, viewPager, this::setupTabView).attach();
		setupViewPagerContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				onOptionsItemSelected = true;
				break;
		}
		if (!onOptionsItemSelected) {
			onOptionsItemSelected = super.onOptionsItemSelected(item);
		}
		return onOptionsItemSelected;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores show_online_test as true each time the screen resumes.
		PrefsHelper.putBoolean(getApplicationContext(), "show_online_test", true);
		TCYClassrooms.getInstance().logItemEvent("CategoryTestTab");
	}


	/**
	 * Hands out prebuilt fragments by position: createFragment returns the list's own instance
	 * rather than a new one.
	 */
	static class CategoryStateAdapter extends FragmentStateAdapter {

		private List<Fragment> fragments = new ArrayList<>();

		public CategoryStateAdapter(FragmentManager fm, Lifecycle lifecycle) {
			super(fm, lifecycle);
		}

		void setFragments(List<Fragment> fragments) {
			// Replaces the list by reference without notifying, so the caller must call
			// notifyDataSetChanged afterwards.
			this.fragments = fragments;
		}

		@Override
		public int getItemCount() {
			return fragments.size();
		}

		@Override
		public Fragment createFragment(int position) {
			return fragments.get(position);
		}
	}
}
