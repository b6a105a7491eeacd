/*
 * ListView adapter over Lesson items, where each row shows a title, a question count with a time
 * in minutes, and one button. The button reads Take Test, Resume or Analysis, depending on the
 * lesson's description value and on a resume_test lookup in the local database. A click first
 * checks connectivity. It then either opens a web view for lessons with zero duration or builds an
 * Intent for the screen that matches the button label, storing main_cat_id in preferences
 * beforehand. Every launch closes DialogHolder's dialog when it is showing, and the Take Test and
 * Analysis paths also notify the optional OnTestActionListener.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import model.Lesson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestListAdapter extends BaseAdapter {

    Context context;
    List<Lesson> tests;
    LayoutInflater inflater;
    /**
     * Obtained from CommonUtil and queried on every bind as well as on Resume and Analysis clicks.
     */
    TestDatabase database;

    /**
     * Null until setActionListener is called; when set, it is notified just before the Take Test
     * or Analysis screen is started.
     */
    OnTestActionListener listener;

    public interface OnTestActionListener {
        void onTestLaunched();
    }

    public TestListAdapter(Context context, List<Lesson> tests) {
        this.context = context;
        this.tests = tests;
        this.inflater = LayoutInflater.from(context);
        this.database = CommonUtil.getDatabase(context);
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are recycled: a new row is inflated and its child views are cached in a ViewHolder
        // stored as the tag, while a reused row reads that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_dialog_row, null);
            holder = new ViewHolder();

            holder.titleView = convertView.findViewById(R.id.test_title);
            holder.infoView = convertView.findViewById(R.id.test_info);
            holder.button = convertView.findViewById(R.id.test_btn);
            // Captured once per inflated row, before any branch changes it, so it is the layout's
            // own button background.
            holder.defaultBackground = holder.button.getBackground();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Integer.parseInt throws NumberFormatException if the description is not a whole number;
        // zero leads to Take Test or Resume, and any other value leads to Analysis.
        int takenId = Integer.parseInt(tests.get(position).getDescription());
        if (takenId == 0) {
            holder.button.setBackground(holder.defaultBackground);
            // Resume is shown when at least one resume_test row matches this lesson code and the
            // stored user_id preference.
            if (database.countRows("resume_test",
                    "test_id = " + sqlLiteral(tests.get(position).getLessonCode()) + " AND user_id = "
                            + sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0) {

                holder.button.setText("Resume");
            } else {
                holder.button.setText("Take Test");
            }
        } else {
            holder.button.setText("Analysis");
            // This branch sets the gray background. The other branch restores the inflated
            // background, so a recycled row that shows Take Test or Resume does not keep it.
            holder.button.setBackgroundResource(R.drawable.new_gray_btn_states);
        }

        // The summary is divided by 60 with integer division, so 150 gives 2 and anything under 60
        // gives 0.
        int time = Integer.parseInt(tests.get(position).getSummary()) / 60;
        holder.infoView.setText("Ques: " + tests.get(position).getAuthor() + " | Time: " + time + " min(s)");
        
        holder.titleView.setText(tests.get(position).getLessonTitle());

        // The listener is set again on every bind, so a recycled button acts on the position it
        // now shows.
        holder.button.setOnClickListener(v -> onItemButtonClick(position, v));

        return convertView;
    }

    private void onItemButtonClick(int position, View v) {

        // While offline, a click shows a toast and launches nothing.
        if (!CommonUtil.isOnline(context)) {
            CommonUtil.showToast(context, "No internet connection!");
            return;
        }

        // Lessons with zero duration open their notes value as the link in the web view, without
        // writing preferences or calling the listener.
        if (tests.get(position).getDurationSeconds() == 0) {
            Intent intent = new Intent(context, TestPlatformWebView.class);
            intent.putExtra("link", tests.get(position).getNotes());
            intent.putExtra("header_text", tests.get(position).getLessonTitle());
            intent.putExtra("is_header", tests.get(position).getRating());

            if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing())
                DialogHolder.dialog.dismiss();
            context.startActivity(intent);
        } else {

            Button button = (Button) v;
            // The branch follows the label set in getView, compared ignoring case, and any label
            // other than Take Test or Resume takes the Analysis branch.
            String buttonText = button.getText().toString();

            if (buttonText.equalsIgnoreCase("Take Test")) {
                Intent intent = new Intent(context, TestInfo.class);
                PrefsHelper.putString(context, "main_cat_id", tests.get(position).getVideoUrl());
                intent.putExtra("btn", "Start");
                // Concatenating with an empty string turns the lesson code and description into
                // String extras.
                intent.putExtra("test_id", "" + tests.get(position).getLessonCode());
                intent.putExtra("isMock", tests.get(position).getSortOrder());
                intent.putExtra("lang", tests.get(position).getVersion());
                intent.putExtra("ttakenId", "" + tests.get(position).getDescription());
                intent.putExtra("test_name", tests.get(position).getLessonTitle());
                intent.putExtra("main_cat_id", "" + tests.get(position).getVideoUrl());
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestListAdapter ", "prefid" + tests.get(position).getVideoUrl());

                if (listener != null) {
                    listener.onTestLaunched();
                }

                if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing())
                    DialogHolder.dialog.dismiss();
                context.startActivity(intent);
            }
             else if (buttonText.equalsIgnoreCase("Resume")) {
                 // This assumes a resume_test row exists, because the button only says Resume when
                 // one was counted. If no row or no language is found, null comes back and
                 // counts as not English.
                 String language = database.getFirstColumnValue("resume_test", "language",
                         "test_id like " + sqlLiteral(tests.get(position).getLessonCode())
                                 + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                 // Uses the same lesson code and user_id filter as the language lookup, but with
                 // an exact match instead of like.
                 String ttakenId = database.getFirstColumnValue("ttaken_table", "ttakenId",
                         "test_id = " + sqlLiteral(tests.get(position).getLessonCode()) + " AND user_id = "
                                 + sqlLiteral(PrefsHelper.getString(context, "user_id")));

                 PrefsHelper.putString(context, "main_cat_id", tests.get(position).getVideoUrl());
                 Intent intent = new Intent(context, TestInfo.class);
                 intent.putExtra("main_cat_id", tests.get(position).getVideoUrl());
                 CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestListAdapter ", "prefid 2" + tests.get(position).getVideoUrl());
                 intent.putExtra("main_cat_name", tests.get(position).getLessonTitle());
                 intent.putExtra("ttakenId", ttakenId);
                 intent.putExtra("btn", "Resume");

                 intent.putExtra("testattempted", "");
                 // The flag is true only when the stored language equals english ignoring case,
                 // and a null language gives false.
                 intent.putExtra("languageFlag", ("english".equalsIgnoreCase(language)));
                 intent.putExtra("test_id", "" + tests.get(position).getLessonCode());
                 intent.putExtra("boolFlag", true);
                 intent.putExtra("no_entry_in_database", false);
                 intent.putExtra("test_name", tests.get(position).getLessonTitle());
                 intent.putExtra("isMock", tests.get(position).getSortOrder());
                 intent.putExtra("lang", tests.get(position).getVersion());
                 // The date extra is today's date, formatted in the device's default locale and
                 // time zone as an abbreviated month, the day and the year.
                 SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                 Date date = new Date();
                 intent.putExtra("date", sdf.format(date));
                if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing())
                    DialogHolder.dialog.dismiss();
                context.startActivity(intent);
            }
             else {
                 PrefsHelper.putString(context, "main_cat_id", tests.get(position).getVideoUrl());
                 Intent intent = new Intent(context, GeneralAnalysis.class);
                 intent.putExtra("test_id", tests.get(position).getLessonCode());
                 intent.putExtra("ttakenId", String.valueOf(tests.get(position).getDescription()));
                 // Sectional analysis is requested only when the lesson's position value is above
                 // 1, so 2 enables it and 1 does not.
                 intent.putExtra("show_sectional_analysis", tests.get(position).getPosition() > 1);
                 intent.putExtra("main_cat_name", tests.get(position).getAudioUrl());
                 intent.putExtra("main_cat_id", tests.get(position).getVideoUrl());
                 intent.putExtra("boolFlag", false);
                 intent.putExtra("testattempted", "");
                 database.countRows("test_json",
                         "test_id = " + sqlLiteral(tests.get(position).getLessonCode()) + " AND user_id = "
                                 + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                 intent.putExtra("no_entry_in_database", true);
                 intent.putExtra("test_name", tests.get(position).getLessonTitle());
                 intent.putExtra("date", tests.get(position).getCategory());
                 intent.putExtra("ttakenId", tests.get(position).getDescription());
                 intent.putExtra("isMock", tests.get(position).getSortOrder());
                 intent.putExtra("lang", tests.get(position).getVersion());
                 intent.putExtra("test_id", "" + tests.get(position).getLessonCode());
                 if (listener != null) {
                     listener.onTestLaunched();
                 }
                if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing())
                    DialogHolder.dialog.dismiss();
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public Object getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they move with an item when the list is reordered.
        return position;
    }

    static class ViewHolder {
        TextView titleView;
        TextView infoView;
        Button button;
        Drawable defaultBackground;
    }

    public void setActionListener(OnTestActionListener listener) {
        this.listener = listener;
    }

    /**
     * Turns any value into a single-quoted SQL string literal with inner quotes doubled; because
     * String.valueOf maps null to the text null, a null value becomes that quoted text.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
