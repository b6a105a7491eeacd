/*
 * Shows two tabbed pages of tests, assigned and missed, in a ViewPager, and refreshes a page's
 * list each time that page is selected. TestsPagerAdapter keeps fragments and titles in matching
 * order; setupViewPager fills it, and the TabLayout takes its tab names from the adapter's titles.
 * From resume to pause, a receiver listens for connectivity changes and logs whether the network
 * is available.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import app.testhistory.TestHistoryFragment2;

import app.ralnoren.TestHistoryFragment;

import app.network.ConnectivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TutorAssignedTests extends AppCompatActivity {
	TestHistoryFragment2 assignedTestsFragment;
	/**
	 * Set in onCreate from the "action_screen" extra; it is null when the extra is absent.
	 */
	String actionScreen = "";
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent) {
			// Only the connectivity broadcast passes both checks; any other registered action does
			// nothing here.
			if (intent.getAction() != null && intent.getAction().contains(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					try {
						if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
							CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "NET", "connected " +
									"NEW_NOTIFICATION_RECEIVED_LISTENER");
						} else {
							CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "NET", "not connected");
						}
					} catch (Exception es) {
						CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Receive exception=", es.toString());
					}
				}
			}
		}
	};
	
	private void setupViewPager (ViewPager viewPager) {
		final TestsPagerAdapter adapter = new TestsPagerAdapter(getSupportFragmentManager());
		adapter.addFragment((assignedTestsFragment = new TestHistoryFragment2()), "Assigned Tests");
		adapter.addFragment(new TestHistoryFragment(), "Missed");
		viewPager.setAdapter(adapter);
		// With two pages, a limit of 1 keeps both fragments alive while either one is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled (int position, float pos, int i1) {
			}
			@Override
			public void onPageScrollStateChanged (int position) {
			}
			@Override
			public void onPageSelected (int position) {
				// These casts depend on the order of the addFragment calls above:
				// TestHistoryFragment2 at 0 and TestHistoryFragment at 1.
				if (position == 0) {
					((TestHistoryFragment2) adapter.getItem(position)).refreshTests();
				} else if(position == 1) {
					((TestHistoryFragment) adapter.getItem(position)).refreshTests();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed () {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tutor_assigned_tests);
		actionScreen = getIntent().getStringExtra("action_screen");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("Tests");
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Tabs are built from the adapter's page titles, so this must come after setupViewPager.
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem) {
		int id = menuItem.getItemId();
		boolean processed = false;
		// Home behaves like back; any other item falls through to the default handling.
		if (id == android.R.id.home) {
			onBackPressed();
			processed = true;
		}
		
		if (!processed) {
			processed = super.onOptionsItemSelected(menuItem);
		}
		return processed;
	}
	
	static class TestsPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		
		public TestsPagerAdapter (FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount () {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle (int position) {
			return titles.get(position);
		}
		@Override
		public Fragment getItem (int position) {
			return fragments.get(position);
		}
		@Override
		public Object instantiateItem (ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}
		/**
		 * Must be called before the adapter is set. The index of a fragment and its title stay
		 * aligned because both lists grow together.
		 */
		public void addFragment (Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
			// registered, so the call is guarded.
			unregisterReceiver(connectivityReceiver);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
		// Registered on every resume, matching the unregister in onPause.
		registerReceiver(connectivityReceiver, intentFilter);
		ConnectivityHelper.getInstance(this).isNetworkAvailable();
	}
}
