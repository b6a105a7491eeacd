/*
 * Lists tests assigned by a tutor from a static shared list, binding each row in one of two modes
 * chosen by getTestType. Type 1 rows, titled "(Subjective)", show a rectangle badge, a score,
 * question and time line, a date range and an "upcoming" button. That button's label comes from
 * the status, the phase and whether the question paper PDF exists in the user's folder, and
 * tapping it opens TestPhasesTabs with the test's ids. All other rows show a circle badge and a
 * take-test button labelled from the attempt count and a resume_test lookup, and taps on it go to
 * the registered listener. The database helper is fetched once in the constructor.
 */
package app.ralnoren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AssignedTest;
import app.network.ConnectivityHelper;
import app.testdata.TestDatabase;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import prefs.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TutorAssignedAdapter extends RecyclerView.Adapter<TutorAssignedAdapter.TutorAssignedViewHolder>{

    /**
     * Static, so it is shared by every instance, and addTest appends to the same list that all of
     * them read.
     */
    public static List<AssignedTest> assignedTests=new ArrayList<>();
    /**
     * Applies only to non-subjective rows, where it forces the take-test button to GONE. Type 1
     * rows ignore it.
     */
    boolean hideTestButton;
    Context context;
    LayoutInflater inflater;
    TutorClickListener clickListener;
    /**
     * Fetched once per adapter and used only for the resume_test count during binding.
     */
    TestDatabase dbHelper;

    public TutorAssignedAdapter(Context context,boolean hideTestButton)
    {
        this.context=context;
        this.hideTestButton=hideTestButton;
        inflater=LayoutInflater.from(context);
        dbHelper=CommonUtil.getDatabase(context);
    }

    public void addTest(AssignedTest test)
    {
        assignedTests.add(test);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final TutorAssignedViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.titleView.setText(assignedTests.get(position).getTestName());
        // The badge shows the test name's first character, or "R" when the name is empty.
        // getTestName must not be null.
        holder.circleText.setText(assignedTests.get(position).getTestName().isEmpty()?"R":""+assignedTests.get(position).getTestName().charAt(0));

        // Reset on every bind because holders are recycled. The type 1 branch shows it again.
        holder.scoreView.setVisibility(View.GONE);


        if (assignedTests.get(position).getTestType() == 1) {

            // A colour index of 0 or 1 gives purple, 2 gives maroon and 3 gives orange. Any other
            // value, such as 5, keeps the maroon default.
            int colorIndex = assignedTests.get(position).getColorIndex();
            int color = R.drawable.rectangle_maroon_tests;
            if (colorIndex == 0 || colorIndex == 1)
                color = R.drawable.rectangle_purple_tests;
            else if (colorIndex == 2)
                color = R.drawable.rectangle_maroon_tests;
            else if (colorIndex == 3)
                color = R.drawable.rectangle_orange_tests;
            holder.circleText.setBackgroundResource(color);

            holder.takeTestButton.setVisibility(View.GONE);
            holder.upcomingButton.setVisibility(View.VISIBLE);
            holder.scoreView.setVisibility(View.VISIBLE);
            // For example, a max score of 100, 25 questions and a duration of 60 read "Max Score
            // :100 | Ques 25 | Time 60".
            holder.scoreView.setText("Max Score :"+assignedTests.get(position).getMaxScore()+" | Ques "+assignedTests.get(position).getQuestionCount()+" | Time "+assignedTests.get(position).getDuration());
            holder.dateView.setText(assignedTests.get(position).getStartDate()+" to "+assignedTests.get(position).getEndDate());
            holder.dateView.setVisibility(View.VISIBLE);
            // This size is in sp. The other branch restores the original pixel size saved in the
            // holder, because a recycled row could still carry this 10.
            holder.dateView.setTextSize(10);
            // The per-user base folder is built from the user_id preference. Test id 42 then maps
            // to baseFolder/TestUpload/QuePapers/Ques_Paper_42.pdf.
            String baseFolder= CommonUtil.buildFilePath(context, PrefsHelper.getString(context,"user_id"),"");

            File paperFile=new File(baseFolder+"/TestUpload/QuePapers/Ques_Paper_"+assignedTests.get(position).getTestId()+".pdf");

            // Order matters here. An "upcoming" status wins whatever the phase, and then the "Take
            // Test" phase, trimmed and compared without case, splits on whether the paper is
            // saved: missing gives "Download" and present gives "Upload Sheets". Phases not listed
            // hide the button.
            if(assignedTests.get(position).getStatus().equalsIgnoreCase("upcoming"))
            {
                holder.upcomingButton.setText(assignedTests.get(position).getStatus());
            }
            else if(assignedTests.get(position).getPhase().trim().equalsIgnoreCase("Take Test") && !paperFile.exists())
            {
                holder.upcomingButton.setText("Download");
            }else if(assignedTests.get(position).getPhase().trim().equalsIgnoreCase("Take Test") && paperFile.exists())
            {
                holder.upcomingButton.setText("Upload Sheets");
            }else if(assignedTests.get(position).getPhase().trim().equalsIgnoreCase("Solutions Available"))
            {
                holder.upcomingButton.setVisibility(View.VISIBLE);
                holder.upcomingButton.setText("Result Awaited");
            }else if(assignedTests.get(position).getPhase().trim().equalsIgnoreCase("Result Available"))
            {
                holder.upcomingButton.setVisibility(View.VISIBLE);
                holder.upcomingButton.setText("Result Available");
            }
            else
            {
                holder.upcomingButton.setVisibility(View.GONE);
            }
            // A new listener, with its own lastClickTime, is created on each bind. Taps less than
            // 1000 ms after the last accepted one are dropped, so a tap at 0 ms is handled and one
            // at 600 ms is ignored.
            holder.upcomingButton.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The decision is made from the button's current label, not the record, so an
                    // "upcoming" or empty label does nothing.
                    if (holder.upcomingButton.getText().toString().equalsIgnoreCase("upcoming")) {
                        return;
                    }
                    if (holder.upcomingButton.getText().toString().equalsIgnoreCase("")) {
                        return;
                    }

                    // Without a network the tap only shows a toast and opens nothing.
                    if(!ConnectivityHelper.getInstance(context).isNetworkAvailable()){
                        Toast.makeText(context, context.getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(context, TestPhasesTabs.class);
                    // Integer.parseInt throws NumberFormatException inside the click if the test
                    // id is not numeric, and the same applies to the lot id below.
                    int testId = Integer.parseInt(assignedTests.get(position).getTestId());
                    intent.putExtra("test_id", testId);
                    intent.putExtra("test_name", assignedTests.get(position).getTestName());
                    intent.putExtra("que_count", assignedTests.get(position).getQuestionCount());
                    intent.putExtra("phase", assignedTests.get(position).getPhase());
                    // exists() runs again at tap time, so phase1 reflects the file as it is now,
                    // even if the label was set before a download finished.
                    if(assignedTests.get(position).getPhase().trim().equalsIgnoreCase("Take Test")&& paperFile.exists()) {
                        intent.putExtra("phase1", "uploaded");
                        Log.e("tarandd",  testId + "  uploaded "+ assignedTests.get(position).getLotId()+" "+assignedTests.get(position).getTestName()+assignedTests.get(position).getQuestionCount());
                    }else {
                        Log.e("tarandd", testId + " " + assignedTests.get(position).getPhase() + " " + assignedTests.get(position).getLotId()+" "+assignedTests.get(position).getTestName()+assignedTests.get(position).getQuestionCount());
                        intent.putExtra("phase1", assignedTests.get(position).getPhase());
                    }
                    intent.putExtra("lot_id",Integer.parseInt(assignedTests.get(position).getLotId()));

                    context.startActivity(intent);
                }
            });

            // Replaces the plain name set at the top of the bind with the "(Subjective)" suffix.
            holder.titleView.setText(assignedTests.get(position).getTestName()+" (Subjective)");
        }else{

            holder.dateView.setText(assignedTests.get(position).getDate());
            // Restores the layout's original size in pixels, undoing the 10 sp a recycled type 1
            // row may have set.
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.dateTextSize);
            // The date is hidden when empty. getDate must not be null.
            holder.dateView.setVisibility(assignedTests.get(position).getDate().isEmpty()?View.GONE:View.VISIBLE);

            int colorIndex = assignedTests.get(position).getColorIndex();
            // This uses the same index mapping as the type 1 branch, but with circle drawables,
            // and maroon remains the fallback.
            int color = R.drawable.circle_maroon_tests;
            if (colorIndex == 0 || colorIndex == 1)
                color = R.drawable.circle_purple_tests;
            else if (colorIndex == 2)
                color = R.drawable.circle_maroon_tests;
            else if (colorIndex == 3)
                color = R.drawable.circle_orange_tests;

            holder.circleText.setBackgroundResource(color);
            holder.takeTestButton.setVisibility(View.VISIBLE);
            // The type 1 button is hidden so that a recycled subjective row does not show it here.
            holder.upcomingButton.setVisibility(View.GONE);

            // The resume lookup runs only when there are no attempts; a taken test's button opens
            // its analysis.
            if(assignedTests.get(position).getAttemptCount()==0)
            {
                // Any exception from the lookup is logged, and the button then keeps whatever
                // label the recycled row last had.
                try {
                    // quotes in the values are doubled so they stay inside the SQL string literals
                    int resumeCheck = dbHelper.countRows("resume_test", "test_id = '" + String.valueOf(assignedTests.get(position).getTestId()).replace("'", "''") + "' AND user_id = '" + String.valueOf(PrefsHelper.getString(context,"user_id")).replace("'", "''") + "'");
                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"TutorAssignedAdapter ","resumeCheck "+assignedTests.get(position).getTestId());
                    // No matching resume_test row gives "Take Test", and one or more rows give
                    // "Resume".
                    if (resumeCheck <= 0) {
                        holder.takeTestButton.setText("Take Test");
                    }else{
                        holder.takeTestButton.setText("Resume");
                    }
                } catch (Exception e) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"TutorAssignedAdapter ","Exception "+e.toString());
                }

            }
            else holder.takeTestButton.setText("Analysis");


            if(hideTestButton)
            {
                holder.takeTestButton.setVisibility(View.GONE);
            }

            // The button shows only for status code 2 and when hideTestButton is not set.
            holder.takeTestButton.setVisibility(!hideTestButton && assignedTests.get(position).getStatusCode()==2?View.VISIBLE:View.GONE);

            // Reports the holder's position at tap time to the listener. Unlike the type 1 button,
            // this path has no network check or tap throttle.
            holder.takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public TutorAssignedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        View view = inflater.inflate(R.layout.tutor_assigned_row, parent, false);
        TutorAssignedViewHolder holder = new TutorAssignedViewHolder(view);
        return holder;
    }

    //receives clicks on a row's take test button
    public interface TutorClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class TutorAssignedViewHolder extends RecyclerView.ViewHolder {
        TextView circleText, titleView, scoreView, dateView;
        Button takeTestButton,upcomingButton;
        float dateTextSize;
        public TutorAssignedViewHolder(View itemView) {
            super(itemView);
            circleText = (TextView) itemView.findViewById(R.id.circle);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            // Read once at inflation, in pixels, so the non-subjective branch can undo the smaller
            // size set for type 1 rows.
            dateTextSize = dateView.getTextSize();
            takeTestButton = (Button) itemView.findViewById(R.id.take_test_btn);
            upcomingButton = (Button) itemView.findViewById(R.id.upcoming);
        }
    }

    /**
     * Used only by non-subjective rows. Type 1 rows start TestPhasesTabs directly and never call
     * it.
     */
    public void setClickListener(TutorClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return assignedTests.size();
    }
}
