/*
 * Shows one test's workflow as four swipeable pages: download, upload, solutions and reports.
 * onCreate copies the launching intent's extras into preferences and an analytics object, but it
 * builds no pages. onResume starts a permission check, and the tab strip is built only once camera
 * and storage access are held, or when the SDK is below 23. The opening page is chosen from the
 * phase extra, and selecting a page makes its fragment load data. Repeated permission denials lead
 * to a dialog that offers the settings screen or closes the activity.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.materialshowcase.ShowcaseConfig;
import com.pelriTro.android.gtaMyTestPrep.materialshowcase.ShowcaseSequence;
import com.pelriTro.android.gtaMyTestPrep.materialshowcase.ShowcaseView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import app.testdata.TestDatabase;
import app.testhistory.DownloadTabFragment;
import app.testhistory.ReportFragment;
import app.testhistory.SolutionFragment;
import app.testhistory.UploadSheetFragment;

import model.TestAnalytics;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TestPhasesTabs extends AppCompatActivity implements View.OnClickListener, ShowcaseView.ShowcaseListener {
    /**
     * Static, so every instance of this activity shares it. It is assigned only in initTabs and
     * stays null until then, while addCustomTabs and showHelpShowcase read tabs from it.
     */
    public static TabLayout tabLayout;
    Toolbar toolbar;
    TextView headerText;
    String phase;
    ImageView homeButton;
    TestDatabase session;
    /**
     * Stops showHelpShowcase from starting a second sequence while one is showing. It is set when
     * a sequence starts and cleared in onShowcaseDismissed.
     */
    boolean showcaseShown = false;
    ImageView helpScreen;
    /**
     * The four page fragments are created in setupAdapter and stay null until initTabs has run.
     * The page listener and onBackPressed read them.
     */
    DownloadTabFragment downloadFragment;
    SolutionFragment solutionsFragment;
    ReportFragment reportsFragment;
    UploadSheetFragment uploadFragment;
    TestAnalytics analyticsTracker;
    /**
     * -1 means the launching intent carried no such extra.
     */
    public int downloadCredits = -1;
    public int uploadCredits = -1;
    boolean permissionsFlag = false;
    private ViewPager viewPager;
    private TabsPagerAdapter adapter;
    private ShowcaseSequence showcaseSequence;
    private Dialog dialog;
    /**
     * All three are checked and requested together, and the pages are built only when every one is
     * held.
     */
    private final String[] requiredPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean permissionsGranted = true;
    /**
     * Counts permission requests sent. With two denials in a row, the first result sees a count of
     * 1 and asks again, and the second sees 2 (more than 1) and shows the settings dialog.
     */
    int permissionRequestCount = 0;
    /**
     * True at start, so the first onResume runs the check. It is cleared after that, and
     * openAppSettings sets it again so that coming back from settings checks once more.
     */
    boolean shouldRequestOnResume = true;

    /**
     * Registered on the pager in setupAdapter, so it fires only after initTabs has built the
     * pages.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (viewPager.getCurrentItem() == 0) {
                // The download page fetches its PDF link only while its paper is not ready, so
                // coming back to the page after a link has loaded does not fetch it again.
                downloadFragment = (DownloadTabFragment) adapter.instantiateItem(viewPager, 0);
                if (!downloadFragment.paperReady) {
                    downloadFragment.requestPdfLink();
                }
            } else {
                viewPager.getCurrentItem();
            }
            try {
                // Positions 2 and 3 are the solutions and reports fragments, following the order
                // in setupAdapter; the casts depend on that order. A failure while loading is
                // logged and the selection goes on.
                if (position == 2){
                    ((SolutionFragment) adapter.instantiateItem(viewPager, position)).requestSolution(TestPhasesTabs.this);
                }
                else if (position == 3){
                    ((ReportFragment) adapter.instantiateItem(viewPager, position)).fetchTestScore(TestPhasesTabs.this);
                }
            } catch (Exception e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "Test Phases Tab", Log.getStackTraceString(e));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Read from the "phase1" extra; initTabs uses it to choose the opening page, so it must be
     * present.
     */
    private String phaseName;
    public boolean refreshDownloadTab = false;
    public boolean refreshSolutionTab = false;
    public boolean refreshReportTab = false;


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_phases_activity);
        dialog = new Dialog(this);
        // getExtras() is dereferenced directly, so the activity must be started with extras. Each
        // credit value stays -1 when its key is missing.
        if (getIntent().getExtras().containsKey("download_credits"))
            downloadCredits = getIntent().getIntExtra("download_credits", -1);
        if (getIntent().getExtras().containsKey("upload_credits"))
            uploadCredits = getIntent().getIntExtra("upload_credits", -1);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        helpScreen = (ImageView) findViewById(R.id.help_screen);
        analyticsTracker = new TestAnalytics();
        @SuppressLint("InflateParams") ViewGroup actionbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        ActionBar actionBar = getSupportActionBar();
        // Fails at once if the layout's toolbar did not provide a support action bar, before any
        // of the calls below.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        String name = getIntent().getStringExtra("test_name");
        // Concatenating with "" always yields a string; a missing test_name extra is shown as the
        // text "null".
        getSupportActionBar().setTitle("" + name);
        // The window title comes from the stored topic_name preference, not from the intent.
        setTitle(PrefsHelper.getString(this, "topic_name"));
        headerText = (TextView) actionbarView.findViewById(R.id.header_txt);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Toolbar title", " toolbar = " + PrefsHelper.getString(this, "topic_name"));
        CommonUtil.applyFont(this, headerText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        headerText.setText("" + getIntent().getStringExtra("test_name"));
        Log.e("alex", "" + getIntent().getStringExtra("test_name"));
        actionbarView.findViewById(R.id.help).setVisibility(View.GONE);
        homeButton = (ImageView) actionbarView.findViewById(R.id.home);
        // The home icon leaves for the dashboard rather than going back.
        homeButton.setOnClickListener(view -> openB2bDashboard(view));
        session = CommonUtil.getDatabase(this);
        CommonUtil.applyStatusBarStyle(this);
        phase = getIntent().getExtras().getString("phase");
        phaseName = getIntent().getExtras().getString("phase1");
        // Copies the test's identity into preferences under tab_-prefixed keys. A missing int or
        // long extra is stored as 0, because the Bundle getters default to 0.
        PrefsHelper.putString(this, "tab_test_name", getIntent().getExtras().getString("test_name"));
        PrefsHelper.putInt(this, "tab_test_id", getIntent().getExtras().getInt("test_id"));
        PrefsHelper.putInt(this, "tab_que_count", getIntent().getExtras().getInt("que_count"));
        PrefsHelper.putInt(this, "tab_lot_id", getIntent().getExtras().getInt("lot_id"));
        PrefsHelper.putString(this, "tab_phase", phase);
        PrefsHelper.putString(this, "tab_topic_name", getIntent().getStringExtra("topic_name"));
        PrefsHelper.putLong(this, "tab_topic_id", getIntent().getExtras().getLong("topic_id"));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Both counts start at "0". setupAdapter hands this tracker to the upload page, so the
        // fields must be filled here first; onCreate always runs before the onResume that can lead
        // to initTabs.
        analyticsTracker.setTestId("" + getIntent().getExtras().getInt("test_id"));
        analyticsTracker.setTestName(getIntent().getExtras().getString("test_name"));
        analyticsTracker.setDownloadCount("0");
        analyticsTracker.setUploadCount("0");
        analyticsTracker.setLotId("" + getIntent().getExtras().getInt("lot_id"));
        analyticsTracker.setOrderId(PrefsHelper.getString(this, "order_id"));
        CommonUtil.setupActionBar(PrefsHelper.getString(this, "topic_name"), this, B2bDashboard.class);
    }


    private void openB2bDashboard(View view) {
        Intent intent = new Intent(this, B2bDashboard.class);
        // CLEAR_TOP brings back an existing dashboard and finishes the activities above it, this
        // one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as back, so running tasks are cancelled before the
            // activity finishes.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    private void hideHelpImage(View v) {
        helpScreen.setVisibility(View.GONE);
    }


    /**
     * Needs tabLayout already bound to the four-page pager. A missing tab makes getTabAt return
     * null, and requireNonNull then throws. Each tab gets its own inflated TextView with a state
     * selector drawable above the text.
     */
    @SuppressLint("SetTextI18n")
    private void addCustomTabs() {
        @SuppressLint("InflateParams") TextView downloadLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        downloadLabel.setText("Download");
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_tab_selector, 0, 0);
        TabLayout.Tab downloadTab = tabLayout.getTabAt(0);
        Objects.requireNonNull(downloadTab).setCustomView(downloadLabel);
        @SuppressLint("InflateParams") TextView uploadLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        uploadLabel.setText("Upload");
        uploadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.upload_tab_selector, 0, 0);
        TabLayout.Tab uploadTab = tabLayout.getTabAt(1);
        Objects.requireNonNull(uploadTab).setCustomView(uploadLabel);
        @SuppressLint("InflateParams") TextView solutionsLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        solutionsLabel.setText("Solutions");
        solutionsLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.solution_tab_selector, 0, 0);
        TabLayout.Tab solutionsTab = tabLayout.getTabAt(2);
        Objects.requireNonNull(solutionsTab).setCustomView(solutionsLabel);
        @SuppressLint("InflateParams") TextView reportsLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        reportsLabel.setText("Reports");
        reportsLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_tab_selector, 0, 0);
        TabLayout.Tab reportsTab = tabLayout.getTabAt(3);
        Objects.requireNonNull(reportsTab).setCustomView(reportsLabel);
    }

    /**
     * The order of the addFragment calls fixes positions 0 to 3. The page listener, initTabs and
     * the showcase all rely on those positions.
     */
    private void setupAdapter(ViewPager viewPager) {
        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        downloadFragment = new DownloadTabFragment();
        uploadFragment = new UploadSheetFragment();
        solutionsFragment = new SolutionFragment();
        reportsFragment = new ReportFragment();
        adapter.addFragment(downloadFragment, "Download");
        adapter.addFragment(uploadFragment, "Upload");
        adapter.addFragment(solutionsFragment, "Solutions");
        adapter.addFragment(reportsFragment, "Reports");
        // The upload tab receives the test data
        Bundle args = new Bundle();
        args.putSerializable("data", analyticsTracker);
        // Index 1 is the upload fragment. The arguments are set here, before setAdapter can attach
        // the fragment, which is the only time Fragment arguments may be set.
        adapter.getItem(1).setArguments(args);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page within reach of the current one, so no
        // page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Runs only while the download page is current and no sequence is already showing. Its targets
     * are the custom tab views, so addCustomTabs must have run first.
     */
    public void showHelpShowcase() {
        if (showcaseShown)
            return;
        if (viewPager.getCurrentItem() == 0) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500L);
            showcaseSequence = new ShowcaseSequence(this);
            showcaseSequence.setConfig(config);
            ShowcaseView.ShowcaseBuilder builder = new ShowcaseView.ShowcaseBuilder(this);
            TabLayout.Tab downloadTab = tabLayout.getTabAt(0);
            Objects.requireNonNull(downloadTab);
            ShowcaseView downloadView = builder.setTarget(downloadTab.getCustomView()).
                    setContentText("Download/Email Question Paper").setDelay(500).setDismissOnTouch(true).build();
            builder = new ShowcaseView.ShowcaseBuilder(this);
            TabLayout.Tab uploadTab = tabLayout.getTabAt(1);
            Objects.requireNonNull(uploadTab);
            ShowcaseView uploadView = builder.setTarget(uploadTab.getCustomView()).
                    setContentText("Attempt Paper & Upload Sheets").setDelay(500).setDismissOnTouch(true).build();
            builder = new ShowcaseView.ShowcaseBuilder(this);
            TabLayout.Tab solutionTab = tabLayout.getTabAt(2);
            Objects.requireNonNull(solutionTab);
            ShowcaseView solutionView = builder.setTarget(solutionTab.getCustomView()).
                    setContentText("Get Solutions after uploading").setDelay(500).setDismissOnTouch(true).build();
            builder = new ShowcaseView.ShowcaseBuilder(this);
            TabLayout.Tab reportTab = tabLayout.getTabAt(3);
            Objects.requireNonNull(reportTab);
            ShowcaseView reportView = builder.setTarget(reportTab.getCustomView()).
                    setContentText("Get Corrective Action Report and Answer Sheets").setDelay(500).setDismissOnTouch(true).build();

            // Each view reports back to this activity, which is how onShowcaseDismissed and
            // onShowcaseHidden get called.
            downloadView.setCommunicationManager(this);
            uploadView.setCommunicationManager(this);
            solutionView.setCommunicationManager(this);
            reportView.setCommunicationManager(this);
            showcaseSequence.addSequenceItem(downloadView);
            showcaseSequence.addSequenceItem(uploadView);
            showcaseSequence.addSequenceItem(solutionView);
            showcaseSequence.addSequenceItem(reportView);
            // Items are shown in the order they were added, matching the tab order from left to
            // right.
            showcaseSequence.start();
            showcaseShown = true;
        }
    }


    /**
     * Builds the pages at once when access is held. Otherwise it sends request code 191, whose
     * answer arrives in onRequestPermissionsResult. Every call that finds access held rebuilds the
     * adapter and all four fragments.
     */
    public void requestPermissions() {
        if (CommonUtil.hasAllPermissions(this, requiredPermissions)
                || CommonUtil.isSdkBelow23())
            initTabs();
        else {
            // Incremented before each request, so onRequestPermissionsResult can tell a first
            // denial from a repeated one.
            permissionRequestCount++;
            ActivityCompat.requestPermissions(this, requiredPermissions, 191);
        }
    }


    @Override
    public void onShowcaseDismissed() {
        showcaseShown = false;
    }

    public void setPermissionsFlag(boolean flag) {
        permissionsFlag = flag;
    }

    public void selectTab(int position) {
        // Ignores calls made before the adapter exists and out-of-range positions, and animates
        // the move.
        if (adapter != null && adapter.getCount() > position)
            viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onShowcaseHidden() {
        showcaseSequence.setActive(false);
    }

    /**
     * The order matters: the adapter must be set before setupWithViewPager creates the tabs, and
     * the tabs must exist before addCustomTabs replaces their views.
     */
    void initTabs() {
        setupAdapter(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        addCustomTabs();
        int i = 0;
        // Maps the phase to a page. "uploaded" gives 1; "Solutions Available", or exactly "Result
        // Awaited" (case-sensitive), gives 2; "Result Available" gives 3. Anything else,
        // "Downloaded" included, gives 0.
        if (!phaseName.equalsIgnoreCase("Downloaded")) {
            if (phaseName.equalsIgnoreCase("uploaded")) {
                i = 1;
                viewPager.setCurrentItem(i);
            } else if (phaseName.equalsIgnoreCase("Solutions Available") || phaseName.equals("Result Awaited")) {
                i = 2;
                viewPager.setCurrentItem(i);
            } else if (phaseName.equalsIgnoreCase("Result Available")) {
                i = 3;
                viewPager.setCurrentItem(i);
                Log.e("Selected Position ", "Position = " + i);
            } else {
                i = 0;
                viewPager.setCurrentItem(i);
            }
        } else
            viewPager.setCurrentItem(i);

        // The help overlay on the upload tab is shown only once
        if (!PrefsHelper.getBoolean(this, "overlay_direct_test_phases_tab") && i == 1) {
            helpScreen.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(TestPhasesTabs.this).load(R.drawable.overlay_test_phases_tabs).override(640, 960).into(helpScreen);
            // The flag is stored once the overlay is shown, so later visits to the upload page
            // skip it.
            PrefsHelper.putBoolean(this, "overlay_direct_test_phases_tab", true);
        }
        // Tapping the overlay hides it. The listener is attached whether or not the overlay was
        // shown.
        helpScreen.setOnClickListener(v -> hideHelpImage(v));
    }

    @Override
    public void onBackPressed() {
        // Cancels running work in the download and report fragments before finishing. It reads
        // both fragments, so it relies on initTabs having created them.
        if (downloadFragment.requestTask != null) {
            downloadFragment.requestTask.cancel(true);
        }
        if (reportsFragment.currentTask != null) {
            reportsFragment.currentTask.cancel(true);
        }
        finish();
    }

    /**
     * Keeps fragments and titles in two parallel lists, filled together by addFragment, so one
     * index matches across both.
     */
    static class TabsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels in setupWithViewPager; addCustomTabs then covers
            // them with its own views.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Only a view with the help id starts the showcase; other clicks do nothing.
        if (view.getId() == R.id.help)
            showHelpShowcase();
    }

    /**
     * Sets the flag before leaving for the settings screen, so onResume checks again when the user
     * comes back.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        dialog.dismiss();
        shouldRequestOnResume = true;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(i);
    }

    /**
     * Refusing from the dialog closes this activity without building the pages.
     */
    private void exitOnPermissionDenied(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reset for every result, and a single denial clears it. An empty grantResults, as from a
        // cancelled request, leaves it true; hasAllPermissions below then checks the real state
        // before any page is built.
        permissionsGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false;
                break;
            }
        }

        if (permissionsGranted) {
            // Pages are built only for request code 191 and only after the permissions are
            // confirmed held.
            if (requestCode == 191) {
                if (CommonUtil.hasAllPermissions(this, permissions))
                    initTabs();
            }
        } else {
            // After repeated denials, send the user to the app settings
            if (permissionRequestCount > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Study Coach app needs permissions to work efficiently. For " +
                        "smooth functioning, please click " +
                        "OK and give Study Coach app the " +
                        "permissions under the Permissions option.")
                        .setTitle("Request for Permissions");
                // The dialog cannot be cancelled, so the user must choose either settings or
                // leaving.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", (dialog, which) -> openAppSettings(dialog, which));
                builder.setNegativeButton("No", (dialog, which) -> exitOnPermissionDenied(dialog, which));
                builder.create().show();
            } else
                requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.hideKeyboard(this);
        // Checks only once per flag setting, so an ordinary resume does not rebuild the pages.
        if (shouldRequestOnResume) {
            requestPermissions();
            shouldRequestOnResume = false;
        }
    }
}
