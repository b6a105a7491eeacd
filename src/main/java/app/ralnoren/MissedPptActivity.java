package app.ralnoren;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;

/**
 * Hosts MissedPptFragment (the dashboard's "Missed PPTs"): adds it and starts its first load through refresh().
 */
public class MissedPptActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missed_ppt_host);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.missed_ppt_title);
        getSupportFragmentManager().beginTransaction().replace(R.id.missed_ppt_container, new MissedPptFragment()).commitNow();
    }

    /** The first load, once the fragment's views exist (after onStart). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((MissedPptFragment) getSupportFragmentManager().findFragmentById(R.id.missed_ppt_container)).refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
