package app.analysis;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.json.JSONObject;

import app.network.ServiceRequestTask;
import app.test.TestFragment;
import okhttp3.FormBody;
import prefs.PrefsHelper;

/**
 * The question-wise page of the analysis screens (GeneralAnalysis, GeneralAnalysisRemedial): the
 * test screen itself, opened with boolFlag false so it shows the attempt in review mode. The page
 * bridge (zenronix.QuizJsBridge) drives it as it drives the test. Where the device keeps no copy of
 * the test (as after a logout, or for a test taken on another phone), whichever screen opened the
 * analysis, the server's test_json is kept first.
 */
public class TestAnalysisFragment extends TestFragment {
    private boolean waiting, asked;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        String userId = PrefsHelper.getString(context, "user_id"), id = args.getString("test_id");
        boolean kept;
        try (Cursor rows = CommonUtil.getDatabase(context).rawQuery("SELECT test_id FROM test_json WHERE test_id = ? AND user_id = ?", new String[]{id, userId})) {
            kept = rows.getCount() > 0;
        }
        if (kept) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        waiting = true;
        FormBody.Builder params = new FormBody.Builder().add("test_id", id).add("isChallenge", "false").add("sol_required", "0").add("user_id", userId);
        new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params,
                CommonUtil.RequestType.LOAD_TEST, (response, type, succeeded) -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        CommonUtil.getDatabase(context).insertTestJsonIfAbsent(userId, args.getString("main_cat_id"), id, response, 0, args.getInt("lang"), json.getString("test_name"),
                                Integer.parseInt(json.getString("totalquestions")), CommonUtil.formatMinutesToHours("" + json.getLong("total_time_in_sec")), json.getLong("total_time_in_sec"), 0, 1);
                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestAnalysisFragment", "test_json " + e);
                        if (isAdded())
                            Toast.makeText(context, "Could not load the test. Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    waiting = false;
                    if (isAdded() && getView() != null) {
                        super.onViewCreated(view, savedInstanceState);
                        if (asked)
                            loadTestContent();
                    }
                }).execute();
    }

    /** The page is loaded once the test's questions are kept. */
    @Override
    public void loadTestContent() {
        asked = true;
        if (!waiting)
            super.loadTestContent();
    }
}
