/*
 * Hosts one TestFragment in the test_container frame and routes the back key to it. onCreate sets
 * up the toolbar and hands the launching intent's extras to the fragment as its arguments.
 * onPostCreate then asks the fragment to load its content unless the boolFlag extra is true.
 */
package com.pelriTro.android.gtaMyTestPrep.testplatform;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.test.TestFragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

public class TestPlatform extends AppCompatActivity {
    Toolbar toolbar;
    FrameLayout container;
    TestFragment testFragment;
    /**
     * Starts at 1 and nothing in this class changes it; with any other value onBackPressed does
     * nothing at all, so the back key is swallowed.
     */
    int mode = 1;

    public void setupPlatform() {
    }

    @Override
    public void onBackPressed() {
        if (mode == 1) {
            // While a fragment exists, back opens its exit dialog instead of finishing the
            // activity; super runs only when no fragment was created.
            if (testFragment != null) {
                testFragment.showExitDialog();
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.test_platform);
        this.toolbar = (Toolbar) findViewById(R.id.test_actionbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        CommonUtil.logIntentExtras(getIntent().getExtras());
        this.testFragment = new TestFragment();
        this.testFragment.setArguments(getIntent().getExtras());
        this.container = (FrameLayout) findViewById(R.id.test_container);
        // commit() is asynchronous, but the transaction runs while the activity starts, before
        // onPostCreate calls into the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.test_container, this.testFragment, "TestView").commit();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // A review (the score card's Analysis) has no Start Now: its page loads once the fragment's view stands.
        if (!getIntent().getBooleanExtra("boolFlag", false)) testFragment.loadTestContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
