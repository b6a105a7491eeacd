/*
 * Shows a user's past test attempts in a RecyclerView and sends each row's button to the matching
 * result screen. Rows are bound from the historyItems list, which addItem and clearItems change
 * before a full refresh. A click checks connectivity, then opens a web view, a phase-tab screen
 * that finishes the host activity, or an analysis screen, chosen by the item's feedback value and
 * time limit. As a ResponseListener it handles the PDF-link response by starting a
 * FileDownloadTask, whose completion calls onFinished to restyle a row button and mark an item as
 * attempted.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloadTask;

import app.testdata.TestDatabase;
import app.network.ConnectivityHelper;
import prefs.PrefsHelper;
import model.ExamSession;
import listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements ResponseListener,
        FileDownloadTask.ResultListener {
    /**
     * Backing list for every row; an index here equals the adapter position, which getItemId also
     * returns.
     */
    List<ExamSession> historyItems = new ArrayList<>();
    Context context;
    /**
     * Created in the constructor and closed at the start of onResponse.
     */
    private Dialog progressDialog;

    LayoutInflater inflater;
    String userId;
    String reportName;
    String errorMessage;
    /**
     * Row button and index that onFinished restyles and updates after a download; this position
     * field is separate from the onBindViewHolder parameter of the same name.
     */
    View actionView;
    int position;
    TestDatabase database;

    /**
     * The context must be an Activity for the phase-tab click path, which casts it to finish the
     * screen; userId is the stored user_id passed through CommonUtil.buildFilePath.
     */
    public HistoryAdapter(Context context) {
        this.context = context;

        progressDialog = new Dialog(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userId = PrefsHelper.getString(context, "user_id");
        userId = CommonUtil.buildFilePath(context, userId, "");

        database = CommonUtil.getDatabase(context);
    }

    /**
     * Each call rebinds every row rather than notifying a single insert.
     */
    public void addItem(ExamSession session) {
        historyItems.add(session);
        notifyDataSetChanged();
    }

    public void clearItems() {
        historyItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Feedback is a string parsed here, so a non-numeric value throws NumberFormatException;
        // value 1 marks a subjective test, whose button shows its instructions text, orange only
        // for "Result Awaited" and green otherwise.
        if (Integer.parseInt(historyItems.get(position).getFeedback()) == 1) {
            holder.testNameView.setText(historyItems.get(position).getCourseName() + " (Subjective)");

            holder.actionButton.setText(historyItems.get(position).getInstructions());
            if (historyItems.get(position).getInstructions().equals("Result Awaited")) {
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setBackgroundResource(R.drawable.oringe_btn_states);
            } else {
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            }
        } else {
            holder.testNameView.setText(historyItems.get(position).getCourseName());
            holder.actionButton.setTextColor(Color.WHITE);
            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            // Other tests show Scorecard when the session token equals "Challenge" in any letter
            // case, else Analysis.
            holder.actionButton.setText(historyItems.get(position).getSessionToken().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");
        }

        // The status value is what is shown as the attempt date.
        holder.dateView.setText("Attempted on : " + historyItems.get(position).getStatus());

        // Both branches set visibility, so a recycled row never keeps the score line hidden or
        // shown from an earlier item; an empty getStartTime hides it.
        if (historyItems.get(position).getStartTime().isEmpty()) {
            holder.scoreView.setVisibility(View.GONE);
        } else {
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.scoreView.setText("Score : " + historyItems.get(position).getStartTime());
        }

        holder.typeView.setText(historyItems.get(position).getSessionToken());

        // The listener reads the bind-time position parameter, not the field, so each row opens
        // its own item.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every path below needs the network, so offline clicks stop here with a toast.
                if (!CommonUtil.isOnline(context)) {
                    CommonUtil.showToast(context, "No internet connection!");
                    return;
                }
                Intent intent = null;
                // A time limit of 0 with feedback other than 1 opens the result URL in the web
                // view; for example feedback "0" with limit 0 lands here, while feedback "0" with
                // limit 5 reaches the analysis branch.
                if (historyItems.get(position).getTimeLimit() == 0 && !(Integer.parseInt(historyItems.get(position).getFeedback()) == 1)) {

                    intent = new Intent(context, TestPlatformWebView.class);
                    intent.putExtra("link", historyItems.get(position).getResultUrl());
                    intent.putExtra("header_text", historyItems.get(position).getCourseName());
                    intent.putExtra("is_header", historyItems.get(position).getPassingScore());

                } else {

                    if (Integer.parseInt((historyItems.get(position).getFeedback())) == 1) {
                        Intent phasesIntent = new Intent(context, TestPhasesTabs.class);

                        // Student name and access code must hold integers, since they are parsed
                        // as the test and lot ids.
                        int testId = Integer.parseInt(historyItems.get(position).getStudentName());
                        int lotId = Integer.parseInt(historyItems.get(position).getAccessCode());

                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TESTID", testId + "");

                        phasesIntent.putExtra("test_id", testId);
                        phasesIntent.putExtra("test_name", historyItems.get(position).getCourseName());
                        phasesIntent.putExtra("que_count", historyItems.get(position).getReviewerName());
                        phasesIntent.putExtra("lot_id", lotId);
                        String filePath = PrefsHelper.getString(context, "user_id");
                        filePath = CommonUtil.buildFilePath(context, filePath, "");
                        // Both "Solutions Available" and "Result Awaited" map to "Solutions
                        // Available" in phase and phase1; any other instructions value is passed
                        // through to both unchanged.
                        if (historyItems.get(position).getInstructions().equals("Solutions Available") || historyItems.get(position).getInstructions().equals("Result Awaited")) {
                            phasesIntent.putExtra("phase1", "Solutions Available");
                            Log.e("testlog", testId + " " + "Solutions Available" + " " + lotId + " " + historyItems.get(position).getCourseName() + historyItems.get(position).getReviewerName());

                            phasesIntent.putExtra("phase", "Solutions Available");
                        } else {
                            Log.e("testlog", testId + " " + historyItems.get(position).getInstructions() + lotId + " " + historyItems.get(position).getCourseName() + historyItems.get(position).getReviewerName());
                            phasesIntent.putExtra("phase", historyItems.get(position).getInstructions());
                            phasesIntent.putExtra("phase1", historyItems.get(position).getInstructions());
                        }


                        // The context is cast to Activity and finished after the tabs start, and
                        // the return skips the shared startActivity at the end, where intent would
                        // still be null.
                        context.startActivity(phasesIntent);
                        ((Activity) context).finish();

                        return;
                    } else {
                        intent = new Intent(context, GeneralAnalysis.class);

                        intent.putExtra("test_id", historyItems.get(position).getStudentName());
                        intent.putExtra("ttakenId", historyItems.get(position).getExamTitle());
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        intent.putExtra("main_cat_id", historyItems.get(position).getNotes());
                        intent.putExtra("main_cat_name", historyItems.get(position).getLocation());
                        intent.putExtra("lang", historyItems.get(position).getMode());
                        // Counts cached test_json rows for this test and user, with both values
                        // quoted as SQL string literals by sqlEscapeString; zero rows sets
                        // no_entry_in_database to true.
                        int rowCount = database.countRows("test_json",
                                "test_id = " + DatabaseUtils.sqlEscapeString(historyItems.get(position).getStudentName()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(context, "user_id")));

                        if (rowCount > 0)
                            intent.putExtra("no_entry_in_database", false);
                        else
                            intent.putExtra("no_entry_in_database", true);

                        // Sectional analysis is enabled only when currentIndex is above 1: 2 gives
                        // true, 1 gives false.
                        if (historyItems.get(position).getCurrentIndex() > 1)
                            intent.putExtra("show_sectional_analysis", true);
                        else
                            intent.putExtra("show_sectional_analysis", false);

                        intent.putExtra("test_name", historyItems.get(position).getCourseName());
                        intent.putExtra("date", historyItems.get(position).getStatus());
                        intent.putExtra("isMock", historyItems.get(position).getMaxScore());
                        // lang and test_id were already put above; the later putExtra replaces the
                        // earlier value, leaving one entry per key.
                        intent.putExtra("lang", historyItems.get(position).getMode());
                        intent.putExtra("test_id", historyItems.get(position).getStudentName() + "");

                    }
                }
                // Reached only by the web-view and analysis paths, and both fill intent before
                // this call.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself while the parent still
        // supplies layout params.
        View view = inflater.inflate(R.layout.test_history_list_row, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean success) {
        // The progress dialog closes before any branch, error ones included; only GET_PDF_LINK is
        // handled, so other request types do nothing.
        CommonUtil.closeDialog(progressDialog);
        JSONObject responseObject;
        switch (requestType) {
            case GET_PDF_LINK:
                // An empty body shows a one-button error dialog whose click dismisses
                // CommonUtil.alertDialog.
                if (response.toString().isEmpty())
                    CommonUtil.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                else {
                    try {
                        responseObject = new JSONObject(response);
                        // A success value of 0 shows the server's message and starts no download.
                        if (responseObject.getInt("success") == 0) {
                            errorMessage = responseObject.getString("message");

                            CommonUtil.showSimpleDialog(context, "Error!!", errorMessage);

                            return;
                        }
                        String link = responseObject.getString("link");
                        // The link is saved under the "link" preference before any download
                        // begins.
                        PrefsHelper.putString(context, "link", link);
                        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                            FileDownloadTask downloadTask = new FileDownloadTask(context);
                            // Registering this adapter makes the task report back through
                            // onFinished.
                            downloadTask.setResultListener(this);
                            // The saved file is named "Test-Report_" followed by reportName and
                            // ".pdf".
                            downloadTask.execute(link, "Test-Report_" + reportName + ".pdf");
                        } else
                            CommonUtil.showSimpleDialog(context, "Network Error", context.getString(R.string.error_connectivity_details));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON goes to CommonUtil.handleJsonError; any other exception
                        // is only printed.
                        CommonUtil.handleJsonError(context, requestType, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFinished(boolean success) {
        ((Button) actionView).setText("View");
        ((Button) actionView).setTextColor(Color.BLACK);
        // Works on the button held in actionView, which must be a Button for the casts, and on the
        // item at the position field, then rebinds all rows.
        actionView.setBackgroundResource(R.drawable.new_gray_btn_states);
        historyItems.get(position).setAttempts(1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items move.
        return position;
    }

    /**
     * Looks up each row's views once so binding avoids repeated findViewById calls.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView testNameView;
        TextView dateView;
        TextView scoreView;
        TextView typeView;
        Button actionButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            testNameView = (TextView) itemView.findViewById(R.id.test_name);
            scoreView = (TextView) itemView.findViewById(R.id.score_card_time);
            dateView = (TextView) itemView.findViewById(R.id.date);
            typeView = (TextView) itemView.findViewById(R.id.test_type);
            actionButton = (Button) itemView.findViewById(R.id.download_btn);
        }
    }
}
