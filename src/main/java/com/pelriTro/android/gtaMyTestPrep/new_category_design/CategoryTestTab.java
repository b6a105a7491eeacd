/*
 * Shows one topic's study material as up to three swipeable pages (tests, PDFs, videos), chosen
 * from counts passed in the launching Intent. onCreate reads those counts, setupViewPager adds a
 * page only for each kind whose count is above zero, TabLayout builds one tab per page, and
 * setupTabViews then swaps each tab for a custom icon-and-title view. A page loads its list only
 * when it is selected: the page-change listener calls the matching load method, and the
 * pendingInitialSelect flag makes the first scroll callback do the same for the page shown at
 * start.
 */
package com.pelriTro.android.gtaMyTestPrep.new_category_design;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.network.ConnectivityHelper;
import app.testlist.PdfListFragment;
import app.testlist.TestListFragment;
import app.testlist2.VideoListFragment;

public class CategoryTestTab extends AppCompatActivity {
	/**
	 * type picks the starting page. The three totals decide which pages exist, and each reads as
	 * 0, meaning no page, when its extra is absent.
	 */
	private int type, totalTests, totalPdf, totalVideo;
	private TabLayout tabLayout;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with these two animations; it must run after
		// super.onBackPressed to take effect on the finish.
		overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_test_tab);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		//get data from the Intent
		getIntent().getStringExtra("category_id");
		getIntent().getStringExtra("category_name");
		String topic_name = getIntent().getStringExtra("topic_name");
		getIntent().getIntExtra("exam_level_id", 0);
		getIntent().getStringExtra("sub_cat_id");
		getIntent().getIntExtra("topic_id", 0);
		type = getIntent().getIntExtra("type", 0);
		totalTests = getIntent().getIntExtra("total_test", 0);
		totalPdf = getIntent().getIntExtra("total_pdf", 0);
		totalVideo = getIntent().getIntExtra("total_video", 0);

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		// Tints the standard back arrow white with SRC_ATOP so it matches the white toolbar title.
		Drawable dr = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		dr.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(dr);
		setTitle(topic_name);

		ViewPager viewPager = findViewById(R.id.viewpager);
		// The adapter must be filled before setupWithViewPager, which creates one tab per page
		// from getPageTitle.
		setupViewPager(viewPager);

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		int tabCount = tabLayout.getTabCount();
		// With zero or one page the tab strip is hidden, since there is nothing to switch between;
		// the pager still shows the single page.
		if (tabCount == 0 || tabCount == 1) {
			tabLayout.setVisibility(View.GONE);
		}
		// Custom tab views must be applied after setupWithViewPager, because that call rebuilds
		// the tab list from the adapter.
		setupTabViews();
	}

	private void setupTabViews() {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			ConstraintLayout tabView = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.category_custom_tab, tabLayout, false);
			TextView tabIcon = tabView.findViewById(R.id.tab_ic);
			TextView tabTitle = tabView.findViewById(R.id.tab_title);
			// The trailing space appears only in the shown title. It is trimmed off again before
			// matching, so setTabIcon sees the bare page title.
			tabTitle.setText(tab.getText() + "" + " ");
			tab.setCustomView(tabView);
			setTabIcon(tabIcon, tabTitle.getText().toString().trim());
		}
	}

	private void setTabIcon(TextView tabIcon, String tab_title) {
		// Matching ignores case, so the adapter title "PDF" takes the Pdf branch; a title matching
		// none of the three leaves the icon text as inflated.
		if (tab_title.equalsIgnoreCase("Tests")) {
			tabIcon.setText(getResources().getString(R.string.category_test_icon));
		} else if (tab_title.equalsIgnoreCase("Pdf")) {
			tabIcon.setText(getResources().getString(R.string.category_pdf_icon));
		} else if (tab_title.equalsIgnoreCase("Videos")) {
			tabIcon.setText(getResources().getString(R.string.category_video_icon));
		}

		// The category font is applied to the icon view whichever branch ran.
		CommonUtil.applyFont(this, tabIcon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
	}

	/**
	 * Set true each time the pager is built and cleared by the first onPageScrolled call. The
	 * listener is added after setCurrentItem, so it never hears the start page selected, and this
	 * flag makes that page load its list too.
	 */
	private boolean pendingInitialSelect;
	private void setupViewPager(ViewPager viewPager) {
		pendingInitialSelect = true;
		CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
		int total = 0;
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTT", "t=" + totalTests + " p=" + totalPdf + " v=" + totalVideo);
		// Pages are added in a fixed order, Tests, PDF, Videos, skipping any kind with no items,
		// and each fragment gets the activity's whole extras Bundle as its arguments.
		if (totalTests > 0) {
			total++;
			TestListFragment fragment = new TestListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			adapter.addFragment(fragment, "Tests");
		}
		if (totalPdf > 0) {
			total++;
			PdfListFragment fragment = new PdfListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			adapter.addFragment(fragment, "PDF");
		}
		if (totalVideo > 0) {
			total++;
			VideoListFragment fragment = new VideoListFragment();
			Bundle bundle = getIntent().getExtras();
			fragment.setArguments(bundle);
			adapter.addFragment(fragment, "Videos");
		}

		viewPager.setAdapter(adapter);
		// Keeps every created page alive, so switching tabs does not destroy and rebuild a list
		// that has already loaded.
		viewPager.setOffscreenPageLimit(total);

		// type maps to a position: 3 gives 2, 2 gives 1, anything else gives 0. Positions count
		// only the pages that exist, and ViewPager clamps an index past the last page to the last
		// page; with tests and videos only, type 3 lands on index 1.
		if (type == 3) {
			viewPager.setCurrentItem(2);
		} else if (type == 2) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int nPosition, float nPositionOffSet, int nPositionPixels) {
				// the first scroll callback also selects the initially shown page
				if (pendingInitialSelect) {
					onPageSelected(viewPager.getCurrentItem());
					pendingInitialSelect = false;
				}
			}
			@Override
			public void onPageScrollStateChanged(int i) {}
			@Override
			public void onPageSelected(int i) {
				// getItem returns the instance stored by instantiateItem, so the load call reaches
				// the fragment that is actually attached.
				if (adapter.getItem(i) instanceof TestListFragment) {
					((TestListFragment) adapter.getItem(i)).loadTestList();
				} else if (adapter.getItem(i) instanceof PdfListFragment) {
					((PdfListFragment) adapter.getItem(i)).loadPdfList();
				} else if (adapter.getItem(i) instanceof VideoListFragment) {
					((VideoListFragment) adapter.getItem(i)).loadVideoList();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow behaves like Back, including the exit animation; any
				// other item goes to the superclass.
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectivityHelper.getInstance(this)
				.isNetworkAvailable();
		TCYClassrooms.getInstance()
				.logItemEvent("CategoryTestTab");
	}


	/**
	 * Holds pages and titles in two parallel lists indexed by position. addFragment must be called
	 * for every page before the adapter is set on the pager.
	 */
	class CategoryPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the activity is recreated, the FragmentManager may return a restored fragment
			// rather than the one in the list. Storing it back keeps getItem, and so the load
			// calls, pointed at the live instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}
}
